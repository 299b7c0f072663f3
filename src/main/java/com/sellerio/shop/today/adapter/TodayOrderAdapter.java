/*
 * Shows today's orders in a RecyclerView, with one extra footer row at the end that shows a
 * spinner or an end-of-list tip depending on hasMore. Each order row is filled from its
 * TodayOrderBean, and its action buttons are chosen from the logged-in user's delivery flags,
 * industry id and the order's status. Button taps go through a per-row OrderClickListener. The
 * left button either confirms shipment in a dialog or opens the scanner through the host fragment,
 * depending on the shared actionMode field, and the right button confirms delivery. A confirmation
 * calls updateOrderStatus, which posts the change to the server and, on success, posts an Integer
 * on the default EventBus.
 */
package com.sellerio.shop.today.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.my.model.User;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.net.NetworkErrorMessages;
import com.sellerio.shop.today.fragment.TodayOrderFragment;
import com.sellerio.shop.today.model.TodayOrderBean;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.ToastUtil;
import com.sellerio.shop.view.ConfirmDialog;
import com.sellerio.shop.view.LoadingViewHolder;
import com.sellerio.shop.util.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class TodayOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts true and is changed only through setHasMore. Footer binding reads it to choose
     * between the spinner with the loading tip and the end-of-list text.
     */
    private boolean hasMore=true;
    /**
     * The caller's list is kept by reference, so getItemCount and every bind see the caller's
     * later changes. The caller must notify the adapter after it changes the list.
     */
    private List<TodayOrderBean> orders;
    private Activity activity;
    /**
     * Animation of the most recently created footer holder, started as soon as that holder is
     * inflated.
     */
    protected AnimationDrawable loadingAnimation;
    /**
     * Every order row calls this on a tap, so setItemClickListener must be called before any row
     * can be tapped.
     */
    private ItemClickListener itemClickListener;
    // 1: the left button confirms shipment, 2: it opens the scanner for logistics info
    private int actionMode = 1;
    /**
     * The scanner is started through this fragment, so its result is delivered to the fragment's
     * onActivityResult and not to the activity's.
     */
    private TodayOrderFragment host;

    /**
     * The activity is read from the host when the adapter is built, so the host must already be
     * attached when the adapter is created.
     */
    public TodayOrderAdapter(TodayOrderFragment host, List<TodayOrderBean> orders) {
        this.activity = host.getActivity();
        this.orders = orders;
        this.host = host;
    }
    /**
     * Creates a footer holder for TYPE_FOOTER or an order holder for TYPE_ITEM. getItemViewType
     * returns only these two types, so the null fallback is not reached by the shown code.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder=null;

        // The footer's animation starts when its holder is created, not when it is bound.
        if(viewType==TYPE_FOOTER){
            View view= ResourceUtil.inflateView(activity, R.layout.footerview_loading);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            LoadingViewHolder footerViewHolder=new LoadingViewHolder(view);
            ImageView loadingImage=(ImageView)view.findViewById(R.id.waiting_image);
            loadingAnimation = (AnimationDrawable)loadingImage.getDrawable();
            loadingAnimation.start();
            viewHolder = footerViewHolder;
        }else if(viewType==TYPE_ITEM){
            View view = ResourceUtil.inflateView(activity, R.layout.item_today);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new OrderViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Order rows get their text and button layout here. Footer rows get their visibility and tip
     * text from the item count and hasMore.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof OrderViewHolder){
            final OrderViewHolder viewHolder = (OrderViewHolder) holder;
            // A new listener is created on every bind and captures the position at bind time.
            // Clicks therefore act on the order that sat at that index when the row was last
            // bound.
            viewHolder.clickListener=new OrderClickListener(position);

            viewHolder.addressText.setText(orders.get(position).getUseraddress().trim());
            viewHolder.orderIndexText.setText("#"+ orders.get(position).getOrderindex());
            viewHolder.senderText.setText(SecureStorage.getUser(activity).getUsername());
            viewHolder.priceOrderText.setText(ResourceUtil.getString(R.string.RMB) + orders.get(position).getGoodsmoney());
            viewHolder.discountText.setText(ResourceUtil.getString(R.string.RMB) + orders.get(position).getShopdiscountmoney());
            viewHolder.priceAllText.setText(ResourceUtil.getString(R.string.RMB) + orders.get(position).getLastgetmoney());
            viewHolder.leftButton.setOnClickListener(viewHolder.clickListener);
            viewHolder.rightButton.setOnClickListener(viewHolder.clickListener);
            viewHolder.telText.setText(orders.get(position).getDeliverphonenumber());
            viewHolder.senderText.setText("配送员："+orders.get(position).getDelivername());
            //待拣货=3,已接单=4,已发货=5,用户取消=7,商家取消=8
            String status = null;
            // Status codes other than 3, 4, 5, 7 and 8 leave status null, so the status label is
            // shown empty.
            switch (orders.get(position).getOrderstatus()){
                case 3:
                    status = "待拣货";
                    break;
                case 4:
                    status = "已接单";
                    break;
                case 5:
                    status = "已发货";
                    break;
                case 7:
                    status = "用户取消";
                    break;
                case 8:
                    status = "商家取消";
                    break;
            }
            viewHolder.statusText.setText(status);

            User user = SecureStorage.getUser(activity);
            // Users with the needdeliver flag never see action buttons, whatever the order status
            // is.
            if(user.isNeeddeliver()) {
                viewHolder.leftButton.setVisibility(View.GONE);
                viewHolder.rightButton.setVisibility(View.GONE);
                viewHolder.buttonLayout.setVisibility(View.GONE);
            }else{
                // For city delivery, industry ids "6" and "8" use the ship-then-confirm-delivery
                // flow. Every other industry id uses the left button for uploading or changing
                // logistics info, which also switches actionMode to 2.
                if(user.isCitydelivery()){
                    if(user.getIndustryid().equals("6") || user.getIndustryid().equals("8")){
                        if(4 == orders.get(position).getOrderstatus()){
                            viewHolder.buttonLayout.setVisibility(View.VISIBLE);
                            viewHolder.rightButton.setVisibility(View.GONE);
                            viewHolder.leftButton.setVisibility(View.VISIBLE);
                            viewHolder.leftButton.setText("已发货");
                        }else if(5 == orders.get(position).getOrderstatus()){
                            viewHolder.buttonLayout.setVisibility(View.VISIBLE);
                            viewHolder.leftButton.setVisibility(View.GONE);
                            viewHolder.rightButton.setVisibility(View.VISIBLE);
                            viewHolder.rightButton.setText("确认送达");
                        }else{
                            viewHolder.buttonLayout.setVisibility(View.GONE);
                        }
                    }else{
                        if(4 == orders.get(position).getOrderstatus()){
                            viewHolder.buttonLayout.setVisibility(View.VISIBLE);
                            viewHolder.rightButton.setVisibility(View.GONE);
                            viewHolder.leftButton.setVisibility(View.VISIBLE);
                            viewHolder.leftButton.setText("上传物流信息");
                            actionMode = 2;
                        }else if(5 == orders.get(position).getOrderstatus()){
                            viewHolder.buttonLayout.setVisibility(View.VISIBLE);
                            viewHolder.rightButton.setVisibility(View.GONE);
                            viewHolder.leftButton.setVisibility(View.VISIBLE);
                            viewHolder.leftButton.setText("修改物流信息");
                            actionMode = 2;
                        }else{
                            viewHolder.buttonLayout.setVisibility(View.GONE);
                        }
                    }
                } else if(user.isCountrydelivery()){
                    if(4 == orders.get(position).getOrderstatus()){
                        viewHolder.buttonLayout.setVisibility(View.VISIBLE);
                        viewHolder.rightButton.setVisibility(View.GONE);
                        viewHolder.leftButton.setVisibility(View.VISIBLE);
                        viewHolder.leftButton.setText("上传物流信息");
                        actionMode = 2;
                    }else if(5 == orders.get(position).getOrderstatus()){
                        viewHolder.buttonLayout.setVisibility(View.GONE);
                        viewHolder.leftButton.setVisibility(View.GONE);
                        viewHolder.rightButton.setVisibility(View.GONE);
                    }else{
                        viewHolder.buttonLayout.setVisibility(View.GONE);
                    }
                }else{
                    // Users with neither city nor country delivery get the same flow as industries
                    // "6" and "8": status 4 shows the shipped button and status 5 shows the
                    // confirm-delivery button.
                    if(4 == orders.get(position).getOrderstatus()){
                        viewHolder.buttonLayout.setVisibility(View.VISIBLE);
                        viewHolder.rightButton.setVisibility(View.GONE);
                        viewHolder.leftButton.setVisibility(View.VISIBLE);
                        viewHolder.leftButton.setText("已发货");
                    }else if(5 == orders.get(position).getOrderstatus()){
                        viewHolder.buttonLayout.setVisibility(View.VISIBLE);
                        viewHolder.leftButton.setVisibility(View.GONE);
                        viewHolder.rightButton.setVisibility(View.VISIBLE);
                        viewHolder.rightButton.setText("确认送达");
                    }else{
                        viewHolder.buttonLayout.setVisibility(View.GONE);
                    }
                }
                // This check runs after every delivery branch above, so a status-3 order ends with
                // all buttons hidden no matter which branch ran.
                if(3 == orders.get(position).getOrderstatus()){
                    viewHolder.buttonLayout.setVisibility(View.GONE);
                    viewHolder.leftButton.setVisibility(View.GONE);
                    viewHolder.rightButton.setVisibility(View.GONE);

                }
            }
        }else if(holder instanceof LoadingViewHolder){

            ((LoadingViewHolder) holder).contentLayout.setVisibility(getItemCount() == 1 ? View.GONE : View.VISIBLE);
            ((LoadingViewHolder) holder).progressView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            ((LoadingViewHolder) holder).tipView.setText(!hasMore ? ResourceUtil.getString(R.string.loading_end) : ResourceUtil.getString(R.string.loading_tip));
        }
    }

    /**
     * Adds one for the footer. For example, 3 orders give a count of 4. An empty list gives 1, and
     * the footer binding then hides its content layout.
     */
    @Override
    public int getItemCount() {
        return orders.size()+1;
    }


    /**
     * getItemViewType returns these constants, and onCreateViewHolder uses them to decide which
     * layout to inflate.
     */
    private static final int TYPE_FOOTER=1;
    private static final int TYPE_ITEM=0;

    /**
     * Both buttons of a row share one instance and tell each other apart by view id.
     */
    class OrderClickListener implements View.OnClickListener{
        int position;
        public OrderClickListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View view) {

            // Only the ids tv_left and tv_right are handled. A tap on any other view does nothing.
            switch (view.getId()) {
                //操作按钮（左）

                case R.id.tv_left:
                    //配送
                    if(1 == actionMode) {
                        // The dialog is shown before its listener is attached. Any button
                        // dismisses it, and only the OK button sends status "5".
                        final ConfirmDialog dialog = new ConfirmDialog(activity, 2);
                        dialog.setMessage("已发货");
                        dialog.setButtonText("确认", "取消");
                        dialog.show();
                        dialog.setOnDialogButtonListener(new ConfirmDialog.OnDialogButtonListener() {
                            @Override
                            public void onButtonClick(int buttonId) {
                                switch (buttonId) {
                                    case R.id.my_dialog_ok:
                                        updateOrderStatus(position, "5");
                                        break;
                                }
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // The scanner receives the order id and a type extra of 1. It is started
                        // with request code 0 through the host fragment.
                        Intent intent = new Intent(activity, CaptureActivity.class);
                        intent.putExtra("orderid", orders.get(position).getOrderid());
                        intent.putExtra("type", 1);
                        TodayOrderAdapter.this.host.startActivityForResult(intent, 0);
                    }

                    break;

                //操作按钮（右）
                case R.id.tv_right:
                    //确认送达
                    final ConfirmDialog dialog = new ConfirmDialog(activity, 2);
                    dialog.setMessage("确认送达");
                    dialog.setButtonText("确认", "取消");
                    dialog.show();
                    dialog.setOnDialogButtonListener(new ConfirmDialog.OnDialogButtonListener() {
                        @Override
                        public void onButtonClick(int buttonId) {
                            switch (buttonId) {
                                case R.id.my_dialog_ok:
                                    // Sends status "6" only when OK is pressed. The dialog is
                                    // dismissed after any button.
                                    updateOrderStatus(position, "6");
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * The order is looked up when the request is built, so position must still be a valid index
     * into orders at that moment. The request carries three form fields: action, orderstatus and
     * orderid.
     */
    private void updateOrderStatus(final int position, final String orderStatus){
        Map<String, String> map = new HashMap<>();
        map.put("action", "changeorderstatus");
        map.put("orderstatus", orderStatus);
        map.put("orderid", orders.get(position).getOrderid());
        // The request goes to UrlConfig.uploadUrl. JSON replies go to the first listener and
        // transport failures go to the error listener.
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // JsonUtils.handleResponse turns the reply into a call to either onSuccess or
                // onFailure on this callback.
                JsonUtils.handleResponse(response, new HttpCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // On success, an Integer is posted on the default EventBus: 3 after status
                        // "5" and 9 after status "6". A failure message or a network error is
                        // shown in a toast.
                        if("5".equals(orderStatus)) {
                            EventBus.getDefault().post(3);
                        }else if("6".equals(orderStatus)){
                            EventBus.getDefault().post(9);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtil.showText(activity, msg);
                    }
                });
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error text comes from NetworkErrorMessages and is shown in a toast.
                ToastUtil.showText(activity, NetworkErrorMessages.getErrorMessage(volleyError, activity));
            }
        }, map);
    }

    /**
     * Receives a tap on a whole order row, together with the row's current adapter position.
     */
    public interface ItemClickListener{
        void onItemClick(View v,int position);
    }

    /**
     * For example, with 3 orders the count is 4, so position 3 is the footer and positions 0 to 2
     * are orders.
     */
    @Override
    public int getItemViewType(int position) {
        // The last position holds the loading footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        else {
                return TYPE_ITEM;
            }
    }

    /**
     * The adapter is not notified here. The footer shows the new value only after it is bound
     * again.
     */
    public void setHasMore(boolean hasMore){
        this.hasMore=hasMore;
    }
    public boolean getHasMore(){
        return this.hasMore;
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }


    /**
     * Looks up every row view once, when the holder is created, so binding can reuse the
     * references.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder{

        private TextView leftButton,rightButton,addressText,orderIndexText,statusText;
        private TextView senderText,priceAllText,discountText;
        private TextView priceOrderText,telText,dateText;
        private RelativeLayout buttonLayout;
        private OrderClickListener clickListener;
        public OrderViewHolder(View itemView) {
            super(itemView);
            leftButton = (TextView)itemView.findViewById(R.id.tv_left);
            rightButton = (TextView)itemView.findViewById(R.id.tv_right);
            addressText = (TextView)itemView.findViewById(R.id.tv_address);
            orderIndexText = (TextView)itemView.findViewById(R.id.tv_order_index);
            statusText = (TextView)itemView.findViewById(R.id.tv_order_status);
            senderText = (TextView)itemView.findViewById(R.id.tv_sender);
            priceAllText = (TextView)itemView.findViewById(R.id.tv_price_all);
            discountText = (TextView)itemView.findViewById(R.id.tv_discount);
            priceOrderText = (TextView)itemView.findViewById(R.id.tv_price_order);
            telText = (TextView)itemView.findViewById(R.id.tv_tel);
            dateText = (TextView)itemView.findViewById(R.id.tv_date);
            buttonLayout = (RelativeLayout) itemView.findViewById(R.id.rl_button);

            // Uses getAdapterPosition at tap time, so the position passed on can differ from the
            // bind-time position captured by OrderClickListener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(view,getAdapterPosition());
                }
            });
        }

    }

}

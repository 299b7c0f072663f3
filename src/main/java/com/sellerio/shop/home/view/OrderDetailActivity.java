/*
 * Shows one order's details to a seller and lets them act on it: cancel it, confirm shipping or
 * delivery, record a courier tracking number, call the buyer or customer service, and view
 * discount lines. initData reads the order id, list tab and an optional goods list from the
 * intent. loadOrderInfo then fetches the order into orderBean and calls refreshOrderViews, which
 * picks the progress icons, text fields and visible controls from the order status and the stored
 * user's delivery settings. Clicks wait for orderBean. A confirmed status change goes through
 * changeOrderStatus, which posts an EventBus code for the list screen and closes the page.
 * Scanning a tracking number runs CaptureActivity, then a courier lookup in onActivityResult, then
 * updateDelivery, which may chain an automatic status change guarded by skipStatusChange.
 */
package com.sellerio.shop.home.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.home.adapter.GoodsAdapter;
import com.sellerio.shop.home.model.Goods;
import com.sellerio.shop.home.model.OrderDetailBean;
import com.sellerio.shop.my.model.User;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.net.NetworkErrorMessages;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.StringUtil;
import com.sellerio.shop.util.ToastUtil;
import com.sellerio.shop.util.zxing.activity.CaptureActivity;
import com.sellerio.shop.view.ConfirmDialog;
import com.sellerio.shop.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Implements the click listener itself, so one onClick switch serves the phone, tracking,
 * action-button and discount views; the back row has its own listener.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Which order list opened this page, from the "tab" extra with 1 as the default;
     * changeOrderStatus only picks an EventBus code when this is 1 or 2.
     */
    private int tab = 1;
    private RecyclerView goodsRecycler;
    private List<OrderDetailBean> orderDetails;
    /**
     * Order id from the "orderid" extra; it is sent with every request here and shown as the order
     * number.
     */
    private String orderId;
    private List<Goods> goodsList;
    private GoodsAdapter goodsAdapter;
    private RelativeLayout backLayout;
    private RelativeLayout buttonLayout;

    private LinearLayout deliverLayout;
    private LinearLayout statusLayout;
    private TextView submitStatus;
    private TextView payStatus;
    private TextView sendStatus;
    private TextView finishStatus;
    private ImageView submitIcon;
    private ImageView payIcon;
    private ImageView deliverIcon;
    private ImageView finishIcon;
    private ImageView discountIcon;
    private TextView totalText;
    private TextView addressText;
    private TextView sendTimeText;
    private TextView deliverTypeText;
    private TextView deliverPersonText;
    private TextView orderNumText;
    private TextView orderTimeText;
    private TextView payWayText;
    private TextView orderPersonText;
    private TextView telText;
    private TextView noteText;
    private TextView contactBuyText;
    private TextView customerServiceText;
    private TextView rightButton;
    private RelativeLayout boxLayout;
    private TextView boxText;
    private TextView orderPriceText;
    private TextView discountText;
    private TextView priceAllText;
    private TextView trackText;
    /**
     * The fetched order, null until loadOrderInfo succeeds; refreshOrderViews, onClick and the
     * tracking methods read it, and updateDelivery and onEvent write its tracking fields in place.
     */
    private OrderDetailBean orderBean;
    private RelativeLayout priceSendLayout;
    private TextView sendPriceText;

    /**
     * Set by refreshOrderViews when status 4 shows the fill-in tracking link. While it is true,
     * openCaptureForTracking asks for a new entry, and saving a tracking number also moves the
     * order to "5". It is cleared once tracking is saved.
     */
    private boolean needTrack;//是否需要填写物流

    /**
     * Raised by updateDelivery just before its automatic changeOrderStatus("5"), so that success
     * neither posts an event nor closes the page; the success handler lowers it again.
     */
    private boolean skipStatusChange = false;//是否略过【填写物流】之后的状态变化

    /**
     * Binds every view and attaches listeners; onClick still ignores taps until orderBean is
     * loaded.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_detail);

        goodsRecycler = (RecyclerView) findViewById(R.id.rcv_order_detail);
        goodsRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        goodsRecycler.setLayoutManager(layoutManager);

        // goodsList must exist before initData or loadGoodsList append to it.
        orderDetails = new ArrayList<>();
        goodsList = new ArrayList<>();

        submitStatus = (TextView) findViewById(R.id.status_submit);
        payStatus = (TextView) findViewById(R.id.status_pay);
        sendStatus = (TextView) findViewById(R.id.status_send);
        finishStatus = (TextView) findViewById(R.id.status_finish);
        totalText = (TextView) findViewById(R.id.tv_total);
        addressText = (TextView) findViewById(R.id.tv_address);
        sendTimeText = (TextView) findViewById(R.id.tv_time_send);
        deliverTypeText = (TextView) findViewById(R.id.tv_type_deliver);
        deliverPersonText = (TextView) findViewById(R.id.tv_person_deliver);
        orderNumText = (TextView) findViewById(R.id.tv_num_order);
        orderTimeText = (TextView) findViewById(R.id.tv_time_order);
        payWayText = (TextView) findViewById(R.id.tv_way_pay);
        orderPersonText = (TextView) findViewById(R.id.tv_person_order);
        telText = (TextView) findViewById(R.id.tv_tel);
        telText.setOnClickListener(this);
        noteText = (TextView) findViewById(R.id.tv_note);
        contactBuyText = (TextView) findViewById(R.id.tv_contact_buy);
        contactBuyText.setOnClickListener(this);
        customerServiceText = (TextView) findViewById(R.id.tv_customer_service);
        customerServiceText.setOnClickListener(this);
        rightButton = (TextView) findViewById(R.id.tv_right);
        rightButton.setOnClickListener(this);
        trackText = (TextView) findViewById(R.id.tv_track);
        trackText.setOnClickListener(this);
        orderPriceText = (TextView) findViewById(R.id.tv_price_order);
        discountText = (TextView) findViewById(R.id.tv_discount);
        priceAllText = (TextView) findViewById(R.id.tv_price_all);
        boxText = (TextView) findViewById(R.id.tv_box);

        submitIcon = (ImageView) findViewById(R.id.iv_submit);
        payIcon = (ImageView) findViewById(R.id.iv_pay);
        deliverIcon = (ImageView) findViewById(R.id.iv_deliver);
        finishIcon = (ImageView) findViewById(R.id.iv_finish);
        discountIcon = (ImageView) findViewById(R.id.iv_detail_discount);
        discountIcon.setOnClickListener(this);

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        buttonLayout = (RelativeLayout) findViewById(R.id.rl_button);
        // Closes the page without any status change or EventBus post.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        priceSendLayout = (RelativeLayout) findViewById(R.id.rl_price_send);
        boxLayout = (RelativeLayout) findViewById(R.id.rl_box);
        sendPriceText = (TextView) findViewById(R.id.tv_price_send);

        // These two layouts are only shown or hidden later, in refreshOrderViews.
        deliverLayout = (LinearLayout) findViewById(R.id.ll_deliver);
        statusLayout = (LinearLayout) findViewById(R.id.ll_status);

    }

    /**
     * Goods either come from the "list" extra, which skips a request, or are fetched. The order
     * info is fetched in both cases, and when both requests run they may finish in either order.
     */
    @Override
    protected void initData() {
        tab = getIntent().getIntExtra("tab", 1);
        orderId = getIntent().getStringExtra("orderid");

        // Unchecked cast: GoodsAdapter receives whatever items the extra holds.
        List passedGoods = (List) getIntent().getSerializableExtra("list");
        if (passedGoods == null) {
            loadGoodsList();
        } else {
            goodsList.addAll(passedGoods);
            goodsAdapter = new GoodsAdapter(this, goodsList, true);
            goodsRecycler.setAdapter(goodsAdapter);
            // The heading count is goodsList.size(), so three goods give 共3件商品.
            totalText.setText("商品详情(共" + goodsList.size() + "件商品)");
        }
        loadOrderInfo();
    }

    /**
     * Posts action "ordergoodslist", appends the returned "goodslist" array to goodsList, then
     * sets a new adapter. Server failures and network errors leave the list empty with no message.
     */
    private void loadGoodsList() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "ordergoodslist");
        params.put("orderid", orderId);
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            // A missing "goodslist" key throws JSONException, which is only
                            // logged, so no adapter is set.
                            List<Goods> list = JsonUtils.parseArray(data.getJSONArray("goodslist").toString(), Goods.class);
                            goodsList.addAll(list);
                            goodsAdapter = new GoodsAdapter(OrderDetailActivity.this, goodsList,true);
                            goodsRecycler.setAdapter(goodsAdapter);
                            totalText.setText("商品详情(共" + goodsList.size() + "件商品)");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, params);
    }

    /**
     * Shows a loading dialog, posts action "userorderinfo", and on success parses the whole data
     * object into orderBean before drawing it. The dialog is dismissed on any response and on a
     * network error. A server failure leaves orderBean null and the page undrawn.
     */
    private void loadOrderInfo() {
        // Registered here so onEvent can receive tracking updates; the check keeps a second call
        // from registering twice, and onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("action", "userorderinfo");
        params.put("orderid", orderId);
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadingDialog.dismiss();
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        orderBean = JsonUtils.parseObject(data.toString(), OrderDetailBean.class);
                        // The click handlers read orderBean, and ignore taps until this has run.
                        refreshOrderViews();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDialog.dismiss();
            }
        }, params);
    }

    /**
     * Draws orderBean, which must be non-null. It only shows or hides views and sets text, and
     * never resets them, so each branch relies on the layout's starting visibility.
     */
    private void refreshOrderViews() {
        // Statuses 1 to 6 light the progress steps cumulatively: 1 lights submit, 2 adds paid, 3,
        // 4 and 5 add delivering, and 6 adds finished. Any other status leaves statusLayout and
        // the icons as laid out, but the rest of the page is still filled.
        switch (orderBean.getOrderstatus()) {
            case 1:
                statusLayout.setVisibility(View.VISIBLE);
                submitStatus.setEnabled(true);
                submitIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_tijiao_change));
                break;
            case 2:
                statusLayout.setVisibility(View.VISIBLE);
                submitStatus.setEnabled(true);
                submitIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_tijiao_change));
                payStatus.setEnabled(true);
                payIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_yifukuan_change));
                break;
            case 3:
                statusLayout.setVisibility(View.VISIBLE);
                submitStatus.setEnabled(true);
                submitIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_tijiao_change));
                payStatus.setEnabled(true);
                payIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_yifukuan_change));
                sendStatus.setEnabled(true);
                deliverIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_peisongz_change));
                break;
            case 4:
                statusLayout.setVisibility(View.VISIBLE);
                submitStatus.setEnabled(true);
                submitIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_tijiao_change));
                payStatus.setEnabled(true);
                payIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_yifukuan_change));
                sendStatus.setEnabled(true);
                deliverIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_peisongz_change));
                break;
            case 5:
                statusLayout.setVisibility(View.VISIBLE);
                submitStatus.setEnabled(true);
                submitIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_tijiao_change));
                payStatus.setEnabled(true);
                payIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_yifukuan_change));
                sendStatus.setEnabled(true);
                deliverIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_peisongz_change));
                break;
            case 6:
                statusLayout.setVisibility(View.VISIBLE);
                submitStatus.setEnabled(true);
                submitIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_tijiao_change));
                payStatus.setEnabled(true);
                payIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_yifukuan_change));
                sendStatus.setEnabled(true);
                deliverIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_peisongz_change));
                finishStatus.setEnabled(true);
                finishIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_finish_change));
                break;
            default:
                break;
        }

        addressText.setText(orderBean.getReceiveraddress());
        sendTimeText.setText(orderBean.getRequiredsendtime());
        deliverTypeText.setText(orderBean.getDeliverinfo());
        orderTimeText.setText(orderBean.getOrdercreatetime());
        orderNumText.setText(orderId);
        payWayText.setText(orderBean.getPayment());
        orderPersonText.setText(orderBean.getReceivername());
        telText.setText(orderBean.getReceiverphone());
        noteText.setText(orderBean.getOrdernote());
        // Money values are strings shown after the RMB string resource, with no formatting of
        // their own.
        orderPriceText.setText(ResourceUtil.getString(R.string.RMB) + orderBean.getOrdermoney());
        discountText.setText(ResourceUtil.getString(R.string.RMB) + orderBean.getDiscountmoney());
        priceAllText.setText(ResourceUtil.getString(R.string.RMB) + orderBean.getPaymoney());

        // Only the exact text "0.00" hides the discount icon; any other text, such as "0", keeps
        // it visible and tappable.
        if ("0.00".equals(orderBean.getDiscountmoney())) {
            discountIcon.setVisibility(View.GONE);
        }

        // The deliverer row shows for any name that is neither empty nor "未知", with the phone in
        // parentheses when present: name A and phone 123 give "A(123)". Otherwise the whole row is
        // hidden.
        if (!StringUtil.isEmpty(orderBean.getDelivername()) && !"未知".equals(orderBean.getDelivername())) {
            if (!StringUtil.isEmpty(orderBean.getDeliverphonenumber())) {
                deliverPersonText.setText(orderBean.getDelivername() + "(" + orderBean.getDeliverphonenumber() + ")");
            } else {
                deliverPersonText.setText(orderBean.getDelivername());
            }
        } else {
            deliverLayout.setVisibility(View.GONE);
        }

        // The stored user decides which controls show; industry id "3" adds the box fee row.
        User user = SecureStorage.getUser(OrderDetailActivity.this);
        if (user.getIndustryid().equals("3")) {
            boxLayout.setVisibility(View.VISIBLE);
            boxText.setText(ResourceUtil.getString(R.string.RMB) + orderBean.getBoxsmoney());
        }

        // Sellers who deliver themselves can get the action button at statuses 4 and 5. Any other
        // status hides it, apart from the cancel case at the end.
        if (user.isNeeddeliver()) {
            // At 4, platform delivery offers the ship confirmation and third-party delivery hides
            // the button. Any other label leaves the button as laid out. In every case the fill-in
            // tracking link shows and needTrack is set.
            if (4 == orderBean.getOrderstatus()) {
                if ("平台配送".equals(orderBean.getDeliverinfo())) {//平台配送可改变状态，第三方物流不能改变状态
                    rightButton.setText("确认发货");
                } else if ("第三方物流".equals(orderBean.getDeliverinfo())) {
                    buttonLayout.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                }
                trackText.setVisibility(View.VISIBLE);
                trackText.setText("填写物流信息");
                needTrack = true;
            } else if (5 == orderBean.getOrderstatus()) {
                if ("平台配送".equals(orderBean.getDeliverinfo())) {//平台配送可改变状态，第三方物流不能改变状态
                    if (StringUtil.isEmpty(orderBean.getTrackingnumber()) && StringUtil.isEmpty(orderBean.getTrackingname())) {
                        rightButton.setText("确认送达");
                    } else {
                        trackText.setVisibility(View.VISIBLE);
                        trackText.setText("修改物流信息");
                        needTrack = false;
                        rightButton.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.GONE);
                    }
                } else if ("第三方物流".equals(orderBean.getDeliverinfo())) {
                    trackText.setVisibility(View.VISIBLE);
                    trackText.setText("修改物流信息");
                    needTrack = false;
                    rightButton.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                }
            } else {
                rightButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }

            // This label hides the button and the tracking link whatever the status, overriding
            // the branches above but not the cancel case below.
            if ("易购速达".equals(orderBean.getDeliverinfo())) {
                rightButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                trackText.setVisibility(View.GONE);
            }

        } else {
            // Sellers who don't deliver never get the action button here, but they see the
            // delivery fee. City delivery shows the tracking link at 4 and 5 except for industry
            // ids "6" and "8". Country delivery shows it at 4 and 5 for any industry. A user with
            // both flags takes the city branch.
            if ( user.isCitydelivery()){
                if( !user.getIndustryid().equals("6") && !user.getIndustryid().equals("8")){
                    if(5 == orderBean.getOrderstatus()){
                        trackText.setVisibility(View.VISIBLE);
                        trackText.setText("修改物流信息");
                        needTrack = false;
                    }else if (4 == orderBean.getOrderstatus()){
                        trackText.setVisibility(View.VISIBLE);
                        trackText.setText("填写物流信息");
                        needTrack = true;
                    }
                }
            } else if (user.isCountrydelivery()){
                if(5 == orderBean.getOrderstatus()){
                    trackText.setVisibility(View.VISIBLE);
                    trackText.setText("修改物流信息");
                }else if (4 == orderBean.getOrderstatus()){
                    trackText.setVisibility(View.VISIBLE);
                    trackText.setText("填写物流信息");
                    needTrack = true;
                }
            }
            rightButton.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            priceSendLayout.setVisibility(View.VISIBLE);
            sendPriceText.setText(ResourceUtil.getString(R.string.RMB) + orderBean.getSendmoney());
        }

        // Runs last so that status 3 shows the cancel button even after an earlier branch hid it.
        if (3 == orderBean.getOrderstatus()) { //可以取消订单
            rightButton.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            rightButton.setText("取消订单");
        }
    }

    @Override
    public void onClick(View v) {
        // Every view handled here acts on the order info, so nothing happens until it has arrived.
        if (orderBean == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_right:
                // The message and, on OK, the new status both follow orderBean's current status: 3
                // sends "8", 4 sends "5" and 5 sends "6". Any other status shows no message, and
                // OK sends nothing.
                final ConfirmDialog confirmDialog = new ConfirmDialog(this, 2);
                if (3 == orderBean.getOrderstatus()) {
                    confirmDialog.setMessage("确认取消订单");
                } else if (4 == orderBean.getOrderstatus()) {
                    confirmDialog.setMessage("确认发货");
                } else if (5 == orderBean.getOrderstatus()) {
                    confirmDialog.setMessage("确认送达");
                }
                confirmDialog.setButtonText("确认", "取消");
                confirmDialog.show();
                confirmDialog.setOnDialogButtonListener(new ConfirmDialog.OnDialogButtonListener() {
                    @Override
                    public void onButtonClick(int which) {
                        // Any button other than OK only dismisses the dialog.
                        switch (which) {
                            case R.id.my_dialog_ok:
                                if (3 == orderBean.getOrderstatus()) {
                                    changeOrderStatus("8");
                                } else if (4 == orderBean.getOrderstatus()) {
                                    changeOrderStatus("5");
                                } else if (5 == orderBean.getOrderstatus()) {
                                    changeOrderStatus("6");
                                }
                                break;
                        }
                        confirmDialog.dismiss();
                    }
                });
                break;
            // The phone row and the contact-buyer link both dial the receiver's number; the
            // customer-service link dials the service number.
            case R.id.tv_tel:
                callPhone(orderBean.getReceiverphone());
                break;
            case R.id.tv_track:
                openCaptureForTracking();
                break;
            case R.id.tv_contact_buy:
                callPhone(orderBean.getReceiverphone());
                break;
            case R.id.tv_customer_service:
                callPhone(orderBean.getServicesphone());
                break;
            case R.id.iv_detail_discount:
                // Builds one map with "info" and "price" per discount entry for
                // DiscountDetailPopup.
                List<Map<String, String>> discountList = new ArrayList<>();

                // Entries are split on "|". Each takes its price from after the last full-width
                // colon, and its info from the text before it with any other full-width colons
                // removed. So "A：B：2.00|C：1.50" gives info AB with price 2.00, and info C with
                // price 1.50.
                if (orderBean.getDiscountinfo().contains("|")) {
                    String[] discountArray = orderBean.getDiscountinfo().split("\\|");
                    for (int i = 0; i < discountArray.length; i++) {
                        Map<String, String> map = new HashMap<>();
                        map.put("info", discountArray[i].substring(0, discountArray[i].lastIndexOf("：")).replace("：", ""));
                        map.put("price", discountArray[i].substring(discountArray[i].lastIndexOf("：") + 1, discountArray[i].length()));

                        discountList.add(map);
                    }
                } else {
                    Map<String, String> map = new HashMap<>();
                    // Without "|", the text must still contain a full-width colon, or parts[1]
                    // throws. Only the parts around the first colon are used, so "X：3.00" gives
                    // info "X" and price "3.00".
                    String[] parts = orderBean.getDiscountinfo().split("：");
                    map.put("info", parts[0]);
                    map.put("price", parts[1]);
                    discountList.add(map);
                }

                DiscountDetailPopup popup = new DiscountDetailPopup(this, discountList);
                // The icon supplies the window to show in; the popup sits at the bottom of that
                // window.
                popup.showAtLocation(discountIcon, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * Opens the scanner with the order id. A new entry adds "type" 2, while an edit passes the
     * saved tracking name and number instead. onActivityResult does not check request code 0 and
     * reacts only to result code 1.
     */
    public void openCaptureForTracking() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("orderid", orderId);
        if (!needTrack) {
            intent.putExtra("trackingname", orderBean.getTrackingname());
            intent.putExtra("trackingnumber", orderBean.getTrackingnumber());
        } else {
            intent.putExtra("type", 2);
        }
        startActivityForResult(intent, 0);
    }

    /**
     * @param orderStatus 订单改变后的状态
     */
    private void changeOrderStatus(final String orderStatus) {
        // Posts action "changeorderstatus" with the new status. On success, unless
        // skipStatusChange is set, it posts one EventBus code and finishes. The code is chosen
        // from the new status, the status orderBean held before the request, and tab. Server and
        // network failures show a toast and keep the page open.
        Map<String, String> params = new HashMap<>();
        params.put("action", "changeorderstatus");
        params.put("orderstatus", orderStatus);
        params.put("orderid", orderId);
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // The automatic change after saving tracking ends here; the page stays
                        // open, and the link has already been relabelled.
                        if (skipStatusChange) {
                            skipStatusChange = false;
                        } else {
                            // && binds tighter than ||, so this reads (cancel and tab 1) or
                            // (status 5 and tab 1). orderBean still holds the status from before
                            // this request. So 5 here means the delivered confirmation that sent
                            // "6". The ship confirmation from status 4, which sends "5", posts 3
                            // from today's list (tab 2), which reloads its waiting tab.
                            if ("8".equals(orderStatus) && tab == 1 || 5 == orderBean.getOrderstatus() && tab == 1) {
                                EventBus.getDefault().post(4);
                            } else if ("8".equals(orderStatus) && tab == 2 || 5 == orderBean.getOrderstatus() && tab == 2) {
                                if ("8".equals(orderStatus)) {
                                    EventBus.getDefault().post(10);
                                } else if (5 == orderBean.getOrderstatus()) {
                                    EventBus.getDefault().post(9);
                                }
                            } else if ("5".equals(orderStatus) && tab == 2) {
                                EventBus.getDefault().post(3);
                            }
                            // finish runs even when no code matched. For example, the ship
                            // confirmation ("5") from tab 1 posts nothing but still closes the
                            // page.
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        ToastUtil.showText(OrderDetailActivity.this, errorMessage);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showText(OrderDetailActivity.this, NetworkErrorMessages.getErrorMessage(volleyError, OrderDetailActivity.this));
            }
        }, params);
    }

    /**
     * Asks before dialling the given number through ACTION_CALL, which places the call directly
     * and so needs CALL_PHONE.
     */
    private void callPhone(final String phone) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, 2);
        confirmDialog.setMessage("确定拨打电话：" + phone);
        confirmDialog.setButtonText("确定", "取消");
        confirmDialog.setOnDialogButtonListener(new ConfirmDialog.OnDialogButtonListener() {
            @Override
            public void onButtonClick(int which) {
                // Cancel, or any button other than OK, only dismisses.
                switch (which) {
                    case R.id.my_dialog_ok:
                        Uri uri = Uri.parse("tel:" + phone);
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);

                        // Without CALL_PHONE granted, the permission is asked for and the handler
                        // returns early: the dialog stays open for a confirmation once granted.
                        if (ActivityCompat.checkSelfPermission(OrderDetailActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                            confirmDialog.dismiss();
                        } else {
                            ActivityCompat.requestPermissions(OrderDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                            return;
                        }
                        break;
                }
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the scanner is handled. The scanned text under "result" is
        // URL-encoded into a GET with action "kd" to look up its courier.
        if (resultCode == 1) {
            Bundle bundle = data.getExtras();
            if (null != bundle) {
                final String result = bundle.getString("result");
                HttpHelper.getJson(UrlConfig.uploadUrl + "?action=kd&code=" + Uri.encode(result), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only the first listed shipper is used. An empty or absent "Shippers"
                            // array throws a JSONException, which is logged and told in a toast,
                            // and no dialog appears.
                            JSONObject obj = response.getJSONArray("Shippers").getJSONObject(0);
                            final String shipperName = obj.getString("ShipperName");
                            final String shipperCode = obj.getString("ShipperCode");

                            // The dialog shows the courier name and scanned number. On OK, the
                            // shipper code, not the displayed name, is saved as the tracking name
                            // together with the scanned number.
                            final ConfirmDialog dialog = new ConfirmDialog(OrderDetailActivity.this, 2);
                            dialog.setTitleText("物流公司:" + shipperName);
                            dialog.setMessage("快递单号:" + result);
                            dialog.setButtonText("确定", "取消");
                            dialog.setOnDialogButtonListener(new ConfirmDialog.OnDialogButtonListener() {
                                @Override
                                public void onButtonClick(int which) {
                                    switch (which) {
                                        case R.id.my_dialog_ok:
                                            updateDelivery(shipperCode, result);
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showText(OrderDetailActivity.this, "未查到该单号的物流公司");
                        }
                    }
                }, new Response.ErrorListener() {
                    // Network errors on the courier lookup are dropped with no message.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
            }
        }
    }

    /**
     * Posts action "updateorderdeliving". On success it shows the server message, copies the
     * values into orderBean so a later edit starts from them, and relabels the link for editing.
     * Failures show a toast and change nothing.
     */
    private void updateDelivery(final String trackingName, final String trackingNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "updateorderdeliving");
        params.put("orderid", orderId);
        params.put("trackingname", trackingName);
        params.put("trackingnumber", trackingNumber);
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            // If "message" is missing, the JSONException is thrown before the
                            // fields are updated and is only logged.
                            ToastUtil.showText(OrderDetailActivity.this, data.getString("message"));

                            orderBean.setTrackingname(trackingName);
                            orderBean.setTrackingnumber(trackingNumber);
                            trackText.setText("修改物流信息");
                            // On the first entry at status 4, the order also moves to "5".
                            // needTrack is cleared afterwards, so later saves only edit the
                            // tracking.
                            if (needTrack) {//填写物流信息之后，自动修改订单状态
                                skipStatusChange = true;
                                changeOrderStatus("5");
                            }
                            needTrack = false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        ToastUtil.showText(OrderDetailActivity.this, errorMessage);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showText(OrderDetailActivity.this, NetworkErrorMessages.getErrorMessage(volleyError, OrderDetailActivity.this));
            }
        }, params);
    }

    /**
     * Pairs with the registration made in loadOrderInfo.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers posted Map events here by the onEvent method name. A map with key "6"
     * carries new tracking values from elsewhere. They are applied like a successful
     * updateDelivery, but without the status change. Other maps are ignored.
     */
    public void onEvent(Map<String, String> cmd) {
        if (cmd.containsKey("6")) {
            String trackingName = cmd.get("trackingname");
            String trackingNumber = cmd.get("trackingnumber");
            orderBean.setTrackingname(trackingName);
            orderBean.setTrackingnumber(trackingNumber);

            trackText.setText("修改物流信息");
            needTrack = false;
        }
    }
}

/*
 * Feeds a RecyclerView with a summary header, one row per order and a trailing loading footer.
 * getItemCount adds two to the order count, getItemViewType puts the header at position 0 and the
 * footer last, and onCreateViewHolder inflates the layout for each type. Order rows read items
 * shifted by one position, the header reads the shared head bean, and the footer reads hasMore.
 * updateHead redraws row 0 at once, while a setHasMore change shows only when the footer is next
 * bound.
 */
package com.sellerio.shop.my.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellerio.shop.R;
import com.sellerio.shop.my.model.OrderHeadBean;
import com.sellerio.shop.my.model.OrderItemBean;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.StringUtil;
import com.sellerio.shop.view.LoadingViewHolder;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<OrderItemBean> items;
    private OrderHeadBean head;
    private boolean hasMore = true;
    /**
     * Type codes returned by getItemViewType and tested in onCreateViewHolder; any other code
     * would leave the holder null.
     */
    private final int VIEW_ITEM = 0;
    private final int VIEW_HEAD = 1;
    private final int VIEW_PROG = 2;
    /**
     * Replaced each time a footer holder is created, so it refers only to the most recent footer's
     * animation.
     */
    protected AnimationDrawable loadingAnimation;

    public OrderAdapter(Activity activity, List<OrderItemBean> items, OrderHeadBean head) {
        this.activity = activity;

        this.items = items;
        this.head = head;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == VIEW_PROG) {
            View layout = ResourceUtil.inflateView(activity, R.layout.footerview_loading);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new LoadingViewHolder(layout);
            ImageView imageView = (ImageView) layout.findViewById(R.id.waiting_image);
            // The waiting_image drawable must be an AnimationDrawable or this cast throws; the
            // animation starts when the footer is created, not when it is bound.
            loadingAnimation = (AnimationDrawable) imageView.getDrawable();
            loadingAnimation.start();

        } else if (viewType == VIEW_ITEM) {
            View layout = ResourceUtil.inflateView(activity, R.layout.item_order_total);
            holder = new OrderViewHolder(layout);
        } else if (viewType == VIEW_HEAD) {

            View layout = ResourceUtil.inflateView(activity, R.layout.item_head);

            holder = new HeadViewHolder(layout);

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OrderViewHolder) {
            OrderViewHolder orderHolder = (OrderViewHolder) holder;
            // Row 0 is the header, so position 1 shows items.get(0) and position 3 shows
            // items.get(2); getLastgetmoney must also be a numeric string, since
            // Double.parseDouble throws on anything else.
            OrderItemBean item = items.get(position - 1);

            //display data here.
            orderHolder.payView.setText(ResourceUtil.getString(R.string.RMB) + StringUtil.formatPrice(Double.parseDouble(item.getLastgetmoney())));
            orderHolder.timeView.setText(item.getOrdertime());
            orderHolder.indexView.setText(item.getOrderindex());

            //判断是否为奇偶行
            //取位于空格前的一个字符，用于判断是否为奇偶数行
            String time = item.getOrdertime();

            // Needs a space somewhere after the first character of the order time: with no space,
            // indexOf gives -1 and charAt(-2) throws. If the first space is at index 10, the
            // character at index 9 is tested.
            char odd = time.charAt(time.indexOf(" ") - 1);
            //取到的字符转换成数字，判断为奇数行或偶数行

            if (StringUtil.isOdd(odd)) {
                // Rows whose character StringUtil.isOdd accepts get white and the rest
                // main_color_light, so the stripe follows the time string rather than the row
                // position.
                orderHolder.bgLayout.setBackgroundColor(ResourceUtil.getColor(R.color.white));
            } else {
                orderHolder.bgLayout.setBackgroundColor(ResourceUtil.getColor(R.color.main_color_light));
            }


        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).contentLayout.setVisibility(getItemCount() == 2 ? View.GONE : View.VISIBLE);
            ((LoadingViewHolder) holder).progressView.setVisibility(getItemCount() == 2 || !hasMore ? View.GONE : View.VISIBLE);
            ((LoadingViewHolder) holder).tipView.setText(getItemCount() == 2 || !hasMore ? ResourceUtil.getString(R.string.loading_end) : ResourceUtil.getString(R.string.loading_tip));

        } else if (holder instanceof HeadViewHolder) {
            HeadViewHolder headHolder = (HeadViewHolder) holder;

            // While head is null the header keeps whatever text its layout or a recycled holder
            // already shows; historyView gets the thirty-day amount, and each value is printed
            // after the RMB string as given, without formatting.
            if (head != null) {
                headHolder.todayView.setText(ResourceUtil.getString(R.string.RMB) + head.getTodaymoney());
                headHolder.historyView.setText(ResourceUtil.getString(R.string.RMB) + head.getThirtydaymoney());
                headHolder.monthView.setText(ResourceUtil.getString(R.string.RMB) + head.getMonthmoney());
            }
        }
    }

    @Override
    public int getItemCount() {
        // A count of 2 means there are no orders, which makes the footer binding hide its content
        // and spinner and show loading_end.
        return items.size() + 2;
    }

    public void updateHead(OrderHeadBean head){
        this.head = head;
        notifyItemChanged(0);
    }

    @Override
    public int getItemViewType(int position) {

        // With 3 orders the count is 5, so position 0 is VIEW_HEAD, 4 is VIEW_PROG and 1 to 3 are
        // VIEW_ITEM; with no orders, position 1 is already the footer.
        return position == 0 ? VIEW_HEAD : position + 1 == getItemCount() ? VIEW_PROG : VIEW_ITEM;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isHasMore() {
        return hasMore;
    }


    public class OrderViewHolder extends RecyclerView.ViewHolder {

        private TextView indexView, timeView, payView;
        private LinearLayout bgLayout;

        public OrderViewHolder(View view) {
            super(view);

            indexView = (TextView) view.findViewById(R.id.index);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            payView = (TextView) view.findViewById(R.id.tv_pay);
            bgLayout = (LinearLayout) view.findViewById(R.id.ll_bg);
        }
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {

        private TextView todayView, monthView, historyView;

        public HeadViewHolder(View view) {
            super(view);

            todayView = (TextView) view.findViewById(R.id.tv_today);
            monthView = (TextView) view.findViewById(R.id.tv_month);
            historyView = (TextView) view.findViewById(R.id.tv_history);
        }
    }
}

/*
 * Adapts a list of string maps into discount rows, each showing the "info" value followed by "："
 * and the "price" value after the currency string. onCreateViewHolder builds a row holder for view
 * type 0, or for type 1 a loading footer whose frame animation starts at once. onBindViewHolder
 * chooses what to fill in by the holder's class, and the footer's spinner and tip text follow
 * hasMore. Row clicks go to itemClickListener through DiscountViewHolder.
 */
package com.sellerio.shop.home.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellerio.shop.R;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.view.LoadingViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 优惠明细列表适配器
 */
public class DiscountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private OnItemClickListener itemClickListener;
    private List<Map<String, String>> items;
    /**
     * Read only when a footer is bound; it chooses between the loading tip with its spinner and
     * the end tip.
     */
    private boolean hasMore = true; // 默认还有更多
    /**
     * Holds the animation of the most recently created footer.
     */
    protected AnimationDrawable loadingAnim;

    public DiscountAdapter(Activity activity, List<Map<String, String>> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            View view = ResourceUtil.inflateView(activity, R.layout.footerview_loading);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new LoadingViewHolder(view);
            ImageView waitingImage = (ImageView) view.findViewById(R.id.waiting_image);
            // The cast needs waiting_image to hold a frame animation; the animation starts as soon
            // as the footer is created.
            loadingAnim = (AnimationDrawable) waitingImage.getDrawable();
            loadingAnim.start();
        } else if (viewType == 0) {
            View view = ResourceUtil.inflateView(activity, R.layout.item_discount_detail);
            holder = new DiscountViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // For example, {"info": "Coupon", "price": "5"} shows "Coupon：" and the currency string
        // followed by "5". A footer hides its content when it is the only item.
        if (holder instanceof DiscountViewHolder) {
            DiscountViewHolder discountViewHolder = (DiscountViewHolder) holder;
            discountViewHolder.titleView.setText(items.get(position).get("info") + "：");
            discountViewHolder.priceView.setText(ResourceUtil.getString(R.string.RMB) + items.get(position).get("price"));
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).contentLayout.setVisibility(getItemCount() == 1 ? View.GONE : View.VISIBLE);
            ((LoadingViewHolder) holder).progressView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            ((LoadingViewHolder) holder).tipView.setText(hasMore ? ResourceUtil.getString(R.string.loading_tip) : ResourceUtil.getString(R.string.loading_end));
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the map entries; no extra slot is added for a footer.
        return items.size();
    }

    public class DiscountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView priceView;

        public DiscountViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.tv_info);
            priceView = (TextView) v.findViewById(R.id.tv_price);
        }

        @Override
        public void onClick(View v) {
            // Forwards the clicked view and the holder's current adapter position.
            itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Receives the clicked view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

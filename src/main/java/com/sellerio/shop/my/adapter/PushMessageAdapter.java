/*
 * Feeds a RecyclerView with one row per push message followed by a single loading footer.
 * getItemViewType gives code 1 to the last position and 0 to the rest, and onCreateViewHolder
 * inflates the footer or item_msg for those codes. There is no header, so onBindViewHolder reads
 * messages at the same position. The footer's spinner and tip follow hasMore, which setHasMore
 * changes without notifying the adapter.
 */
package com.sellerio.shop.my.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellerio.shop.R;
import com.sellerio.shop.my.model.PushBean;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.StringUtil;
import com.sellerio.shop.view.LoadingViewHolder;

import java.util.List;

/**
 * Adapter用于显示推送消息历史列表
 */

public class PushMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<PushBean> messages;
    protected AnimationDrawable loadingAnimation;
    private boolean hasMore = true;

    public PushMessageAdapter(Activity activity, List<PushBean> messages) {
        this.activity = activity;

        this.messages = messages;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == 1) {
            View layout = ResourceUtil.inflateView(activity, R.layout.footerview_loading);
            // Full width and natural height.
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new LoadingViewHolder(layout);
            ImageView imageView = (ImageView) layout.findViewById(R.id.waiting_image);
            // The waiting_image drawable must be an AnimationDrawable or the cast throws; each new
            // footer holder replaces this field and starts its animation at creation.
            loadingAnimation = (AnimationDrawable) imageView.getDrawable();
            loadingAnimation.start();

        } else if (viewType == 0) {
            View layout = ResourceUtil.inflateView(activity, R.layout.item_msg);
            holder = new PushViewHolder(layout);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PushViewHolder) {
            PushViewHolder pushHolder = (PushViewHolder) holder;
            pushHolder.titleView.setText(messages.get(position).getTitle());//标题
            pushHolder.contentView.setText(messages.get(position).getContent());//消息内容
            // getTime is multiplied by 1000 as a long and passed on as a decimal string, so a time
            // of 2 reaches formatTimestamp as "2000".
            pushHolder.timeView.setText(StringUtil.formatTimestamp("" + messages.get(position).getTime() * 1000L)); //时间戳

        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).contentLayout.setVisibility(getItemCount() == 1 ? View.GONE : View.VISIBLE);
            ((LoadingViewHolder) holder).progressView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            ((LoadingViewHolder) holder).tipView.setText(hasMore ? ResourceUtil.getString(R.string.loading_tip) : ResourceUtil.getString(R.string.loading_end));

        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer. A count of 1 means there are no messages, which hides the
        // footer's content layout, while the spinner and tip still depend only on hasMore.
        return messages.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // With 3 messages the count is 4, so position 3 gets code 1 and positions 0 to 2 get code
        // 0.
        return position + 1 == getItemCount() ? 1 : 0;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public class PushViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView, timeView, contentView;

        public PushViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.tv_title);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            contentView = (TextView) view.findViewById(R.id.tv_content);

        }
    }
}

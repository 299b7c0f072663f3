/*
 * Backs the nested list of reviews inside one product row of CommentAdapter. The constructor fills
 * shownComments with at most the first two reviews. setExpanded, called by CommentAdapter's expand
 * listener, swaps between that prefix and the whole list before refreshing. Each review row shows
 * trimmed text, a date and a star rating tinted with the main color.
 */
package com.sellerio.shop.my.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sellerio.shop.R;
import com.sellerio.shop.my.model.EvaluateBean;
import com.sellerio.shop.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a product's reviews, two at first and all of them when expanded. allComments holds the
 * full list and shownComments the part on screen.
 */
public class ChildCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself, not a copy, so later changes to it show up only when setExpanded
     * rebuilds shownComments.
     */
    private List<EvaluateBean> allComments;
    private List<EvaluateBean> shownComments;
    private Activity activity;
    private boolean expanded = false;
    private ChildOnItemClickListener listener;

    public ChildCommentAdapter(Activity activity, List<EvaluateBean> comments) {
        this.activity = activity;
        this.allComments = comments;
        shownComments = new ArrayList<>();
        // For example, 5 reviews give shownComments entries 0 and 1. Two or fewer are copied
        // whole, and an empty list leaves nothing to show.
        if(allComments.size()>2) {
            for(int i=0;i<2;i++) {
                shownComments.add(allComments.get(i));
            }
        } else {
            shownComments.addAll(allComments);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if(viewType == 1) {
            View view = LayoutInflater.from(activity).inflate(R.layout.footerview_loading, null);
            viewHolder = new LoadMoreViewHolder(view);
        }
        else if (viewType == 0) {
            View view = ResourceUtil.inflateView(activity, R.layout.item_comment_child);
            viewHolder = new ChildCommentViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ChildCommentViewHolder) {
            ChildCommentViewHolder viewHolder = (ChildCommentViewHolder) holder;
            // Positions index shownComments, not allComments, so they refer to what is currently
            // on screen.
            EvaluateBean evaluateBean = shownComments.get(position);
            viewHolder.clickListener = new ChildClickListener(position);
            // trim() needs non-null content; leading and trailing whitespace in the review text is
            // dropped before display.
            viewHolder.tvContent.setText(evaluateBean.getEvaluategoodscontent().trim());
            viewHolder.tvDate.setText(evaluateBean.getEvaluatedate());
            viewHolder.ratingBar.setRating(evaluateBean.getEvaluategoodsvalue());
        }
        else if(holder instanceof LoadMoreViewHolder) {
            if(getItemCount()==1||!expanded) {
                ((LoadMoreViewHolder)holder).loadMoreLayout.setVisibility(View.GONE);
            } else {
                ((LoadMoreViewHolder)holder).loadMoreLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // No extra footer row is counted, unlike CommentAdapter, so the count is exactly the
        // number of reviews shown.
        return shownComments.size();
    }

    public interface ChildOnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public class ChildCommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvDate;
        private TextView tvContent;
        private RatingBar ratingBar;
        private ChildClickListener clickListener;

        public ChildCommentViewHolder(View v) {
            super(v);
            tvDate = (TextView)v.findViewById(R.id.tv_date);
            tvContent = (TextView)v.findViewById(R.id.tv_content);
            ratingBar = (RatingBar)v.findViewById(R.id.ratingBar);
            // The cast needs a LayerDrawable with at least three layers. Layer 2 is the
            // filled-star layer in the platform's standard rating bar order, and SRC_ATOP tints
            // only its drawn pixels with main_color.
            LayerDrawable layerDrawable = (LayerDrawable) ratingBar.getProgressDrawable();
            Drawable drawable = layerDrawable.getDrawable(2);
            drawable.setColorFilter(ResourceUtil.getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(view, this.getAdapterPosition());
        }
    }

    class ChildClickListener implements View.OnClickListener {
        int position;

        public ChildClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Rebuilds the visible list from allComments and refreshes. Collapsing copies indices 0 and 1,
     * so allComments needs at least two entries. CommentAdapter only shows the toggle when there
     * are more than two.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Clearing first keeps repeated calls from adding the same reviews twice.
        shownComments.clear();
        if(expanded) {
            shownComments.addAll(allComments);
        } else {
            for(int i=0;i<2;i++) {
                shownComments.add(allComments.get(i));
            }
        }
        // A full refresh is used because the row count can change in either direction, for example
        // from 2 to 6 or back.
        this.notifyDataSetChanged();
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout loadMoreLayout;
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMoreLayout = (LinearLayout)itemView.findViewById(R.id.loadMoreLayout);
        }
    }
}

/*
 * Lists products with their reviews, plus one loading footer as the last row. getItemCount adds
 * one to the product count, and getItemViewType gives type 1 to that last position.
 * onCreateViewHolder therefore builds a LoadingViewHolder for the footer and a CommentViewHolder
 * for each product. Each product row gets its own ChildCommentAdapter and an ExpandListener that
 * toggles it between two and all reviews. The footer's look depends on hasMore, which the caller
 * sets.
 */
package com.sellerio.shop.my.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.my.model.CommentBean;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.view.LoadingViewHolder;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private List<CommentBean> comments;
    /**
     * Holds the animation of the most recently created footer, started as soon as that footer is
     * inflated.
     */
    protected AnimationDrawable loadingAnimation;
    private OnItemClickListener listener;
    private Activity activity;
    /**
     * Starts true, so the footer shows the spinner and loading tip until the caller reports that
     * nothing more will come.
     */
    private boolean hasMore = true;

    public CommentAdapter(Activity activity,List<CommentBean> comments) {
        this.activity = activity;
        this.comments = comments;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            View view = ResourceUtil.inflateView(activity, R.layout.footerview_loading);
            // Layout params are set by hand so the footer spans the list width and wraps its
            // height.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new LoadingViewHolder(view);
            ImageView waitingImage = (ImageView) view
                    .findViewById(R.id.waiting_image);
            loadingAnimation = (AnimationDrawable) waitingImage.getDrawable();
            loadingAnimation.start();
        } else if (viewType == 0) {
            View view = ResourceUtil.inflateView(activity, R.layout.item_comment_group);
            viewHolder = new CommentViewHolder(view);
        }
        return viewHolder;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Only stores the value. The footer changes only when it is bound again, so the caller has to
     * notify the adapter.
     */
    public void setHasMore(boolean hasMore){this.hasMore=hasMore;}
    public boolean isHasMore(){return hasMore;}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Product rows are filled here. The footer branch below hides its content when the list
        // has no products (count 1); otherwise hasMore chooses between the spinner with the
        // loading tip and the end-of-list text.
        if(holder instanceof CommentViewHolder) {
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            commentHolder.tvName.setText(comments.get(position).getGoodsname());
            commentHolder.tvCount.setText("销量:"+comments.get(position).getTotalsalescount());
            commentHolder.tvPriceOrigin.setText("原价:"+ ResourceUtil.getString(R.string.RMB)+comments.get(position).getGoodsoriginalprice());
            commentHolder.tvPriceSell.setText(ResourceUtil.getString(R.string.RMB)+comments.get(position).getGoodsprice());
            // The image URL is goodsPictureUrl, then the stored user's shop id, a slash and the
            // picture name. The same default drawable serves as placeholder and error image, with
            // a one-second cross-fade and both original and resized images kept on disk.
            Glide.with(activity).load(UrlConfig.goodsPictureUrl+ SecureStorage.getUser(activity).getShopid()+"/"+comments.get(position).getGoodspicture())
                    .placeholder(R.drawable.message_image_default).error(R.drawable.message_image_default).crossFade(1000)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(commentHolder.ivGoodsLogo);
            // A new child adapter and expand listener are made on every bind. A rebound row
            // therefore starts again with two reviews shown, and the expand text.
            ChildCommentAdapter childAdapter = new ChildCommentAdapter(activity, comments.get(position).getEvaluatelist());
            commentHolder.rcvCommentChild.setAdapter(childAdapter);
            commentHolder.expandListener = new ExpandListener(position, commentHolder, childAdapter);
            commentHolder.tvAll.setText(ResourceUtil.getString(R.string.comment_expand));
            // The expand control appears only when a product has more reviews than the two shown collapsed.
            if(comments.get(position).getEvaluatelist().size()>2) {
                commentHolder.rlAll.setVisibility(View.VISIBLE);
            } else {
                commentHolder.rlAll.setVisibility(View.GONE);
            }
            commentHolder.rlAll.setOnClickListener(commentHolder.expandListener);
        }
        else if(holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).contentLayout.setVisibility(getItemCount()==1?View.GONE:View.VISIBLE);
            ((LoadingViewHolder) holder).progressView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            ((LoadingViewHolder) holder).tipView.setText(!hasMore?ResourceUtil.getString(R.string.loading_end):ResourceUtil.getString(R.string.loading_tip));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 products the count is 4: positions 0 to 2 are type 0 and position 3
        // is the type 1 footer. With no products, position 0 is the footer.
        if(position+1 == getItemCount()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return comments.size()+1;
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvName;
        private TextView tvCount;
        private TextView tvPriceOrigin;
        private TextView tvPriceSell;
        private TextView tvAll;
        private ImageView ivGoodsLogo;
        private RecyclerView rcvCommentChild;
        private ExpandListener expandListener;
        private RelativeLayout rlAll;

        public CommentViewHolder(View v) {
            super(v);
            tvName = (TextView)v.findViewById(R.id.tv_name);
            tvCount = (TextView)v.findViewById(R.id.tv_count);
            tvPriceOrigin = (TextView)v.findViewById(R.id.tv_price_origin);
            tvPriceSell = (TextView)v.findViewById(R.id.tv_price_sell);
            tvAll = (TextView)v.findViewById(R.id.tv_all);
            ivGoodsLogo = (ImageView)v.findViewById(R.id.iv_goods_logo);
            rcvCommentChild = (RecyclerView)v.findViewById(R.id.rcv_comment_child);
            rcvCommentChild.requestDisallowInterceptTouchEvent(true);
            rcvCommentChild.setHasFixedSize(true);
            // Each row's nested list gets its own vertical LinearLayoutManager, made from the
            // adapter's activity.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            rcvCommentChild.setLayoutManager(layoutManager);
            rlAll = (RelativeLayout)v.findViewById(R.id.rl_all);
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(view, this.getAdapterPosition());
        }
    }

    class ExpandListener implements View.OnClickListener {
        int position;
        private CommentViewHolder holder;
        /**
         * Means the next click should expand. It starts true, so the first tap shows all reviews
         * with the retract label, the second restores two with the expand label, and so on.
         */
        boolean expanded = true;
        private ChildCommentAdapter childAdapter;

        public ExpandListener(int position, CommentViewHolder holder, ChildCommentAdapter childAdapter) {
            this.position = position;
            this.holder = holder;
            this.childAdapter = childAdapter;
        }
        @Override
        public void onClick(View view) {
            if(expanded) {
                holder.tvAll.setText(ResourceUtil.getString(R.string.comment_retract));
                childAdapter.setExpanded(true);
            } else {
                holder.tvAll.setText(ResourceUtil.getString(R.string.comment_expand));
                childAdapter.setExpanded(false);
            }
            expanded = !expanded;
        }
    }
}

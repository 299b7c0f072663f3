/*
 * Looks up the loading footer's layout, spinner and tip text once, in the constructor, and keeps
 * them in public final fields for whoever binds the footer row.
 */
package com.sellerio.shop.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sellerio.shop.R;

/**
 * The footer of the paged lists (footerview_loading): a spinner and a tip.
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {

	public final View contentLayout;
	public final View progressView;
	public final TextView tipView;

	public LoadingViewHolder(View itemView) {
		super(itemView);
		contentLayout = itemView.findViewById(R.id.loadMoreLayout);
		progressView = itemView.findViewById(R.id.waiting_image);
		tipView = (TextView) itemView.findViewById(R.id.tv_loading_tip);
	}
}

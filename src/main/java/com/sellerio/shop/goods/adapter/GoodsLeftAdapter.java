/*
 * Shows the shop's goods as rows with name, sales count, both prices and a Glide-loaded picture,
 * followed by one footer row that shows loading progress or an end-of-list tip. The footer always
 * takes the last position: getItemViewType marks it with type 1, and onCreateViewHolder inflates
 * the loading layout for it and a LeftViewHolder for type 0. The caller switches the footer
 * between its loading and end states with setHasMore. Row taps reach the listener given to
 * setOnItemClickListener, along with the row's adapter position.
 */
package com.sellerio.shop.goods.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.goods.model.SellingGoodsBean;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.view.LoadingViewHolder;

import java.util.List;

public class GoodsLeftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Kept by reference, not copied, so edits the caller makes to this list show up once the
	 * adapter is notified.
	 */
	private List<SellingGoodsBean> goodsList;
	/**
	 * Starts true, so the footer shows its loading state until setHasMore(false) is called.
	 */
	private boolean hasMore = true;
	private Activity activity;
	/**
	 * Each new footer replaces this with its own animation.
	 */
	protected AnimationDrawable loadingAnimation;
	private OnItemClickListener itemClickListener;

	public GoodsLeftAdapter(Activity activity, List<SellingGoodsBean> goodsList) {
		this.activity = activity;
		this.goodsList = goodsList;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		// Type 1 comes only from getItemViewType for the last position; MATCH_PARENT makes the
		// footer span the list's width.
		if (viewType == 1) {
			View view = ResourceUtil.inflateView(activity, R.layout.footerview_loading);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			holder = new LoadingViewHolder(view);
			ImageView loadingImage = (ImageView) view.findViewById(R.id.waiting_image);
			loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
			// Started once, when the footer view is created, not on each bind.
			loadingAnimation.start();
		} else if (viewType == 0) {
			View view = ResourceUtil.inflateView(activity, R.layout.item_goods_left);
			holder = new LeftViewHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof LeftViewHolder) {
			final LeftViewHolder viewHolder = (LeftViewHolder) holder;
			// A fresh listener on each bind carries this row's current index, since a recycled
			// holder may last have shown another row.
			viewHolder.deleteListener = new DeleteClickListener(position);
			viewHolder.descView.setText(goodsList.get(position).getGoodsname());
			viewHolder.countView.setText(goodsList.get(position).getSalescount());
			// The original price gets a 元 suffix, while the selling price is prefixed with the RMB
			// string resource.
			viewHolder.originPriceView.setText(goodsList.get(position).getOriginalprice() + "元");
			viewHolder.sellPriceView.setText(ResourceUtil.getString(R.string.RMB)
					+ goodsList.get(position).getGoodsprice());
			// The image path joins the logged-in user's shop id and the picture name; the default
			// image shows while loading and on error, and Glide keeps results in its disk cache.
			Glide.with(activity).load(
					UrlConfig.goodsPictureUrl + SecureStorage.getUser(activity).getShopid() + "/"
							+ goodsList.get(position).getGoodspicture()).placeholder(R.drawable.message_image_default)
					.error(R.drawable.message_image_default).crossFade(1000).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.logoView);
		} else if (holder instanceof LoadingViewHolder) {
			((LoadingViewHolder) holder).contentLayout.setVisibility(getItemCount() == 1 ? View.GONE : View.VISIBLE);
			((LoadingViewHolder) holder).progressView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
			((LoadingViewHolder) holder).tipView
					.setText(hasMore ? ResourceUtil.getString(R.string.loading_tip) : ResourceUtil
							.getString(R.string.loading_end));
		}
	}

	@Override
	public int getItemCount() {
		// The extra slot is the footer, so an empty list still has one row; for example, 3 goods
		// give 4 items, with positions 0 to 2 as goods and 3 as the footer.
		return goodsList.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// With 0 goods the count is 1, so position 0 is the footer, and its bind hides its content
		// in that case.
		return position + 1 == getItemCount() ? 1 : 0;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean hasMore() {
		return this.hasMore;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public class LeftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private TextView descView;
		private TextView countView;
		private TextView originPriceView;
		private TextView sellPriceView;
		private ImageView logoView;
		private DeleteClickListener deleteListener;

		public LeftViewHolder(View view) {
			super(view);
			descView = (TextView) view.findViewById(R.id.tv_goods_desc);
			countView = (TextView) view.findViewById(R.id.tv_count);
			originPriceView = (TextView) view.findViewById(R.id.tv_price_origin);
			sellPriceView = (TextView) view.findViewById(R.id.tv_price_sell);
			logoView = (ImageView) view.findViewById(R.id.iv_goods_logo);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// getAdapterPosition gives the row's place now, which may differ from the position it
			// was bound with after the list changes.
			itemClickListener.onItemClick(view, getAdapterPosition());
		}
	}

	class DeleteClickListener implements View.OnClickListener {
		int position;

		public DeleteClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				// Removes by the index captured at bind time; notifyDataSetChanged then rebinds
				// every row, so each gets a new listener carrying its new index.
				goodsList.remove(position);
				notifyDataSetChanged();
				break;
			}
		}
	}
}

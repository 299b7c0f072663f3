/*
 * Shows template pictures in a grid, each cell with a description and an image whose size is set
 * from the screen width. There is one view type, and every position maps directly onto the picture
 * list. Taps on a cell are passed to the listener given to setOnItemClickListener.
 */
package com.sellerio.shop.goods.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.goods.model.GoodsPicBean;
import com.sellerio.shop.util.ResourceUtil;

import java.util.List;

public class GoodsPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<GoodsPicBean> picList;
	private boolean mIsDragging = false;
	private Context context;
	private OnItemClickListener itemClickListener;

	public GoodsPicAdapter(Context context, List<GoodsPicBean> picList) {
		this.context = context;
		// Kept by reference, so getItemCount always reflects the caller's current list.
		this.picList = picList;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createPicViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof PicViewHolder) {
			PicViewHolder viewHolder = (PicViewHolder) holder;
			viewHolder.descView.setText(picList.get(position).getGoodsdescription());
			// Each image gets half the screen width and two thirds of that as height; for example,
			// a 1080-pixel screen gives 540 by 360. Multiplying before dividing keeps integer
			// rounding to one step.
			int itemWidth = ResourceUtil.getScreenWidth() / 2;
			int itemHeight = itemWidth * 2 / 3;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			viewHolder.picView.setLayoutParams(layoutParams);
			// The URL is the template base followed by the file name; the default image is used
			// while loading and on error.
			Glide.with(context)
					.load(UrlConfig.goodsTempletPictureUrl + picList.get(position).getGoodsfilename())
					.placeholder(R.drawable.message_image_default).error(R.drawable.message_image_default).crossFade(1000)
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.picView);
		}
	}

	@Override
	public int getItemCount() {
		return picList.size();
	}

	class PicViewHolder extends RecyclerView.ViewHolder {

		TextView descView;
		ImageView picView;

		public PicViewHolder(View view) {
			super(view);
			descView = (TextView) view.findViewById(R.id.tv_desc);
			picView = (ImageView) view.findViewById(R.id.iv_pic);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Sends the holder's current adapter position rather than the one it was bound
					// with.
					itemClickListener.onItemClick(view, getAdapterPosition());
				}
			});
		}
	}

	public PicViewHolder createPicViewHolder(ViewGroup parent, int viewType) {
		// Ignores parent and viewType, because every cell uses the same layout.
		View view = ResourceUtil.inflateView(context, R.layout.item_grid_pic);
		return new PicViewHolder(view);
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

}

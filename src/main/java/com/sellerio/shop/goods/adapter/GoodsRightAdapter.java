/*
 * Lists goods with a checkbox, both prices and a picture, followed by a loading footer in the last
 * position, as in the left list. Ticks are kept in selectionMap, keyed by row index; the adapter
 * hands that same map to the selection listener on each change, and selectAll fills it in one
 * pass. Tapping a row's show button opens a confirm dialog, and confirming posts the goods id to
 * the server. On success the goods is removed, its map keys are shifted, and EventBus subscribers
 * are told.
 */
package com.sellerio.shop.goods.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.goods.model.SellingGoodsBean;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.net.NetworkErrorMessages;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.ToastUtil;
import com.sellerio.shop.view.ConfirmDialog;
import com.sellerio.shop.view.LoadingViewHolder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GoodsRightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<SellingGoodsBean> goodsList;
	private boolean hasMore = true;
	private Context context;
	protected AnimationDrawable loadingAnimation;
	private OnItemClickListener itemClickListener;
	private OnSelectionChangedListener selectionListener;
	/**
	 * Keys are row indices and values are tick states; missing keys are read as unticked.
	 */
	private Map<Integer, Boolean> selectionMap = new HashMap<>();

	public GoodsRightAdapter(Context context, List<SellingGoodsBean> goodsList) {
		this.context = context;
		this.goodsList = goodsList;
		// Seeds every starting row as unticked; rows appended later get their key on first bind.
		initSelection();
	}

	private void initSelection() {
		for (int i = 0; i < goodsList.size(); i++) {
			selectionMap.put(i, false);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == 1) {
			View view = ResourceUtil.inflateView(context, R.layout.footerview_loading);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			holder = new LoadingViewHolder(view);
			ImageView loadingImage = (ImageView) view.findViewById(R.id.waiting_image);
			loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
			loadingAnimation.start();
		} else if (viewType == 0) {
			View view = ResourceUtil.inflateView(context, R.layout.item_goods_right);
			holder = new RightViewHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof RightViewHolder) {
			final RightViewHolder viewHolder = (RightViewHolder) holder;
			// The listener is rebuilt on each bind so it carries the index this holder shows now.
			viewHolder.publishListener = new ShowClickListener(position);
			// The new listener goes on before setChecked, so a callback fired by setChecked writes
			// the stored value back under this row's own key rather than a previous row's.
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton view, boolean isCheck) {
					selectionMap.put(position, isCheck);
					selectionListener.onSelectionChanged(selectionMap);
				}
			});
			// Fills in rows added after construction so that setChecked below never unboxes null.
			if (selectionMap.get(position) == null) {
				selectionMap.put(position, false);
			}
			viewHolder.checkBox.setChecked(selectionMap.get(position));
			viewHolder.descView.setText(goodsList.get(position).getGoodsname());
			viewHolder.originPriceView.setText(goodsList.get(position).getOriginalprice() + "元");
			viewHolder.sellPriceView.setText(ResourceUtil.getString(R.string.RMB)
					+ goodsList.get(position).getGoodsprice());
			// Attached on every bind, so a recycled holder drops the previous row's listener.
			viewHolder.showView.setOnClickListener(viewHolder.publishListener);
			Glide.with(context)
					.load(UrlConfig.goodsPictureUrl + SecureStorage.getUser(context).getShopid() + "/"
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
		// One extra slot is the footer; for example, 5 goods give 6 items, and position 5 is the
		// footer.
		return goodsList.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position + 1 == getItemCount() ? 1 : 0;
	}

	/**
	 * Only indices below the list size are written; notifyDataSetChanged rebinds each row so its
	 * checkbox picks up the new value.
	 */
	public void selectAll(boolean isCheck) {
		for (int i = 0; i < goodsList.size(); i++) {
			selectionMap.put(i, isCheck);
		}
		notifyDataSetChanged();
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public interface OnSelectionChangedListener {
		public void onSelectionChanged(Map<Integer, Boolean> selectionMap);
	}

	public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
		selectionListener = listener;
	}

	public class RightViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ShowClickListener publishListener;
		private CheckBox checkBox;
		private TextView descView;
		private TextView originPriceView;
		private TextView sellPriceView;
		private ImageView logoView;
		private TextView showView;

		public RightViewHolder(View view) {
			super(view);
			descView = (TextView) view.findViewById(R.id.tv_goods_desc);
			originPriceView = (TextView) view.findViewById(R.id.tv_price_origin);
			sellPriceView = (TextView) view.findViewById(R.id.tv_price_sell);
			showView = (TextView) view.findViewById(R.id.tv_show);
			checkBox = (CheckBox) view.findViewById(R.id.check_single);
			logoView = (ImageView) view.findViewById(R.id.iv_goods_logo);
			// Row taps go through this anonymous listener with the current adapter position.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					itemClickListener.onItemClick(view, getAdapterPosition());
				}
			});
		}

		@Override
		public void onClick(View view) {
		}
	}

	// 上架商品
	class ShowClickListener implements View.OnClickListener {

		int position;

		public ShowClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_show:
				// Only the OK button publishes; any button press dismisses the dialog afterwards.
				final ConfirmDialog dialog = new ConfirmDialog(context, 2);
				dialog.setMessage("确认上架");
				dialog.setButtonText("确认", "取消");
				dialog.show();
				dialog.setOnDialogButtonListener(new ConfirmDialog.OnDialogButtonListener() {
					@Override
					public void onButtonClick(int buttonId) {
						switch (buttonId) {
						case R.id.my_dialog_ok:
							publishGoods(position);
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
	 * Sends a single goods id under goodsidlist. On success the row is removed from both the
	 * selection map and the list, wherever it stands by then.
	 */
	private void publishGoods(final int position) {
		// The bean is captured now, so the success callback can find the row by identity even if
		// its index has moved.
		final SellingGoodsBean goods = goodsList.get(position);
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("action", "bulkuploadgoods");
		paramsMap.put("goodsidlist", goods.getGoodsid());
		// Sent through the shared queue with a 10-second timeout and no retry.
		HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JsonUtils.handleResponse(response, new HttpCallback() {
					@Override
					public void onSuccess(JSONObject obj) {
						// 上架成功从列表删除. Another publish or a refresh may have moved or
						// replaced the rows since the tap.
						int row = goodsList.indexOf(goods);
						if (row >= 0) {
							goodsList.remove(row);
							// The rows below move up one place, and their ticks with them.
							for (int i = row; i < goodsList.size(); i++) {
								// For example, removing row 1 of 4 leaves 3 rows: key 1 takes key
								// 2's tick and key 2 takes key 3's, while a missing key counts as
								// false.
								selectionMap.put(i, Boolean.TRUE.equals(selectionMap.get(i + 1)));
							}
							// Drops the last key, which no longer has a row.
							selectionMap.remove(goodsList.size());
						}
						// Runs even when the goods was no longer in the list, so the view is
						// refreshed either way.
						notifyDataSetChanged();
						Map<Integer, String> datas = new HashMap<>();
						datas.put(0, "");
						// Subscribers for map events receive a map with key 0 mapped to an empty
						// string.
						EventBus.getDefault().post(datas);
						if (goodsList.size() == 0) {
							// An Integer event is posted only when this success has left the list
							// empty.
							EventBus.getDefault().post(7);
						}
					}

					@Override
					public void onFailure(String message) {
						// Shows the server's failure message as returned by the response handler.
						ToastUtil.showText(context, message);
					}
				});
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Maps the Volley error type to a readable message.
				ToastUtil.showText(context, NetworkErrorMessages.getErrorMessage(error, context));
			}
		}, paramsMap);
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean hasMore() {
		return this.hasMore;
	}

}

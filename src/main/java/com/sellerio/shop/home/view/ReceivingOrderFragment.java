/*
 * Lists the shop's orders waiting to be accepted, paging them from the server. loadOrders either
 * replaces orderList or appends the next page when scrolling stops on the last row. The list is
 * replaced on pull to refresh, on the first automatic load, or when an Integer 4 arrives on the
 * EventBus. After each load it tells OrderAdapter whether more pages exist and redraws it.
 * timerHandler ticks every second from initData until onDestroy, giving the adapter the
 * milliseconds elapsed since the last non-empty load. Tapping a row opens OrderDetailActivity.
 */
package com.sellerio.shop.home.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellerio.shop.BaseFragment;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.home.adapter.OrderAdapter;
import com.sellerio.shop.home.model.WaitOrderBean;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.NetworkUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.view.DataStatusView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待接单页
 */
public class ReceivingOrderFragment extends BaseFragment implements OrderAdapter.OnItemClickListener {

	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private DataStatusView statusView;

	/**
	 * Handed to OrderAdapter at creation and afterwards changed in place. Each change in
	 * loadOrders is followed by notifyDataSetChanged.
	 */
	private List<WaitOrderBean> orderList;
	private OrderAdapter orderAdapter;
	private LinearLayoutManager layoutManager;
	private int lastVisiblePosition;
	/**
	 * Milliseconds since the last load that returned rows. It is reset to 0 there and raised by
	 * 1000 on each timer tick, so three ticks later the adapter receives 3000.
	 */
	private long elapsedMillis;
	/** True while a list request is on its way, so the end of the list asks for no second page. */
	private boolean loading;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the fragment. Each message re-sends itself one second later, making a chain that
	 * only removeCallbacksAndMessages in onDestroy stops. Every tick also sets the adapter
	 * disabled until the next non-empty load enables it again.
	 */
	private Handler timerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			elapsedMillis += 1000;
			orderAdapter.setLastRefreshTime(elapsedMillis);
			orderAdapter.setEnabled(false);
			orderAdapter.updateDeliveryTimes();
			timerHandler.sendEmptyMessageDelayed(0, 1000);
		}
	};

	@Override
	public View createContentView() {
		View contentView = ResourceUtil.inflateView(getActivity(), R.layout.fragment_home);

		initSwipeRefresh(contentView);
		recyclerView = (RecyclerView) contentView.findViewById(R.id.rcv_home);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		orderList = new ArrayList<>();
		orderAdapter = new OrderAdapter(getActivity(), orderList);
		orderAdapter.setOnItemClickListener(this);
		recyclerView.setAdapter(orderAdapter);

		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// The next page loads only when scrolling stops, the last stored visible position
				// is the final row, the adapter says more orders exist and no load is on its way.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& lastVisiblePosition + 1 == orderAdapter.getItemCount()
						&& orderAdapter.getHasMore() && !loading) {
					loadOrders(false);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView,dx,dy);
				lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
			}
		});

		statusView = (DataStatusView) contentView.findViewById(R.id.data_status);
		return contentView;
	}


	private void initSwipeRefresh(View contentView) {
		refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_home);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				ReceivingOrderFragment.this.onRefresh();
			}
		});
		// Posted so the spinner and the first load start once the layout is attached; this first
		// call replaces the list from row 0.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				onRefresh();
			}
		});
	}

	private void onRefresh() {
		loadOrders(true);
	}

	@Override
	protected void initData() {
		timerHandler.sendEmptyMessageDelayed(0, 1000);
		// The isRegistered check stops a repeated initData from registering twice, which EventBus
		// rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		timerHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * eventbus订阅消息
     */
	public void onEvent(Integer event) {
		if (4 == event.intValue()) {
			loadOrders(true);
		}
	}


	/**
	 * 加载数据
	 */
	private void loadOrders(final boolean refresh) {
		// Without a network no request is sent; the spinners stop and the NO_DATA view shows.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			hideLoading();
			refreshLayout.setRefreshing(false);
			statusView.setVisibility(View.VISIBLE);
			statusView.setStatus(DataStatusView.Status.NO_DATA);
		} else {
			Map<String, String> params = new HashMap<>();
			params.put("action", "shopreceivingorderlist");
			params.put("userid", SecureStorage.getUser(getActivity()).getShopid());
			// The offset is the number of rows already held: with 8 orders shown, the next page
			// asks for start "8". A refresh always asks for "0".
			params.put("start", refresh ? "0" : orderList.size() + "");
			// Cleared in both the response and the error listener, so any finished request, even
			// one the server reports as failed, allows the next page.
			loading = true;
			HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					hideLoading();
					loading = false;
					JsonUtils.handleResponse(jsonObject, new HttpCallback() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							refreshLayout.setRefreshing(false);
							try {
								JSONArray orderArray = jsonObject.getJSONArray("orderlist");
								List<WaitOrderBean> list = JsonUtils.parseArray(orderArray.toString(), WaitOrderBean.class);

								// An empty first page shows NO_DATA, and after the clear below the
								// list is left empty.
								if (refresh && list.size() == 0) {
									statusView.setVisibility(View.VISIBLE);
									statusView.setStatus(DataStatusView.Status.NO_DATA);
								}

								// Orders holding more than one goods item are marked to show all
								// of their items.
								for (int i=0;i<list.size();i++) {
									if (list.get(i).getGoodslist().size() > 1)
									list.get(i).setShowall(true);
								}

								if (refresh) {
									orderList.clear();
									orderList.addAll(0, list);
								} else {
									orderList.addAll(list);
								}

								if (list.size() == 0) { // 数据加载完毕
									orderAdapter.setHasMore(false);
									orderAdapter.clearViewHolders();
									orderAdapter.notifyDataSetChanged();
								} else {
									// Fewer than 4 rows means this was the last page: 3 rows set
									// hasMore to false, while 4 or more leave paging on.
									if (list.size() < 4) {
										orderAdapter.setHasMore(false);
									} else {
										orderAdapter.setHasMore(true);
									}
									elapsedMillis = 0;
									orderAdapter.setEnabled(true);
									orderAdapter.clearViewHolders();
									orderAdapter.notifyDataSetChanged();
									statusView.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String message) {
							// Only the spinner stops here; the list, the status view and hasMore
							// keep their previous state.
							refreshLayout.setRefreshing(false);
						}
					});
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					refreshLayout.setRefreshing(false);
					loading = false;
				}
			}, params);
		}
	}

	/**
	 * 点击item进商品订单详情
     */
	@Override
	public void onItemClick(View view, int position) {
		Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
		intent.putExtra("orderid", orderList.get(position).getOrderid());
		// The cast requires the goods list to be Serializable. The detail page is also given tab
		// 1.
		intent.putExtra("list", (Serializable) orderList.get(position).getGoodslist());
		intent.putExtra("tab", 1);
		startActivity(intent);
	}

}

/*
 * Lists the shop's goods with goodsstate 1 as a paged vertical list, with a total count above it,
 * and opens the add and edit screens from it. A refresh is posted while the view is built, so the
 * list loads soon after it appears. Pull-to-refresh, a search event from the parent tab fragment
 * and stopping at the end of the list all go through loadGoods. loadGoods posts the keyword, shop
 * id and a start offset and fills the goods list. The adapter's hasMore flag, set from the size of
 * each page, decides whether reaching the end asks for more, and loading stops a second request
 * while one is pending.
 */
package com.sellerio.shop.goods.view;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.sellerio.shop.BaseFragment;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.goods.adapter.GoodsLeftAdapter;
import com.sellerio.shop.goods.model.SellingGoodsBean;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.ToastUtil;
import com.sellerio.shop.view.DataStatusView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class SellingGoodsFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View createContentView() {
        View mView = ResourceUtil.inflateView(getActivity(), R.layout.fragment_goods_left);

        // Swipe refresh is set up before the list, but its refresh is posted and its reply is
        // asynchronous, so by then the list, adapter, count text and status view assigned below
        // are ready.
        initSwipeRefresh(mView);

        recyclerView = (RecyclerView) mView.findViewById(R.id.rcv_left);
        // Lets the RecyclerView skip a full layout pass when only the adapter contents change.
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        goods = new ArrayList<>();
        adapter = new GoodsLeftAdapter(getActivity(), goods);
        recyclerView.setAdapter(adapter);
        // Opens the edit screen for the tapped goods id, with status 1.
        adapter.setOnItemClickListener(new GoodsLeftAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), GoodsChangeActivity.class);
                intent.putExtra("goodsid", goods.get(position).getGoodsid());
                intent.putExtra("status", 1);
                startActivity(intent);
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The next page loads only when scrolling stops at lastVisiblePosition + 1 ==
                    // adapter.getItemCount() and adapter.hasMore() is set, with no page on its way.
                    // A short page therefore ends paging.
                    if (lastVisiblePosition + 1 == adapter.getItemCount() && adapter.hasMore() && !loading) {
                        //加载下一页
                        loadGoods(false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        countText = (TextView) mView.findViewById(R.id.tv_count);
        addButton = (TextView) mView.findViewById(R.id.add);
        addButton.setOnClickListener(this);
        statusView = (DataStatusView) mView.findViewById(R.id.data_status);
        return mView;
    }

    private void initSwipeRefresh(View mView) {
        swipeRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_left);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshGoods();
            }
        });
        // Posted so that the spinner is shown and the first load starts only after the view
        // hierarchy has been set up.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                refreshGoods();
            }
        });
    }

    private void refreshGoods() {
        loadGoods(true);
    }

    @Override
    protected void initData() {
        // Guarded because EventBus refuses to register the same subscriber twice, and this method
        // may run more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so the bus stops delivering search events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends one page request: start is "0" on refresh, otherwise the number of goods already held,
     * so with 16 loaded the next page starts at 16. keyword is whatever setKeyword or the last
     * search event left.
     */
    private void loadGoods(final boolean refresh) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "shopgoodslist");
        params.put("shopid", SecureStorage.getUser(getActivity()).getShopid());
        params.put("seachwords", keyword);
        params.put("goodsstate", "" + 1);
        params.put("start", refresh ? "0" : "" + goods.size());

        loading = true;
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The fragment's loading indicator is hidden on any reply, whether it succeeded or
                // failed.
                hideLoading();
                loading = false;
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        swipeRefresh.setRefreshing(false);
                        try {
                            JSONArray array = json.getJSONArray("goodslist");
                            // The total is shown as the server sends it; if either key is missing,
                            // the JSONException skips the rest, so the list and the count stay as
                            // they were.
                            goodsCount = json.getString("goodscount");
                            countText.setText("目前共" + goodsCount + "种在售商品");
                            List<SellingGoodsBean> list = JsonUtils.parseArray(array.toString(),
                                    SellingGoodsBean.class);
                            // An empty refresh clears the old goods and shows the no-data view.
                            if (refresh && list.size() == 0) {
                                goods.clear();
                                ToastUtil.showText(getActivity(), ResourceUtil.getString(R.string.search_nodata));
                                statusView.setVisibility(View.VISIBLE);
                                statusView.setStatus(DataStatusView.Status.NO_DATA);
                            }
                            // An empty page clears hasMore, and the notify here also draws the
                            // clear made above for an empty refresh.
                            if (list.size() == 0) {
                                adapter.setHasMore(false);
                                adapter.notifyDataSetChanged();
                            } else {
                                // Pages are taken to hold 8 goods: a page of 8 keeps paging on,
                                // while a page of 5 marks the end, so the scroll listener stops
                                // asking.
                                if (list.size() < 8) {
                                    adapter.setHasMore(false);
                                } else {
                                    adapter.setHasMore(true);
                                }
                                if (refresh) {
                                    goods.clear();
                                    goods.addAll(0, list);
                                } else {
                                    goods.addAll(list);
                                }
                                adapter.notifyDataSetChanged();
                                // The no-data view is hidden whenever at least one goods item
                                // arrives.
                                statusView.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String message) {
                        // Only the spinner is stopped; no message is shown, and loading was
                        // already cleared above.
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error clears both the loading flag and the spinner without showing any
                // message.
                loading = false;
                swipeRefresh.setRefreshing(false);
            }
        }, params);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                Intent intent = new Intent(getActivity(), GoodsAddActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * EventBus calls this for each posted Map. Only key 0, sent while the left tab is current, is
     * handled: it stores the new keyword and reloads from offset 0.
     */
    public void onEvent(Map<Integer, String> map) {
        if (map.containsKey(0)) {
            keyword = map.get(0);
            refreshGoods();
        }
    }

    private RecyclerView recyclerView;
    /**
     * Adapter position of the last row in view, updated on each scroll and read when scrolling
     * stops.
     */
    private int lastVisiblePosition;
    private List<SellingGoodsBean> goods;
    private GoodsLeftAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView countText;
    private TextView addButton;
    /**
     * Kept only to build the count text.
     */
    private String goodsCount;
    private String keyword;
    /**
     * Set while a page request is on its way, so that reaching the end again asks for no page
     * twice.
     */
    private boolean loading;

    private DataStatusView statusView;
}

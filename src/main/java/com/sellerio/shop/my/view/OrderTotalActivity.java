/*
 * Shows a shop's order totals as a header followed by a list of orders that grows a page at a time
 * as the user scrolls to the end. initData calls loadOrderHead. When it succeeds, it gives the
 * parsed header to the adapter and then calls loadOrderList(true) for the first page. The loading
 * dialog created in loadOrderHead is closed by whichever request ends that chain. Later pages are
 * requested from the scroll listener, using the number of rows already held as the start offset.
 * The loading flag and the adapter's has-more flag stop requests from overlapping or asking past
 * the last page.
 */
package com.sellerio.shop.my.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.my.adapter.OrderAdapter;
import com.sellerio.shop.my.model.OrderHeadBean;
import com.sellerio.shop.my.model.OrderItemBean;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTotalActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private RelativeLayout backLayout;
    /**
     * Adapter position of the last row on screen. It is refreshed on every scroll event and read
     * when scrolling stops.
     */
    private int lastVisibleItem;

    /**
     * Built over orderItems, so new rows appear by changing that list and then calling
     * notifyDataSetChanged.
     */
    private OrderAdapter orderAdapter;
    private List<OrderItemBean> orderItems;
    /**
     * Null when the adapter is built. The parsed header reaches the adapter later through
     * updateHead.
     */
    private OrderHeadBean orderHead;

    /**
     * Created in loadOrderHead and dismissed in loadOrderList's callbacks, so loadOrderList relies
     * on loadOrderHead having run first.
     */
    private LoadingDialog loadingDialog;
    /** True while a page request is out; a new page is asked for only after it answers. */
    private boolean loading;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_total);

        recyclerView = (RecyclerView) findViewById(R.id.rcv_order_total);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        orderItems = new ArrayList<>();
        orderAdapter = new OrderAdapter(this, orderItems, orderHead);
        recyclerView.setAdapter(orderAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once scrolling stops on the last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == orderAdapter.getItemCount()) {

                    // The end test holds only when the adapter's final position is visible; with a
                    // count of 21 that is position 20. A short page sets hasMore to false, which
                    // stops further requests.
                    if (orderAdapter.isHasMore() && !loading) {
                        loadOrderList(false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

        backLayout = (RelativeLayout)findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        loadOrderHead();
    }

    private void loadOrderHead() {
        // One dialog covers both requests. It is dismissed here only if the header request fails;
        // otherwise the list response dismisses it.
        loadingDialog = new LoadingDialog(OrderTotalActivity.this);
        loadingDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("action", "shopordertotaltop");
        params.put("userid", SecureStorage.getUser(OrderTotalActivity.this).getShopid());

        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        orderHead = JsonUtils.parseObject(data.toString(), OrderHeadBean.class);
                        orderAdapter.updateHead(orderHead);
                        // The first page is asked for only after the header is set, with refresh
                        // true so it starts at 0 and replaces any held rows.
                        loadOrderList(true);
                    }

                    @Override
                    public void onFailure(String msg) {
                        loadingDialog.dismiss();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
            }
        }, params);
    }

    private void loadOrderList(final boolean refresh) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "shopordertotallist");
        params.put("userid", SecureStorage.getUser(OrderTotalActivity.this).getShopid());
        // The next page starts after the rows already held: with 20 loaded, start is "20". A
        // refresh always sends "0".
        params.put("start", refresh ? "0" : "" + orderItems.size());
        // Set before sending so the scroll listener cannot start a second request; both response
        // paths below clear it.
        loading = true;

        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadingDialog.dismiss();
                loading = false;
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            List<OrderItemBean> orderList = JsonUtils.parseArray(data.getJSONArray("orderlist").toString(), OrderItemBean.class);
                            // An empty page ends paging and leaves the held rows as they are.
                            if (orderList.size() == 0) {
                                orderAdapter.setHasMore(false);
                                orderAdapter.notifyDataSetChanged();
                            } else {
                                // A page shorter than 10 items is the last one
                                if (orderList.size() < 10) {
                                    orderAdapter.setHasMore(false);
                                } else {
                                    orderAdapter.setHasMore(true);
                                }
                                // Example: 20 rows held and a page of 7 arrives without refresh,
                                // giving 27 rows with hasMore false. With refresh, the held rows
                                // are replaced instead.
                                if (refresh) {
                                    orderItems.clear();
                                    orderItems.addAll(orderList);
                                } else {
                                    orderItems.addAll(orderList);
                                }
                                orderAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                loading = false;
            }
        }, params);
    }
}

/*
 * Shows one tab of the shop's orders as a paged, pull-to-refresh list, and ships an order from a
 * scanned tracking number. The first page loads only once initData has run and the tab is visible,
 * in either order. Later pages load when scrolling stops at the list's end, and EventBus integer
 * events or a finished shipment reload from offset 0. The adapter renders the same orders list
 * that every load changes in place. Shipping is a chain: onActivityResult looks up the courier,
 * the confirm dialog calls updateOrderDelivering, and its success calls markOrderShipped, which
 * reloads the list.
 */
package com.sellerio.shop.today.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellerio.shop.BaseFragment;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.home.view.OrderDetailActivity;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.net.NetworkErrorMessages;
import com.sellerio.shop.today.adapter.TodayOrderAdapter;
import com.sellerio.shop.today.model.TodayOrderBean;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.LogUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.ToastUtil;
import com.sellerio.shop.view.ConfirmDialog;
import com.sellerio.shop.view.DataStatusView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TodayOrderFragment extends BaseFragment implements
        TodayOrderAdapter.ItemClickListener {

    /**
     * Selects the orderstatus filter that loadOrders sends (0, 1 or 2); set it through setTabType
     * before the first load, since any other value sends no filter at all.
     */
    private int tabType = 0;
    private RecyclerView recyclerView;
    private TodayOrderAdapter orderAdapter;
    /**
     * The adapter was built over this same instance, so loads clear and fill it in place and never
     * replace it; replacing it would detach the adapter from new data.
     */
    private List<TodayOrderBean> orders;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    // 判断加载条件
    private int lastVisiblePosition; // 最后显示的条目状态
    private DataStatusView statusView;
    /**
     * Set only in initData, once the views and refresh layout exist; loadIfReady needs it because
     * the visibility hint can arrive before the view is built.
     */
    private boolean prepared;
    protected boolean userVisible;
    /**
     * Set only after a page with at least one order, so an empty or failed first load leaves it
     * false and the next visibility change tries again.
     */
    private boolean loaded;
    // True while a list request is on its way, so neither the end of the list nor the tab's first
    // load asks for that page again.
    private boolean loading;

    @Override
    public View createContentView() {
        View view = ResourceUtil.inflateView(getActivity(), R.layout.fragment_wait);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_today);
        recyclerView.setHasFixedSize(true);
        // 配置Recyclerview
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        orders = new ArrayList<>();
        orderAdapter = new TodayOrderAdapter(this, orders);
        orderAdapter.setItemClickListener(this);

        recyclerView.setAdapter(orderAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // Loads the next page when scrolling settles with the last adapter item visible,
                // the adapter still reports more, and no request is out. Example: with 10 items,
                // last visible position 9 gives 9 + 1 == 10 and triggers the load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition + 1 == orderAdapter.getItemCount()
                        && orderAdapter.getHasMore() && !loading) {
                    loadOrders(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Updated on every scroll so the idle check above compares against the latest
                // visible position.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        initRefresh(view);
        statusView = (DataStatusView) view.findViewById(R.id.data_status);
        return view;
    }

    @Override
    protected void initData() {
        // Registering only when not yet registered keeps a repeated initData from subscribing this
        // fragment twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        hideLoading();
        // prepared must be set before loadIfReady, otherwise that call does nothing.
        prepared = true;
        loadIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can run before createContentView; userVisible is stored so initData can start the load
        // later, and loadIfReady ignores it until prepared is set.
        if (getUserVisibleHint()) {
            userVisible = true;
            lazyLoad();
        } else {
            userVisible = false;
            onInvisible();
        }
    }

    //用户可见时执行的操作
    protected void lazyLoad() {
        loadIfReady();
    }

    protected void onInvisible() {
        //用户不可见时执行的操作
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initRefresh(View view) {
        // 配置刷新控件
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_today);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadOrders(true);
            }
        });

        // Posting defers a second readiness check until the view's message queue runs it; the
        // loaded and loading flags in loadIfReady stop it from repeating a load that initData
        // already started.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadIfReady();
            }
        });

    }

    /**
     * Starts the first page only when the views exist, the tab is visible, and nothing is loaded
     * or in flight. The spinner is turned on by hand because setRefreshing does not invoke the
     * refresh listener.
     */
    private void loadIfReady() {
        if (prepared && userVisible) {
            if (!loaded && !loading) {
                refreshLayout.setRefreshing(true);
                // 加载数据
                loadOrders(true);
            }
        }
    }

    /**
     * Requests one page of orders: refresh asks from offset 0 and replaces the list, otherwise the
     * offset is orders.size() and the page is appended. Pull-to-refresh, events and
     * markOrderShipped call it without checking loading, so only the scroll and first-load paths
     * avoid duplicate requests.
     */
    private void loadOrders(final boolean refresh) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "shoporderlist");
        params.put("userid", SecureStorage.getUser(getActivity()).getShopid());
        switch (tabType) {
            case 0:
                params.put("orderstatus", "4,5");
                break;
            case 1:
                params.put("orderstatus", "6");
                break;
            case 2:
                params.put("orderstatus", "7,8");
                break;
            default:
                break;
        }

        // Example: with 12 orders shown, reaching the end sends start "12", while a refresh always
        // sends "0".
        params.put("start", refresh ? "0" : "" + orders.size());

        LogUtils.logError(params.toString());
        // Set before sending and cleared in both the response and error listeners, so a failed
        // request does not block later paging.
        loading = true;
        HttpHelper.postJson(UrlConfig.uploadUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(
                            JSONObject response) {
                        hideLoading();
                        // Cleared before the body is parsed, so loading ends even when
                        // handleResponse reports failure or the JSON is malformed.
                        loading = false;
                        JsonUtils.handleResponse(response, new HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                refreshLayout.setRefreshing(false);
                                try {
                                    String jsonStr = response.getJSONArray("orderlist").toString();
                                    List<TodayOrderBean> list = JsonUtils.parseArray(jsonStr, TodayOrderBean.class);
                                    LogUtils.logError(list.toString());
                                    // An empty refresh shows the no-data state, and only a later
                                    // non-empty page hides it again.
                                    if (refresh && list.size() == 0) {
                                        statusView.setVisibility(View.VISIBLE);
                                        statusView.setStatus(DataStatusView.Status.NO_DATA);
                                    }
                                    // A refresh empties the list before adding, so rows fetched at
                                    // earlier offsets do not survive; paging appends at the end.
                                    if (refresh) {
                                        orders.clear();
                                        orders.addAll(0, list);
                                    } else {
                                        orders.addAll(list);
                                    }
                                    // A page of fewer than 5 orders is taken as the last one, and
                                    // the scroll listener stops asking. Example: a page of 3 sets
                                    // hasMore false; a page of 5 sets it true, and the next idle
                                    // scroll at the end requests again.
                                    if (list.size() == 0) {
                                        orderAdapter.setHasMore(false);
                                        orderAdapter.notifyDataSetChanged();
                                    } else {
                                        if (list.size() < 5) {
                                            orderAdapter.setHasMore(false);
                                        } else {
                                            orderAdapter.setHasMore(true);
                                        }
                                        orderAdapter.notifyDataSetChanged();
                                        statusView.setVisibility(View.GONE);
                                        loaded = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
                loading = false;
            }
        }, params);
    }

    /**
     * EventBus delivers posted Integer events to this method by its name. Codes 3 and 9 reload tab
     * 0, 9 also reloads tab 1, and every other code or tab is ignored.
     */
    public void onEvent(Integer update) {
        if ((3 == update || 9 == update) && tabType == 0) {
            loadOrders(true);
        } else if (9 == update && tabType == 1) {
            loadOrders(true);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
        // The click position indexes orders directly, so adapter positions must match list
        // indexes.
        intent.putExtra("orderid", orders.get(position).getOrderid());
        intent.putExtra("tab", 2);
        startActivity(intent);
    }

    /**
     * loadOrders reads this on each request, so a change applies from the next load without
     * clearing the rows already shown.
     */
    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is handled. Its extras carry the tracking number under "result" and
        // the order id under "orderid"; if extras are null, nothing happens.
        if (resultCode == 1) {
            final Bundle extras = data.getExtras();
            if (extras != null) {
                final String result = extras.getString("result");
                // The tracking number is URL-encoded into the query, so characters such as & or
                // spaces cannot break the action and code parameters.
                HttpHelper.getJson(UrlConfig.uploadUrl + "?action=kd&code=" + Uri.encode(result),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Only the first shipper is used. An absent or empty
                                    // "Shippers" array throws JSONException and shows the
                                    // not-found toast instead of the dialog.
                                    JSONObject object = response.getJSONArray("Shippers").getJSONObject(0);
                                    String shipperName = object.getString("ShipperName");
                                    final String shipperCode = object.getString("ShipperCode");
                                    final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), 2);
                                    confirmDialog.setTitleText("物流公司:" + shipperName);
                                    confirmDialog.setMessage("快递单号:" + result);
                                    confirmDialog.setButtonText("确定", "取消");
                                    confirmDialog.setOnDialogButtonListener(new ConfirmDialog.OnDialogButtonListener() {
                                        @Override
                                        public void onButtonClick(int buttonId) {
                                            // Only the OK button triggers the update; every button
                                            // press, OK included, dismisses the dialog.
                                            switch (buttonId) {
                                                case R.id.my_dialog_ok:
                                                    updateOrderDelivering(shipperCode, result, extras.getString("orderid"));
                                                    break;
                                            }
                                            confirmDialog.dismiss();
                                        }
                                    });
                                    confirmDialog.show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showText(getActivity(), "未查到该单号的物流公司");
                                }
                            }
                        }, new Response.ErrorListener() {
                            // A network error on the courier lookup ends here with no toast and no
                            // dialog.
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });
            }
        }
    }

    /**
     * Sends the courier code as trackingname together with the tracking number. On success it
     * shows the server's message and then calls markOrderShipped, so the status change is sent
     * only after the tracking details are accepted.
     */
    private void updateOrderDelivering(final String trackingname, String trackingnumber, final String orderid) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "updateorderdeliving");
        params.put("orderid", orderid);
        params.put("trackingname", trackingname);
        params.put("trackingnumber", trackingnumber);
        HttpHelper.postJson(
                UrlConfig.uploadUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(
                            JSONObject response) {
                        JsonUtils.handleResponse(response, new HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    // If the reply has no "message", the JSONException also skips
                                    // markOrderShipped, because that call comes after the toast.
                                    ToastUtil.showText(getActivity(), response.getString("message"));
                                    markOrderShipped(orderid);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                ToastUtil.showText(getActivity(), msg);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showText(getActivity(), NetworkErrorMessages.getErrorMessage(error, getActivity()));
            }
        }, params);
    }

    /**
     * Sets the order's status to 5, one of the two values tab 0 filters on, and on success reloads
     * the current tab from offset 0.
     */
    private void markOrderShipped(String orderid) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "changeorderstatus");
        params.put("orderstatus", "5");
        params.put("orderid", orderid);
        HttpHelper.postJson(
                UrlConfig.uploadUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(
                            JSONObject response) {
                        JsonUtils.handleResponse(response, new HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                loadOrders(true);
                            }

                            @Override
                            public void onFailure(String msg) {
                                ToastUtil.showText(getActivity(), msg);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showText(getActivity(), NetworkErrorMessages.getErrorMessage(error, getActivity()));
            }
        }, params);
    }
}

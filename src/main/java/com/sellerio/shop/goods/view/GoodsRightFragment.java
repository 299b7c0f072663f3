/*
 * Shows the shop's goods in a pull-to-refresh list that pages from the server, and lets the user
 * tick rows and then delete them or list them for sale in bulk. The first load runs through
 * loadIfReady, which needs initData to have set created and setUserVisibleHint to have set
 * visibleToUser, and it stops retrying once a non-empty page sets dataLoaded. requestGoods fetches
 * pages by offset into goodsList, which the adapter shares. The adapter reports ticks into
 * selectedMap, and submitGoodsAction turns the ticked positions into goods ids. EventBus events
 * can replace the search words and re-fetch, or show the empty state, and a successful bulk
 * listing posts a map keyed 0.
 */
package com.sellerio.shop.goods.view;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellerio.shop.BaseFragment;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.goods.adapter.GoodsRightAdapter;
import com.sellerio.shop.goods.model.SellingGoodsBean;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.net.NetworkErrorMessages;
import com.sellerio.shop.util.JsonUtils;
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

/**
 * 商品列表，支持搜索、批量删除和批量上架
 */
public class GoodsRightFragment extends BaseFragment implements View.OnClickListener {
    private GoodsRightAdapter goodsAdapter;
    private RecyclerView recyclerView;
    private List<SellingGoodsBean> goodsList;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Index of the last row on screen, updated on every scroll and read when scrolling stops to
     * decide whether to page.
     */
    private int lastVisiblePos;
    private CheckBox checkAll;
    /**
     * Kept in step with checkAll by both the box's own click listener and the adapter's selection
     * listener.
     */
    private boolean allChecked = false;    //全选标记
    /**
     * The adapter's position-to-ticked map, handed over on each selection change; it stays null
     * until the first change, and the buttons check for that.
     */
    private Map<Integer, Boolean> selectedMap;
    private TextView deleteButton, upButton;
    private DataStatusView statusView;
    /**
     * Sent as "seachwords" with every page request; it changes through setSearchWords or an
     * EventBus map with key 1.
     */
    private String searchWords;
    private boolean created;   //fragment创建标记
    protected boolean visibleToUser;    //对用户可见标记
    /**
     * Set only after a non-empty page arrives, so an empty result lets loadIfReady try again the
     * next time the fragment becomes visible.
     */
    private boolean dataLoaded;   //商品数据加载标记
    private boolean firstTime = true;
    private boolean unusedFlag = false;
    /**
     * Set while a page request is on its way, so that reaching the end again asks for no page
     * twice.
     */
    private boolean loading;

    /**
     * Builds the views and wires the listeners but sends no request; loading waits for initData
     * and visibility.
     */
    @Override
    public View createContentView() {
        View view = ResourceUtil.inflateView(getActivity(), R.layout.fragment_goods_right);
        initSwipeRefresh(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_right);
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // This same list object is given to the adapter, so later code edits it in place and then
        // notifies the adapter.
        goodsList = new ArrayList<>();
        goodsAdapter = new GoodsRightAdapter(getActivity(), goodsList);
        recyclerView.setAdapter(goodsAdapter);

        deleteButton = (TextView) view.findViewById(R.id.tv_delete);
        upButton = (TextView) view.findViewById(R.id.tv_up);
        deleteButton.setOnClickListener(this);
        upButton.setOnClickListener(this);

        checkAll = (CheckBox) view.findViewById(R.id.check_all);
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {    //全选监听
                // Flips the flag instead of reading the box, forces the box to match, and then
                // asks the adapter to tick or untick all rows.
                allChecked = !allChecked;
                checkAll.setChecked(allChecked);
                goodsAdapter.selectAll(allChecked);
            }
        });

        goodsAdapter.setOnSelectionChangedListener(new GoodsRightAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(Map<Integer, Boolean> selectedMap) {
                // Kept so that the delete and list buttons can read the ticks later.
                GoodsRightFragment.this.selectedMap = selectedMap;
                // The box is ticked only if no entry is false. An empty map leaves allSelected true
                // and ticks it.
                boolean allSelected = true;
                for (int pos : GoodsRightFragment.this.selectedMap.keySet()) {
                    if (!GoodsRightFragment.this.selectedMap.get(pos)) {
                        allChecked = false;
                        allSelected = false;
                        checkAll.setChecked(allChecked);
                        break;
                    }
                }

                if (allSelected) {
                    allChecked = true;
                    checkAll.setChecked(true);
                }
            }
        });

        goodsAdapter.setOnItemClickListener(new GoodsRightAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), GoodsChangeActivity.class);
                // The position indexes goodsList directly, so the list and the adapter rows must
                // stay in the same order.
                intent.putExtra("goodsid", goodsList.get(position).getGoodsid());
                intent.putExtra("status", 2);
                startActivity(intent);
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fetches the next page only after scrolling stops, with the last row (index
                // itemCount - 1) visible, the adapter reporting more and no page on its way.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePos + 1 == goodsAdapter.getItemCount() && goodsAdapter.hasMore() && !loading) {
                    //滑动到最后一个item时加载更多
                    requestGoods(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 16 rows, seeing the last one gives 15 here, and 15 + 1 equals the item
                // count, which lets the idle check page.
                lastVisiblePos = layoutManager.findLastVisibleItemPosition();
            }
        });

        statusView = (DataStatusView) view.findViewById(R.id.data_status);
        return view;
    }

    /**
     * Only stores the words; they take effect with the next request.
     */
    public void setSearchWords(String searchWords) {
        this.searchWords = searchWords;
    }

    @Override
    protected void initData() {
        // The check keeps a second registration from happening when the view is built again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        hideLoading();
        created = true;
        // Covers the case where the fragment became visible before its view existed.
        loadIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (getUserVisibleHint()) {
            visibleToUser = true;
            onVisible();
        } else {
            visibleToUser = false;
            onHidden();
        }
    }

    protected void onVisible() {
        loadIfReady();
    }

    private void loadIfReady() {
        if (created && visibleToUser && !dataLoaded) {
            // Posted so that the spinner, the request and the loading view run on the UI thread
            // after the current pass.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    refreshGoods();
                    showLoading();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!firstTime && SecureStorage.getUser(getActivity()) == null && !unusedFlag) {//未登录状态
        }
        firstTime = false;
    }

    private void initSwipeRefresh(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_right);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // A pull always reloads from offset 0.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshGoods();
            }
        });
    }

    private void refreshGoods() {
        requestGoods(true);
    }

    /**
     * With refresh true, this asks for the first page and replaces the list; otherwise it asks for
     * the page after the rows already held.
     */
    private void requestGoods(final boolean refresh) {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("action", "shopgoodslist");
        requestMap.put("shopid", SecureStorage.getUser(getActivity()).getShopid());
        requestMap.put("seachwords", searchWords);
        requestMap.put("goodsstate", "-1");
        // For example, with 16 rows held a next-page request sends start "16", and a refresh sends
        // "0".
        String start = refresh ? "0" : "" + goodsList.size();
        requestMap.put("start", start);
        // Both the response listener and the error listener clear this flag, so a failed page does
        // not block paging.
        loading = true;
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                loading = false;
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject jo) {
                        swipeRefresh.setRefreshing(false);
                        // The ticks are kept by position: new rows start unticked.
                        if (refresh && selectedMap != null) {
                            selectedMap.clear();
                        }
                        try {
                            String goods = jo.getJSONArray("goodslist").toString();
                            List<SellingGoodsBean> list = JsonUtils.parseArray(goods, SellingGoodsBean.class);
                            // An empty refresh clears the rows and shows the no-data view; the
                            // block below then stops paging and redraws.
                            if (refresh && list.size() == 0) {//刷新没有数据
                                goodsList.clear();
                                ToastUtil.showText(getActivity(), ResourceUtil.getString(R.string.search_nodata));
                                statusView.setVisibility(View.VISIBLE);
                                statusView.setStatus(DataStatusView.Status.NO_DATA);
                            }

                            if (list.size() == 0) {
                                goodsAdapter.setHasMore(false);
                                goodsAdapter.notifyDataSetChanged();
                                return;
                            }

                            // A page shorter than 8 is taken as the last one: for example, 5 rows
                            // turn paging off, and 8 rows keep it on.
                            if (list.size() < 8) {
                                goodsAdapter.setHasMore(false);
                            } else {
                                goodsAdapter.setHasMore(true);
                            }

                            // A refresh replaces the whole list, and a next page is appended after
                            // the rows already held.
                            if (refresh) {
                                goodsList.clear();
                                goodsList.addAll(0, list);
                            } else {
                                goodsList.addAll(list);
                            }

                            goodsAdapter.notifyDataSetChanged();
                            statusView.setVisibility(View.GONE);
                            dataLoaded = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                loading = false;
                swipeRefresh.setRefreshing(false);
            }
        }, requestMap);
    }

    protected void onHidden() {
    }

    /**
     * EventBus picks this handler by the Map parameter type. Only key 1 is acted on, so the key-0
     * map this fragment posts after a bulk listing is ignored here.
     */
    public void onEvent(Map<Integer, String> map) {
        if (map.containsKey(1)) {
            searchWords = map.get(1); //更新搜索关键字
            refreshGoods();
        }
    }

    /**
     * Only the value 7 shows the no-data view; any other value is ignored.
     */
    public void onEvent(Integer i) {
        if (i == 7) {
            statusView.setStatus(DataStatusView.Status.NO_DATA);
            statusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData so that events stop once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete: //删除商品
                // A null map means the adapter has not reported any selection yet, so the user is
                // asked to select goods.
                if (selectedMap == null) {
                    ToastUtil.showText(getActivity(), ResourceUtil.getString(R.string.goods_manager_select));
                    return;
                }

                final ConfirmDialog deleteDialog = new ConfirmDialog(getActivity(), 2);
                deleteDialog.setMessage("确认删除");
                deleteDialog.setButtonText("确认", "取消");
                deleteDialog.show();
                deleteDialog.setOnDialogButtonListener(new ConfirmDialog.OnDialogButtonListener() {
                    @Override
                    public void onButtonClick(int which) {
                        // Only the OK button sends the request, but any button closes the dialog.
                        switch (which) {
                            case R.id.my_dialog_ok:
                                submitGoodsAction("deletegoods");
                                break;
                        }
                        deleteDialog.dismiss();
                    }
                });
                break;
            case R.id.tv_up://商品上架
                if (selectedMap == null) {
                    ToastUtil.showText(getActivity(), ResourceUtil.getString(R.string.goods_manager_select));
                    return;
                }

                final ConfirmDialog publishDialog = new ConfirmDialog(getActivity(), 2);
                publishDialog.setMessage("确认上架");
                publishDialog.setButtonText("确认", "取消");
                publishDialog.show();
                publishDialog.setOnDialogButtonListener(new ConfirmDialog.OnDialogButtonListener() {
                    @Override
                    public void onButtonClick(int which) {
                        // Same flow as delete, except that it sends the bulk-listing action.
                        switch (which) {
                            case R.id.my_dialog_ok:
                                submitGoodsAction("bulkuploadgoods");
                                break;
                        }
                        publishDialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * 批量上架、删除商品操作
     *
     * @param action 接口action，deletegoods或bulkuploadgoods
     */
    private void submitGoodsAction(final String action) {
        Map<String, String> requestMap = new HashMap<>();
        final List<Integer> selectedPositions = new ArrayList<>();
        // Collects the positions whose tick is true; positions untouched by the adapter are not in
        // the map.
        for (int position : selectedMap.keySet()) {
            if (selectedMap.get(position)) {
                selectedPositions.add(position);
            }
        }

        // When nothing is ticked, no request is sent.
        if (selectedPositions.size() == 0) {
            ToastUtil.showText(getActivity(), ResourceUtil.getString(R.string.goods_manager_select));
        } else {
            StringBuilder builder = new StringBuilder();
            // Joins the ids with commas and no trailing comma; for example, positions 2 and 5 give
            // "id2,id5", in the map's key order.
            for (int i = 0; i < selectedPositions.size(); i++) {
                if (i == selectedPositions.size() - 1) {
                    builder.append(goodsList.get(selectedPositions.get(i)).getGoodsid());
                } else {
                    builder.append(goodsList.get(selectedPositions.get(i)).getGoodsid()).append(",");
                }
            }

            requestMap.put("action", action);
            requestMap.put("goodsidlist", builder.toString());
            HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JsonUtils.handleResponse(response, new HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // Runs from the end so that removing a row does not shift the indexes
                            // still to be checked; each row is compared against every selected
                            // position.
                            for (int i = goodsList.size() - 1; i >= 0; i--) {
                                for (int j = 0; j < selectedPositions.size(); j++) {
                                    if (i == selectedPositions.get(j)) {
                                        selectedMap.remove(i);
                                        goodsList.remove(i);
                                    }
                                }
                            }

                            goodsAdapter.notifyDataSetChanged();
                            // After removal, the select-all box is cleared so that it does not
                            // claim the remaining rows.
                            if (checkAll.isChecked()) {
                                checkAll.setChecked(false);
                            }

                            // Only a successful bulk listing posts this key-0 map, so that other
                            // subscribers can react.
                            if (action.equals("bulkuploadgoods")) {  //上架成功后发送事件
                                Map<Integer, String> map = new HashMap<>();
                                map.put(0, "");
                                EventBus.getDefault().post(map);
                            }

                            // If deleting or listing emptied the list, the no-data view is shown.
                            if (goodsList.size() == 0) {
                                statusView.setStatus(DataStatusView.Status.NO_DATA);
                                statusView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            // Shows the server's failure message, and the list stays as it was.
                            ToastUtil.showText(getActivity(), msg);
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Turns the Volley error into readable text for the toast.
                    ToastUtil.showText(getActivity(), NetworkErrorMessages.getErrorMessage(error, getActivity()));
                }
            }, requestMap);
        }
    }
}

/*
 * Lets the user search the shop's goods images, shown two per row in a grid, and hand the chosen
 * image back to the screen that opened this one. The search button, pull-to-refresh and stopping
 * at the end of the grid all call loadPics. It posts the search text, the shop id and a start
 * offset, then fills goodsPics, the list the adapter draws from. A refresh starts at offset 0 and
 * replaces the list; a later page starts at the list size and appends. The loading flag is set
 * before each request and cleared on any reply, so the scroll listener asks for no page while one
 * is on its way.
 */
package com.sellerio.shop.goods.view;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.goods.adapter.GoodsPicAdapter;
import com.sellerio.shop.goods.model.GoodsPicBean;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.net.NetworkErrorMessages;
import com.sellerio.shop.util.DisplayUtils;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.KeyboardUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.StringUtil;
import com.sellerio.shop.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsPicActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_goods_pic);
        recyclerView = (RecyclerView) findViewById(R.id.rcv_goods_pic);
        // Two spans per row; the manager is final because onScrolled below reads its last visible
        // position.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        initSwipeRefresh();
        // Five dp is turned into pixels so the gaps keep the same look on every screen density.
        int space = DisplayUtils.dpToPx(5.0F);
        // The span count passed here must match the grid's two spans, or the decoration puts items
        // in the wrong columns; includeEdge true also pads the outer sides.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, space, true));
        searchButton = (TextView) findViewById(R.id.tv_search);
        searchButton.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.edt_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button is enabled only while the box holds text that StringUtil.isEmpty
                // reports as not empty, so an empty search cannot be sent from it.
                if (!StringUtil.isEmpty(editable.toString())) {
                    searchButton.setEnabled(true);
                } else {
                    searchButton.setEnabled(false);
                }
            }
        });
        // loadPics changes this list in place and then notifies the adapter, and the click handler
        // reads it by adapter position, so its order must match what the grid shows.
        goodsPics = new ArrayList<>();
        goodsPicAdapter = new GoodsPicAdapter(this, goodsPics);
        recyclerView.setAdapter(goodsPicAdapter);
        goodsPicAdapter.setOnItemClickListener(new GoodsPicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(GoodsPicActivity.this, GoodsChangeActivity.class);
                intent.putExtra("pic", goodsPics.get(position).getGoodsfilename());
                intent.putExtra("name", goodsPics.get(position).getGoodsdescription());
                // Result code 1 carries the image file name under "pic" and its description under
                // "name"; finish then returns to the caller with them.
                setResult(1, intent);
                finish();
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page loads only once scrolling stops and lastVisiblePosition plus one
                // equals adapter.getItemCount(), with no page on its way.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With 20 images, positions run from 0 to 19, so stopping with position 19 in
                    // view gives 19 + 1 == 20 and the next page is requested with start "20".
                    if (lastVisiblePosition + 1 == goodsPicAdapter.getItemCount() && !loading) {
                        //加载下一页
                        loadPics(false);
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // lastVisiblePosition is refreshed from findLastVisibleItemPosition() on every scroll, so
                // the idle check above uses the value from the last movement.
                lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
            }
        });
        // Leaving by the back bar sets no result, so the caller gets Android's default cancelled
        // result and no image.
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                // The keyboard is hidden first, then the search runs as a refresh, so results
                // start again from offset 0.
                KeyboardUtils.hideKeyboard(searchEdit, this);
                loadPics(true);
                break;
        }
    }

    private void initSwipeRefresh() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_pic);
        // The pull-to-refresh spinner cycles through these four colours.
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPics();
            }
        });
    }

    private void refreshPics() {
        loadPics(true);
    }

    /**
     * Builds the request for one page of images: start is "0" on refresh, otherwise the number
     * already loaded, so with 20 shown the next request asks from 20. The reply is parsed into the
     * shared list, and the spinner is stopped on every path.
     */
    private void loadPics(final boolean refresh) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "addgoodsimagelist");
        params.put("seachwords", searchEdit.getText().toString());
        params.put("shopid", SecureStorage.getUser(this).getShopid());
        params.put("start", refresh ? "0" : "" + goodsPics.size());

        // Set before sending so the scroll listener cannot start a second page until one of the
        // two listeners clears it.
        loading = true;
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared before the reply is parsed, so a failed parse or a server failure does
                // not block later pages.
                loading = false;
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        swipeRefresh.setRefreshing(false);
                        try {
                            // The reply must hold an "imagelist" array; a missing key throws
                            // JSONException, which the catch below reports as no data.
                            List<GoodsPicBean> list = JsonUtils.parseArray(json.getJSONArray("imagelist").toString(),
                                    GoodsPicBean.class);
                            // An empty refresh clears the images shown and shows the no-data toast.
                            if (refresh && list.size() == 0) {
                                goodsPics.clear();
                                goodsPicAdapter.notifyDataSetChanged();
                                ToastUtil.showText(GoodsPicActivity.this, ResourceUtil.getString(R.string.search_nodata));
                            }
                            // An empty later page leaves the list and the adapter untouched; a
                            // non-empty page either replaces the list on refresh or is added after
                            // the images already shown.
                            if (list.size() != 0) {
                                if (refresh) {
                                    goodsPics.clear();
                                    goodsPics.addAll(0, list);
                                } else {
                                    goodsPics.addAll(list);
                                }
                                goodsPicAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showText(GoodsPicActivity.this, ResourceUtil.getString(R.string.search_nodata));
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        // The server's failure message is shown as given; loading was already
                        // cleared above.
                        swipeRefresh.setRefreshing(false);
                        ToastUtil.showText(GoodsPicActivity.this, message);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors clear both the loading flag and the spinner, then show a message
                // that NetworkErrorMessages builds from the error.
                loading = false;
                swipeRefresh.setRefreshing(false);
                ToastUtil.showText(GoodsPicActivity.this, NetworkErrorMessages.getErrorMessage(error, GoodsPicActivity.this));
            }
        }, params);
    }

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Adapter position of the last item in view, starting at 0 and updated on each scroll.
     */
    private int lastVisiblePosition;
    /** Set while a page request is on its way, so that reaching the end again asks for no page twice. */
    private boolean loading;
    private List<GoodsPicBean> goodsPics;
    private GoodsPicAdapter goodsPicAdapter;
    private TextView searchButton;
    private EditText searchEdit;
    private RelativeLayout backLayout;

    /**
     * Gives each grid item offsets so that all columns get equal width and every gap is the same
     * size. With 2 spans, spacing 10 and includeEdge, column 0 gets left 10 and right 5, and
     * column 1 gets left 5 and right 10, so the outer edges get 10 and the middle gets 5 + 5 = 10.
     * Integer division can move one pixel between neighbours: with spacing 15, column 0 gets right
     * 7 and column 1 gets left 15 - 7 = 8, which still sums to 15.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top space, and every item gets bottom space, so each row
                // is parted by exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, column 0 of 2 with spacing 10 gets left 0 and right 5, and column
                // 1 gets left 5 and right 0, so only the inner gap is padded.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row after the first gets space above it, and the first row sits flush with
                // the top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}

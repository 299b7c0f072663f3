/*
 * Lists the shop's reviews in a RecyclerView with pull-to-refresh and paging on scroll.
 * loadComments posts the shopmyevaluate action with a start offset: 0 for a refresh, or the number
 * of comments already held for the next page. The reply either replaces or extends the shared
 * comments list, which CommentAdapter reads directly, and sets the adapter's has-more flag from
 * the page size. The loading flag and the adapter's flag together keep a second page request from
 * going out.
 */
package com.sellerio.shop.my.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.my.adapter.CommentAdapter;
import com.sellerio.shop.my.model.CommentBean;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.SecureStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout backLayout;
    /**
     * Updated on every scroll from layoutManager.findLastVisibleItemPosition() and compared with the adapter's item count
     * once scrolling goes idle.
     */
    private int lastVisiblePosition;
    private CommentAdapter adapter;
    /**
     * This same list instance is handed to the adapter, so it is changed in place and never
     * reassigned.
     */
    private List<CommentBean> comments;
    /** True while a page request is out; a new page is asked for only after it answers. */
    private boolean loading;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_comment);
        // This is called before the adapter exists. That works only because the first load is
        // posted and runs after initView returns.
        initSwipeRefresh();
        recyclerView = (RecyclerView) findViewById(R.id.rcv_comment);
        // Tells RecyclerView that content changes do not alter its own size, so it can skip
        // measuring itself again on updates.
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        comments= new ArrayList<>();
        adapter = new CommentAdapter(this,comments);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once scrolling stops at the last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    // For example, with 10 items and position 9 as the last visible one, 9 + 1 ==
                    // 10, so a page is requested if the adapter reports more and none is in
                    // flight.
                    if (adapter.isHasMore() && !loading) {
                        loadComments(false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }
    private void initSwipeRefresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_comment);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // Posting runs this after the view is laid out, which lets the spinner show. It also
        // starts the first page; the activity makes no other initial load.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                refreshData();
            }
        });
    }
    private void refreshData() {
        loadComments(true);
    }

    private void loadComments(final boolean refresh) {
        Map<String,String> params = new HashMap<>();
        params.put("action","shopmyevaluate");
        params.put("userid", SecureStorage.getUser(CommentActivity.this).getShopid());
        // With 10 comments held, the next page asks for start 10. A refresh always asks for 0.
        params.put("start",refresh?"0":comments.size()+"");
        // This is set before the request goes out, so a scroll stop in the meantime cannot start a
        // second request.
        loading = true;
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                JsonUtils.handleResponse(jsonObject, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // The spinner and the loading flag are cleared on every outcome: here, in
                        // onFailure, and in onErrorResponse.
                        swipeRefreshLayout.setRefreshing(false);
                        loading = false;
                        try {
                            List<CommentBean> commentList = JsonUtils.parseArray(data.getJSONArray("goodslist").toString(), CommentBean.class);
                            // An empty page ends paging and leaves the list untouched, even on a
                            // refresh.
                            if (commentList.size() == 0) {
                                adapter.setHasMore(false);
                                adapter.notifyDataSetChanged();
                            } else {
                                // Fewer than 5 rows marks the last page. A page of 3 stops paging,
                                // while a page of 5 asks again at the next scroll stop at the end.
                                if (commentList.size() < 5) {
                                    adapter.setHasMore(false);
                                } else {
                                    adapter.setHasMore(true);
                                }
                                if (refresh) {
                                    comments.clear();
                                    // On refresh the old items are dropped and the new page takes
                                    // their place.
                                    comments.addAll(0, commentList);
                                } else {
                                    comments.addAll(commentList);
                                }
                                adapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            // If goodslist is missing, the list and the has-more flag stay as they
                            // were, though loading has already been cleared.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        swipeRefreshLayout.setRefreshing(false);
                        loading = false;
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
            }
        },params);
    }
}

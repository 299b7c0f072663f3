/*
 * Lists push messages kept in the local database, ten at a time. initData loads the first page,
 * and the scroll listener loads the next once scrolling stops on the last item while the adapter
 * reports more. pushList is shared with the adapter: loadMessages adds to it, deletes messages
 * older than 30 days from the database as it meets them, and notifies the adapter.
 */
package com.sellerio.shop.my.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.my.adapter.PushMessageAdapter;
import com.sellerio.shop.my.model.PushBean;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.ToastUtil;
import com.sellerio.shop.util.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MsgActivity extends BaseActivity {

    private RecyclerView msgList;
    /**
     * The same list the adapter shows; loadMessages changes it and then calls
     * notifyDataSetChanged.
     */
    private List<PushBean> pushList;
    private PushMessageAdapter adapter;

    private RelativeLayout backLayout;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_msg);

        msgList = (RecyclerView) findViewById(R.id.rcv_msg);
        msgList.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        msgList.setLayoutManager(layoutManager);

        pushList = new ArrayList<>();
        adapter = new PushMessageAdapter(this, pushList);
        msgList.setAdapter(adapter);

        // onScrolled keeps lastVisiblePosition current, and onScrollStateChanged uses it once the
        // list settles.
        msgList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // For example with 10 items and last visible index 9, 9 + 1 equals 10, so the next
                // page loads if hasMore is true.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount() && adapter.isHasMore()) {
                    loadMessages();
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
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Written on every scroll and read only when scrolling stops.
     */
    private int lastVisiblePosition;

    private void loadMessages() {
        // The shown count is passed with 10, so each call continues after the messages already
        // listed.
        List<PushBean> list = DatabaseManager.getHelper().query(PushBean.class, "time", pushList.size(), 10);
        if (list == null) {
            ToastUtil.showText(this, ResourceUtil.getString(R.string.no_message));
        } else {
            // An empty page ends paging, so the scroll listener stops loading.
            if (list.size() == 0) {
                adapter.setHasMore(false);
                adapter.notifyDataSetChanged();
            } else {
                // A short page, say 7 rows, is the last one, so hasMore is cleared before its rows
                // are added.
                if (list.size() < 10) {
                    adapter.setHasMore(false);
                }
                // a page of older messages goes below the ones shown, newest first
                int start = pushList.size();
                // messages older than 30 days are removed from the database
                for (int i = 0; i < list.size(); i++) {
                    // Times are compared in seconds; 30 × 24 × 60 × 60 is 2,592,000 seconds.
                    if (System.currentTimeMillis() / 1000 - list.get(i).getTime() > 30 * 24 * 60 * 60) {
                        DatabaseManager.getHelper().delete(list.get(i));
                    } else {
                        // Inserting every kept row at the same start index reverses the batch:
                        // rows a, b, c end up as c, b, a after the earlier items.
                        pushList.add(start, list.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initData() {
        // Loads the first page once the views exist.
        loadMessages();
    }
}

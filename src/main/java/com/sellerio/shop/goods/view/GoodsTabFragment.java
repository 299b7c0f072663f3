/*
 * Shows two goods pages in a ViewPager under two tab headers and one shared search box:
 * SellingGoodsFragment at index 0 and GoodsRightFragment at index 1. Tab clicks and page swipes
 * both go through selectTab, which highlights one header, moves the pager and records in
 * leftSelected which page is current. The search button posts a one-entry Map over EventBus, keyed
 * by that page index and holding the box text, and SellingGoodsFragment reloads when the key is 0.
 * Both pages also get the box text when they are created.
 */
package com.sellerio.shop.goods.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellerio.shop.BaseFragment;
import com.sellerio.shop.R;
import com.sellerio.shop.util.KeyboardUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class GoodsTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    @Override
    public View createContentView() {
        // initData reads searchEdit and viewPager, so it relies on these views having been found
        // here first.
        View rootView = ResourceUtil.inflateView(getActivity(), R.layout.fragment_goods);
        leftTabText = (TextView) rootView.findViewById(R.id.tv_left);
        rightTabText = (TextView) rootView.findViewById(R.id.tv_right);
        leftTab = (LinearLayout) rootView.findViewById(R.id.tab_left);
        rightTab = (LinearLayout) rootView.findViewById(R.id.tab_right);
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        leftLine = rootView.findViewById(R.id.line_left);
        rightLine = rootView.findViewById(R.id.line_right);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_goods);
        viewPager.addOnPageChangeListener(this);
        searchEdit = (EditText) rootView.findViewById(R.id.edt_search);
        searchButton = (TextView) rootView.findViewById(R.id.tv_search);
        searchButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void initData() {
        // The order of this list gives the page indexes, and selectTab and the EventBus map keys
        // use the same numbers: 0 for selling goods, 1 for the right page.
        fragments = new ArrayList<>();
        SellingGoodsFragment sellingGoodsFragment = new SellingGoodsFragment();
        sellingGoodsFragment.setKeyword(searchEdit.getText().toString());
        fragments.add(sellingGoodsFragment);
        GoodsRightFragment goodsRightFragment = new GoodsRightFragment();
        goodsRightFragment.setSearchWords(searchEdit.getText().toString());
        fragments.add(goodsRightFragment);
        // The child fragment manager is used because the pages are nested inside this fragment.
        GoodsPagerAdapter adapter = new GoodsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        hideLoading();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        boolean isVisibleToUser = !hidden;
        userVisible = isVisibleToUser;
        if (!isVisibleToUser && SecureStorage.getUser(getActivity()) == null) {
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                KeyboardUtils.hideKeyboard(searchEdit, getActivity());
                // The key tells the pages which one should reload; with the left tab current and
                // "tea" typed, the posted map is {0: "tea"}.
                Map<Integer, String> map = new HashMap<>();
                if (leftSelected) {
                    map.put(0, searchEdit.getText().toString());
                } else {
                    map.put(1, searchEdit.getText().toString());
                }
                // EventBus hands the map to registered subscribers whose onEvent takes a Map, such
                // as SellingGoodsFragment.onEvent.
                EventBus.getDefault().post(map);
                break;
            case R.id.tab_left:
                selectTab(0);
                break;
            case R.id.tab_right:
                selectTab(1);
                break;
        }
    }

    /**
     * Turns both headers off first, then turns on the chosen one and its underline; a position
     * other than 0 or 1 leaves both off and does not move the pager. setCurrentItem can fire
     * onPageSelected, which calls this again with the same position; the pager is already on that
     * page by then, so the loop goes no further.
     */
    public void selectTab(int position) {
        leftTabText.setEnabled(false);
        rightTabText.setEnabled(false);
        leftLine.setVisibility(View.INVISIBLE);
        rightLine.setVisibility(View.INVISIBLE);
        switch (position) {
            case 0:
                leftTabText.setEnabled(true);
                leftLine.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0, true);
                leftSelected = true;
                break;
            case 1:
                rightTabText.setEnabled(true);
                rightLine.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(1, true);
                leftSelected = false;
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A swipe goes through the same path as a tab click, which keeps the headers and
        // leftSelected in step with the visible page.
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class GoodsPagerAdapter extends FragmentPagerAdapter {

        public GoodsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when no fragment is attached for that
            // position, so it gets back these instances, which were built once with their
            // keywords.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        firstResume = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private ViewPager viewPager;
    private List<Fragment> fragments;
    private boolean firstResume = true;
    private boolean userVisible = false;

    //顶部TAB页相关
    private LinearLayout leftTab, rightTab;
    private TextView leftTabText, rightTabText;
    private View leftLine, rightLine;
    private EditText searchEdit;
    private TextView searchButton;
    private boolean leftSelected = true;
}

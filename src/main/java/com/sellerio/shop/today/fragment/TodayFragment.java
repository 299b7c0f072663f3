/*
 * Shows three TodayOrderFragment pages, with tab types 0, 1 and 2, in a ViewPager and keeps three
 * tab labels in step with it. A tab tap calls selectTab, which recolors the tabs and jumps the
 * pager without animation. Swiping the pager reaches selectTab through onPageSelected.
 * createContentView must run before initData, because initData gives the adapter to the viewPager
 * that createContentView finds.
 */
package com.sellerio.shop.today.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sellerio.shop.BaseFragment;
import com.sellerio.shop.R;
import com.sellerio.shop.today.model.TodayOrderBean;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.view.DataStatusView;

import java.util.ArrayList;
import java.util.List;

public class TodayFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private DataStatusView dataStatusView;
    private List<TodayOrderBean> orders;
    private ViewPager viewPager;
    /**
     * The list order must match the tab indices: 0 is the wait page, 1 the finish page and 2 the
     * cancel page, as used by selectTab and the pager.
     */
    private List<Fragment> pages;
    private TextView waitTab;
    private TextView finishTab;
    private TextView cancelTab;

    @Override
    public View createContentView() {
        View view = ResourceUtil.inflateView(getActivity(), R.layout.fragment_today);
        orders = new ArrayList<>();
        dataStatusView = (DataStatusView) view.findViewById(R.id.data_status);
        viewPager = (ViewPager) view.findViewById(R.id.vp_wait);
        viewPager.addOnPageChangeListener(this);
        // With three pages, keeping up to two pages on each side of the current one keeps all
        // three pages alive.
        viewPager.setOffscreenPageLimit(2);
        waitTab = (TextView) view.findViewById(R.id.tab_wait);
        finishTab = (TextView) view.findViewById(R.id.tab_finish);
        cancelTab = (TextView) view.findViewById(R.id.tab_cancel);
        waitTab.setOnClickListener(this);
        finishTab.setOnClickListener(this);
        cancelTab.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initData() {
        hideLoading();

        pages = new ArrayList<>();
        // Each page is told its tab type before it is added. The page index and the tab type are
        // the same number.
        TodayOrderFragment waitPage = new TodayOrderFragment();
        waitPage.setTabType(0);
        TodayOrderFragment finishPage = new TodayOrderFragment();
        finishPage.setTabType(1);
        TodayOrderFragment cancelPage = new TodayOrderFragment();
        cancelPage.setTabType(2);
        pages.add(waitPage);
        pages.add(finishPage);
        pages.add(cancelPage);
        // The child fragment manager is used because the pages are nested inside this fragment.
        TodayPagerAdapter adapter = new TodayPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * First resets all three tabs to the gray background and black text, then highlights the tab
     * at position and moves the pager to it. A position outside 0 to 2 leaves every tab gray and
     * does not move the pager.
     */
    public void selectTab(int position) {
        waitTab.setBackgroundColor(ResourceUtil.getColor(R.color.bg_title_gray));
        finishTab.setBackgroundColor(ResourceUtil.getColor(R.color.bg_title_gray));
        cancelTab.setBackgroundColor(ResourceUtil.getColor(R.color.bg_title_gray));
        waitTab.setTextColor(ResourceUtil.getColor(R.color.black));
        finishTab.setTextColor(ResourceUtil.getColor(R.color.black));
        cancelTab.setTextColor(ResourceUtil.getColor(R.color.black));
        switch (position) {
            case 0:
                waitTab.setBackgroundColor(ResourceUtil.getColor(R.color.main_color_dark));
                waitTab.setTextColor(ResourceUtil.getColor(R.color.white));
                viewPager.setCurrentItem(0, false);
                break;
            case 1:
                finishTab.setBackgroundColor(ResourceUtil.getColor(R.color.main_color_dark));
                finishTab.setTextColor(ResourceUtil.getColor(R.color.white));
                viewPager.setCurrentItem(1, false);
                break;
            case 2:
                cancelTab.setBackgroundColor(ResourceUtil.getColor(R.color.main_color_dark));
                cancelTab.setTextColor(ResourceUtil.getColor(R.color.white));
                viewPager.setCurrentItem(2, false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_wait:
                selectTab(0);
                break;
            case R.id.tab_finish:
                selectTab(1);
                break;
            case R.id.tab_cancel:
                selectTab(2);
                break;
        }
    }

    /**
     * Returns the fragments already built in pages instead of creating new ones, so the page count
     * always equals pages.size().
     */
    class TodayPagerAdapter extends FragmentPagerAdapter {

        public TodayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the tab colors in step when the user swipes between pages.
     */
    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

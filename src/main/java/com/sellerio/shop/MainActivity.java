package com.sellerio.shop;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellerio.shop.home.view.ReceivingOrderFragment;
import com.sellerio.shop.my.view.LoginActivity;
import com.sellerio.shop.today.fragment.TodayFragment;
import com.sellerio.shop.util.SecureStorage;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The launcher: without a saved user it opens the login screen; with one it shows the shop's
 * tabs. It closes on the logout event (2).
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private final List<Fragment> fragments = new ArrayList<>();
	private ViewPager pager;
	private LinearLayout tabLayout;

	@Override
	protected void initView() {
		if (SecureStorage.getUser(this) == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		pager = (ViewPager) findViewById(R.id.vp_main);
		tabLayout = (LinearLayout) findViewById(R.id.ll_tabs);
		// The tabs, in the order of ll_tabs: pending orders, today's orders, goods, money, my shop.
		fragments.add(new ReceivingOrderFragment());
		fragments.add(new TodayFragment());
	}

	@Override
	protected void initData() {
		if (pager == null) {
			return;
		}
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			tabLayout.getChildAt(i).setOnClickListener(this);
		}
		pager.setOffscreenPageLimit(fragments.size());
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(0);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onClick(View v) {
		pager.setCurrentItem(tabLayout.indexOfChild(v), false);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			tabLayout.getChildAt(i).setSelected(i == position);
		}
	}

	public void onEvent(Integer event) {
		if (event == 2) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}

package com.sellerio.shop;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.goods.view.GoodsTabFragment;
import com.sellerio.shop.home.model.UpdateInfo;
import com.sellerio.shop.home.model.UpdateInfoParser;
import com.sellerio.shop.home.view.ReceivingOrderFragment;
import com.sellerio.shop.money.fragment.MoneyFragment;
import com.sellerio.shop.my.view.LoginActivity;
import com.sellerio.shop.my.view.MyFragment;
import com.sellerio.shop.today.fragment.TodayFragment;
import com.sellerio.shop.util.ApkDownloader;
import com.sellerio.shop.util.DeviceInfo;
import com.sellerio.shop.util.LogUtils;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.view.ConfirmDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The launcher: without a saved user it opens the login screen; with one it shows the shop's
 * tabs and checks for a newer version. It closes on the logout event (2).
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private final List<Fragment> fragments = new ArrayList<>();
	private LinearLayout tabLayout;
	private int current;

	@Override
	protected void initView() {
		if (SecureStorage.getUser(this) == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		tabLayout = (LinearLayout) findViewById(R.id.ll_tabs);
		// The tabs, in the order of ll_tabs: pending orders, today's orders, goods, money, my shop.
		fragments.add(new ReceivingOrderFragment());
		fragments.add(new TodayFragment());
		fragments.add(new GoodsTabFragment());
		fragments.add(new MoneyFragment());
		fragments.add(new MyFragment());
	}

	/**
	 * All tabs are added at once and the ones not chosen are hidden, so each gets
	 * onHiddenChanged when the user switches to it or away.
	 */
	@Override
	protected void initData() {
		if (tabLayout == null) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			tabLayout.getChildAt(i).setOnClickListener(this);
			transaction.add(R.id.fl_main, fragments.get(i));
			if (i != current) {
				transaction.hide(fragments.get(i));
			}
		}
		transaction.commit();
		selectTab(current);
		EventBus.getDefault().register(this);
		checkUpdate();
	}

	@Override
	public void onClick(View v) {
		selectTab(tabLayout.indexOfChild(v));
	}

	private void selectTab(int position) {
		if (position != current) {
			getSupportFragmentManager().beginTransaction().hide(fragments.get(current))
					.show(fragments.get(position)).commitNow();
			current = position;
			if (fragments.get(position) instanceof MoneyFragment) {
				EventBus.getDefault().post(8); // the money tab reloads while it is shown
			}
		}
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			tabLayout.getChildAt(i).setSelected(i == position);
		}
	}

	public void onEvent(Integer event) {
		if (event == 2) {
			finish();
		}
	}

	/** Reads the server's update description; a higher version code than this app's is offered. */
	private void checkUpdate() {
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(UrlConfig.updateUrl).openStream();
					final UpdateInfo info = UpdateInfoParser.parseUpdateInfo(in);
					in.close();
					if (Integer.parseInt(info.getVersionCode()) > Integer.parseInt(DeviceInfo.getAppVersion(2))) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								offerUpdate(info);
							}
						});
					}
				} catch (Exception e) {
					LogUtils.logError("update check: " + e);
				}
			}
		}.start();
	}

	private void offerUpdate(final UpdateInfo info) {
		final ConfirmDialog dialog = new ConfirmDialog(this, 2);
		dialog.setTitleText(getString(R.string.update_title));
		dialog.setMessage(info.getUpdateLog());
		dialog.setButtonText(getString(R.string.update_now), getString(R.string.update_later));
		dialog.setOnDialogButtonListener(new ConfirmDialog.OnDialogButtonListener() {
			@Override
			public void onButtonClick(int viewId) {
				if (viewId == R.id.my_dialog_ok) {
					new ApkDownloader().downloadApk(info.getDownloadUrl(), getString(R.string.app_name));
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}

package com.sellerio.shop;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.sellerio.shop.util.DisplayUtils;
import com.sellerio.shop.util.db.DatabaseManager;

/**
 * The application: keeps its instance for the helpers that need a Context, and sets up what
 * nothing else does.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		new DisplayUtils(this);
		JPushInterface.init(this);
		DatabaseManager.init(this, "shop.db");
	}
}

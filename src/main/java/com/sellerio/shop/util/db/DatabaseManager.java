/*
 * Holds one process-wide MyOpenHelper. init must run before getHelper, and later init calls keep
 * the first helper, ignoring their context and name.
 */
package com.sellerio.shop.util.db;

import android.content.Context;

/**
 * 说明：封装OpeaHelpder类
 */
public class DatabaseManager {

	private static MyOpenHelper helper;

	public static void init(Context context, String name) {
		if (helper == null) {
			helper = new MyOpenHelper(context,name);
		}
	}

	public static MyOpenHelper getHelper() {
		if (helper == null) {
			throw new RuntimeException("MyOpenHelper is null,No init it");
		}
		return helper;
	}

}

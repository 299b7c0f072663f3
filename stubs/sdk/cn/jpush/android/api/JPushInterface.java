/*
 * Stand-in for JPush's Android client (not served by any registry). There is no push service
 * here: init marks the client ready and setAlias keeps the alias and reports success (0), or
 * 6001 before init, to its callback. The push service's broadcasts to the app carry the actions
 * and extras named below.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private static boolean initialized;
	private static String alias;

	public static void init(Context context) {
		initialized = true;
	}

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		if (initialized) {
			alias = newAlias;
		}
		if (callback != null) {
			callback.gotResult(initialized ? 0 : 6001, alias, null);
		}
	}

}

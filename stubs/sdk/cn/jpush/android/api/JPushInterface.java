/*
 * Stand-in for JPush's Android client (not served by any registry). There is no push service
 * here: init marks the client ready and setAlias keeps the alias and reports success (0), or
 * 6001 before init, to its callback.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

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

/*
 * Maps a Volley error to a user-facing string resource by checking its type. Timeouts, server or
 * auth failures, and network or no-connection errors each get their own message; anything else,
 * including null or a non-Volley object, gets a generic network error.
 */
package com.sellerio.shop.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.sellerio.shop.R;
import com.sellerio.shop.util.ResourceUtil;

public class NetworkErrorMessages {

	/**
	 * 获取错误信息
	 */
	public static String getErrorMessage(Object volleyError, Context context) {
		// Every branch below reassigns this, so the empty string is never returned.
		String resultError = ""; // 错误提示信息
		// Timeout is tested before the other groups, so it keeps its own message.
		if (volleyError instanceof TimeoutError) { // 响应超时
			resultError = ResourceUtil.getString(context, R.string.personal_server_timeout);
		} else if (isServerError(volleyError)) { // 服务器异常
			resultError = ResourceUtil.getString(context, R.string.personal_server_fail);
		} else if (isNetworkError(volleyError)) { // 网络不可用
			resultError = ResourceUtil.getString(context, R.string.pull_to_refresh_network_error);
		} else { // 其它错误
			resultError = ResourceUtil.getString(context, R.string.net_error);
		}
		return resultError;
	}

	/**
	 * 是否是网络异常
	 */
	private static boolean isNetworkError(Object volleyError) {
		// A null argument fails both instanceof tests and returns false.
		return ((volleyError instanceof NetworkError) || (volleyError instanceof NoConnectionError));
	}

	/**
	 * 是否是服务器异常
	 */
	private static boolean isServerError(Object volleyError) {
		// Auth failures share the server-failure message.
		return ((volleyError instanceof ServerError) || (volleyError instanceof AuthFailureError));
	}
}

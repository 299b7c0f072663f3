package com.sellerio.shop.net;

import org.json.JSONObject;

/**
 * Receives the outcome after the server response has been checked for success or failure.
 */
public interface HttpCallback {
	/**
	 * 当服务器返回成功时调用
	 * 
	 * @param obj
	 *            服务器返回的JSONObject
	 */
	public void onSuccess(JSONObject obj);

	/**
	 * 当服务器返回失败时调用
	 * 
	 * @param message
	 *            失败信息
	 */
	public void onFailure(String message);
}

/*
 * Wraps fastjson parsing and routes each server reply to an HttpCallback according to its "code"
 * field.
 */
package com.sellerio.shop.util;

import com.alibaba.fastjson.JSON;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.NetworkErrorMessages;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

  public static <T> T parseObject(String json, Class<T> clazz) {
    return JSON.parseObject(json, clazz);
  }

  public static <T> List<T> parseArray(String json, Class<T> clazz) {
    return JSON.parseArray(json, clazz);
  }

  /**
   * A reply with code 0 goes whole to onSuccess, and any other code passes the trimmed "message"
   * to onFailure. A reply missing "code", or a failing reply missing "message", reaches onFailure
   * with a generic network error text instead.
   */
  public static void handleResponse(JSONObject response, HttpCallback callback) {
    try {
      int code = response.getInt("code");
      if (code == 0) {
        callback.onSuccess(response);
      } else {
        callback.onFailure(response.getString("message").trim());
      }
    } catch (JSONException e) {
      callback.onFailure(NetworkErrorMessages.getErrorMessage(e, ResourceUtil.getAppContext()));
    }
  }

}

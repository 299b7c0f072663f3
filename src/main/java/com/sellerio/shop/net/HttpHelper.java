/*
 * Sends Volley requests through one request queue that is built lazily from the application
 * context. getJson and postJson wrap JSON requests, and uploadFile wraps a multipart request.
 * Every request passes through addToQueue, which sets its timeout and retry policy before
 * enqueueing it.
 */
package com.sellerio.shop.net;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.sellerio.shop.MyApplication;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class HttpHelper {
	/**
	 * Created on the first request, then reused by all later ones.
	 */
	private static RequestQueue requestQueue;

	public static void getJson(String url, Response.Listener<JSONObject> sucListener,
			Response.ErrorListener errorListener) {
		Log.d("http", url);
		// A null body makes Volley's JsonObjectRequest send a GET.
		addToQueue(new JsonObjectRequest(url, null, sucListener, errorListener));
	}

	public static void postJson(String url, Response.Listener<JSONObject> sucListener,
			Response.ErrorListener errorListener, final Map<String, String> params) {
		Log.d("http", url);
		// The string map becomes the JSON request body.
		JSONObject object = new JSONObject(params);
		addToQueue(new JsonObjectRequest(Request.Method.POST, url, object, sucListener, errorListener) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}

		});
	}

	private static void addToQueue(Request req) {
		// 设置10秒超时，不重试
		req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
		if (requestQueue == null) {
			// The application context ties the queue to the app's lifetime rather than to any
			// screen.
			requestQueue = Volley.newRequestQueue(MyApplication.getInstance());
		}
		requestQueue.add(req);
	}

	public static void uploadFile(String url, Response.Listener<String> sucListener,
			Response.ErrorListener errorListener, String key, File file, Map<String, String> params) {
		Log.d("http", url);
		// The file is sent under the given key, along with the extra string parameters.
		addToQueue(new MultipartRequest(url, sucListener, errorListener, key, file,
				params));
	}
}

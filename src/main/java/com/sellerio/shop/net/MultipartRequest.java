/*
 * Builds the whole multipart body in memory when Volley asks for it: one part per text field, then
 * the file's part, then the closing delimiter. The Content-Type header carries the same boundary
 * so the server can split the parts. The reply is decoded with its headers' charset and passed to
 * the listener on delivery.
 */
package com.sellerio.shop.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A multipart/form-data POST of one file and text fields; the reply body is handed on as text.
 */
public class MultipartRequest extends Request<String> {

	/**
	 * Fixed when the class loads, so every request in the process shares it; it must not occur
	 * inside a field value or the file.
	 */
	private static final String BOUNDARY = "----sellerio" + System.currentTimeMillis();

	private final Response.Listener<String> listener;
	private final String key;
	private final File file;
	private final Map<String, String> params;

	public MultipartRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, String key, File file, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		// Callers pass "", so the file goes under a default field name.
		this.key = key == null || key.length() == 0 ? "file" : key;
		this.file = file;
		this.params = params;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// With null params only the file part is sent.
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
							+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key
					+ "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the file, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The leading CRLF ends the file's bytes, and the two trailing dashes mark the last
			// part.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String body;
		try {
			// parseCharset falls back to UTF-8 when the headers name no charset; an unknown
			// charset name lands in the catch, which uses the platform default.
			body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			body = new String(response.data);
		}
		return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}

/*
 * Builds a form body from the parameters and posts it with 30-second connect and read timeouts. It
 * returns the response body decoded as UTF-8.
 */
package com.example.bjhtpaysdk.network;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 在后台线程以表单 POST 参数到 execute(url) 的地址, 结果 (出错时为 null) 在主线程交给 ResultCallback
 */
public class PostTask extends AsyncTask<String, Void, String> {
	private final Map<String, String> params;
	private final ResultCallback callback;

	public PostTask(Map<String, String> params, ResultCallback callback) {
		this.params = params;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... urls) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Each key and value is URL-encoded as UTF-8, and the pairs are joined with & in the
			// map's iteration order. A null value is sent empty, so {a=1, b=null} gives a=1&b=.
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				String value = e.getValue() == null ? "" : e.getValue();
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			// Only the first URL passed to execute is used. Calling execute with no URL throws
			// inside the try and yields null.
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, returns null without reading
			// the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0; ) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// disconnect runs on every path, including the early return and exceptions.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// With a null callback the result is dropped. Otherwise AsyncTask delivers it here on the
		// main thread.
		if (callback != null) {
			callback.onResponse(result);
		}
	}
}

package com.velvovik.library.net;

import android.os.Bundle;

import com.velvovik.library.util.Logger2;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 同步 HTTP 请求. 结果 Bundle: int "code" (HTTP 状态码, 异常时为 0), String "response" (响应体).
 */
public class HttpHelper {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;

    public static Bundle request(String url, String method, List<NameValuePair> params, List<NameValuePair> headers) {
        Bundle result = new Bundle();
        result.putInt("code", 0);
        HttpURLConnection conn = null;
        try {
            String query = params == null ? "" : URLEncodedUtils.format(params, "UTF-8");
            boolean get = "GET".equals(method);
            if (get && query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);
            if (headers != null) {
                for (NameValuePair header : headers) {
                    conn.setRequestProperty(header.getName(), header.getValue());
                }
            }
            if (!get) {
                byte[] body = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    bos.write(buffer, 0, len);
                }
                in.close();
            }
            result.putInt("code", code);
            result.putString("response", bos.toString("UTF-8"));
        } catch (Exception e) {
            Logger2.error("HttpHelper", method + " " + url + ": " + e);
            result.putInt("code", 0);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}

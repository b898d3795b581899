package com.example.bjhtpaysdk.network;

/**
 * PostTask 的结果回调, 在主线程执行; 网络错误时 response 为 null
 */
public interface ResultCallback {
	void onResponse(String response);
}

/*
 * Stand-in for the request callback of the com.network.client HTTP library (outside code, not
 * available here).
 */
package com.network.client.http.callback;

import com.network.client.http.HttpResult;

public abstract class RequestCallback {
	public RequestCallback() {
	}

	public abstract void onResponse(HttpResult result);

	public abstract void onError(String msg);
}

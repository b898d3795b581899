/*
 * Turns the HTTP outcome of a payment request into an IValidatableResponse for PayHelper. Both
 * callbacks first tell payVerifier the request finished. A 200 or 0 status with a body is parsed
 * as JSON. A result with code 0 goes to payVerifier.verify when verification is enabled; anything
 * else goes to PayHelper.handleResult. A null response, a missing body or any other status gives
 * code -1 with the network error message. onError uses -1 when the network is down and -3
 * otherwise, both carrying msg.
 */
package com.welravia.inapppaylib;

import android.util.Log;

import com.welravia.inapppaylib.bean.response.IValidatableResponse;
import com.welravia.inapppaylib.util.NetworkUtils;
import com.google.gson.Gson;
import com.network.client.http.HttpResult;
import com.network.client.http.callback.RequestCallback;

final class PayRequestCallback extends RequestCallback {
	private PayHelper payHelper;

	PayRequestCallback(PayHelper payHelper) {
		super();
		this.payHelper = payHelper;
	}

	@Override
	public final void onResponse(HttpResult response) {
		payHelper.payVerifier.onRequestFinished();
		if (response == null) {
			IValidatableResponse result = new IValidatableResponse();
			result.setRes_code(-1);
			result.setRes_message("网络连接异常！");
			PayHelper.handleResult(payHelper, result);
		} else if (response.statusCode == 200
				|| response.statusCode == 0) {
			if (response.result != null) {
				// 正常
				IValidatableResponse result = null;
				Gson gson = new Gson();
				try {
					// If parsing fails, the raw body is logged and result stays null, and that
					// null is what reaches handleResult.
					result = gson.fromJson((String) response.result,
							IValidatableResponse.class);
				} catch (Exception e) {
					// 出错时打印出来看看服务器返回的到底是什么
					Log.e("msg", (String) response.result);
				}

				// Only a parsed success with verification enabled skips handleResult here;
				// verification reports back separately.
				if (result != null&& result.getRes_code() == 0	&& payHelper.payVerifier.verifyEnabled) {
					payHelper.payVerifier.verify(result);
				} else {
					PayHelper.handleResult(payHelper, result);
				}
			} else {
				// 结果为空
				IValidatableResponse result = new IValidatableResponse();
				result.setRes_code(-1);
				result.setRes_message("网络连接异常！");
				PayHelper.handleResult(payHelper, result);
			}
		} else {
			// 网络连接异常
			IValidatableResponse result = new IValidatableResponse();
			result.setRes_code(-1);
			result.setRes_message("网络连接异常！");
			PayHelper.handleResult(payHelper, result);
		}
	}

	@Override
	public final void onError(String msg) {
		payHelper.payVerifier.onRequestFinished();
		// 连接异常
		IValidatableResponse result = new IValidatableResponse();
		// Code -1 means no network is available; -3 means the network is up but the request still
		// failed.
		if (!NetworkUtils.isNetworkAvailable(payHelper.context)) {
			// 错误，代表连接异常
			result.setRes_code(-1);
			result.setRes_message(msg);
		} else {
			result.setRes_code(-3);
			result.setRes_message(msg);
		}
		PayHelper.handleResult(payHelper, result);
	}

}

/*
 * Checks a pay response with the server before it is reported. verify POSTs the code and message
 * as form data to verifyUrl on a new thread and parses the JSON answer with Gson. It then posts
 * the outcome to the main looper, where the PayVerifyCallback built from this verifier receives
 * it. handleResult reports the held pay response when passed and the verify answer otherwise, or a
 * -1 error when that value is null. verifyEnabled is false for a null or empty URL.
 */
package com.welravia.inapppaylib;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.welravia.inapppaylib.bean.response.IValidatableResponse;
import com.welravia.inapppaylib.bean.response.VerifyResponse;
import com.welravia.inapppaylib.callback.VerifyCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 支付成功的应答先经服务器校验订单, 校验通过才作为成功交给 PayHelper
 */
final class PayVerifier {
	boolean verifyEnabled;
	private final PayHelper payHelper;
	private final String verifyUrl;
	private IValidatableResponse pending;

	PayVerifier(PayHelper payHelper, String verifyUrl) {
		this.payHelper = payHelper;
		this.verifyUrl = verifyUrl;
		this.verifyEnabled = verifyUrl != null && verifyUrl.length() > 0;
	}

	/** 新的支付请求已结束, 放弃之前等待校验的应答 */
	void onRequestFinished() {
		pending = null;
	}

	void verify(IValidatableResponse response) {
		// Held so that a passed check reports the original pay response; once onRequestFinished
		// clears it, a late pass falls back to the -1 error.
		pending = response;
		final VerifyCallback callback = new PayVerifyCallback(this);
		// The body is built on the calling thread, and a null message is sent as the text null.
		final String body = "res_code=" + response.getRes_code() + "&res_message="
				+ URLEncoder.encode(String.valueOf(response.getRes_message()));
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				VerifyResponse result = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(verifyUrl).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] b = new byte[1024];
					// read returns -1 at the end of the stream, which ends the loop.
					for (int n; (n = in.read(b)) > 0; ) {
						buf.write(b, 0, n);
					}
					in.close();
					result = new Gson().fromJson(buf.toString("UTF-8"), VerifyResponse.class);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final VerifyResponse verified = result;
				main.post(new Runnable() {
					@Override
					public void run() {
						// Only a parsed answer with code 0 counts as verified; a null answer goes
						// to onVerifyFailed as null.
						if (verified != null && verified.getRes_code() == 0) {
							callback.onVerified(verified);
						} else {
							callback.onVerifyFailed(verified);
						}
					}
				});
			}
		}).start();
	}

	static void handleResult(PayVerifier verifier, VerifyResponse response, boolean passed) {
		// On failure the verify answer, which may be null, is reported in place of the pay
		// response.
		IValidatableResponse result = passed ? verifier.pending : response;
		if (result == null) {
			result = new IValidatableResponse();
			result.setRes_code(-1);
			result.setRes_message("订单校验失败");
		}
		PayHelper.handleResult(verifier.payHelper, result);
	}
}

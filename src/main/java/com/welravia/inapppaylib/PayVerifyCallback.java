/*
 * Forwards VerifyCallback outcomes to PayVerifier.handleResult with its owner, passing true on
 * success and false on failure together with the response.
 */
package com.welravia.inapppaylib;

import com.welravia.inapppaylib.bean.response.VerifyResponse;
import com.welravia.inapppaylib.callback.VerifyCallback;

/**
 * 订单校验结果回调
 */
final class PayVerifyCallback implements VerifyCallback {
	private PayVerifier owner;

	PayVerifyCallback(PayVerifier owner) {
		this.owner = owner;
	}

	/**
	 * 校验成功的回调
	 * 
	 * @param response
	 *            返回的响应信息
	 */
	@Override
	public final void onVerified(VerifyResponse response) {
		PayVerifier.handleResult(owner, response, true);
	}

	/**
	 * 校验失败的回调
	 * 
	 * @param response
	 *            返回的响应信息
	 */
	@Override
	public final void onVerifyFailed(VerifyResponse response) {
		PayVerifier.handleResult(owner, response, false);
	}

}

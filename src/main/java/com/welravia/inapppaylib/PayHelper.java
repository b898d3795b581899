/*
 * Turns a server-style response into a Message on the caller's Handler. Code 0 becomes success, a
 * positive code becomes failure, and a negative code or a missing response becomes an error. The
 * code and message are copied into a new PayResponse that travels as obj. The constructor also
 * builds the PayVerifier that can check a response first.
 */
package com.welravia.inapppaylib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welravia.inapppaylib.bean.response.IValidatableResponse;
import com.welravia.inapppaylib.bean.response.PayResponse;

/**
 * 支付请求的结果经 PayRequestCallback (和开启时的 PayVerifier 校验) 到这里, 再以消息交给 handler:
 * 292 成功, 293 服务器返回失败 (含取消), 294 网络或应答异常
 */
public class PayHelper {
	static final int PAY_SUCCESS = 292;
	static final int PAY_FAILED = 293;
	static final int PAY_ERROR = 294;

	final Context context;
	final PayVerifier payVerifier;
	private final Handler handler;

	/**
	 * @param verifyUrl 订单校验地址, 空时不校验
	 */
	public PayHelper(Context context, Handler handler, String verifyUrl) {
		this.context = context;
		this.handler = handler;
		this.payVerifier = new PayVerifier(this, verifyUrl);
	}

	static void handleResult(PayHelper helper, IValidatableResponse response) {
		PayResponse result = new PayResponse();
		// A null response keeps PAY_ERROR and sends a PayResponse with no fields set.
		int what = PAY_ERROR;
		if (response != null) {
			result.setRes_code(response.getRes_code());
			result.setRes_message(response.getRes_message());
			// For example, code 3 gives PAY_FAILED and code -1 gives PAY_ERROR.
			what = response.getRes_code() == 0 ? PAY_SUCCESS : response.getRes_code() > 0 ? PAY_FAILED : PAY_ERROR;
		}
		helper.handler.sendMessage(Message.obtain(helper.handler, what, result));
	}
}

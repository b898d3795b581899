/*
 * One method that hands the finished PayResult to the integrating app.
 */
package com.example.bjhtpaysdk.Payment;

import com.example.bjhtpaysdk.Entity.PayResult;

/**
 * 支付结果回调, 由接入的应用实现
 */
public interface OnPayCallBackListener {
	void getResult(PayResult payResult);
}

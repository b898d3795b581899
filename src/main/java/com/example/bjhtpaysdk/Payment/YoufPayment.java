package com.example.bjhtpaysdk.Payment;

import android.app.Activity;
import android.content.Context;

import com.example.bjhtpaysdk.Application.YoufApplication;
import com.example.bjhtpaysdk.OrderInfo.YouFOrderInfo;

/**
 * 支付入口, 保存一次支付会话的状态
 */
public class YoufPayment {
	static Activity activity;
	static Context appContext;
	static PayStateListener callback;
	static YoufApplication application;
	static YouFOrderInfo orderInfo;
	static boolean isPaying;
	static int payType;
}

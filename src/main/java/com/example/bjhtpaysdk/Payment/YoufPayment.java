/*
 * Keeps one payment session in static fields that the activities in this package share: the
 * current activity, the application, the order, the state callback and the exit animation.
 * getInstance must run first, because Pay, makeOrder and channelConfig read the activity or
 * application it stores. Pay opens the cashier screen, and makeOrder posts a signed order to the
 * gateway. onUpdatePayTypeResult takes the answer to the pay-type update and sends the order to a
 * channel, using URLs kept in per-channel SharedPreferences. detectOperator maps the SIM to a
 * carrier number, and showPayTypes builds the chooser's entries.
 */
package com.example.bjhtpaysdk.Payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.example.bjhtpaysdk.Application.YoufApplication;
import com.example.bjhtpaysdk.Entity.PayTypeModel;
import com.example.bjhtpaysdk.OrderInfo.YouFOrderInfo;
import com.example.bjhtpaysdk.crypto.Md5Util;
import com.example.bjhtpaysdk.network.ApiUrls;
import com.example.bjhtpaysdk.network.PostTask;
import com.unicom.dcLoader.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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
	static int[] exitAnim;
	private static YoufPayment instance;

	/**
	 * The instance holds no state of its own. Each call replaces the static activity, context and
	 * application for every caller.
	 */
	public static YoufPayment getInstance(Activity act) {
		if (instance == null) {
			instance = new YoufPayment();
		}
		activity = act;
		appContext = act.getApplicationContext();
		application = (YoufApplication) act.getApplication();
		return instance;
	}

	/**
	 * 打开收银台. payType: 0 或 -1 由 SIM 卡判断运营商, 1 移动, 2 联通, 3 电信
	 */
	public void Pay(YouFOrderInfo order, OnPayCallBackListener listener, int payType, int[] enterAnim, int[] exitAnim) {
		// The order is kept both here and in the application. The listener is kept only in the
		// application, where cancelPayment and onUpdatePayTypeResult read it back.
		orderInfo = order;
		application.setOrderInfo(order);
		application.setPayCallBackListener(listener);
		YoufPayment.payType = payType;
		YoufPayment.exitAnim = exitAnim;
		Intent intent = new Intent(activity, YoufPayMainActivity.class);
		intent.putExtra("payType", payType);
		activity.startActivity(intent);
		// enterAnim must be non-null with at least two entries, unlike exitAnim, which finish
		// checks for null.
		activity.overridePendingTransition(enterAnim[0], enterAnim[1]);
	}

	/**
	 * 向网关下单, 成功后由 OrderCreateCallback 更新支付类型 (扫码 "-2" 除外)
	 */
	static void makeOrder(String payTypeCode, PayStateListener cb) {
		callback = cb;
		// onSuccess runs at once, before the request is sent. The answer reaches
		// OrderCreateCallback on the main thread through PostTask.
		cb.onSuccess();
		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", application.getAppId());
		params.put("appKey", Md5Util.md5(application.getAppKey()));
		params.put("cpId", orderInfo.cpId);
		params.put("orderId", orderInfo.orderId);
		params.put("price", orderInfo.price);
		params.put("goodsName", orderInfo.goodsName);
		params.put("goodsNum", orderInfo.goodsNum);
		params.put("goodsPrice", orderInfo.goodsPrice);
		params.put("describe", orderInfo.describe);
		params.put("tel", orderInfo.tel);
		params.put("appName", orderInfo.appName);
		params.put("returnUrl", orderInfo.returnUrl);
		params.put("returnServer", orderInfo.returnServer);
		params.put("payType", payTypeCode);
		// The sign is the MD5 of what PayUtils.concatSortedValues builds from every parameter put
		// so far, with the raw app key appended. sign is added afterwards, so it is not part of
		// its own input. A new parameter has to be put above this line to be signed.
		params.put("sign", Md5Util.md5(PayUtils.concatSortedValues(params) + application.getAppKey()));
		new PostTask(params, new OrderCreateCallback(payTypeCode)).execute(ApiUrls.payOrderUrl);
	}

	/** 移动 WebpageGame (类型 9) 提交短信验证码 */
	static void submitUnicomCode(String smsCode, PayStateListener cb) {
		submitCode("WebpageGame", smsCode, cb);
	}

	/** 联通 UnicomWo+ (类型 22) 提交短信验证码 */
	static void submitTelecomSms(String smsCode, PayStateListener cb) {
		submitCode("UnicomWo+", smsCode, cb);
	}

	/**
	 * Like makeOrder, this replaces the shared callback and calls onSuccess before posting. A
	 * pay_url that was never stored gives an empty URL, which PostTask reports as a null response.
	 */
	private static void submitCode(String channel, String smsCode, PayStateListener cb) {
		callback = cb;
		cb.onSuccess();
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderInfo.getYouf_orderId());
		params.put("tel", orderInfo.tel);
		params.put("code", smsCode);
		new PostTask(params, new ResultCodeCallback()).execute(channelConfig(channel).getString("pay_url", ""));
	}

	/**
	 * Each channel's settings live in a private preferences file named after the channel, opened
	 * through the session activity.
	 */
	private static SharedPreferences channelConfig(String name) {
		return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 更新支付类型的结果 ({"ret":6} 成功), 成功后交给对应的支付渠道
	 */
	static void onUpdatePayTypeResult(String response, String payTypeCode) {
		// ret stays -1 when the response is null or lacks an int ret, so a network error takes the
		// failure branch.
		int ret = -1;
		try {
			ret = new JSONObject(response).getInt("ret");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 6) {
			// On failure the callback gets onFailure and then onStart, and the method returns
			// before any channel request.
			callback.onFailure();
			callback.onStart();
			PayResultDispatcher.notifyResult(application.getPayCallBackListener(), 7, orderInfo);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderInfo.getYouf_orderId());
		params.put("tel", orderInfo.tel);
		// Every channel request sends the platform order id and the phone number, and "11" also
		// sends the price. For example, "9" reads getmobilekey_url from the WebpageGame
		// preferences and "22" reads the same key from UnicomWo+.
		if (payTypeCode.equals("11")) {
			params.put("price", orderInfo.price);
			new PostTask(params, new UnionPayCallback()).execute(channelConfig("unionpay").getString("TN_URL", ""));
		} else if (payTypeCode.equals("9") || payTypeCode.equals("22")) {
			String channel = payTypeCode.equals("9") ? "WebpageGame" : "UnicomWo+";
			new PostTask(params, new SmsCodeCallback()).execute(channelConfig(channel).getString("getmobilekey_url", ""));
			// onFailure runs right after the SMS-code request is posted, without waiting for its
			// answer.
			callback.onFailure();
		} else if (payTypeCode.equals("8")) {
			new PostTask(params, new PayQueryCallback()).execute(channelConfig("TelecomEsurfing").getString("pay_url", ""));
		} else if (payTypeCode.equals("5")) {
			callback.onFailure();
			Utils.pay(activity, channelConfig("UnicomWoStore").getString("code", ""), new UnipayResultListener());
		} else {
			// web pay types (1, 3, 4, 6, 10): this SDK holds no page for them
			callback.onFailure();
		}
	}

	/**
	 * @return 1 移动, 2 联通, 3 电信; SIM 卡无法判断时返回传入的值
	 */
	static int detectOperator(int payType) {
		// getSimOperator gives the SIM's MCC+MNC. A null manager or an empty code returns the
		// input, so detectOperator(0) with no SIM returns 0. A code found in none of the three
		// lists also returns the input.
		TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getSimOperator();
		if (TextUtils.isEmpty(operator)) {
			return payType;
		} else if (PayUtils.mobileOperatorCodes.contains(operator)) {
			return 1;
		} else if (PayUtils.unicomOperatorCodes.contains(operator)) {
			return 2;
		} else if (PayUtils.telecomOperatorCodes.contains(operator)) {
			return 3;
		}
		return payType;
	}

	/**
	 * 列出本单金额可用的运营商计费点和已开启的第三方支付, 打开支付方式对话框
	 */
	static void showPayTypes() {
		ArrayList<PayTypeModel> list = new ArrayList<PayTypeModel>();
		// price must parse as a number; nothing here catches a failure.
		Double money = Double.valueOf(orderInfo.price);
		String[][] operators = {{"mobile", "htpay_logo_chinamobile"}, {"unicom", "htpay_logo_chinaunicom"},
				{"telecom", "htpay_logo_chinadianxin"}};
		for (String[] op : operators) {
			// Only non-empty channel names are listed, each paired with its operator's logo name.
			String channel = PayUtils.findAvailableChannel(money, op[0], payType);
			if (!channel.equals("")) {
				list.add(new PayTypeModel(channel, op[1]));
			}
		}
		// isTips is true only when no operator entry was added and PayUtils reports some mobile
		// channel enabled. It is computed before the third-party entries are added, so those never
		// affect it.
		boolean isTips = list.isEmpty() && PayUtils.isAnyMobileEnabled();
		String[][] thirdParties = {{"alipay", "alipay", "htpay_logo_alipay"}, {"wxpay", "wxpay", "htpay_logo_wxpay"},
				{"unionpay", "yinlian", "htpay_logo_yinlian"}, {"jdpay", "online", "htpay_logo_online"}};
		for (String[] tp : thirdParties) {
			// An entry appears only when its preferences hold enable as exactly "true". The second
			// column becomes the entry's name, and it differs from the preferences name for two of
			// the four.
			if (channelConfig(tp[0]).getString("enable", "").equals("true")) {
				list.add(new PayTypeModel(tp[1], tp[2]));
			}
		}
		// Operator entries come first, in mobile, unicom, telecom order, and third-party entries
		// follow in table order.
		YoufPayActivity.start(activity, list, isTips);
	}
}

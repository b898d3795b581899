/*
 * Wraps each endpoint of a payment back end in a method that sends one form-encoded POST on an
 * Android AsyncTask and hands the parsed reply to an OperationListener. Every method follows the
 * same path. If AppUtils reports no network, it calls onSuccess(id, null, 1) and then
 * onRequestEnd(id) at once and returns null. Otherwise onRequestStart(id) runs first, then a
 * worker thread joins baseUrl2 to a path constant, builds name/value pairs and calls
 * HttpHelper.request. Gson parses the "response" text only when it is non-empty and "code" is 200,
 * and the result, or null, reaches onSuccess(id, result, -1) and then onRequestEnd(id) on the UI
 * thread. login and register also store the parsed UserData in the shared user field and persist
 * it through AccountUtils, where getUser reads it back.
 */
package com.hf.pay.api;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.velvovik.library.CustomApplication;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.net.HttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hf.pay.data.AlipayTradeData;
import com.hf.pay.data.AndroidVersion;
import com.hf.pay.data.BankEntity;
import com.hf.pay.data.BankInfoData;
import com.hf.pay.data.BannerData;
import com.hf.pay.data.BranchData;
import com.hf.pay.data.CityData;
import com.hf.pay.data.CreditWaterData;
import com.hf.pay.data.ExpectProfitData;
import com.hf.pay.data.FacePayData;
import com.hf.pay.data.IvestorInfoData;
import com.hf.pay.data.MakeCollData;
import com.hf.pay.data.ManMoneyBuiedWater;
import com.hf.pay.data.MessageData;
import com.hf.pay.data.NetResult;
import com.hf.pay.data.NoCardCheckData;
import com.hf.pay.data.NoCardData;
import com.hf.pay.data.OrderQueryData;
import com.hf.pay.data.ProductData;
import com.hf.pay.data.ProvinceData;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.SaruEntity;
import com.hf.pay.data.SavedBanksData;
import com.hf.pay.data.T0BalanceRateData;
import com.hf.pay.data.T0TakeNowData;
import com.hf.pay.data.T0WaterData;
import com.hf.pay.data.TradeInfoData;
import com.hf.pay.data.TransAccountWaterData;
import com.hf.pay.data.UserData;
import com.hf.pay.data.WeChatTradeData;
import com.hf.pay.data.YoufuData;
import com.hf.pay.util.AccountUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One shared instance comes from getInstance2. Apart from the cached user field, each call builds
 * its own AsyncTask, parameter list and Gson. So requests share only that field and the public
 * static URL strings. Every request method returns the started task, or null when the offline
 * branch ran. Every listener callback carries the integer id written into that method, which is
 * the only way a listener used for several calls can tell them apart.
 */
public class PhonePospApi extends HttpEngine {
	/**
	 * Created on the first getInstance2 call and never cleared, so the same object and its cached
	 * user last for the rest of the process.
	 */
	private static PhonePospApi instance2 = null;
	/**
	 * Each worker reads this when its background step runs, not when the public method is called.
	 * Reassigning it therefore changes the host for every task that has not yet reached
	 * requestInBackground. Paths are joined by plain concatenation, so this must carry scheme and
	 * port and must not end with a slash.
	 */
	public static String baseUrl2 = "http://203.0.113.10:7083";
	/**
	 * Each path starts with a slash and is appended to baseUrl2 unchanged. None is final, so
	 * reassigning one redirects every later call that reads it. This one is posted by
	 * receivePayment, which reports under id 1.
	 */
	public static String bbPosBankCardConsumerUrl = "/PhonePospInterface/BBPosBankCardComsumerServlet"; // 收款
	/**
	 * Posted by login (id 3), whose reply becomes the cached user.
	 */
	public static String signInUrl = "/PhonePospInterface/SignInServlet"; // 登陆
	/**
	 * Posted by register (id 4), which caches and saves the user the same way login does.
	 */
	public static String registerUrl = "/PhonePospInterface/RegisterServlet"; // 注册
	/**
	 * Posted by loadBankList (id 5) with an empty field list.
	 */
	public static String getBankUrl = "/PhonePospInterface/GetBankServlet"; // 获取银行列表
	/**
	 * Posted by verifyAccount (id 6), which sends up to four optional image fields.
	 */
	public static String newAttestationUrl = "/PhonePospInterface/NewAttestationServlet"; // APP保存认证
	/**
	 * Posted by uploadSignImage (id 7) with the picture as Base64 text.
	 */
	public static String upSinImageUrl = "/PhonePospInterface/UpSinImage"; // 上传图片
	/**
	 * Posted by queryBalance (id 8), which sends the account under the key "saru".
	 */
	public static String saruQueryMoneyUrl = "/PhonePospInterface/SaruQueryMoney"; // 查询SARU余额
	/**
	 * Posted by loadTradeInfo (id 9), which expects a single object back, not a list.
	 */
	public static String bankCardConsumerWaterUrl = "/PhonePospInterface/BankCardConsumerWater"; // 查询银行卡流水
	/**
	 * Posted by checkAppVersion (id 10) with the fixed field appType=Android.
	 */
	public static String getAppVersionUrl = "/PhonePospInterface/GetAppVersionServlet"; // 检测是否有新版本
	public static String modifyPassUrl = "/PhonePospInterface/ModifyPass"; // 修改密码
	public static String getStateUrl = "/PhonePospInterface/GetStateServlet"; // 查询账号状态
	/**
	 * Posted by queryBranches (id 13).
	 */
	public static String bankBranchNumUrl = "/PhonePospInterface/BankBranchNumServlet"; // 获取银行支行
	/**
	 * Posted by queryBankInfo, which also reports under id 13.
	 */
	public static String merchantInfoUrl = "/PhonePospInterface/MerchantInfoServlet"; // 查询账号信息
	/**
	 * Posted by queryT0Balance (id 14).
	 */
	public static String getSracT0UseGetMoneyUrl = "/PhonePospInterface/GetSracT0useGetMoneyServlet"; // 查询T0可提现余额及费率
	public static String phoneVerifyUrl = "/PhonePospInterface/PhoneVerify"; // 获取验证码
	public static String compareVerifyCodeUrl = "/PhonePospInterface/CompareVerifyCode"; // 验证验证码
	public static String resetPasswordUrl = "/PhonePospInterface/ResetPassword"; // 重置密码
	/**
	 * Posted by t0Withdraw (id 18).
	 */
	public static String getSracT0ThingUrl = "/PhonePospInterface/GetSracT0ThingServlet"; // T0提现
	public static String getSracT0ResultUrl = "/PhonePospInterface/GetSracT0ResultServlet"; // T0提现结果查询
	public static String getSracT0RateJudgeUrl = "/PhonePospInterface/GetSracT0RateJudgeServlet"; // 提现费率判定
	/**
	 * Posted by loadT0Water (id 20).
	 */
	public static String getSracT0ThingWaterUrl = "/PhonePospInterface/GetSracT0ThingWaterServlet"; // T0提现流水
	public static String getSracTransferChangeUrl = "/PhonePospInterface/GetSracTransferChangeServlet"; // 转账到零钱包
	/**
	 * Posted by transfer (id 23), which carries the SMS code with the transfer itself.
	 */
	public static String getSracTransferUrl = "/PhonePospInterface/GetSracTransferServlet"; // 转账到银行卡
	/**
	 * Posted by verifyTransferSms (id 22), which sends only the account.
	 */
	public static String transferMessageVerifyUrl = "/PhonePospInterface/TransferMessageVerify"; // 转账到银行卡短信校验
	public static String creditPaymentQueryUrl = "/PhonePospInterface/CreditPaymentQueryServlet"; // 查询信用卡
	public static String creditPaymentAddUrl = "/PhonePospInterface/CreditPaymentAddServlet"; // 信用卡添加
	public static String creditPaymentDeleteUrl = "/PhonePospInterface/CreditPaymentDeleteServlet"; // 信用卡删除
	public static String bbPosBankCardCheckUrl = "/PhonePospInterface/BBPosBankCardCheckServlet"; // 信用卡校验
	public static String creditPaymentWaterUrl = "/PhonePospInterface/CreditPaymentWaterServlet"; // 信用卡流水
	public static String getSracTransferWaterUrl = "/PhonePospInterface/GetSracTransferWaterServlet"; // 转账流水
	/**
	 * Posted by noCardSubmitPay (id 30), the no-card step that carries the card number, CVV2 and
	 * expiry.
	 */
	public static String freeCardPaySubmitUrl = "/PhonePospInterface/FreeCardPaySubmitServlet"; // 无卡支付--提交支付
	/**
	 * Posted by getNoCardVerifyCode (id 31) with only an order id.
	 */
	public static String freeCardPaySendMessageUrl = "/PhonePospInterface/FreeCardPaySendMessageServlet"; // 无卡支付--获取验证码
	/**
	 * Posted by noCardConfirmPay (id 32) with account, order id and code.
	 */
	public static String freeCardPayConfirmUrl = "/PhonePospInterface/FreeCardPayConfirmServlet"; // 无卡支付--确认提交
	public static String freeCardPayWaterUrl = "/PhonePospInterface/FreeCardPayWaterServlet"; // 无卡支付--无卡流水
	public static String micropayUrl = "/PhonePospInterface/MicropayServlet"; // 微信小额收款
	public static String aliMicropayUrl = "/PhonePospInterface/AliMicropayServlet"; // 支付宝小额收款
	public static String facePayQueryUrl = "/PhonePospInterface/FacePayQueryServlet"; // 微信订单查询
	public static String facePayUrl = "/PhonePospInterface/FacePayServlet"; // 微信当面付
	public static String aliFacePayUrl = "/PhonePospInterface/AliFacePayServlet"; // 支付宝当面付
	public static String aliPayQueryUrl = "/PhonePospInterface/AliPayQueryServlet"; // 支付宝订单查询
	public static String investFcialBuyDetailUrl = "/PhonePospInterface/InvestFcialBuyDetailServlet"; // 查询投资记录
	public static String investFcialCurrentMoneyUrl = "/PhonePospInterface/InvestFcialCurrentMoneyServlet"; // 查询投资人明细
	public static String investFcialProInfoUrl = "/PhonePospInterface/InvestFcialProInfoServlet"; // 查询上架产品
	public static String investFcialUrl = "/PhonePospInterface/InvestFcialServlet"; // 购买理财
	public static String wxPayInfoQueryUrl = "/PhonePospInterface/WXPayInfoQueryServlet"; // 微信所有流水查询
	public static String aliPayInfoQueryUrl = "/PhonePospInterface/AliPayInfoQueryServlet"; // 支付宝所有流水查询
	public static String appMessageUrl = "/PhonePospInterface/APPMessageServlet"; // 获取后台消息通知
	public static String appPictureUrl = "/PhonePospInterface/APPPictureServlet"; // 获取首页banner图片
	public static String wxClosePayUrl = "/PhonePospInterface/WXClosePayServlet"; // 关闭微信订单
	public static String aliClosePayUrl = "/PhonePospInterface/AliClosePayServlet"; // 关闭支付宝订单
	public static String getProvinceUrl = "/PhonePospInterface/GetProviceServlet"; // 查询省
	public static String getCityUrl = "/PhonePospInterface/GetCityServlet"; // 查询市
	/**
	 * Posted by queryNoCardOrderStatus (id 52).
	 */
	public static String freeCardPayFinalResultUrl = "/PhonePospInterface/FreeCardPayFinalResultServlet"; // 无卡支付--订单状态查询
	/**
	 * Posted by queryNoCardStatus (id 53).
	 */
	public static String freeCardDebitPaySubmitUrl = "/PhonePospInterface/FreeCardDebitPaySubmitServlet"; // 无卡支付--储蓄卡支付
	public static String getSracDaiKuanUrl = "/PhonePospInterface/GetSracDaiKuanServlet"; // 贷款
	public static String investFcialCalBuyPreProfitUrl = "/PhonePospInterface/InvestFcialCalBuyPreProfitServlet"; // 理财计算预期收益
	/**
	 * Posted by applyYoufuPay (id 57).
	 */
	public static String applyYoufuPayUrl = "/PhonePospInterface/ApplyYoufuPayServlet"; // 申请优付异步通知
	/**
	 * Posted by queryNoCardWater (id 58).
	 */
	public static String youfuPayQueryUrl = "/PhonePospInterface/YoufuPayQueryServlet"; // 无卡支付之流水查询
	public static String idCardCheckUrl = "/PhonePospInterface/IdCardCheckServlet"; // 身份证核验
	/**
	 * Posted by bindSn (id 60). Unlike the other paths, the servlet name here starts with a
	 * lowercase letter; keep it exactly as written.
	 */
	public static String productSnUrl = "/PhonePospInterface/productSNServlet"; // 绑定SN号

	/**
	 * Cached UserData. login and register write it from their worker threads after a 200 reply,
	 * and getUser fills it from storage when it is null. A 200 reply that parses to null sets it
	 * to null; an empty body or any other status leaves it untouched.
	 */
	private UserData user;

	/**
	 * Synchronized, so two threads racing on the first call still get a single instance; the lazy
	 * check runs under the class lock on every call.
	 */
	public static synchronized PhonePospApi getInstance2() {
		if (instance2 == null) {
			instance2 = new PhonePospApi();
		}
		return instance2;
	}

	/**
	 * 获取银行列表
	 */
	public AsyncTask loadBankList(final OperationListener listener) {
		// Stays null when the device is offline. A caller that keeps the returned task so it can
		// cancel it later must check for null first.
		AsyncTask<Void, Void, List<BankEntity>> task = null;
		// Offline branch: the listener is called at once, on the caller's own thread, with a null
		// result and 1 as the last argument. onRequestStart is never called on this path, so a
		// listener must not assume every onRequestEnd follows a start.
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(5, null, 1);
			listener.onRequestEnd(5);
		} else {
			task = new AsyncTask<Void, Void, List<BankEntity>>() {

				@Override
				protected void onPreExecute() {
					// AsyncTask runs this on the thread that calls execute, before the worker
					// starts, so whatever the listener shows here is in place before the request
					// goes out.
					listener.onRequestStart(5);
				}

				@Override
				protected List<BankEntity> doInBackground(Void... arg0) {
					// Runs on an AsyncTask worker thread. The blocking HTTP call and the Gson
					// parse both happen inside requestInBackground, off the UI thread.
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(List<BankEntity> result) {
					// Runs on the UI thread once the worker returns. If the task was cancelled,
					// AsyncTask calls onCancelled instead, so neither onSuccess nor onRequestEnd
					// reaches the listener.
					deliverResult(result);
				}

				protected List<BankEntity> requestInBackground(Void[] arg0) {
					List<BankEntity> data = null;

					// Plain concatenation of host and path. No query string is built; all fields
					// travel in the POST body.
					String url = PhonePospApi.baseUrl2 + PhonePospApi.getBankUrl;
					// No fields are added: this endpoint is posted with an empty list.
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// HttpHelper here is the same com.velvovik.library.net.HttpHelper that later
					// methods spell out in full. Only two entries of the returned Bundle are read:
					// the body text under "response" and the status under "code". The last
					// argument is null in every request of this class.
					Bundle resultBundle = HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					// The whole body is logged at error level before any check, so failed and
					// empty replies show up in logcat too.
					Log.e("hf_pay", "获取银行列表返回数据：" + result);
					// Parses only when the body is non-empty and the status is exactly 200; a 404
					// or 500 leaves data null. A 200 body holding the JSON literal null also
					// yields null, so a null result at the listener does not by itself mean the
					// transport failed.
					if (!TextUtils.isEmpty(result) && resultBundle.getInt("code") == 200) {
						Gson gson = new Gson();
						// The anonymous TypeToken subclass keeps the element type at runtime, so
						// Gson builds BankEntity objects instead of generic maps.
						data = gson.fromJson(result, new TypeToken<List<BankEntity>>() {
						}.getType());
					}

					return data;
				}

				protected void deliverResult(List<BankEntity> result) {
					// The last argument is -1 on every network path and 1 on the offline path. The
					// result is passed whether or not parsing happened.
					listener.onSuccess(5, result, -1);
					// Called after onSuccess, so a listener can drop its progress state only after
					// it has handled the data.
					listener.onRequestEnd(5);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 获取消息
	 */
	public AsyncTask loadMessages(final OperationListener listener, final int page, final int count) {
		// Id 46; pages through messages from appMessageUrl.
		AsyncTask<Void, Void, ArrayList<MessageData>> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(46, null, 1);
			listener.onRequestEnd(46);
		} else {
			task = new AsyncTask<Void, Void, ArrayList<MessageData>>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(46);
				}

				@Override
				protected ArrayList<MessageData> doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ArrayList<MessageData> result) {
					deliverResult(result);
				}

				protected ArrayList<MessageData> requestInBackground(Void[] arg0) {
					ArrayList<MessageData> data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.appMessageUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();
					// Paging values are sent as decimal text; page 2 and count 20 go out as "2"
					// and "20". No range check is made here, so zero or negative values reach the
					// server as given.
					paramMap.add(new BasicNameValuePair("page", String.valueOf(page)));
					paramMap.add(new BasicNameValuePair("count", String.valueOf(count)));

					Bundle resultBundle = HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "获取消息返回数据：" + result);
					if (!TextUtils.isEmpty(result) && resultBundle.getInt("code") == 200) {
						Gson gson = new Gson();
						// Gson is asked for ArrayList directly, so the parsed object already
						// matches the declared type and does not depend on Gson's default List
						// implementation.
						data = gson.fromJson(result, new TypeToken<ArrayList<MessageData>>() {
						}.getType());
					}

					return data;
				}

				protected void deliverResult(ArrayList<MessageData> result) {
					// Delivered on the UI thread under id 46, with -1 as on every network path.
					listener.onSuccess(46, result, -1);
					listener.onRequestEnd(46);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 身份证核验
	 */
	public AsyncTask loadIdCardUser(final OperationListener listener, final String idCard) {
		// Id 59. The reply is parsed as UserData, the same type login returns, but this method
		// neither caches it nor saves it.
		AsyncTask<Void, Void, UserData> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(59, null, 1);
			listener.onRequestEnd(59);
		} else {
			task = new AsyncTask<Void, Void, UserData>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(59);
				}

				@Override
				protected UserData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(UserData result) {
					deliverResult(result);
				}

				protected UserData requestInBackground(Void[] arg0) {
					UserData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.idCardCheckUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();
					// The ID number goes out under the lowercase key "idcard", the same key
					// verifyAccount and queryNoCardStatus use.
					paramMap.add(new BasicNameValuePair("idcard", idCard));

					Bundle resultBundle = HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "身份证信息返回数据：" + result);
					if (!TextUtils.isEmpty(result) && resultBundle.getInt("code") == 200) {
						// A single JSON object is expected, so the plain class is enough and no
						// TypeToken is needed.
						data = new Gson().fromJson(result, UserData.class);
					}

					return data;
				}

				protected void deliverResult(UserData result) {
					// An absent, failed or null-parsing reply all arrive here as null with -1.
					listener.onSuccess(59, result, -1);
					listener.onRequestEnd(59);
				}

			}.execute();
		}
		return task;
	}

	/**
	 * T0流水查询
	 */
	public AsyncTask loadT0Water(final OperationListener listener, final String saruLruid, final int page,
			final int count) {
		// Id 20. saruLruid selects the account, and page and count step through its T0 withdrawal
		// records.
		AsyncTask<Void, Void, ArrayList<T0WaterData>> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(20, null, 1);
			listener.onRequestEnd(20);
		} else {
			task = new AsyncTask<Void, Void, ArrayList<T0WaterData>>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(20);
				}

				@Override
				protected ArrayList<T0WaterData> doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ArrayList<T0WaterData> result) {
					deliverResult(result);
				}

				protected ArrayList<T0WaterData> requestInBackground(Void[] arg0) {
					ArrayList<T0WaterData> data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.getSracT0ThingWaterUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// This account key is "saruLruid". Other endpoints expect "saru", "saruLruId"
					// or "saru_lruid", so each key must stay exactly as its own method writes it.
					paramMap.add(new BasicNameValuePair("saruLruid", saruLruid));
					// Page and count are ints turned into text; page 1 with count 10 sends "1" and
					// "10".
					paramMap.add(new BasicNameValuePair("page", String.valueOf(page)));
					paramMap.add(new BasicNameValuePair("count", String.valueOf(count)));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "T0取现流水：" + result);
					// The empty branch is the failure case and only the else branch parses. It is
					// the same test loadBankList writes the other way round.
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// The token asks for List, yet the value is stored in an ArrayList. This
						// works because Gson builds an ArrayList for a List type by default, so
						// switching the token to another collection type would break this
						// assignment at runtime.
						data = gson.fromJson(result, new TypeToken<List<T0WaterData>>() {
						}.getType());
					}

					return data;
				}

				protected void deliverResult(ArrayList<T0WaterData> result) {
					// Delivered under id 20.
					listener.onSuccess(20, result, -1);
					listener.onRequestEnd(20);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 无卡支付--流水查询
	 */
	public AsyncTask queryNoCardWater(final OperationListener listener, final String saruLruid, final String page,
			final String count) {
		// Id 58. Unlike the other paged queries, page and count arrive as strings and are sent
		// untouched, so the caller decides their text form.
		AsyncTask<Void, Void, ArrayList<NoCardData>> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(58, null, 1);
			listener.onRequestEnd(58);
		} else {
			task = new AsyncTask<Void, Void, ArrayList<NoCardData>>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(58);
				}

				@Override
				protected ArrayList<NoCardData> doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ArrayList<NoCardData> result) {
					deliverResult(result);
				}

				protected ArrayList<NoCardData> requestInBackground(Void[] arg0) {
					ArrayList<NoCardData> data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.youfuPayQueryUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// This endpoint takes the account under the underscored key "saru_lruid", as
					// applyYoufuPay does, not "saruLruid".
					paramMap.add(new BasicNameValuePair("saru_lruid", saruLruid));
					paramMap.add(new BasicNameValuePair("page", page));
					paramMap.add(new BasicNameValuePair("count", count));

					Bundle resultBundle = HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "无卡支付流水查询返回数据" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// The reply must be a JSON array; its elements become NoCardData entries.
						data = gson.fromJson(result, new TypeToken<ArrayList<NoCardData>>() {
						}.getType());
					}

					return data;
				}

				protected void deliverResult(ArrayList<NoCardData> result) {
					// Delivered under id 58.
					listener.onSuccess(58, result, -1);
					listener.onRequestEnd(58);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 查询交易记录
	 */
	public AsyncTask loadTradeInfo(final OperationListener listener, final String saru, final int type,
			final int page, final int count) {
		// Id 9. The reply is one TradeInfoData object rather than a list, even though page and
		// count are sent.
		AsyncTask<Void, Void, TradeInfoData> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(9, null, 1);
			listener.onRequestEnd(9);
		} else {
			task = new AsyncTask<Void, Void, TradeInfoData>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(9);
				}

				@Override
				protected TradeInfoData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(TradeInfoData result) {
					deliverResult(result);
				}

				protected TradeInfoData requestInBackground(Void[] arg0) {
					TradeInfoData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.bankCardConsumerWaterUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					paramMap.add(new BasicNameValuePair("saru", saru));
					// type, page and count are ints turned into text; type 1, page 1 and count 15
					// become "1", "1" and "15".
					paramMap.add(new BasicNameValuePair("type", String.valueOf(type)));
					paramMap.add(new BasicNameValuePair("page", String.valueOf(page)));
					paramMap.add(new BasicNameValuePair("count", String.valueOf(count)));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "流水账单查询返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// Parsed as a single object, so any paging data comes back inside
						// TradeInfoData.
						data = gson.fromJson(result, TradeInfoData.class);
					}

					return data;
				}

				protected void deliverResult(TradeInfoData data) {
					// The null check guards only the extra log line, since calling toString on a
					// null result would throw before the listener heard anything.
					if (data != null) {
						Log.e("hf_pay", data.toString());
					}
					// The listener still gets the call when data is null.
					listener.onSuccess(9, data, -1);
					listener.onRequestEnd(9);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 绑定SN号
	 */
	public AsyncTask bindSn(final OperationListener listener, final String sn, final String saru) {
		// Id 60. The reply is read as UserData, but unlike login nothing is cached or saved here.
		AsyncTask<Void, Void, UserData> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(60, null, 1);
			listener.onRequestEnd(60);
		} else {
			task = new AsyncTask<Void, Void, UserData>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(60);
				}

				@Override
				protected UserData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(UserData result) {
					deliverResult(result);
				}

				protected UserData requestInBackground(Void[] arg0) {
					UserData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.productSnUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// The serial and the account go out as "sn" and "saru".
					paramMap.add(new BasicNameValuePair("sn", sn));
					paramMap.add(new BasicNameValuePair("saru", saru));

					Bundle resultBundle = HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "绑定SN号返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, UserData.class);
					}

					return data;
				}

				protected void deliverResult(UserData data) {
					// Delivered under id 60 whether or not a user came back.
					listener.onSuccess(60, data, -1);
					listener.onRequestEnd(60);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 登录
	 */
	public AsyncTask login(final OperationListener listener, final String phone, final String password,
			final String brand) {
		// Id 3. On a 200 reply the parsed UserData becomes the shared user field and is written to
		// storage through AccountUtils, so getUser returns it afterwards without another request.
		AsyncTask<Void, Void, UserData> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(3, null, 1);
			listener.onRequestEnd(3);
		} else {
			task = new AsyncTask<Void, Void, UserData>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(3);
				}

				@Override
				protected UserData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(UserData result) {
					deliverResult(result);
				}

				protected UserData requestInBackground(Void[] arg0) {
					UserData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.signInUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// Phone and password are sent as plain form values; nothing here hashes or
					// encodes them.
					paramMap.add(new BasicNameValuePair("phone", phone));
					paramMap.add(new BasicNameValuePair("password", password));
					// brand is sent under the key "barnd"; keep the key exactly as written.
					paramMap.add(new BasicNameValuePair("barnd", brand));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "登陆返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// This assigns the shared field from the worker thread. A reply that
						// parses to null sets user to null as well.
						user = gson.fromJson(result, UserData.class);
						if (user != null) {
							// Only a non-null user is saved, using the application-wide context
							// from CustomApplication, so a null parse never overwrites what is
							// already stored.
							AccountUtils.saveUserData(CustomApplication.getInstance(), user);
						}
						// The listener receives the very object held in user, so changes it makes
						// to that object also show in later getUser calls.
						data = user;
					}

					return data;
				}

				protected void deliverResult(UserData result) {
					// Delivered under id 3 after the cache and storage have been updated, so the
					// listener may call getUser right away.
					listener.onSuccess(3, result, -1);
					listener.onRequestEnd(3);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 信用卡添加
	 */
	public AsyncTask addCreditCard(final OperationListener listener, final String creditName, final String cardNum,
			final String saruLruid, final String bankName) {
		// Id 25.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(25, null, 1);
			listener.onRequestEnd(25);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(25);
				}

				@Override
				protected ResponseResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected ResponseResult requestInBackground(Void[] arg0) {
					ResponseResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.creditPaymentAddUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// Fields go out in this order, not parameter order: account first, then holder
					// name, card number and bank name.
					paramMap.add(new BasicNameValuePair("saruLruid", saruLruid));
					paramMap.add(new BasicNameValuePair("creditName", creditName));
					paramMap.add(new BasicNameValuePair("cardNum", cardNum));
					paramMap.add(new BasicNameValuePair("bankName", bankName));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "信用卡添加返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// The reply is a ResponseResult; an empty or non-200 reply gives null
						// instead.
						data = gson.fromJson(result, ResponseResult.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 25.
					listener.onSuccess(25, result, -1);
					listener.onRequestEnd(25);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 无卡支付 提交
	 */
	public AsyncTask noCardSubmitPay(final OperationListener listener, final String saruLruid, final String amount,
			final String cardNo, final String phone, final String cvv2, final String validThru) {
		// Id 30. This is the only no-card step that sends the card number, CVV2 and expiry.
		// getNoCardVerifyCode and noCardConfirmPay work from an order id alone, which the caller
		// must already hold.
		AsyncTask<Void, Void, NoCardCheckData> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(30, null, 1);
			listener.onRequestEnd(30);
		} else {
			task = new AsyncTask<Void, Void, NoCardCheckData>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(30);
				}

				@Override
				protected NoCardCheckData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(NoCardCheckData result) {
					deliverResult(result);
				}

				protected NoCardCheckData requestInBackground(Void[] arg0) {
					NoCardCheckData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.freeCardPaySubmitUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					paramMap.add(new BasicNameValuePair("saruLruid", saruLruid));
					paramMap.add(new BasicNameValuePair("amount", amount));
					paramMap.add(new BasicNameValuePair("phone", phone));
					// The card fields use the lowercase keys "cardno" and "validthru", while cvv2
					// keeps its name. amount and validThru are passed exactly as the caller
					// formatted them.
					paramMap.add(new BasicNameValuePair("cardno", cardNo));
					paramMap.add(new BasicNameValuePair("cvv2", cvv2));
					paramMap.add(new BasicNameValuePair("validthru", validThru));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "无卡支付--提交支付接口返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// Parsed as NoCardCheckData, the same type queryNoCardStatus returns.
						data = gson.fromJson(result, NoCardCheckData.class);
					}

					return data;
				}

				protected void deliverResult(NoCardCheckData result) {
					// Delivered under id 30.
					listener.onSuccess(30, result, -1);
					listener.onRequestEnd(30);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 转账到银行卡
	 */
	public AsyncTask transfer(final OperationListener listener, final String saruLruid, final String getMoney,
			final String bank, final String bankfz, final String bankCardNo, final String zzname,
			final String verifyCode) {
		// Id 23. All seven values are strings passed through without checks, including the amount
		// in getMoney and the SMS code in verifyCode.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(23, null, 1);
			listener.onRequestEnd(23);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(23);
				}

				@Override
				protected ResponseResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected ResponseResult requestInBackground(Void[] arg0) {
					ResponseResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.getSracTransferUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					paramMap.add(new BasicNameValuePair("saruLruid", saruLruid));
					paramMap.add(new BasicNameValuePair("getMoney", getMoney));
					paramMap.add(new BasicNameValuePair("bank", bank));
					paramMap.add(new BasicNameValuePair("bankfz", bankfz));
					paramMap.add(new BasicNameValuePair("bankCardNo", bankCardNo));
					paramMap.add(new BasicNameValuePair("zzname", zzname));
					// The SMS code travels with the transfer itself; verifyTransferSms, id 22,
					// posts only the account and takes no code.
					paramMap.add(new BasicNameValuePair("verifyCode", verifyCode));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "转账返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// The reply is a ResponseResult.
						data = gson.fromJson(result, ResponseResult.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 23.
					listener.onSuccess(23, result, -1);
					listener.onRequestEnd(23);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 申请贷款
	 */
	public AsyncTask applyLoan(final OperationListener listener, final String phone, final String userName,
			final String sex, final String saruLruid, final String realAge, final String inCity, final String salary,
			final String money) {
		// Id 54. The task is declared over ResponseResult, but doInBackground and
		// requestInBackground return NoCardCheckData. Java accepts that covariant override only
		// because NoCardCheckData is a subtype of ResponseResult, so onPostExecute receives the
		// parsed NoCardCheckData typed as its parent.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(54, null, 1);
			listener.onRequestEnd(54);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(54);
				}

				@Override
				protected NoCardCheckData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected NoCardCheckData requestInBackground(Void[] arg0) {
					NoCardCheckData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.getSracDaiKuanUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// Eight string fields are sent as given. The city goes out under the lowercase
					// key "incity" and the age under "realAge".
					paramMap.add(new BasicNameValuePair("saruLruid", saruLruid));
					paramMap.add(new BasicNameValuePair("userName", userName));
					paramMap.add(new BasicNameValuePair("phone", phone));
					paramMap.add(new BasicNameValuePair("sex", sex));
					paramMap.add(new BasicNameValuePair("realAge", realAge));
					paramMap.add(new BasicNameValuePair("incity", inCity));
					paramMap.add(new BasicNameValuePair("salary", salary));
					paramMap.add(new BasicNameValuePair("money", money));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "贷款返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// Parsed with the subtype's class, so its extra fields are filled even
						// though the listener sees the parent type.
						data = gson.fromJson(result, NoCardCheckData.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 54.
					listener.onSuccess(54, result, -1);
					listener.onRequestEnd(54);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 收款
	 */
	public AsyncTask receivePayment(final OperationListener listener, final String saru, final String term,
			final String reserved, final String liushui, final String pici, final String money,
			final String trackData, final String psamNo, final String encOnlineMessage, final String c47,
			final String c23, final String c14, final String passInfo, final String xyk) {
		// Id 1. The card fields are forwarded as the caller supplied them; this method does no
		// encryption, padding or format check of its own.
		AsyncTask<Void, Void, NetResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(1, null, 1);
			listener.onRequestEnd(1);
		} else {
			task = new AsyncTask<Void, Void, NetResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(1);
				}

				@Override
				protected NetResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(NetResult result) {
					deliverResult(result);
				}

				protected NetResult requestInBackground(Void[] arg0) {
					NetResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.bbPosBankCardConsumerUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					paramMap.add(new BasicNameValuePair("saru", saru));
					paramMap.add(new BasicNameValuePair("term", term));
					// BankMark is the fixed text "1" on every call and comes from no argument.
					paramMap.add(new BasicNameValuePair("BankMark", "1"));
					paramMap.add(new BasicNameValuePair("liushui", liushui));
					paramMap.add(new BasicNameValuePair("pici", pici));
					paramMap.add(new BasicNameValuePair("money", money));
					paramMap.add(new BasicNameValuePair("trackData", trackData));
					paramMap.add(new BasicNameValuePair("psamNo", psamNo));
					paramMap.add(new BasicNameValuePair("encOnlineMessage", encOnlineMessage));
					paramMap.add(new BasicNameValuePair("c47", c47));
					paramMap.add(new BasicNameValuePair("c23", c23));
					paramMap.add(new BasicNameValuePair("c14", c14));
					// passInfo goes out under the lowercase key "passinfo".
					paramMap.add(new BasicNameValuePair("passinfo", passInfo));
					// xyk is optional: when it is null or empty the field is left out of the form
					// entirely rather than sent blank.
					if (!TextUtils.isEmpty(xyk)) {
						paramMap.add(new BasicNameValuePair("xyk", xyk));
					}

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "收款返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// Parsed as NetResult, a type no other method here uses.
						data = gson.fromJson(result, NetResult.class);
					}

					return data;
				}

				protected void deliverResult(NetResult result) {
					// Delivered under id 1.
					listener.onSuccess(1, result, -1);
					listener.onRequestEnd(1);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 验证账户
	 */
	public AsyncTask verifyAccount(final OperationListener listener, final String shenfenz, final String shenfenf,
			final String shenfenq, final String yinhangka, final String name, final String cardId,
			final String branch, final String saruName, final String unionNo, final int provinceId, final int cityId,
			final String accountName, final String card, final String bankId, final String idCard) {
		// Id 6. provinceId and cityId are ints sent as decimal text, so 11 and 1101 become "11"
		// and "1101". Every other value is a string forwarded as given.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(6, null, 1);
			listener.onRequestEnd(6);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(6);
				}

				@Override
				protected ResponseResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected ResponseResult requestInBackground(Void[] arg0) {
					ResponseResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.newAttestationUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					paramMap.add(new BasicNameValuePair("name", name));
					// branch goes out under "zhihang" and unionNo under "lianhanghao"; keep those
					// keys as written.
					paramMap.add(new BasicNameValuePair("zhihang", branch));
					paramMap.add(new BasicNameValuePair("saruName", saruName));
					paramMap.add(new BasicNameValuePair("lianhanghao", unionNo));
					paramMap.add(new BasicNameValuePair("cardId", cardId));
					paramMap.add(new BasicNameValuePair("province_id", String.valueOf(provinceId)));
					paramMap.add(new BasicNameValuePair("city_id", String.valueOf(cityId)));
					// The four image fields are optional. Passing null or an empty string for one
					// leaves that key out of the form, while the text fields are always sent.
					if (!TextUtils.isEmpty(shenfenz)) {
						paramMap.add(new BasicNameValuePair("shenfenz", shenfenz));
					}
					if (!TextUtils.isEmpty(shenfenf)) {
						paramMap.add(new BasicNameValuePair("shenfenf", shenfenf));
					}
					if (!TextUtils.isEmpty(shenfenq)) {
						paramMap.add(new BasicNameValuePair("shenfenq", shenfenq));
					}
					if (!TextUtils.isEmpty(yinhangka)) {
						paramMap.add(new BasicNameValuePair("yinhangka", yinhangka));
					}
					paramMap.add(new BasicNameValuePair("accountName", accountName));
					paramMap.add(new BasicNameValuePair("card", card));
					paramMap.add(new BasicNameValuePair("bankId", bankId));
					// card and the ID number are separate fields, sent under "card" and "idcard".
					paramMap.add(new BasicNameValuePair("idcard", idCard));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "账户认证返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, ResponseResult.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 6.
					listener.onSuccess(6, result, -1);
					listener.onRequestEnd(6);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 签名照片上传
	 */
	public AsyncTask uploadSignImage(final OperationListener listener, final byte[] image, final String reference) {
		// Id 7.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(7, null, 1);
			listener.onRequestEnd(7);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(7);
				}

				@Override
				protected ResponseResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected ResponseResult requestInBackground(Void[] arg0) {
					ResponseResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.upSinImageUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// The raw bytes are Base64-encoded with Base64.DEFAULT, which breaks the
					// output with a newline every 76 characters. The ASCII text becomes the
					// "image" value; for example, 57 input bytes fill exactly one 76-character
					// line.
					paramMap.add(new BasicNameValuePair("image", new String(Base64.encode(image, Base64.DEFAULT))));
					// reference is sent under the key "cankaohao".
					paramMap.add(new BasicNameValuePair("cankaohao", reference));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "账户认证返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// The reply is a ResponseResult.
						data = gson.fromJson(result, ResponseResult.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 7.
					listener.onSuccess(7, result, -1);
					listener.onRequestEnd(7);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 检测版本
	 */
	public AsyncTask checkAppVersion(final OperationListener listener) {
		// Id 10.
		AsyncTask<Void, Void, AndroidVersion> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(10, null, 1);
			listener.onRequestEnd(10);
		} else {
			task = new AsyncTask<Void, Void, AndroidVersion>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(10);
				}

				@Override
				protected AndroidVersion doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(AndroidVersion result) {
					deliverResult(result);
				}

				protected AndroidVersion requestInBackground(Void[] arg0) {
					AndroidVersion data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.getAppVersionUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// The platform tag is fixed to "Android" and no installed version number is
					// sent, so any comparison is left to the caller using the returned
					// AndroidVersion.
					paramMap.add(new BasicNameValuePair("appType", "Android"));

					Bundle resultBundle = HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "检查版本返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// Parsed as a single AndroidVersion object.
						data = gson.fromJson(result, AndroidVersion.class);
					}

					return data;
				}

				protected void deliverResult(AndroidVersion result) {
					// Delivered under id 10.
					listener.onSuccess(10, result, -1);
					listener.onRequestEnd(10);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 查询Saru余额
	 */
	public AsyncTask queryBalance(final OperationListener listener, final String saru) {
		// Id 8.
		AsyncTask<Void, Void, SaruEntity> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(8, null, 1);
			listener.onRequestEnd(8);
		} else {
			task = new AsyncTask<Void, Void, SaruEntity>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(8);
				}

				@Override
				protected SaruEntity doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(SaruEntity result) {
					deliverResult(result);
				}

				protected SaruEntity requestInBackground(Void[] arg0) {
					SaruEntity data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.saruQueryMoneyUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// This endpoint takes the account under "saru", not the "saruLruid" key used
					// by the T0 and transfer calls.
					paramMap.add(new BasicNameValuePair("saru", saru));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "账户余额查询返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// The balance comes back as one SaruEntity.
						data = gson.fromJson(result, SaruEntity.class);
					}

					return data;
				}

				protected void deliverResult(SaruEntity result) {
					// Delivered under id 8.
					listener.onSuccess(8, result, -1);
					listener.onRequestEnd(8);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 查询信用卡流水
	 */
	public AsyncTask queryCreditWater(final OperationListener listener, final String saruLruid, final int page,
			final int count) {
		// Id 28. It uses the same paging scheme as loadT0Water, but the reply is parsed straight
		// into an ArrayList token.
		AsyncTask<Void, Void, ArrayList<CreditWaterData>> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(28, null, 1);
			listener.onRequestEnd(28);
		} else {
			task = new AsyncTask<Void, Void, ArrayList<CreditWaterData>>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(28);
				}

				@Override
				protected ArrayList<CreditWaterData> doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ArrayList<CreditWaterData> result) {
					deliverResult(result);
				}

				protected ArrayList<CreditWaterData> requestInBackground(Void[] arg0) {
					ArrayList<CreditWaterData> data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.creditPaymentWaterUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					paramMap.add(new BasicNameValuePair("saruLruid", saruLruid));
					// page 3 with count 10 goes out as "3" and "10".
					paramMap.add(new BasicNameValuePair("page", String.valueOf(page)));
					paramMap.add(new BasicNameValuePair("count", String.valueOf(count)));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "信用卡流水返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, new TypeToken<ArrayList<CreditWaterData>>() {
						}.getType());
					}

					return data;
				}

				protected void deliverResult(ArrayList<CreditWaterData> result) {
					// Delivered under id 28.
					listener.onSuccess(28, result, -1);
					listener.onRequestEnd(28);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 注册
	 */
	public AsyncTask register(final OperationListener listener, final String phone, final String password) {
		// Id 4. The reply is handled the same way as in login: a parsed user replaces the shared
		// field and is saved, so getUser returns that user afterwards.
		AsyncTask<Void, Void, UserData> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(4, null, 1);
			listener.onRequestEnd(4);
		} else {
			task = new AsyncTask<Void, Void, UserData>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(4);
				}

				@Override
				protected UserData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(UserData result) {
					deliverResult(result);
				}

				protected UserData requestInBackground(Void[] arg0) {
					UserData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.registerUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();
					// Only phone and password are sent; unlike login there is no brand field.
					paramMap.add(new BasicNameValuePair("phone", phone));
					paramMap.add(new BasicNameValuePair("password", password));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "注册返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// Same rule as login: a 200 reply that parses to null clears user, and
						// other failures leave it.
						user = gson.fromJson(result, UserData.class);
						if (user != null) {
							// Saved only when non-null, so stored data survives a null parse.
							AccountUtils.saveUserData(CustomApplication.getInstance(), user);
						}
						data = user;
					}

					return data;
				}

				protected void deliverResult(UserData result) {
					// Delivered under id 4 after the cache is updated.
					listener.onSuccess(4, result, -1);
					listener.onRequestEnd(4);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 修改密码
	 */
	public AsyncTask changePassword(final OperationListener listener, final String saru, final String oldPass,
			final String newPass) {
		// Id 11.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(11, null, 1);
			listener.onRequestEnd(11);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(11);
				}

				@Override
				protected ResponseResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected ResponseResult requestInBackground(Void[] arg0) {
					ResponseResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.modifyPassUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();
					paramMap.add(new BasicNameValuePair("saru", saru));
					// The old and new passwords go out as "oldpass" and "newpass" in plain form
					// values; nothing is hashed here.
					paramMap.add(new BasicNameValuePair("oldpass", oldPass));
					paramMap.add(new BasicNameValuePair("newpass", newPass));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "修改密码返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, ResponseResult.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 11.
					listener.onSuccess(11, result, -1);
					listener.onRequestEnd(11);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 购买理财
	 */
	public AsyncTask buyWealth(final OperationListener listener, final String saruLruid, final String investMoney,
			final String annRate, final String proId) {
		// Id 43.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(43, null, 1);
			listener.onRequestEnd(43);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(43);
				}

				@Override
				protected ResponseResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected ResponseResult requestInBackground(Void[] arg0) {
					ResponseResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.investFcialUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();
					paramMap.add(new BasicNameValuePair("saruLruid", saruLruid));
					// The amount key is spelled "investMoeny", the same spelling calcWealthProfit
					// uses; keep it as written.
					paramMap.add(new BasicNameValuePair("investMoeny", investMoney));
					paramMap.add(new BasicNameValuePair("annRate", annRate));
					// The rate and product id are sent as the caller's text, unconverted.
					paramMap.add(new BasicNameValuePair("proId", proId));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "购买理财返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, ResponseResult.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 43.
					listener.onSuccess(43, result, -1);
					listener.onRequestEnd(43);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 无卡支付 状态查询
	 */
	public AsyncTask queryNoCardStatus(final OperationListener listener, final String phone, final String amount,
			final String cardNo, final String saruLruid, final String idCard, final String owner) {
		// Id 53. Posts phone, amount, card number, account, ID number and owner to
		// freeCardDebitPaySubmitUrl and parses the reply as NoCardCheckData, like noCardSubmitPay.
		// Unlike that call, it sends no CVV2 or expiry.
		AsyncTask<Void, Void, NoCardCheckData> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(53, null, 1);
			listener.onRequestEnd(53);
		} else {
			task = new AsyncTask<Void, Void, NoCardCheckData>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(53);
				}

				@Override
				protected NoCardCheckData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(NoCardCheckData result) {
					deliverResult(result);
				}

				protected NoCardCheckData requestInBackground(Void[] arg0) {
					NoCardCheckData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.freeCardDebitPaySubmitUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					paramMap.add(new BasicNameValuePair("phone", phone));
					paramMap.add(new BasicNameValuePair("amount", amount));
					// The card number uses the lowercase key "cardno", as in noCardSubmitPay.
					paramMap.add(new BasicNameValuePair("cardno", cardNo));
					paramMap.add(new BasicNameValuePair("saruLruid", saruLruid));
					paramMap.add(new BasicNameValuePair("idcard", idCard));
					paramMap.add(new BasicNameValuePair("owner", owner));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "无储蓄卡支付订单状态查询返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, NoCardCheckData.class);
					}

					return data;
				}

				protected void deliverResult(NoCardCheckData result) {
					// Delivered under id 53.
					listener.onSuccess(53, result, -1);
					listener.onRequestEnd(53);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 获取上架产品
	 */
	public AsyncTask loadProducts(final OperationListener listener) {
		// Id 42.
		AsyncTask<Void, Void, ArrayList<ProductData>> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(42, null, 1);
			listener.onRequestEnd(42);
		} else {
			task = new AsyncTask<Void, Void, ArrayList<ProductData>>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(42);
				}

				@Override
				protected ArrayList<ProductData> doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ArrayList<ProductData> result) {
					deliverResult(result);
				}

				protected ArrayList<ProductData> requestInBackground(Void[] arg0) {
					ArrayList<ProductData> data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.investFcialProInfoUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// No fields are sent: the product list does not depend on any argument.
					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);
					String result = resultBundle.getString("response");

					Log.e("hf_pay", "上架产品返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// The reply is a JSON array read into ArrayList<ProductData>.
						data = gson.fromJson(result, new TypeToken<ArrayList<ProductData>>() {
						}.getType());
					}

					return data;
				}

				protected void deliverResult(ArrayList<ProductData> result) {
					// Delivered under id 42.
					listener.onSuccess(42, result, -1);
					listener.onRequestEnd(42);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 检测账户是否已认证
	 */
	public AsyncTask checkAccountAuth(final OperationListener listener, final String saru) {
		// Id 12. Posts the account under "saru" to getStateUrl and reads the reply as
		// ResponseResult.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(12, null, 1);
			listener.onRequestEnd(12);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(12);
				}

				@Override
				protected ResponseResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected ResponseResult requestInBackground(Void[] arg0) {
					ResponseResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.getStateUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();
					paramMap.add(new BasicNameValuePair("saru", saru));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "检查账户是否认证：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// A single ResponseResult comes back; null covers both failure and a null
						// body.
						data = gson.fromJson(result, ResponseResult.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 12.
					listener.onSuccess(12, result, -1);
					listener.onRequestEnd(12);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 转账流水查询
	 */
	public AsyncTask queryTransferWater(final OperationListener listener, final String saruLruid, final int page,
			final int count) {
		// Id 29.
		AsyncTask<Void, Void, ArrayList<TransAccountWaterData>> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(29, null, 1);
			listener.onRequestEnd(29);
		} else {
			task = new AsyncTask<Void, Void, ArrayList<TransAccountWaterData>>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(29);
				}

				@Override
				protected ArrayList<TransAccountWaterData> doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ArrayList<TransAccountWaterData> result) {
					deliverResult(result);
				}

				protected ArrayList<TransAccountWaterData> requestInBackground(Void[] arg0) {
					ArrayList<TransAccountWaterData> data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.getSracTransferWaterUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();
					paramMap.add(new BasicNameValuePair("saruLruid", saruLruid));
					// Paging works as in the other list queries, with the ints sent as decimal
					// text.
					paramMap.add(new BasicNameValuePair("page", String.valueOf(page)));
					paramMap.add(new BasicNameValuePair("count", String.valueOf(count)));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "转账流水返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, new TypeToken<ArrayList<TransAccountWaterData>>() {
						}.getType());
					}

					return data;
				}

				protected void deliverResult(ArrayList<TransAccountWaterData> result) {
					// Delivered under id 29.
					listener.onSuccess(29, result, -1);
					listener.onRequestEnd(29);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 查询支行
	 */
	public AsyncTask queryBranches(final OperationListener listener, final String bankName, final String bankId) {
		// Id 13.
		AsyncTask<Void, Void, List<BranchData>> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(13, null, 1);
			listener.onRequestEnd(13);
		} else {
			task = new AsyncTask<Void, Void, List<BranchData>>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(13);
				}

				@Override
				protected List<BranchData> doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(List<BranchData> result) {
					deliverResult(result);
				}

				protected List<BranchData> requestInBackground(Void[] arg0) {
					List<BranchData> data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.bankBranchNumUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();
					// Both the bank's name and its id are sent. The reply is a JSON array read
					// into a List of BranchData.
					paramMap.add(new BasicNameValuePair("bankName", bankName));
					paramMap.add(new BasicNameValuePair("bankId", bankId));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "搜索支行返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, new TypeToken<List<BranchData>>() {
						}.getType());
					}

					return data;
				}

				protected void deliverResult(List<BranchData> result) {
					// Delivered under id 13, the same id queryBankInfo uses.
					listener.onSuccess(13, result, -1);
					listener.onRequestEnd(13);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 重置密码
	 */
	public AsyncTask resetPassword(final OperationListener listener, final String phone, final String newPassF,
			final String newPassS) {
		// Id 17.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(17, null, 1);
			listener.onRequestEnd(17);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(17);
				}

				@Override
				protected ResponseResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected ResponseResult requestInBackground(Void[] arg0) {
					ResponseResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.resetPasswordUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();
					paramMap.add(new BasicNameValuePair("phone", phone));
					// Both copies of the new password are sent as given. This method does not
					// compare them, so any match check must happen before the call.
					paramMap.add(new BasicNameValuePair("newpassf", newPassF));
					paramMap.add(new BasicNameValuePair("newpasss", newPassS));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "重置密码返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, ResponseResult.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 17.
					listener.onSuccess(17, result, -1);
					listener.onRequestEnd(17);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 计算理财收益
	 */
	public AsyncTask calcWealthProfit(final OperationListener listener, final String reserved,
			final String investMoney, final String annRate, final String proId) {
		// Id 55.
		AsyncTask<Void, Void, ExpectProfitData> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(55, null, 1);
			listener.onRequestEnd(55);
		} else {
			task = new AsyncTask<Void, Void, ExpectProfitData>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(55);
				}

				@Override
				protected ExpectProfitData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ExpectProfitData result) {
					deliverResult(result);
				}

				protected ExpectProfitData requestInBackground(Void[] arg0) {
					ExpectProfitData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.investFcialCalBuyPreProfitUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();
					// Unlike buyWealth, no account is sent; only the amount, the rate and the
					// product id go out.
					paramMap.add(new BasicNameValuePair("investMoeny", investMoney));
					paramMap.add(new BasicNameValuePair("annRate", annRate));
					paramMap.add(new BasicNameValuePair("proId", proId));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "计算理财收益返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// The estimate comes back as one ExpectProfitData object.
						data = gson.fromJson(result, ExpectProfitData.class);
					}

					return data;
				}

				protected void deliverResult(ExpectProfitData result) {
					// Delivered under id 55.
					listener.onSuccess(55, result, -1);
					listener.onRequestEnd(55);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 获取首页banner
	 */
	public AsyncTask loadBanners(final OperationListener listener) {
		// Id 47.
		AsyncTask<Void, Void, ArrayList<BannerData>> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(47, null, 1);
			listener.onRequestEnd(47);
		} else {
			task = new AsyncTask<Void, Void, ArrayList<BannerData>>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(47);
				}

				@Override
				protected ArrayList<BannerData> doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ArrayList<BannerData> result) {
					deliverResult(result);
				}

				protected ArrayList<BannerData> requestInBackground(Void[] arg0) {
					ArrayList<BannerData> data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.appPictureUrl;
					// Empty field list: the banner set is fetched with no arguments.
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "获取首页banner返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, new TypeToken<ArrayList<BannerData>>() {
						}.getType());
					}

					return data;
				}

				protected void deliverResult(ArrayList<BannerData> result) {
					// Delivered under id 47.
					listener.onSuccess(47, result, -1);
					listener.onRequestEnd(47);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 获取银行卡相关信息
	 */
	public AsyncTask queryBankInfo(final OperationListener listener, final String saruLruId) {
		// Reports under id 13, the same id queryBranches uses. A listener that starts both must
		// tell their results apart by type: BankInfoData here, a List of BranchData there.
		AsyncTask<Void, Void, BankInfoData> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(13, null, 1);
			listener.onRequestEnd(13);
		} else {
			task = new AsyncTask<Void, Void, BankInfoData>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(13);
				}

				@Override
				protected BankInfoData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(BankInfoData result) {
					deliverResult(result);
				}

				protected BankInfoData requestInBackground(Void[] arg0) {
					BankInfoData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.merchantInfoUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();
					// The key here is "saruLruId" with a capital I, unlike the "saruLruid" most
					// other calls send.
					paramMap.add(new BasicNameValuePair("saruLruId", saruLruId));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "获取银行信息返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// Parsed as one BankInfoData object from merchantInfoUrl.
						data = gson.fromJson(result, BankInfoData.class);
					}

					return data;
				}

				protected void deliverResult(BankInfoData result) {
					// Delivered under id 13.
					listener.onSuccess(13, result, -1);
					listener.onRequestEnd(13);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * T0取现
	 */
	public AsyncTask t0Withdraw(final OperationListener listener, final String saruLruid, final String getMoney) {
		// Id 18.
		AsyncTask<Void, Void, T0TakeNowData> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(18, null, 1);
			listener.onRequestEnd(18);
		} else {
			task = new AsyncTask<Void, Void, T0TakeNowData>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(18);
				}

				@Override
				protected T0TakeNowData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(T0TakeNowData result) {
					deliverResult(result);
				}

				protected T0TakeNowData requestInBackground(Void[] arg0) {
					T0TakeNowData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.getSracT0ThingUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					paramMap.add(new BasicNameValuePair("saruLruid", saruLruid));
					// getMoney is sent as the caller's text with no rounding or decimal
					// formatting, so "100" and "100.00" reach the server as different values.
					paramMap.add(new BasicNameValuePair("getMoney", getMoney));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "T0取现：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, T0TakeNowData.class);
					}

					return data;
				}

				protected void deliverResult(T0TakeNowData result) {
					// Delivered under id 18.
					listener.onSuccess(18, result, -1);
					listener.onRequestEnd(18);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 信用卡校验
	 */
	public AsyncTask creditCardVerify(final OperationListener listener, final String saru, final String xyk,
			final String term) {
		// Id 27.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(27, null, 1);
			listener.onRequestEnd(27);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(27);
				}

				@Override
				protected ResponseResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected ResponseResult requestInBackground(Void[] arg0) {
					ResponseResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.bbPosBankCardCheckUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();
					// Posts the account under "saru", the card under "xyk" and the terminal under
					// "term", the same keys receivePayment uses for them.
					paramMap.add(new BasicNameValuePair("saru", saru));
					paramMap.add(new BasicNameValuePair("xyk", xyk));
					paramMap.add(new BasicNameValuePair("term", term));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "信用卡校验返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, ResponseResult.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 27.
					listener.onSuccess(27, result, -1);
					listener.onRequestEnd(27);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 查询投资人投资记录
	 */
	public AsyncTask queryInvestRecords(final OperationListener listener, final String saruLruid, final int page,
			final int count) {
		// Id 40.
		AsyncTask<Void, Void, ArrayList<ManMoneyBuiedWater>> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(40, null, 1);
			listener.onRequestEnd(40);
		} else {
			task = new AsyncTask<Void, Void, ArrayList<ManMoneyBuiedWater>>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(40);
				}

				@Override
				protected ArrayList<ManMoneyBuiedWater> doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ArrayList<ManMoneyBuiedWater> result) {
					deliverResult(result);
				}

				protected ArrayList<ManMoneyBuiedWater> requestInBackground(Void[] arg0) {
					ArrayList<ManMoneyBuiedWater> data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.investFcialBuyDetailUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();
					paramMap.add(new BasicNameValuePair("saruLruid", saruLruid));
					// page and count are ints sent as text, as in the other paged queries.
					paramMap.add(new BasicNameValuePair("page", String.valueOf(page)));
					paramMap.add(new BasicNameValuePair("count", String.valueOf(count)));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "投资购买记录返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, new TypeToken<ArrayList<ManMoneyBuiedWater>>() {
						}.getType());
					}

					return data;
				}

				protected void deliverResult(ArrayList<ManMoneyBuiedWater> result) {
					// Delivered under id 40.
					listener.onSuccess(40, result, -1);
					listener.onRequestEnd(40);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 查询省
	 */
	public AsyncTask loadProvinces(final OperationListener listener) {
		// Id 50. No fields are sent; queryCities then takes one province id as text.
		AsyncTask<Void, Void, ArrayList<ProvinceData>> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(50, null, 1);
			listener.onRequestEnd(50);
		} else {
			task = new AsyncTask<Void, Void, ArrayList<ProvinceData>>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(50);
				}

				@Override
				protected ArrayList<ProvinceData> doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ArrayList<ProvinceData> result) {
					deliverResult(result);
				}

				protected ArrayList<ProvinceData> requestInBackground(Void[] arg0) {
					ArrayList<ProvinceData> data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.getProvinceUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "查询省返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// The reply is a JSON array read into ArrayList<ProvinceData>.
						data = gson.fromJson(result, new TypeToken<ArrayList<ProvinceData>>() {
						}.getType());
					}

					return data;
				}

				protected void deliverResult(ArrayList<ProvinceData> result) {
					// Delivered under id 50.
					listener.onSuccess(50, result, -1);
					listener.onRequestEnd(50);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * T0可用余额查询
	 */
	public AsyncTask queryT0Balance(final OperationListener listener, final String saruLruid) {
		// Id 14. The reply is a single T0BalanceRateData object.
		AsyncTask<Void, Void, T0BalanceRateData> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(14, null, 1);
			listener.onRequestEnd(14);
		} else {
			task = new AsyncTask<Void, Void, T0BalanceRateData>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(14);
				}

				@Override
				protected T0BalanceRateData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(T0BalanceRateData result) {
					deliverResult(result);
				}

				protected T0BalanceRateData requestInBackground(Void[] arg0) {
					T0BalanceRateData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.getSracT0UseGetMoneyUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// Only the account is sent, under "saruLruid".
					paramMap.add(new BasicNameValuePair("saruLruid", saruLruid));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "T0可取现余额及费率查询：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, T0BalanceRateData.class);
					}

					return data;
				}

				protected void deliverResult(T0BalanceRateData result) {
					// Delivered under id 14.
					listener.onSuccess(14, result, -1);
					listener.onRequestEnd(14);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 微信交易流水查询
	 */
	public AsyncTask queryWeChatTrades(final OperationListener listener, final String deviceInfo, final int page,
			final int count) {
		// Id 44.
		AsyncTask<Void, Void, ArrayList<WeChatTradeData>> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(44, null, 1);
			listener.onRequestEnd(44);
		} else {
			task = new AsyncTask<Void, Void, ArrayList<WeChatTradeData>>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(44);
				}

				@Override
				protected ArrayList<WeChatTradeData> doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ArrayList<WeChatTradeData> result) {
					deliverResult(result);
				}

				protected ArrayList<WeChatTradeData> requestInBackground(Void[] arg0) {
					ArrayList<WeChatTradeData> data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.wxPayInfoQueryUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// These records are looked up by device_info rather than by account, as in the
					// other WeChat and Alipay calls here.
					paramMap.add(new BasicNameValuePair("device_info", deviceInfo));
					paramMap.add(new BasicNameValuePair("page", String.valueOf(page)));
					paramMap.add(new BasicNameValuePair("count", String.valueOf(count)));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "微信交易流水返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, new TypeToken<ArrayList<WeChatTradeData>>() {
						}.getType());
					}

					return data;
				}

				protected void deliverResult(ArrayList<WeChatTradeData> result) {
					// Delivered under id 44.
					listener.onSuccess(44, result, -1);
					listener.onRequestEnd(44);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 获取验证码
	 */
	public AsyncTask getVerifyCode(final OperationListener listener, final String phone, final String vCode) {
		// Id 15.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(15, null, 1);
			listener.onRequestEnd(15);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(15);
				}

				@Override
				protected ResponseResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected ResponseResult requestInBackground(Void[] arg0) {
					ResponseResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.phoneVerifyUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					paramMap.add(new BasicNameValuePair("phone", phone));
					// The second value goes out under "Vcode" with a capital V; checkVerifyCode
					// sends its code under "verifyCode".
					paramMap.add(new BasicNameValuePair("Vcode", vCode));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "获取验证码返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, ResponseResult.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 15.
					listener.onSuccess(15, result, -1);
					listener.onRequestEnd(15);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 无卡支付--确认提交
	 */
	public AsyncTask noCardConfirmPay(final OperationListener listener, final String saruLruid, final String orderId,
			final String validateCode) {
		// Id 32.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(32, null, 1);
			listener.onRequestEnd(32);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(32);
				}

				@Override
				protected ResponseResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected ResponseResult requestInBackground(Void[] arg0) {
					ResponseResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.freeCardPayConfirmUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					paramMap.add(new BasicNameValuePair("saruLruid", saruLruid));
					// Both keys are all lowercase: "orderid" and "validatecode".
					paramMap.add(new BasicNameValuePair("orderid", orderId));
					paramMap.add(new BasicNameValuePair("validatecode", validateCode));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "无卡支付--确认提交返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, ResponseResult.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 32.
					listener.onSuccess(32, result, -1);
					listener.onRequestEnd(32);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 转账到银行卡短信校验
	 */
	public AsyncTask verifyTransferSms(final OperationListener listener, final String saruLruid) {
		// Id 22.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(22, null, 1);
			listener.onRequestEnd(22);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(22);
				}

				@Override
				protected ResponseResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected ResponseResult requestInBackground(Void[] arg0) {
					ResponseResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.transferMessageVerifyUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// Only the account is sent; no code travels with this call.
					paramMap.add(new BasicNameValuePair("saruLruid", saruLruid));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "转账短信验证码校验返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, ResponseResult.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 22.
					listener.onSuccess(22, result, -1);
					listener.onRequestEnd(22);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 支付宝交易流水查询
	 */
	public AsyncTask queryAlipayTrades(final OperationListener listener, final String deviceInfo, final int page,
			final int count) {
		// Id 45. It mirrors queryWeChatTrades but posts to aliPayInfoQueryUrl and parses
		// AlipayTradeData.
		AsyncTask<Void, Void, ArrayList<AlipayTradeData>> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(45, null, 1);
			listener.onRequestEnd(45);
		} else {
			task = new AsyncTask<Void, Void, ArrayList<AlipayTradeData>>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(45);
				}

				@Override
				protected ArrayList<AlipayTradeData> doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ArrayList<AlipayTradeData> result) {
					deliverResult(result);
				}

				protected ArrayList<AlipayTradeData> requestInBackground(Void[] arg0) {
					ArrayList<AlipayTradeData> data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.aliPayInfoQueryUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// These records are also looked up by device_info, with paging ints as text.
					paramMap.add(new BasicNameValuePair("device_info", deviceInfo));
					paramMap.add(new BasicNameValuePair("page", String.valueOf(page)));
					paramMap.add(new BasicNameValuePair("count", String.valueOf(count)));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "支付宝交易流水返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, new TypeToken<ArrayList<AlipayTradeData>>() {
						}.getType());
					}

					return data;
				}

				protected void deliverResult(ArrayList<AlipayTradeData> result) {
					// Delivered under id 45.
					listener.onSuccess(45, result, -1);
					listener.onRequestEnd(45);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 事前校验验证码
	 */
	public AsyncTask checkVerifyCode(final OperationListener listener, final String phone, final String verifyCode) {
		// Id 16.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(16, null, 1);
			listener.onRequestEnd(16);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(16);
				}

				@Override
				protected ResponseResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected ResponseResult requestInBackground(Void[] arg0) {
					ResponseResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.compareVerifyCodeUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					paramMap.add(new BasicNameValuePair("phone", phone));
					// The code goes out under "verifyCode", next to the phone it was requested
					// for.
					paramMap.add(new BasicNameValuePair("verifyCode", verifyCode));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "校验验证码返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, ResponseResult.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 16.
					listener.onSuccess(16, result, -1);
					listener.onRequestEnd(16);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 微信小额收款
	 */
	public AsyncTask wechatScanPay(final OperationListener listener, final String deviceInfo, final String totalFee,
			final String authCode) {
		// Id 34.
		AsyncTask<Void, Void, MakeCollData> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(34, null, 1);
			listener.onRequestEnd(34);
		} else {
			task = new AsyncTask<Void, Void, MakeCollData>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(34);
				}

				@Override
				protected MakeCollData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(MakeCollData result) {
					deliverResult(result);
				}

				protected MakeCollData requestInBackground(Void[] arg0) {
					MakeCollData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.micropayUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					paramMap.add(new BasicNameValuePair("device_info", deviceInfo));
					// The amount goes out as "total_fee"; alipayScanPay sends "total_amount"
					// instead, and both pass authCode as "auth_code".
					paramMap.add(new BasicNameValuePair("total_fee", totalFee));
					paramMap.add(new BasicNameValuePair("auth_code", authCode));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "微信扫一扫返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// Parsed as MakeCollData, the same type alipayScanPay returns.
						data = gson.fromJson(result, MakeCollData.class);
					}

					return data;
				}

				protected void deliverResult(MakeCollData result) {
					// Delivered under id 34.
					listener.onSuccess(34, result, -1);
					listener.onRequestEnd(34);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * Returns the cached user and loads it through AccountUtils.loadUserData the first time the
	 * field is null. If that load also gives null, the field stays null and the next call tries
	 * storage again. Once login or register has set the field, storage is no longer read.
	 */
	public UserData getUser() {
		if (user == null) {
			user = AccountUtils.loadUserData();
		}

		return user;
	}

	/**
	 * 查询信用卡
	 */
	public AsyncTask queryCreditCards(final OperationListener listener, final String saruLruid) {
		// Id 24.
		AsyncTask<Void, Void, ArrayList<SavedBanksData>> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(24, null, 1);
			listener.onRequestEnd(24);
		} else {
			task = new AsyncTask<Void, Void, ArrayList<SavedBanksData>>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(24);
				}

				@Override
				protected ArrayList<SavedBanksData> doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ArrayList<SavedBanksData> result) {
					deliverResult(result);
				}

				protected ArrayList<SavedBanksData> requestInBackground(Void[] arg0) {
					ArrayList<SavedBanksData> data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.creditPaymentQueryUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// The account goes out under "saruLruid"; the reply is a JSON array of
					// SavedBanksData.
					paramMap.add(new BasicNameValuePair("saruLruid", saruLruid));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "查询信用卡返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, new TypeToken<ArrayList<SavedBanksData>>() {
						}.getType());
					}

					return data;
				}

				protected void deliverResult(ArrayList<SavedBanksData> result) {
					// Delivered under id 24.
					listener.onSuccess(24, result, -1);
					listener.onRequestEnd(24);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 删除信用卡
	 */
	public AsyncTask deleteCreditCard(final OperationListener listener, final String saruLruid, final String cardNum) {
		// Id 26.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(26, null, 1);
			listener.onRequestEnd(26);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(26);
				}

				@Override
				protected ResponseResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected ResponseResult requestInBackground(Void[] arg0) {
					ResponseResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.creditPaymentDeleteUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					paramMap.add(new BasicNameValuePair("saruLruid", saruLruid));
					// The card is named by its number under "cardNum", the same key addCreditCard
					// sends.
					paramMap.add(new BasicNameValuePair("cardNum", cardNum));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "信用卡删除返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, ResponseResult.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 26.
					listener.onSuccess(26, result, -1);
					listener.onRequestEnd(26);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 微信订单查询
	 */
	public AsyncTask queryWeChatOrder(final OperationListener listener, final String outTradeNo, final String nonceStr,
			final String deviceInfo) {
		// Id 35.
		AsyncTask<Void, Void, OrderQueryData> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(35, null, 1);
			listener.onRequestEnd(35);
		} else {
			task = new AsyncTask<Void, Void, OrderQueryData>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(35);
				}

				@Override
				protected OrderQueryData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(OrderQueryData result) {
					deliverResult(result);
				}

				protected OrderQueryData requestInBackground(Void[] arg0) {
					OrderQueryData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.facePayQueryUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// The WeChat lookup sends out_trade_no, nonce_str and device_info, and
					// closeWeChatOrder sends the same three; the Alipay lookup and close send no
					// nonce_str.
					paramMap.add(new BasicNameValuePair("out_trade_no", outTradeNo));
					paramMap.add(new BasicNameValuePair("nonce_str", nonceStr));
					paramMap.add(new BasicNameValuePair("device_info", deviceInfo));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "微信订单查询返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// Parsed as OrderQueryData, the type queryAlipayOrder also returns.
						data = gson.fromJson(result, OrderQueryData.class);
					}

					return data;
				}

				protected void deliverResult(OrderQueryData result) {
					// Delivered under id 35.
					listener.onSuccess(35, result, -1);
					listener.onRequestEnd(35);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 获取无卡支付验证码
	 */
	public AsyncTask getNoCardVerifyCode(final OperationListener listener, final String orderId) {
		// Id 31.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(31, null, 1);
			listener.onRequestEnd(31);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(31);
				}

				@Override
				protected ResponseResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected ResponseResult requestInBackground(Void[] arg0) {
					ResponseResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.freeCardPaySendMessageUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// Only the order id is sent, under the lowercase key "orderid".
					paramMap.add(new BasicNameValuePair("orderid", orderId));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "无卡支付--获取验证码返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, ResponseResult.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 31.
					listener.onSuccess(31, result, -1);
					listener.onRequestEnd(31);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 微信当面付
	 */
	public AsyncTask facePayWechat(final OperationListener listener, final String deviceInfo, final String totalFee) {
		// Id 36.
		AsyncTask<Void, Void, FacePayData> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(36, null, 1);
			listener.onRequestEnd(36);
		} else {
			task = new AsyncTask<Void, Void, FacePayData>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(36);
				}

				@Override
				protected FacePayData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(FacePayData result) {
					deliverResult(result);
				}

				protected FacePayData requestInBackground(Void[] arg0) {
					FacePayData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.facePayUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					paramMap.add(new BasicNameValuePair("device_info", deviceInfo));
					// The amount key is "total_fee", as in wechatScanPay; no auth code is sent
					// here.
					paramMap.add(new BasicNameValuePair("total_fee", totalFee));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "微信当面付返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// Parsed as FacePayData, the type alipayFacePay also returns.
						data = gson.fromJson(result, FacePayData.class);
					}

					return data;
				}

				protected void deliverResult(FacePayData result) {
					// Delivered under id 36.
					listener.onSuccess(36, result, -1);
					listener.onRequestEnd(36);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 支付宝小额收款
	 */
	public AsyncTask alipayScanPay(final OperationListener listener, final String deviceInfo, final String totalAmount,
			final String authCode) {
		// Id 38.
		AsyncTask<Void, Void, MakeCollData> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(38, null, 1);
			listener.onRequestEnd(38);
		} else {
			task = new AsyncTask<Void, Void, MakeCollData>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(38);
				}

				@Override
				protected MakeCollData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(MakeCollData result) {
					deliverResult(result);
				}

				protected MakeCollData requestInBackground(Void[] arg0) {
					MakeCollData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.aliMicropayUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					paramMap.add(new BasicNameValuePair("device_info", deviceInfo));
					// The Alipay amount key is "total_amount", unlike the "total_fee" of the
					// WeChat calls.
					paramMap.add(new BasicNameValuePair("total_amount", totalAmount));
					paramMap.add(new BasicNameValuePair("auth_code", authCode));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "支付宝扫一扫返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, MakeCollData.class);
					}

					return data;
				}

				protected void deliverResult(MakeCollData result) {
					// Delivered under id 38.
					listener.onSuccess(38, result, -1);
					listener.onRequestEnd(38);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 查询投资人当前已投资金额及收益明细
	 */
	public AsyncTask queryInvestors(final OperationListener listener, final String saruLruid) {
		// Id 41.
		AsyncTask<Void, Void, ArrayList<IvestorInfoData>> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(41, null, 1);
			listener.onRequestEnd(41);
		} else {
			task = new AsyncTask<Void, Void, ArrayList<IvestorInfoData>>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(41);
				}

				@Override
				protected ArrayList<IvestorInfoData> doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ArrayList<IvestorInfoData> result) {
					deliverResult(result);
				}

				protected ArrayList<IvestorInfoData> requestInBackground(Void[] arg0) {
					ArrayList<IvestorInfoData> data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.investFcialCurrentMoneyUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();
					// Only the account is sent; the reply is a JSON array of IvestorInfoData.
					paramMap.add(new BasicNameValuePair("saruLruid", saruLruid));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "投资人当前已投资金额及收益明细返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, new TypeToken<ArrayList<IvestorInfoData>>() {
						}.getType());
					}

					return data;
				}

				protected void deliverResult(ArrayList<IvestorInfoData> result) {
					// Delivered under id 41.
					listener.onSuccess(41, result, -1);
					listener.onRequestEnd(41);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 支付宝当面付
	 */
	public AsyncTask alipayFacePay(final OperationListener listener, final String deviceInfo, final String totalAmount) {
		// Id 37.
		AsyncTask<Void, Void, FacePayData> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(37, null, 1);
			listener.onRequestEnd(37);
		} else {
			task = new AsyncTask<Void, Void, FacePayData>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(37);
				}

				@Override
				protected FacePayData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(FacePayData result) {
					deliverResult(result);
				}

				protected FacePayData requestInBackground(Void[] arg0) {
					FacePayData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.aliFacePayUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					paramMap.add(new BasicNameValuePair("device_info", deviceInfo));
					// device_info and total_amount are the only fields, with no auth code.
					paramMap.add(new BasicNameValuePair("total_amount", totalAmount));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "支付宝当面付返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, FacePayData.class);
					}

					return data;
				}

				protected void deliverResult(FacePayData result) {
					// Delivered under id 37.
					listener.onSuccess(37, result, -1);
					listener.onRequestEnd(37);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 关闭微信订单
	 */
	public AsyncTask closeWeChatOrder(final OperationListener listener, final String outTradeNo, final String nonceStr,
			final String deviceInfo) {
		// Id 48.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(48, null, 1);
			listener.onRequestEnd(48);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(48);
				}

				@Override
				protected ResponseResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected ResponseResult requestInBackground(Void[] arg0) {
					ResponseResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.wxClosePayUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// The same three keys as queryWeChatOrder, so the values from that lookup can
					// be passed straight through.
					paramMap.add(new BasicNameValuePair("out_trade_no", outTradeNo));
					paramMap.add(new BasicNameValuePair("nonce_str", nonceStr));
					paramMap.add(new BasicNameValuePair("device_info", deviceInfo));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "关闭微信订单返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, ResponseResult.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 48.
					listener.onSuccess(48, result, -1);
					listener.onRequestEnd(48);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 查询市
	 */
	public AsyncTask queryCities(final OperationListener listener, final String provinceId) {
		// Id 51.
		AsyncTask<Void, Void, ArrayList<CityData>> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(51, null, 1);
			listener.onRequestEnd(51);
		} else {
			task = new AsyncTask<Void, Void, ArrayList<CityData>>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(51);
				}

				@Override
				protected ArrayList<CityData> doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ArrayList<CityData> result) {
					deliverResult(result);
				}

				protected ArrayList<CityData> requestInBackground(Void[] arg0) {
					ArrayList<CityData> data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.getCityUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();
					// provinceId is a string here, while verifyAccount takes province ids as int,
					// so callers convert between the two.
					paramMap.add(new BasicNameValuePair("provinceId", provinceId));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "查询市返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, new TypeToken<ArrayList<CityData>>() {
						}.getType());
					}

					return data;
				}

				protected void deliverResult(ArrayList<CityData> result) {
					// Delivered under id 51.
					listener.onSuccess(51, result, -1);
					listener.onRequestEnd(51);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 支付宝订单查询
	 */
	public AsyncTask queryAlipayOrder(final OperationListener listener, final String outTradeNo,
			final String deviceInfo) {
		// Id 39.
		AsyncTask<Void, Void, OrderQueryData> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(39, null, 1);
			listener.onRequestEnd(39);
		} else {
			task = new AsyncTask<Void, Void, OrderQueryData>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(39);
				}

				@Override
				protected OrderQueryData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(OrderQueryData result) {
					deliverResult(result);
				}

				protected OrderQueryData requestInBackground(Void[] arg0) {
					OrderQueryData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.aliPayQueryUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// Only the order number and device are sent; unlike the WeChat lookup there is
					// no nonce_str.
					paramMap.add(new BasicNameValuePair("out_trade_no", outTradeNo));
					paramMap.add(new BasicNameValuePair("device_info", deviceInfo));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "支付宝订单查询返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, OrderQueryData.class);
					}

					return data;
				}

				protected void deliverResult(OrderQueryData result) {
					// Delivered under id 39.
					listener.onSuccess(39, result, -1);
					listener.onRequestEnd(39);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 无卡支付--订单状态查询
	 */
	public AsyncTask queryNoCardOrderStatus(final OperationListener listener, final String orderId) {
		// Id 52.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(52, null, 1);
			listener.onRequestEnd(52);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(52);
				}

				@Override
				protected ResponseResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected ResponseResult requestInBackground(Void[] arg0) {
					ResponseResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.freeCardPayFinalResultUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// Only "orderid" is sent, and the reply is read as a plain ResponseResult.
					paramMap.add(new BasicNameValuePair("orderid", orderId));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "无卡支付订单状态查询返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, ResponseResult.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 52.
					listener.onSuccess(52, result, -1);
					listener.onRequestEnd(52);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 关闭支付宝订单
	 */
	public AsyncTask closeAlipayOrder(final OperationListener listener, final String outTradeNo, final String deviceInfo) {
		// Id 49.
		AsyncTask<Void, Void, ResponseResult> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(49, null, 1);
			listener.onRequestEnd(49);
		} else {
			task = new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(49);
				}

				@Override
				protected ResponseResult doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					deliverResult(result);
				}

				protected ResponseResult requestInBackground(Void[] arg0) {
					ResponseResult data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.aliClosePayUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// out_trade_no and device_info, the same pair queryAlipayOrder sends.
					paramMap.add(new BasicNameValuePair("out_trade_no", outTradeNo));
					paramMap.add(new BasicNameValuePair("device_info", deviceInfo));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "关闭支付宝订单返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						data = gson.fromJson(result, ResponseResult.class);
					}

					return data;
				}

				protected void deliverResult(ResponseResult result) {
					// Delivered under id 49.
					listener.onSuccess(49, result, -1);
					listener.onRequestEnd(49);
				}
			}.execute();
		}
		return task;
	}

	/**
	 * 申请优付支付
	 */
	public AsyncTask applyYoufuPay(final OperationListener listener, final String saruLruid, final String payFee) {
		// Id 57.
		AsyncTask<Void, Void, YoufuData> task = null;
		if (!AppUtils.isNetworkAvailable()) {
			listener.onSuccess(57, null, 1);
			listener.onRequestEnd(57);
		} else {
			task = new AsyncTask<Void, Void, YoufuData>() {

				@Override
				protected void onPreExecute() {
					listener.onRequestStart(57);
				}

				@Override
				protected YoufuData doInBackground(Void... arg0) {
					return requestInBackground(arg0);
				}

				@Override
				protected void onPostExecute(YoufuData result) {
					deliverResult(result);
				}

				protected YoufuData requestInBackground(Void[] arg0) {
					YoufuData data = null;

					String url = PhonePospApi.baseUrl2 + PhonePospApi.applyYoufuPayUrl;
					List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

					// The account uses the underscored "saru_lruid", as in queryNoCardWater, and
					// the fee goes out as "payfee" in the caller's text form.
					paramMap.add(new BasicNameValuePair("saru_lruid", saruLruid));
					paramMap.add(new BasicNameValuePair("payfee", payFee));

					Bundle resultBundle = com.velvovik.library.net.HttpHelper.request(url, "POST", paramMap, null);

					String result = resultBundle.getString("response");
					Log.e("hf_pay", "申请优付订单id级通知url返回数据：" + result);
					if (TextUtils.isEmpty(result) || resultBundle.getInt("code") != 200) { // 验证服务器返回数据是否完整
						// do nothing.
					} else {
						Gson gson = new Gson();
						// Parsed as one YoufuData object.
						data = gson.fromJson(result, YoufuData.class);
					}

					return data;
				}

				protected void deliverResult(YoufuData result) {
					// Delivered under id 57.
					listener.onSuccess(57, result, -1);
					listener.onRequestEnd(57);
				}
			}.execute();
		}
		return task;
	}
}

/*
 * Takes an amount and collects it either by opening CaptureActivity to scan the payer's code
 * (SCAN) or by asking PhonePospApi for a code to show in QRCodeActivity (FACE), chosen by scanMode
 * and by the payType read from the "id" extra. Each PhonePospApi request gets this activity as
 * listener, so onRequestStart shows the progress dialogs and onSuccess handles the reply by
 * request code. When a scan-pay order is created, startPolling queries it on a timer thread until
 * onSuccess sees a final trade state and cancels pollTimer. collData, pollStep and pollTimer are
 * shared between the reply handler and that timer thread.
 */
package com.hf.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.FacePayData;
import com.hf.pay.data.MakeCollData;
import com.hf.pay.data.OrderQueryData;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.util.PaymentChannel;
import com.hf.pay.util.VerifyMode;
import com.hf.pay.zxing.activity.CaptureActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Collects a payment through Alipay or WeChat, either by scanning the payer's code (SCAN) or
 * through QRCodeActivity (FACE). Results of PhonePospApi requests come back through onSuccess,
 * keyed by request code.
 */
public class PayActivity extends BaseActionBarActivity implements
		HttpEngine.OperationListener {

	private EditText cashEdit;
	private TextView scanTv, faceToFaceTv;
	private Button nextStepButton;
	/**
	 * The two tabs in onClick switch this mode; it is read when the next button is pressed and
	 * again by the cancel key listeners to pick which close request to send.
	 */
	private VerifyMode scanMode = VerifyMode.SCAN;
	private PaymentChannel payType = PaymentChannel.ALIPAY;
	private StringBuilder builder = new StringBuilder();
	private final int codeOne = 1;
	private final int codeTwo = 2;
	private final int codeThree = 3;
	private final int codeFour = 4;
	private UserData user;
	private Timer pollTimer;
	/**
	 * 0 makes each poll tick use the WeChat order query; request 38 sets it to 3, which switches
	 * ticks to the Alipay query, and nothing sets it back afterwards.
	 */
	private int pollStep = 0;
	/**
	 * Order created by request 34 or 38; the WeChat poll and the cancel key listeners read its
	 * out_trade_no and nonce_str from here.
	 */
	private MakeCollData collData;
	/**
	 * Query started by the most recent poll tick; the next tick cancels it if it has not finished,
	 * so at most one poll query is in flight.
	 */
	private AsyncTask pollTask;

	/**
	 * Close request sent from a progress dialog key listener; it is only created while null, so
	 * repeated key presses send one close request.
	 */
	private AsyncTask queryTask;

	/**
	 * Cancels any earlier timer before making a new one, so a second order created in the same
	 * activity does not leave two polling loops running.
	 */
	private void startPolling(final MakeCollData data) {
		if (pollTimer != null) {
			pollTimer.cancel();
		}
		pollTimer = new Timer();
		TimerTask pollTimerTask = new TimerTask() {

			@Override
			public void run() {

				// Drops an unfinished query from the previous tick so a slow reply does not
				// overlap the new one.
				if (pollTask != null
						&& pollTask.getStatus() != AsyncTask.Status.FINISHED) {
					pollTask.cancel(true);
				}

				// The tick runs on the timer thread, so it stops the timer itself once the
				// activity is closing instead of sending another query.
				if (isFinishing()) {
					pollTimer.cancel();
					return;
				}

				// The Alipay branch uses the order passed in, the WeChat branch uses collData;
				// onSuccess stores the same object in collData just before calling startPolling.
				if (pollStep == 3) {
					// 支付宝扫码收款
					pollTask = PhonePospApi.getInstance2().queryAlipayOrder(
							PayActivity.this, data.getOut_trade_no(),
							user.getSaruNum());
				} else {
					pollTask = PhonePospApi.getInstance2().queryWeChatOrder(
							PayActivity.this, collData.getOut_trade_no(),
							collData.getNonce_str(), user.getSaruNum());
				}
			}
		};
		// First query after 100 ms, then every 5000 ms: ticks at 0.1 s, 5.1 s, 10.1 s and so on
		// until pollTimer is cancelled.
		pollTimer.schedule(pollTimerTask, 100, 5000);
	}

	/**
	 * checkLogin failing finishes the activity and returns before initViews, so no view is bound
	 * and no listener is set.
	 */
	private void init() {
		payType = (PaymentChannel) getIntent().getSerializableExtra("id");
		user = PhonePospApi.getInstance2().getUser();
		if (!AccountUtils.checkLogin(this, user)) {
			finish();
			return;
		}
		initViews();
	}

	private void initViews() {
		if (payType == PaymentChannel.ALIPAY) {
			setTitle("支付宝支付");
		} else if (payType == PaymentChannel.WEIXINPAY) {
			setTitle("微信支付");
		}
		getSupportActionBar().show();
		cashEdit = (EditText) findViewById(R.id.cash_edit);
		scanTv = (TextView) findViewById(R.id.scan_tv);
		faceToFaceTv = (TextView) findViewById(R.id.face_to_face_tv);
		nextStepButton = (Button) findViewById(R.id.next_step_btn);

		scanTv.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		faceToFaceTv.setOnClickListener(this);

		cashEdit = (EditText) findViewById(R.id.cash_edit);

		cashEdit.addTextChangedListener(new AmountTextWatcher());

	}

	/**
	 * Limits typed amounts to at most 7 integer digits and 2 decimals: "05" becomes "5", "."
	 * becomes empty, "12345678" becomes "1234567", "3.456" becomes "3.45". Each setText calls this
	 * watcher again, and the second pass finds nothing to trim, which ends the recursion.
	 */
	private class AmountTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String temp = s.toString();
			// 如果第一位是0
			if (temp.startsWith("0") && temp.length() == 2
					&& !temp.endsWith(".")) {
				// replace removes every '0', so for two characters "05" gives "5" and "00" gives
				// an empty field.
				temp = temp.replace("0", "");
				cashEdit.setText(temp);
				// setText moves the cursor to the start, so it is put back at the end to keep
				// typing natural.
				cashEdit.setSelection(cashEdit.getText().length());
				// 如果第一位是.
			} else if (temp.startsWith(".") && temp.length() == 1) {
				cashEdit.setText("");
			} else if (!s.equals("")) {
				// The dot is escaped because split takes a regex; "12." splits to ["12"] since
				// trailing empty parts are dropped.
				String[] temps = temp.split("\\.");
				int count = 7;// 整数部分最多7位
				// The contains check lets "12." through untouched in both branches, which is how a
				// user can type a trailing dot before the decimals.
				if (temps.length == 1 && !temp.contains(".")) {
					if (temps[0].length() > count) {
						temp = temps[0].substring(0, count);
						cashEdit.setText(temp);
						cashEdit.setSelection(cashEdit.getText().length());
					}
				} else if (temps.length == 2) {
					// Trims to two decimals: "3.456" splits to ["3","456"] and is rebuilt as
					// "3.45".
					if (temps[1].length() > 2) {
						temp = temps[0] + "." + temps[1].substring(0, 2);
						cashEdit.setText(temp);
						cashEdit.setSelection(cashEdit.getText().length());
					}
				}

			}

		}
	}

	/**
	 * The progress dialog opened for requests 34 and 38 stays up during polling and is only
	 * dismissed when a poll reply reaches a final state or the order reply is an error.
	 */
	@Override
	public void onSuccess(int requestCode, Object result, int status) {

		// status == 1 is treated as a network error for every request code.
		if (status == 1) {
			ToastHelper.showNetworkError();
			ToastHelper.dismissProgressDialog(this);

		} else if (requestCode == 34) {
			if (result != null) {
				MakeCollData o = (MakeCollData) result;
				if (Integer.valueOf(o.getResultCode()) == 0) {

					// Stored before startPolling because the WeChat poll branch reads collData
					// rather than its argument.
					collData = o;
					startPolling(o);

				} else {
					ToastHelper.dismissProgressDialog(this);
					ToastHelper.showToast(o.getMessage());
				}
			} else {
				ToastHelper.dismissProgressDialog(this);
				ToastHelper.showToast(R.string.tip_connect_server_failed);

			}

		} else if (requestCode == 35) {
			if (result != null) {
				OrderQueryData data = (OrderQueryData) result;
				// Final states dismiss the dialog and cancel polling; USERPAYING, and any state
				// not listed, leaves both in place so the next tick queries again. Only SUCCESS
				// finishes the activity; the others keep it open for another try.
				if (data.getResultCode() == 0) {
					String orderState = data.getTrade_state();
					if (orderState.equals("SUCCESS")) {
						ToastHelper.dismissProgressDialog(this);
						pollTimer.cancel();
						ToastHelper.showToast("收款成功！");
						finish();
					} else if (orderState.equals("REFUND")) {
						ToastHelper.dismissProgressDialog(this);
						pollTimer.cancel();
						ToastHelper.showToast(data.getTrade_state_desc());
					} else if (orderState.equals("NOTPAY")) {
						ToastHelper.dismissProgressDialog(this);
						pollTimer.cancel();
						ToastHelper.showToast("用户未支付！");
					} else if (orderState.equals("CLOSED")) {
						ToastHelper.dismissProgressDialog(this);
						pollTimer.cancel();
						ToastHelper.showToast(data.getTrade_state_desc());
					} else if (orderState.equals("EVOKED")) {
						ToastHelper.dismissProgressDialog(this);
						pollTimer.cancel();
						ToastHelper.showToast(data.getTrade_state_desc());
					} else if (orderState.equals("USERPAYING")) {
						// 用户支付中，继续轮询
					} else if (orderState.equals("PAYERROR")) {
						ToastHelper.dismissProgressDialog(this);
						pollTimer.cancel();
						ToastHelper.showToast(data.getTrade_state_desc());
					}
				} else {
					// A non-zero result code only shows the message; the timer keeps querying.
					ToastHelper.showToast(data.getMessage());
				}
			} else {
				ToastHelper.showToast(R.string.tip_connect_server_failed);

			}
		} else if (requestCode == 36) {
			// The dialog is dismissed before checking the reply, so it also closes when the result
			// is null.
			ToastHelper.dismissProgressDialog(this);
			if (result != null) {
				FacePayData facePayData = (FacePayData) result;
				if (facePayData.getResultCode() == 0) {
					// The reply is passed on as an extra keyed by the class's simple name, with
					// the amount typed before the next button was pressed.
					this.facePayData = facePayData;

					Intent intent = new Intent(this, QRCodeActivity.class);
					intent.putExtra(FacePayData.class.getSimpleName(),
							facePayData);
					intent.putExtra("amountString", amountString);
					intent.putExtra("type", "weChatPay");
					startActivity(intent);
					// Finishing means going back from QRCodeActivity does not return to this
					// screen.
					finish();
				} else {
					ToastHelper.showToast(facePayData.getMessage());
				}
			}
		} else if (requestCode == 37) {
			ToastHelper.dismissProgressDialog(this);
			if (result != null) {
				FacePayData facePayData = (FacePayData) result;
				if (facePayData.getResultCode() == 0) {
					this.facePayData = facePayData;

					Intent intent = new Intent(this, QRCodeActivity.class);
					intent.putExtra(FacePayData.class.getSimpleName(),
							facePayData);
					intent.putExtra("amountString", amountString);
					intent.putExtra("type", "alipay");
					startActivity(intent);
					finish();
				} else {
					ToastHelper.showToast(facePayData.getMessage());
				}
			}
		} else if (requestCode == 38) {
			if (result != null) {
				MakeCollData o = (MakeCollData) result;
				if (Integer.valueOf(o.getResultCode()) == 0) {
					// Set before startPolling so that the very first tick already uses the Alipay
					// query.
					pollStep = 3;
					collData = o;
					startPolling(o);
				} else {
					ToastHelper.dismissProgressDialog(this);
					ToastHelper.showToast(o.getMessage());
				}
			} else {
				ToastHelper.dismissProgressDialog(this);
				ToastHelper.showToast(R.string.tip_connect_server_failed);
			}
		} else if (requestCode == 39) {
			if (result != null) {
				OrderQueryData data = (OrderQueryData) result;
				if (data.getResultCode() == 0) {
					String orderState = data.getTrade_state();
					// TRADE_SUCCESS finishes; TRADE_CLOSED and TRADE_FINISHED stop polling with a
					// message; WAIT_BUYER_PAY keeps polling; any other state is treated as a
					// failure.
					if (orderState.equals("TRADE_SUCCESS")) {
						ToastHelper.dismissProgressDialog(this);
						pollTimer.cancel();
						ToastHelper.showToast("收款成功！");
						finish();
					} else if (orderState.equals("TRADE_CLOSED")) {
						ToastHelper.dismissProgressDialog(this);
						pollTimer.cancel();
						ToastHelper.showToast("未付款交易超时关闭");
					} else if (orderState.equals("TRADE_FINISHED")) {
						ToastHelper.dismissProgressDialog(this);
						pollTimer.cancel();
						ToastHelper.showToast("交易结束，不可退款");
					} else if (orderState.equals("WAIT_BUYER_PAY")) {
						// Shown again on every 5 s tick while the payer has not confirmed.
						ToastHelper.showToast("请确认付款！");
					} else {
						ToastHelper.dismissProgressDialog(this);
						pollTimer.cancel();
						ToastHelper.showToast("交易失败！");
					}
				} else {
					ToastHelper.showToast(data.getMessage());
				}
			} else {
				ToastHelper.showToast(R.string.tip_connect_server_failed);

			}
		} else if (requestCode == 48) {
			// Replies to 48 and 49 finish the activity on success, and onDestroy then stops any
			// polling still running.
			ToastHelper.dismissProgressDialog(this);
			if (result != null) {
				ResponseResult responseResult = (ResponseResult) result;
				if (responseResult.getResultCode() == 0) {
					finish();
				} else {
					ToastHelper.showToast(responseResult.getMessage());
				}
			} else {
				ToastHelper.showToast(R.string.tip_connect_server_failed);

			}
		} else if (requestCode == 49) {
			ToastHelper.dismissProgressDialog(this);
			if (result != null) {
				ResponseResult responseResult = (ResponseResult) result;
				if (responseResult.getResultCode() == 0) {
					finish();
				} else {
					ToastHelper.showToast(responseResult.getMessage());
				}
			} else {
				ToastHelper.showToast(R.string.tip_connect_server_failed);

			}
		}
	}

	/**
	 * Skipped while finishing so no dialog is shown over a closing window.
	 */
	@Override
	public void onRequestStart(int requestCode) {

		if (isFinishing()) {
			return;
		}

		if (requestCode == 34) {
			// The dialog is created cancelable with a key listener: any key dismisses it and, if
			// an order exists, sends a close request for it, for Alipay when channel is ALIPAY in
			// SCAN mode and for WeChat otherwise. Returning true consumes the key event. Polling
			// is not cancelled here; it runs on until a reply stops it or the activity is
			// destroyed.
			ToastHelper.showProgressDialog(this, "正在收款...", new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					if (dialog != null) {
						dialog.dismiss();
					}

					if (collData != null) {
						if (payType == PaymentChannel.ALIPAY
								&& scanMode == VerifyMode.SCAN) {
							if (queryTask == null) {
								queryTask = PhonePospApi
										.getInstance2()
										.closeAlipayOrder(
												PayActivity.this,
												collData.getOut_trade_no(),
												user.getSaruNum());
							}
						} else {
							if (queryTask == null) {
								queryTask = PhonePospApi.getInstance2()
										.closeWeChatOrder(PayActivity.this,
												collData.getOut_trade_no(),
												collData.getNonce_str(),
												user.getSaruNum());
							}
						}
					}

					return true;
				}
			}, true);
		} else if (requestCode == 36) {
			ToastHelper.showProgressDialog(this, "正在生成二维码...", null, false);
		} else if (requestCode == 37) {
			ToastHelper.showProgressDialog(this, "正在生成二维码...", null, false);
		} else if (requestCode == 38) {
			// Same cancel handling as request 34, so both order types can be closed from the
			// dialog.
			ToastHelper.showProgressDialog(this, "正在收款...", new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					if (dialog != null) {
						dialog.dismiss();
					}

					if (collData != null) {
						if (payType == PaymentChannel.ALIPAY
								&& scanMode == VerifyMode.SCAN) {
							if (queryTask == null) {
								queryTask = PhonePospApi
										.getInstance2()
										.closeAlipayOrder(
												PayActivity.this,
												collData.getOut_trade_no(),
												user.getSaruNum());
							}
						} else {
							if (queryTask == null) {
								queryTask = PhonePospApi.getInstance2()
										.closeWeChatOrder(PayActivity.this,
												collData.getOut_trade_no(),
												collData.getNonce_str(),
												user.getSaruNum());
							}
						}
					}

					return true;
				}
			}, true);
		} else if (requestCode == 49 || requestCode == 48) {
			// Passed false, unlike the collection dialogs, and given no key listener.
			ToastHelper.showProgressDialog(this, "正在关闭订单...", null, false);
		}

	}

	@Override
	public void onRequestEnd(int requestCode) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay);
		// Must follow setContentView because initViews looks up views in that layout.
		init();
	}

	/**
	 * Stops the timer and any pending query so no tick or poll reply runs against a destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pollTimer != null) {
			pollTimer.cancel();
		}

		if (pollTask != null && pollTask.getStatus() != AsyncTask.Status.FINISHED) {
			pollTask.cancel(true);
		}
	}

	/**
	 * Set when the next button is pressed and forwarded to QRCodeActivity by the FACE replies.
	 */
	private String amountString;
	private FacePayData facePayData;

	/**
	 * Receives the scanned code in the "result" extra. Request code 1 (WeChat) sends the amount in
	 * cents and 3 (Alipay) sends it in yuan with two decimals, both read again from the amount
	 * field at this point.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String authCode = bundle.getString("result");
				Logger2.log("result received");
				ToastHelper.showToast("result " + authCode);

				if (requestCode == 1) {// 微信扫描付款
					String temp = cashEdit.getText().toString();
					temp = temp.replace(" ", "");
					if (TextUtils.isEmpty(temp)) {
						ToastHelper.showToast("收款金额不可为空！");
					} else {
						double amount = Double.valueOf(temp);
						// Math.round corrects floating error before the cast: 1.15 * 100 is
						// 114.99999999999999, which a plain cast would turn into 114, while
						// rounding gives 115.
						int cent = (int) Math.round(amount * 100);
						if (cent < 0) {
							ToastHelper.showToast("请输入正确的收款金额！");
						}
						PhonePospApi.getInstance2().wechatScanPay(this,
								user.getSaruNum(), String.valueOf(cent),
								authCode);

					}
				} else if (requestCode == 3) {// 支付宝扫描付款
					String temp = cashEdit.getText().toString();
					temp = temp.replace(" ", "");
					if (TextUtils.isEmpty(temp)) {
						ToastHelper.showToast("收款金额不可为空！");
					} else {
						double amount = Double.valueOf(temp);
						if (amount < 0) {
							ToastHelper.showToast("请输入正确的收款金额！");
						}
						// Formats to two decimals, so 12.3 is sent as "12.30".
						PhonePospApi.getInstance2().alipayScanPay(this,
								user.getSaruNum(), String.format("%.2f", amount),
								authCode);
					}

				}
			}
		}

	}

	/**
	 * The tab cases swap the selected and unselected drawables and give both tabs the same padding
	 * and weight-1 params so they keep equal width. The next button checks that the amount is not
	 * empty and at least 0.01 before branching on payType and scanMode.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				scanTv.getLayoutParams());
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.weight = 1;

		switch (v.getId()) {
		case R.id.scan_tv:
			scanTv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.sysyes));

			faceToFaceTv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dmfno));

			faceToFaceTv.setPadding(0, AppUtils.dipToPx(this, 8), 0, AppUtils.dipToPx(this,
					8));
			faceToFaceTv.setLayoutParams(layoutParams);
			scanTv.setPadding(0, AppUtils.dipToPx(this, 8), 0, AppUtils.dipToPx(this, 8));
			scanTv.setLayoutParams(layoutParams);
			scanMode = VerifyMode.SCAN;
			break;
		case R.id.face_to_face_tv:
			scanTv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.sysno));
			faceToFaceTv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dmfyes));

			faceToFaceTv.setPadding(0, AppUtils.dipToPx(this, 8), 0, AppUtils.dipToPx(this,
					8));
			faceToFaceTv.setLayoutParams(layoutParams);
			scanTv.setPadding(0, AppUtils.dipToPx(this, 8), 0, AppUtils.dipToPx(this, 8));
			scanTv.setLayoutParams(layoutParams);
			scanMode = VerifyMode.FACE;
			break;
		case R.id.next_step_btn:
			amountString = cashEdit.getText().toString();
			amountString = amountString.replace(" ", "");

			if (TextUtils.isEmpty(amountString)) {
				ToastHelper.showToast("收款金额不可为空！");
				break;
			}

			double amount = Double.valueOf(amountString);
			// "0.00" or "0" is rejected here; the watcher already keeps more than two decimals
			// out.
			if (amount < 0.01) {
				ToastHelper.showToast("您的收款金额必须大于一分！");
				break;
			}

			if (payType == PaymentChannel.ALIPAY) {
				// 支付宝支付
				if (scanMode == VerifyMode.SCAN) {
					// 支付宝扫码
					Intent intent = new Intent(this, CaptureActivity.class);
					intent.putExtra("type", "alipay");
					// Request code 3 matches the Alipay branch in onActivityResult.
					startActivityForResult(intent, 3);
				} else if (scanMode == VerifyMode.FACE) {
					// 支付宝面对面
					PhonePospApi.getInstance2().alipayFacePay(this,
							user.getSaruNum(), String.format("%.2f", amount));
				}
			} else if (payType == PaymentChannel.WEIXINPAY) {
				// 微信支付
				if (scanMode == VerifyMode.SCAN) {
					// 微信扫码
					Intent intent = new Intent(this, CaptureActivity.class);
					intent.putExtra("type", "weChatPay");
					// Request code 1 matches the WeChat branch in onActivityResult.
					startActivityForResult(intent, 1);
				} else if (scanMode == VerifyMode.FACE) {
					// The WeChat face request takes cents, while the Alipay face request above
					// takes yuan formatted to two decimals.
					int cent = (int) Math.round(amount * 100);
					// 微信面对面
					PhonePospApi.getInstance2().facePayWechat(this,
							user.getSaruNum(), String.valueOf(cent));
				}
			}

			break;

		}
	}

}

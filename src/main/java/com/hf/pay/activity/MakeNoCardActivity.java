/*
 * Lets the merchant key in an amount on an on-screen keypad and starts a card-free payment for it.
 * The keypad edits amountBuilder within a limit of seven integer digits and two decimals, and
 * mirrors it into displayScreenTv. Submitting sends the amount to applyYoufuPay. When operation 57
 * replies with result code 0, startPay hands an order built from the reply to the YoufPayment SDK
 * and closes this screen. A one-time pre-draw pass resizes the keys from the measured width of the
 * 1 key.
 */
package com.hf.pay.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bjhtpaysdk.Entity.PayResult;
import com.example.bjhtpaysdk.OrderInfo.YouFOrderInfo;
import com.example.bjhtpaysdk.Payment.OnPayCallBackListener;
import com.example.bjhtpaysdk.Payment.YoufPayment;
import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.UserData;
import com.hf.pay.data.YoufuData;

public class MakeNoCardActivity extends BaseActionBarActivity implements HttpEngine.OperationListener {
	private Button num0Btn;
	private Button num1Btn;
	private Button num2Btn;
	private Button num3Btn;
	private Button num4Btn;
	private Button num5Btn;
	private Button num6Btn;
	private Button num7Btn;
	private Button num8Btn;
	private Button num9Btn;
	private Button pointBtn;
	private ImageView numBackBtn;
	private Button clearBtn;
	private Button makeCollBtn;
	private TextView displayScreenTv;
	/**
	 * Set after the first pre-draw so the key layout is applied once, even though the listener
	 * stays registered.
	 */
	boolean widthMeasured;
	int buttonWidth;
	int buttonHeight;
	
	private StringBuilder amountBuilder = new StringBuilder();
	private String payType="03";
	private String amountText;
	private String propName="示例商户";
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_no_card_layout);
		setTitle("无卡支付");
		getSupportActionBar().show();
		num0Btn = (Button) findViewById(R.id.num_0_btn);
		num1Btn = (Button) findViewById(R.id.num_1_btn);
		num2Btn = (Button) findViewById(R.id.num_2_btn);
		num3Btn = (Button) findViewById(R.id.num_3_btn);
		num4Btn = (Button) findViewById(R.id.num_4_btn);
		num5Btn = (Button) findViewById(R.id.num_5_btn);
		num6Btn = (Button) findViewById(R.id.num_6_btn);
		num7Btn = (Button) findViewById(R.id.num_7_btn);
		num8Btn = (Button) findViewById(R.id.num_8_btn);
		num9Btn = (Button) findViewById(R.id.num_9_btn);
		pointBtn = (Button) findViewById(R.id.point_btn);
		numBackBtn = (ImageView) findViewById(R.id.num_back_btn);
		clearBtn = (Button) findViewById(R.id.clear_btn);
		makeCollBtn = (Button) findViewById(R.id.make_coll_btn);
		displayScreenTv = (TextView) findViewById(R.id.display_screen_tv);
		
		// Screen width is only a starting value for buttonWidth; buttonHeight is fixed here at a
		// quarter of it, e.g. a 1080 px screen gives keys 270 px high, and it is not recomputed
		// from the measured width.
		buttonWidth = getWindowManager().getDefaultDisplay().getWidth();
		buttonHeight = buttonWidth / 4;
		num1Btn.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!widthMeasured) {
					buttonWidth = num1Btn.getMeasuredWidth();
					Logger2.log("width:"+buttonWidth);
					widthMeasured = true;
					// Layout changes are posted through the handler instead of being made inside
					// onPreDraw, which returns true so the current frame still draws.
					handler.sendEmptyMessage(1);
				}
				return true;
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
			num1Btn.setLayoutParams(params1);
			num4Btn.setLayoutParams(params1);
			num7Btn.setLayoutParams(params1);
			// The point key gets its own params, so its 1dp left margin stays off num1, num4 and num7.
			params1 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
			params1.setMargins(AppUtils.dipToPx(MakeNoCardActivity.this, 1.0F), 0, 0, 0);
			pointBtn.setLayoutParams(params1);
			// Zero spans two keys plus the 1dp gap, e.g. 270 px keys at a density of 3 give
			// 270*2+3 = 543 px.
			int width = buttonWidth * 2 + AppUtils.dipToPx(MakeNoCardActivity.this, 1.0F);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width, buttonHeight);
			num0Btn.setLayoutParams(params2);
			// Integer arithmetic: a 270 px key gives 810/8 = 101 px of padding on each side of the
			// back icon.
			int padding = buttonWidth * 3 / 8;
			numBackBtn.setPadding(padding, padding, padding, padding);
		};
	};

	@Override
	public void onSuccess(int op, Object object, int status) {
		switch (op){
			case 57:{
				if (object != null) {
					YoufuData result = (YoufuData) object;
					if (result.getResultCode().intValue() == 0) {
						// The reply's message is used as the order id passed to startPay.
						startPay(result.getMessage(),result.getReturnUrl());
					} else {
						ToastHelper.dismissProgressDialog(this);
						ToastHelper.showToast(result.getMessage());
					}
				} else {
					ToastHelper.dismissProgressDialog(this);
					ToastHelper.showToast(R.string.tip_connect_server_failed);
				}
				break;
			}
		}
	}

	@Override
	public void onRequestStart(int code) {

	}

	@Override
	public void onRequestEnd(int code) {

	}

	/**
	 * Builds the SDK order from the user's number, the order id, the merchant name and the amount
	 * as displayed (e.g. "12.50", not the "12.5" sent to the server). It then launches the payment
	 * with slide animations, closes the progress dialog and finishes this activity. The outcome
	 * arrives later in payCallback.
	 */
	private void startPay(String cpOrderId,String returnUrl){
		UserData usData = PhonePospApi.getInstance2().getUser();
		String uid = usData.getSaruNum();
		amountText = displayScreenTv.getText().toString().trim();
		YouFOrderInfo order = new YouFOrderInfo(uid,cpOrderId,propName,amountText,propName,"示例积分","",
				"http://www.baidu.com",returnUrl);

		YoufPayment.getInstance(this).Pay(order, payCallback, 0,
				new int[]{R.anim.gk_push_left_in,R.anim.gk_push_left_out},
				new int[]{R.anim.gk_push_right_in, R.anim.gk_push_right_out});

		Log.e("=======>", uid + "cporderid" + cpOrderId + "money" + amountText + "prop_name" + propName);

		ToastHelper.dismissProgressDialog(this);

		finish();

	}

	OnPayCallBackListener payCallback = new OnPayCallBackListener() {
		@Override
		public void getResult(PayResult payResult) {

			// Shows the SDK's code info as a short toast; the result gets no other handling here.
			Toast.makeText(MakeNoCardActivity.this, payResult.getCodeInfo(), Toast.LENGTH_SHORT).show();

		}
	};

	@Override
	public void onClick(View view) {
		super.onClick(view);
		String currentText = amountBuilder.toString();
		
		// The length limit applies only to digit keys on a non-empty amount. A digit is ignored
		// once there are seven integer digits and no point ("1234567") or two decimals ("12.34").
		// "1234567." splits into one part but contains a point, so a first decimal digit is still
		// accepted.
		if (!currentText.equals("") && view.getId() != R.id.point_btn
				&& view.getId() != R.id.num_back_btn && view.getId() != R.id.make_coll_btn && view.getId() != R.id.clear_btn) {
			String[] strArray = currentText.split("\\.");
			if ((strArray.length == 1 && !currentText.contains(".") && strArray[0].length() >= 7)
					|| (strArray.length == 2 && strArray[1].length() >= 2)) {
				return;
			}
		}

		switch (view.getId()) {
		case R.id.num_0_btn:
			// A lone "0" cannot take a second 0, so "00" never forms, while "0." still accepts
			// zeros.
			if (currentText.startsWith("0") && !currentText.startsWith("0.")) {
				return;
			}
			amountBuilder.append("0");
			displayScreenTv.setText(amountBuilder);
			break;
		case R.id.num_1_btn:
			// A leading "0" without a point is replaced rather than kept, so "0" then 1 gives "1";
			// keys 2 to 9 below do the same.
			if (currentText.startsWith("0") && !currentText.startsWith("0.")) {
				amountBuilder.deleteCharAt(amountBuilder.length() - 1);
			}
			amountBuilder.append("1");
			displayScreenTv.setText(amountBuilder);
			break;
		case R.id.num_2_btn:
			if (currentText.startsWith("0") && !currentText.startsWith("0.")) {
				amountBuilder.deleteCharAt(amountBuilder.length() - 1);
			}
			amountBuilder.append("2");
			displayScreenTv.setText(amountBuilder);
			break;
		case R.id.num_3_btn:
			if (currentText.startsWith("0") && !currentText.startsWith("0.")) {
				amountBuilder.deleteCharAt(amountBuilder.length() - 1);
			}
			amountBuilder.append("3");
			displayScreenTv.setText(amountBuilder);
			break;
		case R.id.num_4_btn:
			if (currentText.startsWith("0") && !currentText.startsWith("0.")) {
				amountBuilder.deleteCharAt(amountBuilder.length() - 1);
			}
			amountBuilder.append("4");
			displayScreenTv.setText(amountBuilder);
			break;
		case R.id.num_5_btn:
			if (currentText.startsWith("0") && !currentText.startsWith("0.")) {
				amountBuilder.deleteCharAt(amountBuilder.length() - 1);
			}
			amountBuilder.append("5");
			displayScreenTv.setText(amountBuilder);
			break;
		case R.id.num_6_btn:
			if (currentText.startsWith("0") && !currentText.startsWith("0.")) {
				amountBuilder.deleteCharAt(amountBuilder.length() - 1);
			}
			amountBuilder.append("6");
			displayScreenTv.setText(amountBuilder);
			break;
		case R.id.num_7_btn:
			if (currentText.startsWith("0") && !currentText.startsWith("0.")) {
				amountBuilder.deleteCharAt(amountBuilder.length() - 1);
			}
			amountBuilder.append("7");
			displayScreenTv.setText(amountBuilder);
			break;
		case R.id.num_8_btn:
			if (currentText.startsWith("0") && !currentText.startsWith("0.")) {
				amountBuilder.deleteCharAt(amountBuilder.length() - 1);
			}
			amountBuilder.append("8");
			displayScreenTv.setText(amountBuilder);
			break;
		case R.id.num_9_btn:
			if (currentText.startsWith("0") && !currentText.startsWith("0.")) {
				amountBuilder.deleteCharAt(amountBuilder.length() - 1);
			}
			amountBuilder.append("9");
			displayScreenTv.setText(amountBuilder);
			break;
		case R.id.point_btn:
			// A point needs at least one digit before it and is accepted only once, so ".5" has to
			// be typed as "0.5".
			if (amountBuilder.length() != 0 && !amountBuilder.toString().contains(".")) {
				amountBuilder.append(".");
				displayScreenTv.setText(amountBuilder);
			}
			break;
		case R.id.num_back_btn:
			// Deleting from an empty amount is skipped, which keeps deleteCharAt from throwing.
			if (amountBuilder.length() > 0) {
				amountBuilder.deleteCharAt(amountBuilder.length() - 1);
			}
			displayScreenTv.setText(amountBuilder);
			break;
		case R.id.clear_btn:
			amountBuilder.delete(0, amountBuilder.length());
			displayScreenTv.setText(amountBuilder);
			break;
		case R.id.make_coll_btn:
			String moneyNum = displayScreenTv.getText().toString().replace(" ", "");
			if (TextUtils.isEmpty(moneyNum)) {
				ToastHelper.showToast("收款金额不可为空！");
				break;
			}
			// The display holds only digits and at most one point, so it parses; "1234567." gives
			// 1234567.0 and "0.00" gives 0.0, which is rejected below.
			double payMoney = Double.valueOf(moneyNum);
			// 0.01F widened to double is slightly below 0.01, so an amount of "0.01" still passes.
			if (payMoney < 0.01F) {
				ToastHelper.showToast("收款金额不可小于一分！");
			}else{
				ToastHelper.showProgressDialog(this, "正在生成订单，请稍后！",null,true);
				String uid = PhonePospApi.getInstance2().getUser().getSaruNum();
				// String.valueOf reformats the amount, e.g. "100" is sent as "100.0" and "12.50"
				// as "12.5".
				PhonePospApi.getInstance2().applyYoufuPay(MakeNoCardActivity.this,uid,String.valueOf(payMoney));
			}
			break;
			
		}
	}

}

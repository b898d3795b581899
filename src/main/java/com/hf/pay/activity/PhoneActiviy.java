/*
 * Runs the first step of a password change: it sends a verification code to a phone number, checks
 * the code, then opens ResetPasswordActivity with that number. onClick requires a phone number and
 * starts getVerifyCode or checkVerifyCode; onRequestStart and onSuccess for request 15 lock the
 * send button, and on success start a 60-second countdown. The countdown's timer thread only
 * decrements the shared counter and posts message 1, and the Handler updates or re-enables the
 * button on the main thread.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.ResponseResult;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneActiviy extends BaseActionBarActivity implements
		HttpEngine.OperationListener {

	private Button sendCodeButton;
	private Button nextButton;
	private EditText phoneEdit, authCodeEdit;
	private final int sendCodeRequest = 1;
	private String phoneNum;
	private Timer countdownTimer;
	/**
	 * Volatile because the timer thread writes it and the Handler reads it on the main thread.
	 */
	private volatile int countdown;
	private TimerTask countdownTask;

	/**
	 * Called from onRequestStart for request 15. It locks the send button while that request runs.
	 */
	private void lockSendButton() {
		sendCodeButton.setEnabled(false);
		sendCodeButton.setText("正在获取验证码...");
	}

	/**
	 * From 60, one tick per second: after 1 s the button shows 59, and after 60 ticks the counter
	 * reaches 0 and the Handler re-enables it.
	 */
	private void startCountdown() {
		sendCodeButton.setEnabled(false);
		sendCodeButton.setText("重发验证码(60)");
		sendCodeButton.setBackgroundResource(R.drawable.obtain_msg_auth_code_black_bg);
		countdown = 60;

		countdownTask = new TimerTask() {

			@Override
			public void run() {
				countdown--;
				// Views may only change on the main thread, so the tick posts a message instead of
				// touching the button.
				handler.sendEmptyMessage(1);
			}
		};

		countdownTimer = new Timer();
		countdownTimer.schedule(countdownTask, 1000, 1000);
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The <= test also covers ticks that were already queued after the counter passed
				// zero.
				if (countdown <= 0) {
					// Cancelling the timer stops further ticks and ends its thread.
					countdownTimer.cancel();
					sendCodeButton.setEnabled(true);
					sendCodeButton.setBackgroundResource(R.drawable.blue_coners_bg);
					sendCodeButton.setText("重发验证码");
				} else {
					if (countdown >= 0) {
						sendCodeButton.setText("重发验证码(" + countdown + ")");
					}
				}
				break;

			}
		}
	};

	@Override
	public void onSuccess(int requestCode, Object result, int status) {

		if (requestCode == 15) {
			if (result != null) {
				ResponseResult res = (ResponseResult) result;
				if (res.getResultCode() == 0) {
					startCountdown();
				} else {
					// A failed send puts the button back so the user can try again.
					ToastHelper.showToast(this, res.getMessage());
					sendCodeButton.setEnabled(true);
					sendCodeButton.setText("获取验证码");
				}
			} else {
				sendCodeButton.setEnabled(true);
				sendCodeButton.setText("获取验证码");
				ToastHelper.showToast(this, R.string.tip_connect_server_failed);

			}

		} else if (requestCode == 16) {
			if (result != null) {
				ResponseResult res = (ResponseResult) result;
				if (res.getResultCode() == 0) {
					Intent intent = new Intent(this, ResetPasswordActivity.class);
					// Passes the trimmed number saved by the last onClick.
					intent.putExtra("phone_num", phoneNum);
					startActivity(intent);
					finish();
				} else {
					ToastHelper.showToast(this, res.getMessage());
				}
			} else {
				ToastHelper.showToast(this, R.string.tip_connect_server_failed);

			}
		}

	}

	@Override
	public void onRequestStart(int requestCode) {

		if (requestCode == 15) {
			lockSendButton();
		}

	}

	@Override
	public void onRequestEnd(int requestCode) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		// Removes queued ticks so the Handler does not update the button after the activity is
		// destroyed.
		handler.removeMessages(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_activiy);
		getSupportActionBar().show();
		setTitle("修改密码");
		sendCodeButton = (Button) findViewById(R.id.obtian_auth_code_btn);
		nextButton = (Button) findViewById(R.id.next_step_btn);
		phoneEdit = (EditText) findViewById(R.id.phone_num_edit);
		authCodeEdit = (EditText) findViewById(R.id.auth_code_edit);
		sendCodeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Read before checking which button was pressed, so an empty phone number blocks both
		// sending and checking the code.
		phoneNum = phoneEdit.getText().toString();
		phoneNum = phoneNum.replace(" ", "");

		if (TextUtils.isEmpty(phoneNum)) {
			ToastHelper.showToast(this, "手机号不可为空！");
			return;
		}

		if (v.getId() == R.id.obtian_auth_code_btn) {
			PhonePospApi.getInstance2().getVerifyCode(this, phoneNum, "1");
		} else if (v.getId() == R.id.next_step_btn) {
			String authCode = authCodeEdit.getText().toString();
			authCode = authCode.replace(" ", "");
			if (TextUtils.isEmpty(authCode)) {
				ToastHelper.showToast(this, "验证码不可为空！");
				return;
			}
			PhonePospApi.getInstance2().checkVerifyCode(this, phoneNum,
					authCode);
		}
	}
}

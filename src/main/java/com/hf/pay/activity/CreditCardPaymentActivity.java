/*
 * Starts a repayment to a saved credit card. loadBankInfo shows the SavedBanksData passed under
 * its class name, loading its picture with Picasso when a URL is present, then loads the logged-in
 * user. The pay button sends creditCardVerify with the user's numbers and the card number.
 * onSuccess for op 27 then opens a card-reader screen chosen by the device_type preference,
 * passing consumption type "05" and the typed amount.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.TYMpos.ui.Activity_Pay_TY;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.cardreader.view.NewAudioMakeCollActivity;
import com.hf.pay.cardreader.view.NewBluetoothMakeCollActivity;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.SavedBanksData;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.util.PreferenceStore;
import com.squareup.picasso.Picasso;

/**
 * 信用卡还款响应页面
 */

public class CreditCardPaymentActivity extends BaseActionBarActivity implements HttpEngine.OperationListener {

	private UserData user;
	/**
	 * Bank name for which a fixed drawable is set as the bank icon.
	 */
	private final String defaultBankName = "中国银行";
	private TextView bankNameView;
	private TextView cardNumView;
	private ImageView bankIconView;
	private EditText amountEdit;
	private Button paymentButton;
	/**
	 * Read from the launching intent in loadBankInfo; its card number is sent when the pay button
	 * is tapped.
	 */
	private SavedBanksData savedBank;

	private void initViews() {
		setTitle("信用卡还款");
		getSupportActionBar().show();
		bankNameView = (TextView) findViewById(R.id.bank_name_tv);
		cardNumView = (TextView) findViewById(R.id.card_num_tv);
		bankIconView = (ImageView) findViewById(R.id.bank_icon_iv);
		amountEdit = (EditText) findViewById(R.id.amount_pay_edit);
		paymentButton = (Button) findViewById(R.id.payment_btn);
		paymentButton.setOnClickListener(this);
	}

	private void loadBankInfo() {
		savedBank = (SavedBanksData) getIntent().
				getParcelableExtra(SavedBanksData.class.getName());
		String bankName = savedBank.getBankName();
		bankNameView.setText(savedBank.getBankName());
		cardNumView.setText(savedBank.getCardNum());
		String url = savedBank.getBankPicSrc();
		if (!TextUtils.isEmpty(url)) {
			Picasso.with(this).
					load(url).
					placeholder(R.drawable.show_default_pic).
					error(R.drawable.show_default_pic).into(bankIconView);
		}
		// A String switch compares with equals, so only the exact default bank name takes this
		// branch, and it sets the icon after the Picasso request has been queued.
		switch (bankName) {
			case defaultBankName:
				bankIconView.setImageResource(R.drawable.ic_launcher);
				break;
		}

		user = PhonePospApi.getInstance2().getUser();
		if (!AccountUtils.checkLogin(this, user)) {
			finish();
		}
	}

	@Override
	public void onSuccess(int op, Object result, int status) {
		// Here status 1 shows the connection-failed text rather than the network-error toast used
		// by the other screens.
		if (status == 1) {
			ToastHelper.showToast(R.string.tip_connect_server_failed);
		} else if (op == 27) {
			if (result != null) {
				ResponseResult r = (ResponseResult) result;
				// Op 27 answers creditCardVerify. On success the card-reader screen is chosen
				// from device_type, with an empty or unknown value falling back to
				// Activity_Pay_TY.
				if (r.getResultCode() == 0) {
					Intent intent = new Intent();
					String device_Type = PreferenceStore.getInstance(this).getString("device_type");
					if (TextUtils.isEmpty(device_Type))
						intent = new Intent(this, Activity_Pay_TY.class);
					else if (device_Type.equals("audio"))
						intent = new Intent(this, NewAudioMakeCollActivity.class);
					else if (device_Type.equals("bluetooth"))
						intent = new Intent(this, NewBluetoothMakeCollActivity.class);
					else
						intent = new Intent(this, Activity_Pay_TY.class);
					// "05" under ConsumeTypeChoiceActivity's key is the same code that screen
					// sends for its whole_sell_consume_btn.
					intent.putExtra(ConsumeTypeChoiceActivity.class.getName(),"05");
					String amount = amountEdit.getText().toString();
					// An empty amount sends no amount extra at all; text that Double.valueOf
					// rejects, such as "12.3.4", shows a format toast and keeps this screen open.
					// "100.50" is sent as the double 100.5.
					if (!TextUtils.isEmpty(amount)) {
						try {
							intent.putExtra("amount", Double.valueOf(amount));
						} catch (NumberFormatException e) {
							ToastHelper.showToast("支付金额格式不正确！");
							return;
						}
					}
					startActivity(intent);
					finish();
				} else {
					ToastHelper.showToast(r.getMessage());
				}
			} else {
				ToastHelper.showToast(R.string.tip_connect_server_failed);
			}
		}
	}

	@Override
	public void onRequestStart(int op) {

	}

	@Override
	public void onRequestEnd(int op) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.payment_btn:
				PhonePospApi.getInstance2().creditCardVerify(this,
						user.getSaruNum(), savedBank.getCardNum(),user.getTermNum());
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_card_payment);
		initViews();
		loadBankInfo();
	}
}

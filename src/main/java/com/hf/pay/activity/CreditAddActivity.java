/*
 * Binds a credit card: the user types the card number and holder name, picks the issuing bank from
 * CreditBankActivity, and confirms. onClick builds a SavedBanksData, sends addCreditCard with the
 * logged-in user's number and keeps the card in pendingBank. onSuccess for op 25 then saves that
 * card locally and returns RESULT_OK once the server accepts it, or shows the server's message.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.SavedBanksData;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.util.SavedBanksDao;

/**
 * 信用卡绑定
 */

public class CreditAddActivity extends BaseActionBarActivity implements HttpEngine.OperationListener {

	private EditText cardNumEdit, cardHolderEdit;
	private LinearLayout bankChoiceLayout;
	private Button confirmButton;
	private TextView bankNameView;
	private UserData user;
	/**
	 * Card from the latest confirm, held until the server answers so that only an accepted card
	 * reaches SavedBanksDao; a second confirm before the answer replaces it.
	 */
	private SavedBanksData pendingBank;

	private void init() {
		initViews();
		loadUser();
	}

	private void loadUser() {
		user = PhonePospApi.getInstance2().getUser();
		if (!AccountUtils.checkLogin(this, user)) {
			finish();
		}
	}

	private void initViews() {
		setTitle("信用卡还款");
		getSupportActionBar().show();
		cardNumEdit = (EditText) findViewById(R.id.bank_card_num_edit);
		cardHolderEdit = (EditText) findViewById(R.id.card_holder_name_edit);
		bankChoiceLayout = (LinearLayout) findViewById(R.id.bank_choice_ll);
		confirmButton = (Button) findViewById(R.id.confirm_btn);
		bankNameView = (TextView) findViewById(R.id.bank_name_tv);
		bankChoiceLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_add);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the bank picker started from the bank choice row; a cancelled or empty
		// pick leaves the earlier bank name on screen.
		if (data != null) {
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
					case 1:
						String bankName = data.getStringExtra("bank_name");
						if (!TextUtils.isEmpty(bankName)) {
							bankNameView.setText(bankName);
						}
						break;
				}
			}
		}
	}

	@Override
	public void onSuccess(int op, Object obj, int status) {
		// Status 1 means no network. Op 25 answers addCreditCard, and a result code of 0
		// returns RESULT_OK to the caller.
		if (status == 1) {
			ToastHelper.showToast(R.string.tip_net_is_not_available);
		} else if (op == 25) {
			if (obj != null) {
				ResponseResult result = (ResponseResult) obj;
				if (result.getResultCode() == 0) {
					if (pendingBank != null) {
						SavedBanksDao.saveBank(pendingBank);
					}
					setResult(RESULT_OK);
					finish();
				} else {
					ToastHelper.showToast(result.getMessage());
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
			case R.id.confirm_btn:
				// Spaces are stripped from all three fields, so "6222 0000 1111" is sent as
				// "622200001111"; the bank name is read back from the label that onActivityResult
				// set.
				String cardNum = cardNumEdit.getText().toString().replace(" ", "");
				String cardHolderName = cardHolderEdit.getText().toString().replace(" ", "");
				String bankName = bankNameView.getText().toString().replace(" ", "");
				SavedBanksData bank = new SavedBanksData();
				bank.setCardNum(cardNum);
				bank.setCreditName(cardHolderName);
				bank.setBankName(bankName);
				PhonePospApi.getInstance2().addCreditCard(this, bank.getCreditName(), bank.getCardNum(),
						user.getSaruNum(), bank.getBankName());
				// The card is stored locally only once the server accepts it.
				pendingBank = bank;
				break;
			case R.id.bank_choice_ll:
				startActivityForResult(new Intent(this, CreditBankActivity.class), 1);
				break;
		}
	}
}

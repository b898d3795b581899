/*
 * Hosts two fragments for credit-card repayment, a card list and an add form, and shows one of
 * them. After the login check, initViews finds both fragments and queries the user's saved cards.
 * onSuccess for op 24 shows the list when at least one card comes back and the add form when none
 * does. When the add fragment reports true through onInteraction, the list is shown and asked to
 * reload.
 */
package com.hf.pay.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

import java.util.ArrayList;

/**
 * 信用卡还款
 */

public class CreditCardPaymentsActivity extends BaseActionBarActivity
		implements HttpEngine.OperationListener,
		FragmentCreditAdd.OnFragmentInteractionListener {

	private UserData user;
	private FragmentManager fragmentManager;
	private FragmentCreditList listFragment;
	private Fragment addFragment;
	/**
	 * Holds the transaction begun last; each use begins a fresh one before show and hide, since a
	 * fragment transaction can be committed only once.
	 */
	private FragmentTransaction transaction;

	private void init() {
		// loadUser must run before initViews, because initViews reads user for the card query;
		// when the login check has finished the screen, there is no user to query for.
		loadUser();
		if (isFinishing()) {
			return;
		}
		initViews();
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
		fragmentManager = getSupportFragmentManager();
		addFragment = fragmentManager.findFragmentById(R.id.credit_add_fragment);
		listFragment = (FragmentCreditList) fragmentManager.findFragmentById(R.id.credit_list_fragment);
		PhonePospApi.getInstance2().queryCreditCards(this, user.getSaruNum());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_card_payments);
		init();
	}

	@Override
	public void onSuccess(int op, Object result, int status) {
		if (status == 1) {
			ToastHelper.showNetworkError();
		} else if (op == 24) {
			if (result != null) {
				ArrayList<?> banks = (ArrayList<?>) result;
				transaction = fragmentManager.beginTransaction();
				// Example: a reply with 2 cards shows the list, while an empty reply of 0 shows
				// the add form so the user can bind a first card.
				if (banks.size() > 0) {
					transaction.show(listFragment);
					transaction.hide(addFragment);
				} else {
					transaction.show(addFragment);
					transaction.hide(listFragment);
				}
				transaction.commit();
			} else {
				ToastHelper.showToast(R.string.tip_connect_server_failed);
			}
		}
	}

	@Override
	public <T> void onInteraction(T obj) {
		// Any value other than Boolean true is ignored, so false or any other type leaves both
		// fragments as they are.
		if (obj instanceof Boolean) {
			if ((Boolean) obj) {
				transaction = fragmentManager.beginTransaction();
				transaction.show(listFragment);
				transaction.hide(addFragment);
				transaction.commit();
				// the list fragment asks for the cards again, so the card just added shows
				PhonePospApi.getInstance2().queryCreditCards(listFragment, user.getSaruNum());
			}
		}
	}

	@Override
	public void onRequestStart(int op) {

	}

	@Override
	public void onRequestEnd(int op) {

	}
}

/*
 * Shows a list of banks fetched from the server and hands the tapped one back to the caller.
 * onCreate wires the list's tap handler and then starts the bank-list request with this activity
 * as listener. onRequestStart and onRequestEnd wrap that request in a progress dialog, and
 * onSuccess fills the list. The tap handler reads the same banks field that onSuccess sets.
 */
package com.hf.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.adapter.BankAdapter;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.BankEntity;

import java.util.List;

public class BanksObtainActivity extends BaseActionBarActivity implements HttpEngine.OperationListener {

	private ListView banksListView;
	private BankAdapter bankAdapter;
	/**
	 * Stays null until the list answer arrives; the adapter and the tap handler index the same
	 * list, so row N maps to banks.get(N).
	 */
	private List<BankEntity> banks;

	private void init() {
		initViews();
		PhonePospApi.getInstance2().loadBankList(this);
	}

	private void initViews() {
		getSupportActionBar().show();
		setTitle("银行列表");
		banksListView = (ListView) findViewById(R.id.banks_list);
		banksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BankEntity entity = banks.get(position);
				// Reuses the launching intent as the result, so any extras the caller sent come
				// back alongside the entity, keyed by BankEntity's class name.
				setResult(RESULT_OK, getIntent().putExtra(BankEntity.class.getName(), entity));
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banks_obtain);
		init();
	}

	@Override
	public void onSuccess(int op, Object result, int status) {
		// Status 1 is handled as no network before op is looked at.
		if (status == 1) {
			ToastHelper.showNetworkError();
		} else if (op == 5) {
			if (result != null) {
				// Op 5 carries the bank list requested in init. A null result shows
				// a connection failure toast instead.
				banks = (List<BankEntity>) result;
				bankAdapter = new BankAdapter(this, banks);
				banksListView.setAdapter(bankAdapter);
			} else {
				ToastHelper.showToast("连接服务器失败！");
			}
		}
	}

	@Override
	public void onRequestStart(int op) {
		ToastHelper.showProgressDialog(this, "正在获取银行列表...", null, true);
	}

	@Override
	public void onRequestEnd(int op) {
		ToastHelper.dismissProgressDialog(this);
	}
}

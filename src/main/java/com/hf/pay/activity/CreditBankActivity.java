/*
 * Lists card-issuing bank names from the credits string array and returns the tapped name to the
 * caller under the extra key bank_name with RESULT_OK. CreditAddActivity starts it with request
 * code 1 and reads that key back.
 */
package com.hf.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvovik.library.BaseActionBarActivity;
import com.hf.pay.R;
import com.hf.pay.adapter.CreditAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * 信用卡还款发卡银行选择
 */

public class CreditBankActivity extends BaseActionBarActivity {

	private ListView listView;
	private CreditAdapter adapter;
	private List<String> banks;

	private void initViews() {
		setTitle("发卡银行");
		getSupportActionBar().show();
		listView = (ListView) findViewById(R.id.list);
		banks = Arrays.asList(getResources().getStringArray(R.array.credits));
		adapter = new CreditAdapter(this, banks);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes the same list the adapter was built from, so the returned name
				// matches the tapped row.
				String bankName = banks.get(position);
				setResult(RESULT_OK, getIntent().putExtra("bank_name", bankName));
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		initViews();
	}
}

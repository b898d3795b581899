/*
 * Offers two consumption types and starts the card-payment screen for the saved reader type. Both
 * buttons share onClick, which picks the target screen from the device_type preference, tags the
 * intent with "03" or "05" under this class's name, and finishes.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.velvovik.library.BaseActionBarActivity;
import com.hf.pay.R;
import com.hf.pay.TYMpos.ui.Activity_Pay_TY;
import com.hf.pay.cardreader.view.NewAudioMakeCollActivity;
import com.hf.pay.util.PreferenceStore;

public class ConsumeTypeChoiceActivity extends BaseActionBarActivity {

	private Button retailButton;
	private Button wholeSellButton;

	private void initViews() {
		getSupportActionBar().show();
		setTitle("消费类型");
		retailButton = (Button) findViewById(R.id.retail_consume_btn);
		wholeSellButton = (Button) findViewById(R.id.whole_sell_consume_btn);
		retailButton.setOnClickListener(this);
		wholeSellButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		String device_Type= PreferenceStore.getInstance(this).getString("device_type");
		// An empty or unrecognized device_type falls back to Activity_Pay_TY; only the exact
		// strings audio and bluetooth pick the other two screens.
		if (TextUtils.isEmpty(device_Type))
			intent=new Intent(ConsumeTypeChoiceActivity.this, Activity_Pay_TY.class);
		else if (device_Type.equals("audio"))
			intent=new Intent(this,NewAudioMakeCollActivity.class);
		else if (device_Type.equals("bluetooth"))
			intent=new Intent(ConsumeTypeChoiceActivity.this, MakeCollectionsBluetoothActivity.class);
		else
			intent=new Intent(ConsumeTypeChoiceActivity.this, Activity_Pay_TY.class);

		switch (v.getId()) {
			case R.id.retail_consume_btn:
				// Receivers read this extra by ConsumeTypeChoiceActivity's class name;
				// CreditCardPaymentActivity sends "05" under the same key.
				intent.putExtra(ConsumeTypeChoiceActivity.class.getName(), "03");
				break;
			case R.id.whole_sell_consume_btn:
				intent.putExtra(ConsumeTypeChoiceActivity.class.getName(), "05");
				break;
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_type_choice_layout);
		initViews();
	}
}

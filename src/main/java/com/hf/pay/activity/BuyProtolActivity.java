/*
 * Shows a static purchase agreement screen: it inflates its layout, sets the title and reveals the
 * action bar, with no further logic.
 */
package com.hf.pay.activity;

import android.os.Bundle;

import com.velvovik.library.BaseActionBarActivity;
import com.hf.pay.R;

public class BuyProtolActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_protol);
		setTitle("购买协议");
		getSupportActionBar().show();
	}
}

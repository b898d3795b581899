/*
 * Lets the user pick an audio or Bluetooth card reader and stores the choice under the preference
 * key device_type, showing the icon of the chosen reader and hiding the other. When opened with
 * the FragmentMain flag, any selection moves on to MakeCollAmountActivity and closes this screen.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velvovik.library.BaseActionBarActivity;
import com.hf.pay.R;
import com.hf.pay.util.PreferenceStore;

/**
 * 选择使用何种刷卡设备
 */

public class ChoiceDeviceActivity extends BaseActionBarActivity {

	private RadioButton audioRadio;
	private RadioButton bluetoothRadio;
	private RadioGroup cardReaderGroup;
	/**
	 * Set from a boolean extra keyed by FragmentMain's class name; false when the extra is absent,
	 * so the screen then only records the choice and stays open.
	 */
	private boolean fromMain = false;
	private ImageView audioIcon;
	private ImageView bluetoothIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choicedevice);
		setTitle("选择刷卡设备");
		getSupportActionBar().show();
		fromMain = getIntent().getBooleanExtra(FragmentMain.class.getName(), false);
		audioRadio = (RadioButton) findViewById(R.id.audio_card_reader_rb);
		bluetoothRadio = (RadioButton) findViewById(R.id.bluetooth_card_reader_rb);
		cardReaderGroup = (RadioGroup) findViewById(R.id.card_reader_type_rg);
		audioIcon = (ImageView) findViewById(R.id.imageView2);
		bluetoothIcon = (ImageView) findViewById(R.id.imageView3);
		cardReaderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.audio_card_reader_rb:
						PreferenceStore.getInstance(ChoiceDeviceActivity.this).putString(
								"device_type", "audio");
						audioIcon.setVisibility(View.VISIBLE);
						bluetoothIcon.setVisibility(View.GONE);
						break;
					case R.id.bluetooth_card_reader_rb:
						PreferenceStore.getInstance(ChoiceDeviceActivity.this).putString(
								"device_type", "bluetooth");
						audioIcon.setVisibility(View.GONE);
						bluetoothIcon.setVisibility(View.VISIBLE);
						break;
				}
				if (fromMain) {
					Intent intent = new Intent();
					intent.setClass(ChoiceDeviceActivity.this, MakeCollAmountActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		// The saved choice is restored after the listener is set, so a check here runs through
		// that listener, which writes the same value back, updates the icons and, when fromMain is
		// true, can forward straight on to the amount screen. An empty or unknown value checks
		// nothing.
		String device_Type = PreferenceStore.getInstance(this).getString("device_type");
		if (!TextUtils.isEmpty(device_Type)) {
			if (device_Type.equals("bluetooth"))
				bluetoothRadio.setChecked(true);
			else if (device_Type.equals("audio"))
				audioRadio.setChecked(true);
		}
	}
}

package com.hf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velvovik.library.BaseActionBarActivity;
import com.hf.pay.R;

/**
 * Tells the user how to take the hand-held ID photo. The confirm button returns RESULT_OK with an
 * Intent, on which AccountAuthActivity opens the camera.
 */
public class ToastTakePhotoActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toast_take_photo_layout);
		setTitle("手持身份证照片");
		getSupportActionBar().show();
		findViewById(R.id.confirm_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.confirm_btn) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}
}

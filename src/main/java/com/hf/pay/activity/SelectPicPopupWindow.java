/*
 * Shows a dialog-styled choice between taking a photo, picking one from the gallery, or
 * cancelling, and hands the chosen image back to its caller. A photo is written to workupload.jpg
 * in the external storage root and reported with result code 2, while a gallery pick copies the
 * returned extras and Uri into the launching intent and is reported with result code 1. Touches
 * that no view consumes finish the activity.
 */
package com.hf.pay.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hf.pay.R;

import java.io.File;

public class SelectPicPopupWindow extends Activity implements View.OnClickListener {
	private Button takePhotoBtn, pickPhotoBtn, cancelBtn;
	private Intent intent;
	private LinearLayout popLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_alert_dialog);
		intent = getIntent();
		takePhotoBtn = (Button) findViewById(R.id.btn_take_photo);
		pickPhotoBtn = (Button) findViewById(R.id.btn_pick_photo);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		popLayout = (LinearLayout) findViewById(R.id.pop_layout);
		// Clicks on the popup body are consumed here, so touches inside it never reach
		// onTouchEvent and do not close the window.
		popLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
			}
		});
		// 添加按钮监听
		cancelBtn.setOnClickListener(this);
		pickPhotoBtn.setOnClickListener(this);
		takePhotoBtn.setOnClickListener(this);
	}

	/**
	 * Activity.onTouchEvent only receives touches no view consumed, so tapping outside the popup
	 * closes it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// 拍照
			try {
				// 调用系统的拍照功能
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera app writes the full image to this file instead of returning it in the
				// result data, so onActivityResult passes back no image data for request 1.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), "workupload.jpg")));
				
				startActivityForResult(intent, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.btn_pick_photo:
			// 从本地选取照片
			try {
				Intent getAlbum = new Intent();
				getAlbum.setType("image/*");
				getAlbum.setAction(Intent.ACTION_GET_CONTENT);
				// If no app handles ACTION_GET_CONTENT the exception is caught and the popup stays
				// open.
				startActivityForResult(getAlbum, 2);
			} catch (ActivityNotFoundException e) {

			}
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// -1 is RESULT_OK; a cancelled or failed capture or pick returns nothing and leaves the
    	// popup open.
    	if(resultCode==-1){//操作成功
			System.out.println("result "+requestCode+" resultCode"+resultCode);
    		// Result codes are the reverse of request codes: request 1 (camera) answers with 2,
    		// request 2 (gallery) answers with 1.
    		if(requestCode==1){//拍照
    			setResult(2, intent);
                finish();
    		}else{//相册选择图片
				if(data.getExtras() != null){
					// Copied into the launching intent so the caller receives the picked image's
					// Uri and extras on the same intent it sent.
					intent.putExtras(data.getExtras());
				}
				if(data.getData() != null
						){
					intent.setData(data.getData());
				}
				setResult(1, intent);
                finish();
    		}
    	}
    }	
}

/*
 * Shows the details of a finished card payment, taken from the launching Intent, and collects the
 * payer's signature before the screen closes. Tapping the signature image opens a WritePadDialog,
 * and its callback turns the drawn bitmap into JPEG bytes and a Base64 string kept in fields. The
 * title-bar submit button and the finish button both send those bytes, with the space-stripped
 * reference number, through PhonePospApi. The reply to operation 7 decides whether the screen
 * finishes.
 */
package com.hf.pay.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.util.Base64Encoder;
import com.hf.pay.views.SignatureListener;
import com.hf.pay.views.WritePadDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 收款成功之后的签名界面
 * 
 */
public class MakeCollectionsFinishActivity extends BaseActionBarActivity implements HttpEngine.OperationListener {
	private TextView terminalNumTv;//终端号
	private TextView tradeCashTv;//交易金额
	private TextView referNumTv;   //参考号
	private TextView bankCardNumTv;//银行卡号
	private TextView tradeTimeTv;  //交易时间
	
	private ImageView signIv; // 签名的图片
	
	WritePadDialog signDialog;
	private Bitmap signBitmap; // 签名bitmap图片
	private String signImagePath; // 签名图片的路径
	/**
	 * Full-quality JPEG of the latest signature; this array, not the Base64 text, is what gets
	 * uploaded.
	 */
	byte[] signBytes = null;
	private String signBase64; //签名图片转换成Base64编码
	private ProgressDialog progressDialog = null;
	private Intent intent = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finish_make_collection_layout);
		initViews();
	}
	
	
	
	private void initViews() {
		setTitle("签名");
		getSupportActionBar().show();
		
		// The home button is hidden, so the action bar offers no way back to the previous screen.
		getHomeButton().setVisibility(View.INVISIBLE);
		
		
		// Inflated without a parent; addTitleBarButton places it in the title bar.
		final Button funcBtn = (Button) LayoutInflater.from(this).inflate(R.layout.function_layout_func_btn, null);
		funcBtn.setText("提交");
		
		addTitleBarButton(funcBtn, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Spaces are stripped from the shown reference number, e.g. "1234 5678" is sent as
				// "12345678".
				String refNum = referNumTv.getText().toString().replace(" ", "");
				// signBase64 is set only once a signature has been encoded, so pressing submit
				// before signing does nothing.
				if(signBase64 != null){
					PhonePospApi.getInstance2().uploadSignImage(MakeCollectionsFinishActivity.this, signBytes, refNum);
				}
				
				
			}
		});

		UserData login = PhonePospApi.getInstance2().getUser();

		// Without a valid login the activity closes, and referNumTv, signIv and signDialog below
		// stay unbound.
		if (!AccountUtils.checkLogin(this, login)) {
			finish();
		} else {
			
			intent = getIntent();
			String sn = intent.getStringExtra("sn");
			String money = intent.getStringExtra("money");
			String pan = intent.getStringExtra("cardNum");
			String seq = intent.getStringExtra("refer_num");
			Log.e("hf_pay", "sn:"+sn+";money:"+money+";refer_num:"+seq);
			terminalNumTv = (TextView) findViewById(R.id.terminal_num_txt);
			terminalNumTv.setText(sn);
			tradeCashTv = (TextView) findViewById(R.id.trade_cash_tv);
			tradeCashTv.setText("" + money);
			referNumTv = (TextView) findViewById(R.id.refer_to_num_tv);
			referNumTv.setText(seq);
			bankCardNumTv = (TextView) findViewById(R.id.bank_card_num_tv);
			bankCardNumTv.setText(pan);
			tradeTimeTv = (TextView) findViewById(R.id.trade_time_tv);
			// The trade time shown is when this screen opens, not a value passed in by the caller.
			tradeTimeTv.setText(AppUtils.formatTime(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss"));
			signIv = (ImageView) findViewById(R.id.sign_iv);
			// The signature image and the finish button are both routed to this activity's onClick
			// below.
			signIv.setOnClickListener(this);
			findViewById(R.id.finish_btn).setOnClickListener(this);
			
			
			signDialog = new WritePadDialog(MakeCollectionsFinishActivity.this, new SignatureListener() {
						
						@Override
						public void onSigned(Object object) {
							// The dialog hands back an Object that is treated as a Bitmap;
							// saveSignImage must run before any upload because it fills signBytes
							// and signBase64 from this bitmap.
							signBitmap = (Bitmap) object;
							signImagePath = saveSignImage();
							signIv.setImageBitmap(signBitmap);
							signDialog.dismiss();
						}
					});
		}
	}
	
	/**
	 * Compresses signBitmap at JPEG quality 100 into memory, stores the bytes in signBytes and
	 * their Base64 form in signBase64, and returns a timestamped .jpg path under external storage.
	 * If compression throws, the stack trace is printed and both fields keep their earlier values.
	 */
	private String saveSignImage() {
		String imageName = Environment.getExternalStorageDirectory() + File.separator + System.currentTimeMillis()
				+ ".jpg";
		ByteArrayOutputStream signOutStream = null;
		try {
			signOutStream = new ByteArrayOutputStream();
			signBitmap.compress(Bitmap.CompressFormat.JPEG, 100, signOutStream);
			signBytes = signOutStream.toByteArray();
			signBase64 = Base64Encoder.encode(signBytes);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (signOutStream != null) {
				try {
					signOutStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return imageName;
	}
	

	@Override
	public void onSuccess(int op, Object object, int status) {
		
		// Status 1 is treated as a network failure.
		if (status == 1) {
			ToastHelper.showNetworkError();
		} else {
			ToastHelper.dismissProgressDialog(this);
			switch (op) {
			case 7:
				if (object != null) {
					ResponseResult result = (ResponseResult) object;
					// Result code 0 means the server accepted the signature; any other code shows
					// the server's message and keeps the screen open so the user can submit again.
					if (result.getResultCode().intValue() == 0) {
						ToastHelper.showToast("上传签名成功！");
						finish();
					} else {
						ToastHelper.showToast(result.getMessage());
					}
				} else {
					ToastHelper.showToast(R.string.tip_connect_server_failed);
				}
				break;
			
			}
		}
		
	}

	@Override
	public void onRequestStart(int code) {
		switch (code) {
		case 7:
			// Operation 7 is the signature upload; this progress dialog is closed in onSuccess.
			ToastHelper.showProgressDialog(this, "正在上传签名...", null, true);
			break;
			
		}

	}

	@Override
	public void onRequestEnd(int code) {
		
	}
	
	/**
	 * Back presses are swallowed, so the back key cannot leave the signature step.
	 */
	@Override
	public void onBackPressed() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_iv:
				signDialog.show();
			break;
		case R.id.finish_btn:
			// Same upload as the title-bar submit button.
			String refNum = referNumTv.getText().toString().replace(" ", "");
			if(signBase64 != null){
				PhonePospApi.getInstance2().uploadSignImage(this, signBytes, refNum);
			}
			
			break;
		}
	}

}

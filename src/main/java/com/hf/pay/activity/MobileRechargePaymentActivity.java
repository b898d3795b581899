/*
 * Shows the payment page for a phone top-up. It fills the number, face value and price from the
 * launching Intent's "phone_num" and "cash" extras, and routes pay-button clicks to onClick.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.hf.pay.R;

/**
 * 手机充值 支付页
 */
public class MobileRechargePaymentActivity extends BaseActionBarActivity{
	
	private TextView phoneNumTv;//电话号码
	
	private TextView cashTv;//充值面值
	
	private TextView priceTv;//定价
	
	private TextView payMethodTv;//支付方式
	
	private Button payButton;//支付按钮
	
	private void init(){
		initViews();
	}
	
	private void initViews(){
		setTitle("手机充值");
		getSupportActionBar().show();
		phoneNumTv = (TextView)findViewById(R.id.phone_num_tv);
		cashTv = (TextView)findViewById(R.id.make_coll_cash_tv);
		priceTv = (TextView)findViewById(R.id.price_tv);
		payMethodTv = (TextView)findViewById(R.id.pay_method_tv);
		payButton = (Button)findViewById(R.id.pay_btn);
		payButton.setOnClickListener(this);
		
		Intent intent = getIntent();
		String phoneNum = intent.getStringExtra("phone_num");//电话号码
		// A missing "cash" extra defaults to 0, shown as face value 0.
		int cash = intent.getIntExtra("cash", 0);//充值面值
		
		phoneNumTv.setText(phoneNum);//电话号码
		cashTv.setText(String.valueOf(cash));//充值面值
		// The price is the face value minus 0.1 as a double, so cash 50 shows 49.9 and cash 0
		// shows -0.1.
		priceTv.setText(String.valueOf(cash-0.1));//定价
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.pay_btn://支付按钮
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_recharge_payment);
		init();
	}

}

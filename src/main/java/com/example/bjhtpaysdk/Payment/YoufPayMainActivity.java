/*
 * Shows the cashier layout, which it looks up by resource name, and wires its three buttons to
 * listener classes. onCreate also makes this screen the shared YoufPayment activity and points
 * PayResultDispatcher's callback at a MainFinishCallback for it.
 */
package com.example.bjhtpaysdk.Payment;

import android.app.Activity;
import android.os.Bundle;

import com.example.bjhtpaysdk.util.ResourceUtil;

/**
 * 收银台主界面: 本地支付方式, 扫码支付, 返回 (取消支付). 任一支付结果都会关闭它.
 */
public class YoufPayMainActivity extends Activity {
	int payType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceId(this, "layout", "htpay_activity_main"));
		payType = getIntent().getIntExtra("payType", 0);
		// This overwrites the activity that getInstance stored. Later YoufPayment calls that open
		// screens or read channel preferences therefore go through this screen.
		YoufPayment.activity = this;
		PayResultDispatcher.callback = new MainFinishCallback(this);
		findViewById(ResourceUtil.getResourceId(this, "id", "ll_main_option_local")).setOnClickListener(new PayTypeClickListener(this));
		findViewById(ResourceUtil.getResourceId(this, "id", "ll_main_option_qrcode")).setOnClickListener(new QrcodeOpenClickListener(this));
		findViewById(ResourceUtil.getResourceId(this, "id", "ibtn_titlebar_back")).setOnClickListener(new PayMainClickListener(this));
	}

	void cancelPayment() {
		PayResultDispatcher.notifyResult(YoufPayment.application.getPayCallBackListener(), 19, YoufPayment.orderInfo);
	}

	@Override
	public void finish() {
		super.finish();
		// exitAnim is null when Pay was given none. Otherwise its first two entries are passed to
		// overridePendingTransition after the finish.
		if (YoufPayment.exitAnim != null) {
			overridePendingTransition(YoufPayment.exitAnim[0], YoufPayment.exitAnim[1]);
		}
	}
}

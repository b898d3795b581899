/*
 * Handles the Bluetooth reader's communication callbacks, mostly by logging under tag hf_pay.
 * onWaitingOper is the only callback that reaches the handler, by sending empty message 8. The
 * handler is set only by the two-argument constructor, so onWaitingOper needs an instance built
 * that way.
 */
package com.hf.pay.aichuang;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.itron.protol.android.CommunicationListener;

public class MyCommunicationListener implements CommunicationListener {
	
	public final int errorCodeOne = -1;
	public final int errorCodeTwo = -2;
	public final int errorCodeThree = -3;
	public final int errorCodeFour = -4;
	public final int errorCodeFive = -5;
	public final int errorCodeSix = -6;
	
    private Context context;
    private Handler handler;
	public MyCommunicationListener() {
		
	}
	public MyCommunicationListener(Context context) {
		this.context = context;
	}
	
	public MyCommunicationListener(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onError(int code, String content) {
		// Error code and text are only logged here and are not forwarded to the handler.
		Log.e("hf_pay", "onError=====》"+"  code："+code+"        content:"+content);
	}

	@Override
	public void onICWaitingOper() {
		Log.e("hf_pay", "onICWaitingOper："+"IC卡已经插入,请勿拔卡");
		
	}

	@Override
	public void onShowMessage(String arg0) {
	}

	@Override
	public void onTimeout() {
		Log.e("hf_pay", "onTimeout");
	}

	@Override
	public void onWaitingOper() {
		Log.e("hf_pay", "onWaitingOper："+"请刷卡");
		// Message 8 carries no object, so the receiver sees only the code that says the reader is
		// waiting for a swipe.
		handler.sendEmptyMessage(8);
		
	}

	@Override
	public void onWaitingPin() {
		Log.e("hf_pay", "onWaitingPin:"+"请输入密码");
	
		
	}

	@Override
	public void onWaitingcard() {
		Log.e("hf_pay", "onWaitingcard:"+"请刷卡");
	}

}

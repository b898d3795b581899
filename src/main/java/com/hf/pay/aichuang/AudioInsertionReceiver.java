/*
 * Turns system headset plug broadcasts into Handler messages for the audio-jack card reader.
 * Unplug (state 0) posts what 1 and then deletes the swiper. Plug (state 1) posts what -1, with
 * text that depends on whether the jack reports a microphone. The handler and swiper are each
 * checked for null before use.
 */
package com.hf.pay.aichuang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.itron.cswiper4.CSwiper;

public class AudioInsertionReceiver extends BroadcastReceiver{

	private final String logTag = "wadexi";
	private Handler handler;
	private CSwiper swiper;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
			// Bundle.getInt returns 0 for a missing key, so a broadcast without "state" takes the
			// unplug branch below.
			int state = intent.getExtras().getInt("state");
			int microphone = intent.getExtras().getInt("microphone");
			Log.e(logTag, "----state:"+state+"microphone"+microphone);
			if (state == 0) {
				Log.e(logTag, "未检测到耳机插入");
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = "设备拔出";
					handler.sendMessage(msg);
				}
				if (swiper != null) {
					// Unplugging releases the swiper with deleteCSwiper. State values other than 0
					// and 1 post nothing.
					swiper.deleteCSwiper();
				}
			}else if (state == 1) {
				if (microphone == 1) {
					Log.e(logTag, "带麦克风的耳机插入");
					
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.what = -1;
						msg.obj = "设备插入";
						handler.sendMessage(msg);
					}
				}else {
					Log.e(logTag, "无麦克风的耳机插入");
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.what = -1;
						msg.obj = "设备拔出";
						handler.sendMessage(msg);
					}
				}
			}
		}
	}
}

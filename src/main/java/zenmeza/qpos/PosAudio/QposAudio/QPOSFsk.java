/*
 * Selects FSK on the shared codec and tunes it for the running device. setMode tests model names,
 * then the brand, then more model names, and the first match sets the sensitivity, frequency, wave
 * and algorithm values. Branches that set only some of these leave the rest as the codec already
 * holds them.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import android.os.Build;

import zenmeza.qpos.PosAudio.NativeInterface.Codec;
import zenmeza.qpos.Record.L;

public final class QPOSFsk extends QPOSAudio {
	public QPOSFsk() {
		super();
		codec.setMode(Codec.FSK);
		setMode(Build.MODEL, Build.BRAND);
	}

	public void sendDummy() {
		// Eight zero bytes go through QPOSAudio.write; when called from the constructor no context
		// is set yet, so Start brings up audio and the bytes are played at once.
		byte[] buf = new byte[8];
		write(buf, -1, 8, false);
	}

	public void setMode(String modelName, String Brand) {
		if (modelName.equals("MediaPad")) {
			L.e("HW Pad Mode");
			codec.java_set_sensibility(20000);
			codec.java_set_freq(3675, 0);
			codec.java_set_wave_para(-500, 500, 20.5f, 16.5f, 1, 1);
			codec.java_set_algo_para(15, 17, 16, 14, 14);
		} else if (modelName.equals("/C8650")) {
			L.e("HW C8650");
			codec.java_set_sensibility(20000);
			codec.java_set_freq(3675, 0);
			codec.java_set_wave_para(0, 0, 21, 16, 1, 1);
			codec.java_set_algo_para(15, 17, 16, 14, 14);
		} else if (Brand.equals("OPPO")) {
			L.e("OPPO Mode");
			codec.java_set_sensibility(1300);
		} else if (modelName.equals("C8650")) {
			L.e("C8650 Mode");
			codec.java_set_sensibility(1300);
		} else if (modelName.equals("X10i_High_Voltage")) {
			L.e("SE Mode");
			codec.java_set_sensibility(3700);
			codec.java_set_freq(3355, 0);
			codec.java_set_wave_para(0, 0, 13, 22, 0, 0);
			codec.java_set_algo_para(15, 17, 16, 13, 13);
		} else if (modelName.equals("X10i")) {
			L.e("SE X10i Mode");
			codec.java_set_sensibility(1500);
			codec.java_set_freq(3360, 0);
			codec.java_set_wave_para(0, 0, 15, 19, 0, 0);
			codec.java_set_algo_para(13, 17, 16, 13, 13);
		} else if (modelName.equals("lepad_001b")) {
			L.e("lepad_001b Mode");
			codec.java_set_sensibility(5000);
			codec.java_set_freq(3360, 0);
			codec.java_set_wave_para(0, 0, 1, 1, 1, 1);
		} else if (modelName.equals("ZTE-U V880")) {
			L.e("ZTE-U V880 Mode");
			codec.java_set_sensibility(2000);
			codec.java_set_freq(3675, 0);
			// Only this branch sends anything during construction.
			sendDummy();
		} else {
			L.e("General Mode");
			codec.java_set_sensibility(3000);
			codec.java_set_freq(3675, 0);
			codec.java_set_wave_para(0, 0, 1, 1, 1, 1);
		}
		// This brand test after the chain only logs and changes no settings.
		if (Brand.equals("MOTO") || Brand.equals("MOTO_RTEU")) {
			L.e("MOTO Brand");
		} else
			L.e("Not MOTO Brand");
	}
}

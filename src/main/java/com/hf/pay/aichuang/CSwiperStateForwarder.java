/*
 * Relays each reader callback to one Handler as a Message whose what is a negative code and whose
 * obj is display text or, after a successful decode, an AudioCardReaderData. Callbacks use handler
 * without a null check, so the object must be built with the two-argument constructor before the
 * reader starts calling back. The swiper is used only to stop reading after a decode error that is
 * not a plain swipe failure. setSwiper can replace it after construction.
 */
package com.hf.pay.aichuang;

import android.os.Handler;

import com.hf.pay.data.AudioCardReaderData;
import com.hf.pay.util.MediaUtils;
import com.itron.android.ftf.Util;
import com.itron.cswiper4.CSwiper;
import com.itron.cswiper4.CSwiperStateChangedListener;
import com.itron.cswiper4.DecodeResult;

/**
 * 耳机刷卡器监听类
 */
public class CSwiperStateForwarder implements CSwiperStateChangedListener {
	private final String logTag = "wadexi";
	private CSwiper swiper;
	private Handler handler;
	String text = "";

	public CSwiperStateForwarder(){

	}

	@Override
	public void EmvOperationWaitiing() {
		// what -5 means an IC card is inserted and an operation is running, and the user is told
		// not to pull it out.
		handler.sendMessage(handler.obtainMessage(-5,"IC卡插入，请勿拔出"));
		
	}
	public CSwiperStateForwarder(CSwiper swiper, Handler handler) {
		this.handler = handler;
		this.swiper = swiper;
	}

	public void setSwiper(CSwiper swiper) {
		this.swiper = swiper;
	}

	@Override
	public void onCardSwipeDetected() {
		handler.sendMessage(handler.obtainMessage(-6,"用户已刷卡"));
	}

	/**
	 * Copies every decode field into a new AudioCardReaderData, adds the phone model and Android
	 * release, and posts it as what -11. Int lengths and cardType become decimal strings, so
	 * track2Length 37 becomes "37".
	 */
	@Override
	public void onDecodeCompleted(String formatID, String ksn,
			String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN,
			String pan, String expiryDate, String cardHolderName, String mac,int cardType,byte[] cardSeriNo,byte[] IC55Data) {

		AudioCardReaderData data = new AudioCardReaderData();
		data.setDeviceName(MediaUtils.getDeviceModel());
		data.setDeviceOS(MediaUtils.getAndroidRelease());
		data.setFormatID(formatID);
		data.setKsn(ksn);
		data.setTrack1Length(String.valueOf(track1Length));
		data.setTrack2Length(String.valueOf(track2Length));
		data.setTrack3Length(String.valueOf(track3Length));
		data.setEncTracks(encTracks);
		data.setRandomNumber(randomNumber);
		data.setMaskedPAN(maskedPAN);
		data.setPan(pan);
		data.setExpiryDate(expiryDate);
		data.setCardHolderName(cardHolderName);
		data.setMac(mac);
		data.setCardType(String.valueOf(cardType));
		// The card serial number and IC 55 data are optional byte arrays that are hex-encoded only
		// when present. When either is null its setter is skipped.
		if (cardSeriNo != null) {
			data.setCardSeriNo(Util.BinToHex(cardSeriNo, 0, cardSeriNo.length));
		}
		if (IC55Data != null) {
			data.setIc55Data(Util.BinToHex(IC55Data, 0, IC55Data.length));
		}
		handler.sendMessage(handler.obtainMessage(-11,data));
	}

	@Override
	public void onDecodeError(DecodeResult decodeResult) {
		// Only DECODE_SWIPE_FAIL leaves the reader running so the user can swipe again. Every
		// other result stops the swiper before any message is sent.
		if (decodeResult != DecodeResult.DECODE_SWIPE_FAIL) {
			if (swiper != null) {
				swiper.stopCSwiper();
			}
		}

		// The model and OS prefix goes on the CRC, unknown and communication messages but not on
		// the retry prompt. All four share what -13. A DecodeResult outside these four still stops
		// the swiper but posts nothing.
		String phonemessage = "";
		phonemessage += "设备型号:" + MediaUtils.getDeviceModel() + "\n";
		phonemessage += "系统版本:" + MediaUtils.getAndroidRelease() + "\n";

		if (decodeResult == DecodeResult.DECODE_SWIPE_FAIL) {
			handler.sendMessage(handler.obtainMessage(-13,"请重新刷卡"));
		}

		if (decodeResult == DecodeResult.DECODE_CRC_ERROR) {
			handler.sendMessage(handler.obtainMessage(-13,phonemessage+"校验和错误"));
		}

		if (decodeResult == DecodeResult.DECODE_UNKNOWN_ERROR) {
			handler.sendMessage(handler.obtainMessage(-13,phonemessage+"未知错误"));
		}

		if (decodeResult == DecodeResult.DECODE_COMM_ERROR) {
			handler.sendMessage(handler.obtainMessage(-13,phonemessage+"通讯错误"));
		}
	}

	@Override
	public void onDecodingStart() {
		handler.sendMessage(handler.obtainMessage(-10,"开始解码"));
	}

	@Override
	public void onDevicePlugged() {
		// These plug events use what -2 and -3, while AudioInsertionReceiver uses -1 and 1 for its
		// own plug and unplug messages.
		handler.sendMessage(handler.obtainMessage(-2,"设备插入"));
	}

	@Override
	public void onDeviceUnplugged() {
		handler.sendMessage(handler.obtainMessage(-3,"设备拔出"));
	}

	@Override
	public void onError(int errorState, String message) {
		// errorState is dropped, and only the message text reaches the handler as what -12.
		handler.sendMessage(handler.obtainMessage(-12,message));
	}

	@Override
	public void onICResponse(int resultIC, byte[] resuiltScriptIC, byte[] data) {
		String resuiltScriptIC1 = "";
		String data1 = "";
		if (resuiltScriptIC != null) {
			resuiltScriptIC1 = Util.BinToHex(resuiltScriptIC,0, resuiltScriptIC.length);
		}
		if (data != null) {
			data1 = Util.BinToHex(data,0, data.length);
		}
		handler.sendMessage(handler.obtainMessage(-14,"result:"+resultIC+"\n"+"resuiltScript:"+resuiltScriptIC1+"\n"+"data:"+data1));
	}

	@Override
	public void onInterrupted() {
		handler.sendMessage(handler.obtainMessage(-7,"操作中断"));
	}

	@Override
	public void onNoDeviceDetected() {
		handler.sendMessage(handler.obtainMessage(-8,"未检测到刷卡设备"));
	}

	@Override
	public void onTimeout() {
		handler.sendMessage(handler.obtainMessage(-9,"操作超时"));
	}

	@Override
	public void onWaitingForCardSwipe() {
		handler.sendMessage(handler.obtainMessage(-4,"请刷卡或者插卡"));
	}

	@Override
	public void onWaitingForDevice() {
		handler.sendMessage(handler.obtainMessage(-15,"查找设备中..."));
	}
}

package com.renveZa.config;

/** Tuning profiles by id: 1 = AudioDevice's default, 3 = the QPos XAudio reader. */
public class PhonePreferManager {
	public static PhonePrefer getPhonePrefer(int profileId) {
		PhonePrefer prefer = new PhonePrefer();
		prefer.phoneName = "profile" + profileId;
		if (profileId == 3) {
			prefer.recordPosition = PhonePrefer.RecordPositon.MIDDLE;
		}
		return prefer;
	}
}

package com.renveZa.audioDevice;

/** Outcome of an exchange: flag 0 = ok (AudioDevice's error codes otherwise) and the data. */
public class ReadResult {
	public int flag;
	public byte[] data;

	public ReadResult(int flag, byte[] data) {
		this.flag = flag;
		this.data = data;
	}
}

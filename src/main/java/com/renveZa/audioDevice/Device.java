package com.renveZa.audioDevice;

/** A reader link: open, one request/answer exchange, close. */
public interface Device {
	int open();

	int close();

	ReadResult send(byte[] buffer);
}

package com.hf.pay.views;

/**
 * Receives the signature (a Bitmap) when the user confirms it in WritePadDialog.
 */
public interface SignatureListener {
	void onSigned(Object signature);
}

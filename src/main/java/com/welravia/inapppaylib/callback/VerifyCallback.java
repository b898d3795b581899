/*
 * Receives the outcome of an order check; a failed check may pass a null response.
 */
package com.welravia.inapppaylib.callback;

import com.welravia.inapppaylib.bean.response.VerifyResponse;

public interface VerifyCallback {
	void onVerified(VerifyResponse response);

	void onVerifyFailed(VerifyResponse response);
}

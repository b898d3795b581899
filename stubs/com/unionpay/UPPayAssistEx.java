/*
 * Stand-in for the UnionPay payment control (outside code, not available here). It opens the
 * given pay activity for a result, passing the transaction number (tn) and mode; the stand-in
 * com.unionpay.uppay.PayActivity answers pay_result.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	public static final int REQUEST_CODE = 10;

	public static int startPayByJAR(Activity activity, Class<?> payActivityClass, String spId, String sysProvider,
			String tn, String mode) {
		activity.startActivityForResult(new Intent(activity, payActivityClass).putExtra("tn", tn).putExtra("mode", mode),
				REQUEST_CODE);
		return 0;
	}
}

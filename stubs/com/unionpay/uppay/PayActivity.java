/*
 * Stand-in for the UnionPay pay screen (outside code, not available here). It takes no payment:
 * it returns pay_result = "fail" (unpaid) at once. Only a test may set another answer
 * ("success" or "cancel") through the answer field.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	public static String answer = "fail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", answer));
		finish();
	}
}

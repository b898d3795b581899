/*
 * Stand-in for the China Unicom (WoStore) billing SDK (outside code, not available here).
 * pay(...) bills nothing: it reports flag 2 (failed, unpaid) to the listener. Only a test may set
 * another answer (1 paid, 3 cancelled) through the answer field.
 */
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
	public static int answer = 2;

	public interface UnipayPayResultListener {
		void PayResult(String content, int flag, String cid);
	}

	public static void pay(Context context, String payCode, UnipayPayResultListener listener) {
		listener.PayResult("", answer, "");
	}
}

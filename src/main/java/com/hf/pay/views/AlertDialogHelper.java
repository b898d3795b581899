package com.hf.pay.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Message dialogs with a single confirm button, shown by the card-reader and withdrawal screens
 * when a request ends.
 */
public class AlertDialogHelper {

	/**
	 * Shows the message; the listener (may be null) runs when the user confirms.
	 */
	public static void showMessageDialog(Activity activity, String message,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("确定", listener)
				.show();
	}

	/**
	 * Shows the message; with exit set, confirming it also closes the activity.
	 */
	public static void showMessageDialogWithExit(final Activity activity, String message, boolean exit) {
		showMessageDialog(activity, message, !exit ? null : new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
	}
}

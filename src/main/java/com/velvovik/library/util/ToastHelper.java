/*
 * Shows short toasts through the application context, so a toast holds no activity, and manages
 * one progress dialog kept in a static field. Showing a dialog first dismisses the earlier one, so
 * at most one is open at a time. Dismissing always clears the field, even when dismiss itself
 * throws.
 */
package com.velvovik.library.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.velvovik.library.CustomApplication;
import com.velvovik.library.R;

/**
 * Toasts use the application context; one shared progress dialog for the screens.
 */
public class ToastHelper {

    /**
     * The only open dialog, or null when none is shown or it was dismissed through this class.
     */
    private static ProgressDialog progressDialog;

    public static void showToast(String msg) {
        showToast(CustomApplication.getAppContext(), msg);
    }

    public static void showToast(int resId) {
        showToast(CustomApplication.getAppContext(), resId);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /** 无网络提示 */
    public static void showNetworkError() {
        showToast(R.string.tip_net_is_not_available);
    }

    public static void showProgressDialog(Context context, String msg,
                                          DialogInterface.OnKeyListener keyListener, boolean cancelable) {
        // Without this, a second call would overwrite the field and leave the earlier dialog open
        // with no reference to close it.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        // A touch outside never closes the dialog; the back key follows cancelable, and
        // keyListener, when given, sees key events first.
        progressDialog.setCanceledOnTouchOutside(false);
        if (keyListener != null) {
            progressDialog.setOnKeyListener(keyListener);
        }
        progressDialog.show();
    }

    /**
     * The context argument is ignored; this only forwards to the no-argument form.
     */
    public static void dismissProgressDialog(Context context) {
        dismissProgressDialog();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (RuntimeException e) {
                Logger2.e("ToastHelper", e.toString());
            }
            progressDialog = null;
        }
    }
}

/*
 * Helpers for activities. One reads a captured file into Base64 and removes it, one shows a
 * forced-update dialog that starts the apk download, and two report the device model and Android
 * release from Build. The methods share no state.
 */
package com.hf.pay.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.TextView;

import com.hf.pay.data.AndroidVersion;
import com.velvovik.library.CustomAlertDialogCreater;
import com.velvovik.library.util.EncodeUtils;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MediaUtils {

    /**
     * Base64 of the file's bytes; the file is deleted afterwards. "" if it cannot be read.
     */
    public static String readFileAndDelete(String filePath) {
        File file = new File(filePath);
        // Sized from the file length. A missing file gives 0 here and then fails to open, which
        // returns "". If the file shrinks while it is being read, the end of the array stays zero.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            // A read may return fewer bytes than asked for, so the loop runs until the array is
            // full or the stream ends with -1.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            Logger2.e("MediaUtils", e.toString());
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger2.e("MediaUtils", e.toString());
                }
            }
        }
        // The file is deleted only after a successful read. The early return on failure keeps it.
        file.delete();
        return EncodeUtils.encodeBytes(data);
    }

    /**
     * MainActivity's update dialog for any activity: the positive button downloads the new apk,
     * the back key closes the activity.
     */
    public static void showUpdateDialog(final Activity activity, final AndroidVersion version) {
        // Set on both the update dialog and the download progress dialog. Back at either step
        // dismisses the progress dialog and finishes the activity.
        final DialogInterface.OnKeyListener backCloses = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ToastHelper.dismissProgressDialog(activity);
                    activity.finish();
                    // Returning true consumes the back key, so the dialog's own back handling does
                    // not also run.
                    return true;
                }
                return false;
            }
        };
        TextView textView = new TextView(activity);
        textView.setTextSize(16);
        textView.setText("发现新版本,请立即更新使用.");

        CustomAlertDialogCreater dialogCreater = CustomAlertDialogCreater.newInstance(activity);
        dialogCreater.setTitle("版本更新").setCustomView(textView);
        dialogCreater.setPositiveButton(new CustomAlertDialogCreater.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                ToastHelper.showProgressDialog(activity, "正在下载", backCloses, false);
                AccountUtils.downloadNewApk(activity, version);
            }
        });
        dialogCreater.setNegativeText("取消");
        dialogCreater.setNegativeButton(null);
        Dialog dialog = dialogCreater.create();
        // Not cancelable, so neither an outside touch nor the dialog's default back handling
        // dismisses it. Back still reaches backCloses.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(backCloses);
        dialog.show();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAndroidRelease() {
        return Build.VERSION.RELEASE;
    }
}

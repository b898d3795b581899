/*
 * Updates the verification-code button from countdownSeconds each time CountdownThread posts
 * message 1, and ignores every other message code.
 */
package com.example.bjhtpaysdk.Payment;

import android.os.Handler;
import android.os.Message;

/**
 * 倒数计时符
 */
class CountdownHandler extends Handler {

    final YoufPayActivity activity;

    CountdownHandler(YoufPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (activity.countdownSeconds > 0) {
                    activity.getMobileKeyButton.setText("还剩" + activity.countdownSeconds + "秒");
                } else {
                    activity.getMobileKeyButton.setEnabled(true);
                    activity.getMobileKeyButton.setText("获取验证码");
                }
                // The count drops only after it is shown. A start of 30 shows 30 down to 1, then
                // re-enables the button at 0 and leaves the count at -1, which ends
                // CountdownThread's loop on its next check.
                activity.countdownSeconds--;
                break;
            default:
                break;
        }
    }
}

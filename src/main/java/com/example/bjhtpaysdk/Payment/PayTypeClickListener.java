/*
 * On click, shows a toast and stops when there is no network; otherwise it copies the activity's
 * payType into YoufPayment.
 */
package com.example.bjhtpaysdk.Payment;

import android.view.View;
import android.widget.Toast;

/**
 * 支付方式选择状态改变事件
 */
class PayTypeClickListener implements View.OnClickListener {

    final YoufPayMainActivity activity;

    PayTypeClickListener(YoufPayMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!PayUtils.isNetworkConnected(activity)) {
            Toast.makeText(activity, "网络无连接，请检查连接设置！", Toast.LENGTH_SHORT).show();
            return;
        }

        YoufPayment.payType = activity.payType;
        // Only -1 or 0 trigger operator detection and showPayTypes; any other value is stored and
        // nothing more happens here.
        if (YoufPayment.payType == -1 || YoufPayment.payType == 0) {
            YoufPayment.payType = YoufPayment.detectOperator(activity.payType);
            YoufPayment.showPayTypes();
        }
    }
}

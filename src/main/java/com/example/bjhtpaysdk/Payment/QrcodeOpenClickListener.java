/*
 * Opens the QR-code payment screen through YoufPayQrcodeActivity.start from the main activity, but
 * first checks connectivity; when offline it shows a toast and opens nothing.
 */
package com.example.bjhtpaysdk.Payment;

import android.view.View;
import android.widget.Toast;

/**
 * 打开扫码支付的事件
 */
class QrcodeOpenClickListener implements View.OnClickListener {

    final YoufPayMainActivity activity;

    QrcodeOpenClickListener(YoufPayMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!PayUtils.isNetworkConnected(activity)) {
            Toast.makeText(activity, "网络无连接，请检查连接设置！", Toast.LENGTH_SHORT).show();
            return;
        }
        YoufPayQrcodeActivity.start(activity);
    }
}

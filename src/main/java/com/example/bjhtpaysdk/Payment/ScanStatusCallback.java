/*
 * Handles a scan-status poll reply. A trimmed "4" moves the QR screen to status 1, shows a waiting
 * message and schedules payment polling (message 2) after one second. Other replies retry message
 * 1 after one second, and a null reply stops polling.
 */
package com.example.bjhtpaysdk.Payment;

import com.example.bjhtpaysdk.network.ResultCallback;

/**
 * 扫码状态的回调
 */
class ScanStatusCallback implements ResultCallback {

    final PayStatusPollHandler handler;

    ScanStatusCallback(PayStatusPollHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResponse(String response) {
        if (response != null) {
            if ("4".equals(response.trim())) {
                handler.activity.status = 1;
                handler.activity.tipsText.setText("扫码成功，等待付款。。。");
                handler.activity.handler.sendEmptyMessageDelayed(2, 1000);
            } else {
                handler.activity.handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }
}

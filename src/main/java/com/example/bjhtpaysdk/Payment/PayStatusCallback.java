/*
 * Handles a payment-status poll reply for the QR-code screen. A trimmed reply of "0" means paid
 * and "5" means cancelled: both set status 2, update tipsText, call callback.onStart and report
 * code 8 or 19. Any other reply schedules message 2 again after one second, and a null reply stops
 * polling.
 */
package com.example.bjhtpaysdk.Payment;

import com.example.bjhtpaysdk.network.ResultCallback;

/**
 * 支付状态的回调
 */
class PayStatusCallback implements ResultCallback {

    final PayStatusPollHandler handler;

    PayStatusCallback(PayStatusPollHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResponse(String response) {
        if (response != null) {
            if ("0".equals(response.trim())) {
                // 支付成功
                handler.activity.status = 2;
                handler.activity.tipsText.setText("付款成功！");
                handler.activity.callback.onStart();
                PayResultDispatcher.notifyResult(handler.activity.app.getPayCallBackListener(), 8, handler.activity.orderInfo);
            } else if ("5".equals(response.trim())) {
                // 取消付款
                handler.activity.status = 2;
                handler.activity.tipsText.setText("取消付款！");
                handler.activity.callback.onStart();
                PayResultDispatcher.notifyResult(handler.activity.app.getPayCallBackListener(), 19, handler.activity.app.getOrderInfo());
            } else {
                // Status stays 1, so PayStatusPollHandler's status check lets the next poll run.
                handler.activity.handler.sendEmptyMessageDelayed(2, 1000);
            }
        }
    }
}

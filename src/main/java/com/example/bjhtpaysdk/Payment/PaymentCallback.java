/*
 * Passes the pay-type update reply to YoufPayment.onUpdatePayTypeResult, together with the pay
 * type held by the OrderCreateCallback that created this callback.
 */
package com.example.bjhtpaysdk.Payment;

import com.example.bjhtpaysdk.network.ResultCallback;

class PaymentCallback implements ResultCallback {

    final OrderCreateCallback orderCallback;

    PaymentCallback(OrderCreateCallback orderCallback) {
        this.orderCallback = orderCallback;
    }

    @Override
    public void onResponse(String response) {
        YoufPayment.onUpdatePayTypeResult(response, orderCallback.payType);
    }
}

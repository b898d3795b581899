/*
 * Uses the reply as a transaction number and starts the UnionPay plug-in payment on
 * YoufPayActivity.currentActivity. An empty reply instead reports code 9 to the pay listener.
 * YoufPayment.callback.onFailure() runs first in both cases.
 */
package com.example.bjhtpaysdk.Payment;

import android.text.TextUtils;

import com.example.bjhtpaysdk.network.ResultCallback;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

final class UnionPayCallback implements ResultCallback {

    @Override
    public void onResponse(String tn_qp) {
        YoufPayment.callback.onFailure();
        if (TextUtils.isEmpty(tn_qp)) {
            YoufPayment.callback.onFailure();
            PayResultDispatcher.notifyResult(YoufPayment.application.getPayCallBackListener(), 9, YoufPayment.orderInfo);
        } else {
            UPPayAssistEx.startPayByJAR(YoufPayActivity.currentActivity, PayActivity.class, null, null, tn_qp, "00");
        }
    }

}

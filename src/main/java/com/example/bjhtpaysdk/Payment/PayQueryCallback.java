/*
 * Handles the reply to a payment query. It first calls YoufPayment.callback.onFailure(), then
 * parses the reply as JSON. It reports code 8 to the app's pay listener through
 * PayResultDispatcher when "resultCode" is 0, and code 15 otherwise. Order details come from the
 * shared static YoufPayment.orderInfo.
 */
package com.example.bjhtpaysdk.Payment;

import android.text.TextUtils;

import com.example.bjhtpaysdk.network.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class PayQueryCallback implements ResultCallback {

    @Override
    public void onResponse(String queryReturn) {
        try {
            YoufPayment.callback.onFailure();
            // An empty or null reply, a nonzero code and malformed JSON all report 15.
            if (TextUtils.isEmpty(queryReturn)) {
                PayResultDispatcher.notifyResult(YoufPayment.application.getPayCallBackListener(), 15, YoufPayment.orderInfo);
            } else {
                int resultCode;
                JSONObject payResultJsonObject;
                payResultJsonObject = new JSONObject(queryReturn);
                Object object = payResultJsonObject.get("resultCode");
                // A missing "resultCode" key throws JSONException, which is caught below. A
                // non-numeric value throws NumberFormatException, which is not caught here.
                resultCode = Integer.parseInt(object.toString());
                if (resultCode == 0) {
                    PayResultDispatcher.notifyResult(YoufPayment.application.getPayCallBackListener(), 8, YoufPayment.orderInfo);
                } else {
                    PayResultDispatcher.notifyResult(YoufPayment.application.getPayCallBackListener(), 15, YoufPayment.orderInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PayResultDispatcher.notifyResult(YoufPayment.application.getPayCallBackListener(), 15, YoufPayment.orderInfo);
        }
    }
}

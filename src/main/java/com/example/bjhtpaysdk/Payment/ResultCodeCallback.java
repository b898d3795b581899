/*
 * Turns a verification-code submission reply into a final result. callback.onStart runs first.
 * Code 8 is then reported when the JSON resultCode is 0, and code 15 is reported for an empty
 * reply, any other resultCode or JSON that cannot be parsed.
 */
package com.example.bjhtpaysdk.Payment;

import android.text.TextUtils;

import com.example.bjhtpaysdk.network.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果的回调
 */
final class ResultCodeCallback implements ResultCallback {

    @Override
    public void onResponse(String response) {
        try {
            YoufPayment.callback.onStart();
            if (TextUtils.isEmpty(response))
                PayResultDispatcher.notifyResult(YoufPayment.application.getPayCallBackListener(), 15, YoufPayment.orderInfo);
            else {
                // resultCode may be a JSON number or a string: both {"resultCode":"0"} and
                // {"resultCode":0} report code 8.
                int rescode = Integer.parseInt(new JSONObject(response).get("resultCode").toString());
                if (rescode == 0) {
                    PayResultDispatcher.notifyResult(YoufPayment.application.getPayCallBackListener(), 8, YoufPayment.orderInfo);
                } else {
                    PayResultDispatcher.notifyResult(YoufPayment.application.getPayCallBackListener(), 15, YoufPayment.orderInfo);
                }
            }
        } catch (JSONException e) {
            PayResultDispatcher.notifyResult(YoufPayment.application.getPayCallBackListener(), 15, YoufPayment.orderInfo);
            e.printStackTrace();
        }


    }
}

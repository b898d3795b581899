package com.example.bjhtpaysdk.Payment;

import android.text.TextUtils;

import com.example.bjhtpaysdk.network.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class PayQueryCallback implements ResultCallback {

    @Override
    public void onQueryResult(String queryReturn) {
        try {
            YoufPayment.callback.onFinish();
            if (TextUtils.isEmpty(queryReturn)) {
                PayResultDispatcher.setPayment(YoufPayment.session.getContext(), 15, YoufPayment.orderInfo);
            } else {
                int resultCode;
                JSONObject payResultJsonObject;
                payResultJsonObject = new JSONObject(queryReturn);
                Object object = payResultJsonObject.get("resultCode");
                resultCode = Integer.parseInt(object.toString());
                if (resultCode == 0) {
                    PayResultDispatcher.setPayment(YoufPayment.session.getContext(), 8, YoufPayment.orderInfo);
                } else {
                    PayResultDispatcher.setPayment(YoufPayment.session.getContext(), 15, YoufPayment.orderInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Handles the server's reply to an order-creation request for one pay type. A JSON reply whose ret
 * is 1 stores the returned orderid in YoufPayment.orderInfo. Unless the pay type is "-2", it then
 * posts appId, the MD5 of appKey, that order id and the pay type to the pay-type update URL, and
 * PaymentCallback routes the reply to YoufPayment.onUpdatePayTypeResult. An empty, unparsable or
 * ret-not-1 reply runs callback.onFailure, then onStart, and reports result code 0 through
 * PayResultDispatcher.
 */
package com.example.bjhtpaysdk.Payment;

import com.example.bjhtpaysdk.crypto.Md5Util;
import com.example.bjhtpaysdk.network.ApiUrls;
import com.example.bjhtpaysdk.network.PostTask;
import com.example.bjhtpaysdk.network.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求生产订单回调
 */
final class OrderCreateCallback implements ResultCallback {

    final String payType;

    OrderCreateCallback(String payType) {
        this.payType = payType;
    }

    @Override
    public void onResponse(String response) {
        if (response == null || response.equals("")) {
            YoufPayment.callback.onFailure();
            YoufPayment.callback.onStart();
            PayResultDispatcher.notifyResult(YoufPayment.application.getPayCallBackListener(), 0, YoufPayment.orderInfo);
            return;
        }
        try {
            JSONObject result = new JSONObject(response);
            // ret is read with toString and parseInt, so both a JSON number 1 and a string "1"
            // count as success.
            int ret = Integer.parseInt(result.get("ret").toString());
            if (ret == 1) {
                //parse orderid
                YoufPayment.orderInfo.setYouf_orderId(result.get("orderid").toString());
                //update payType
                if (payType.equals("-2")) {
                    // Pay type "-2" sends no update request and only signals onFailure to the
                    // shared state listener.
                    YoufPayment.callback.onFailure();
                } else {
                    Map<String, String> sMap = new HashMap<String, String>();
                    sMap.put("appId", YoufPayment.application.getAppId());
                    sMap.put("appKey", Md5Util.md5(YoufPayment.application.getAppKey()));
                    sMap.put("orderId", YoufPayment.orderInfo.getYouf_orderId());
                    sMap.put("payType", payType);
                    PostTask postTask = new PostTask(sMap, new PaymentCallback(this));
                    postTask.execute(ApiUrls.updatePayTypesUrl);
                }
            } else {
                YoufPayment.callback.onFailure();
                YoufPayment.callback.onStart();
                PayResultDispatcher.notifyResult(YoufPayment.application.getPayCallBackListener(), 0, YoufPayment.orderInfo);
            }
        } catch (JSONException e) {
            YoufPayment.callback.onFailure();
            YoufPayment.callback.onStart();
            PayResultDispatcher.notifyResult(YoufPayment.application.getPayCallBackListener(), 0, YoufPayment.orderInfo);
        }
    }
}

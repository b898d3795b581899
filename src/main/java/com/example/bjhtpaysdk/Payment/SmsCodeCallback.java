/*
 * Shows a short Toast on YoufPayment.appContext about the outcome of a request. A JSON reply whose
 * "resultCode" is 0 shows the success text. An empty reply, another code or unparsable JSON shows
 * the failure text.
 */
package com.example.bjhtpaysdk.Payment;

import android.text.TextUtils;
import android.widget.Toast;

import com.example.bjhtpaysdk.network.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class SmsCodeCallback implements ResultCallback {

    @Override
    public void onResponse(String result) {
        try {
            if (TextUtils.isEmpty(result)) {
                // Toast.makeText needs a Looper on the calling thread, so this callback has to be
                // delivered on the main thread or another Looper thread.
                Toast.makeText(YoufPayment.appContext, "获取验证码失败", Toast.LENGTH_SHORT).show();
            } else {
                int resultCode;
                JSONObject payResultJsonObject;
                payResultJsonObject = new JSONObject(result);
                Object object = payResultJsonObject.get("resultCode");
                // A non-numeric resultCode throws NumberFormatException, which is not caught here.
                resultCode = Integer.parseInt(object.toString());
                if (resultCode == 0) {
                    Toast.makeText(YoufPayment.appContext, "验证码已发送成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(YoufPayment.appContext, "获取验证码失败", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            Toast.makeText(YoufPayment.appContext, "获取验证码失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}

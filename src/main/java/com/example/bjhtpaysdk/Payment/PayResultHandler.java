/*
 * Turns messages posted to an Android Handler into pay results. msg.what 292 reports code 8, 294
 * reports 9, and 293 reports 19 or 9 depending on the response's message text. Results go to the
 * app's pay listener with the shared YoufPayment.orderInfo, and any other what value is ignored.
 */
package com.example.bjhtpaysdk.Payment;

import android.os.Handler;
import android.os.Message;

import com.welravia.inapppaylib.bean.response.PayResponse;

final class PayResultHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 292:
                    PayResponse payResponse = (PayResponse) msg.obj;
                    PayResultDispatcher.notifyResult(YoufPayment.application.getPayCallBackListener(), 8, YoufPayment.orderInfo);
                    break;
                case 293:
                    PayResponse payResponse1 = (PayResponse) msg.obj;
                    String resMessage = payResponse1.getRes_message();
                    // Only an exact match of this fixed text reports 19. A null message throws,
                    // lands in the catch and reports 9.
                    if (resMessage.equals("支付取消")) {
                        PayResultDispatcher.notifyResult(YoufPayment.application.getPayCallBackListener(), 19, YoufPayment.orderInfo);
                    } else {
                        PayResultDispatcher.notifyResult(YoufPayment.application.getPayCallBackListener(), 9, YoufPayment.orderInfo);
                    }
                    break;
                case 294:
                    PayResponse payResponse2 = (PayResponse) msg.obj;
                    PayResultDispatcher.notifyResult(YoufPayment.application.getPayCallBackListener(), 9, YoufPayment.orderInfo);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Exception exception = new Exception("ClassCastException");
            PayResultDispatcher.notifyResult(YoufPayment.application.getPayCallBackListener(), 9, YoufPayment.orderInfo);
        }
    }
}

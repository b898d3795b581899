/*
 * Maps the library's payment flag to a result code for PayResultDispatcher: flag 1 reports 8, flag
 * 2 reports 9 and flag 3 reports 19, all with YoufPayment's shared application listener and
 * orderInfo. Any other flag reports nothing.
 */
package com.example.bjhtpaysdk.Payment;

import com.unicom.dcLoader.Utils;

/**
 * 联通支付结果的监听
 */
final class UnipayResultListener implements Utils.UnipayPayResultListener {

    @Override
    public void PayResult(String content, int flag, String cid) {
        // 支付结束
        if (flag == 1) {
            // 成功
            PayResultDispatcher.notifyResult(
                    YoufPayment.application.getPayCallBackListener(), 8, YoufPayment.orderInfo);
        } else if (flag == 2) {
            // 失败
            PayResultDispatcher.notifyResult(
                    YoufPayment.application.getPayCallBackListener(), 9, YoufPayment.orderInfo);
        } else if (flag == 3) {
            // 取消
            PayResultDispatcher.notifyResult(
                    YoufPayment.application.getPayCallBackListener(), 19, YoufPayment.orderInfo);
        }
    }
}

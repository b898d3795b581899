/*
 * Builds one shared PayResult from a numeric result code and the order, then notifies listeners.
 * Each call overwrites the same static payResult fields, so a listener that keeps that object also
 * sees later results. After the fields are filled, the internal callback's onResult runs first,
 * then the app's OnPayCallBackListener.getResult receives the result. Either listener may be null
 * and is then skipped.
 */
package com.example.bjhtpaysdk.Payment;

import android.content.SharedPreferences;

import com.example.bjhtpaysdk.Entity.PayResult;
import com.example.bjhtpaysdk.OrderInfo.YouFOrderInfo;

/**
 * 支付结果分发器
 */
public class PayResultDispatcher {

    /**
     * Static, and changed in place by each notifyResult call rather than created anew for each
     * result.
     */
    public static PayResult payResult = new PayResult();
    protected static PayResultListener callback;

    public static void notifyResult(OnPayCallBackListener app, int reslutCode, YouFOrderInfo orderInfo) {
        // Preferences are read through YoufPayment.activity, so that activity must be set before
        // any result is reported; the file is written only for code 8.
        SharedPreferences sharedPreferences = YoufPayment.activity.getSharedPreferences("youforder", YoufPayment.activity.MODE_PRIVATE);
        payResult.setResultCode("" + reslutCode);
        // Only the part before the first underscore is reported, e.g. "A123_2" becomes "A123"; an
        // id without an underscore is kept whole.
        payResult.setOrderid(orderInfo.orderId.split("_")[0]);
        payResult.setGoodsName(orderInfo.goodsName);
        payResult.setCountNum(orderInfo.price);
        // Codes without a case, such as 20 or 100, leave codeInfo at whatever the previous call
        // set.
        switch (reslutCode) {
            case 0:
                payResult.setCodeInfo("生成订单失败");
                break;
            case 1:
                payResult.setCodeInfo("生成订单成功");
                break;
            case 2:
                payResult.setCodeInfo("订单号重复");
                break;
            case 3:
                payResult.setCodeInfo("签名未通过");
                break;
            case 4:
                payResult.setCodeInfo("参数不完整，部分参数不为空");
                break;
            case 5:
                payResult.setCodeInfo("用户id用户key不合法");
                break;
            case 6:
                payResult.setCodeInfo("更改支付类型成功");
                break;
            case 7:
                payResult.setCodeInfo("更改支付类型失败");
                break;
            case 8:
                // Code 8 saves the order's phone number under ordertel in the youforder
                // preferences; commit writes it synchronously.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("ordertel", orderInfo.tel);
                editor.commit();
                payResult.setCodeInfo("支付成功");
                break;
            case 9:
                payResult.setCodeInfo("支付失败");
                break;
            case 10:
                payResult.setCodeInfo("金额不正确");
                break;
            case 11:
                payResult.setCodeInfo("验证码失败");
                break;
            case 12:
                payResult.setCodeInfo("验证码成功");
                break;
            case 13:
                payResult.setCodeInfo("没有接收到订单号");
                break;
            case 14:
                payResult.setCodeInfo("验证码超时");
                break;
            case 15:
                payResult.setCodeInfo("验证码错误");
                break;
            case 16:
                payResult.setCodeInfo("二次生成订单失败");
                break;
            case 17:
                payResult.setCodeInfo("订单号不存在");
                break;
            case 18:
                payResult.setCodeInfo("二次订单参数不完整");
                break;
            case 19:
                payResult.setCodeInfo("取消支付");
                break;
            case 101:
                payResult.setCodeInfo("移动支付资费超出上限");
                break;

            case 102:
                payResult.setCodeInfo("联通支付资费超出上限");
                break;
            case 103:
                payResult.setCodeInfo("电信支付资费超出上限");
                break;
            default:
                break;
        }

        if (callback != null) {
            callback.onResult();
        }

        if (app != null) {
            app.getResult(payResult);
        }
    }

}

package com.hf.pay.util;

/**
 * 支付方式
 */
public enum PaymentChannel {
    ALIPAY, //支付宝支付
    WEIXINPAY //微信支付
}

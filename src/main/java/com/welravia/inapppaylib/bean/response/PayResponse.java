package com.welravia.inapppaylib.bean.response;

/**
 * 支付结果, 作为 Message.obj 交给结果 Handler
 */
public class PayResponse extends IValidatableResponse {
}

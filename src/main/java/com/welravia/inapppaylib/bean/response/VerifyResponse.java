package com.welravia.inapppaylib.bean.response;

/**
 * 订单校验的应答
 */
public class VerifyResponse extends IValidatableResponse {
}

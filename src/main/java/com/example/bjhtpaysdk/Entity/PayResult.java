/*
 * Carries one payment result as five strings. Each field starts as an empty string rather than
 * null, so an unset field reads as "".
 */
package com.example.bjhtpaysdk.Entity;

/**
 * 支付结果, 由 PayResultDispatcher 填写后交给 OnPayCallBackListener
 */
public class PayResult {
	/**
	 * Only resultCode and codeInfo can be read back; orderid, goodsName and countNum have setters
	 * alone.
	 */
	private String resultCode = "";
	private String orderid = "";
	private String goodsName = "";
	private String countNum = "";
	private String codeInfo = "";

	public PayResult() {
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setCountNum(String countNum) {
		this.countNum = countNum;
	}

	public String getCodeInfo() {
		return codeInfo;
	}

	public void setCodeInfo(String codeInfo) {
		this.codeInfo = codeInfo;
	}
}

/*
 * Serializable order description whose string fields default to empty, except goodsNum, which
 * defaults to "1". The constructor takes one price and writes it to both goodsPrice and price,
 * leaving goodsNum at "1". serverId and youf_orderId are set only through their setters.
 */
package com.example.bjhtpaysdk.OrderInfo;

import java.io.Serializable;

public class YouFOrderInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 统一支付码
	 */
	public String cpId = "";
	/**
	 * 订单号
	 */
	public String orderId = "";
	/**
	 * 平台订单号
	 */
	private String youf_orderId = "";
	/**
	 * 联系电话
	 */
	public String tel = "";
	/**
	 * 商品数量
	 */
	public String goodsNum = "1";
	/**
	 * 商品单价
	 */
	public String goodsPrice = "";
	/**
	 * 支付金额
	 */
	public String price = "";
	/**
	 * 商品名称
	 */
	public String goodsName = "";
	/**
	 * 商品描述
	 */
	public String describe = "";
	/**
	 * 服务器id号
	 */
	private String serverId = "";
	/**
	 * 游戏回调地址
	 */
	public String returnUrl = "";
	/**
	 * 服务器回调地址
	 */
	public String returnServer = "";
	/**
	 * 游戏应用名称
	 */
	public String appName = "";

	/**
	 * The argument order differs from the field order: appName comes third, price fourth and tel
	 * after describe, so callers must match this order.
	 */
	public YouFOrderInfo(String cpId, String orderId, String appName, String price, String goodsName, String describe,
			String tel, String returnUrl, String returnServer) {
		this.cpId = cpId;
		this.orderId = orderId;
		this.goodsPrice = price;
		this.price = this.goodsPrice;
		this.goodsName = goodsName;
		this.describe = describe;
		this.returnUrl = returnUrl;
		this.tel = tel;
		this.appName = appName;
		this.returnServer = returnServer;
	}

	public String getServerId() {
		return serverId;
	}

	public String getYouf_orderId() {
		return youf_orderId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setYouf_orderId(String youf_orderId) {
		this.youf_orderId = youf_orderId;
	}

}

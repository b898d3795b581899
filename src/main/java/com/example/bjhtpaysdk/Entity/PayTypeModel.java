package com.example.bjhtpaysdk.Entity;

import java.io.Serializable;

/**
 * 支付方式列表的一项: 计费点/支付渠道名称 (列表项的 tag) 和 logo 的 drawable 名称
 */
public class PayTypeModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String payUseChnname;
	public String payLogo;

	public PayTypeModel(String payUseChnname, String payLogo) {
		this.payUseChnname = payUseChnname;
		this.payLogo = payLogo;
	}
}

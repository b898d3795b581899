/*
 * Plain bean of a server answer holding an int code and a message; its field names match the JSON
 * keys that Gson fills.
 */
package com.welravia.inapppaylib.bean.response;

/**
 * 服务器应答: res_code 0 为成功
 */
public class IValidatableResponse {
	private int res_code;
	private String res_message;

	public int getRes_code() {
		return res_code;
	}

	public void setRes_code(int res_code) {
		this.res_code = res_code;
	}

	public String getRes_message() {
		return res_message;
	}

	public void setRes_message(String res_message) {
		this.res_message = res_message;
	}
}

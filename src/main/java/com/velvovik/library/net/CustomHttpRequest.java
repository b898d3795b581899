/*
 * Apache HttpClient request that can carry a body under any method name: getMethod returns
 * whatever setMethod stored, GET by default.
 */
package com.velvovik.library.net;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class CustomHttpRequest extends HttpEntityEnclosingRequestBase {

	private String httpMethod = "GET";

	public CustomHttpRequest() {
		super();
	}

	public CustomHttpRequest(final String uri) {
		super();
		setURI(URI.create(uri));
	}

	public void setMethod(String method) {
		httpMethod = method;
	}

	@Override
	public String getMethod() {
		return httpMethod;
	}

}

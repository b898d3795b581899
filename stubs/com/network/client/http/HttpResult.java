/*
 * Stand-in for the reply type of the com.network.client HTTP library (outside code, not
 * available here): HTTP status code and body (a String).
 */
package com.network.client.http;

public class HttpResult {
	public int statusCode;
	public Object result;
}

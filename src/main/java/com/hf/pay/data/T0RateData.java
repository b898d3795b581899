/*
 * Adds nothing to ResponseResult and carries only the inherited code, message and two strings.
 */
package com.hf.pay.data;

public class T0RateData extends ResponseResult {
}

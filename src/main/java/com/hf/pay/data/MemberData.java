/*
 * Adds nothing to HandBrushBaseData; all parsing and fields are inherited.
 */
package com.hf.pay.data;

public class MemberData extends HandBrushBaseData {
}

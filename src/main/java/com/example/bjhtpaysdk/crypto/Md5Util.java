/*
 * md5 treats null as the empty string and rethrows any exception unchecked. Each digest byte is
 * masked to 0..255 before formatting, so -1 prints as ff.
 */
package com.example.bjhtpaysdk.crypto;

import java.security.MessageDigest;

public class Md5Util {
	/**
	 * @return 字符串 UTF-8 字节的 32 位小写十六进制 MD5
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

/* Stand-in for the TY mpos SDK's hex helper (com.cylalix.bluetoothsdk.util.Utils), which cannot be had. */
package com.cylalix.bluetoothsdk.util;

public class Utils {
    /** Upper-case hex of the first len bytes. */
    public static String bytesToHexString(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }
}

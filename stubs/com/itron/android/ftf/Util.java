/*
 * Stand-in for the itron card-reader SDK (not served by any registry): byte helpers.
 */
package com.itron.android.ftf;

public class Util {

    /** Upper-case hex text of length bytes of data from offset. */
    public static String BinToHex(byte[] data, int offset, int length) {
        StringBuilder text = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++) {
            text.append(String.format("%02X", data[i] & 0xFF));
        }
        return text.toString();
    }
}

/*
 * Stand-in for the hex/date helper of the itron card-reader SDK (com.itron.android.ftf.Util), which
 * cannot be had. Only the members the app calls; each does the real conversion.
 */
package com.itron.android.ftf;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

    /** Upper-case hex of len bytes of b from off. */
    public static String BinToHex(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = off; i < off + len; i++) {
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }

    /** Bytes of a hex string (either case); an odd last digit is dropped. */
    public static byte[] HexToBin(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static byte[] hexStringToByteArray(String hex) {
        return HexToBin(hex);
    }

    /** Value of a string of '0'/'1' bits, most significant first. */
    public static int binaryStr2Byte(String bits) {
        int value = 0;
        for (int i = 0; i < bits.length(); i++) {
            value = (value << 1) | (bits.charAt(i) == '1' ? 1 : 0);
        }
        return value;
    }

    public static String toHex(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /** Today as yyMMdd. */
    public static String getCurrentDateYY() {
        return new SimpleDateFormat("yyMMdd").format(new Date());
    }

    /** Now as HHmmss. */
    public static String getCurrentTime() {
        return new SimpleDateFormat("HHmmss").format(new Date());
    }
}

package com.dalledor.zxbbluetooth.sdk.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** Hex, text and DES helpers of the reader SDK. */
public class Utils {
    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** DES/ECB/NoPadding of data (a multiple of 8 bytes) with an 8-byte key, as upper-case hex. */
    public static String encodeDES(byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
            return toHex(cipher.doFinal(data));
        } catch (Exception e) {
            Logger.e("DES: " + e.getMessage());
            return null;
        }
    }

    /** Pads s with '0' to 2 * bytes characters, on the right or the left. */
    public static String paddingData(String s, int bytes, boolean right) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < bytes * 2) {
            if (right) {
                sb.append('0');
            } else {
                sb.insert(0, '0');
            }
        }
        return sb.toString();
    }

    /** value as hexDigits upper-case hex digits, big-endian or byte-reversed. */
    public static String getHexStringLength(int value, int hexDigits, boolean littleEndian) {
        return toHex(getHexStringByteLength(value, hexDigits, littleEndian));
    }

    /** value in hexDigits / 2 bytes, big-endian or little-endian. */
    public static byte[] getHexStringByteLength(int value, int hexDigits, boolean littleEndian) {
        int n = hexDigits / 2;
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            int shift = 8 * (littleEndian ? i : n - 1 - i);
            b[i] = (byte) (value >>> shift);
        }
        return b;
    }

    /** Text to the hex of its bytes ("00" gives "3030"). */
    public static String hexStringToASCII(String text) {
        return toHex(text.getBytes(StandardCharsets.US_ASCII));
    }

    /** Hex to the text it spells ("3030" gives "00"). */
    public static String asciiToHexString(String hex) {
        return new String(fromHex(hex), StandardCharsets.US_ASCII);
    }

    /** Drops the trailing 'F' padding of a PAN in hex. */
    public static String eraseLastF(String hex) {
        int end = hex.length();
        while (end > 0 && (hex.charAt(end - 1) == 'F' || hex.charAt(end - 1) == 'f')) {
            end--;
        }
        return hex.substring(0, end);
    }
}

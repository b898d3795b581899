package com.dalledor.zxbbluetooth.sdk.utils;

import cn.com.fmsh.util.FM_Bytes;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    /** DES/ECB/NoPadding of data (a multiple of 8 bytes) under the 8-byte key, as upper-case hex. */
    public static String encodeDES(byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            return FM_Bytes.bytesToHexString(cipher.doFinal(data));
        } catch (Exception e) {
            Logger.e("DES加密异常: " + e.getMessage());
            return null;
        }
    }

    /** data padded with '0' to 2 * byteLength hex digits, on the right when right, else on the left. */
    public static String paddingData(String data, int byteLength, boolean right) {
        StringBuilder sb = new StringBuilder(data);
        while (sb.length() < byteLength * 2) {
            if (right) {
                sb.append('0');
            } else {
                sb.insert(0, '0');
            }
        }
        return sb.toString();
    }

    /** value as hexLength upper-case hex digits, byte order little-endian when littleEndian. */
    public static String getHexStringLength(int value, int hexLength, boolean littleEndian) {
        return FM_Bytes.bytesToHexString(getHexStringByteLength(value, hexLength, littleEndian));
    }

    /** value in hexLength / 2 bytes, byte order little-endian when littleEndian. */
    public static byte[] getHexStringByteLength(int value, int hexLength, boolean littleEndian) {
        return FM_Bytes.intToBytes(value, hexLength / 2, littleEndian);
    }

    /** The text's ASCII bytes as hex ("00" -> "3030"). */
    public static String hexStringToASCII(String text) {
        return FM_Bytes.bytesToHexString(text.getBytes(StandardCharsets.US_ASCII));
    }

    /** The ASCII text that the hex holds ("3030" -> "00"). */
    public static String asciiToHexString(String hex) {
        return new String(FM_Bytes.hexStringToBytes(hex), StandardCharsets.US_ASCII);
    }

    /** The hex without its trailing 'F' padding. */
    public static String eraseLastF(String hex) {
        int end = hex.length();
        while (end > 0 && (hex.charAt(end - 1) == 'F' || hex.charAt(end - 1) == 'f')) {
            end--;
        }
        return hex.substring(0, end);
    }
}

/*
 * Decrypts hex-encoded AES ciphertext into a UTF-8 string. decrypt turns the hex text into bytes
 * with hexToBytes, then decryptBytes builds a 32-character key with buildSecretKey and runs an
 * AES/ECB/PKCS5Padding cipher over the bytes. Failures are printed and end as a null result rather
 * than a thrown exception.
 */
package com.example.bjhtpaysdk.Payment;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
	
	public static String decrypt(String src, String decryptkey) {
        byte[] bSrc = null;
        try {
            // If the hex text can't be parsed, bSrc stays null and decryptBytes fails on it, so
            // the method returns null.
            bSrc = hexToBytes(src);
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] bOrigin = decryptBytes(bSrc, decryptkey);

        String strOrigin = null;
        // decryptBytes returns null when the key, cipher or padding fails, and that null passes
        // straight through.
        if (null != bOrigin) {
            try {
                strOrigin = new String(bOrigin, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return strOrigin;
    }

    /**
     * Reads two characters per byte, and integer division drops an odd trailing character, so
     * "abc" gives the single byte 0xab. Null or fewer than two characters gives an empty array.
     */
    private static byte[] hexToBytes(String hexString) {
        if (null == hexString || hexString.length() < 2) {
            return new byte[0];
        }

        String lowerCaseHexString = hexString.toLowerCase();

        int arrayLen = lowerCaseHexString.length() / 2;

        byte[] result = new byte[arrayLen];
        for (int i = 0; i < arrayLen; i++) {
            String strHex = lowerCaseHexString.substring(2 * i, 2 * i + 2);

            int iTmp = Integer.parseInt(strHex, 16);

            // Masking keeps the low eight bits before the narrowing cast, so "ff" becomes byte -1.
            iTmp &= 0xFF;

            result[i] = (byte) iTmp;
        }

        return result;
    }

    // Pads the key with '0' or truncates it to exactly 32 characters.
    private static SecretKeySpec buildSecretKey(String secretKey) {
        if (null == secretKey) {
            secretKey = "";
        }

        // Length is counted in characters, not bytes. An ASCII key such as "abc" becomes "abc"
        // plus 29 '0' characters, 32 bytes. Non-ASCII characters encode to more bytes, which AES
        // rejects at cipher init.
        int keyLen = 32;
        StringBuffer sb = new StringBuffer(keyLen);
        sb.append(secretKey);
        while (sb.length() < keyLen) {
            sb.append("0");
        }
        if (sb.length() > keyLen) {
            sb.setLength(keyLen);
        }

        byte[] bKeys = null;
        try {
            bKeys = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new SecretKeySpec(bKeys, "AES");
    }

    public static byte[] decryptBytes(byte[] original, String decryptkey) {
        byte[] result = null;
        try {
            SecretKeySpec key = buildSecretKey(decryptkey);

            // The input must be a whole multiple of 16 bytes and end in valid padding, otherwise
            // doFinal throws and the method returns null.
            String algorithmStr = "AES/ECB/PKCS5Padding";
            Cipher cipher = Cipher.getInstance(algorithmStr);

            cipher.init(Cipher.DECRYPT_MODE, key);
            result = cipher.doFinal(original);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}

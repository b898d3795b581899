package com.hf.pay.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES and two-key triple DES in ECB mode without padding, for the PIN block.
 */
public class TripleDesCipher {

    /**
     * Encrypts data (a multiple of 8 bytes) with the 8-byte key.
     */
    public byte[] desEncrypt(byte[] data, byte[] key) {
        return encrypt("DES", data, key);
    }

    /**
     * Encrypts data (a multiple of 8 bytes) with a 16-byte key K1K2, used as K1K2K1.
     */
    public byte[] tripleDesEncrypt(byte[] data, byte[] key) {
        byte[] key24 = new byte[24];
        System.arraycopy(key, 0, key24, 0, 16);
        System.arraycopy(key, 0, key24, 16, 8);
        return encrypt("DESede", data, key24);
    }

    private byte[] encrypt(String algorithm, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}

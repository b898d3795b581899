/*
 * Checks TripleDesCipher against fixed hex inputs: once for its single-block DES, and once for its
 * two-key triple DES against the JCE DES cipher chained by hand.
 */
package com.hf.pay.util;

import static org.junit.Assert.assertArrayEquals;

import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class TripleDesCipherTest {

    /**
     * The "10" prefix keeps leading zero bytes and keeps BigInteger from adding a sign byte, and
     * dropping byte 0 removes that prefix: "0123" becomes 0x100123, then {0x10,0x01,0x23}, then
     * {0x01,0x23}.
     */
    private static byte[] hex(String s) {
        byte[] b = new BigInteger("10" + s, 16).toByteArray();
        return java.util.Arrays.copyOfRange(b, 1, b.length);
    }

    @Test
    public void desMatchesTheKnownVector() {
        byte[] out = new TripleDesCipher().desEncrypt(hex("0123456789ABCDEF"), hex("133457799BBCDFF1"));
        assertArrayEquals(hex("85E813540F0AB405"), out);
    }

    @Test
    public void twoKeyTripleDesIsEncryptK1DecryptK2EncryptK1() throws Exception {
        byte[] k1 = hex("133457799BBCDFF1");
        byte[] k2 = hex("0123456789ABCDEF");
        byte[] data = hex("1122334455667788");
        // ECB with NoPadding keeps each step to one 8-byte block, so the output of one step feeds
        // the next unchanged.
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k1, "DES"));
        byte[] step = des.doFinal(data);
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k2, "DES"));
        step = des.doFinal(step);
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k1, "DES"));
        // The 16-byte key is k1 followed by k2, so tripleDesEncrypt must split it in that order to
        // match the chain above.
        byte[] key16 = hex("133457799BBCDFF10123456789ABCDEF");
        assertArrayEquals(des.doFinal(step), new TripleDesCipher().tripleDesEncrypt(data, key16));
    }
}

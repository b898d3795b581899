/*
 * Single-DES encryption and decryption in ECB mode without padding. Each call builds a fresh key
 * and cipher, and on any failure it logs and returns null instead of throwing.
 */
package zenmeza.qpos.Controller;

import zenmeza.qpos.Record.L;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class DES
{
	/**
	 * keyBytes needs at least 8 bytes, of which DESKeySpec uses the first 8. The length of src
	 * must be a multiple of 8, because NoPadding adds none; otherwise doFinal throws and null
	 * comes back.
	 */
	public static byte[] decrypt(byte[] keyBytes, byte[] src)
	{

		byte[] data = null;

		try {
			SecureRandom sr = new SecureRandom();

			DESKeySpec dks = new DESKeySpec(keyBytes);

			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");

			cipher.init(Cipher.DECRYPT_MODE, key, sr);
			data = cipher.doFinal(src);

		} catch (Exception e) {
			L.e("DES算法，解密出错！");
		}
		// Null here means decryption failed, so callers must check before use.
		return data;
	}

	public static byte[] encrypt(byte[] keyBytes, byte[] src)
	{
		byte[] data = null;

		try {
			SecureRandom sr = new SecureRandom();

			DESKeySpec dks = new DESKeySpec(keyBytes);

			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");

			cipher.init(Cipher.ENCRYPT_MODE, key, sr);
			data = cipher.doFinal(src);

		} catch (Exception e) {
			L.e("");
		}
		return data;
	}
}

package com.obtatec.aora.fihs.controler;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The controller reply cipher: DES/ECB/PKCS5Padding, key = the first 8 bytes of the key string.
 */
public class DesEncryptC {
	private final byte[] key;

	public DesEncryptC(String key) {
		try {
			this.key = key.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** Decrypts the raw reply bytes into the UTF-8 text they hold. */
	public String decrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return new String(cipher.doFinal(data), "UTF-8");
	}
}

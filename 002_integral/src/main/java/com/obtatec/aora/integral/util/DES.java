/*
 * Encrypts and decrypts strings with Triple DES in CBC mode, using a fixed key and IV, and passes
 * cipher text as Base64. Encryption zero-pads the UTF-8 bytes to a multiple of 8 with padding and
 * strips line breaks from the Base64 result. Decryption undoes this and cuts the trailing zero
 * bytes with removePadding. Each call rebuilds the key from strkey.
 */
package com.obtatec.aora.integral.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DES {

	/**
	 * Base64 text whose decoded bytes feed DESedeKeySpec, which needs at least 24 of them or key
	 * creation throws.
	 */
	private static String strkey = "PLACEHOLDER3DESKEYPLACEHOLDER000"; // 密钥字符串,这里使用的是3Des加密
	private static byte[] myIV = new byte[] { 50, 51, 52, 53, 54, 55, 56, 57 };// 加密向量
	

	public static String desDecrypt(String strMi) throws Exception {
		DESedeKeySpec dks = new DESedeKeySpec(Base64.decode(strkey, Base64.DEFAULT));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		Key key = keyFactory.generateSecret(dks);
		// With NoPadding the decoded cipher text must be a whole number of 8-byte blocks, or
		// doFinal throws.
		byte[] bSrc = Base64.decode(strMi, Base64.DEFAULT);
		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE,new SecretKeySpec(key.getEncoded(), "DESede"),new IvParameterSpec(myIV));
		return new String(removePadding(cipher.doFinal(bSrc)),"UTF8");
	}

	public static String desEncrypt(String strSrc) throws Exception {
		DESedeKeySpec dks = new DESedeKeySpec(Base64.decode(strkey, Base64.DEFAULT));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		Key key = keyFactory.generateSecret(dks);

		// Padding comes first because NoPadding rejects input that is not a multiple of 8 bytes.
		String strText = padding(strSrc);
		byte[] bKey = null;
		byte[] bIv = null;
		byte[] bSrc = null;
		bSrc = strText.getBytes("UTF8");
		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE,new SecretKeySpec(key.getEncoded(), "DESede"),new IvParameterSpec(myIV));
		return removeBR(Base64.encodeToString(cipher.doFinal(bSrc),Base64.DEFAULT));
	}
	
	public static String padding(String str) {
		byte[] oldByteArray;
		try {
			oldByteArray = str.getBytes("UTF8");
			// Always adds 1 to 8 bytes: 5 bytes get 3 zeros, while 16 bytes get a full extra 8.
			int numberToPad = 8 - oldByteArray.length % 8;
			byte[] newByteArray = new byte[oldByteArray.length + numberToPad];
			System.arraycopy(oldByteArray, 0, newByteArray, 0,
					oldByteArray.length);
			for (int i = oldByteArray.length; i < newByteArray.length; ++i) {
				newByteArray[i] = 0;
			}
			return new String(newByteArray, "UTF8");
		} catch (UnsupportedEncodingException e) {
			System.out.println("Crypter.padding UnsupportedEncodingException");
		}
		return null;
	}
	
	/**
	 * Base64.DEFAULT wraps lines and ends with a newline, so '\n' and then '\r' characters are
	 * deleted to keep the cipher text on one line.
	 */
	private static String removeBR(String str) {
		// 去掉换行符\n
		StringBuffer strb = new StringBuffer(str);
		for (int i = 0; i < strb.length(); i++) {
			if (strb.charAt(i) == '\n') {
				strb = strb.deleteCharAt(i);
			}
		}
		// 去掉回车符\r
		for (int i = 0; i < strb.length(); i++) {
			if (strb.charAt(i) == '\r') {
				strb = strb.deleteCharAt(i);
			}
		}
		return strb.toString();
	}
	
	public static byte[] removePadding(byte[] oldByteArray) {

		int numberToRemove = 0;
		byte[] ret;

		int i = oldByteArray.length;
		char lastCharacter = 0;
		// Scans back over zero bytes: 10 bytes ending in 3 zeros break at i = 7, so 10 - 7 = 3 are
		// removed. With no nonzero byte the loop never breaks and nothing is removed.
		for (; i > 0; i--) {
			byte b = oldByteArray[i - 1];
			if (b != lastCharacter) {
				numberToRemove = oldByteArray.length - i;
				break;
			}
		}

		ret = new byte[oldByteArray.length - numberToRemove];
		System.arraycopy(oldByteArray, 0, ret, 0, ret.length);
		return ret;
	}
}

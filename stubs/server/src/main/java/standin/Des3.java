package standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Stand-in server: the ENCRY_DATA cipher of the clients (3DES/CBC, zero padding, Base64). */
public class Des3 {
	private static final byte[] KEY = Base64.getMimeDecoder().decode("PLACEHOLDER3DESKEYPLACEHOLDER000");
	private static final byte[] IV = "23456789".getBytes(StandardCharsets.US_ASCII);

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
		c.init(mode, new SecretKeySpec(KEY, "DESede"), new IvParameterSpec(IV));
		return c;
	}

	public static String decrypt(String text) throws Exception {
		byte[] b = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text));
		int n = b.length;
		while (n > 0 && b[n - 1] == 0) {
			n--;
		}
		return new String(b, 0, n, StandardCharsets.UTF_8);
	}

	public static String encrypt(String text) throws Exception {
		byte[] src = text.getBytes(StandardCharsets.UTF_8);
		byte[] padded = Arrays.copyOf(src, src.length + 8 - src.length % 8);
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(padded));
	}
}

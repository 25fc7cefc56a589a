package com.obtatec.aora.integral.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account channel's cipher: what the client encrypts into ENCRY_DATA, the server side decrypts back. */
@RunWith(RobolectricTestRunner.class)
public class DESTest {
	@Test
	public void encryptsAndDecryptsUtf8WithoutLineBreaks() throws Exception {
		String json = "{\"PHONE\":\"13800000000\",\"NICK_NAME\":\"小明\"}";
		String secret = DES.desEncrypt(json);
		assertNotEquals(json, secret);
		assertEquals(-1, secret.indexOf('\n'));
		assertEquals(json, DES.desDecrypt(secret));
	}
}

// Stand-in for the maker's base library Util: MD5 hex and key injection.
package com.aora.base.util;

import android.app.Instrumentation;

import java.security.MessageDigest;

public class Util {
	public static String getMD5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** Injects a key press from a worker thread (the injection blocks and may not run on the main thread). */
	public static void sendKeyEvent(final int keyCode) {
		new Thread(new Runnable() {
			public void run() {
				try {
					new Instrumentation().sendKeyDownUpSync(keyCode);
				} catch (Exception e) {
					DLog.e("Util", "sendKeyEvent#" + keyCode, e);
				}
			}
		}).start();
	}
}

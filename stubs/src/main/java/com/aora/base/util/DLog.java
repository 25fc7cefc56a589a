// Stand-in for the maker's base library logger: android.util.Log gated by the print switch.
package com.aora.base.util;

import android.util.Log;

public class DLog {
	private static boolean print;
	private static String defaultTag = "DLog";
	private static String logDir;

	public static void init(String dir, boolean isPrint) {
		logDir = dir;
		print = isPrint;
	}

	public static void setTAG(String tag) {
		defaultTag = tag;
	}

	public static void d(String tag, String msg) {
		if (print) Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable t) {
		if (print) Log.d(tag, msg, t);
	}

	public static void e(String tag, String msg) {
		if (print) Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		if (print) Log.e(tag, msg, t);
	}

	public static void e(String tag, Throwable t) {
		if (print) Log.e(tag, String.valueOf(t), t);
	}

	public static void i(String msg) {
		i(defaultTag, msg);
	}

	public static void i(String tag, String msg) {
		if (print) Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable t) {
		if (print) Log.i(tag, msg, t);
	}

	public static void v(String msg) {
		v(defaultTag, msg);
	}

	public static void v(String tag, String msg) {
		if (print) Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (print) Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable t) {
		if (print) Log.w(tag, msg, t);
	}
}

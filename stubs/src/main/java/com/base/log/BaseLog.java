// Stand-in for the maker's older base library logger (com.base.*): android.util.Log gated by the print switch.
package com.base.log;

import android.util.Log;

public class BaseLog {
	private static boolean print;

	public static void setPrint(boolean isPrint) {
		print = isPrint;
	}

	public static void i(String tag, String msg) {
		if (print) Log.i(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		if (print) Log.e(tag, msg, t);
	}
}

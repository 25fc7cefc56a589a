// Stand-in for the maker's base library DefaultExceptionHandler: log the crash, then hand it on.
package com.aora.base.util;

import android.content.Context;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
	protected Context mContext;
	private final Thread.UncaughtExceptionHandler previous;

	public DefaultExceptionHandler(Context ctx) {
		mContext = ctx;
		previous = Thread.getDefaultUncaughtExceptionHandler();
	}

	protected void handleException(Thread thread, Throwable ex) {
		DLog.e("DefaultExceptionHandler", "uncaught in " + thread.getName(), ex);
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			handleException(thread, ex);
		} catch (Throwable t) {
			DLog.e("DefaultExceptionHandler", "handleException failed", t);
		}
		if (previous != null && previous != this) {
			previous.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
}

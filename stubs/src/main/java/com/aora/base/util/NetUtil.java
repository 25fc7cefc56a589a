// Stand-in for the maker's base library NetUtil: network state and mobile proxy.
package com.aora.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpHost;

public class NetUtil {
	private static NetworkInfo activeInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}

	/** "WIFI" on Wi-Fi, else the APN or network type name in upper case, "UNKNOWN" without a network. */
	public static String getNetMode(Context context) {
		NetworkInfo info = activeInfo(context);
		if (info == null) return "UNKNOWN";
		if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
		String name = info.getExtraInfo();
		if (name == null || name.length() == 0) name = info.getTypeName();
		return name == null ? "UNKNOWN" : name.toUpperCase();
	}

	/** The proxy of a mobile connection, null on Wi-Fi or when none is set. */
	public static HttpHost getDefaultProxy(Context context) {
		if ("WIFI".equals(getNetMode(context))) return null;
		String host = System.getProperty("http.proxyHost");
		if (host == null || host.length() == 0) return null;
		int port = 80;
		try {
			port = Integer.parseInt(System.getProperty("http.proxyPort"));
		} catch (NumberFormatException e) {
			DLog.w("NetUtil", "getDefaultProxy# no port, using 80");
		}
		return new HttpHost(host, port);
	}
}

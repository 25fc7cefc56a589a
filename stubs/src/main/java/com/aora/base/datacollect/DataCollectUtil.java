// Stand-in for the maker's base library DataCollectUtil: device and package facts read from the app Context.
package com.aora.base.datacollect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.aora.base.util.DLog;

public class DataCollectUtil {
	private static final String TAG = "DataCollectUtil";
	private static Context context;
	private static String imei;

	/** Called by the Application at start. */
	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/** The IMEI, else the Android id, "" when neither can be read. */
	public static synchronized String getImei() {
		if (imei != null) return imei;
		if (context == null) return "";
		String id = null;
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			DLog.w(TAG, "getImei# " + e);
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		imei = id == null ? "" : id;
		return imei;
	}

	/** Client parameter by short key: m model, i IMEI, vc/vn version code/name; "" otherwise. */
	public static String getValue(String key) {
		if ("m".equals(key)) return Build.MODEL;
		if ("i".equals(key)) return getImei();
		if ("vc".equals(key)) return String.valueOf(getVersionCode());
		if ("vn".equals(key)) return getVersionName();
		return "";
	}

	private static PackageInfo packageInfo() {
		if (context == null) return null;
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			DLog.e(TAG, "packageInfo#", e);
			return null;
		}
	}

	public static int getVersionCode() {
		PackageInfo p = packageInfo();
		return p == null ? 0 : p.versionCode;
	}

	public static String getVersionName() {
		PackageInfo p = packageInfo();
		return p == null || p.versionName == null ? "" : p.versionName;
	}
}

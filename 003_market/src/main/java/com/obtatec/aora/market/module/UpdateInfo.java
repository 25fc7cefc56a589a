package com.obtatec.aora.market.module;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.aora.base.util.DLog;

/** 升级检查的请求与结果；erroInfo 为空表示有新版本 */
public class UpdateInfo {
	public String appName = "";
	public String packageName = "";
	public int versionCode;
	public String versionName = "";
	public String url = "";
	public long size;
	public int iType;
	public String desc = "";
	public String erroInfo = "";

	/** 本应用当前版本的请求 */
	public static UpdateInfo getDefaultInstance(Context c) {
		UpdateInfo info = new UpdateInfo();
		info.packageName = c.getPackageName();
		try {
			PackageManager pm = c.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(info.packageName, 0);
			info.versionCode = pi.versionCode;
			info.versionName = pi.versionName;
			info.appName = String.valueOf(pm.getApplicationLabel(pi.applicationInfo));
		} catch (PackageManager.NameNotFoundException e) {
			DLog.e("UpdateInfo", "getDefaultInstance#", e);
		}
		return info;
	}
}

package com.obtatec.aora.market.net;

import android.content.Context;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.module.UpdateInfo;

import org.json.JSONObject;

/**
 * 检查软件（本应用或指定包名）在市场中的新版本
 */
public class MarketUpdateNet {
	private static final String TAG = "MarketUpdateNet";
	public static final String CHECK_UPDATE = "CHECK_UPDATE";

	/**
	 * @param request packageName 和 versionCode（当前安装版本，未安装为0）
	 * @param isHide 后台静默检查
	 * @return 市场中的版本：erroInfo 为空表示有新版本，否则为提示信息；网络失败或市场中没有该软件时为 null
	 */
	public static UpdateInfo checkUpdate(Context context, UpdateInfo request, boolean isHide) {
		try {
			JSONObject json = BaseNet.getBaseJSON(CHECK_UPDATE);
			json.put("PACKAGE_NAME", request.packageName);
			json.put("VERSION_CODE", request.versionCode);
			json.put("VERSION_NAME", request.versionName);
			json.put("MODEL", android.os.Build.MODEL);
			json = BaseNet.doRequestHandleResultCode(CHECK_UPDATE, json);
			UpdateInfo info = new UpdateInfo();
			info.appName = request.appName;
			info.packageName = request.packageName;
			info.versionCode = json.getInt("VERSION_CODE");
			info.versionName = json.getString("VERSION_NAME");
			info.url = json.getString("APK_URL");
			info.size = json.getLong("SIZE");
			info.iType = json.optInt("UPDATE_TYPE");
			info.desc = json.optString("UPDATE_INFO");
			info.erroInfo = info.versionCode > request.versionCode ? "" : "已是最新版本";
			DLog.i(TAG, "checkUpdate# " + request.packageName + " isHide=" + isHide + " erroInfo=" + info.erroInfo);
			return info;
		} catch (Exception e) {
			DLog.e(TAG, "checkUpdate#", e);
		}
		return null;
	}
}

/*
 * Fetches the apps tied to the search ranking and maps each one to an AppInfo.
 * getSearchRankAppList sends a body that holds only TAG and API_VERSION 3, times the post through
 * DataCollectManager, and parses the reply with analysisList. analysisList catches its own errors,
 * so a bad reply still yields the apps parsed before the failure. Only an exception in the request
 * step makes the public method return null.
 */
package com.obtatec.aora.market.net;

import android.text.TextUtils;

import com.aora.base.net.HttpRequest;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeyRankAppNet {
	public final static String GET_SERACH_RANK_APPS = "GET_SERACH_RANK_APPS";

	/**
	 * The list is created before anything can throw, so this method never returns null. An empty
	 * or "null" ARRAY gives an empty list.
	 */
	private static List<AppInfo> analysisList(String result) {
		String appStr = "";
		List<AppInfo> userSoftSearchInfo = null;
		try {
			userSoftSearchInfo = new ArrayList<AppInfo>();
			JSONObject object = new JSONObject(result);
			appStr = object.getString("ARRAY");
			if (TextUtils.isEmpty(appStr) || "null".equals(appStr) || TextUtils.isEmpty(result)) {
				return userSoftSearchInfo;
			}
			JSONArray arry = new JSONArray(appStr);
			for (int i = 0; i < arry.length(); i++) {
				JSONObject subsoft = arry.getJSONObject(i);
				AppInfo info = new AppInfo();
				// These keys are required. A missing one stops the loop at this entry, and earlier
				// entries are kept.
				info.setSoftId(subsoft.getString("SOFT_ID"));
				info.setPackageName(subsoft.getString("PACKAGE_NAME"));
				info.setName(subsoft.getString("APP_NAME"));
				info.setDownloadUrl(subsoft.getString("APK_URL"));
				info.setIconUrl(subsoft.getString("ICON_URL"));
				info.setCurVersionName(subsoft.getString("VER_NAME"));
				// A SIZE that is not a number is logged, and the update size keeps its default.
				try {
					info.setUpdateSoftSize(Integer.parseInt(subsoft.getString("SIZE")));
				} catch (Exception e) {
					DLog.e("SearchKeyRankAppNet", "analysisList# exception =", e);
				}
				userSoftSearchInfo.add(info);
			}

		} catch (Exception e) {
			DLog.e("SearchKeyRankAppNet", e);
		}

		return userSoftSearchInfo;
	}

	private static String getRequestData(String tag) {
		JSONObject request = new JSONObject();
		try {
			request.put("TAG", tag);
			request.put("API_VERSION", 3);
		} catch (JSONException e) {
			DLog.e(GET_SERACH_RANK_APPS, e);
		}
		return request.toString();
	}

	public static List<AppInfo> getSearchRankAppList() {
		try {
			String sendContent = getRequestData(GET_SERACH_RANK_APPS);
			long startTime = System.currentTimeMillis();
			String response = HttpRequest.getDefaultHttpRequest().startPost(sendContent);
			DataCollectManager.addNetRecord(GET_SERACH_RANK_APPS, startTime, System.currentTimeMillis());
			return analysisList(response);
		} catch (Exception e) {
			DLog.e("SearchKeyRankNet", e);
			return null;
		}
	}
}

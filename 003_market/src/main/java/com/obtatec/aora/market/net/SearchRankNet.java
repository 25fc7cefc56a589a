/*
 * Fetches the download ranking and maps each row to a SearchRankInfo. getSearchRankList posts a
 * body with TAG DOWNLOAD_RANKING and API_VERSION 3, records the timing through DataCollectManager,
 * and parses the reply with analysisList. Rows are positional arrays: 0 name, 1 download state, 2
 * sn, 4 package name, 5 id and 6 download url, and index 3 is not read. analysisList catches its
 * own errors, so a malformed row stops parsing but keeps the rows before it.
 */
package com.obtatec.aora.market.net;

import android.text.TextUtils;

import com.aora.base.net.HttpRequest;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.module.SearchRankInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRankNet {
	public final static String DOWNLOAD_RANKING = "DOWNLOAD_RANKING";

	/**
	 * Never returns null; an empty or literal "null" ARRAY gives an empty list.
	 */
	private static List<SearchRankInfo> analysisList(String result) {
		String appStr = "";
		List<SearchRankInfo> userSoftSearchInfo = null;
		try {
			userSoftSearchInfo = new ArrayList<SearchRankInfo>();
			JSONObject object = new JSONObject(result);
			appStr = object.getString("ARRAY");
			if (TextUtils.isEmpty(appStr) || "null".equals(appStr) || TextUtils.isEmpty(result)) {
				return userSoftSearchInfo;
			}
			JSONArray arry = new JSONArray(appStr);
			for (int i = 0; i < arry.length(); i++) {
				SearchRankInfo info = new SearchRankInfo();
				JSONArray subsoft = arry.getJSONArray(i);
				String softName = subsoft.getString(0);
				String downloadState = subsoft.getString(1);
				String sn = subsoft.getString(2);
				info.setSoftName(softName);
				info.setDownloadState(downloadState);
				info.setSn(sn);
				info.setSoftPackageName(subsoft.getString(4));
				info.setSoftId(subsoft.getString(5));
				info.setSoftDownloadUrl(subsoft.getString(6));
				userSoftSearchInfo.add(info);
			}

		} catch (Exception e) {
			DLog.e("SearchRankNet", e);
		}

		return userSoftSearchInfo;
	}

	private static String getRequestData(String tag) {
		JSONObject request = new JSONObject();
		try {
			request.put("TAG", tag);
			request.put("API_VERSION", 3);
		} catch (JSONException e) {

			DLog.e("SearchRankNet", e);
		}
		return request.toString();
	}

	public static List<SearchRankInfo> getSearchRankList() {
		try {
			String sendContent = getRequestData(DOWNLOAD_RANKING);
			long startTime = System.currentTimeMillis();
			String response = HttpRequest.getDefaultHttpRequest().startPost(sendContent);
			// Timing is recorded only when the post returns. If it throws, the method returns
			// null.
			DataCollectManager.addNetRecord(DOWNLOAD_RANKING, startTime, System.currentTimeMillis());
			return analysisList(response);
		} catch (Exception e) {
			DLog.e("SearchRankNet", e);
			return null;
		}
	}
}

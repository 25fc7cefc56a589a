/*
 * Fetches one page of the app ranking list and turns it into AppInfo objects. getRankList builds
 * the paging request with getRequestData, posts it, records the round-trip time with
 * DataCollectManager, and then parses the reply with analysisRankList. Each app in the reply is a
 * positional array, so fields are read by index, not by key. Each parsed app is also checked
 * against SoftwareManager's update map so that it carries its difference-upgrade flag. Any failure
 * makes getRankList return null.
 */
package com.obtatec.aora.market.net;

import android.text.TextUtils;

import com.aora.base.net.HttpRequest;
import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 排行榜
 */
public class RankNet {
	private static String TAG = "RankNet";
	public static final String GIONEE_RANK_APP = "GIONEE_RANK_APP";

	/**
	 * The indexes read are: 0 id, 1 icon url, 2 name, 3 stars, 5 developer, 7 package, 8 download
	 * count, 11 size, 14 apk url, 16 points, 17 official flag, 18 praise count and 19 description.
	 * A missing index throws out to getRankList, which then returns null for the whole page.
	 */
	private static List<AppInfo> analysisRankList(String result) throws Exception {
		String appStr = "";
		List<AppInfo> appInfoIds = new ArrayList<AppInfo>();
		JSONObject object = new JSONObject(result);
		appStr = object.getString("ARRAY");
		// An empty or literal "null" ARRAY gives an empty list, while a failed request gives null.
		if (TextUtils.isEmpty(appStr) || "null".equals(appStr) || TextUtils.isEmpty(result)) {
			return appInfoIds;
		}
		
		Map<String, AppInfo> update_softwaresMap = SoftwareManager.getInstace().getUpdate_softwaresMap();
		JSONArray arry = new JSONArray(appStr);
		for (int i = 0; i < arry.length(); i++) {
			JSONArray subsoft = arry.getJSONArray(i);
			String softId = subsoft.getString(0);
			String softIconUrl = subsoft.getString(1);
			String softName = subsoft.getString(2);
			String softStars = subsoft.getString(3);
			String downloadRegion = StringUtil.getDownloadNumber(subsoft.getString(8));
			String softPackageName = subsoft.getString(7);
			String developer = subsoft.getString(5);
			String apkDownloadUrl = subsoft.getString(14) == null ? "" : subsoft.getString(14);
			String recommdDes = subsoft.getString(19);
			String isGioneeSoft = subsoft.getString(17);
			int integral = subsoft.getInt(16);
			int softSize = 0;
			float stars = 0;
			// Size and stars share one try: a bad size leaves both at 0.
			try {
				softSize = Integer.parseInt(subsoft.getString(11));
				stars = Float.parseFloat(softStars);
			} catch (Exception e) {
				DLog.e(TAG, "analysisRankList()#", e);
			}

			int praceCount = subsoft.getInt(18);
			AppInfo app = new AppInfo(-1, softName, softPackageName, 0, "", "", softIconUrl, apkDownloadUrl,
					softSize, -1, softId, integral);
			// The stars are halved, so "9" becomes 4.5.
			app.setAppStars(stars / 2);
			app.setOfficial(isGioneeSoft.equals("1"));
			app.setSize(StringUtil.getFormatSize(softSize));
			app.setDownload_region(downloadRegion);
			app.setPraiseCount(praceCount+"");
			app.setRecommendDes(recommdDes);
			app.setDeveloper(developer);
			// Only apps already present in the update map get the difference-upgrade flag copied.
			// All others keep the AppInfo default.
			if (update_softwaresMap != null) 
			{
				if(update_softwaresMap.containsKey(app.getPackageName()))
				{
					app.setDifferenceUpgrade(update_softwaresMap.get(app.getPackageName()).isDifferenceUpgrade());
				}
			}
			

			appInfoIds.add(app);
		}
		return appInfoIds;
	}

	/**
	 * 获取排行榜列表
	 * @return
	 */
	public static List<AppInfo> getRankList(final int start, final int number) {
		try {
			// start and number go unchanged into INDEX_START and INDEX_SIZE.
			String sendContent = getRequestData(start, number);
			long startTime = System.currentTimeMillis();
			String response = HttpRequest.getDefaultHttpRequest().startPost(sendContent);
			// Timing is recorded only when startPost returns without throwing.
			DataCollectManager.addNetRecord(GIONEE_RANK_APP, startTime, System.currentTimeMillis());
			return analysisRankList(response);
		} catch (Exception e) {
			DLog.e(TAG, "getRankList()#Exception=", e);
		}
		return null;
	}

	/**
	 * 获取排行榜的请求参数
	 * @param start
	 * @param size
	 * @return
	 */
	private static String getRequestData(int start, int size) {
		JSONObject data = new JSONObject();
		try {
			data.put("TAG", GIONEE_RANK_APP);
			data.put("INDEX_START", start);
			data.put("INDEX_SIZE", size);
			data.put("ACTION", 1);
			data.put("API_VERSION", 3);
		} catch (Exception e) {
			DLog.e(TAG, "getRequestData()#Exception=", e);
		}
		return data.toString();
	}
}

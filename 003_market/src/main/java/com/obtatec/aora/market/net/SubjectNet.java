/*
 * Loads paged app lists for a category or a classify label from the server and turns the
 * positional-array reply into AppInfo objects. getCategoryList and getClassifyLableList each build
 * a JSON request string and post it through the default HttpRequest. Each records the round-trip
 * time with DataCollectManager under its own tag and hands the reply to analysisList. The list id
 * is passed along as the edition, which becomes each app's vId. Both return null if anything
 * outside the JSON parsing throws.
 */
package com.obtatec.aora.market.net;

import android.os.Build;
import android.text.TextUtils;

import com.aora.base.net.HttpRequest;
import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.PraiseCache;
import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectNet {
	public static final String CATEGORY_ALL_LIST = "CATEGORY_ALL_LIST";
	public static final String CLASSIFY_LABLE_LIST = "DEFINED_LIST";
	public static final String TAG = "CategoryNet";
	/**
	 * Only JSONException is caught here, and it returns the apps parsed before the failure. A
	 * NumberFormatException from a non-numeric edition escapes to the caller, which then returns
	 * null.
	 */
	private static ArrayList<AppInfo> analysisList(String xd, String edition) {
		ArrayList<AppInfo> softwareList = new ArrayList<AppInfo>();
		try {
			JSONObject json = new JSONObject(xd);
			String array = json.getString("ARRAY");
			if (!TextUtils.isEmpty(array) && !array.equals("null")
					&& !TextUtils.isEmpty(xd)) {
				JSONArray list = new JSONArray(array);
				for (int i = 0; i < list.length(); i++) {
					// Positional fields: 0 id, 1 icon, 2 name, 3 star, 5 developer, 7 package, 8
					// download count, 9 official, 11 size, 13 download url, 14 integral, 15
					// offflag, 16 praise count, 17 recommend text, 18 icon flag.
					JSONArray item = list.getJSONArray(i);
					String id = item.getString(0);
					String iconUrl = item.getString(1);
					String name = item.getString(2);
					String star = item.getString(3);
					String developer = item.getString(5);
					String packageName = item.getString(7);
					String downloadCount = item.getString(8);
					String isOfficial = item.getString(9);
					String downloadUrl = "";
					if (item.getString(13) != null) {
						
						downloadUrl = item.getString(13);
					}
					int integral = 0;
					
					// Index 14 is optional; when it is missing or not a number, integral stays 0.
					try {
						integral = item.getInt(14);
					} catch (Exception e) {
						DLog.e("CategoryNet", "analysisList#  integral = null",
								e);
					}
					int size = 0;
					float startValue = 0.0f;
					// SIZE is parsed before the star, so a bad size also leaves the star at 0.
					try {
						size = Integer.parseInt(item.getString(11));
						startValue = Float.parseFloat(star);
					} catch (Exception e) {
						DLog.e("CategoryNet", "analysisList#", e);
					    
						
					}
					
					int offflag = 0;
					// Index 15 is optional; only a value of 1 marks the app official.
					try {
						offflag = item.getInt(15);
					} catch (Exception e) {
						DLog.e("CategoryNet", "analysisList#  offflag = null",
								e);
					}

					AppInfo app = new AppInfo(-1, name, packageName, 0, "",
							developer, iconUrl, downloadUrl, size, -1,
							id, integral);

					// The star is halved to fit the app's scale; for example, "9" becomes 4.5.
					app.setAppStars(startValue / 2);
					app.setGioneeFlag(isOfficial.equals("1") ? true : false);
					app.setSize(com.aora.base.util.StringUtil
							.getFormatSize(size));
					app.setDownload_region(StringUtil
							.getDownloadNumber(downloadCount));
					app.setOfficial(offflag == 1 ? true : false);

					// edition is the list id passed to getCategoryList or getClassifyLableList,
					// and it must be numeric here.
					app.setvId(Integer.parseInt(edition));
					app.setPraiseCount(item.getString(16));
					app.setRecommendDes(item
							.getString(17));
					try {
						String flag = item.getString(18);

						app.setIconFlag(app.getIconFlagResId(Integer
								.parseInt(flag)));

					} catch (Exception e) {
						app.setIconFlag(0);
						DLog.e("AnalysisData", "analysisList#exception =", e);
					}
					// If this package is in the praise cache, the shown count is raised by one.
					// For "12", 1 + 12 is added as ints before the "" turns it into "13"; a
					// non-numeric count is left as it is.
					app.setPraise(PraiseCache.checkIsCachePraise(packageName));
					if (app.isPraise()) {
						try {
							String praiseCount = app.getPraiseCount();
							app.setPraiseCount(1 + Integer.parseInt(praiseCount) + "");
						} catch (Exception e) {
							DLog.e("AnalysisData", "analysisList#exception =",
									e);
						}
					}
					softwareList.add(app);
				}

			}
		} catch (JSONException e) {
			DLog.e(TAG, "analysisList", e);
		}
		return softwareList;
	}

	public static ArrayList<AppInfo> getCategoryList(int index, int size,
			String id, byte order) {
		try {
			String data = getRequestData(CATEGORY_ALL_LIST, index, size, id,
					order);
			long startTime = System.currentTimeMillis();
			String response = HttpRequest.getDefaultHttpRequest().startPost(
					data);
			DataCollectManager.addNetRecord(CATEGORY_ALL_LIST, startTime,
					System.currentTimeMillis());
			DLog.i(TAG, " getCategoryList#response " + response);
			return analysisList(response, id);
		} catch (Exception e) {
			DLog.e(TAG, " #getCategoryList# ", e);
		}
		return null;
	}
	
	public static ArrayList<AppInfo> getClassifyLableList(int index, int size,
			String id) {
		try {
			String data = getClassifyLableRequestData(CLASSIFY_LABLE_LIST, index, size, id);
			long startTime = System.currentTimeMillis();
			String response = HttpRequest.getDefaultHttpRequest().startPost(
					data);
			DataCollectManager.addNetRecord(CLASSIFY_LABLE_LIST, startTime,
					System.currentTimeMillis());
			DLog.i(TAG, " CLASSIFY_LABLE_LIST#response " + response);
			return analysisList(response, id);
		} catch (Exception e) {
			DLog.e(TAG, " #CLASSIFY_LABLE_LIST# ", e);
		}
		return null;
	}
	/**
	 * Unlike getRequestData, this request sends MODEL and no ORDER.
	 */
	private static String getClassifyLableRequestData(String tag, int index, int size,
			String id) {
		JSONObject json = new JSONObject();
		try {
			json.put("TAG", tag);
			json.put("INDEX_START", index);
			json.put("INDEX_SIZE", size);
			json.put("ID", id);
			json.put("MODEL", Build.MODEL);
			json.put("API_VERSION", 3);
		} catch (JSONException e) {
			DLog.e(TAG, " #getRequestData# ", e);
		}
		return json.toString();
	}

	/**
	 * Unlike getClassifyLableRequestData, this request sends ORDER and no MODEL.
	 */
	private static String getRequestData(String tag, int index, int size,
			String id, byte order) {
		JSONObject json = new JSONObject();
		try {
			json.put("TAG", tag);
			json.put("INDEX_START", index);
			json.put("INDEX_SIZE", size);
			json.put("ID", id);
			json.put("ORDER", order);
			json.put("API_VERSION", 3);
		} catch (JSONException e) {
			DLog.e(TAG, " #getRequestData# ", e);
		}
		return json.toString();
	}
}

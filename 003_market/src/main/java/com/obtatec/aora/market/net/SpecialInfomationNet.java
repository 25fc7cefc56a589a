/*
 * Fetches the app list for one special page, identified by vId, from the server and turns the JSON
 * reply into AppInfo objects. The three-argument getSpecialInfomationList builds a paged request
 * string and posts it through the default HttpRequest. It records the round-trip time with
 * DataCollectManager and parses a reply whose items are positional arrays. The one-argument
 * overload builds its request on BaseNet.getBaseJSON and sends it through
 * BaseNet.doRequestHandleResultCode. It parses items as named-key objects, plus a list of recent
 * specials. Both public methods return null when any step throws.
 */
package com.obtatec.aora.market.net;

import android.os.Build;
import android.text.TextUtils;

import com.aora.base.net.BaseNet;
import com.aora.base.net.HttpRequest;
import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.RecommendAdInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialInfomationNet {

	/**
	 * Serves both as the TAG value in the request body and as the key under which
	 * DataCollectManager records the request time.
	 */
	public static final String SUBJECT_ALL_3TH_PIC = "SUBJECT_ALL_3TH_PIC";
	private static String TAG = "PrefectureRecomendFragmentNet";

	/**
	 * 获取活动详情页中的内容
	 * 
	 * @param vId
	 *            活动id
	 * @param index
	 *            请求数据的起始地址
	 * @param size
	 *            请求的数据数量
	 */
	public static ArrayList<AppInfo> getSpecialInfomationList(int vId,
			int index, int size) {
		try {
			String data = getRequestData(vId, index, size);
			// The start time is taken after the request string is built, so only the POST itself
			// is timed.
			long startTime = System.currentTimeMillis();
			String xd = HttpRequest.getDefaultHttpRequest().startPost(data);
			DataCollectManager.addNetRecord(SUBJECT_ALL_3TH_PIC, startTime,
					System.currentTimeMillis());
			// vId is passed down so that every parsed AppInfo carries the id of the page it came
			// from.
			return analysisPrefectureRecomendList(xd, vId);
		} catch (Exception e) {
			DLog.e(TAG, "getSpecialInfomationList()#Exception=", e);
		}
		return null;
	}

	/**
	 * Builds the paged request with API_VERSION 3; if a put throws, the fields already added are
	 * still sent.
	 */
	private static String getRequestData(int vId, int index, int size) {
		JSONObject json = new JSONObject();

		try {
			json.put("TAG", SUBJECT_ALL_3TH_PIC);
			json.put("ID", vId);
			json.put("INDEX_START", index);
			json.put("INDEX_SIZE", size);
			json.put("API_VERSION", 3);
			json.put("MODEL", Build.MODEL);

		} catch (Exception e) {
			DLog.e(TAG, "getRequestData()#Exception=", e);
		}
		return json.toString();

	}

	/**
	 * 解析网络数据
	 * 
	 * @param xd
	 *            网络请求返回的xd
	 * @param vId
	 *            活动id
	 */
	private static ArrayList<AppInfo> analysisPrefectureRecomendList(String xd,
			int vId) throws Exception {
		ArrayList<AppInfo> resultList = new ArrayList<AppInfo>();
		// getString throws when ARRAY, TITLE or SKIP_URL is missing; the exception reaches
		// getSpecialInfomationList, which then returns null.
		JSONObject json = new JSONObject(xd);
		String array = json.getString("ARRAY");
		String title = json.getString("TITLE");
		String skipUrl = json.getString("SKIP_URL");
		// The server may send ARRAY as an empty string or as the literal text "null"; both give an
		// empty list rather than null.
		if (!TextUtils.isEmpty(array) && !array.equals("null")
				&& !TextUtils.isEmpty(xd)) {
			JSONArray jsonArray = new JSONArray(array);

			for (int i = 0; i < jsonArray.length(); i++) {
				// Each entry is a positional array: 0 id, 1 package, 2 icon, 3 star, 7 download
				// url, 8 download count, 11 size, 14 version, 17 update version, 18 version code.
				JSONArray item = jsonArray.getJSONArray(i);
				String id = item.getString(0);
				String packageName = item.getString(1);
				String iconUrl = item.getString(2);
				int star = item.getInt(3);
				String downUrl = item.getString(7);
				String download_region = item
						.getString(8);
				int size = item.getInt(11);
				String version = item.getString(14);
				String updateVersion = item.getString(17);
				int versionCode = item.getInt(18);
				
				
				// The server star value is on a scale twice as fine as the app's; for example, 7
				// becomes 3.5.
				float startVlaue = star / 2f;
				AppInfo app = new AppInfo(id, packageName, iconUrl, startVlaue,
						downUrl, com.aora.base.util.StringUtil
								.getFormatSize(size), version, updateVersion,
						versionCode);
				app.setUpdateSoftSize(size);
				app.setvId(vId);
				// The page title and skip url are copied into every app, so any single item can
				// lead back to its page.
				app.setSpecialTitle(title);
				app.setSpecialSkipUrl(skipUrl);
				app.setDownload_region(StringUtil
						.getDownloadNumber(download_region));
				resultList.add(app);
			}

		}
		return resultList;
	}
	
	/**
	 * 获取活动详情页中的内容
	 * 
	 * @param vId
	 *            活动id
	 */

	public static Object[] getSpecialInfomationList(int vId) {

		Object[] objects = null;
		try {
			JSONObject json = BaseNet.getBaseJSON(SUBJECT_ALL_3TH_PIC);
			json.put("TAG", SUBJECT_ALL_3TH_PIC);
			json.put("ID", vId);
			// This request uses API_VERSION 7, which returns named-key items instead of the
			// positional arrays of the paged call.
			json.put("API_VERSION", 7);
			json.put("MODEL", android.os.Build.MODEL);
			json = BaseNet.doRequestHandleResultCode(SUBJECT_ALL_3TH_PIC, json);
			objects = analysisSpecial(json, vId);
		} catch (Exception e) {
			DLog.e(TAG, "getSpecialInfomationList()#Exception=", e);
		}

		return objects;
	}

	/**
	 * Result slots: 0 skip url, 1 title, 2 ArrayList of AppInfo or null, 3 ArrayList of
	 * RecommendAdInfo or null.
	 */
	private static Object[] analysisSpecial(JSONObject json, int vId) {
		Object[] objects = new Object[4];
		try {
			objects[0] = json.getString("SKIP_URL");
			objects[1] = json.getString("TITLE");
			String array = json.getString("ARRAY");

			if (array != null && !array.equals("") && !array.equals("null")) {
				ArrayList<AppInfo> list = new ArrayList<AppInfo>();
				JSONArray arraySub = new JSONArray(array);
				for (int i = 0; i < arraySub.length(); i++) {

					JSONObject subJson = arraySub.getJSONObject(i);

					AppInfo appInfo = new AppInfo();

					String softWareId = subJson.getString("ID");
					String icon_url = subJson.getString("ICON_URL");
					String name = subJson.getString("NAME");
					String star = subJson.getString("STAR");
					String package_name = subJson.getString("PACKAGE_NAME");
					String download_count = subJson.getString("DOWNLOAD_COUNT");
					String is_official = subJson.getString("IS_OFFICIAL");
					String desp = subJson.getString("DESP");
					String apkUrl = subJson.getString("APK_URL");
					int integral = 0;
					int size = 0;
					float startValue = 0.0f;

					// All three reads share one try, so a missing INTEGRAL also skips SIZE and
					// STAR and leaves them 0. Unlike the positional parser, STAR is not halved
					// here, so "4.5" stays 4.5.
					try {
						integral = subJson.getInt("INTEGRAL");
						size = Integer.parseInt(subJson.getString("SIZE"));
						startValue = Float.parseFloat(star);
					} catch (Exception e) {
						DLog.e(TAG, "analysisList#", e);
					}

					try {

						// A missing or non-numeric ICON_FLAG only clears the icon flag to 0; the
						// item is still added.
						String flag = subJson.getString("ICON_FLAG");

						appInfo.setIconFlag(appInfo.getIconFlagResId(Integer
								.parseInt(flag)));

					} catch (Exception e) {
						appInfo.setIconFlag(0);
						DLog.e("AnalysisData", "analysisList#exception =", e);
					}
					appInfo.setSoftId(softWareId);
					appInfo.setName(name);
					appInfo.setPackageName(package_name);
					appInfo.setSize(StringUtil.getFormatSize(size));
					appInfo.setIconUrl(icon_url);
					appInfo.setDownloadUrl(apkUrl);
					appInfo.setIntegral(integral);

					appInfo.setGioneeFlag(is_official.equals("1") ? true : false);
					appInfo.setAppStars(startValue);
					appInfo.setDownload_region(StringUtil
							.getDownloadNumber(download_count));
					appInfo.setDescribe(desp);
					appInfo.setvId(vId);

					list.add(appInfo);
				}
				objects[2] = list;
			}
			// If RECENT_SPECIAL is absent, getString throws and the whole result becomes null. An
			// empty string returns the slots filled so far, with slot 3 left null.
			String recent_special = json.getString("RECENT_SPECIAL");

			if (recent_special == null || recent_special.equals("")) {
				return objects;
			}
			ArrayList<RecommendAdInfo> listAd = new ArrayList<RecommendAdInfo>();
			JSONArray arrayAd = new JSONArray(recent_special);
			for (int i = 0; i < arrayAd.length(); i++) {
				JSONObject subJson = arrayAd.getJSONObject(i);
				RecommendAdInfo rai = new RecommendAdInfo();
				// Every recent-special entry is tagged with type 2.
				rai.setType(2);
				String id = subJson.getString("ID");
				rai.setId(id);

				String url = subJson.getString("PIC");
				rai.setUrl(url);

				listAd.add(rai);

			}
			objects[3] = listAd;

		} catch (Exception e) {
			DLog.e(TAG, "analysisSpecial##JSONException", e);
			// Any failure discards the slots already filled, so callers see either a full array or
			// null.
			objects = null;
		}
		return objects;
	}
}

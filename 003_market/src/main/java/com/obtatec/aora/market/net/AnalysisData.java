/*
 * Turns server JSON into lists of AppInfo, either from objects keyed by field name
 * (analysisJSonList) or from positional arrays (analysisList). Each entry is then adjusted from
 * local state: PraiseCache raises the praise count by one for cached packages, and
 * SoftwareManager's update map supplies the difference-upgrade flag. Optional or badly formed
 * fields fall back to defaults, but a JSONException from a required field returns null instead of
 * a list. An empty or "null" list field gives an empty list.
 */
package com.obtatec.aora.market.net;

import android.text.TextUtils;

import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.control.PraiseCache;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.CategoryInfo;
import com.obtatec.aora.market.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisData {
	public static final String TAG = "AnalysisData";

	// URL
	private static final String KEY_APK_URL = "URL";
	// 软件名称
	private static final String KEY_APPNAME = "NAME";
	// 包名
	private static final String KEY_PACKAGE_NAME = "PACKAGE_NAME";
	// icon地址
	private static final String KEY_ICON_URL = "ICON";
	// 版本名称
	private static final String KEY_UPDATE_VERSION_NAME = "VERSION_NAME";
	// 软件大小
	private static final String KEY_UPDATE_SIZE = "SIZE"; // 软件大小
	// 金币
	private static final String KEY_INTEGRAL = "INTEGRAL";

	private static final String KEY_SOFT_ID = "SOFTID";

	public static ArrayList<AppInfo> analysisJSonList(String jsonString) throws JSONException {
		// Reads the list from the "ARRAY" field.
		return analysisJSonList(jsonString, "ARRAY");
	}

	// 解析JSON对象形式的列表数据，key为列表所在的字段
	public static ArrayList<AppInfo> analysisJSonList(String jsonString, String key) throws JSONException {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		try {
			JSONObject AppJson = new JSONObject(jsonString);
			// A missing key throws JSONException, which the outer catch turns into a null result.
			String delList = AppJson.getString(key);
			// On Android, getString returns a JSON null value as the text "null", so that case is
			// treated as an empty list.
			if (TextUtils.isEmpty(delList) || "null".equals(delList) || TextUtils.isEmpty(jsonString)) {
				return list;
			}
			// Fetched once per call and looked up for each entry below.
			Map<String, AppInfo> update_softwaresMap = SoftwareManager.getInstace().getUpdate_softwaresMap();
			JSONArray jsonList = new JSONArray(delList);
			for (int i = 0; i < jsonList.length(); i++) {
				JSONObject delData = jsonList.getJSONObject(i);
				// These getString calls are required: one entry lacking any of them aborts the
				// whole parse and the method returns null.
				String id = delData.getString("ID");
				String iconUrl = delData.getString("ICON_URL");
				String name = delData.getString("NAME");
				String star = delData.getString("STAR");
				String versionName = delData.getString("VERSION_NAME");
				String packageName = delData.getString("PACKAGE_NAME");
				String downloadCount = delData.getString("DOWNLOAD_COUNT");
				String isOfficial = delData.getString("IS_OFFICIAL");
				String apkUrl = delData.getString("APK_URL");
				String source;
				// SOURCE is optional and defaults to the empty string.
				if (delData.has("SOURCE")) {
					source = delData.getString("SOURCE");
				} else {
					source = "";
				}
				int integral = 0;
				// A missing or non-integer INTEGRAL leaves 0 and only logs.
				try {
					integral = delData.getInt("INTEGRAL");
				} catch (Exception e) {
					DLog.e(TAG, "analysisList#  integral = null", e);
				}
				int size = 0;
				float starNumber = 0;
				// Both parses share one try, so a bad SIZE such as "abc" leaves size 0 and also
				// leaves starNumber 0, even when STAR is valid.
				try {
					size = Integer.parseInt(delData.getString("SIZE"));
					starNumber = Float.parseFloat(star);
				} catch (Exception e) {
					DLog.e(TAG, "analysisList#", e);
				}
				// IS_OFFICIAL already passed the required read above, so this value matches
				// isOfficial and the "0" default is only kept if that read fails.
				String offflag = "0";
				try {
					offflag = delData.getString("IS_OFFICIAL");
				} catch (Exception e) {
					DLog.e(TAG, "analysisList#  offflag = null", e);
				}
				AppInfo appInfo = new AppInfo(-1, name, packageName, 0, "", versionName, iconUrl, apkUrl, size, -1, id,
						integral);
				appInfo.setDeveloper(delData.getString("DEVELOPER"));
				// Halves the server rating: STAR "8" gives 4.0.
				appInfo.setAppStars(starNumber / 2);

				appInfo.setGioneeFlag(isOfficial.equals("1"));
				appInfo.setSize(StringUtil.getFormatSize(size));
				appInfo.setDownload_region(StringUtil.getDownloadNumber(downloadCount));
				appInfo.setOfficial(offflag.equals("1"));
				appInfo.setPraiseCount(delData.getString("PRAISE_COUNT"));
				appInfo.setRecommendDes(Util.ToDBC(delData.getString("INTRO")));
				appInfo.setSource(source);
				try {
					// A missing or non-numeric ICON_FLAG sets the flag to 0.
					appInfo.setIconFlag(appInfo.getIconFlagResId(Integer.parseInt(delData.getString("ICON_FLAG"))));
				} catch (Exception e) {
					appInfo.setIconFlag(0);
					DLog.e(TAG, "analysisList#exception =", e);
				}
				appInfo.setPraise(PraiseCache.checkIsCachePraise(packageName));
				// A cached praise adds one to the server count, e.g. "12" becomes "13"; a
				// non-numeric count is left unchanged.
				if (appInfo.isPraise()) {
					try {
						appInfo.setPraiseCount((Integer.parseInt(appInfo.getPraiseCount()) + 1) + "");
					} catch (Exception e) {
						DLog.e(TAG, "analysisList#exception =", e);
					}
				}
				// The flag is copied only when the update map has an entry for this package.
				if (update_softwaresMap != null && update_softwaresMap.containsKey(appInfo.getPackageName())) {
					appInfo.setDifferenceUpgrade(update_softwaresMap.get(appInfo.getPackageName())
							.isDifferenceUpgrade());
				}
				// A failure anywhere in this block is logged and keeps the entry, with the
				// category fields set before the failure kept and the rest left unset.
				try {
					/** 设置一级分类ID **/
					if (delData.has("PCATID")) {
						appInfo.setClassify(delData.getInt("PCATID"));
					}
					if (delData.has("CATALOGID")) {
						/** 设置二级分类ID **/
						appInfo.setClassifyId(delData.getInt("CATALOGID"));
						/** 设置二级分类名 **/
						appInfo.setClassifyName(delData.getString("CATALOG_NAME"));
						/** 设置三级分类ID **/
						appInfo.setClassifyThreeId(delData.getInt("CATALOG_SUB_ID"));
						/** 设置三级分类名 **/
						appInfo.setClassifyThreeName(delData.getString("CATALOG_SUB_NAME"));
						/** 设置所有三级分类 **/
						String classifyThree = delData.getString("CATEGORY_3_ARRAY");
						if (classifyThree != null && !classifyThree.equals("")) {
							List<CategoryInfo> classifyThreeList = new ArrayList<CategoryInfo>();
							JSONArray classifyThreeJsonList = new JSONArray(classifyThree);
							for (int j = 0; j < classifyThreeJsonList.length(); j++) {
								// An element that is not an object throws ClassCastException,
								// which the surrounding catch absorbs.
								JSONObject classifyThreeObj = (JSONObject) classifyThreeJsonList.get(j);
								CategoryInfo c = new CategoryInfo();
								c.setSortId(classifyThreeObj.getString("ID"));
								c.setSortName(classifyThreeObj.getString("NAME"));
								classifyThreeList.add(c);
							}
							appInfo.setClassifyThree(classifyThreeList);
						}
					}
				} catch (Exception e) {
					DLog.i(TAG, "二三级分类#exception =", e);
				}
				/** 设置下载区间 **/
				if (delData.has("WZ")) {
					appInfo.setDownloadtrend(delData.getInt("WZ"));
				}

				list.add(appInfo);
			}
		} catch (JSONException e) {
			DLog.e(TAG, "analysisList", e);
			// Callers get null here but an empty list for an empty array, so both must be handled.
			return null;
		}
		return list;
	}

	// 解析列表数据
	public static ArrayList<AppInfo> analysisList(String jsonString) {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		try {
			JSONObject AppJson = new JSONObject(jsonString);
			String delList = AppJson.getString("ARRAY");
			if (TextUtils.isEmpty(delList) || "null".equals(delList) || TextUtils.isEmpty(jsonString)) {
				return list;
			}
			Map<String, AppInfo> update_softwaresMap = SoftwareManager.getInstace().getUpdate_softwaresMap();
			JSONArray jsonList = new JSONArray(delList);
			for (int i = 0; i < jsonList.length(); i++) {
				// An entry that is not an array, or that is too short for a required index, throws
				// JSONException and the method returns null.
				JSONArray delData = jsonList.getJSONArray(i);
				// 0、ID|1、ICON_URL|2、NAME|3、STAR|5、DEVELOPER
				// |7、PACKAGE_NAME|8、DOWNLOAD_COUNT|9、IS_OFFICIAL|11、SIZE
				// |13、URL|14、INTEGRAL|15、IS_GIONEE
				// |16、PRAISE_NUM|17、INTRO|18、ICON_FLAG
				String id = delData.getString(0);
				String url = delData.getString(1);
				String name = delData.getString(2);
				String star = delData.getString(3);
				String packageName = delData.getString(7);
				String downloadCount = delData.getString(8);
				String isOfficial = delData.getString(9);
				String source;
				if (delData.getString(13) != null) {
					source = delData.getString(13);
				} else {
					source = "";
				}
				int integral = 0;
				try {
					integral = delData.getInt(14);
				} catch (Exception e) {
					DLog.e(TAG, "analysisList#  integral = null", e);
				}
				int size = 0;
				float starNumber = 0;
				try {
					size = Integer.parseInt(delData.getString(11));
					starNumber = Float.parseFloat(star);
				} catch (Exception e) {
					DLog.e(TAG, "analysisList#", e);
				}
				int offflag = 0;
				try {
					// Index 15 is read as an int, and offflag == 1 marks the app official; a
					// failure keeps 0.
					offflag = delData.getInt(15);
				} catch (Exception e) {
					DLog.e(TAG, "analysisList#  offflag = null", e);
				}
				// Index 13 is passed where analysisJSonList passes APK_URL, and the version name
				// stays empty because this format does not read one.
				AppInfo appInfo = new AppInfo(-1, name, packageName, 0, "", "", url, source, size, -1, id, integral);
				appInfo.setDeveloper(delData.getString(5));
				appInfo.setAppStars(starNumber / 2);

				appInfo.setGioneeFlag(isOfficial.equals("1"));
				appInfo.setSize(StringUtil.getFormatSize(size));
				appInfo.setDownload_region(StringUtil.getDownloadNumber(downloadCount));
				appInfo.setOfficial(offflag == 1);
				appInfo.setPraiseCount(delData.getString(16));
				appInfo.setRecommendDes(Util.ToDBC(delData.getString(17)));
				try {
					appInfo.setIconFlag(appInfo.getIconFlagResId(Integer.parseInt(delData.getString(18))));
				} catch (Exception e) {
					appInfo.setIconFlag(0);
					DLog.e(TAG, "analysisList#exception =", e);
				}
				appInfo.setPraise(PraiseCache.checkIsCachePraise(packageName));
				if (appInfo.isPraise()) {
					try {
						appInfo.setPraiseCount((Integer.parseInt(appInfo.getPraiseCount()) + 1) + "");
					} catch (Exception e) {
						DLog.e(TAG, "analysisList#exception =", e);
					}
				}
				if (update_softwaresMap != null && update_softwaresMap.containsKey(appInfo.getPackageName())) {
					appInfo.setDifferenceUpgrade(update_softwaresMap.get(appInfo.getPackageName())
							.isDifferenceUpgrade());
				}
				// Category data sits at indices 19 to 24. The second-level name is at 22, but the
				// third-level ID is at 21, so the index order differs from the setter order.
				try {
					/** 设置一级分类ID **/
					appInfo.setClassify(delData.getInt(19));
					/** 设置二级分类ID **/
					appInfo.setClassifyId(delData.getInt(20));
					/** 设置二级分类名 **/
					appInfo.setClassifyName(delData.getString(22));
					/** 设置三级分类ID **/
					appInfo.setClassifyThreeId(delData.getInt(21));
					/** 设置三级分类名 **/
					appInfo.setClassifyThreeName(delData.getString(23));
					/** 设置所有三级分类 **/
					String classifyThree = delData.getString(24);
					if (classifyThree != null && !classifyThree.equals("")) {
						List<CategoryInfo> classifyThreeList = new ArrayList<CategoryInfo>();
						JSONArray classifyThreeJsonList = new JSONArray(classifyThree);
						for (int j = 0; j < classifyThreeJsonList.length(); j++) {
							JSONObject classifyThreeObj = (JSONObject) classifyThreeJsonList.get(j);
							CategoryInfo c = new CategoryInfo();
							c.setSortId(classifyThreeObj.getString("ID"));
							c.setSortName(classifyThreeObj.getString("NAME"));
							classifyThreeList.add(c);
						}
						appInfo.setClassifyThree(classifyThreeList);
					}
				} catch (Exception e) {
					// Unlike the object format, there is no has() check, so a short array always
					// ends up here, with the entry still added.
					DLog.e(TAG, "二三级分类#exception =", e);
				}

				list.add(appInfo);
			}
		} catch (JSONException e) {
			DLog.e(TAG, "analysisList", e);
			return null;
		}
		return list;
	}
}

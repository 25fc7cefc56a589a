/*
 * Asks the server for personal app recommendations based on the package names of the apps known to
 * SoftwareManager. Both public methods collect those names with getJsonArrays and wrap them in a
 * PERSONAL_RECOMMEND request built on BaseNet.getBaseJSON. They send it through BaseNet.doRequest
 * and parse the reply with analysisResponseData. The wake variant asks for 12 items and adds
 * IS_WAKE, where the plain call asks for 4. A null or empty reply, a nonzero RESULT_CODE or any
 * exception gives null rather than a partial list.
 */
package com.obtatec.aora.market.net;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.control.PraiseCache;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.util.Util;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class personalRecommendNet {

    private static final String TAG = "personalRecommendNet";

    public static ArrayList<AppInfo> getPersonalAppInfos() {
	try {
	    JSONArray array = getJsonArrays(SoftwareManager.getInstace()
		    .getSoftwaresMap());
	    JSONObject json = getRequestData(array, 0, 4);
	    json = BaseNet.doRequest("PERSONAL_RECOMMEND", json);
	    // A missing reply and a reply that serializes to an empty string are both treated as "no
	    // recommendations".
	    if (json == null) {
		return null;
	    }
	    if ("".equals(json.toString())) {
		return null;
	    }
	    return analysisResponseData(json);
	} catch (Exception e) {
	    DLog.e(TAG, "getPersonalAppInfos()#Exception=", e);
	}
	return null;
    }

    public static ArrayList<AppInfo> getWakupPersonalAppInfos() {
	try {
	    JSONArray array = getJsonArrays(SoftwareManager.getInstace()
		    .getSoftwaresMap());
	    JSONObject json = getRequestData(array, 0, 12);
	    // The wake request differs from getPersonalAppInfos only in this flag and in asking for 12
	    // items instead of 4.
	    json.put("IS_WAKE", "1");
	    json = BaseNet.doRequest("PERSONAL_RECOMMEND", json);
	    if (json == null) {
		return null;
	    }
	    if ("".equals(json.toString())) {
		return null;
	    }
	    return analysisResponseData(json);
	} catch (Exception e) {
	    DLog.e(TAG, "getWakupPersonalAppInfos()#Exception=", e);
	}
	return null;
    }

    /**
     * Does not catch put failures; they reach the public method's catch and turn into null.
     */
    private static JSONObject getRequestData(JSONArray array, int index,
	    int size) throws Exception {
	JSONObject json = BaseNet.getBaseJSON("PERSONAL_RECOMMEND");
	json.put("INDEX_START", index);
	json.put("INDEX_SIZE", size);
	json.put("PACKAGES", array);
	return json;
    }

    public static JSONArray getJsonArrays(Map<String, AppInfo> softwares) {
	JSONArray array = new JSONArray();
	// One package name is added per map value, in the map's iteration order.
	for (Map.Entry<String, AppInfo> s : softwares.entrySet()) {
	    array.put(s.getValue().getPackageName());
	}
	return array;
    }

    private static ArrayList<AppInfo> analysisResponseData(JSONObject json) {
	ArrayList<AppInfo> temp = new ArrayList<AppInfo>();
	try {
	    // A nonzero RESULT_CODE is treated as a failed request and yields null, not an empty list.
	    if (json.getInt("RESULT_CODE") != 0) {
		return null;
	    }
	    JSONObject item;

	    JSONArray array = json.getJSONArray("ARRAY");
	    for (int index = 0; index < array.length(); index++) {
		item = array.getJSONObject(index);
		String id = item.getString("ID");
		String iconUrl = item.getString("ICON_URL");
		String name = item.getString("NAME");
		String star = item.getString("STAR");
		String packageName = item.getString("PACKAGE_NAME");
		String downloadCount = item.getString("DOWNLOAD_COUNT");
		String is_official = item.getString("IS_OFFICIAL");
		String apkUrl = item.getString("APK_URL");
		int size = 0;
		int integral = 0;
		// INTEGRAL is optional; when it is missing, integral stays 0.
		try {
		    integral = item.getInt("INTEGRAL");
		} catch (Exception e) {
		    DLog.e(TAG, "analysisList#  integral = null", e);
		}
		float startValue = 0.0f;
		// SIZE is parsed before STAR, so a bad size also leaves the star at 0.
		try {
		    size = Integer.parseInt(item.getString("SIZE"));
		    startValue = Float.parseFloat(star);
		} catch (Exception e) {
		    DLog.e(TAG, "analysisList#", e);
		}
		String offflag = null;
		// The official flag is read from the same IS_OFFICIAL field that sets the Gionee flag
		// below.
		try {
		    offflag = item.getString("IS_OFFICIAL");
		} catch (Exception e) {
		    offflag = "0";
		    DLog.e(TAG, "analysisList#  offflag = null", e);

		}
		AppInfo app = new AppInfo(-1, name, packageName, 0, "", "",
			iconUrl, apkUrl, size, -1, id, integral);
		// DEVELOPER, PRAISE_COUNT, INTRO and PRESENTER are required; if any is missing, getString
		// throws and the whole reply becomes null.
		app.setDeveloper(item.getString("DEVELOPER"));
		// The star is halved to fit the app's scale; for example, "8" becomes 4.0.
		app.setAppStars(startValue / 2);
		app.setGioneeFlag(is_official.equals("1") ? true : false);
		app.setSize(StringUtil.getFormatSize(size));
		app.setDownload_region(StringUtil.getDownloadNumber(downloadCount));
		app.setOfficial(offflag.equals("1"));
		app.setPraiseCount(item.getString("PRAISE_COUNT"));
		app.setRecommendDes(Util.ToDBC(item.getString("INTRO")));
		app.setPresenter(item.getString("PRESENTER"));
		
		try {
		    String flag = item.getString("ICON_FLAG");

		    app.setIconFlag(app.getIconFlagResId(Integer
			    .parseInt(flag)));

		} catch (Exception e) {
		    app.setIconFlag(0);
		    DLog.e("AnalysisData", "analysisList#exception =", e);
		}

		// A package in the praise cache has its count raised by one; for example, "12" becomes
		// "13", and a non-numeric count stays unchanged.
		app.setPraise(PraiseCache.checkIsCachePraise(packageName));
		if (app.isPraise()) {
		    try {
			String praiseCount = app.getPraiseCount();
			app.setPraiseCount(1 + Integer.parseInt(praiseCount) + "");
		    } catch (Exception e) {
			DLog.e("AnalysisData", "analysisList#exception =", e);
		    }
		}
		temp.add(app);
	    }
	} catch (Exception e) {
	    DLog.e(TAG, "analysisResponseData()#exception", e);
	    // Any failure drops the apps parsed so far, so callers get all items or null.
	    return null;
	}
	return temp;
    }

}

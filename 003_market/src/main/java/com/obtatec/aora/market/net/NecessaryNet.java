/*
 * Fetches lists of apps from the market server in two shapes. getFirstNecessaryList and
 * getNecessaryList post a tag-specific body from getRequestData through the default HttpRequest
 * and log the call's timing with DataCollectManager. They pass the reply string to a positional
 * parser that fills two parallel lists, group names and per-group AppInfo lists, and return both
 * in a map under "group_name" and "items". getNecessaryAppInfos instead goes through BaseNet and
 * parseNecessaryResult, which reads named fields into one flat list. The public methods log
 * exceptions rather than throw them, and a failed request gives null.
 */
package com.obtatec.aora.market.net;

import android.os.Build;
import android.text.TextUtils;

import com.aora.base.net.BaseNet;
import com.aora.base.net.HttpRequest;
import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.PraiseCache;
import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NecessaryNet {

	public static final String TAG = "NecessaryNet";
	/**
	 * Request tag for getNecessaryList; analaysisNecessary also requires the reply's TAG to equal
	 * it.
	 */
	public static final String GIONEE_ZHUANGJI_BIBEI = "GIONEE_ZHUANGJI_BIBEI";
	/**
	 * Request tag for getFirstNecessaryList, which analaysisFirstNecessary likewise requires as
	 * the reply's TAG.
	 */
	public static final String FIRST_NECESSARY_LIST = "FIRST_NECESSARY_LIST";
	/**
	 * Request tag for getNecessaryAppInfos, whose reply is read by field name rather than by
	 * position.
	 */
	public static final String NECESSARY_NEW_LIST = "NECESSARY_NEW_LIST";

	//解析数据
	private static void analaysisFirstNecessary(
			List<List<AppInfo>> items, List<String> group_name, String result) {
		// Fills items and group_name together from the reply; nothing is added unless the reply's
		// TAG is FIRST_NECESSARY_LIST and ARRAY is non-empty. ARRAY is a JSON string of objects,
		// each with a group name in "cname" and an "app" array of positional rows. Exceptions are
		// caught here, so the caller keeps whatever was parsed before a failure.
		try {
			JSONObject dataObject = new JSONObject(result);
			String tag = dataObject.getString("TAG");
			if (TextUtils.isEmpty(tag) || !FIRST_NECESSARY_LIST.equals(tag))
				return;

			String arrary = dataObject.getString("ARRAY");
			if (TextUtils.isEmpty(arrary))
				return;

			JSONArray arrayList = new JSONArray(arrary);
			for (int i = 0; i < arrayList.length(); i++) {
				JSONArray array = new JSONArray(arrary);
				JSONObject object = new JSONObject(array.getString(i));
				// The name is added before its apps are parsed, so an exception inside a group
				// ends all parsing with group_name one entry longer than items.
				group_name.add(object.getString("cname"));
				JSONArray array2 = new JSONArray(object.getString("app"));
				List<AppInfo> listAppInfo = new ArrayList<AppInfo>();
				for (int j = 0; j < array2.length(); j++) {
					AppInfo appInfo = new AppInfo();
					// Each row is positional: 0 id, 1 icon URL, 2 name, 3 rating, 7 package name,
					// 8 download count, 9 flag, 10 size, 13 download URL, 16 official flag, 17
					// praise count, 18 description, 19 icon flag.
					JSONArray array3 = array2.getJSONArray(j);
					// Index 0 must be an integer string; a non-numeric id throws and ends parsing
					// of every remaining group.
					appInfo.setId(Integer.parseInt(array3.getString(0)));// 软件ID
					appInfo.setSoftId(array3.getString(0));
					String packageName=array3.getString(7).trim();
					appInfo.setPackageName(packageName);
					appInfo.setDownload_region(StringUtil.getDownloadNumber(array3.getString(8)));
					String iconUrl = array3.getString(1);
					// An empty icon URL is skipped, leaving the icon URL unset on this AppInfo.
					if(!TextUtils.isEmpty(iconUrl)){
						appInfo.setIconUrl(iconUrl);
					}
					appInfo.setName(array3.getString(2));
					float stars = 0;
					// Rating and update size share one try, so a bad rating also skips
					// setUpdateSoftSize, and stars stays 0.
					try {
						stars = Float.parseFloat(array3.getString(3));
						appInfo.setUpdateSoftSize(Integer.parseInt(array3.getString(10)));
					} catch (Exception e) {
						DLog.e(TAG, "analaysisNecessary#", e);
					}
					// The server rating is halved, so "7" becomes 3.5 stars and a failed parse
					// gives 0.
					appInfo.setAppStars(stars / 2);
					String alg = array3.getString(4);
					if (TextUtils.isEmpty(alg))
						alg = "";
					// Only the exact string "1" at index 9 sets the flag.
					boolean isGiionee = array3.getString(9).equals("1");
					appInfo.setGioneeFlag(isGiionee);
					// Unlike the update size above, this parse has no inner try, so a non-numeric
					// size at index 10 aborts the whole parse.
					appInfo.setLongSize(Long.parseLong(array3.getString(10)));
					appInfo.setSize(StringUtil.getFormatSize(appInfo.getLongSize()));
					String downLoadUrl;
					if (array3.getString(13) == null) {
						downLoadUrl = "";
					} else {
						downLoadUrl = array3.getString(13);
					}
					appInfo.setDownloadUrl(downLoadUrl);
					boolean isOffic;
					int offFlag = 0;
					try {
						// A missing or non-integer value at index 16 is logged and treated as 0,
						// so the app is marked not official.
						offFlag = array3.getInt(16);
					} catch (Exception e) {
						DLog.e(TAG, "analysisList#  offflag = null", e);
					}
					if (offFlag==1) {
						isOffic = true;
					} else {
						isOffic = false;
					}
					appInfo.setOfficial(isOffic);
					appInfo.setPraiseCount(array3.getString(17));//赞的个数
					appInfo.setRecommendDes(array3.getString(18));//软件的简介
					
					try {
						int flag = Integer.parseInt(array3.getString(19));
						// The numeric flag is mapped through getIconFlagResId; a non-numeric value
						// sets the icon flag to 0.
						appInfo.setIconFlag(appInfo.getIconFlagResId(flag));
					} catch (Exception e) {
						appInfo.setIconFlag(0);
						DLog.e("AnalysisData", "analysisList#exception =", e);
					}
					// If PraiseCache records this package as praised, the shown count is raised by
					// one, e.g. "12" becomes "13"; a non-numeric count is logged and left as it
					// is.
					boolean isPraise = PraiseCache.checkIsCachePraise(packageName);
					appInfo.setPraise(isPraise);
					if (appInfo.isPraise()) {
						try {
							int count = Integer.parseInt(appInfo.getPraiseCount()) + 1;
							appInfo.setPraiseCount(count + "");
						} catch (Exception e) {
							DLog.e("AnalysisData", "analysisList#exception =", e);
						}
					}
					
					listAppInfo.add(appInfo);
				}
				// A group's list is added only after all of its apps parsed, which keeps items[i]
				// paired with group_name[i].
				items.add(listAppInfo);
			}
		} catch (Exception e) {
			DLog.e(TAG, "analaysisFirstNecessary#",
					e.fillInStackTrace());
		}
	}
	
	/**
	 * Same positional parsing as analaysisFirstNecessary, but it accepts only a reply whose TAG is
	 * GIONEE_ZHUANGJI_BIBEI; a change to the row layout has to be made in both methods.
	 */
	private static void analaysisNecessary(
			List<List<AppInfo>> items, List<String> group_name, String result) {
		try {
			JSONObject dataObject = new JSONObject(result);
			String tag = dataObject.getString("TAG");
			if (TextUtils.isEmpty(tag) || !GIONEE_ZHUANGJI_BIBEI.equals(tag))
				return;

			String arrary = dataObject.getString("ARRAY");
			if (TextUtils.isEmpty(arrary))
				return;

			JSONArray arrayList = new JSONArray(arrary);
			for (int i = 0; i < arrayList.length(); i++) {
				JSONArray array = new JSONArray(arrary);
				JSONObject object = new JSONObject(array.getString(i));
				group_name.add(object.getString("cname"));
				JSONArray array2 = new JSONArray(object.getString("app"));
				List<AppInfo> listAppInfo = new ArrayList<AppInfo>();
				for (int j = 0; j < array2.length(); j++) {
					AppInfo appInfo = new AppInfo();
					JSONArray array3 = array2.getJSONArray(j);
					appInfo.setId(Integer.parseInt(array3.getString(0)));// 软件ID
					appInfo.setSoftId(array3.getString(0));
					String packageName=array3.getString(7).trim();
					appInfo.setPackageName(packageName);
					appInfo.setDownload_region(StringUtil.getDownloadNumber(array3.getString(8)));
					String iconUrl = array3.getString(1);
					if(!TextUtils.isEmpty(iconUrl)){
						appInfo.setIconUrl(iconUrl);
					}
					appInfo.setName(array3.getString(2));
					float stars = 0;
					try {
						stars = Float.parseFloat(array3.getString(3));
						appInfo.setUpdateSoftSize(Integer.parseInt(array3.getString(10)));
					} catch (Exception e) {
						DLog.e(TAG, "analaysisNecessary#", e);
					}
					appInfo.setAppStars(stars / 2);
					String alg = array3.getString(4);
					if (TextUtils.isEmpty(alg))
						alg = "";
					boolean isGiionee = array3.getString(9).equals("1");
					appInfo.setGioneeFlag(isGiionee);
					appInfo.setLongSize(Long.parseLong(array3.getString(10)));
					appInfo.setSize(StringUtil.getFormatSize(appInfo.getLongSize()));
					String downLoadUrl;
					if (array3.getString(13) == null) {
						downLoadUrl = "";
					} else {
						downLoadUrl = array3.getString(13);
					}
					appInfo.setDownloadUrl(downLoadUrl);
					boolean isOffic;
					int offFlag = 0;
					try {
						offFlag = array3.getInt(16);
					} catch (Exception e) {
						DLog.e(TAG, "analysisList#  offflag = null", e);
					}
					if (offFlag==1) {
						isOffic = true;
					} else {
						isOffic = false;
					}
					appInfo.setOfficial(isOffic);
					appInfo.setPraiseCount(array3.getString(17));//赞的个数
					appInfo.setRecommendDes(array3.getString(18));//软件的简介
					
					try {
						int flag = Integer.parseInt(array3.getString(19));
						appInfo.setIconFlag(appInfo.getIconFlagResId(flag));
					} catch (Exception e) {
						appInfo.setIconFlag(0);
						DLog.e("AnalysisData", "analysisList#exception =", e);
					}
					boolean isPraise = PraiseCache.checkIsCachePraise(packageName);
					appInfo.setPraise(isPraise);
					if (appInfo.isPraise()) {
						try {
							int count = Integer.parseInt(appInfo.getPraiseCount()) + 1;
							appInfo.setPraiseCount(count + "");
						} catch (Exception e) {
							DLog.e("AnalysisData", "analysisList#exception =", e);
						}
					}
					
					listAppInfo.add(appInfo);
				}
				items.add(listAppInfo);
			}
		} catch (Exception e) {
			DLog.e(TAG, "analaysisNecessary#",
					e.fillInStackTrace());
		}
	}
	
	/**
	 * Returns null only if a step before the map is created throws; a reply that fails to parse
	 * still yields a map, with empty or partial lists.
	 */
	public static Map<String, Object> getFirstNecessaryList() {
		String tag = FIRST_NECESSARY_LIST;
		Map<String, Object> necessaryMap = null;
		try {
			String requestData = getRequestData(tag);
			long startTime = System.currentTimeMillis();
			String resultStr = HttpRequest.getDefaultHttpRequest().startPost(requestData);
			long endTime = System.currentTimeMillis();
			// The timing covers only the HTTP post, not building the body or parsing the reply.
			DataCollectManager.addNetRecord(tag, startTime, endTime);
			List<List<AppInfo>> items = new ArrayList<List<AppInfo>>();
			List<String> group_name = new ArrayList<String>();
			necessaryMap = new HashMap<String, Object>();
			analaysisFirstNecessary(items, group_name, resultStr);
			// Debug output only; it reads the lists without changing the returned map.
			DLog.i("devtester", "group_name.size()--------->>>"+group_name.size());
			DLog.i("devtester", "items.size()--------->>>"+items.size());
			for (String string : group_name) {
				DLog.i("devtester", "groupName----->>>"+string);
			}
			DLog.i("devtester", "  ");
			for (List<AppInfo> list : items) {
				for (AppInfo appInfo : list) {
					DLog.i("devtester", "appInfo.getName()----->>>"+appInfo.getName());
				}
			}
			// Callers read the lists back by these keys and have to cast them from Object.
			necessaryMap.put("items", items);
			necessaryMap.put("group_name", group_name);
		} catch (Exception e) {
			DLog.e(TAG, "getFirstNecessaryList#", e);
		}
		return necessaryMap;
	}
	
	/**
	 * Same flow as getFirstNecessaryList, with the GIONEE_ZHUANGJI_BIBEI tag and without debug
	 * logging; null means the request step threw.
	 */
	public static Map<String, Object> getNecessaryList() {
		String tag = GIONEE_ZHUANGJI_BIBEI;
		Map<String, Object> necessaryMap = null;
		try {
			String requestData = getRequestData(tag);
			long startTime = System.currentTimeMillis();
			String resultStr = HttpRequest.getDefaultHttpRequest().startPost(requestData);
			long endTime = System.currentTimeMillis();
			DataCollectManager.addNetRecord(tag, startTime, endTime);
			List<List<AppInfo>> items = new ArrayList<List<AppInfo>>();
			List<String> group_name = new ArrayList<String>();
			necessaryMap = new HashMap<String, Object>();
			analaysisNecessary(items, group_name, resultStr);
			necessaryMap.put("items", items);
			necessaryMap.put("group_name", group_name);
		} catch (Exception e) {
			DLog.e(TAG, "getNecessaryList#", e);
		}
		return necessaryMap;
	}
	
	/**
	 * Unlike the two grouped fetches, this builds its body with BaseNet.getBaseJSON and sends it
	 * with BaseNet.doRequest, with no timing record; any exception, including a missing field in
	 * parseNecessaryResult, yields null.
	 */
	public static List<AppInfo> getNecessaryAppInfos(){
		String tag=NECESSARY_NEW_LIST;
		List<AppInfo> necessaryList=null;
		
		try {
			JSONObject json_data = BaseNet.getBaseJSON(tag);
			// The reply object replaces the request in the same variable.
			json_data=BaseNet.doRequest(tag, json_data);
			necessaryList=parseNecessaryResult(json_data);
		} catch (Exception e) {
			DLog.e(TAG, "getNecessaryAppInfos()#exception", e);
		}
		return necessaryList;
	}
	
	/**
	 * Body for the two grouped fetches: the tag, API_VERSION 3 and the device model; a
	 * JSONException is logged and the partly built body is still returned.
	 */
	private static String getRequestData(String tag) {
		JSONObject json = new JSONObject();
		try {
			json.put("TAG", tag);
			json.put("API_VERSION", 3);
			json.put("MODEL", Build.MODEL);
		} catch (JSONException e) {
			DLog.e(TAG, "getRequestData#", e);
		}
		return json.toString();
	}
	
	/**
	 * Reads ARRAY as objects with named keys; a missing required key or wrong type throws out of
	 * the method, so one bad entry discards the whole list.
	 */
	private static List<AppInfo> parseNecessaryResult(JSONObject backJSON) throws Exception{
		List<AppInfo> necessaryList=new ArrayList<AppInfo>();
		JSONArray dataArray=backJSON.getJSONArray("ARRAY");
		for (int i = 0; i < dataArray.length(); i++) {
			JSONObject objectData=dataArray.getJSONObject(i);
			AppInfo appInfo=new AppInfo();
			appInfo.setSoftId(objectData.getString("ID"));
			appInfo.setIconUrl(objectData.getString("ICON_URL"));
			appInfo.setName(objectData.getString("NAME"));
			appInfo.setUpdateVersionName(objectData.getString("VERSION_NAME"));
			appInfo.setPackageName(objectData.getString("PACKAGE_NAME"));
			appInfo.setCurVersionCode(objectData.getInt("VERSION_CODE"));
			appInfo.setDownloadUrl(objectData.getString("APK_URL"));
			appInfo.setRecommendDes(objectData.getString("INTRO"));
			appInfo.setIntegral(objectData.getInt("INTEGRAL"));
			appInfo.setDeveloper(objectData.getString("DEVELOPER"));
			appInfo.setPraiseCount(objectData.getString("PRAISE_COUNT"));
			// Only IS_OFFICIAL equal to 1 marks the app official.
			if(1 ==objectData.getInt("IS_OFFICIAL")){
				appInfo.setOfficial(true);
			}else{
				appInfo.setOfficial(false);
			}
			// Size, download count and rating are set in one try, in that order, so a failure
			// leaves that field and the later ones unset while the entry is still added; the
			// rating is halved, e.g. "9" becomes 4.5.
			try{
				appInfo.setSize(StringUtil.getFormatSize(objectData.getLong("SIZE")));
				appInfo.setDownload_region(StringUtil.getDownloadNumber(objectData.getString("DOWNLOAD_COUNT")));			
				appInfo.setAppStars(Float.parseFloat(objectData.getString("STAR"))/2);
			}catch(Exception exFormat){
				DLog.e(TAG, "parseNecessaryResult()#数字格式化exception", exFormat);
			}
			necessaryList.add(appInfo);
		}
		return necessaryList;
	}
}

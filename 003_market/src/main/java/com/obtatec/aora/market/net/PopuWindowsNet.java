/*
 * Fetches the entries shown in pop-up push windows and turns the JSON reply into a
 * PopuWindowsPushInfoList. getPushAppInfos builds the request with getPopWindowsPushRequest, posts
 * it through the default HttpRequest, and passes the raw reply to parsePopWindowsPushResult. That
 * method reads RESULT_CODE and, only when it is 0, builds one PopuWindowsPushInfo per ARRAY entry,
 * whose APPS go through parseAppList and parseApp. Any exception that escapes these steps is
 * logged, and the caller gets null rather than a partial list.
 */
package com.obtatec.aora.market.net;

import android.os.Build;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.BaseNet;
import com.aora.base.net.HttpRequest;
import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.control.PraiseCache;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.PopuWindowsPushInfo;
import com.obtatec.aora.market.module.PopuWindowsPushInfoList;
import com.obtatec.aora.market.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹出窗网络交互请求类
 */
public class PopuWindowsNet {
	public static final String TAG = "PopuWindowsNet";
	
	/**
	 * Tag handed to BaseNet.getBaseJSON to start the request body for this call.
	 */
	public static final String TAG_GET_PUSH ="GET_WIDGET_PUSH_APPS";
	
	 /**
     * 获取请求的报文(Json格式)
     * @return
     */
	private static String getPopWindowsPushRequest(UserInfo userInfo)throws Exception 
	{
		JSONObject result = null;
		result = BaseNet.getBaseJSON(TAG_GET_PUSH);
		result.put("MODEL", Build.MODEL);
		result.put("IMEI", DataCollectUtil.getImei());
		// USER_ID is filled from the user name. A null userInfo throws here, and getPushAppInfos
		// catches it and returns null.
		result.put("USER_ID", userInfo.getUSER_NAME());
		result.put("FLAG", userInfo.getUSER_TYPE_FLAG());//账号类型
		return result.toString();
		
	}
	
	/**
	 *  获取弹出窗所有的数据
	 * @return
	 */
	public static PopuWindowsPushInfoList getPushAppInfos(UserInfo userInfo) {
		try {
			String sendContent = getPopWindowsPushRequest(userInfo);
			// startPost may return null, and it is still passed on: parsePopWindowsPushResult
			// turns a null or empty reply into a null result.
			String response = HttpRequest.getDefaultHttpRequest().startPost(sendContent);
			if (response != null) {
				DLog.i(TAG, " getPushAppInfos#response " + response);
			}else{
				DLog.i(TAG, " getPushAppInfos#response = null ");
			}
			return parsePopWindowsPushResult(response);
		} catch (Exception e) {
			DLog.e(TAG, " #getPushAppInfos#Exception ", e);
		}
		return null;
	}
	

	/**
	 * Builds one AppInfo from a server app object. Every key read with getString or getJSONObject
	 * outside a try is required: a missing one throws JSONException through parseAppList, and the
	 * whole reply is dropped. INTEGRAL, SIZE, STAR and ICON_FLAG are tolerant: if they fail, the
	 * failure is logged and a default is kept.
	 */
	private static AppInfo parseApp(JSONObject app) throws JSONException {
		String softId = app.getString("ID");
		String softIconUrl = app.getString("ICON_URL");
		String softName = app.getString("NAME");
		String softStars = app.getString("STAR");
		String softVersionName = app.getString("VERSION_NAME");
		String softPackageName = app.getString("PACKAGE_NAME");
		String downloadRegion = app.getString("DOWNLOAD_COUNT");
		String isGioneeSoft = app.getString("IS_OFFICIAL");
		String softDownloadUrl = app.getString("APK_URL");
		// 积分显示
		int integral = 0;
		// INTEGRAL is optional: if it is absent or not an int, the points stay 0.
		try {
			integral = app.getInt("INTEGRAL");
		} catch (Exception e) {
			DLog.e(TAG, "analysisList#  integral = null", e);
		}
		
		int softSize = 0;
		float stars = 0;
		// SIZE and STAR share one try, so a bad SIZE also skips the star parse. For example, SIZE
		// "abc" with STAR "8" leaves both size and stars at 0.
		try {
			softSize = Integer.parseInt(app.getString("SIZE"));
			stars = Float.parseFloat(softStars);
		} catch (Exception e) {
			DLog.e(TAG, "analysisList#", e);
		}
		String isOfficial = "0";
		try {
			isOfficial = app.getString("IS_OFFICIAL");
		} catch (Exception e) {
			DLog.e(TAG, "analysisList#  offflag = null", e);
		}
  
		
		AppInfo appInfo = new AppInfo(-1, softName, softPackageName, 0, "",
				softVersionName, softIconUrl, softDownloadUrl, softSize, -1, softId,integral);
		appInfo.setDeveloper(app.getString("DEVELOPER"));
		// The server's star value is halved, so STAR "7" becomes 3.5.
		appInfo.setAppStars(stars / 2);
		appInfo.setGioneeFlag(isGioneeSoft.equals("1"));
		appInfo.setSize(StringUtil.getFormatSize(softSize));
		appInfo.setDownload_region(StringUtil.getDownloadNumber(downloadRegion));
		appInfo.setOfficial(isOfficial.equals("1"));
		appInfo.setPraiseCount(app.getString("PRAISE_COUNT"));
		appInfo.setRecommendDes(Util.ToDBC(app.getString("INTRO")));
		
		// ICON_FLAG is mapped to a resource id through getIconFlagResId. If it is missing or not a
		// number, the flag is set to 0 instead of failing the app.
		try {//设置软件图标位置
			String iconFlag = app.getString("ICON_FLAG");
			appInfo.setIconFlag(appInfo.getIconFlagResId(Integer.parseInt(iconFlag)));
		
		} catch (Exception e) {
			appInfo.setIconFlag(0);
			DLog.e("AnalysisData", "analysisList#exception =", e);
		}
		
		// When PraiseCache holds this package, the displayed count is raised by one, so
		// PRAISE_COUNT "12" shows "13". A count that is not a number is kept as received.
		appInfo.setPraise(PraiseCache.checkIsCachePraise(softPackageName));
		if (appInfo.isPraise()) {
			try {
				String praiseCount = (Integer.parseInt(appInfo.getPraiseCount()) + 1) + "";
				appInfo.setPraiseCount(praiseCount);
			} catch (Exception e) {
				DLog.e("AnalysisData", "analysisList#exception =", e);
			}
		}

		return appInfo;
	}

	// 解析软件列表数据
	private static ArrayList<AppInfo> parseAppList(JSONArray array) throws JSONException {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject app = array.getJSONObject(i);
			AppInfo appInfo = parseApp(app);
			list.add(appInfo);
		}
		return list;
	}

	
	private static PopuWindowsPushInfoList parsePopWindowsPushResult(String response) throws Exception 
	{
		PopuWindowsPushInfoList result = null;
		// A null or empty reply gives null, not an empty list, so callers must check for null.
		if (response == null || response.equals("")) {
			return result;
		}
		result = new PopuWindowsPushInfoList();
		JSONObject responseJson = new JSONObject(response);
		int code = responseJson.getInt("RESULT_CODE");//返回码
	    result.setResultCode(code);
		// Display starts at the first push entry.
		result.setCurrShowIndex(0);
		// 0:表示成功
		if(code ==0)			
		{
    		JSONArray popWindowArr = responseJson.getJSONArray("ARRAY");
			for (int i = 0; i < popWindowArr.length(); i++) 
			{
				JSONObject responseSignleJson = popWindowArr.getJSONObject(i);
				
				PopuWindowsPushInfo response2 = new PopuWindowsPushInfo();
				response2.setBannerType(responseSignleJson.getInt("BANNER_TYPE"));
				response2.setBannerIconUrl(responseSignleJson.getString("BANNER_ICON"));
				response2.setBannerContent(responseSignleJson.getString("BANNER_CONTENT"));
				JSONArray apps = responseSignleJson.getJSONArray("APPS");
				response2.setApps(parseAppList(apps));
				// ACTIVITY is optional: if it is absent, JSON null or an empty string, the
				// evaluation info stays unset. Otherwise ExerciseNet.getExerciseInfo parses it.
				if (responseSignleJson.has("ACTIVITY") && !responseSignleJson.isNull("ACTIVITY") 
						&& !responseSignleJson.getString("ACTIVITY").equals("")) {
					response2.setEvaluatInfo(ExerciseNet.getExerciseInfo(responseSignleJson.getJSONObject("ACTIVITY")));
				}
				result.getPushInfos().add(response2);
			}
		}
		return result;

	}
	
	


}

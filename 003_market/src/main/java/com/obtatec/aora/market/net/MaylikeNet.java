/*
 * Fetches a list of suggested apps for a given package name from the market server. getRequestData
 * builds a JSON body with the request tag, the package name and API version 3. getMayBeLikeList
 * posts that body through the default HttpRequest, records the post's start and end times with
 * DataCollectManager, and hands the reply string to AnalysisData.analysisList. Any exception along
 * that path is logged and the method returns null instead of a list.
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

public class MaylikeNet {

	public final static String TAG = "MaylikeNet";
	/**
	 * Sent as the request's TAG and also used as the key of the timing record passed to
	 * DataCollectManager.
	 */
	public final static String MAYBE_LIKE = "MAYBE_LIKE";

	
	private static List<AppInfo> analysisList(String str) {
		List<AppInfo> list = new ArrayList<AppInfo>();
		JSONArray jArray;
		AppInfo appInfo;
		try {
			JSONObject json = new JSONObject(str);
			String array = json.getString("ARRAY_LIKE");
			if (TextUtils.isEmpty(array) || "null".equals(array)|| TextUtils.isEmpty(str))// 没有返回相关结果
				return list;
			jArray = new JSONArray(array);
			for (int i = 0; i < jArray.length(); i++) {
				JSONArray arrayDetail = jArray.getJSONArray(i);// 每一个元素保存的信息
				appInfo = new AppInfo();
				appInfo.setPackageName(arrayDetail.getString(0));
				appInfo.setIconUrl(arrayDetail.getString(1));
				appInfo.setName(arrayDetail.getString(2));
				appInfo.setDeveloper(arrayDetail.getString(3));
				try {
					appInfo.setAppStars(Float.parseFloat(arrayDetail
							.getString(4)) / 2);
				} catch (Exception e) {
					DLog.e(TAG, e);
					appInfo.setAppStars(1);
				}
				
				list.add(appInfo);
			}
		} catch (JSONException e) {
			DLog.e(TAG, "analysisList", e);
		}
		return list;
	}

	public static List<AppInfo> getMayBeLikeList(String packagesName) {
		String tag = MAYBE_LIKE;
		// Stays null if building, posting or parsing throws, so a null result means failure, as
		// distinct from any list the parser returns.
		List<AppInfo> list = null;
		try {
			String requestData = getRequestData(tag, packagesName);
			// The timing brackets only the HTTP post, not building the body or parsing the reply.
			long startTime = System.currentTimeMillis();
			String resultStr = HttpRequest.getDefaultHttpRequest().startPost(requestData);
			long endTime = System.currentTimeMillis();
			DataCollectManager.addNetRecord(tag, startTime, endTime);
			list = AnalysisData.analysisList(resultStr);
		} catch (Exception e) {
			DLog.e(TAG, e);
		}
		return list;
	}
	
	/**
	 * Puts TAG, PACKAGE_NAME and API_VERSION 3 into the body; a JSONException is logged and the
	 * partly built body is still returned.
	 */
	private static String getRequestData(String tag,String packagesName) {
		JSONObject json = new JSONObject();
		try {
			json.put("TAG", tag);
			json.put("PACKAGE_NAME", packagesName);
			json.put("API_VERSION", 3);
		} catch (JSONException e) {
			DLog.e(TAG, e);
		}
		return json.toString();
	}
	
}

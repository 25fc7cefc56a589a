/*
 * Fetches search keyword data in three forms: a flat list of ranked keyword names, the hint text
 * for the search box, and two named categories of keywords. getSearchRankList posts a hand-built
 * TAG/API_VERSION body and parses names from ARRAY. getSearchHint and getSearchNewRankList start
 * from BaseNet.getBaseJSON and send through BaseNet.doRequestHandleResultCode instead. Errors are
 * logged: the first two methods then return null, and the category call leaves the caller's lists
 * filled up to the point of failure.
 */
package com.obtatec.aora.market.net;

import android.text.TextUtils;

import com.aora.base.net.BaseNet;
import com.aora.base.net.HttpRequest;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.DataCollectManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeyRankNet {
	public final static String GET_SERACH_RANK = "GET_SERACH_RANK";

	/**
	 * Never returns null, and an entry without NAME ends the loop with the names gathered so far.
	 */
	private static List<String> analysisList(String result) {
		String appStr = "";
		List<String> userSoftSearchInfo = null;
		try {
			userSoftSearchInfo = new ArrayList<String>();
			JSONObject object = new JSONObject(result);
			appStr = object.getString("ARRAY");
			if (TextUtils.isEmpty(appStr) || "null".equals(appStr) || TextUtils.isEmpty(result)) {
				return userSoftSearchInfo;
			}
			JSONArray arry = new JSONArray(appStr);
			for (int i = 0; i < arry.length(); i++) {
				JSONObject subsoft = arry.getJSONObject(i);
				String info = subsoft.getString("NAME");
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

	public static List<String> getSearchRankList() {
		try {
			String sendContent = getRequestData(GET_SERACH_RANK);
			long startTime = System.currentTimeMillis();
			String response = HttpRequest.getDefaultHttpRequest().startPost(sendContent);
			DataCollectManager.addNetRecord(GET_SERACH_RANK, startTime, System.currentTimeMillis());
			return analysisList(response);
		} catch (Exception e) {
			DLog.e("SearchKeyRankNet", e);
			return null;
		}
	}

	/**
	 * 获取用户的搜索框中的内容
	 * 
	 * @return
	 */
	public static String getSearchHint() {
		String searchHintContent = null;
		try {
			// This request uses the same tag as the keyword list; the METHOD value SEARCH_INPUT is
			// what sets it apart.
			JSONObject request = BaseNet.getBaseJSON(GET_SERACH_RANK);
			request.put("METHOD", "SEARCH_INPUT");
			JSONObject json = BaseNet.doRequestHandleResultCode(GET_SERACH_RANK, request);
			// ARRAY is read as a string whatever it holds; if it is missing, the result stays
			// null.
			searchHintContent = json.getString("ARRAY");
		} catch (Exception e) {
			DLog.e("SearchKeyRankNet", e);
		}
		return searchHintContent;
	}

	/**
	 * Fills lists that the caller supplies instead of returning a result. The lists are not
	 * cleared first, so repeated calls append. time is sent as TIME, and API_VERSION is set to 7
	 * for this call.
	 */
	public static void getSearchNewRankList(List<String> categories, List<String> datas1, List<String> datas2,
			int time) {
		try {
			JSONObject request = BaseNet.getBaseJSON(GET_SERACH_RANK);
			request.put("API_VERSION", 7);
			request.put("TIME", time);
			JSONObject json = BaseNet.doRequestHandleResultCode(GET_SERACH_RANK, request);
			parseSearchNewRankKeysResult(json, categories, datas1, datas2);
		} catch (Exception e) {
			DLog.e("SearchKeyRankNet", "getSearchNewRankList()#excption" + e);
		}
	}

	private static void parseSearchNewRankKeysResult(JSONObject json, List<String> categories, List<String> datas1,
			List<String> datas2)
			throws JSONException {

		JSONArray jsonArr = json.getJSONArray("ARRAY");

		// Only the first two entries are used. Entry 0 fills the first category name and datas1,
		// and entry 1 fills the second category name and datas2, after which the loop stops. A
		// reply with three categories gives two names; a reply with one leaves datas2 empty.
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject jsonObj = jsonArr.getJSONObject(i);
			JSONArray keysArr = jsonObj.getJSONArray("KEY_NAMES");
			if (i == 0) {
				categories.add(jsonObj.getString("CATEGORY_NAME"));
				for (int ii = 0; ii < keysArr.length(); ii++) {
					JSONObject keyObj = keysArr.getJSONObject(ii);
					datas1.add(keyObj.getString("NAME"));
				}
			}
			if (i == 1) {
				categories.add(jsonObj.getString("CATEGORY_NAME"));
				for (int ii = 0; ii < keysArr.length(); ii++) {
					JSONObject keyObj = keysArr.getJSONObject(ii);
					datas2.add(keyObj.getString("NAME"));
				}
				break;
			}
		}
	}
}

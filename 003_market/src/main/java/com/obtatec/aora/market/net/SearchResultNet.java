/*
 * Fetches app search results from the server by two separate paths and turns the replies into
 * AppInfo lists. getSearchResult builds a BaseNet request tagged SEARCH. parseApps then appends
 * three things into the caller's SearchResultInfo: the paged apps, the apps under
 * CATEGORY_OTHER_CP, and comma-split keyword tags. It flags the end of data when a page comes back
 * short. getSearchResultList instead posts a SEARCH_FUZZY_3 body from getRequestData through
 * HttpRequest, records its timing with DataCollectManager, and hands the raw reply to
 * analysisList, which reads each app from a positional JSON array.
 */
package com.obtatec.aora.market.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.aora.base.net.BaseNet;
import com.aora.base.net.HttpRequest;
import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.PraiseCache;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.SearchResultInfo;
import com.obtatec.aora.market.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultNet {

	/**
	 * Request tag for the BaseNet search path; the same value goes to getBaseJSON and doRequest so
	 * the body and the request agree.
	 */
	private static final String TAG_GET_SEARCH_RESULT = "SEARCH";
	/**
	 * Tag for the fuzzy search body built by getRequestData, and also the name under which that
	 * request's timing is recorded.
	 */
	public static final String SEARCH_FUZZY_3="SEARCH_FUZZY_3";// 搜索接口

	/**
	 * Returns null when the reply cannot be parsed or a required position is missing, an empty
	 * list when ARRAY is empty or the text "null", and otherwise one AppInfo per inner array in
	 * server order.
	 */
	public static List<AppInfo> analysisList(String receive) {
		List<AppInfo> items = new ArrayList<AppInfo>();
		try {
			JSONObject json = new JSONObject(receive);
			// ARRAY is read as a string and re-parsed below, so both a real JSON array and the
			// literal text null reach the check that follows.
			String string = json.getString("ARRAY");
			if (TextUtils.isEmpty(string) || "null" .equals(string) ||  TextUtils.isEmpty(receive)) {
				return items;
			} else {
				JSONArray jsonArray = new JSONArray(string);
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each app is a positional array; a missing index among those read with
					// getString throws JSONException and the whole call returns null, while
					// indexes 14, 15 and 11 fall back to 0 instead.
					JSONArray jsonArray2 = jsonArray.getJSONArray(i);
					String pkg = jsonArray2.getString(0);
					String name = jsonArray2.getString(1);
					String versionName = jsonArray2.getString(2);
					String stars = jsonArray2.getString(3);
					String icon_url = jsonArray2.getString(19);
					String CpName = jsonArray2.getString(5);
					String softId = jsonArray2.getString(7);
					String downloadNumber = jsonArray2.getString(8);  
					String gioneeFlag = jsonArray2.getString(9);
					String recommendDes;
					if(null != jsonArray2.getString(13)){
						recommendDes = jsonArray2.getString(13);
					}else{
						recommendDes = ""; 
					}
					
					// Defaults to 0 when index 14 is absent or not a number, so one bad field does
					// not drop the app.
					int integral = 0;
					try{
						 integral = jsonArray2.getInt(14);
					}catch (Exception e) {
						DLog.e(SearchResultNet.class.getSimpleName(),"analysisList#  integral = null" , e);
					}
					
					
					int size = 0;
					float starts = 0;
					// Size and stars share one try: if the size at index 11 fails to parse, stars
					// is never parsed and both stay 0.
					try {
						size = Integer.parseInt(jsonArray2.getString(11));
						starts = Float.parseFloat(stars);
					} catch (Exception e) {
						DLog.e(SearchResultNet.class.getSimpleName(),"analysisList#" , e);
					}
					
					int offLineFlag = 0;
					try{
						offLineFlag = jsonArray2.getInt(15);
					}catch (Exception e) {
						DLog.e(SearchResultNet.class.getSimpleName(),"analysisList#  offflag = null" , e);
					}
					
					AppInfo item = new AppInfo(-1, versionName, softId, 0,
							icon_url,"", name,recommendDes, size, -1, pkg,integral);
					// The raw star value is halved, e.g. "8" becomes 4.0; when parsing failed it
					// stays 0.
					item.setAppStars(starts / 2);
					boolean isGioneeFlag = false;
					// Only the exact string "1" sets the flag; values such as "true" or " 1" leave
					// it false.
					if(gioneeFlag.equals("1")){
						isGioneeFlag = true;
					}
					
					item.setGioneeFlag(isGioneeFlag);
					item.setSize(StringUtil.getFormatSize(size));

					item.setDownload_region(StringUtil.getDownloadNumber(downloadNumber));
					
					// Only the value 1 marks the app official; the default 0 from a failed read
					// does not.
					boolean isOfficial = offLineFlag == 1;
					item.setOfficial(isOfficial);
					
					item.setPraiseCount(jsonArray2.getString(16));
					// Index 17, after ToDBC conversion, overwrites the description already passed
					// to the constructor from index 13.
					item.setRecommendDes(Util.ToDBC(jsonArray2.getString(17)));
					item.setOneScreenShotUrl(jsonArray2.getString(18));
					item.setDeveloper(CpName);
					
					// When the softId is in the praise cache, the server count is shown raised by
					// one, so "12" becomes "13"; a non-numeric count is logged and left as it is.
					item.setPraise(PraiseCache.checkIsCachePraise(softId));
					if(item.isPraise()){
						try {
							item.setPraiseCount(Integer.parseInt(item
									.getPraiseCount()) + 1+"");
						} catch (Exception e) {
							DLog.e("AnalysisData", "analysisList#exception =", e);
						}
					}
					items.add(item);
				}
			}
		} catch (JSONException e) {
			DLog.e(SearchResultNet.class.getSimpleName(),
					"analysisList" , e);
			return null;
		}
		return items;
	}
	
	
	

	

	/**
	 * 获取请求参数字符串
	 * 
	 * @param TAG
	 * @param QUERY
	 * @param index_start
	 * @param index_size
	 * @return
	 */
	private static String getRequestData(String TAG, String QUERY,
			int index_start, int index_size) {
		// Builds the body for getSearchResultList with the query and paging window; a
		// JSONException is only logged, so any fields put before it are still returned as a
		// string.
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("TAG", TAG);
			requestData.put("INDEX_START", index_start);
			requestData.put("INDEX_SIZE", index_size);
			requestData.put("QUERY", QUERY);
			requestData.put("CONDITION","1234");
			requestData.put("API_VERSION",3);
		} catch (JSONException e) {
			DLog.e(SearchResultNet.class.getSimpleName(), e);
		}
		return requestData.toString();
	}
	
	
	
	
	
	/**
	 * 获取搜索结果
	 * 
	 * @param context
	 *            上下文
	 * @param info
	 *            搜索结果
	 * @param str
	 *            搜索字符串
	 * @param index_start
	 *            开始位置
	 * @param index_size
	 *            需要返回条数
	 * @return
	 */
	public static boolean getSearchResult(Context context,SearchResultInfo info, String str, int index_start, int index_size) {
		try {
			// Results are appended to the lists inside info rather than returned, so the caller
			// must create it beforehand.
			if (info == null) {
				DLog.e(SearchResultNet.class.getSimpleName(),
						"SearchResultNet.getSearchResult,info 必须初始化");
				return false;
			}
			JSONObject searchResultRequestData = BaseNet
					.getBaseJSON(TAG_GET_SEARCH_RESULT);
			// API_VERSION 7 here is separate from the 3 sent by getRequestData; each path sends
			// its own value.
			searchResultRequestData.put("API_VERSION", 7);
			searchResultRequestData.put("MODEL", Build.MODEL);
			searchResultRequestData.put("KEYWORD", str);
			searchResultRequestData.put("INDEX_START", index_start);
			searchResultRequestData.put("INDEX_SIZE", index_size);
			// Any failure, from building the request to parsing the reply in parseApps, lands in
			// the catch and returns false; true means the reply was parsed, not that it held any
			// apps.
			JSONObject result = BaseNet.doRequest(TAG_GET_SEARCH_RESULT,
					searchResultRequestData);
			parseApps(result, info, index_size);
		} catch (Exception e) {
			DLog.e(SearchResultNet.class.getSimpleName(),
					"getSearchResult()", e);
			return false;
		}
		return true;
	}

	/**
	 * Appends to info rather than replacing, so successive pages accumulate in the same
	 * SearchResultInfo.
	 */
	private static void parseApps(JSONObject result, SearchResultInfo info,int requestCount) throws Exception {
		// 获取往下加载的应用
		if (result.has("ARRAY")) {
			ArrayList<AppInfo> lis = AnalysisData.analysisJSonList(
					result.toString(), "ARRAY");
			// The first app of the page also takes SCREENSHOT_URL from the raw first JSON object
			// when that key is present.
			if (result.getJSONArray("ARRAY").length() > 0) {
				JSONObject jsonObject = result.getJSONArray("ARRAY")
						.getJSONObject(0);
				if (jsonObject.has("SCREENSHOT_URL")) {
					lis.get(0).setOneScreenShotUrl(
							jsonObject.getString("SCREENSHOT_URL"));
				}
			}
			if (lis != null) {
				info.getResultApps().addAll(lis);
				// A page shorter than requested marks the end: asking for 20 and getting 15 sets
				// dataEnd, while exactly 20 leaves it unset so another page can be asked for.
				if(lis.size() < requestCount){
					info.setDataEnd(true);
				}
			}
		}
		// 获取其他应用
		if (result.has("CATEGORY_OTHER_CP")) {
			// Other apps are appended without affecting dataEnd.
			ArrayList<AppInfo> lis = AnalysisData.analysisJSonList(
					result.toString(), "CATEGORY_OTHER_CP");
			if (lis != null) {
				info.getOtherApps().addAll(lis);
			}
		}
		// 上下文推荐词
		if (result.has("FORECAST_KEYWORD")) {
			String s = result.getString("FORECAST_KEYWORD");
			// Blank keywords add no tags; otherwise the trimmed string is split on commas without
			// trimming each piece, so "a, b" adds "a" and " b".
			if (!s.trim().equals("")) {
				String[] tags = s.trim().split(",");

				if (tags != null) {
					Log.e("SearchResultNet", "tags长度为：" + tags.length);
					for (String tag : tags) {
						info.getContextTags().add(tag);
					}
				} else {
					Log.e("SearchResultNet", "tags长度为：" + 0);
				}
			}
		}
	}
	public static List<AppInfo> getSearchResultList(String str, int index_start, int index_size) {
		try {
			
			String requestData = getRequestData(SearchResultNet.SEARCH_FUZZY_3, str, index_start, index_size);
			// The timing is recorded under SEARCH_FUZZY_3 only when the post returns normally; an
			// exception skips the record.
			long start = System.currentTimeMillis();
			String receive = HttpRequest.getDefaultHttpRequest().startPost(requestData);
			long end = System.currentTimeMillis();
			DataCollectManager.addNetRecord(SearchResultNet.SEARCH_FUZZY_3, start, end);
			// analysisList itself returns null on malformed JSON, so null from this method means
			// either a failed request or an unreadable reply.
			return analysisList(receive);
		} catch (Exception e) {
			DLog.e(SearchResultNet.class.getSimpleName(),e);
		}
		return null;
	}
}

/*
 * Keeps a local search database in step with the server and also offers a server-side keyword
 * search. getLocalSearchData asks the server whether search should run locally and when the data
 * file last changed. It downloads the file through startGet when the stored change time differs or
 * the table is empty. searchKeyWordAtNet posts a keyword and parses the returned ARRAY into
 * AppInfo items.
 */
package com.obtatec.aora.market.net;

import android.content.Context;
import android.os.Build;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.aora.base.util.NetUtil;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.database.LocalSearchDBHelper;
import com.obtatec.aora.market.module.AppInfo;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

public class LocalSearchNet {
	private static final String TAG_GET_NET_SEARCH = "KEYWORD_SELECT";	// 请求网络搜索标记
	private static final String TAG_GET_LOCAL_SEARCH = "SEARCH_KEYS_NEW";	// 检查本地数据标记

	/** 监测本地搜索数据是否需要更新 */
	public static boolean getLocalSearchData(Context context) {
		boolean result = false;
		try {
			JSONObject jo = BaseNet.doRequest(TAG_GET_LOCAL_SEARCH, BaseNet.getBaseJSON(TAG_GET_LOCAL_SEARCH));
			DLog.i("LocalSearchNet", "检查搜索数据：" + jo.toString());
			// A USE_NETWORK value of 1 turns local search off; any other value turns it on.
			boolean searchAtLocal = (jo.getInt("USE_NETWORK") == 1 ? false : true);
			MarketPreferences.getInstance(context).setSearchAtLocal(searchAtLocal);
			long editTime = jo.getLong("FIEL_M_TIME");
			long oldEditTime = LocalSearchDBHelper.getDataEditTime(context);
			LocalSearchDBHelper localSearchDBHelper = new LocalSearchDBHelper(context);
			// A refresh runs when the server's FIEL_M_TIME differs from the stored time or when
			// the table has no rows.
			if (editTime != oldEditTime || localSearchDBHelper.isEmpty()) {
				long begin = System.currentTimeMillis();
				LocalSearchDBHelper.setApkHost(context, jo.getString("SOFT_DOWNLOAD_URL"));
				LocalSearchDBHelper.setIconHost(context, jo.getString("IMG_HOST"));
				String url = jo.getString("ZIP_URL");
				InputStream response = startGet(context, url);
				// The table is cleared before the insert. The new change time is stored only when
				// the insert succeeds, so a failed import keeps the old time and the next call
				// tries again.
				localSearchDBHelper.clearTable();
				boolean success = localSearchDBHelper.insertDataByFile(response);
				if (success) {
					LocalSearchDBHelper.setDataEditTime(context, editTime);
				}
				long end = System.currentTimeMillis();
				DLog.i("LocalSearchNet", "快速搜索数据获取总耗时：" + (end - begin));
				// True means a download was attempted, whether or not the insert succeeded.
				result = true;
			}
		} catch (Exception e) {
			// On any failure, including the request itself, local search is switched on.
			MarketPreferences.getInstance(context).setSearchAtLocal(true);
			DLog.e("LocalSearchNet", "LocalSearchNet.getLocalSearchData()#", e);
		}
		return result;
	}

	/** 网络快捷搜索 */
	public static ArrayList<AppInfo> searchKeyWordAtNet(Context context, String key) {
		ArrayList<AppInfo> results = null;
		try {
			JSONObject dataJo = BaseNet.getBaseJSON(TAG_GET_NET_SEARCH);
			dataJo.put("API_VERSION", 7);
			dataJo.put("KEYWORD", key);
			dataJo.put("MODEL", Build.MODEL);
			JSONObject jo = BaseNet.doRequest(TAG_GET_NET_SEARCH, dataJo);
			DLog.i("LocalSearchNet", "网络快捷搜索：" + jo.toString());
			// The response object is turned back into text because analysisJSonList takes a string
			// plus the key of the list.
			results = AnalysisData.analysisJSonList(jo.toString(), "ARRAY");
		} catch (Exception e) {
			DLog.e("LocalSearchNet", "LocalSearchNet.getLocalSearchData()#", e);
		}
		return results;
	}

	/**
	 * Returns the body stream of a GET, or null for any non-200 status or exception. Connection
	 * and socket timeouts are both 50000 ms, and the proxy from NetUtil.getDefaultProxy is used
	 * when it is not null.
	 */
	public static InputStream startGet(Context mContext, String url) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			HttpHost proxy = NetUtil.getDefaultProxy(mContext);
			if (proxy != null) {
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 50000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 50000);
			HttpResponse response = client.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				return entity.getContent();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
}

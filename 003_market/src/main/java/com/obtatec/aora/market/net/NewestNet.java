package com.obtatec.aora.market.net;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 最新上架软件
 */
public class NewestNet {
	private static final String TAG = "NewestNet";
	public static final String NEWEST_LIST = "NEWEST_LIST";

	/**
	 * @return 软件列表（新的在前），失败时为 null
	 */
	public static ArrayList<AppInfo> getNewestList(int indexStart, int indexSize) {
		try {
			JSONObject json = BaseNet.getBaseJSON(NEWEST_LIST);
			json.put("MODEL", android.os.Build.MODEL);
			json.put("INDEX_START", indexStart);
			json.put("INDEX_SIZE", indexSize);
			json = BaseNet.doRequestHandleResultCode(NEWEST_LIST, json);
			return AnalysisData.analysisJSonList(json.toString(), "ARRAY");
		} catch (Exception e) {
			DLog.e(TAG, "getNewestList#", e);
		}
		return null;
	}
}

package com.obtatec.aora.market.net;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.module.EvaluatInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评测列表
 */
public class EvaluationNet {
	private static final String TAG = "EvaluationNet";
	public static final String EVALUATION_LIST = "EVALUATION_LIST";

	/**
	 * @return 评测列表，失败时为 null
	 */
	public static List<EvaluatInfo> getEvaluatInfos(String model, int indexStart, int indexSize) {
		try {
			JSONObject json = BaseNet.getBaseJSON(EVALUATION_LIST);
			json.put("MODEL", model);
			json.put("INDEX_START", indexStart);
			json.put("INDEX_SIZE", indexSize);
			json = BaseNet.doRequestHandleResultCode(EVALUATION_LIST, json);
			return parseEvaluationResultJson(json.getJSONArray("ARRAY"));
		} catch (Exception e) {
			DLog.e(TAG, "getEvaluatInfos#", e);
		}
		return null;
	}

	private static List<EvaluatInfo> parseEvaluationResultJson(JSONArray array) throws Exception {
		List<EvaluatInfo> list = new ArrayList<EvaluatInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			EvaluatInfo info = new EvaluatInfo();
			info.setId(jo.getInt("EVA_ID"));
			info.setName(jo.getString("AD_NAME"));
			info.setIconUrl(jo.getString("IMG_URL"));
			info.setAuthor(jo.getString("AUTHOR"));
			info.setDate(jo.getString("DATE"));
			info.setSkipUrl(jo.getString("SKIP_URL"));
			info.setAppId(jo.getInt("ID"));
			info.setAppName(jo.getString("NAME"));
			info.setAppIconUrl(jo.getString("ICON_URL"));
			info.setAppPackageName(jo.getString("PACKAGE_NAME"));
			info.setAppDownloadUrl(jo.getString("APK_URL"));
			info.setAppVersionName(jo.optString("VERSION_NAME"));
			info.setAppLongSize(jo.getLong("SIZE"));
			info.setAppSize(StringUtil.getFormatSize(info.getAppLongSize()));
			info.setBrowseCount(StringUtil.getDownloadNumber(jo.getString("BROWSE_COUNT")));
			info.setAppDownloadCount(StringUtil.getDownloadNumber(jo.getString("DOWNLOAD_COUNT")));
			list.add(info);
		}
		return list;
	}
}

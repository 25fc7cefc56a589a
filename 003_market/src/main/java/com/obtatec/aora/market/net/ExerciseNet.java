package com.obtatec.aora.market.net;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.module.EvaluatInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表
 */
public class ExerciseNet {
	private static final String TAG = "ExerciseNet";
	public static final String ACTIVITY_LIST = "ACTIVITY_LIST";

	/**
	 * @param type 列表种类：0 全部活动，其他为该种类的活动
	 * @return 活动列表，失败时为 null
	 */
	public static List<EvaluatInfo> getExerciseInfos(String model, int indexStart, int indexSize, int type) {
		try {
			JSONObject json = BaseNet.getBaseJSON(ACTIVITY_LIST);
			json.put("MODEL", model);
			json.put("INDEX_START", indexStart);
			json.put("INDEX_SIZE", indexSize);
			json.put("TYPE", type);
			json = BaseNet.doRequestHandleResultCode(ACTIVITY_LIST, json);
			JSONArray array = json.getJSONArray("ARRAY");
			List<EvaluatInfo> list = new ArrayList<EvaluatInfo>();
			for (int i = 0; i < array.length(); i++) {
				list.add(getExerciseInfo(array.getJSONObject(i)));
			}
			return list;
		} catch (Exception e) {
			DLog.e(TAG, "getExerciseInfos#", e);
		}
		return null;
	}

	/** 一个活动及其推荐的软件；IS_END 1 表示已结束 */
	public static EvaluatInfo getExerciseInfo(JSONObject jo) throws JSONException {
		EvaluatInfo info = new EvaluatInfo();
		info.setId(jo.getInt("ACT_ID"));
		info.setName(jo.getString("AD_NAME"));
		info.setIconUrl(jo.getString("IMG_URL"));
		info.setSkipUrl(jo.getString("SKIP_URL"));
		info.setStartDate(jo.getString("START_DATE"));
		info.setEnd(jo.optInt("IS_END") == 1);
		info.setAppId(jo.getInt("ID"));
		info.setAppName(jo.getString("NAME"));
		info.setAppIconUrl(jo.getString("ICON_URL"));
		info.setAppPackageName(jo.getString("PACKAGE_NAME"));
		info.setAppDownloadUrl(jo.getString("APK_URL"));
		info.setAppVersionName(jo.optString("VERSION_NAME"));
		info.setAppIntegral(jo.optInt("INTEGRAL"));
		info.setAppLongSize(jo.getLong("SIZE"));
		info.setAppSize(StringUtil.getFormatSize(info.getAppLongSize()));
		info.setBrowseCount(StringUtil.getDownloadNumber(jo.getString("BROWSE_COUNT")));
		info.setAppDownloadCount(StringUtil.getDownloadNumber(jo.getString("DOWNLOAD_COUNT")));
		return info;
	}
}

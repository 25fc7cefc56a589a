package com.obtatec.aora.market.net;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.module.PrefectureInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专题列表
 */
public class ExerciseRecomendFragmentNet {
	private static final String TAG = "ExerciseRecomendFragmentNet";
	public static final String SPECIAL_LIST = "SPECIAL_LIST";

	/**
	 * @return 专题列表，失败时为 null
	 */
	public static List<PrefectureInfo> getExerciseRecomendList(int indexStart, int indexSize) {
		try {
			JSONObject json = BaseNet.getBaseJSON(SPECIAL_LIST);
			json.put("MODEL", android.os.Build.MODEL);
			json.put("INDEX_START", indexStart);
			json.put("INDEX_SIZE", indexSize);
			json = BaseNet.doRequestHandleResultCode(SPECIAL_LIST, json);
			JSONArray array = json.getJSONArray("ARRAY");
			List<PrefectureInfo> list = new ArrayList<PrefectureInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.getJSONObject(i);
				PrefectureInfo info = new PrefectureInfo();
				info.setId(jo.getInt("ID"));
				info.setTitle(jo.getString("TITLE"));
				info.setPicUrl(jo.getString("PIC"));
				info.setSkipUrl(jo.optString("SKIP_URL"));
				list.add(info);
			}
			return list;
		} catch (Exception e) {
			DLog.e(TAG, "getExerciseRecomendList#", e);
		}
		return null;
	}
}

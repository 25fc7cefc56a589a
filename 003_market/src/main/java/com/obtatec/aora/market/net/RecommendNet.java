package com.obtatec.aora.market.net;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.module.MixtrueInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 首页推荐（混合列表）
 */
public class RecommendNet {
	private static final String TAG = "RecommendNet";
	public static final String RECOMMEND_MIX_LIST = "RECOMMEND_MIX_LIST";

	/**
	 * @param indexStart 0 或上一页最后一项的 getMixStart()
	 * @return 推荐块列表，失败时为 null
	 */
	public static ArrayList<MixtrueInfo> getRecommendList(int indexStart, int indexSize) {
		try {
			JSONObject json = BaseNet.getBaseJSON(RECOMMEND_MIX_LIST);
			json.put("MODEL", android.os.Build.MODEL);
			json.put("INDEX_START", indexStart);
			json.put("INDEX_SIZE", indexSize);
			json = BaseNet.doRequestHandleResultCode(RECOMMEND_MIX_LIST, json);
			return AnalysisMixtrueData.analysisJSonList(json);
		} catch (Exception e) {
			DLog.e(TAG, "getRecommendList#", e);
		}
		return null;
	}
}

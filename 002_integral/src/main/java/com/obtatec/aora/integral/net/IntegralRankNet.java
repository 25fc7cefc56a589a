/*
 * Fetches the quick-rank leaderboard for a user and turns the reply into a map.
 * getIntegralRankList builds the request from UserInfo fields, the device IMEI and model. It sends
 * the request through IntegralBaseNet.doRequest, so RESULT_CODE is not checked, and hands the
 * reply to analyIntegralRankData. Any failure is logged and the method returns null.
 */
package com.obtatec.aora.integral.net;

import android.os.Build;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.module.IntegralRankInfo;
import com.obtatec.aora.integral.module.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralRankNet {
	public static final String TAG = "IntegralRankNet";
	public static final String INTEGRAL_RANK = "GET_QUICK_RANK";

	public static Map<String, Object> getIntegralRankList(UserInfo userInfo) {
		try {
			JSONObject json = BaseNet.getBaseJSON(INTEGRAL_RANK);
			// ID carries the numeric id, while USER_ID below is filled from the user name.
			json.put("ID", userInfo.getID());
			json.put("HAND_KEY", userInfo.getHAND_KEY());
			json.put("FLAG", userInfo.getUSER_TYPE_FLAG());
			json.put("USER_ID", userInfo.getUSER_NAME());
			json.put("IMEI", DataCollectUtil.getImei());
			json.put("MODEL", Build.MODEL);
			JSONObject result = IntegralBaseNet.doRequest(INTEGRAL_RANK, json);

			return analyIntegralRankData(result);
		} catch (Exception e) {
			DLog.e(TAG, "#getIntegralRankList#", e);
		}
		return null;
	}

	public static Map<String, Object> analyIntegralRankData(JSONObject result)
			throws JSONException {
		Map<String, Object> resultMap = new HashMap<String, Object>();

		List<IntegralRankInfo> rankInfos = new ArrayList<IntegralRankInfo>();
		/**
		 * * "RANK_LEVEL":"等级排名(第一名，第二名...)" "RANK_ICON":"前名三排名用图片url
		 * 其他排名用 乞丐.麻花,toxic,空"; "RANK_SURNAME":"昵称" "RANK_GOLD":"该等级所需积分值
		 * 刷新FLASE:前三名用图片url" "POSITION":"我的排名"
		 * */
		String myRank = result.getString("POSITION");
		// RANK is read as text and parsed again as a JSON array, one entry per rank row.
		JSONArray rankArray = new JSONArray(result.getString("RANK"));
		for (int i = 0; i < rankArray.length(); i++) {
			JSONObject item = rankArray.getJSONObject(i);
			IntegralRankInfo info = new IntegralRankInfo();
			// All four keys are required; a missing one throws JSONException, and
			// getIntegralRankList then returns null instead of a partial list.
			info.setRankId(item.getString("RANK_LEVEL"));
			info.setRankIcon(item.getString("RANK_ICON"));
			info.setRankSurname(item.getString("RANK_SURNAME"));
			info.setRankglod(item.getString("RANK_GOLD"));

			rankInfos.add(info);
		}

		// Callers read MYRANK as the POSITION string and INTEGRAL_RANK as a List of
		// IntegralRankInfo in server order; two rows in RANK give a list of two.
		resultMap.put("MYRANK", myRank);
		resultMap.put("INTEGRAL_RANK", rankInfos);

		return resultMap;
	}
}

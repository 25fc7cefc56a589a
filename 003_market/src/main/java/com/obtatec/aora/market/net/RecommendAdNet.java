package com.obtatec.aora.market.net;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.module.LenjoyInfo;
import com.obtatec.aora.market.module.RecommendAdInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页横幅广告
 */
public class RecommendAdNet {
	private static final String TAG = "RecommendAdNet";
	public static final String RECOMMEND_AD_LIST = "RECOMMEND_AD_LIST";

	/**
	 * 项与闪屏相同：DATA 在 TYPE 5 时为活动对象，8 时为乐享对象，其他为字符串
	 * 
	 * @return 广告列表，失败时为 null
	 */
	public static List<RecommendAdInfo> getRecommendAdList() {
		try {
			JSONObject json = BaseNet.getBaseJSON(RECOMMEND_AD_LIST);
			json.put("MODEL", android.os.Build.MODEL);
			json = BaseNet.doRequestHandleResultCode(RECOMMEND_AD_LIST, json);
			JSONArray array = json.getJSONArray("ARRAY");
			List<RecommendAdInfo> list = new ArrayList<RecommendAdInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.getJSONObject(i);
				RecommendAdInfo info = new RecommendAdInfo();
				info.setType(jo.getInt("TYPE"));
				info.setUrl(jo.getString("IMG_URL"));
				info.setName(jo.getString("AD_NAME"));
				info.setId(jo.getString("ACTION_PARAM"));
				info.setDescription(jo.getString("DESCRIPTION"));
				if (info.getType() == 5) {
					info.setContent(ExerciseNet.getExerciseInfo(jo.getJSONObject("DATA")));
				} else if (info.getType() == 8) {
					JSONObject data = jo.getJSONObject("DATA");
					LenjoyInfo lenjoy = new LenjoyInfo();
					lenjoy.setId(data.getInt("LX_ID"));
					lenjoy.setType(data.getInt("TYPE"));
					lenjoy.setUserSurname(data.getString("SURNAME"));
					lenjoy.setUserIconUrl(data.getString("PORTRAIT_URL"));
					info.setContent(lenjoy);
				} else {
					info.setContent(jo.optString("DATA"));
				}
				list.add(info);
			}
			return list;
		} catch (Exception e) {
			DLog.e(TAG, "getRecommendAdList#", e);
		}
		return null;
	}
}

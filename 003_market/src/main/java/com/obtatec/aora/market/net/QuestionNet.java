package com.obtatec.aora.market.net;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.IntegralBaseNet;
import com.obtatec.aora.integral.util.DES;

import org.json.JSONObject;

/**
 * 问卷调查
 */
public class QuestionNet {
	private static final String TAG = "QuestionNet";
	public static final String QUESTIONNAIRE = "QUESTIONNAIRE";

	/**
	 * @return 用户未答的问卷网址；没有或失败时为""
	 */
	public static String getQuestion(UserInfo info) {
		try {
			JSONObject root = BaseNet.getBaseJSON(QUESTIONNAIRE);
			JSONObject data = new JSONObject();
			data.put("ID", info.getID());
			data.put("FLAG", info.getUSER_TYPE_FLAG());
			data.put("USER_ID", info.getUSER_NAME());
			data.put("MODEL", android.os.Build.MODEL);
			data.put("IMEI", DataCollectUtil.getImei());
			root.put("ENCRY_DATA", DES.desEncrypt(data.toString()));
			JSONObject jo = IntegralBaseNet.doRequestHandleResultCode(QUESTIONNAIRE, root);
			return jo.optString("URL");
		} catch (Exception e) {
			DLog.e(TAG, "getQuestion#", e);
		}
		return "";
	}
}

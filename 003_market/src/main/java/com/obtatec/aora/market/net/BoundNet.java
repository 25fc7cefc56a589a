package com.obtatec.aora.market.net;

import android.os.Build;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.IntegralBaseNet;
import com.obtatec.aora.integral.util.DES;

import org.json.JSONObject;

/**
 * 免费电话：用验证码绑定号码
 */
public class BoundNet {
	private static final String TAG = "BoundNet";
	public static final String FREE_CALL_BOUND = "FREE_CALL_BOUND";

	/**
	 * @return {Boolean 是否绑定成功, String 提示信息, Integer 免费通话分钟数}，网络异常时为 null
	 */
	public static Object[] getBound(String phone, String verifyCode, UserInfo info) {
		try {
			JSONObject root = BaseNet.getBaseJSON(FREE_CALL_BOUND);
			JSONObject data = new JSONObject();
			data.put("ID", info.getID());
			data.put("HAND_KEY", info.getHAND_KEY());
			data.put("FLAG", info.getUSER_TYPE_FLAG());
			data.put("USER_ID", info.getUSER_NAME());
			data.put("PHONE", phone);
			data.put("CODE", verifyCode);
			data.put("IMEI", DataCollectUtil.getImei());
			data.put("MODEL", Build.MODEL);
			root.put("ENCRY_DATA", DES.desEncrypt(data.toString()));
			JSONObject response = IntegralBaseNet.doRequest(FREE_CALL_BOUND, root);
			return new Object[] { response.getInt("RESULT_CODE") == 0, response.getString("MSG"),
					response.optInt("FREE_CALL_TIME") };
		} catch (Exception e) {
			DLog.e(TAG, "getBound#", e);
		}
		return null;
	}
}

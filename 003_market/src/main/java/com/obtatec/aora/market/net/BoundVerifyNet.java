package com.obtatec.aora.market.net;

import android.os.Build;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.AnalysisUserInfo;
import com.obtatec.aora.integral.net.IntegralBaseNet;
import com.obtatec.aora.integral.util.DES;

import org.json.JSONObject;

/**
 * 免费电话：获取绑定号码的语音验证码
 */
public class BoundVerifyNet {
	private static final String TAG = "BoundVerifyNet";
	public static final String FREE_CALL_VERIFY_CODE = "FREE_CALL_VERIFY_CODE";

	/**
	 * @return {Boolean 是否成功, UserInfo 更新后的用户信息, String 提示信息}，网络异常时为 null
	 */
	public static Object[] getVerify(String phone, UserInfo info) {
		try {
			JSONObject root = BaseNet.getBaseJSON(FREE_CALL_VERIFY_CODE);
			JSONObject data = new JSONObject();
			data.put("ID", info.getID());
			data.put("HAND_KEY", info.getHAND_KEY());
			data.put("FLAG", info.getUSER_TYPE_FLAG());
			data.put("USER_ID", info.getUSER_NAME());
			data.put("PHONE", phone);
			data.put("IMEI", DataCollectUtil.getImei());
			data.put("MODEL", Build.MODEL);
			root.put("ENCRY_DATA", DES.desEncrypt(data.toString()));
			JSONObject response = IntegralBaseNet.doRequest(FREE_CALL_VERIFY_CODE, root);
			Object[] obj = AnalysisUserInfo.analyUserInfoData(response, info, 0);
			if (obj == null) {
				return null;
			}
			boolean ok = (Integer) obj[0] == 0 && obj[1] != null;
			return new Object[] { ok, obj[1], obj[2] };
		} catch (Exception e) {
			DLog.e(TAG, "getVerify#", e);
		}
		return null;
	}
}

/*
 * Resets a forgotten password. The new password is run through getAmigoPassWordSha1Hex and packed
 * with the flag, user id, code, IMEI and model. That JSON goes through DES.desEncrypt into
 * "ENCRY_DATA" and is sent under RESET_PASSWORD. The reply becomes {Boolean, null, MSG}, or null
 * on any failure.
 */
package com.obtatec.aora.integral.net;

import android.os.Build;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.util.AmigoDecodeUtils;
import com.obtatec.aora.integral.util.DES;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码接口
 * 
 */
public class UserForgetPwdNet {

	public static final String TAG = "UserForgetPwdNet";
	public static final String RESET_PASSWORD = "RESET_PASSWORD";// 忘记密码接口
	/**
	 * 重置密码，post 数据："FLAG"、"USER_ID"、"NEWPASSWORD"(安全密码)、"CODE"(验证码)、
	 * "IMEI"、"MODEL"，整体经 des 加密后放入 "ENCRY_DATA"
	 * 
	 * @param FLAG
	 * @param USER_ID
	 * @param NEWPASSWORD
	 * @param CODE
	 * @return {Boolean:是否成功, null, String:信息}，异常时返回 null
	 */
	public static Object[] getForgetPassword(int FLAG, String USER_ID,
			String NEWPASSWORD, String CODE) {
		Object[] ob = null;
		try {
			JSONObject jsonObject = BaseNet.getBaseJSON(RESET_PASSWORD);
			JSONObject json = new JSONObject();
			json.put("FLAG", FLAG);
			json.put("USER_ID", USER_ID);
			// The new password is sent as the output of getAmigoPassWordSha1Hex, not as typed.
			json.put("NEWPASSWORD",
					AmigoDecodeUtils.getAmigoPassWordSha1Hex(NEWPASSWORD));
			json.put("CODE", CODE);
			json.put("IMEI", DataCollectUtil.getImei());
			json.put("MODEL", Build.MODEL);
			// 加密
			jsonObject.put("ENCRY_DATA", DES.desEncrypt(json.toString()));
			JSONObject request = IntegralBaseNet.doRequest(RESET_PASSWORD,
					jsonObject);
			ob = analyForgetpwdData(request);
		} catch (Exception e) {
			// ob is not reassigned here; it keeps its initial null, so an exception still yields
			// null.
			DLog.e(TAG, "#getUpdatePassword#", e);

		}
		return ob;
	}

	/**
	 * Slot 1 is never filled. RESULT_CODE 0 gives true and any other code gives false. A missing
	 * RESULT_CODE or MSG makes the result null.
	 */
	private static Object[] analyForgetpwdData(JSONObject json) {
		Object[] ob = new Object[3];
		try {
			int RESULT_CODE = json.getInt("RESULT_CODE");
			if (RESULT_CODE == 0) {
				ob[0] = true;
			} else {
				ob[0] = false;
			}
			String MSG = json.getString("MSG"); // 错误信息
			ob[2] = MSG;
		} catch (JSONException e) {
			ob = null;
			DLog.e(TAG, "#analyUpdatepwdData#", e);
		}
		return ob;
	}
}

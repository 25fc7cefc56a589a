/*
 * Registers a new account under REGISTER. The phone, verification code, password from the
 * UserInfo, device and app details, and the session and verify values go through DES.desEncrypt
 * into "ENCRY_DATA". The reply is parsed by AnalysisUserInfo.analyUserInfoData into the given
 * UserInfo with mode 0. Any exception yields null.
 */
package com.obtatec.aora.integral.net;

import android.content.Context;
import android.os.Build;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.util.AmigoDecodeUtils;
import com.obtatec.aora.integral.util.DES;

import org.json.JSONObject;

/**
 * 用户注册
 */
public class UserRegisterNet {

	public static final String TAG = "UserRegisterNet";
	public static final String REGISTER = "REGISTER";

	/**
	 * 注册，post 数据："IMEI"、"FLAG"、"PHONE"、"PASSWORD"、"CODE"(验证码)、"MODEL" 等，
	 * 整体经 des 加密后放入 "ENCRY_DATA"
	 * 
	 * @param phone
	 * @return 用户信息解析结果，异常时返回 null
	 ***/
	public static Object[] getRegister(Context context, int FLAG, String phone,
			UserInfo userinfo, String CODE, String amigoSession,
			String amigoVerifyId, String amigoVerifyCode) {
		Object[] ob = null;
		try {
			JSONObject jsonObject = BaseNet.getBaseJSON(REGISTER);
			JSONObject json = new JSONObject();
			json.put("IMEI", DataCollectUtil.getImei());
			json.put("FLAG", FLAG);
			json.put("PHONE", phone);
			// The password is taken as stored in userinfo, with no hashing here, so its form is up
			// to the caller.
			json.put("PASSWORD", userinfo.getUSER_PASSWORD());
			json.put("CODE", CODE);
			json.put("MODEL", Build.MODEL);
			json.put("ROM", Build.DEVICE);
			json.put("APP_VERSION", DataCollectUtil.getVersionName());
			json.put("APP_PACKAGE", context.getPackageName());
			json.put("ENCRYPTED_IMEI", AmigoDecodeUtils.get(DataCollectUtil.getImei()));
			json.put("AMIGO_SESSION", amigoSession);
			json.put("AMIGO_VERIFY_ID", amigoVerifyId);
			json.put("AMIGO_VERIFY_CODE", amigoVerifyCode);
			// 加密
			jsonObject.put("ENCRY_DATA", DES.desEncrypt(json.toString()));
			JSONObject source = IntegralBaseNet
					.doRequest(REGISTER, jsonObject);
			// The same userinfo that supplied the password is handed to the parser, so the parser
			// receives the caller's object rather than a new one.
			ob = AnalysisUserInfo.analyUserInfoData(source, userinfo, 0);

		} catch (Exception e) {
			DLog.e(TAG, "#getRegister#", e);
			ob = null;
		}
		return ob;
	}
}

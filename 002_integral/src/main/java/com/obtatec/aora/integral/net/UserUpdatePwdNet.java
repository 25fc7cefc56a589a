/*
 * Changes the password under UPDATE_PASSWORD. Old and new passwords are sent as outputs of
 * getAmigoPassWordSha1Hex, together with identity fields, device details and the verify id and
 * code, all through DES.desEncrypt into "ENCRY_DATA". On success the hashed new password is stored
 * in the UserInfo, so a later UserLoginNet.getLogin with that object sends the hashed form. Any
 * failure yields null.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码修改接口
 * 
 */
public class UserUpdatePwdNet {

	public static final String TAG = "UserUpdatePwdNet";
	public static final String UPDATE_PASSWORD = "UPDATE_PASSWORD";// 修改用户密码

	public static Object[] getUpdatePassword(Context context,UserInfo userInfo,
			String OLDPASSWORD, String NEWPASSWORD,String amigoVerifyId,String amigoVerifyCode) {
		Object[] ob = null;
		try {
			JSONObject jsonObject = BaseNet.getBaseJSON(UPDATE_PASSWORD);
			JSONObject json = new JSONObject();
			json.put("ID", userInfo.getID());
			json.put("FLAG", userInfo.getUSER_TYPE_FLAG());
			json.put("HAND_KEY", userInfo.getHAND_KEY());
			json.put("USER_ID", userInfo.getUSER_NAME());
			json.put("OLDPASSWORD",
					AmigoDecodeUtils.getAmigoPassWordSha1Hex(OLDPASSWORD));
			json.put("NEWPASSWORD",
					AmigoDecodeUtils.getAmigoPassWordSha1Hex(NEWPASSWORD));
			json.put("IMEI",DataCollectUtil.getImei());
			json.put("MODEL", Build.MODEL);
			json.put("ROM", Build.DEVICE);
			json.put("APP_PACKAGE", context.getPackageName());
			json.put("APP_VERSION",DataCollectUtil.getVersionName());
			json.put("ENCRYPTED_IMEI",AmigoDecodeUtils.get(DataCollectUtil.getImei()));
			json.put("AMIGO_VERIFY_ID",amigoVerifyId);
			json.put("AMIGO_VERIFY_CODE",amigoVerifyCode);
			jsonObject.put("ENCRY_DATA", DES.desEncrypt(json.toString()));// 加密
			JSONObject request = IntegralBaseNet.doRequest(UPDATE_PASSWORD,
					jsonObject);
			// The value stored on success comes from a second getAmigoPassWordSha1Hex call with
			// the same input, not from the request JSON.
			ob = analyUpdatepwdData(request, userInfo,AmigoDecodeUtils.getAmigoPassWordSha1Hex(NEWPASSWORD));
		} catch (Exception e) {
			// ob keeps its initial null here, so an exception returns null.
			DLog.e(TAG, "#getUpdatePassword#", e);

		}
		return ob;
	}

	/**
	 * Returns {Integer RESULT_CODE, UserInfo on code 0 or null otherwise, MSG}. For example, code
	 * 5 gives {5, null, MSG} and leaves userInfo untouched. The password setter runs before MSG is
	 * read, so a success reply without MSG stores the new password yet returns null.
	 */
	private static Object[] analyUpdatepwdData(JSONObject json,
			UserInfo userInfo,String userPwd) {
		Object[] ob = new Object[3];
		try {
			int RESULT_CODE = json.getInt("RESULT_CODE");
			ob[0]=RESULT_CODE;
			if (RESULT_CODE == 0) {
				userInfo.setUSER_PASSWORD(userPwd);
				ob[1] = userInfo;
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

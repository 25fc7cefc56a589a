/*
 * Sends verification-code requests and an old-password check to the server, and turns each JSON
 * reply into a small Object array. Each public method runs the same steps: build the base envelope
 * for the action name, fill an inner JSON with request and device fields, serialize it and store
 * the result of DES.desEncrypt under "ENCRY_DATA", send it with IntegralBaseNet.doRequest, then
 * hand the reply to a private parser. Any exception on that path is logged and the method returns
 * null, so callers must test for null before reading slots. The parsers differ in slot layout:
 * getCode puts a Boolean in slot 0, while the other public methods put the Integer result code
 * there.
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
 * 获取验证码相关操作
 *
 */
public class UserCodeNet {

	public static final String TAG = "UserCodeNet";

	/**
	 * Action name used both to build the envelope and to route the request for all three
	 * verification-code methods.
	 */
	public static final String CODE = "GET_VERIFY_CODE";
	
	/**
	 * Shared with getCheckPwd, which also sets ACTION to "CHECK_PWD" on the outer envelope.
	 */
	public static final String UPDATE_ACCOUNT = "UPDATE_ACCOUNT";

	/**
	 * 获取验证码，post 数据："FLAG"、"IMEI"、"PHONE"，整体经 des 加密后放入 "ENCRY_DATA"
	 * 
	 * @param FLAG
	 * @param phone
	 * @return {Boolean:是否成功, String:验证码(成功时), String:信息}，异常时返回 null
	 ***/
	public static Object[] getCode(int FLAG, String phone) {
		Object[] ob = null;
		try {
			ob = null;
			JSONObject jsonObject = BaseNet.getBaseJSON(CODE);
			JSONObject json = new JSONObject();
			json.put("FLAG", FLAG);
			json.put("IMEI", DataCollectUtil.getImei());
			json.put("PHONE", phone);
			// 加密
			jsonObject.put("ENCRY_DATA", DES.desEncrypt(json.toString()));

			JSONObject request = IntegralBaseNet.doRequest(CODE, jsonObject);
			ob=analyCodeData(request);
		} catch (Exception e) {
			DLog.e(TAG, "#getCode#", e);
			ob = null;
		}
		return ob;
	}
	


	/**
	 * Produces {Integer RESULT_CODE, String AMIGO_SESSION, String MSG} in slots 0 to 2.
	 * AMIGO_SESSION and MSG are both read with getString, so if either key is absent the
	 * JSONException path returns null even though RESULT_CODE was read.
	 */
	private static Object[] analyCodeDataReturnResultCode(JSONObject json) {
		Object[] ob = new Object[4];
		try {
			int RESULT_CODE = json.getInt("RESULT_CODE");
			ob[0] = RESULT_CODE;
			 ob[1] = json.getString("AMIGO_SESSION"); 
			String MSG = json.getString("MSG"); // 错误信息
			ob[2] = MSG;
		} catch (JSONException e) {
			ob = null;
			DLog.e(TAG, "#analyCodeData#", e);
		}
		return ob;
	}
	/**
	 * For RESULT_CODE 0 returns {true, CODE, MSG}; for any other code returns {false, null, MSG}.
	 * For example, a reply {"RESULT_CODE":3,"MSG":"x"} gives {false, null, "x"}. CODE is required
	 * only on success, but a missing MSG makes the whole result null.
	 */
	private static Object[] analyCodeData(JSONObject json) {
		Object[] ob = new Object[3];
		try {
			int RESULT_CODE = json.getInt("RESULT_CODE"); // 0 时返回验证码
			if (RESULT_CODE == 0) {
				ob[0] = true;
				ob[1] = json.getString("CODE");
			} else {
				ob[0] = false;
			}
			String MSG = json.getString("MSG"); // 错误信息
			ob[2] = MSG;
		} catch (JSONException e) {
			ob = null;
			DLog.e(TAG, "#analyCodeData#", e);
		}
		return ob;
	}
	
	/**
	 * Sends the same fields as getCodeReturnResultCode plus TEL_NO and PASSWORD. The reply goes to
	 * the session-aware parser, so slot 0 holds the integer code and slot 1 the session string.
	 */
	public static Object[] getCodeInModifyPhone(Context context,int FLAG, String phone, String amigoVerifyId,
			String amigoVerifyCode,String userId,String pass) {
		Object[] ob = null;
		try {
			ob = null;
			JSONObject jsonObject = BaseNet.getBaseJSON(CODE);
			JSONObject json = new JSONObject();
			json.put("FLAG", FLAG);
			json.put("IMEI", DataCollectUtil.getImei());
			json.put("PHONE", phone);
			json.put("MODEL", Build.MODEL);
			json.put("ROM", Build.DEVICE);
			json.put("APP_PACKAGE", context.getPackageName());
			json.put("APP_VERSION",DataCollectUtil.getVersionName());
			json.put("ENCRYPTED_IMEI",AmigoDecodeUtils.get(DataCollectUtil.getImei()));
			json.put("AMIGO_VERIFY_ID",amigoVerifyId);
			json.put("AMIGO_VERIFY_CODE",amigoVerifyCode);
			json.put("TEL_NO",userId);
			json.put("PASSWORD",pass);
			// 加密
			jsonObject.put("ENCRY_DATA", DES.desEncrypt(json.toString()));

			JSONObject request = IntegralBaseNet.doRequest(CODE, jsonObject);
			ob=analyCodeDataReturnResultCode(request);
		} catch (Exception e) {
			DLog.e(TAG, "#getCode#", e);
			ob = null;
		}
		return ob;
	}
	
	/**
	 * Extended code request carrying model, device, package, app version, the value from
	 * AmigoDecodeUtils.get of the IMEI, and the verify id and code. The result has the {Integer,
	 * session, MSG} layout.
	 */
	public static Object[] getCodeReturnResultCode(Context context,int FLAG, String phone, String amigoVerifyId,
			String amigoVerifyCode) {
		Object[] ob = null;
		try {
			ob = null;
			JSONObject jsonObject = BaseNet.getBaseJSON(CODE);
			JSONObject json = new JSONObject();
			json.put("FLAG", FLAG);
			json.put("IMEI", DataCollectUtil.getImei());
			json.put("PHONE", phone);
			json.put("MODEL", Build.MODEL);
			json.put("ROM", Build.DEVICE);
			json.put("APP_PACKAGE", context.getPackageName());
			json.put("APP_VERSION",DataCollectUtil.getVersionName());
			json.put("ENCRYPTED_IMEI",AmigoDecodeUtils.get(DataCollectUtil.getImei()));
			json.put("AMIGO_VERIFY_ID",amigoVerifyId);
			json.put("AMIGO_VERIFY_CODE",amigoVerifyCode);
			// 加密
			jsonObject.put("ENCRY_DATA", DES.desEncrypt(json.toString()));

			JSONObject request = IntegralBaseNet.doRequest(CODE, jsonObject);
			ob=analyCodeDataReturnResultCode(request);
		} catch (Exception e) {
			DLog.e(TAG, "#getCode#", e);
			ob = null;
		}
		return ob;
	}
	
	/**
	 * Every field of user is read before the request is sent, so a null user throws and the method
	 * returns null. oldPwd is sent exactly as passed in. The result is {Integer RESULT_CODE,
	 * String MSG}.
	 */
	public static Object[] getCheckPwd(Context context ,UserInfo user,String oldPwd){
		Object[] ob = null;
		JSONObject j;
		try {
			j = BaseNet.getBaseJSON(UPDATE_ACCOUNT);
			JSONObject json = new JSONObject();
			json.put("ID", user.getID());
			json.put("FLAG", user.getUSER_TYPE_FLAG());
			json.put("USER_ID", user.getUSER_NAME());
			json.put("HAND_KEY", user.getHAND_KEY());
			json.put("IMEI", DataCollectUtil.getImei());
			json.put("MODEL", Build.MODEL);
			json.put("PWD", oldPwd);
			j.put("ENCRY_DATA", DES.desEncrypt(json.toString()));
			// ACTION sits on the outer envelope, outside the encrypted payload.
			j.put("ACTION", "CHECK_PWD");
			ob=analyCheckPwdResultCode(IntegralBaseNet.doRequest(UPDATE_ACCOUNT, j));
		} catch (Exception e) {
			DLog.e(TAG, "#getCheckPwd#Exception", e);
			ob = null;
		}
		return ob;
	}
	
	/**
	 * If either RESULT_CODE or MSG is missing, the method returns null rather than a partly filled
	 * array.
	 */
	private static Object[] analyCheckPwdResultCode(JSONObject json){
		Object[] ob=new Object[2];
		try {
			int RESULT_CODE=json.getInt("RESULT_CODE");
			ob[0]=RESULT_CODE;
			String msg=json.getString("MSG");
			ob[1]=msg;
			
		} catch (JSONException e) {
			ob=null;
			DLog.e(TAG, "#analyCheckPwdResultCode#", e);
		}
		return ob;
	}
}

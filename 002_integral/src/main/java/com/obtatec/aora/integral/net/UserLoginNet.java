/*
 * Offers two login paths to the LOGIN action: password login built from a UserInfo, and token
 * login, which adds METHOD "Login_Verify" to the outer envelope. Both build an inner JSON of
 * identity and device fields and pass it through DES.desEncrypt into "ENCRY_DATA". Both send it
 * with IntegralBaseNet.doRequest and leave parsing to AnalysisUserInfo.analyUserInfoData, which
 * receives a UserInfo and a mode number. Any exception yields null.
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
 * 登录相关操作
 *
 */
public class UserLoginNet {

	public static final String TAG = "UserLoginNet";
	public static final String LOGIN = "LOGIN";

	/**登录
	 * post 数据："LOGIN_IMEI"、"FLAG"、"USER_ID"、"PASSWORD"、"IS_AUTO_LOGIN"、"MODEL" 等，
	 * 整体经 des 加密后放入 "ENCRY_DATA"
	 * 
	 * @param IS_AUTO_LOGIN 是否是自动登录
	 * @return 用户信息解析结果，异常时返回 null
	 ***/
	public static Object[] getLogin(Context context,UserInfo user,String IS_AUTO_LOGIN, String amigoVerifyId,
			String amigoVerifyCode){
		Object[] ob = null;
		try {
			ob = null;
			JSONObject jsonObject = BaseNet.getBaseJSON(LOGIN);
			JSONObject json = new JSONObject();
			json.put("LOGIN_IMEI", DataCollectUtil.getImei());
			json.put("FLAG", user.getUSER_TYPE_FLAG());
			json.put("USER_ID", user.getUSER_NAME());
			json.put("PASSWORD", user.getUSER_PASSWORD());
			json.put("IS_AUTO_LOGIN", IS_AUTO_LOGIN);
			json.put("MODEL", Build.MODEL);
			json.put("ROM", Build.DEVICE);
			json.put("APP_PACKAGE", context.getPackageName());
			json.put("APP_VERSION",DataCollectUtil.getVersionName());
			json.put("ENCRYPTED_IMEI",AmigoDecodeUtils.get(DataCollectUtil.getImei()));
			json.put("AMIGO_VERIFY_ID",amigoVerifyId);
			json.put("AMIGO_VERIFY_CODE",amigoVerifyCode);
			// 加密
			jsonObject.put("ENCRY_DATA", DES.desEncrypt(json.toString()));
			
			DLog.d("loginDebug", "登录接口，postdata");
			user.getID();
			JSONObject source = IntegralBaseNet.doRequest(LOGIN, jsonObject);
			DLog.d("loginDebug", "登录接口，request");
			// Integer.valueOf runs only after the request has been sent. A non-numeric
			// IS_AUTO_LOGIN such as "yes" therefore throws NumberFormatException after the server
			// call, and the method returns null.
			ob=AnalysisUserInfo.analyUserInfoData(source,user,Integer.valueOf(IS_AUTO_LOGIN));
		} catch (Exception e) {
			DLog.e(TAG, "#getLogin#", e);
			ob = null;
		}
		return ob;
	}
	
	/**
	 * 凭证登录
	 * post:{
	 *  	"LOGIN_IMEI":"登录时的用户手机的手机IMEI号"；
	 *  	"TOKEN":"用户登录凭证"；
	 *  	"USERID":"用户名"；
	 *  	"TELNO":"手机号"；
	 *  	"MODEL":"登录时手机设备型号"；
	 *  	"ENCRY_DATA":"JSONobject 的字符串数据通过 des 加密后的字符串" 
	 *  	"METHOD":"Login_Verify"
	 *     }
	 * @param token
	 * @param userId
	 * @param telNo
	 */	
	
	public static Object[] getLogin(Context context,String token, String userId, String telNo){
		Object[] ob = null;
		try {
			
			JSONObject jsonObject = BaseNet.getBaseJSON(LOGIN);
			JSONObject json = new JSONObject();
			json.put("LOGIN_IMEI", DataCollectUtil.getImei());
			json.put("TOKEN", token);
			json.put("USERID", userId);
			json.put("TELNO", telNo);
			json.put("MODEL", Build.MODEL);
			json.put("ROM", Build.DEVICE);
			json.put("APP_PACKAGE", context.getPackageName());
			json.put("APP_VERSION",DataCollectUtil.getVersionName());
			json.put("ENCRYPTED_IMEI",AmigoDecodeUtils.get(DataCollectUtil.getImei()));
			
			// 加密
			jsonObject.put("ENCRY_DATA", DES.desEncrypt(json.toString()));
			// This field sits on the outer envelope, outside the encrypted data. It is the only
			// envelope field that differs from the password login.
			jsonObject.put("METHOD", "Login_Verify"); // 方法名
			
			JSONObject source = IntegralBaseNet.doRequest(LOGIN, jsonObject);
			ob=AnalysisUserInfo.analyUserInfoData(source, new UserInfo(),0);
			
		} catch (Exception e) {
			DLog.e(TAG, "#getLogin#", e);
			ob = null;
		}
		return ob;
	}
	
}

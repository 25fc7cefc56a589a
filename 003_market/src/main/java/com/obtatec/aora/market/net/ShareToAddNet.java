/*
 * Reports a successful share to the server so the user is awarded points, then shows the server's
 * message. shareToAdd packs the share details into a JSON object and DES-encrypts it into
 * ENCRY_DATA of a BaseNet request tagged SHARE_ADD_POINTS. It sends the request and passes the
 * reply to parseResult. parseResult stores the returned COIN balance in UserStorage and refreshes
 * UserManager only when RESULT_CODE is "0".
 */
package com.obtatec.aora.market.net;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.util.DES;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareToAddNet {
	
	public static final String REQUEST_TAG = "SHARE_ADD_POINTS";
	
	/** 将用户添加积分 */
	private static void parseResult(final Context context,JSONObject responseObj){
		try {
			// RESULT_CODE is compared as a string, so only "0" updates the balance; a missing code
			// throws, which also skips the message.
			if(responseObj.getString("RESULT_CODE").equals("0")){
				String coin = responseObj.getString("COIN");
				UserInfo userInfo = UserStorage.getDefaultUserInfo(context);
				userInfo.setCOIN(coin);
				UserStorage.saveUserInfo(context, userInfo);
				UserManager.getInstance(context).reFreshUserInfo(userInfo);
			}
			// MSG is shown for every result code, success or not, but only when context is an
			// Activity; the toast goes through runOnUiThread so it appears on the main thread
			// whatever thread this runs on.
			final String msg = responseObj.getString("MSG");
			if(context instanceof Activity){
				((Activity)context).runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (JSONException e) {
			DLog.e(ShareToAddNet.class.getSimpleName(), "#parseResult()", e);
		}
	}
	
	/** 分享成功后添加积分 */
	public static void shareToAdd(Context context,String deviceCode,String art_id,String origin,String accessToken,String model,String pkgName,String softID){
		JSONObject requestData;
		try {
			JSONObject data = new JSONObject();
			data.put("ID", deviceCode);
			data.put("HAND_KEY", art_id);
			data.put("USER_ID", accessToken);//accessToken
			data.put("FLAG", origin);// qq或新浪
			data.put("MODEL", model);
			data.put("SOFT_ID", softID);
			data.put("IMEI", pkgName);
			
			requestData = BaseNet.getBaseJSON(REQUEST_TAG);
			// Only the encrypted form of the share fields is sent; any exception while encrypting
			// or sending is logged and parseResult is not reached, so the stored balance stays as
			// it was.
			requestData.put("ENCRY_DATA", DES.desEncrypt(data.toString()));
			JSONObject responseObj = BaseNet.doRequest(REQUEST_TAG, requestData);
			parseResult(context,responseObj);
		} catch (Exception e) {
			DLog.e(ShareToAddNet.class.getSimpleName(), "#shareToAdd()", e);
		}
	}
}

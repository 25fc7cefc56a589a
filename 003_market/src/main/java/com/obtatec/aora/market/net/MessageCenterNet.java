/*
 * Pulls new messages for the stored user from the server and saves them to the local message
 * database. The request is a base JSON with API_VERSION 7 plus an ENCRY_DATA field holding the
 * DES-encrypted user name, device model and a FLAG of 0. IntegralBaseNet sends it, and each object
 * in the reply's ARRAY becomes a MessageInfo that is inserted under that user name.
 */
package com.obtatec.aora.market.net;

import android.content.Context;
import android.os.Build;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.net.IntegralBaseNet;
import com.obtatec.aora.integral.util.DES;
import com.obtatec.aora.market.database.MessageCenterDBHelper;
import com.obtatec.aora.market.module.MessageInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCenterNet {

	private final static String TAG_GETMESSAGE = "MESSAGE_CENTER";
	
	/**
	 * Three-way result: true when messages were fetched and stored, false when RESULT_CODE is
	 * non-zero, and null when any step throws, including a missing user or a reply without ARRAY.
	 */
	public static Boolean getNewMessage(Context context){
		try {
			String userName=UserStorage.getDefaultUserInfo(context).getUSER_NAME();
			String model=Build.MODEL;
			JSONObject json = BaseNet.getBaseJSON(TAG_GETMESSAGE);
			json.put("API_VERSION", 7);
			JSONObject json1=new JSONObject();
			json1.put("FLAG", 0);
			json1.put("USER_ID", userName);
			json1.put("MODEL", model);
			// Only the inner object is encrypted; the tag and API version stay readable in the
			// outer JSON.
			String data=DES.desEncrypt(json1.toString());
			json.put("ENCRY_DATA", data);
			JSONObject backJson=IntegralBaseNet.doRequest(TAG_GETMESSAGE, json);
			if (backJson.getInt("RESULT_CODE") != 0) {
				return false;
			}
			JSONArray array = backJson.getJSONArray("ARRAY");
			ArrayList<MessageInfo> list=new ArrayList<MessageInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject tempJSONObject = array.getJSONObject(i);
				MessageInfo tempMessageInfo=new MessageInfo(tempJSONObject);
				list.add(tempMessageInfo);
			}
			MessageCenterDBHelper messageCenterDBHelper=new MessageCenterDBHelper(context);
			// Insertion happens only after the whole ARRAY parsed, so a bad entry stores nothing
			// from this reply.
			messageCenterDBHelper.inserByMessageInfoList(userName, list);
			return true;
		} catch (Exception e) {
			DLog.e("MessageCenterNet", e);
		}
		return null;
	}
	
}

package com.obtatec.aora.fihs.fihs;

import android.content.Context;
import android.content.SharedPreferences;

import com.aora.base.util.DLog;
import com.obtatec.aora.fihs.fihs.communication.C2DBaseService;
import com.obtatec.aora.fihs.fihs.communication.FihsConnectionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles registration results and messages of the push service.
 */
public class MessageHandlerService extends C2DBaseService {
	private static final String TAG = "MessageHandlerService";

	/** Parses a message in fihs format */
	public static FihsMessage parseMessage(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		FihsMessage msg = new FihsMessage();
		msg.msgId = obj.optInt("msgid");
		msg.type = obj.getInt("type");
		msg.title = obj.optString("title");
		msg.content = obj.optString("content");
		msg.url = obj.optString("url", null);
		msg.activity = obj.optString("activity", null);
		return msg;
	}

	private SharedPreferences getShared() {
		return getSharedPreferences("controler_settings", Context.MODE_PRIVATE);
	}

	@Override
	public void onRegistered(String clientId) {
		DLog.i(TAG, "onRegistered - clientId=" + clientId);
		getShared().edit().putString("clientId", clientId).putInt("push_connected", 0).commit();
		FihsUtil.reportClientIdByRegister(this, clientId, "");
	}

	@Override
	public void onUnRegistered() {
		DLog.i(TAG, "onUnRegistered");
		getShared().edit().putInt("push_connected", 1).commit();
	}

	@Override
	public void onError(String error) {
		DLog.w(TAG, "onError - error=" + error);
		getShared().edit().putInt("push_connected", 1).commit();
	}

	@Override
	protected void onMessage(byte[] resp) {
		try {
			FihsMessage msg = parseMessage(new String(resp, "UTF-8"));
			DLog.i(TAG, "onMessage - " + msg);
			FihsConnectionManager manager = FihsConnectionManager.getInstance();
			if (manager.containsMessageId(msg.msgId)) {
				DLog.i(TAG, "onMessage - repeated message, msgId=" + msg.msgId);
				return;
			}
			manager.addMessageId(msg.msgId);
			MessageHandlerManager.getInstance().getMessageHandler().dispatchMessage(msg);
		} catch (Exception e) {
			DLog.e(TAG, "onMessage - ", e);
		}
	}
}

package com.obtatec.aora.market.net;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.module.FeedbackInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 意见反馈：发出本机的反馈并取回本机的反馈对话
 */
public class FeedbackNet {
	private static final String TAG = "FeedbackNet";
	public static final String FEEDBACK = "FEEDBACK";

	/**
	 * @param content 要发出的反馈，""时只取回对话
	 * @return 本机的反馈对话（发出的内容和回复），失败时为 null
	 */
	public static ArrayList<FeedbackInfo> sendFeedback(String content) {
		try {
			JSONObject json = BaseNet.getBaseJSON(FEEDBACK);
			json.put("CONTENT", content);
			json = BaseNet.doRequestHandleResultCode(FEEDBACK, json);
			JSONArray array = json.getJSONArray("ARRAY");
			ArrayList<FeedbackInfo> list = new ArrayList<FeedbackInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				list.add(new FeedbackInfo(o.getInt("TYPE"), o.getString("MSG")));
			}
			return list;
		} catch (Exception e) {
			DLog.e(TAG, "sendFeedback#", e);
		}
		return null;
	}
}

// Stand-in for the maker's base library BaseNet: request envelope and JSON requests over the default HttpRequest.
package com.aora.base.net;

import android.os.Build;

import com.aora.base.datacollect.BaseCollectManager;
import com.aora.base.datacollect.DataCollectUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseNet {
	public static final int API_VERSION = 1;

	/** The common head: TAG, API_VERSION and the device fields; callers add or override the rest. */
	public static JSONObject getBaseJSON(String tag) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("TAG", tag);
		json.put("API_VERSION", API_VERSION);
		json.put("IMEI", DataCollectUtil.getImei());
		json.put("MODEL", Build.MODEL);
		json.put("ROM", Build.DEVICE);
		json.put("VERSION_CODE", DataCollectUtil.getVersionCode());
		json.put("VERSION_NAME", DataCollectUtil.getVersionName());
		return json;
	}

	public static JSONObject doRequest(String tag, JSONObject json) throws Exception {
		long start = System.currentTimeMillis();
		String content = HttpRequest.getDefaultHttpRequest().startPost(json.toString());
		if (content == null || content.equals("")) {
			throw new Exception("http interface [" + tag + "] result error, content=" + content);
		}
		BaseCollectManager.addNetRecord(tag, start, System.currentTimeMillis());
		return new JSONObject(content);
	}

	public static JSONObject doRequestHandleResultCode(String tag, JSONObject json) throws Exception {
		JSONObject result = doRequest(tag, json);
		int code = result.getInt("RESULT_CODE");
		if (code != 0) {
			throw new Exception("http interface [" + tag + "] result error, RESULT_CODE=" + code + ", result=" + result);
		}
		return result;
	}
}

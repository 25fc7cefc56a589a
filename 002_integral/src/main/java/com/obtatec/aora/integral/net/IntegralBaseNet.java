/*
 * Sends integral-service requests as JSON over one shared HttpRequest and returns the parsed
 * reply. init must have been called first, because doRequest dereferences integralHttpRequest
 * directly. doRequestHandleResultCode builds on doRequest and also throws when RESULT_CODE is not
 * 0.
 */
package com.obtatec.aora.integral.net;

import com.aora.base.datacollect.BaseCollectManager;
import com.aora.base.net.HttpRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class IntegralBaseNet {
	private static HttpRequest integralHttpRequest;

	public static JSONObject doRequest(String interfaceCode, JSONObject json)
			throws Exception {

		long start = System.currentTimeMillis();
		String content = integralHttpRequest.startPost(json.toString());
		// A null or empty body throws before addNetRecord runs, so a failed call adds no timing
		// record.
		if (content == null || content.equals("")) {
			throw new Exception("http interface [" + interfaceCode
					+ "] result error, content=" + content);
		}
		BaseCollectManager.addNetRecord(interfaceCode, start,
				System.currentTimeMillis());
		JSONObject result = new JSONObject(content);

		return result;
	}

	public static JSONObject doRequestHandleResultCode(String interfaceCode,
			JSONObject json) throws Exception {
		JSONObject result = doRequest(interfaceCode, json);
		int code = result.getInt("RESULT_CODE");
		if (code != 0) {
			throw new Exception("http interface [" + interfaceCode
					+ "] result error, RESULT_CODE=" + code + ", result="
					+ result);
		}
		return result;
	}

	public static void init(ArrayList<String> addrs) {
		// Only the first call creates the client; later calls with other addresses have no effect.
		if (integralHttpRequest == null) {
			integralHttpRequest = new HttpRequest(addrs);
		}
	}
}

/*
 * Fetches the list of HD screenshot URLs for one app by its software id.
 * getIntroductionScreenShots builds a small JSON request, posts it through the default
 * HttpRequest, records the round-trip time under SCREENSHOTS, and hands the reply to the parser,
 * which returns the URLs in server order.
 */
package com.obtatec.aora.market.net;

import android.text.TextUtils;

import com.aora.base.net.HttpRequest;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.DataCollectManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * XXX: 应用清晰图相关请求
 * 
 */
public class IntroductionScreenShotsNet {
    public final static String TAG = "IntroductionScreenShotsNet";
    public final static String SCREENSHOTS = "SCREENSHOTS";

    /**
     * XXX: 解析清晰图结果
     * 
     * @param result 请求返回字符串
     * @return
     */
    private static ArrayList<String> analysisIntroductionScreenShots(
            String result) {
        // The list is created up front, so a JSONException, or an ARRAY value that is empty or the
        // text "null", yields an empty list rather than null.
        ArrayList<String> screenShots = new ArrayList<String>();
        try {
            JSONObject jo = new JSONObject(result);
            String jsonScreenShots = jo.getString("ARRAY");
            if (!TextUtils.isEmpty(jsonScreenShots)
                    && !"null".equals(jsonScreenShots)
                    && !TextUtils.isEmpty(result)) {
                JSONArray jsonArray = new JSONArray(jsonScreenShots);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String url = (String) jsonArray.get(i);
                    screenShots.add(url);
                }
            }
        } catch (JSONException e) {
            DLog.e(TAG, "analysisList", e);
        }

        return screenShots;
    }

    /**
     * XXX: 获取清晰图
     * 
     * @param id 软件id
     * @return {@link ArrayList}
     */
    public static ArrayList<String> getIntroductionScreenShots(String id) {
        // Null comes back only when an exception escapes, for example from the post or from a
        // non-string element in ARRAY, which the parser's JSONException catch does not handle.
        ArrayList<String> screenShots = null;
        try {
            String param = getRequestData(id);
            long requestTime = System.currentTimeMillis();
            String content = HttpRequest.getDefaultHttpRequest().startPost(
                    param);
            DataCollectManager.addNetRecord(
                    SCREENSHOTS, requestTime, System.currentTimeMillis());
            screenShots = analysisIntroductionScreenShots(content);
        } catch (Exception e) {
            DLog.e(TAG, e);
        }
        return screenShots;
    }

    /**
     * XXX: 构建接口请求数据
     * 
     * @param id 软件id
     * @return
     */
    private static String getRequestData(String id) {
        // This body is a fresh JSONObject rather than BaseNet's base JSON, so it carries only TAG,
        // ID and API_VERSION 3.
        JSONObject jo = new JSONObject();
        try {
            jo.put("TAG", SCREENSHOTS);
            jo.put("ID", id);
            jo.put("API_VERSION", 3);
        } catch (JSONException e) {
            DLog.e(TAG, "getRequestData#", e);
        }
        return jo.toString();
    }
}

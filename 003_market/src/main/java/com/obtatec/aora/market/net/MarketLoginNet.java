/*
 * Makes two requests for the market's start-up: a login that returns a session id, and a splash
 * request that returns one promotional item. The login posts a small JSON body with the channel id
 * through the default HttpRequest, records the timing, and parses SESSIONID and TAG into a
 * LoginInfo. The splash request starts from BaseNet's base JSON, goes through
 * BaseNet.doRequestHandleResultCode, and parses the result into a RecommendAdInfo whose content
 * depends on TYPE. Both public methods return null when an exception reaches them.
 */
package com.obtatec.aora.market.net;

import android.os.Build;

import com.aora.base.net.BaseNet;
import com.aora.base.net.HttpRequest;
import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.Constants;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.module.EvaluatInfo;
import com.obtatec.aora.market.module.LoginInfo;
import com.obtatec.aora.market.module.RecommendAdInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * XXX: 应用市场框架相关请求
 *         
 */
public class MarketLoginNet {
 
	private final static String TAG = "MarketLoginNet"; 
	// 渠道号
	public final static String CHL = "CHL";
	
	/**
	 * XXX: 获取应用市场登录信息
	 * 
	 * @return {@link LoginInfo}
	 */
	public static LoginInfo getLogin() {
		try {
			// The body is built without BaseNet.getBaseJSON, so it holds only TAG and CHL.
			String param = getRequestData("LOGIN_MARKET2", Constants.getChannelId());
			long requestTime = System.currentTimeMillis();
			String response = HttpRequest.getDefaultHttpRequest().startPost(param);
			// Timing is recorded only after a reply arrives; a failed post skips the record and
			// returns null.
			DataCollectManager.addNetRecord("LOGIN_MARKET2", requestTime, System.currentTimeMillis());
			DLog.i(TAG, "LoginNet#getLogin content =" + response);
			return parseLogin(response);
		} catch (Exception e) {
			DLog.e(TAG, "LoginNet#getLogin# ", e);
			return null;
		}
	}

	/**
	 * XXX: 构建接口请求数据
	 * 
	 * @param tagLogin 接口标记
	 * @param chl 渠道号
	 * @return
	 * @throws JSONException
	 */
	private static String getRequestData(String tagLogin, String chl) throws JSONException {

		JSONObject jo = new JSONObject();
		jo.put("TAG", tagLogin);
		jo.put(CHL, chl);

		return jo.toString();
	}

	/**
	 * XXX: 获取Splash信息
	 * 
	 * @return {@link RecommendAdInfo}
	 */
	public static RecommendAdInfo getSplash() {
		try {
			JSONObject params = BaseNet.getBaseJSON("GET_SPLASH");
			params.put(CHL, Constants.getChannelId());
			params.put("MODEL", Build.MODEL);
			params.put("API_VERSION", 7);
			JSONObject jo = BaseNet.doRequestHandleResultCode("GET_SPLASH", params);
			DLog.i(TAG, "LoginNet#getSplash content =" + jo);
			return parseSplash(jo);
		} catch (Exception e) {
			DLog.e(TAG, "MarketLoginNet# getSplash", e);
			return null;
		}
	}

	/**
	 * XXX: 解析登录状态
	 * 
	 * @param tagResponse
	 * @return {@link LoginInfo}
	 * @throws JSONException
	 */
	private static LoginInfo parseLogin(String tagResponse) throws JSONException {

		LoginInfo info = null;
		// A null response gives null, and getLogin returns it. A reply that lacks SESSIONID or TAG
		// throws JSONException up to getLogin, which also returns null.
		if (tagResponse == null) {
			return info;
		}

		JSONObject jo = new JSONObject(tagResponse);
		DLog.i(TAG, "LoginInfo#parseLogin content = " + tagResponse);

		info = new LoginInfo();
		info.session = jo.getString("SESSIONID");
		info.tagLogin = jo.getString("TAG");
		DLog.i(TAG, "SESSIONID = " + info.session + "TAG_LOGIN = " + info.tagLogin);

		return info;
	}

	/**
	 * XXX: 解析Splash信息
	 * 
	 * @param jo
	 * @return {@link RecommendAdInfo}
	 */
	private static RecommendAdInfo parseSplash(JSONObject jo) {

		// The info object is created before the try, so a JSONException returns it partly filled,
		// holding the fields set before the failing key, rather than null.
		RecommendAdInfo info = new RecommendAdInfo();
		try {
			info.setType(jo.getInt("TYPE"));
			info.setUrl(jo.getString("IMG_URL"));
			info.setName(jo.getString("AD_NAME"));
			info.setId(jo.getString("ACTION_PARAM"));
			info.setDescription(jo.getString("DESCRIPTION"));
			int type = jo.getInt("TYPE");
			// TYPE 5 carries a nested DATA object that is stored as an EvaluatInfo; every other
			// type stores DATA as a plain string.
			if (type == 5) {
				JSONObject jo2 = jo.getJSONObject("DATA");
				EvaluatInfo evaluatInfo = new EvaluatInfo();
				evaluatInfo.setId(jo2.getInt("ID"));
				evaluatInfo.setName(jo2.getString("TITLE"));
				evaluatInfo.setSkipUrl(jo2.getString("URL"));
				evaluatInfo.setAppId(jo2.getInt("SOFT_ID"));
				evaluatInfo.setAppName(jo2.getString("SOFT_NAME"));
				evaluatInfo.setAppIconUrl(jo2.getString("ICON_URL"));
				evaluatInfo.setAppPackageName(jo2.getString("PACKAGE_NAME"));
				evaluatInfo.setAppDownloadUrl(jo2.getString("APK_URL"));
				// SIZE is kept as the raw long; the display string is derived from it just below.
				evaluatInfo.setAppLongSize(jo2.getLong("SIZE"));
				evaluatInfo.setAppVersionName(jo2.getString("VERSION_NAME"));
				// Size and download-count formatting have their own try, so a formatting error
				// leaves those two unset while the content is still attached.
				try {
					evaluatInfo.setAppSize(StringUtil.getFormatSize(evaluatInfo.getAppLongSize()));
					evaluatInfo.setAppDownloadCount(StringUtil.getDownloadNumber(jo2.getString("DOWNLOAD_COUNT")));
				} catch (Exception e) {
					DLog.e("EvaluationNet", "parseEvaluationResultJson()#数字格式化异常exception", e);
				}
				info.setContent(evaluatInfo);
			} else {
				info.setContent(jo.getString("DATA"));
			}
		} catch (JSONException e) {
			DLog.e(TAG, "parseSplash##Exception", e);
		}

		return info;
	}
}

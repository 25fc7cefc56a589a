/*
 * Asks the server which installed apps can be upgraded and fills a map of upgradable AppInfo
 * entries. getUpdateAppInfos turns the installed map into positional arrays with getJsonArrays and
 * wraps them in an UPDATE_NEWRSA body via getRequestData. It posts that body through HttpRequest
 * while recording the timing, and passes the reply to analysisResponseData. That method builds one
 * AppInfo per returned entry, sets its difference-upgrade flag, and copies local details from the
 * matching installed entry. It then puts the entry into updatableApps keyed by package name.
 */
package com.obtatec.aora.market.net;

import com.aora.base.net.HttpRequest;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.module.AppInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 软件管理模块网络请求
 * 
 */
public class SoftwareManagerNet {
	private static final String TAG = "SoftwareManagerNet";

	/**
	 * 获取可升级的应用列表
	 * 
	 * @param installedApps
	 * @param updatableApps
	 * @return
	 */
	public boolean getUpdateAppInfos(Map<String, AppInfo> installedApps,Map<String, AppInfo> updatableApps) {
		// A null or empty reply and any exception all give false, the same result as a server
		// refusal, so callers cannot tell these cases apart.
		try {
			DLog.i("SoftwareManagerNet , getUpdateAppInfos() run!!");
					String data = getRequestData(getJsonArrays(installedApps));
						long start = System.currentTimeMillis();
						String response = HttpRequest.getDefaultHttpRequest().startPost(data);
						long end = System.currentTimeMillis();
						// The elapsed time of the post is recorded under the same UPDATE_NEWRSA
						// tag that getRequestData puts in the body.
						DataCollectManager.addNetRecord("UPDATE_NEWRSA", start, end);
						if (response == null) {
							return false;
						} else if ("".equals(response)) {
							return false;
						} else {
							return analysisResponseData(response, installedApps,updatableApps);
						}
		} catch (Exception e) {
			DLog.e(TAG, "getUpdateAppInfos()#Exception=", e);
		}
		return false;
	}

	// 服务器返回结果可升级应用信息
	private boolean analysisResponseData(String jsonStr,Map<String, AppInfo> installedApps, Map<String, AppInfo> updatableApps) {
		try {
			JSONObject resultObj = new JSONObject(jsonStr);
			int resultCode = resultObj.getInt("RESULT_CODE");
			// Any nonzero RESULT_CODE returns false before updatableApps is touched.
			if (resultCode != 0) {
				return false;
			}
			JSONArray resultArr = resultObj.getJSONArray("ARRAY");
			for (int i = 0; i < resultArr.length(); i++) {
				JSONObject tempObj = resultArr.getJSONObject(i);
				AppInfo app = new AppInfo();

				// 服务器返回的软件的相关信息，即可升级应用的相关信息，
				app.setPackageName(tempObj.getString("PACKAGE_NAME"));
				app.setSoftId(tempObj.getString("ID"));
				app.setUpdateVersionName(tempObj.getString("VERSION_NAME"));
				app.setUpdateSoftSize(tempObj.getInt("SIZE"));
				app.setName(tempObj.getString("NAME"));
				app.setIconUrl(tempObj.getString("ICON"));
				app.setDownloadUrl(tempObj.getString("APK_URL"));
				app.setRelApkUrl(tempObj.getString("REL_APK_URL"));
				
				
				app.setUpdateApkSize(tempObj.getLong("SERVER_APK_SIZE"));
				app.setNewUpdateInfos(tempObj.getString("UPDATE_INFO"));
				
				app.setUpdatePercent(tempObj.getString("UPDATE_PERCENT"));
				
				// A URL ending in ".apk" clears the flag. Otherwise the flag is set only when SIZE
				// and SERVER_APK_SIZE differ: 5000000 against 1200000 gives true, while equal
				// sizes give false.
				if(app.getDownloadUrl()!=null){
					if(app.getDownloadUrl().endsWith(".apk")){
						app.setDifferenceUpgrade(false);
					}else{
						if(app.getUpdateSoftSize()==app.getUpdateApkSize()){
							app.setDifferenceUpgrade(false);
						}else{
							app.setDifferenceUpgrade(true);
						}
					}
				}

				// 查询本地软件信息，赋给部分值给可升级的应用对象
				int sign = tempObj.getInt("SIGN_FLAG");
				// Only SIGN_FLAG 0 sets sameSign; every other value clears it.
				if (sign == 0) {
					app.setSameSign(true);
				} else {
					app.setSameSign(false);
				}

				// Every returned entry starts in state 3 with the upgrade prompt switched on.
				app.setCurState(3);
				app.setPromptUpgreade(true);// 可升级应用默认显示需要升级
				// Version, visibility, signature and inlay status are copied from the installed
				// entry with the same package name. If that lookup or any field read throws, the
				// method returns false, but entries already put for earlier indexes stay in
				// updatableApps.
				app.setCurVersionName((installedApps.get(app.getPackageName())).getCurVersionName());
				app.setCurVersionCode((installedApps.get(app.getPackageName())).getCurVersionCode());
				app.setShowInstalledList((installedApps.get(app.getPackageName())).isShowInstalledList());
				app.setSign((installedApps.get(app.getPackageName())).getSign());// 保存在本地软件的签名
				app.setInlay(((installedApps.get(app.getPackageName()))).isInlay());
				updatableApps.put(app.getPackageName(), app);
			}
		} catch (Exception e) {
			DLog.e(TAG, "analysisResponseData()#exception", e);
			return false;
		}
		return true;
	}

	// 得到请求的数据格式
	private String getRequestData(JSONArray socketData) {
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("TAG", "UPDATE_NEWRSA");
			// The tag, API_VERSION 5 and the array from getJsonArrays make up the whole body; an
			// exception here is only logged, so the returned string may lack the later fields.
			requestData.put("API_VERSION", 5);
			requestData.put("ARRAY", socketData);
		} catch (Exception e) {
			DLog.e(TAG, "getRequestData()#exception", e);
		}
		return requestData.toString();
	}

	/**
	 * Each installed app becomes [package name, version code, version name, signature, 0 if inlay
	 * else 1, md5], placed by position so reordering them changes what each slot carries; apps
	 * follow the map's iteration order.
	 */
	public JSONArray getJsonArrays(Map<String, AppInfo> appInfos) {
		JSONArray array = new JSONArray();
		for (Iterator<Entry<String, AppInfo>> it = appInfos.entrySet().iterator(); it.hasNext();) {
			Entry<String, AppInfo> entry = it.next();
			AppInfo app = entry.getValue();
			JSONArray array2 = new JSONArray();
			array2.put(app.getPackageName());
			array2.put(app.getCurVersionCode());
			array2.put(app.getCurVersionName());
			array2.put(app.getSign());
			if (app.isInlay()) {
				array2.put(0);
			} else {
				array2.put(1);
			}
			array2.put(app.getMd5());
			array.put(array2);
		}
		return array;
	}

}

/*
 * Builds points-related requests, sends them and turns the replies into results. Each public
 * method follows the same path: a private builder starts from BaseNet.getBaseJSON with an action
 * tag and adds fields, the request goes out through IntegralBaseNet.doRequest or
 * BaseNet.doRequest, and a parser or AnalysisUserInfo reads the reply. Requests tied to an account
 * put the user identity, device model and IMEI into an inner JSON object, pass its text through
 * DES.desEncrypt and send the result as ENCRY_DATA. Each public method catches every Exception,
 * logs it and returns null, so callers must treat null as failure.
 */
package com.obtatec.aora.market.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.AnalysisUserInfo;
import com.obtatec.aora.integral.net.IntegralBaseNet;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.IntegralListInfo;
import com.obtatec.aora.market.module.SignInResult;
import com.obtatec.aora.integral.util.DES;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralNet {
    
    /**
     * Action tags. Each is passed both to getBaseJSON and to doRequest for the matching call.
     */
    public static final String TAG_LAUNCH_GAME = "LAUNCH_ADD_POINTS";
    public static final String TAG_INSTALL = "INSTALLED_ADD_POINTS";
    public static final String TAG_UPDATE = "UPDATE_ADD_POINTS";
    public static final String TAG_SIGNIN = "ACCOUNT_SIGN_IN";
    public static final String TAG_GET_INTEGRAL_INFO = "POINTS_GET_SCORE";
    public static final String TAG_GET_SCROLL_TIPS = "POINT_SCROLL_DESCRIPTION";
    public static final String TAG_INTEGRAL_LIST = "SUBGAME_SIM_NEW";
    public static final String TAG_GAMES_LIST = "GET_LOCAL_GAMES";
    public static final String TAG = "IntegralNet";

    /**
     * Reports an install event for softId and returns the array from analyUserInfoData, called
     * with mode 0, unchanged. A null response or a parse failure ends in the catch and returns
     * null.
     */
    public static Object[] integralFirstOpen(Context context, UserInfo info, String softId) {
        try {
            JSONObject response = IntegralBaseNet.doRequest(TAG_INSTALL, getInstallRequest(TAG_INSTALL, info, softId));
            DLog.i(TAG, " integralFirstOpen#response " + (response == null ? "null" : response.toString()));
            Object[] obj = AnalysisUserInfo.analyUserInfoData(response, info,0);
            return obj;
        } catch (Exception e) {
            DLog.e(TAG, " #integralFirstOpen#Exception ", e);
        }
        return null;
    }
    

    /**
     * Same flow as integralFirstOpen, differing only in the LAUNCH_ADD_POINTS tag.
     */
    public static Object[] integralPlayGames(Context context, UserInfo info, String softId) {
        try {
            JSONObject response = IntegralBaseNet.doRequest(TAG_LAUNCH_GAME, getInstallRequest(TAG_LAUNCH_GAME, info, softId));
            DLog.i(TAG, " integralFirstOpen#response " + (response == null ? "null" : response.toString()));
            Object[] obj = AnalysisUserInfo.analyUserInfoData(response, info,0);
            return obj;
        } catch (Exception e) {
            DLog.e(TAG, " #integralFirstOpen#Exception ", e);
        }
        return null;
    }

    
    /**
     * Same flow as integralFirstOpen, differing only in the UPDATE_ADD_POINTS tag.
     */
    public static Object[] integralUpdate(Context context, UserInfo info, String softId) {
        try {
            JSONObject response = IntegralBaseNet.doRequest(TAG_UPDATE, getInstallRequest(TAG_UPDATE, info, softId));
            DLog.i(TAG, " integralFirstOpen#response " + (response == null ? "null" : response.toString()));
            Object[] obj = AnalysisUserInfo.analyUserInfoData(response, info, 0);
            return obj;
        } catch (Exception e) {
            DLog.e(TAG, " #integralFirstOpen#Exception ", e);
        }
        return null;
    }
    
    /**
     * Unpacks the first four slots of the parsed array in a fixed order: an Integer result code,
     * the UserInfo, a String message and an Integer auto-login flag. A shorter array or different
     * types throw, and the method then returns null.
     */
    public static SignInResult integralSignIn(Context context, UserInfo info) {
    	try {
    		JSONObject response = IntegralBaseNet.doRequest(TAG_SIGNIN, getSignInRequestData(TAG_SIGNIN, info));
    		DLog.i(TAG, " integralSignIn#response " + (response == null ? "null" : response.toString()));
    		Object[] obj = AnalysisUserInfo.analyUserInfoData(response, info, 0);
    		SignInResult result = new SignInResult();
    		result.setResultcode((Integer)obj[0]);
    		result.setInfo((UserInfo)obj[1]);
    		result.setMsg((String) obj[2]);
    		result.setIsAutoLogin((Integer)obj[3]);
    		
    		// CAI_DAN and CAI_DAN_SCORE are optional and are copied only when present. Otherwise
    		// the result keeps its defaults.
    		if(response.has("CAI_DAN")){
    			String caidanMsg = response.getString("CAI_DAN");
            	result.setCaidanMsg(caidanMsg);
            }
            
            if(response.has("CAI_DAN_SCORE")){
            	int caidanCoin = response.getInt("CAI_DAN_SCORE");
            	result.setCaidanCoin(caidanCoin);
            }
            
			return result;
    	} catch(Exception e) {
    		DLog.e(TAG, " #integralSignIn#Exception ", e);
    	}
    	return null;
    }

    /**
     * Returns the three strings from parseIntegralInfo, or null on any failure.
     */
    public static String[] getIntegralByIMEI(String imei) {
        try {
            JSONObject response = IntegralBaseNet.doRequest(TAG_GET_INTEGRAL_INFO, requestIntegralInfoData(TAG_GET_INTEGRAL_INFO, imei));
            DLog.i(TAG, " getIntegralByIMEI#response " + (response == null ? "null" : response.toString()));
            return parseIntegralInfo(response);
        } catch (Exception e) {
            DLog.e(TAG, " #getIntegralByIMEI#Exception ", e);
        }
        return null;
    }
    
    /**
     * Sent through BaseNet.doRequest rather than IntegralBaseNet, unlike the per-user reward
     * calls.
     */
    public static List<IntegralListInfo> getIntegralList(Context context, int start, int size) {
        try {
            JSONObject response = BaseNet.doRequest(TAG_INTEGRAL_LIST, getIntegralListRequest(context, start, size));
            DLog.i(TAG, " getIntegralList#response " + (response == null ? "null" : response.toString()));
            return parseIntegralListItems(response);
        } catch (Exception e) {
            DLog.e(TAG, " #getIntegralByIMEI#Exception ", e);
        }
        return null;
    }

    public static String getIntegralTips() {
        try {
            JSONObject response = IntegralBaseNet.doRequest(TAG_GET_SCROLL_TIPS, getIntegralTipsRequestData());
            DLog.i(TAG, " getIntegralByIMEI#response " + (response == null ? "null" : response.toString()));
            return parseTips(response);
        } catch (Exception e) {
            DLog.e(TAG, " #getIntegralByIMEI#Exception ", e);
        }
        return null;
    }

    /**
     * The IMEI goes at the top level of the request and is not wrapped in ENCRY_DATA.
     */
    private static JSONObject requestIntegralInfoData(String act, String imei) throws Exception {
        JSONObject root = BaseNet.getBaseJSON(act);
        root.put("IMEI", imei);
        return root;
    }

    private static JSONObject getIntegralTipsRequestData() throws Exception {
        JSONObject root = BaseNet.getBaseJSON(TAG_GET_SCROLL_TIPS);
        return root;
    }
    
    /**
     * Paging values and the identity of the default stored user all go inside the encrypted block.
     */
    private static JSONObject getIntegralListRequest(Context context, int start, int size) throws Exception {
        JSONObject root = BaseNet.getBaseJSON(TAG_INTEGRAL_LIST);
        JSONObject data = new JSONObject();
        data.put("INDEX_START", start);
        data.put("INDEX_SIZE", size);
        data.put("MODEL", Build.MODEL);

        UserInfo info = UserStorage.getDefaultUserInfo(context);
        data.put("ID", info.getID());
        data.put("HAND_KEY", info.getHAND_KEY());
        data.put("FLAG", info.getUSER_TYPE_FLAG());
        data.put("USER_ID", info.getUSER_NAME());
        data.put("IMEI", DataCollectUtil.getImei());
        root.put("ENCRY_DATA", DES.desEncrypt(data.toString()));
        return root;
    }
    
    /**
     * Shared by the install, launch and update calls. Only act and SOFT_ID vary between them.
     */
    private static JSONObject getInstallRequest(String act, UserInfo info, String softId) throws Exception {
        JSONObject root = BaseNet.getBaseJSON(act);
        JSONObject data = new JSONObject();
        data.put("ID", info.getID());
        data.put("SOFT_ID", softId);
        data.put("HAND_KEY", info.getHAND_KEY());
        data.put("FLAG", info.getUSER_TYPE_FLAG());
        data.put("USER_ID", info.getUSER_NAME());
        data.put("MODEL", Build.MODEL);
        data.put("IMEI", DataCollectUtil.getImei());
        DLog.i(TAG, " #getInstallRequest#data before DES");
        root.put("ENCRY_DATA", DES.desEncrypt(data.toString()));
        return root;
    }
    
    /**
     * Like getInstallRequest but without SOFT_ID, and with a fixed VERSION_CODE of 5200.
     */
    private static JSONObject getSignInRequestData(String act, UserInfo info) throws Exception {
        JSONObject root = BaseNet.getBaseJSON(act);
        JSONObject data = new JSONObject();
        data.put("ID", info.getID());
        data.put("VERSION_CODE", 5200);
        data.put("HAND_KEY", info.getHAND_KEY());
        data.put("FLAG", info.getUSER_TYPE_FLAG());
        data.put("USER_ID", info.getUSER_NAME());
        data.put("MODEL", Build.MODEL);
        data.put("IMEI", DataCollectUtil.getImei());
        root.put("ENCRY_DATA", DES.desEncrypt(data.toString()));
        return root;
    }
    
    /**
     * Fixed slot order: 0 is SIGNIN, 1 is SCORE and 2 is CONTINU_DAYS. A missing key throws, and
     * getIntegralByIMEI then returns null.
     */
    private static String[] parseIntegralInfo(JSONObject response) throws Exception {
        String ret[] = new String[3];
        ret[0] = response.getString("SIGNIN");
        ret[1] = response.getString("SCORE");
        ret[2] = response.getString("CONTINU_DAYS");
        return ret;
    }
    
    /**
     * An empty DATA value, or the literal text "null", gives null. Otherwise the text is
     * URL-decoded as UTF-8 and each "||" becomes five spaces, so "a%20b||c" turns into "a b
     * c".
     */
    private static String parseTips(JSONObject response) throws Exception {
        String text = response.getString("DATA");
        
        if (!TextUtils.isEmpty(text) && !"null".equals(text)) {
            text = URLDecoder.decode(text, "UTF-8");
            text = text.replaceAll("\\|\\|", "     ");
        } else {
            text = null;
        }
        return text;
    }

    /**
     * Pairs element i of ARRAY with AppInfo i parsed from the same response, matched only by
     * index. The two lists must therefore line up one to one and in the same order.
     */
    private static List<IntegralListInfo> parseIntegralListItems(JSONObject response) throws JSONException {
        JSONArray array = response.getJSONArray("ARRAY");
        List<AppInfo> appInfoList = AnalysisData.analysisJSonList(response.toString());
        List<IntegralListInfo> list = new ArrayList<IntegralListInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            int isInstalled = item.getInt("IS_INSTALLED");
            list.add(new IntegralListInfo(appInfoList.get(i), isInstalled));
        }
        return list;
    }

    /**
     * Sends the installed package names, then copies the current version code and name from
     * installedGames onto each returned app. Every package in the reply is expected to be a key of
     * that map.
     */
    public static ArrayList<AppInfo> getGameList(Map<String, AppInfo> installedGames, int start, int size) {
        try {
            JSONObject response = BaseNet.doRequest(TAG_GAMES_LIST, getGameListRequest(installedGames, start, size));
            DLog.i(TAG, " getIntegralList#response " + (response == null ? "null" : response.toString()));
            ArrayList<AppInfo> list = parseGameListItems(response);
            for (AppInfo appInfo : list) {
            	AppInfo app = installedGames.get(appInfo.getPackageName());
            	appInfo.setCurVersionCode(app.getCurVersionCode());
            	appInfo.setCurVersionName(app.getCurVersionName());
            }
            return list;
        } catch (Exception e) {
            DLog.e(TAG, " #getIntegralByIMEI#Exception ", e);
        }
        return null;
    }

    /**
     * Paging and PACKAGES go at the top level without encryption. The order of the packages
     * follows the map's key iteration.
     */
    private static JSONObject getGameListRequest(Map<String, AppInfo> installedGames, int start, int size) throws Exception{
        JSONObject root = BaseNet.getBaseJSON(TAG_GAMES_LIST);
        root.put("INDEX_START", start);
        root.put("INDEX_SIZE", size);

        JSONArray games = new JSONArray();
        for (String packageName : installedGames.keySet()) {
        	games.put(packageName);
        }
        root.put("PACKAGES", games);
        return root;
    }
    
    /**
     * Parses the whole response again from its string form through AnalysisData.
     */
    private static ArrayList<AppInfo> parseGameListItems(JSONObject response) throws JSONException {
    	ArrayList<AppInfo> list = AnalysisData.analysisJSonList(response.toString());
        return list;
    }
}

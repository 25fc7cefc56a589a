/*
 * Builds JSON requests for the share-list (LX) server calls, sends them through IntegralBaseNet,
 * and turns the JSON replies into AppInfo, LenjoyInfo, LenjoyDetailComment objects or small result
 * arrays. Each public method follows the same path: it gets a base request from
 * BaseNet.getBaseJSON with one of the tag constants, adds its fields, sends it under the same tag,
 * and hands the reply to a private parser. Some calls first build a separate JSONObject, pass its
 * text through DES.desEncrypt, and send the result as ENCRY_DATA inside the base request. The
 * class holds no state of its own. Every public method catches any exception, logs it and returns
 * null (false for the edit-defaults call, nothing for the praise calls), so a single bad field in
 * a reply loses the whole result.
 */
package com.obtatec.aora.market.net;

import android.content.Context;
import android.os.Build;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.IntegralBaseNet;
import com.obtatec.aora.market.control.LenjoyPraiseCache;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.LenjoyDetailComment;
import com.obtatec.aora.market.module.LenjoyDetailInfo;
import com.obtatec.aora.market.module.LenjoyInfo;
import com.obtatec.aora.integral.util.DES;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helper class with no instance state; each public method builds, sends and parses one
 * request on its own.
 */
public class LenjoyNet{
	
	/**
	 * Log tag passed to DLog for every error logged here.
	 */
	private static final String TAG ="LenjoyNet";
	/**
	 * Request tag names: each constant is used twice, once to build the base request and once as
	 * the tag when sending it, so a call's two uses must match.
	 */
	private static final String HP_LENJOY_BOUTIQUE_LIST = "HP_LENJOY_BOUTIQUE_LIST";
	private static final String HP_LENJOY_DETAIL = "LX_DETAIL_INFO";
	private static final String GET_COMMENT_LIST = "LX_COMMENT_LIST";
	private static final String SEND_COMMENT = "LX_COMMENT";
	private static final String HP_SHARE_LIST = "HP_SHARE_LIST";
	private static final String HP_SHARE_GET_INSTALLED_LIST = "HP_SHARE_GET_INSTALLED_LIST";
	private static final String HP_SHARE_DO_PRAISE = "HP_SHARE_DO_PRAISE";
	private static final String HP_SHARE_DO_BAD_PRAISE = "HP_SHARE_DO_BAD_PRAISE";
	private static final String HP_SHARE_GET_PRAISE_LIST = "HP_SHARE_GET_PRAISE_LIST";
	private static final String MY_HP_SHARE_LIST = "MY_HP_SHARE_LIST";
	private static final String DETELET_MY_LX = "DETELET_MY_LX";
	private static final String MY_HP_SHARE_ALL_DATA = "MY_HP_SHARE_ALL_DATA";
	private static final String SCREENSHOTS = "SCREENSHOTS";
	private static final String HP_SHARE_EDITE_DATA = "HP_SHARE_EDITE_DATA";
	private static final String HP_SHARE_APP_DATA = "HP_SHARE_APP_DATA";
	private static final String HP_SHARE_SUBMIT_DATA = "HP_SHARE_SUBMIT_DATA"; 
	
	 /**
     * 传递的format格式  
     * root
     * 	-ARRAY 
     * 	  - PACKAGE_NAME
     * 	  - VERSION_CODE
     *    
     * @param packageList
     * @param model
     * @return
     */
    public static List<AppInfo> checkInstalledList(Map<String, AppInfo> packageList,String model){
		// Any failure in building, sending or parsing ends here and yields null rather than a
		// partial list.
		try{
		    List<AppInfo> lst  = new ArrayList<AppInfo>();
		    
		    // Only apps flagged to show in the installed list go into ARRAY; MODEL is sent next to
		    // it.
		    JSONObject tmp = BaseNet.getBaseJSON(HP_SHARE_GET_INSTALLED_LIST);
		    tmp.put("ARRAY", getJsonArray(packageList));      
		    tmp.put("MODEL", model);
		    JSONObject jo = IntegralBaseNet.doRequestHandleResultCode(HP_SHARE_GET_INSTALLED_LIST, tmp);
		    // The parser fills the empty list created above and returns that same list.
		    lst = parstCheckInstalledListResult(jo, lst,packageList);
		    return lst;
	    }catch(Exception e){
	    	DLog.e(TAG,"checkInstalledList(),excption#",e);
	    }
	    return null;
    }
	
    
    /**
     * 生成需要显示在已安装列表中的包名及版本号数组：
     * "ARRAY":
     * 	 - PACKAGE_NAME
     * 	 - VERSION_CODE
     *   - ......
     *  
     * @param packageList
     * @return
     */
    private static JSONArray getJsonArray(Map<String, AppInfo> packageList)throws Exception{
		// Example: a map holding two apps, only one with isShowInstalledList() true, yields an
		// array with a single {PACKAGE_NAME, VERSION_CODE} entry; an empty map yields an empty
		// array.
		JSONArray jsarr=new JSONArray();
		for(Map.Entry<String, AppInfo> entry : packageList.entrySet()) {
			boolean isShowInstalledList = entry.getValue().isShowInstalledList();
			
			if(isShowInstalledList){
				JSONObject _json = new JSONObject();
				//每个包名信息	
				_json.put("PACKAGE_NAME", entry.getKey());
				_json.put("VERSION_CODE", entry.getValue().getCurVersionCode());
				
				jsarr.put(_json);	
			}
		}
		return jsarr;
	}
    
    
    private static List<AppInfo> parstCheckInstalledListResult(JSONObject jo,List<AppInfo> lst,Map<String, AppInfo> packageList)throws Exception{
	    	// A reply without ARRAY throws, and the caller then returns null.
	    	JSONArray jsonArr=jo.getJSONArray("ARRAY");
	    	
	    	for(int i=0;i<jsonArr.length();i++){
	    		JSONObject tmpjo = jsonArr.getJSONObject(i);
	    		String packageName = tmpjo.getString("PACKAGE_NAME");
	    		// Entries whose package is not a key of the original map are dropped, so the
	    		// result holds only packages the caller asked about, in the server's order.
	    		if(packageList.containsKey(packageName)){
		    		// A new AppInfo is built from the reply instead of updating the caller's map
		    		// value, so the version code and name here are the server's values.
		    		AppInfo info=new AppInfo();
		    		info.setSoftId(tmpjo.getString("ID"));
		    		info.setName(tmpjo.getString("NAME"));
		    		info.setPackageName(tmpjo.getString(("PACKAGE_NAME")));
		    		info.setIconUrl(tmpjo.getString("ICON_URL"));
		    		info.setCurVersionName(tmpjo.getString("VERSION_NAME"));
		    		info.setCurVersionCode(tmpjo.getInt("VERSION_CODE"));
		    		lst.add(info);
	    		}
	    	}
	    	return lst;
    }
    
	
	/**
     * 获取乐享精品列表
     * "INDEX_START" : 
     * "INDEX_SIZE" : 
     * @param indexStart
     * @param indexSize 
     * @param model
     * @param userID
     * @param flag
     */
	public static List<LenjoyInfo> getLenjoyBoutiqueList(int indexStart,int indexSize,String model,String userID,String flag){
		// Pages the featured list by INDEX_START and INDEX_SIZE; any exception leads to a null
		// return.
		try{
			List<LenjoyInfo> resultList=new ArrayList<LenjoyInfo>();
			JSONObject jo=BaseNet.getBaseJSON(HP_LENJOY_BOUTIQUE_LIST);
			jo.put("INDEX_START", indexStart);
			jo.put("INDEX_SIZE", indexSize);
			
			jo.put("MODEL", model);
			jo.put("USER_ID", userID);
			jo.put("FLAG", flag);
			jo = IntegralBaseNet.doRequestHandleResultCode(HP_LENJOY_BOUTIQUE_LIST, jo);
		    resultList= parseLenjoyBoutiqueResult(jo,resultList);
		    
		    return resultList;
		}catch(Exception e){
	    	DLog.e(TAG,"getLenjoyBoutiqueList(),excption#",e);
	    }
		return null;
	}
    
    /**
     * Parses the featured-list reply; the required keys read with getString/getInt throw when
     * missing, which makes the whole call return null.
     */
    private static List<LenjoyInfo> parseLenjoyBoutiqueResult(JSONObject jo, List<LenjoyInfo> list)throws Exception{
		
		JSONArray jsonArr=jo.getJSONArray("ARRAY");
		
		for(int i=0;i<jsonArr.length();i++){
			JSONObject tmpjo=jsonArr.getJSONObject(i);
			
			LenjoyInfo info=new LenjoyInfo();
			info.setType(tmpjo.getInt("TYPE"));
			info.setId(tmpjo.getInt("LX_ID"));
			// Praise and bad-praise flags come from LenjoyPraiseCache for this LX_ID, not from the
			// reply.
			info.setPraise(LenjoyPraiseCache.checkIsCachePraise(info.getId()));
			info.setBadPraise(LenjoyPraiseCache.checkIsCacheBadPraise(info.getId()));
			info.setUserName(tmpjo.getString("USER_NAME"));
			info.setUserSurname(tmpjo.getString("SURNAME"));
			info.setUserIconUrl(tmpjo.getString("PORTRAIT_URL")); 
			info.setUserImei(tmpjo.getString("IMEI"));
			info.setDate(tmpjo.getString("ADD_TIME"));
			info.setTheme(tmpjo.getString("THEME"));
			// The raw count is kept as an int and also turned into a display string below.
			info.setPraiseCountInt(tmpjo.getInt("PRAISE"));
			info.setBadCount(tmpjo.getInt("BAD_PRAISE"));
			info.setCommentCount(tmpjo.getInt("COMMENT_COUNT"));
			info.setBoutique(true);// 进入乐享精品页面的都是精品
			
			// A formatting failure here is logged and leaves only the display count unset; parsing
			// of the item goes on.
			try {
				info.setPraiseCount(StringUtil.getDownloadNumber(info.getPraiseCountInt()+""));
			} catch (Exception e) {
		    	DLog.e(TAG,"parseResult(),excption#赞过的人数数字格式化异常",e);
			}
			
			// Each SHARE_APP_INFO entry becomes an AppInfo added in order to the item's share-app
			// list.
			JSONArray shareAppinfoArr = tmpjo.getJSONArray("SHARE_APP_INFO");
			for(int j=0;j<shareAppinfoArr.length();j++){
				
				JSONObject appObject = shareAppinfoArr.getJSONObject(j);
	    		AppInfo appInfo=new AppInfo();
	    		appInfo.setSoftId(appObject.getString("ID"));
	    		appInfo.setName(appObject.getString("NAME"));
	    		appInfo.setPackageName(appObject.getString(("PACKAGE_NAME")));
	    		appInfo.setDeveloper(appObject.getString("DEVELOPER"));
	    		appInfo.setIconUrl(appObject.getString("ICON_URL"));
	    		appInfo.setDownloadUrl(appObject.getString("APK_URL"));
	    		appInfo.setCurVersionName(appObject.getString("VERSION_NAME"));
				appInfo.setCurVersionCode(appObject.getInt("VERSION_CODE"));
				// Download count and size formatting share one try, so if the count fails the size
				// is not set either, while the rest of the app is kept.
				try {
	    			appInfo.setDownload_region(StringUtil.getDownloadNumber(appObject.getString("DOWNLOAD_COUNT")));
	    			appInfo.setSize(StringUtil.getFormatSize(appObject.getLong("SIZE")));
	    		}catch (Exception e) {
	    	    	DLog.e(TAG,"parseResult(),excption#数字格式化异常",e);
	    		}
	    		info.getShareAppInfos().add(appInfo);
			}
			
			// 类型为0时设置列表标题
			if(info.getType()==0){
				info.setListTitle(tmpjo.getString("TITLE"));
			}
			// 其他类型设置应用截图及其旋转角度
			else{	
			
				// For any TYPE other than 0, SHOT_IMG and SHOT_ROTATE_ANGLE are required here,
				// unlike parseLenjoyItem, which checks for them first.
				info.setAppScreenShortUrl(tmpjo.getString("SHOT_IMG"));
				info.setAppRotateAngle(tmpjo.getInt("SHOT_ROTATE_ANGLE") );
				
			}
			
			list.add(info);
		}
		return list;
	}
    /**
     * Pages the comments of one share item; this uses doRequest, not doRequestHandleResultCode,
     * and any exception is printed and gives null.
     */
    public static ArrayList<LenjoyDetailComment> getLenjoyDetailCommentList(String lxId,int startId,int loadNumber){
		
		try{
			JSONObject jo=BaseNet.getBaseJSON(GET_COMMENT_LIST);
			jo.put("API_VERSION", "6");
			jo.put("LX_ID", lxId);
			jo.put("INDEX_START", startId);
			jo.put("INDEX_SIZE", loadNumber);
			jo = IntegralBaseNet.doRequest(GET_COMMENT_LIST, jo);
			return parseCommentList(jo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取乐享评论的列表
	 * @param jo
	 * @return
	 * @throws Exception
	 */
	private static ArrayList<LenjoyDetailComment> parseCommentList(JSONObject jo)throws Exception{
		// Builds a new list of comments in reply order; an empty ARRAY gives an empty list, a
		// missing one throws.
		JSONArray arr=jo.getJSONArray("ARRAY");
		ArrayList<LenjoyDetailComment> infos=new ArrayList<LenjoyDetailComment>();
		for(int i=0;i<arr.length();i++){
			JSONObject t=arr.getJSONObject(i);
			// All eight fields are required strings; one missing key throws and the whole list is
			// lost.
			LenjoyDetailComment info=new LenjoyDetailComment(t.getString("ID"), 
					t.getString("COMMENT"), 
					t.getString("NAME"),
					t.getString("ACCOUNT_ID"),
					t.getString("REPLY_NAME"),
					t.getString("CREATE_TIME"),
					t.getString("PORTRAIT_URL"),
					t.getString("MODEL"));
			infos.add(info);
		}
		return infos;
	}
	/**
	 * 获取乐享详情
	 * @param lxId
	 * @return
	 */
	public static LenjoyDetailInfo getLenjoyDetailInfo(String lxId){
		// Builds the detail view from one object: the same item fields as the list reply plus a
		// THUMB image list.
		try{
			JSONObject jo=BaseNet.getBaseJSON(HP_LENJOY_DETAIL);
			jo.put("API_VERSION",6);
			jo.put("LX_ID", lxId);
			// The device model is taken from android.os.Build here rather than passed in by the
			// caller.
			jo.put("MODEL", android.os.Build.MODEL);
			
			jo=IntegralBaseNet.doRequestHandleResultCode(HP_LENJOY_DETAIL, jo);
			LenjoyDetailInfo info=new LenjoyDetailInfo();
			// In this reply ARRAY is an object, not an array; it is parsed as a LenjoyInfo with an
			// empty start id, so the optional screenshot rules of parseLenjoyItem apply.
			parseLenjoyItem(info,jo.getJSONObject("ARRAY"),"");
			// THUMB must be present; its strings are copied in order, and an empty array gives an
			// empty image list.
			JSONArray arr = jo.getJSONObject("ARRAY").getJSONArray("THUMB");
			ArrayList<String> list = new ArrayList<String>();
			for(int i=0;i<arr.length();i++){
				list.add(arr.getString(i));
			}
			
			info.setShortCutImgs(list);
			return info;
		}catch(Exception e){
	    	DLog.e(TAG,"getLenjoyDetailInfo(),excption#",e);
		}
		return null;
	}
	/**
	 * 获取软件编辑默认值
	 * @param ctx
	 * @return
	 */
	public static boolean getLenjoyEditDefaultDatas(Context ctx){
		// Returns true only when the reply was parsed and both hint strings were stored in
		// MarketPreferences; any exception gives false.
		try{
			JSONObject jo=BaseNet.getBaseJSON(HP_SHARE_EDITE_DATA);
			jo.put("API_VERSION", 6);
			jo =IntegralBaseNet.doRequestHandleResultCode(HP_SHARE_EDITE_DATA, jo);
			return parseEditDefaultResult(jo, ctx);
		}catch(Exception e){
	    	DLog.e(TAG,"getLenjoyEditDefaultDatas(),excption#",e);
		}
		return false;
	}
    private static boolean parseEditDefaultResult(JSONObject jo,Context ctx) throws JSONException{
	
	    // Both hint lists are stored as single strings joined by the literal separator "lljSplit".
	    MarketPreferences marketpref=MarketPreferences.getInstance(ctx);
	    String listStr = "";
	    JSONArray listHints = jo.getJSONArray("LX_EDIT_LIST_ARRAY");
	    // Example: ["a","b","c"] becomes "alljSplitblljSplitc"; a single entry is stored as is,
	    // and an empty array stores an empty string.
	    for(int i=0;i<listHints.length();i++){
	    	if(i==0){
	    		listStr = listHints.getString(i);
	    	}else{
	    		listStr = listStr + "lljSplit"+listHints.getString(i);
	    	}
	    }
	  
	    // The list hints are stored before the app array is read, so a reply missing
	    // LX_EDIT_APP_ARRAY still leaves the list hints saved while the call returns false.
	    marketpref.setLenjoyListHint(listStr);
	  
	    String appStr = "";
	    JSONArray appHints = jo.getJSONArray("LX_EDIT_APP_ARRAY");
	    for(int i=0;i<appHints.length();i++){
	    	if(i==0){
	    		appStr = appHints.getString(i);
	    	}else{
	    		appStr = appStr + "lljSplit" + appHints.getString(i);
	    	}
	    	
	    }
	    marketpref.setLenjoyAppHint(appStr);
	  
	    return true;
    }
	
	/**
	 * 获取屏幕截图列表
	 * @return
	 */
	public static String[] getScreenShotImgs(String id){
		// Fetches the screenshot URLs for one ID; any exception gives null.
		try{
			JSONObject jo=BaseNet.getBaseJSON(SCREENSHOTS);
			jo.put("ID", id);
			jo =IntegralBaseNet.doRequestHandleResultCode(SCREENSHOTS, jo);
			return parseScreenshotsResult(jo);
		}catch(Exception e){
	    	DLog.e(TAG,"getScreenShotImgs(),excption#",e);
		}
		return null;
	}
    private static String[] parseScreenshotsResult(JSONObject jo)throws JSONException{
	
	    JSONArray arr = jo.getJSONArray("ARRAY");
	    // The result array has exactly as many slots as the reply array, for example three URLs
	    // give a String[3], and an empty reply gives an empty array.
	    String[] imgs=new String[arr.length()];
	    for(int i=0;i<arr.length();i++){
	    	imgs[i]=arr.getString(i);
	    }
	    return imgs;
    }
	
    /**
     * 获取乐享列表
     * @param startId
     * @param size
     * @param model
     * @param userID
     * @param sAccountId
     * @param flag
     * @return
     */
	public static List<LenjoyInfo> getLenjoyList(String startId,
			int size, String model, String userID, String sAccountId,
			String flag) {
		// Pages the general share list by START_ID rather than by index; any exception gives null.
		try {
			List<LenjoyInfo> resultList = new ArrayList<LenjoyInfo>();
			JSONObject jo =BaseNet.getBaseJSON(HP_SHARE_LIST);
			
			jo.put("START_ID", startId);
			jo.put("INDEX_SIZE", size);
			jo.put("MODEL", model);
			jo.put("USER_ID", userID);
			
			jo.put("S_ACCOUNT_ID", sAccountId);
			jo.put("FLAG", flag);
			jo.put("API_VERSION", 6);

			jo = IntegralBaseNet.doRequestHandleResultCode(HP_SHARE_LIST, jo);
			resultList = parseResult(jo, resultList);
			return resultList;
		} catch (Exception e) {
			DLog.e(TAG, "getLenjoyList(),excption#", e);
		}
		return null;
	}
    
    private static List<LenjoyInfo> parseResult(JSONObject jo, List<LenjoyInfo> list)throws Exception{
		// START_ID is read from the reply before the items and stored on each of them, so every
		// item of a page carries the same value.
		String lastId=jo.getString("START_ID");
		
		JSONArray jsonArr=jo.getJSONArray("ARRAY");
		for(int i=0;i<jsonArr.length();i++){
			JSONObject tmpjo=jsonArr.getJSONObject(i);
			
			LenjoyInfo info=new LenjoyInfo();
			parseLenjoyItem(info,tmpjo,lastId);
			list.add(info);
		}
		return list;
	}
    
    /**
     * Fills one item from a reply object; it is shared by the general list and the detail call,
     * and its caller supplies the START_ID to store.
     */
    private static void parseLenjoyItem(LenjoyInfo info,JSONObject tmpjo,String lastId)throws Exception{
    	info.setStartId(lastId);
		info.setType(tmpjo.getInt("TYPE"));
		info.setId(tmpjo.getInt("LX_ID"));
		// Praise flags come from the local LenjoyPraiseCache keyed by the LX_ID just set, so the
		// id must be set first.
		info.setPraise(LenjoyPraiseCache.checkIsCachePraise(info.getId()));
		
		info.setBadPraise(LenjoyPraiseCache.checkIsCacheBadPraise(info.getId()));
		
		info.setUserName(tmpjo.getString("USER_NAME"));
		info.setUserAccountID(tmpjo.getString("ACCOUNT_ID"));
		info.setUserSurname(tmpjo.getString("SURNAME"));
		info.setUserIconUrl(tmpjo.getString("PORTRAIT_URL")); 
		info.setUserImei(tmpjo.getString("IMEI"));
		info.setDate(tmpjo.getString("ADD_TIME"));
		info.setTheme(tmpjo.getString("THEME"));
		info.setBadCount(tmpjo.getInt("BAD_PRAISE"));
		info.setCommentCount(tmpjo.getInt("COMMENT_COUNT"));
		
		// IS_BOUTIQUE 0 marks the item as boutique; any other value clears the flag.
		if(tmpjo.getInt("IS_BOUTIQUE")==0){
			info.setBoutique(true);
		}else{
			info.setBoutique(false);
		}
		info.setPraiseCountInt(tmpjo.getInt("PRAISE"));
		
		
		// A formatting failure only leaves the display praise count unset; the item is still
		// built.
		try {
			info.setPraiseCount(StringUtil.getDownloadNumber(info.getPraiseCountInt()+""));
		} catch (Exception e) {
	    	DLog.e(TAG,"parseLenjoyItem(),excption#赞过的人数数字格式化异常",e);
		}
		

		
		// Each SHARE_APP_INFO entry is required to carry all the keys read below; one missing key
		// throws and loses the whole item.
		JSONArray shareAppinfoArr = tmpjo.getJSONArray("SHARE_APP_INFO");
		for(int j=0;j<shareAppinfoArr.length();j++){
			
			JSONObject appObject = shareAppinfoArr.getJSONObject(j);
    		AppInfo appInfo=new AppInfo();
    		appInfo.setSoftId(appObject.getString("ID"));
    		appInfo.setName(appObject.getString("NAME"));
    		appInfo.setPackageName(appObject.getString(("PACKAGE_NAME")));
    		appInfo.setDeveloper(appObject.getString("DEVELOPER"));
    		appInfo.setIconUrl(appObject.getString("ICON_URL"));
    		appInfo.setDownloadUrl(appObject.getString("APK_URL"));
    		appInfo.setCurVersionName(appObject.getString("VERSION_NAME"));
			appInfo.setCurVersionCode(appObject.getInt("VERSION_CODE"));
			// Count and size are formatted in one try, so a failure on the count skips the size as
			// well.
			try {
    			appInfo.setDownload_region(StringUtil.getDownloadNumber(appObject.getString("DOWNLOAD_COUNT")));
    			appInfo.setSize(StringUtil.getFormatSize(appObject.getLong("SIZE")));
    		}catch (Exception e) {
    	    	DLog.e(TAG,"parseLenjoyItem(),excption#数字格式化异常",e);
    		}
    		info.getShareAppInfos().add(appInfo);
		}
		
		// 类型为0时设置列表标题
		if(info.getType()==0){
			info.setListTitle(tmpjo.getString("TITLE"));
		}
		// 其他类型在字段存在时设置应用截图及其旋转角度
		else{	
			if(tmpjo.has("SHOT_IMG")){
				info.setAppScreenShortUrl(tmpjo.getString("SHOT_IMG"));
			}
			
			if(tmpjo.has("SHOT_ROTATE_ANGLE")){
				info.setAppRotateAngle(tmpjo.getInt("SHOT_ROTATE_ANGLE") );
			}
		}
    	
    }
    
	/**
	 * 做赞的接口
	 * @param lxId
	 * @param userId
	 * @param imei
	 * @param model
	 * @param softId
	 */
	public static void doParise(int lxId,String userId,String imei,String model,int softId){
		// The reply is not read; any failure is only logged, so the caller gets no result either
		// way.
		try {
			
			JSONObject jo=BaseNet.getBaseJSON(HP_SHARE_DO_PRAISE);
			jo.put("SHARE_ID", lxId);
			jo.put("PRAISE_USER", userId);
			// The caller's softId is sent in the FLAG field.
			jo.put("FLAG", softId);
			jo.put("IMEI", imei);
			
			jo.put("MODEL", model);
			IntegralBaseNet.doRequestHandleResultCode(HP_SHARE_DO_PRAISE, jo);
		} catch (Exception e) {
	    	DLog.e(TAG,"doParise(),excption#",e);
		}
	}
	
	/**
	 * 做踩的接口
	 * @param lxId
	 * @param userId
	 * @param imei
	 * @param model
	 * @param softId
	 */
	public static void doBadParise(int lxId,String userId,String imei, String model, int softId) {
		// Same request shape as doParise with the bad-praise tag; the reply is not read and
		// failures are only logged.
		try {
		
			JSONObject jo = BaseNet.getBaseJSON(HP_SHARE_DO_BAD_PRAISE);
			jo.put("SHARE_ID", lxId);
			jo.put("PRAISE_USER", userId);
			jo.put("FLAG", softId);
			jo.put("IMEI", imei);
			
			jo.put("MODEL", model);
			IntegralBaseNet.doRequestHandleResultCode(HP_SHARE_DO_BAD_PRAISE,jo);
		} catch (Exception e) {
	    	DLog.e(TAG,"doBadParise(),excption#",e);
		}
	}
	
	/**
	 * 发送乐享评论
	 * @param ctx
	 * @param lxId
	 * @param comment
	 * @param replyId
	 * @param replyAccountId
	 * @return
	 */
	public static Object[] sendComment(Context ctx,String lxId,String comment,String replyId,String replyAccountId){
		// Returns {true, new comment ID} or {false, server MSG}; an exception, including one from
		// a missing user record, gives null.
		try{
			// The stored user supplies FLAG, USER_ID and ID; if this returns null, the first
			// dereference throws and the call returns null.
			UserInfo ui = UserStorage.getDefaultUserInfo(ctx);
			JSONObject jo=BaseNet.getBaseJSON(SEND_COMMENT);
			// The tag is also put into the body as TAG, in addition to what getBaseJSON adds.
			jo.put("TAG", SEND_COMMENT);
			jo.put("API_VERSION", 6);
			jo.put("LX_ID", lxId);
			jo.put("REPLY_ID", replyId);
			jo.put("REPLY_ACCOUNT_ID",replyAccountId);
		
			jo.put("COMMENT", comment);
			jo.put("MODEL", android.os.Build.MODEL);
			
			jo.put("FLAG", ui.getUSER_TYPE_FLAG());	
			jo.put("USER_ID", ui.getUSER_NAME());
			jo.put("ID", ui.getID());
			jo.put("IMEI", DataCollectUtil.getImei());
			// doRequest is used here, so replies with a non-zero RESULT_CODE still reach the
			// parser and yield the false result with MSG.
			return parstSendCommentResult(IntegralBaseNet.doRequest(SEND_COMMENT, jo));
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取当前用户所有的乐享信息
	 * 返回用户的：1.赞过的乐享数量  2.发乐享的数量
	 * @param accountId
	 * @param softID
	 * @return
	 */
	public static int[] getUserLenjoyAllInfo(String accountId,long softID){
		// Returns {praise count, share count}, or null when RESULT_CODE is non-zero or any step
		// throws.
		try{
			JSONObject jo = BaseNet.getBaseJSON(MY_HP_SHARE_ALL_DATA);
			jo.put("ACCOUNT_ID", accountId);
			jo.put("ID", softID);
			return parstUserLenjoyAllInfoResult(IntegralBaseNet.doRequestHandleResultCode(MY_HP_SHARE_ALL_DATA, jo));
		}catch(Exception e){
	    	DLog.e(TAG,"getUserLenjoyAllInfo(),excption#",e);
		}
		return null;
	}
	/**
	 * Only RESULT_CODE 0 builds the array; for example a reply with SHARE_PRAISE_COUNT 4 and
	 * SHARE_COUNT 2 gives {4, 2}.
	 */
	private static int[] parstUserLenjoyAllInfoResult(JSONObject jo)throws Exception{
		int resultCode=jo.getInt("RESULT_CODE");
		int[] res=null;
		if(resultCode==0){
			res=new int[2];
			res[0]=jo.getInt("SHARE_PRAISE_COUNT");
			res[1]=jo.getInt("SHARE_COUNT");	
		}
		return res;
	}
	
	/**
	 * 获取我已赞的软件
	 * @param userId
	 * @param softId
	 * @param model
	 * @param handKey
	 * @param indexStart
	 * @param indexSize
	 * @return
	 */
	public static List<AppInfo> getPraisedAppInfos(String userId,int softId,String model,String handKey,int indexStart,int indexSize){
		// The user fields go into a plain JSONObject that is encrypted as a whole; only the outer
		// base request, carrying ENCRY_DATA, is sent as is.
		try{
			List<AppInfo> infos = new ArrayList<AppInfo>();
			JSONObject jo = new JSONObject();
			jo.put("USER_ID", userId);
			jo.put("FLAG", softId);
			jo.put("MODEL", model);
			jo.put("HAND_KEY", handKey);
			jo.put("INDEX_START", indexStart);
			jo.put("INDEX_SIZE", indexSize);
            String desString = jo.toString();
            // The whole inner JSON text is encrypted, so the server receives no user field in
            // plain form, only ENCRY_DATA.
            String desJo = DES.desEncrypt(desString);//加密之后的json数据
            JSONObject jo2 = BaseNet.getBaseJSON(HP_SHARE_GET_PRAISE_LIST);
            jo2.put("ENCRY_DATA", desJo);

            jo2 = IntegralBaseNet.doRequestHandleResultCode(HP_SHARE_GET_PRAISE_LIST, jo2);
			infos = parstPrisedResult(jo2, infos);
			return infos;
		}catch(Exception e){
	    	DLog.e(TAG,"getPraisedAppInfos(),excption#",e);
		}
		return null;
	}
	/**
	 * Appends one AppInfo per ARRAY entry to the list passed in; INTRO is required here, unlike
	 * the other app parsers.
	 */
	private static List<AppInfo> parstPrisedResult(JSONObject jo,List<AppInfo> infos)throws Exception{
		JSONArray arr= jo.getJSONArray("ARRAY");
		for(int i=0;i<arr.length();i++){
			JSONObject tmp=arr.getJSONObject(i);
			AppInfo info=new AppInfo();
			info.setSoftId(tmp.getString("ID"));
			info.setName(tmp.getString("NAME"));
			info.setPackageName(tmp.getString("PACKAGE_NAME"));
			info.setDeveloper(tmp.getString("DEVELOPER"));
			info.setIconUrl(tmp.getString("ICON_URL"));
			info.setDownloadUrl(tmp.getString("APK_URL"));
			info.setCurVersionName(tmp.getString("VERSION_NAME"));
			info.setCurVersionCode(tmp.getInt("VERSION_CODE"));
			info.setDescribe(tmp.getString("INTRO"));
			// Formatting failures for count or size are logged and the app is still added.
			try {
				info.setDownload_region(StringUtil.getDownloadNumber(tmp.getString("DOWNLOAD_COUNT")));
				info.setSize(StringUtil.getFormatSize(tmp.getLong("SIZE")));
			} catch (Exception e) {
		    	DLog.e(TAG,"parstPrisedResult(),数字格式化异常excption#",e);
			}
			infos.add(info);
		}
		return infos;
	}
	
	/**
	 * 获取我发布的乐享列表
	 * @param userId
	 * @param softId
	 * @param model
	 * @param handKey
	 * @param indexStart
	 * @param indexSize
	 * @return
	 */
	public static List<LenjoyInfo> getMyLenjoyInfos(String userId,int softId,String model,String handKey,int indexStart,int indexSize){
		// API_VERSION 7 sits inside the encrypted payload here, whereas the submit calls put it on
		// the outer request.
		try{
			List<LenjoyInfo> lstInfos = new ArrayList<LenjoyInfo>();
			JSONObject jo = new JSONObject();
			jo.put("USER_ID", userId);					
			jo.put("FLAG", softId);
			jo.put("MODEL", model);
			jo.put("HAND_KEY", handKey);
			jo.put("INDEX_START", indexStart);
			jo.put("INDEX_SIZE", indexSize);
			jo.put("API_VERSION", 7);
			String desString = jo.toString();
			String desJo = DES.desEncrypt(desString);//加密之后的json数据
			JSONObject jo2 = BaseNet.getBaseJSON(MY_HP_SHARE_LIST);
			jo2.put("ENCRY_DATA", desJo);
			
			jo2 = IntegralBaseNet.doRequestHandleResultCode(MY_HP_SHARE_LIST, jo2);
			lstInfos = parstMyLenjoyInfosResult(jo2, lstInfos);
			
			return lstInfos;
		}catch(Exception e){
	    	DLog.e(TAG,"getMyLenjoyInfos(),excption#",e);
		}
		return null;
	}
	/**
	 * Parses the user's own items; unlike parseLenjoyItem it reads STATUS and EXPLAIN and does not
	 * read ACCOUNT_ID or set a start id.
	 */
	private static List<LenjoyInfo> parstMyLenjoyInfosResult(JSONObject jo,List<LenjoyInfo> list)throws Exception{
		
		JSONArray jsonArr=jo.getJSONArray("ARRAY");
		for(int i=0;i<jsonArr.length();i++){
			JSONObject tmpjo=jsonArr.getJSONObject(i);
			
			LenjoyInfo info=new LenjoyInfo();
			// LX_ID is set before the praise cache lookups below, which key on it.
			info.setId(tmpjo.getInt("LX_ID"));
			info.setType(tmpjo.getInt("TYPE"));
			info.setPraise(LenjoyPraiseCache.checkIsCachePraise(info.getId()));
			
			info.setBadPraise(LenjoyPraiseCache.checkIsCacheBadPraise(info.getId()));
			
			info.setUserName(tmpjo.getString("USER_NAME"));
			info.setUserSurname(tmpjo.getString("SURNAME"));
			info.setUserIconUrl(tmpjo.getString("PORTRAIT_URL")); 
			info.setUserImei(tmpjo.getString("IMEI"));
			info.setDate(tmpjo.getString("ADD_TIME"));
			info.setTheme(tmpjo.getString("THEME"));
			info.setPraiseCountInt(tmpjo.getInt("PRAISE"));
			info.setState(tmpjo.getInt("STATUS"));
			info.setStateExplain(tmpjo.getString("EXPLAIN"));
			info.setBadCount(tmpjo.getInt("BAD_PRAISE") );
			info.setCommentCount(tmpjo.getInt("COMMENT_COUNT"));
	
			// IS_BOUTIQUE 0 means boutique, as in parseLenjoyItem.
			if(tmpjo.getInt("IS_BOUTIQUE")==0){
				info.setBoutique(true);
			}else{
				info.setBoutique(false);
			}
			
			// A formatting failure only leaves the display praise count unset.
			try {
				info.setPraiseCount(StringUtil.getDownloadNumber(info.getPraiseCountInt()+""));
			} catch (Exception e) {
		    	DLog.e(TAG,"parseResult(),excption#赞过的人数数字格式化异常",e);
			}
			

			
			JSONArray shareAppinfoArr = tmpjo.getJSONArray("SHARE_APP_INFO");
			for(int j=0;j<shareAppinfoArr.length();j++){
				
				JSONObject appObject = shareAppinfoArr.getJSONObject(j);
	    		AppInfo appInfo=new AppInfo();
	    		appInfo.setSoftId(appObject.getString("ID"));
	    		appInfo.setName(appObject.getString("NAME"));
	    		appInfo.setPackageName(appObject.getString(("PACKAGE_NAME")));
	    		appInfo.setDeveloper(appObject.getString("DEVELOPER"));
	    		appInfo.setIconUrl(appObject.getString("ICON_URL"));
	    		appInfo.setDownloadUrl(appObject.getString("APK_URL"));
	    		appInfo.setCurVersionName(appObject.getString("VERSION_NAME"));
				appInfo.setCurVersionCode(appObject.getInt("VERSION_CODE"));
				try {
	    			appInfo.setDownload_region(StringUtil.getDownloadNumber(appObject.getString("DOWNLOAD_COUNT")));
	    			appInfo.setSize(StringUtil.getFormatSize(appObject.getLong("SIZE")));
	    		}catch (Exception e) {
	    	    	DLog.e(TAG,"parseResult(),excption#数字格式化异常",e);
	    		}
	    		info.getShareAppInfos().add(appInfo);
			}
			
			// 类型为0时设置列表标题
			if(info.getType()==0){
				info.setListTitle(tmpjo.getString("TITLE"));
			}
			// 其他类型设置应用截图及其旋转角度
			else{	
				info.setAppScreenShortUrl(tmpjo.getString("SHOT_IMG"));
				info.setAppRotateAngle(tmpjo.getInt("SHOT_ROTATE_ANGLE") );
			}
			
			list.add(info);
		}
		return list;
	}
	
	/**
	 * 删除我的乐享
	 * @param userId
	 * @param softId
	 * @param model
	 * @param handKey
	 * @param visibleLenjoyListId（可见乐享的id）
	 * @return
	 */
	public static Object[] dropMyLenjoy(String userId,int softId,String model,String handKey,int visibleLenjoyListId){
		// Returns {true, fixed success text} or {false, server MSG}; any exception gives null.
		try{
			JSONObject jo = new JSONObject();
			jo.put("USER_ID", userId);
			jo.put("FLAG", softId);
			jo.put("MODEL", model);
			jo.put("HAND_KEY", handKey);
			// The item id goes into the encrypted payload as LX_ID, next to the user fields.
			jo.put("LX_ID", visibleLenjoyListId);
			
			String desString = jo.toString();
			String desJo = DES.desEncrypt(desString);//加密之后的json数据
			
			JSONObject jo2=BaseNet.getBaseJSON(DETELET_MY_LX);
			jo2.put("ENCRY_DATA", desJo);
			
			JSONObject result2= IntegralBaseNet.doRequestHandleResultCode(DETELET_MY_LX, jo2);
			return parstDeleteMylenjoyResult(result2);
		}catch(Exception e){
	    	DLog.e(TAG,"dropMyLenjoy(),excption#",e);
		}
		return null;
	}
	/**
	 * Builds the two-slot result: slot 0 is the Boolean outcome and slot 1 the text to show.
	 */
	private static Object[] parstDeleteMylenjoyResult(JSONObject jo)throws Exception{
		Object[] result=new Object[2];
		int resultCode = jo.getInt("RESULT_CODE");
		if(resultCode==0){
			result[0]=true;
			result[1]="删除成功";
		}else{
			result[0]=false;
			result[1]=jo.getString("MSG");
		}
		return result;
	}
	
	/**
	 * 将编辑好的我的乐享提交至服务器
	 * @param listTitle
	 * @param lxTheme
	 * @param userId
	 * @param deviceFlag
	 * @param deviceModel
	 * @param checksum
	 * @param submitList
	 * @return
	 */
	public static Object[] submitLenjoyData(String listTitle,String lxTheme,String userId,int deviceFlag,String deviceModel,String checksum,List<AppInfo> submitList){
		// Sends a list share: title, theme and the chosen apps, encrypted together; returns {true,
		// success text}, {false, MSG} or null on exception.
		try{
			JSONObject jo = new JSONObject();
			jo.put("TITLE", listTitle);
			jo.put("THEME", lxTheme);
			jo.put("USER_ID", userId);
			jo.put("FLAG", deviceFlag);
			jo.put("MODEL", deviceModel);
			jo.put("HAND_KEY", checksum);
			// Only package name and version code of each chosen app are sent.
			jo.put("SHARE_APPS", getSubmitJsonArray(submitList));
            String desString = jo.toString();
            String desJo = DES.desEncrypt(desString);//加密之后的json数据
            JSONObject jo2 = BaseNet.getBaseJSON(HP_SHARE_SUBMIT_DATA);
            jo2.put("ENCRY_DATA", desJo);
            
            // API_VERSION is added to the outer request after encryption, so it is sent in plain
            // form.
            jo2.put("API_VERSION", 7);
			JSONObject result2 = IntegralBaseNet.doRequestHandleResultCode(HP_SHARE_SUBMIT_DATA, jo2);
			return parstSubmitLenjoyDataResult(result2);
			
		}catch(Exception e){
	    	DLog.e(TAG,"submitLenjoyData(),excption#",e);
		}
		return null;
	}
	/**
	 * Keeps list order; an empty list gives an empty array, and a null list throws, which leads
	 * the caller to return null.
	 */
	private static JSONArray getSubmitJsonArray(List<AppInfo> infos)throws Exception{
		JSONArray jsarr=new JSONArray();
		for(int i=0;i<infos.size();i++){
			AppInfo app=infos.get(i);
			JSONObject jo = new JSONObject();
			jo.put("PACKAGE_NAME", app.getPackageName());
			jo.put("VERSION_CODE", app.getCurVersionCode());
			jsarr.put(jo);
		}
		return jsarr;
	}
	/**
	 * RESULT_CODE 0 gives true with a fixed success text; any other code gives false with the
	 * server's MSG, which must be present or the call returns null.
	 */
	private static Object[] parstSubmitLenjoyDataResult(JSONObject jo)throws Exception{
		Object[] result=new Object[2];
		int resultCode = jo.getInt("RESULT_CODE");
		if(resultCode==0){
			result[0]=true;
			result[1]="提交成功";
		}else{
			result[0]=false;
			result[1]=jo.getString("MSG");
		}
		return result;
	}
	
	/**
	 * On success slot 1 holds the ID of the new comment read from the reply, not a fixed text.
	 */
	private static Object[] parstSendCommentResult(JSONObject jo)throws Exception{
		Object[] result=new Object[2];
		int resultCode = jo.getInt("RESULT_CODE");
		if(resultCode==0){
			result[0]=true;
			result[1]=jo.getString("ID");
		}else{
			result[0]=false;
			result[1]=jo.getString("MSG");
		}
		return result;
	}
	
	/**
	 * 将对软件的编辑内容提交至服务器
	 * @param lxTheme
	 * @param userId
	 * @param deviceFlag
	 * @param deviceModel
	 * @param checksum
	 * @param packageName
	 * @param versionCode
	 * @param localImgUrl
	 * @param imgRotate
	 * @return
	 */
	public static Object[] submitLenjoyAppData(String lxTheme,String userId,int deviceFlag,String deviceModel,String checksum,String packageName,int versionCode,String localImgUrl,float imgRotate){
		// Sends a single-app share: theme, app identity, image path and rotation go into the
		// encrypted payload; returns {true, success text}, {false, MSG} or null.
		try{
			JSONObject jo = new JSONObject();
			jo.put("THEME", lxTheme);
			jo.put("USER_ID", userId);
			jo.put("FLAG", deviceFlag);
			jo.put("MODEL", deviceModel);
			jo.put("HAND_KEY", checksum);
			jo.put("APP_PACKAGE_NAME", packageName);
			jo.put("APP_VERSION_CODE", versionCode);
			jo.put("APP_SHOW_IMG_URL", localImgUrl);
			// The float rotation is stored as a JSON number.
			jo.put("SCREEN_ROTATE_ANGLE",imgRotate);
			String desString = jo.toString();
            String desJo = DES.desEncrypt(desString);//加密之后的json数据
            JSONObject jo2 = BaseNet.getBaseJSON(HP_SHARE_APP_DATA);
            jo2.put("ENCRY_DATA", desJo);
            
            // As in submitLenjoyData, API_VERSION sits on the outer request in plain form.
            jo2.put("API_VERSION", 7);
			JSONObject result2 = IntegralBaseNet.doRequestHandleResultCode(HP_SHARE_APP_DATA, jo2);			
			return parstSubmitLenjoyAppDataResult(result2);
			
		}catch(Exception e){
	    	DLog.e(TAG,"submitLenjoyAppData(),excption#",e);
		}
		return null;
	}
	/**
	 * Same result shape as the other submit call: {true, fixed text} on RESULT_CODE 0, else
	 * {false, MSG}.
	 */
	private static Object[] parstSubmitLenjoyAppDataResult(JSONObject jo)throws Exception{
		Object[] result=new Object[2];
		int resultCode = jo.getInt("RESULT_CODE");
		if(resultCode==0){
			result[0]=true;
			result[1]="提交成功";
		}else{
			result[0]=false;
			result[1]=jo.getString("MSG");
		}
		return result;
	}
	}

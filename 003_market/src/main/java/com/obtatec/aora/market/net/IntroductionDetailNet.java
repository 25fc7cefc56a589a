/*
 * Fetches one app's detail record from the market server, either by package name or by software
 * id, and turns the JSON reply into an AppInfo. Both public methods build a request body from
 * BaseNet's base JSON, post it through the default HttpRequest, record the request timing with
 * DataCollectManager, and then share one parser. The parser fills the required fields first and
 * then several optional lists, most of them in their own try blocks. It also takes the praise
 * state from the local PraiseCache. The public methods return null on any exception that reaches
 * them.
 */
package com.obtatec.aora.market.net;

import com.aora.base.net.BaseNet;
import com.aora.base.net.HttpRequest;
import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.PraiseCache;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.AuthenticateItem;
import com.obtatec.aora.market.module.CategoryInfo;
import com.obtatec.aora.market.module.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * XXX: 应用详情相关请求
 * 
 */
public class IntroductionDetailNet {
    public static final String TAG = "InstroductionDetailNet";
    /**
     * Serves as the request tag for the package-name lookup and as the key under which that
     * request's timing is recorded.
     */
    public final static String INTRODUCTION_PKGNAME = "INTRODUCTION_PKGNAME";
    /**
     * Plays the same two roles for the lookup by software id.
     */
    public final static String INTRODUCTION_CATEGORY = "INTRODUCTION_CATEGORY";

    /**
     * XXX: 根据包名获取应用详情
     * 
     * @param pkgName 包名
     * @return {@link AppInfo}
     */
    public static AppInfo getInstroductionDetailForPackageName(String pkgName) {
        AppInfo info = null;
        try {
            String param = getRequestData(pkgName);
            // The start time is taken before the post and the end time after it returns, so the
            // record covers the network round trip; if startPost throws, no record is added and
            // null is returned.
            long requestTime = System.currentTimeMillis();
            String content = HttpRequest.getDefaultHttpRequest().startPost(
                    param);
            DataCollectManager.addNetRecord(
                    INTRODUCTION_PKGNAME, requestTime, System.currentTimeMillis());
            info = analysisResponseIntroductionDatabyPkgName(content);
        } catch (Exception e) {
            DLog.e(TAG, e);
        }
        return info;
    }
    
    /**
     * XXX: 根据软件ID获取应用详情
     * 
     * @param id 软件ID
     * @return {@link AppInfo}
     */
    public static AppInfo getInstroductionDetailForSoftId(String id) {
        AppInfo info = null;
        try {
            // Same flow as the package-name lookup, except that the request carries ID and the
            // timing is recorded under INTRODUCTION_CATEGORY; the reply goes to the same parser.
            String param = getRequestDataForSoftID(id);
            long requestTime = System.currentTimeMillis();
            String content = HttpRequest.getDefaultHttpRequest().startPost(
                    param);
            DataCollectManager.addNetRecord(
                    INTRODUCTION_CATEGORY, requestTime, System.currentTimeMillis());
            info = analysisResponseIntroductionDatabyPkgName(content);
        } catch (Exception e) {
            DLog.e(TAG, e);
        }
        return info;
    }

    /**
     * XXX: 解析应用详情返回
     * 
     * @param result 接口返回字符串
     * @return {@link AppInfo}
     */
    private static AppInfo analysisResponseIntroductionDatabyPkgName(
            String result) {
        AppInfo info = null;
        try {
            // Only a JSONException is caught here. If the reply is not a JSON object, info is
            // still null; otherwise info comes back holding whatever fields were set before the
            // failing key. Other runtime errors, such as a NumberFormatException from STAR or SIZE
            // or a ClassCastException from a non-string screenshot entry, pass up to the public
            // caller, which then returns null.
            JSONObject jo = new JSONObject(result);
            info = new AppInfo();
            info.setSoftId(jo.getString("ID"));
            info.setName(jo.getString("NAME"));
            info.setPackageName(jo.getString("PACKAGE_NAME"));
            info.setDeveloper(jo.getString("DEVELOPER"));
            // The server value is halved, so "7" becomes 3.5 stars.
            info.setAppStars(Float.parseFloat(jo.getString("STAR")) / 2);
            info.setComment_count(jo.getString("COMMENT_COUNT"));
            // Flag mappings differ by key: FEES "0" means free, SAFETY "0" and ADVERTISING "0" set
            // the satety and notAD flags, and OFFICIAL "1" sets official; any other value gives
            // false.
            info.setFree(jo.getString("FEES").equals("0") ? true : false);
            info.setProulgateTime(jo.getString("PROMULGATE_TIME"));
            info.setUpdateVersionName(jo.getString("VERSION"));
            // SIZE must parse as a long; StringUtil turns it into the display string.
            info.setSize(StringUtil.getFormatSize(Long.parseLong(jo.getString("SIZE"))));
            info.setDescription(jo.getString("DESCRIBE"));
            info.setDownload_region(StringUtil.getDownloadNumber(jo.getString("DOWNLOAD_REGION")));
            info.setIconUrl(jo.getString("ICON"));
            info.setDownloadUrl(jo.getString("APK_URL"));
            info.setIntegral(jo.getInt("INTEGRAL"));
            info.setComment(jo.getString("ALL_START"));
            info.setSatety(jo.getString("SAFETY").equals("0") ? true : false);
            info.setNotAD(jo.getString("ADVERTISING").equals("0") ? true : false);
            info.setOfficial(jo.getString("OFFICIAL").equals("1") ? true : false);
            // SIZE is parsed a second time as a long. A value above Integer.MAX_VALUE is capped
            // at Integer.MAX_VALUE.
            info.setUpdateSoftSize((int) Math.min(Long.parseLong(jo.getString("SIZE")), Integer.MAX_VALUE));
            info.setVirus(jo.getString("VIRUS").equals("1") ? true : false);
            // Here the mapping is inverted: any value except "0", including an empty string, sets
            // plugin to true.
            info.setPlugin(jo.getString("PLUGIN").equals("0") ? false : true);
            info.setPraiseCount(jo.getString("PRAISE_COUNT"));
            // The praise flag comes from the local PraiseCache keyed by package name, not from the
            // reply.
            info.setPraise(PraiseCache.checkIsCachePraise(info
                    .getPackageName()));
            info.setCommented(jo.getString("IS_COMMENTED").equals("1") ? true
                    : false);
            info.setVideoUrl(jo.getString("VIDEO_URL"));
            info.setCpAction(jo.getString("CP_ACTION"));
            info.setWapUrl(jo.getString("WAP_URL"));
            info.setClassify(jo.getInt("PCATID"));

            // When the cache says this device has praised the app, the server count is shown one
            // higher, so "12" becomes "13"; a count that is not an integer stays as the server
            // sent it and is only logged.
            if (info.isPraise()) {
                try {
                    info.setPraiseCount((Integer.parseInt(info.getPraiseCount()) + 1)
                            + "");
                } catch (Exception e) {
                	DLog.e("analysisResponseIntroductionDatabyPkgName", "analysisList#exception =", e);
                }
            }

            // This read has no try of its own, so a missing ALL_SCREENSHOT_URLS key throws
            // JSONException and ends parsing here. That leaves the not-HD screenshot,
            // authentication, catalog, permission and category fields unset. An empty string only
            // leaves screenShotsUrl unset.
            String jsonList = jo.getString("ALL_SCREENSHOT_URLS");
            if (jsonList != null && !jsonList.equals("")) {
                JSONArray imgarrays = new JSONArray(jsonList);
                ArrayList<String> imgList = new ArrayList<String>();
                for (int i = 0; i < imgarrays.length(); i++) {
                    String imgString = (String) imgarrays.get(i);
                    imgList.add(imgString);
                }
                info.setScreenShotsUrl(imgList);
            }
            try {
                // The not-HD screenshots, authentication items, catalog ids and permissions each
                // sit in their own try, so a missing or malformed section is logged and skipped
                // without affecting the others.
                String notHDList = jo.getString("RAR_SCREENSHOT_URLS");
                if (notHDList != null && !notHDList.equals("")) {
                    JSONArray imgarrays = new JSONArray(notHDList);
                    ArrayList<String> imgList = new ArrayList<String>();
                    for (int i = 0; i < imgarrays.length(); i++) {
                        String imgString = (String) imgarrays.get(i);
                        imgList.add(imgString);
                    }
                    info.setScreenShotsUrlNotHD(imgList);
                }
            } catch (Exception e) {
                DLog.d(TAG, "解析清晰图地址列表", e);
            }

            try {
                String jsonAuthenticate = jo.getString("Authenticate");
                // Only null is ruled out here, so an empty string reaches new JSONArray, fails
                // inside this try, and leaves authenticateItems unset.
                if (jsonAuthenticate != null) {
                    List<AuthenticateItem> authenticateItems = new ArrayList<AuthenticateItem>();
                    JSONArray authenticateArrays = new JSONArray(jsonAuthenticate);
                    for (int i = 0; i < authenticateArrays.length(); i++) {
                        JSONObject authenticateJO = (JSONObject) authenticateArrays.get(i);
                        AuthenticateItem authenticateItem = new AuthenticateItem();
                        authenticateItem.setIconUrl(authenticateJO.getString("ico"));
                        authenticateItem.setName(authenticateJO.getString("name"));
                        authenticateItems.add(authenticateItem);
                    }
                    info.setAuthenticateItems(authenticateItems);
                }
            } catch (Exception e) {
                DLog.d(TAG, "解析安全认证列表", e);
            }
            try {
                // These four are set in order, so if CATALOGID parses but a later key is missing,
                // the values already set stay and the rest are skipped.
                info.setClassifyId(jo.getInt("CATALOGID"));
                info.setClassifyName(jo.getString("CATALOG_NAME"));
                info.setClassifyThreeId(jo.getInt("CATALOG_SUB_ID"));
                info.setClassifyThreeName(jo.getString("CATALOG_SUB_NAME"));
            } catch (Exception e) {
                DLog.d(TAG, "解析二、三级分类", e);
            }

            try {
                String jsonPermission = jo.getString("PERMISSION");
                if (jsonPermission != null && !jsonPermission.equals("")) {
                    List<PermissionInfo> permissionItems = new ArrayList<PermissionInfo>();
                    JSONArray permissionArrays = new JSONArray(jsonPermission);
                    for (int i = 0; i < permissionArrays.length(); i++) {
                        JSONObject permissionJO = (JSONObject) permissionArrays.get(i);
                        PermissionInfo permissionInfo = new PermissionInfo();
                        permissionInfo.setPermissionTitle(permissionJO.getString("TITLE"));
                        permissionInfo.setPermissionDescrible(permissionJO.getString("DESCRIBLE"));
                        permissionItems.add(permissionInfo);
                    }
                    info.setPermission(permissionItems);
                }
            } catch (Exception e) {
                DLog.d(TAG, "解析权限列表", e);
            }

            // This read is also outside any inner try, but it is the last step, so a missing
            // CATEGORY_3_ARRAY ends parsing only after every other field has been set.
            String classifyList = jo.getString("CATEGORY_3_ARRAY");
            if (classifyList != null && !classifyList.equals("")) {
                List<CategoryInfo> infos = new ArrayList<CategoryInfo>();
                JSONArray jsonClassify = new JSONArray(classifyList);
                for (int i = 0; i < jsonClassify.length(); i++) {
                    JSONObject categoryJSON = (JSONObject) jsonClassify.get(i);
                    CategoryInfo categoryInfo = new CategoryInfo();
                    categoryInfo.setSortId(categoryJSON.getString("ID"));
                    categoryInfo.setSortName(categoryJSON.getString("NAME"));
                    infos.add(categoryInfo);
                }
                info.setClassifyThree(infos);
            }

        } catch (JSONException e) {
            // a partly filled info is still returned
            DLog.e(TAG, e + "");
        }
        return info;
    }

    /**
     * XXX: 获取接口请求数据
     * 
     * @param pkgName 包名
     * @return
     */
    private static String getRequestData(String pkgName) {
        String param = "";
        try {
            // Starts from the base JSON that BaseNet builds for this tag, then adds the package
            // name and API_VERSION 6. On JSONException the empty string is returned, and the
            // caller still posts it.
            JSONObject jo = BaseNet.getBaseJSON(INTRODUCTION_PKGNAME);
            jo.put("PACKAGE_NAME", pkgName);
            jo.put("API_VERSION", 6);
            param = jo.toString();
        } catch (JSONException e) {
            DLog.e(TAG, "getRequestData#", e);
        }
        return param;
    }

    /**
     * XXX: 获取接口请求数据
     * 
     * @param id 软件id
     * @return
     */
    private static String getRequestDataForSoftID(String id) {
        String param = "";
        try {
            JSONObject jo = BaseNet.getBaseJSON(INTRODUCTION_CATEGORY);
            // TAG is also put explicitly; JSONObject.put overwrites an existing key, so this
            // replaces any TAG value getBaseJSON already set.
            jo.put("TAG", INTRODUCTION_CATEGORY);
            jo.put("ID", id);
            jo.put("API_VERSION", 6);
            param = jo.toString();
        } catch (JSONException e) {
            DLog.e(TAG, "getRequestData#", e);
        }
        return param;
    }
}

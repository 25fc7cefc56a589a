/*
 * Parses market-server JSON strings into model objects for mixed recommendation lists.
 * analysisJSonList walks RECOMMEND_ARRAY and builds one MixtrueInfo per entry, choosing by its
 * TYPE how to fill it. App-list types pass their ARRAY string to analysisAppList, type 2 passes it
 * to analysisEvent (which also writes onto the same MixtrueInfo), and the remaining types only
 * copy strings. analysisAppList also reads the update map from SoftwareManager and the praise
 * state from PraiseCache to enrich each AppInfo. Most per-field failures are logged and replaced
 * with defaults, while a broken outer structure makes the method return null.
 */
package com.obtatec.aora.market.net;

import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.control.PraiseCache;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.CategoryInfo;
import com.obtatec.aora.market.module.MixtrueInfo;
import com.obtatec.aora.market.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder of static parsers that keep no state between calls; each call builds and returns a new
 * list.
 */
public class AnalysisMixtrueData {

	public static final String TAG = "AnalysisMixtrueData";

    /**
     * Builds one AppInfo per array element, in array order. The keys read with plain getString
     * (ID, ICON_URL, NAME, STAR, VERSION_NAME, PACKAGE_NAME, DOWNLOAD_COUNT, APK_URL, DEVELOPER,
     * PRAISE_COUNT, INTRO) are required: if any of them is missing, the JSONException reaches the
     * outer catch and the whole call returns null instead of a partial list.
     */
    public static ArrayList<AppInfo> analysisAppList(String app) {
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        try {
            // Fetched once before the loop and may be null, which the check further down allows
            // for.
            Map<String, AppInfo> map = SoftwareManager.getInstace().getUpdate_softwaresMap();
            JSONArray array = new JSONArray(app);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String softId = object.getString("ID");
                String iconUrl = object.getString("ICON_URL");
                String softName = object.getString("NAME");
                String starLevel = object.getString("STAR");
                String versionName = object.getString("VERSION_NAME");
                String packageName = object.getString("PACKAGE_NAME");
                String downloadCount = object.getString("DOWNLOAD_COUNT");
                String apkUrl = object.getString("APK_URL");
                // Defaults to 0 when INTEGRAL is missing or is not an integer.
                int vId = 0;
                try {
                    vId = object.getInt("INTEGRAL");
                } catch (Exception e) {
                	DLog.e(TAG, "analysisList#  integral = null", e);
                }
                int softSize = 0;
                float star = 0;
                String offflag = "0";
                // Both parses share one try. If SIZE fails, STAR is never parsed, so star stays 0
                // even when STAR is valid, for example SIZE "abc" with STAR "8".
                try {
                    softSize = Integer.parseInt(object.getString("SIZE"));
                    star = Float.parseFloat(starLevel);
                } catch (Exception e) {
                	DLog.e(TAG, "analysisList#", e);
                }
                try {
                    offflag = object.getString("IS_OFFICIAL");
                } catch (Exception e) {
                	DLog.e(TAG, "analysisList#  offflag = null", e);
                }
                AppInfo appInfo = new AppInfo(-1, softName, packageName, 0, "", versionName, iconUrl, apkUrl, softSize, -1, softId, vId);
                appInfo.setDeveloper(object.getString("DEVELOPER"));
                // The server value is halved, so STAR "7" is stored as 3.5.
                appInfo.setAppStars(star / 2);
                appInfo.setSize(StringUtil.getFormatSize(softSize));
                appInfo.setDownload_region(StringUtil.getDownloadNumber(downloadCount));
                // Only the exact string "1" counts as official. If IS_OFFICIAL is missing, the
                // default "0" gives false.
                appInfo.setOfficial(offflag.equals("1") ? true : false);
                appInfo.setPraiseCount(object.getString("PRAISE_COUNT"));
                appInfo.setRecommendDes(Util.ToDBC(object.getString("INTRO")));
                try {
                    // The numeric ICON_FLAG is mapped through getIconFlagResId. A missing or
                    // non-numeric flag falls back to 0.
                    appInfo.setIconFlag(appInfo.getIconFlagResId(Integer.parseInt(object.getString("ICON_FLAG"))));
                } catch (Exception e) {
                    appInfo.setIconFlag(0);
                    DLog.e("AnalysisData", "analysisList#exception =", e);
                }
                // When the package is in the praise cache, the shown count is the server count
                // plus one, so "41" becomes "42". A non-numeric count is left as it is.
                appInfo.setPraise(PraiseCache.checkIsCachePraise(packageName));
                if (appInfo.isPraise()) {
                    try {
                        appInfo.setPraiseCount((Integer.parseInt(appInfo.getPraiseCount()) + 1) + "");
                    } catch (Exception e) {
                    	DLog.e("AnalysisData", "analysisList#exception =", e);
                    }
                }
                // One try covers the upgrade flag and all category fields. A failure part way
                // through leaves the later fields unset, but the app is still added below. For
                // example, a missing CATALOG_SUB_ID skips the sub-name and the category tree.
                try {
                    if (map != null && map.containsKey(appInfo.getPackageName())) {
                        AppInfo info = (AppInfo) map.get(appInfo.getPackageName());
                        boolean difflag = info.isDifferenceUpgrade();
                        appInfo.setDifferenceUpgrade(difflag);
                    }
                    
                    appInfo.setClassify(object.getInt("PCATID"));
                    appInfo.setClassifyId(object.getInt("CATALOGID"));
                    appInfo.setClassifyName(object.getString("CATALOG_NAME"));
                	
                    appInfo.setClassifyThreeId(object.getInt("CATALOG_SUB_ID"));
                    appInfo.setClassifyThreeName(object.getString("CATALOG_SUB_NAME"));
                    
                    // CATEGORY_3_ARRAY holds a JSON array encoded as a string. Each element
                    // becomes a CategoryInfo built from its ID and NAME. An empty string leaves
                    // classifyThree unset.
                    String categoryTree = object.getString("CATEGORY_3_ARRAY");
                    if(categoryTree != null && !categoryTree.equals("")){
                    	List<CategoryInfo> tempList = new ArrayList<CategoryInfo>();
                    	JSONArray jsonArray = new JSONArray(categoryTree);
                    	for (int j = 0; j < jsonArray.length(); j++) {
                    		JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                    		CategoryInfo sort = new CategoryInfo();
                    		sort.setSortId(jsonObject.getString("ID"));
                    		sort.setSortName(jsonObject.getString("NAME"));
                    		tempList.add(sort);
                    	}
                    	appInfo.setClassifyThree(tempList);
                    }
                    
                } catch (Exception e) {
                	DLog.e("AnalysisMixTrue", "二三级分类#exception =", e);
                }
                list.add(appInfo);
            }
        } catch (JSONException e) {
        	DLog.e(TAG, "analysisList", e);
            return null;
        }
        return list;
    }

    /**
     * Reads a single JSON object, not an array, and always returns a one-element list on success.
     * It writes IMG and URL onto the caller's MixtrueInfo before parsing the app fields. If a
     * later step fails, the method returns null, but those two fields have already been changed.
     */
    public static ArrayList<AppInfo> analysisEvent(String event, MixtrueInfo info) {
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        try {
            JSONObject object = new JSONObject(event);
            info.setMixThum(object.getString("IMG"));
            info.setMixContent(object.getString("URL"));

            String softId = object.getString("SOFT_ID");
            String iconUrl = object.getString("ICON_URL");
            String softName = object.getString("SOFT_NAME");
            String versionName = object.getString("VERSION_NAME");
            String packageName = object.getString("PACKAGE_NAME");
            String downloadCount = object.getString("DOWNLOAD_COUNT");
            String apkUrl = object.getString("APK_URL");
            // Defaults to -1 here, unlike 0 in analysisAppList. The value is taken from ID, while
            // the software id comes from SOFT_ID.
            int vId = -1;
            try {
                vId = object.getInt("ID");
            } catch (Exception e) {
            	DLog.e(TAG, "analysisEvent#  ID格式不正常", e);
            }
            int softSize = 0;
            try {
                softSize = Integer.parseInt(object.getString("SIZE"));
            } catch (Exception e) {
            	DLog.e(TAG, "analysisEvent#", e);
            }
            // Filled through setters instead of the constructor. The version name and size go into
            // the update fields.
            AppInfo appInfo = new AppInfo();
            appInfo.setSoftId(softId);
            appInfo.setName(softName);
            appInfo.setIconUrl(iconUrl);
            appInfo.setPackageName(packageName);
            appInfo.setDownload_region(StringUtil.getDownloadNumber(downloadCount));
            appInfo.setDownloadUrl(apkUrl);
            appInfo.setUpdateVersionName(versionName);
            appInfo.setSize(StringUtil.getFormatSize(softSize));
            appInfo.setUpdateSoftSize(softSize);
            appInfo.setvId(vId);
            list.add(appInfo);
        } catch (Exception e) {
        	DLog.e(TAG, "analysisEvent##", e);
            return null;
        }
        return list;
    }

    /**
     * An empty RECOMMEND_ARRAY string gives an empty list, and any exception gives null. The
     * nested parsers return null rather than throw, so an entry whose app list fails is still
     * added with null mixInfos.
     */
    public static ArrayList<MixtrueInfo> analysisJSonList(JSONObject jsonObject) {

        ArrayList<MixtrueInfo> list = new ArrayList<MixtrueInfo>();
        try {
            String array = jsonObject.getString("RECOMMEND_ARRAY");
            // The same start index is copied into every entry.
            int mixStart = jsonObject.getInt("INDEX_START");
            if (array == null || array.equals("")) {
                return list;
            }
            JSONArray jsonArray = new JSONArray(array);
            for (int i = 0; i < jsonArray.length(); i++) {
                MixtrueInfo info = new MixtrueInfo();
                JSONObject object = jsonArray.getJSONObject(i);
                info.setMixStart(mixStart);
                info.setMixTitle(object.getString("TITLE"));
                int type = object.getInt("TYPE");
                info.setMixType(type);
                // Types not listed here, such as 3, are still added, but carry only their start
                // index, title and type.
                switch (type) {
                case 0:
                    String content = object.getString("ARRAY");
                    info.setMixInfos(analysisAppList(content));
                    break;
                // Types 1 and 7 carry both an app list and SPECIALID and SPECIAL_IMG values.
                // SPECIAL_URL is optional and is checked with has().
                case 1:
                case 7:
                    String specialArray = object.getString("ARRAY");
                    info.setMixThum(object.getString("SPECIALID"));
                    info.setMixContent(object.getString("SPECIAL_IMG"));
                    info.setMixInfos(analysisAppList(specialArray));
                    if (object.has("SPECIAL_URL")) {
                        info.setMixSuper(object.getString("SPECIAL_URL"));
                    }
                    break;
                case 2:
                    String Strcontent = object.getString("ARRAY");
                    info.setMixInfos(analysisEvent(Strcontent, info));
                    break;
                // Types 4 and 6 carry no app list, so mixInfos is left untouched, and ACTION_PARAM
                // fills the mix id.
                case 4:
                case 6:
                    info.setMixThum(object.getString("URL"));
                    info.setMixContent(object.getString("IMG"));
                    info.setMixId(object.getString("ACTION_PARAM"));
                    break;
                case 5:
                    info.setMixThum(object.getString("ID"));
                    info.setMixContent(object.getString("IMG"));
                    break;
                default:
                    break;
                }
                list.add(info);
            }
        } catch (Exception e) {
        	DLog.e(TAG, "analysisJSonList##", e);
            list = null;
        }
        return list;
    }
}

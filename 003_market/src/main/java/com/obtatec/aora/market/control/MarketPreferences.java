package com.obtatec.aora.market.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.aora.base.util.DLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 市场设置及状态（SharedPreferences "market_preferences"）
 */
public class MarketPreferences {
	private static final String TAG = "MarketPreferences";
	private static final String SPLIT = "lljSplit";
	public static final String DEFAULT_SEARCH_HINT = "搜索应用、游戏";
	private static final String CLEAN_HISTORY = "清除搜索历史";
	private static final int MAX_HISTORY = 10;

	private static MarketPreferences instance;
	private final SharedPreferences sp;
	private final String packageName;

	private MarketPreferences(Context context) {
		sp = context.getSharedPreferences("market_preferences", Context.MODE_PRIVATE);
		packageName = context.getPackageName();
	}

	public static synchronized MarketPreferences getInstance(Context c) {
		if (instance == null) {
			instance = new MarketPreferences(c.getApplicationContext());
		}
		return instance;
	}

	private void putInt(String k, int v) {
		sp.edit().putInt(k, v).commit();
	}

	private void putBoolean(String k, boolean v) {
		sp.edit().putBoolean(k, v).commit();
	}

	private void putString(String k, String v) {
		sp.edit().putString(k, v).commit();
	}

	/** 移动网络下提示的下载大小上限(MB) */
	public int getDownloadMaxSize() {
		return sp.getInt("download_max_size", 10);
	}

	public void setDownloadMaxSize(int mb) {
		putInt("download_max_size", mb);
	}

	/** true: 移动网络下载不限大小 */
	public boolean getDownloadGprslimt() {
		return sp.getBoolean("download_gprs_no_limit", false);
	}

	public void setDownloadGprslimt(boolean noLimit) {
		putBoolean("download_gprs_no_limit", noLimit);
	}

	/** 安装后删除安装包 */
	public Boolean getDeleteDownloadPackage() {
		return Boolean.valueOf(sp.getBoolean("delete_download_package", true));
	}

	public void setDeleteDownloadPackage(boolean v) {
		putBoolean("delete_download_package", v);
	}

	/** 1 不自动更新, 2 WIFI下下载后自动安装, 3 WIFI下静默下载不安装 */
	public int getAutoUpdateType() {
		return sp.getInt("auto_update_type", 1);
	}

	public void setAutoUpdateType(int v) {
		putInt("auto_update_type", v);
	}

	/** 更新提示周期: 0 每天, 1 每周, 其他 不提示 */
	public int getUpdatePointType() {
		return sp.getInt("update_point_type", 0);
	}

	public void setUpdatePointType(int v) {
		putInt("update_point_type", v);
	}

	public long getLastUpdteCpTime() {
		return sp.getLong("last_update_cp_time", 0);
	}

	public void saveUpdteCpTime(long v) {
		sp.edit().putLong("last_update_cp_time", v).commit();
	}

	public int getUpdateCount() {
		return sp.getInt("update_count", 0);
	}

	public void setUpdateCount(int v) {
		putInt("update_count", v);
	}

	public boolean isInUpdateAct() {
		return sp.getBoolean("in_update_act", false);
	}

	public void setInUpdateAct(boolean v) {
		putBoolean("in_update_act", v);
	}

	public boolean isFirstInShowSetUpdateDialog() {
		return sp.getBoolean("first_show_set_update_dialog", true);
	}

	public void setFirstInShowSetUpdateDiaglog(boolean v) {
		putBoolean("first_show_set_update_dialog", v);
	}

	/** 服务器下发的搜索热词(JSON数组文本或逗号分隔)，null或空不覆盖 */
	public void setSearchHint(String v) {
		if (v != null && v.trim().length() > 0) {
			putString("search_hint", v);
		}
	}

	/** 搜索框热词，至少一个 */
	public String[] getSearchHint() {
		List<String> hints = new ArrayList<String>();
		String raw = sp.getString("search_hint", "").trim();
		try {
			JSONArray array = new JSONArray(raw);
			for (int i = 0; i < array.length(); i++) {
				Object o = array.get(i);
				String s = o instanceof JSONObject ? ((JSONObject) o).optString("NAME") : String.valueOf(o);
				if (s.trim().length() > 0) {
					hints.add(s.trim());
				}
			}
		} catch (Exception e) {
			for (String s : raw.split("[,，]")) {
				if (s.trim().length() > 0) {
					hints.add(s.trim());
				}
			}
		}
		if (hints.isEmpty()) {
			hints.add(DEFAULT_SEARCH_HINT);
		}
		return hints.toArray(new String[hints.size()]);
	}

	public String getCurSearchHint() {
		return sp.getString("cur_search_hint", DEFAULT_SEARCH_HINT);
	}

	public void setCurSearchHint(String v) {
		putString("cur_search_hint", v);
	}

	/** 搜索历史，最近的在前 */
	public List<String> getSearcheHistoryList() {
		List<String> list = new ArrayList<String>();
		String raw = sp.getString("search_history", "");
		for (String s : raw.split(SPLIT)) {
			if (s.length() > 0) {
				list.add(s);
			}
		}
		return list;
	}

	/** 搜索历史，末项为“清除”行 */
	public String[] getSearchHistory() {
		List<String> list = getSearcheHistoryList();
		list.add(CLEAN_HISTORY);
		return list.toArray(new String[list.size()]);
	}

	public void addSearchHistory(String keyword) {
		if (keyword == null || keyword.trim().length() == 0) {
			return;
		}
		keyword = keyword.trim().replace(SPLIT, "");
		List<String> list = getSearcheHistoryList();
		list.remove(keyword);
		list.add(0, keyword);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size() && i < MAX_HISTORY; i++) {
			if (i > 0) {
				sb.append(SPLIT);
			}
			sb.append(list.get(i));
		}
		putString("search_history", sb.toString());
	}

	public void cleanSearchHistory() {
		sp.edit().remove("search_history").commit();
	}

	public boolean isSearchAtLocal() {
		return sp.getBoolean("search_at_local", false);
	}

	public void setSearchAtLocal(boolean v) {
		putBoolean("search_at_local", v);
	}

	/** 乐享清单输入框提示，服务器多条时随机取一条 */
	public String getLenjoyListHint() {
		return pickHint(sp.getString("lenjoy_list_hint", ""));
	}

	public void setLenjoyListHint(String v) {
		putString("lenjoy_list_hint", v);
	}

	public String getLenjoyAppHint() {
		return pickHint(sp.getString("lenjoy_app_hint", ""));
	}

	public void setLenjoyAppHint(String v) {
		putString("lenjoy_app_hint", v);
	}

	private String pickHint(String joined) {
		String[] hints = joined.split(SPLIT);
		return hints[(int) (Math.random() * hints.length)];
	}

	public boolean isFirstLenjoyApp() {
		return sp.getBoolean("first_lenjoy_app", true);
	}

	public void setFirstLenjoyApp(boolean v) {
		putBoolean("first_lenjoy_app", v);
	}

	public void setShowLenjoyTab(boolean v) {
		putBoolean("show_lenjoy_tab", v);
	}

	public void setShowNewCall(boolean v) {
		putBoolean("show_new_call", v);
	}

	public void setShowQuestion(boolean v) {
		putBoolean("show_question", v);
	}

	public void setQuestionUrl(String v) {
		putString("question_url", v);
	}

	/** 当前皮肤包名，默认为市场自身 */
	public String getSkinPackageName() {
		return sp.getString("skin_package_name", packageName);
	}

	public void setSkinPackageName(String v) {
		DLog.i(TAG, "setSkinPackageName " + v);
		putString("skin_package_name", v);
	}
}

package com.obtatec.aora.market.net;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首发：按组（如日期）分组的首发软件
 */
public class FirstNet {
	private static final String TAG = "FirstNet";
	public static final String FIRST_PUBLISH_LIST = "FIRST_PUBLISH_LIST";

	/**
	 * @param lastGroup 已显示的最后一组的组名，第一页为"0"
	 * @param indexSize 组数
	 * @return "group_name" 为组名列表，"items" 为各组的软件列表；失败时为 null
	 */
	public static Map<String, Object> getFirstPublishList(String lastGroup, int indexSize, int type) {
		try {
			JSONObject json = BaseNet.getBaseJSON(FIRST_PUBLISH_LIST);
			json.put("LAST_GROUP", lastGroup);
			json.put("INDEX_SIZE", indexSize);
			json.put("TYPE", type);
			json.put("MODEL", android.os.Build.MODEL);
			json = BaseNet.doRequestHandleResultCode(FIRST_PUBLISH_LIST, json);
			List<String> groupName = new ArrayList<String>();
			List<List<AppInfo>> items = new ArrayList<List<AppInfo>>();
			JSONArray groups = json.getJSONArray("ARRAY");
			for (int i = 0; i < groups.length(); i++) {
				JSONObject group = groups.getJSONObject(i);
				ArrayList<AppInfo> apps = AnalysisData.analysisJSonList(group.toString(), "APPS");
				if (apps == null) {
					return null;
				}
				JSONArray appArray = group.getJSONArray("APPS");
				for (int j = 0; j < apps.size(); j++) {
					apps.get(j).setDescribe(appArray.getJSONObject(j).optString("DESCRIBE"));
				}
				groupName.add(group.getString("GROUP_NAME"));
				items.add(apps);
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("group_name", groupName);
			map.put("items", items);
			return map;
		} catch (Exception e) {
			DLog.e(TAG, "getFirstPublishList#", e);
		}
		return null;
	}
}

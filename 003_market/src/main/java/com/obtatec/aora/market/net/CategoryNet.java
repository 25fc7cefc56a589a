package com.obtatec.aora.market.net;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.module.CategoryInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类页：标签和二、三级分类
 */
public class CategoryNet {
	private static final String TAG = "CategoryNet";
	public static final String CATEGORY_TREE = "CATEGORY_TREE";

	/**
	 * @param type 1 应用，2 游戏
	 * @return [0] 为表头标签；其后每项为一个二级分类：[0] 该分类（含图标），[1..] 其三级分类。失败时为 null
	 */
	public static ArrayList<CategoryInfo[]> getClassify(int type) {
		try {
			JSONObject json = BaseNet.getBaseJSON(CATEGORY_TREE);
			json.put("TYPE", type);
			json = BaseNet.doRequestHandleResultCode(CATEGORY_TREE, json);
			ArrayList<CategoryInfo[]> result = new ArrayList<CategoryInfo[]>();
			result.add(parseCategories(null, json.getJSONArray("LABEL_ARRAY")));
			JSONArray array = json.getJSONArray("ARRAY");
			for (int i = 0; i < array.length(); i++) {
				JSONObject group = array.getJSONObject(i);
				CategoryInfo parent = parseCategory(group);
				parent.setSortIcon(group.getString("ICON_URL"));
				result.add(parseCategories(parent, group.getJSONArray("SUB_ARRAY")));
			}
			return result;
		} catch (Exception e) {
			DLog.e(TAG, "getClassify#", e);
		}
		return null;
	}

	private static CategoryInfo[] parseCategories(CategoryInfo parent, JSONArray array) throws JSONException {
		int offset = parent == null ? 0 : 1;
		CategoryInfo[] infos = new CategoryInfo[array.length() + offset];
		if (parent != null) {
			infos[0] = parent;
		}
		for (int i = 0; i < array.length(); i++) {
			infos[i + offset] = parseCategory(array.getJSONObject(i));
		}
		return infos;
	}

	private static CategoryInfo parseCategory(JSONObject jo) throws JSONException {
		CategoryInfo info = new CategoryInfo();
		info.setSortId(jo.getString("ID"));
		info.setSortName(jo.getString("NAME"));
		return info;
	}
}

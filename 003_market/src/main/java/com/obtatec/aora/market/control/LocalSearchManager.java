package com.obtatec.aora.market.control;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.obtatec.aora.market.database.LocalSearchDBHelper;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.net.LocalSearchNet;
import com.obtatec.aora.market.util.HanziToPinyin;

import java.util.ArrayList;

/**
 * 联想词：本地 quick_search.db 不可用时联网查询，结果与本地表同列
 */
public class LocalSearchManager {

	/** 网络联想词游标，列同 LocalSearchDBHelper.columNames；失败返回null */
	public static Cursor getNetSearchData(Context c, String keyword) {
		ArrayList<AppInfo> apps = LocalSearchNet.searchKeyWordAtNet(c, keyword);
		if (apps == null) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(LocalSearchDBHelper.columNames, apps.size());
		for (int i = 0; i < apps.size(); i++) {
			AppInfo app = apps.get(i);
			cursor.addRow(new Object[] { i, app.getSoftId(), app.getName(),
					HanziToPinyin.getPinYin(app.getName()), "", app.getDownload_region(),
					(long) app.getUpdateSoftSize(), app.getPackageName() });
		}
		return cursor;
	}
}

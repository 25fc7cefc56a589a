package com.obtatec.aora.market.gui.application;

import android.content.Context;
import android.content.Intent;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.market.gui.main.MainNewActivity;

/**
 * 下载入口：打开主页的指定分页（0推荐 1游戏 2应用 3活动）
 */
public class DownloadActivity {

	public static void startDownloadAcivity(Context context, DataCollectInfo info, int tab) {
		Intent intent = new Intent(context, MainNewActivity.class);
		intent.putExtra("MAIN_FALG", tab);
		intent.putExtra("DATACOLLECT_INFO", info);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}

package com.obtatec.aora.market.control;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.aora.base.util.DLog;

/**
 * WIFI下按设置自动下载更新包（2 下载后安装，3 只下载），IS_IN 为市场是否在前台
 */
public class AutoUpdateService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean isIn = intent != null && intent.getBooleanExtra("IS_IN", false);
		int type = MarketPreferences.getInstance(this).getAutoUpdateType();
		DLog.i("AutoUpdateService", "autoUpdateType=" + type + " isIn=" + isIn);
		if (type == 2 || type == 3) {
			SoftWareUpdateManager.getInstance().addToDownloadManager(type, !isIn);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

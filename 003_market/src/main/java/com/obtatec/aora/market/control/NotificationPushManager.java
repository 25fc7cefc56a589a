package com.obtatec.aora.market.control;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.aora.base.util.DLog;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.market.module.PopuWindowsPushInfoList;
import com.obtatec.aora.market.net.PopuWindowsNet;
import com.obtatec.aora.market.util.MarketAsyncTask;

/**
 * 联网时取推送：有新推送则缓存（首页图标显示）并发通知，点击打开市场
 */
public class NotificationPushManager {
	private static final int NOTIFY_ID = 6695;
	private static NotificationPushManager instance;
	private boolean checking = false;

	public static synchronized NotificationPushManager getInstance(Context c) {
		if (instance == null) {
			instance = new NotificationPushManager();
		}
		return instance;
	}

	public synchronized void checkForPushNotification(Context c) {
		if (checking) {
			return;
		}
		checking = true;
		final Context context = c.getApplicationContext();
		new MarketAsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				PopuWindowsPushInfoList list = PopuWindowsNet.getPushAppInfos(UserStorage.getDefaultUserInfo(context));
				if (list == null || list.getResultCode() != 0 || list.getPushInfos().isEmpty()) {
					return null;
				}
				String content = list.getPushInfos().get(0).getBannerContent();
				PopuWindowsPushInfoList cache = PopuWindowsStorage.getCachInfo(context);
				boolean isNew = cache.getPushInfos().isEmpty()
						|| !content.equals(cache.getPushInfos().get(0).getBannerContent());
				if (!isNew) {
					return null;
				}
				PopuWindowsStorage.saveCachInfo(context, list, false);
				PopuWindowsStorage.setShowPopIcon(context, true);
				return content;
			}

			@Override
			protected void onPostExecute(String content) {
				checking = false;
				if (content == null) {
					return;
				}
				DLog.i("NotificationPushManager", "new push: " + content);
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				if (intent == null) {
					return;
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pi = PendingIntent.getActivity(context, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				SoftwareManager.showSystemStyleNotifiy(context, "精彩推荐", content, content, pi, NOTIFY_ID);
			}
		}.doExecutor();
	}
}

package com.obtatec.aora.market.control;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.market.gui.download.DownloadManagerActivity;
import com.obtatec.aora.market.gui.manager.SoftwareUpdateActivity;
import com.obtatec.aora.market.module.AppInfo;

/**
 * 更新通知栏的“全部更新”：已下载的更新包安装，其余加入下载；签名不一致的留待更新界面选择
 */
public class UpdateAllReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SoftwareManager sm = SoftwareManager.getInstace();
		SoftWareUpdateManager um = SoftWareUpdateManager.getInstance();
		DownloadManager dm = DownloadManager.shareInstance();
		boolean signDiffer = false;
		for (AppInfo app : sm.getUpdate_softwaresMap().values()) {
			DownloadInfo done = um.checkHadDownloadAPkFile(app.getPackageName());
			DownloadInfo info = dm.queryDownload(app.getPackageName());
			if (done != null) {
				sm.installApp(um.getDownloadManager(), done);
			} else if (!app.isSameSign()) {
				signDiffer = true;
			} else if (info == null) {
				dm.addDownload(app.toDownloadInfo());
			} else if (info.getState() == 3) {
				sm.installApp(dm, info);
			} else {
				dm.addDownload(info);
			}
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(SoftwareManager.UPDATE_NOTIFICATION_ID);
		Intent open = new Intent(context, signDiffer ? SoftwareUpdateActivity.class : DownloadManagerActivity.class);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(open);
	}
}

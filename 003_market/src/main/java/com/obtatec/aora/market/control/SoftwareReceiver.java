package com.obtatec.aora.market.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aora.base.util.DLog;

/**
 * 系统的应用安装、卸载、替换广播转发给SoftwareManager（数据为"package:包名"）
 */
public class SoftwareReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent relay = new Intent();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			relay.setAction(SoftwareManager.ACTION_INSTALLED_SOFTWARE);
			relay.putExtra("install_data", intent.getDataString());
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			relay.setAction(SoftwareManager.ACTION_UNINSTALLED_SOFTWARE);
			relay.putExtra("uninstall_data", intent.getDataString());
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			relay.setAction(SoftwareManager.ACTION_REPLACED_SOFTWARE);
			relay.putExtra("replaced_data", intent.getDataString());
		} else {
			return;
		}
		DLog.i("SoftwareReceiver", action + " " + intent.getDataString());
		context.sendBroadcast(relay);
	}
}

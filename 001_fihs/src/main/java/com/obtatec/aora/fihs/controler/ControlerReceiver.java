/*
 * Restores the hourly controller alarm after a reboot or after this app's package is replaced. The
 * static runControlerMonitor schedules a repeating wake-up broadcast. onReceive calls it only once
 * the controller has recorded its first launch time in the "controler_settings" preferences.
 */
package com.obtatec.aora.fihs.controler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.aora.base.util.DLog;

/**
 * Receive broadcast for monitor controler and send request at hourly.
 */
public class ControlerReceiver extends BroadcastReceiver {
	private static final String TAG = "ControlerReceiver";

	private static void registerCountReceiver(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent in = new Intent("com.obtatec.aora.fihs.fihs.CountBroadcastReceiver.first");
		// The same PendingIntent is cancelled first, so a reschedule replaces any earlier alarm
		// instead of adding one. The first broadcast fires one hour (3,600,000 ms) from now and
		// then repeats hourly.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, in, 0);
		am.cancel(alarmIntent);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3600000L, 3600000L, alarmIntent);
	}
	
	public static void runControlerMonitor(Context context) {
		registerCountReceiver(context);
		DLog.i(TAG, "setAlarm - ControlerService");
		DLog.i("DEBUG", "控制器监测器 - 设置控制器闹钟，闹钟延时(s)：3600, 间隔时(s)：21600");
	}
	
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		DLog.i(TAG, "onReceive - action=" + action);
		SharedPreferences shared = context.getSharedPreferences("controler_settings", Context.MODE_PRIVATE);
		// ControlerService writes first_launch_time on its first run, so no alarm is set before
		// that.
		if (!shared.contains("first_launch_time")) { 
			// 控制器尚未首次运行，不设置闹钟
			return;
		}
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) { // 开机启动成功发出此广播
			DLog.i("DEBUG", "控制器监测器 - 监测到开机，设置控制器闹钟");
			runControlerMonitor(context);
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action) && context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
			// 替换成功发出此广播
			DLog.i("DEBUG", "控制器监测器 - 监测到<" + intent.getData().getSchemeSpecificPart() + ">安装包被替换，设置控制器闹钟");
			// Reached only when the replaced package, the scheme-specific part of the intent data,
			// is this app's own; replacing other apps is ignored.
			runControlerMonitor(context);
			DLog.i(TAG, "onReceive - This App has been replaced");
		}
	}
}

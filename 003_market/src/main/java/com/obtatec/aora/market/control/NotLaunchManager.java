/*
 * Drives a reminder notification from a timer. addAlarm sets a one-shot wake-up alarm that
 * broadcasts ACTION_REPEATE back to this receiver. onReceive re-arms the alarm while
 * GoApkLoginAndRegister.isMarketRunning is set; otherwise it shows a notification whose tap
 * broadcasts ACTION_NOTIFY_CLICK here. That click opens the market's launcher activity with
 * KEY_IS_SHOW_RECOMMEND set to true. addAlarm and removeAlarm build equal PendingIntents, so
 * removeAlarm cancels the alarm that addAlarm set.
 */
package com.obtatec.aora.market.control;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.NotificationCompat;

import com.aora.base.util.DLog;
import com.obtatec.aora.market.GoApkLoginAndRegister;

public class NotLaunchManager extends BroadcastReceiver{
	//未启动通知栏的相关管理逻辑，包括定时器的添加之类的，分为两部分：根据定时器发送未启动通知；通知的点击事件，打开市场后的相关推荐逻辑
	
	private static final int NOTIFY_ID = 6694;
	/**
	 * Request code of the alarm PendingIntent. removeAlarm must use the same value, action and
	 * component to match it and cancel it.
	 */
	private static final int alarmId = 1643;
	public static final String KEY_IS_SHOW_RECOMMEND = "isShowPersonalityRecommend";
	public static final String ACTION_REPEATE = "com.obtatec.aora.market.control.NotLaunchManager.repeate";
	public static final String ACTION_NOTIFY_CLICK = "com.obtatec.aora.market.control.NotLaunchManager.notifyclick";
	/**
	 * 1000 ms × 60 × 60 × 24 × 15 = 1,296,000,000 ms, which is 15 days.
	 */
	private static final long tipTime = 1000l*60*60*24*15;	//第一个通知栏的出发时间，以后就是间隔15天
	public static final int NOTIFY_REQUEST_CODE = 6370;

	public static void addAlarm(Context context) {
		Intent oneIntent = new Intent(context, NotLaunchManager.class);
		oneIntent.setAction(ACTION_REPEATE);
		// FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent. AlarmManager.set
		// replaces an earlier alarm that has an equal PendingIntent, so repeated calls keep a
		// single pending alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, alarmId, oneIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 同本地时区底定时器
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long firstime = System.currentTimeMillis() + tipTime;
		am.set(AlarmManager.RTC_WAKEUP, firstime, sender);
	}

	public static void cancelNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFY_ID);
	}

	private static android.support.v4.app.NotificationCompat.Builder getNotifyBuilder(Context context) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(biz.AR.drawable.icon_notification);
		return builder;
	}
	private static void openMarket(String pkgname, Context context){
		PackageManager pk = context.getPackageManager();
		if(pkgname != null && !pkgname.equals("")){
			try {
				PackageInfo packageInfo = pk.getPackageInfo(pkgname, 0);
				
				Intent resolveIntent = new Intent(Intent.ACTION_MAIN,null);
				resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				resolveIntent.setPackage(packageInfo.packageName);
				// Takes the first launcher activity found. If none matches, next() throws and the
				// catch below logs it, so nothing starts.
				ResolveInfo rl = pk.queryIntentActivities(resolveIntent,0).iterator().next();
				if (rl != null) {
					// className holds the package name; it is the first argument of the
					// ComponentName below.
					String className = rl.activityInfo.packageName;
					String name = rl.activityInfo.name;
					Intent mainIntent = new Intent(Intent.ACTION_MAIN);
					mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					// NEW_TASK is required because the context here comes from a receiver, not an
					// activity.
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mainIntent.putExtra(NotLaunchManager.KEY_IS_SHOW_RECOMMEND, true);
					ComponentName cn = new ComponentName(className, name);
					mainIntent.setComponent(cn);
					context.startActivity(mainIntent);
				}
			} catch (Exception e) {
				DLog.e("NotLaunchManager", "openMarket()#Exception=", e);
			} 
		}
	}

	public static void removeAlarm(Context context) {
		Intent oneIntent = new Intent(context, NotLaunchManager.class);
		oneIntent.setAction(ACTION_REPEATE);
		PendingIntent sender = PendingIntent.getBroadcast(context, alarmId, oneIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	public static void showNotification(Context context) {
		Intent oneIntent = new Intent(context, NotLaunchManager.class);
		oneIntent.setAction(ACTION_NOTIFY_CLICK);
		// A tap does not open an activity directly. It broadcasts ACTION_NOTIFY_CLICK to this
		// receiver under request code NOTIFY_REQUEST_CODE.
		PendingIntent pi =PendingIntent.getBroadcast(context, NOTIFY_REQUEST_CODE, oneIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		SoftwareManager.showSystemStyleNotifiy(context, "温馨提示", "主上，我们为您准备了好玩好用的，快回来易用汇瞧瞧吧", "主上，我们为您准备了好玩好用的，快回来易用汇瞧瞧吧", pi, NOTIFY_ID);
	}
	
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(ACTION_REPEATE)){	// 闹钟广播，通知未启动用户
			// 市场正在运行时不发送通知，重新设置定时器
			if (GoApkLoginAndRegister.isMarketRunning) {
				addAlarm(context);
				return;
			}
			showNotification(context);
		}else if(action.equals(ACTION_NOTIFY_CLICK)){	//通知被点击，打开市场
			// Opens the market's own package through its launcher activity.
			openMarket(context.getPackageName(), context);
		}
	}
	
}

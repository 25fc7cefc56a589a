package com.obtatec.aora.market.control;

import static com.obtatec.aora.market.control.SystemJobsTest.install;
import static com.obtatec.aora.market.control.SystemJobsTest.storeUpdates;
import static com.obtatec.aora.market.control.SystemJobsTest.update;
import static com.obtatec.aora.market.gui.gift.GiftJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import biz.AR;

import com.aora.base.datacollect.BaseCollectManager;
import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.GoApkLoginAndRegister;
import com.obtatec.aora.market.gui.main.MainNewActivity;
import com.obtatec.aora.market.gui.manager.MarketSettingActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInServer;

/** Background updates, the come-back reminder, self-update, skins, promotions, statistics. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	private Application app;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.ensureStarted(18080);
		app = RuntimeEnvironment.getApplication();
		com.obtatec.aora.integral.control.UserManager.instance = null; // listeners left by earlier tests' screens
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		SystemJobsTest.settle();
	}

	private NetworkInfo wifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		return wifi;
	}

	private void top(String activity) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(activity.substring(0, activity.lastIndexOf('.')), activity);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(t));
	}

	private Intent startedActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void wifiUpdatesDownloadInBackgroundAndInstall() throws Exception {
		install(app, "com.example.weather", 1);
		storeUpdates(app, update("com.example.weather", "5", true));
		SystemJobsTest.start(app, false);
		MarketPreferences.getInstance(app).setAutoUpdateType(2);
		top(MainNewActivity.class.getName());
		NetworkInfo wifi = wifi();
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				wifi));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AutoUpdateService.class.getName(), service.getComponent().getClassName());
		assertTrue("market in front", service.getBooleanExtra("IS_IN", false));
		Robolectric.buildService(AutoUpdateService.class, service).create().startCommand(0, 1);
		final DownloadInfo task = SoftWareUpdateManager.getInstance().getDonloadInfo("com.example.weather");
		assertTrue(task.isInstallAfterDownload());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the state turns finished on the download thread; the install follows on the main thread
				return task.getState() == DownloadManager.FINISH && shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		assertTrue(task.getPath().contains("aoramarket/updateApk"));
		Intent installer = startedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(task.getPath(), installer.getData().getPath());
	}

	private static ShadowAlarmManager.ScheduledAlarm reminder(ShadowAlarmManager alarms) {
		ShadowAlarmManager.ScheduledAlarm found = null;
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (NotLaunchManager.ACTION_REPEATE.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				assertNull("one reminder alarm", found);
				found = a;
			}
		}
		return found;
	}

	@Test
	public void comeBackReminderFifteenDaysAfterTheLastStart() throws Exception {
		Robolectric.buildActivity(MainNewActivity.class).setup();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = reminder(alarms);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 15L * 24 * 3600 * 1000) < 60000);

		GoApkLoginAndRegister.isMarketRunning = true;
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull("market in use: no reminder", shadowOf(nm).getNotification(6694));
		assertNotNull("put off again", reminder(alarms));

		GoApkLoginAndRegister.isMarketRunning = false;
		reminder(alarms).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf(nm).getNotification(6694);
		assertEquals("主上，我们为您准备了好玩好用的，快回来易用汇瞧瞧吧", n.tickerText.toString());
		shadowOf(app).clearNextStartedActivities();
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = startedActivity();
		assertEquals(GoApkLoginAndRegister.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra(NotLaunchManager.KEY_IS_SHOW_RECOMMEND, false));
	}

	private void marketVersionOnServer(int vc, boolean force) {
		for (java.util.Map<String, Object> a : server.store.list("market", "ownApps")) {
			if ("com.obtatec.aora.market".equals(a.get("PACKAGE_NAME"))) {
				a.put("VERSION_CODE", vc);
				a.put("VERSION_NAME", vc + ".0");
				a.put("FORCE", force);
			}
		}
	}

	@Test
	public void selfUpdateFromSettingsAndAtStart() throws Exception {
		MarketSettingActivity settings = Robolectric.buildActivity(MarketSettingActivity.class).setup().get();
		settings.findViewById(AR.id.setting_check_update).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogText().contains("已经是最新版本!!");
			}
		});
		try {
			marketVersionOnServer(2, false);
			shadowOf(app).clearNextStartedActivities();
			settings.findViewById(AR.id.setting_check_update).performClick();
			final Intent[] dialog = new Intent[1];
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					dialog[0] = startedActivity();
					return dialog[0] != null;
				}
			});
			assertEquals("2.0", dialog[0].getStringExtra("vn"));
			android.app.Activity d = Robolectric.buildActivity(com.obtatec.aora.market.gui.update.UpdateDialogActivity.class,
					dialog[0]).setup().get();
			assertTrue(SystemJobsTest.hasText(d.getWindow().getDecorView(), "发现新版本 2.0"));
			SystemJobsTest.clickText(d.getWindow().getDecorView(), "立即更新");
			DownloadInfo task = DownloadManager.shareInstance().queryDownload("com.obtatec.aora.market");
			assertTrue(task.getUrl().endsWith("/apk/com.obtatec.aora.market.apk"));

			shadowOf(app).clearStartedServices();
			Robolectric.buildActivity(MainNewActivity.class).setup();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					Intent s = shadowOf(app).peekNextStartedService();
					return s != null && s.getComponent().getClassName().endsWith("FihsDownloadService");
				}
			});
			assertTrue(shadowOf(app).getNextStartedService().getStringExtra("url").endsWith("com.obtatec.aora.market.apk"));
		} finally {
			marketVersionOnServer(1, false);
		}
	}

	@Test
	public void forcedUpdateFoundAtStartOpensTheUpdateScreen() throws Exception {
		marketVersionOnServer(2, true);
		try {
			shadowOf(app).clearNextStartedActivities();
			Robolectric.buildActivity(MainNewActivity.class).setup();
			final Intent[] dialog = new Intent[1];
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					Intent i = startedActivity();
					if (i != null && i.getComponent() != null && i.getComponent().getClassName().endsWith("UpdateDialogActivity")) {
						dialog[0] = i;
					}
					return dialog[0] != null;
				}
			});
			assertEquals(0x30, dialog[0].getIntExtra("itype", 0));
		} finally {
			marketVersionOnServer(1, false);
		}
	}

	private static String dialogText() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return d == null || d.getWindow() == null ? "" : SystemJobsTest.texts(d.getWindow().getDecorView());
	}

	@Test
	public void skinAppliedFromSettingsRestartsTheHome() throws Exception {
		install(app, "com.obtatec.aora.marketskin.blue", 1);
		install(app, "com.obtatec.aora.marketskin.old", 7);
		MarketSettingActivity settings = Robolectric.buildActivity(MarketSettingActivity.class).setup().get();
		final RadioGroup skins = (RadioGroup) settings.findViewById(AR.id.setting_skin);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return skins.getChildCount() > 0;
			}
		});
		assertEquals("other version not offered", 2, skins.getChildCount());
		assertTrue(((RadioButton) skins.getChildAt(0)).isChecked());
		shadowOf(app).clearNextStartedActivities();
		((RadioButton) skins.getChildAt(1)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.obtatec.aora.marketskin.blue", MarketPreferences.getInstance(app).getSkinPackageName());
		assertEquals("com.obtatec.aora.marketskin.blue", MarketSkinManager.SKIN_NAME_DEFAULT);
		Intent main = startedActivity();
		assertEquals(MainNewActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		MarketPreferences.getInstance(app).setSkinPackageName("com.obtatec.aora.marketskin.old");
		MarketSkinManager.getInstance().init(app);
		assertEquals("wrong version: default kept", app.getPackageName(), MarketPreferences.getInstance(app)
				.getSkinPackageName());
		assertEquals(app.getPackageName(), MarketSkinManager.skinContext.getPackageName());
	}

	/** A device user of its own, so the server's once-a-day promotions are new to it. */
	private void guest(long id) {
		UserInfo u = new UserInfo();
		u.setID(id);
		u.setUSER_NAME("guest" + id);
		UserStorage.saveUserInfo(app, u);
		UserStorage.setDefaultUser(app, id);
	}

	private static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void promoIconOnHomeDragsAndOpensThePush() throws Exception {
		guest(7141601L);
		MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
		final ImageView icon = (ImageView) main.findViewById(AR.id.push_icon);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return icon.getVisibility() == View.VISIBLE;
			}
		});
		shadowOf(main).clearNextStartedActivities();
		touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
		touch(icon, MotionEvent.ACTION_MOVE, 60, 90);
		touch(icon, MotionEvent.ACTION_UP, 60, 90);
		assertNull("dragged, not opened", shadowOf(main).getNextStartedActivity());
		assertTrue("place kept", PopuWindowsStorage.getCachXY(app)[1] != 0);
		touch(icon, MotionEvent.ACTION_DOWN, 60, 90);
		touch(icon, MotionEvent.ACTION_UP, 60, 90);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals("com.obtatec.aora.market.action.ExerciseDetailsActivity", opened.getAction());
		assertEquals("the only push shown: icon gone", View.GONE, icon.getVisibility());
		assertFalse(PopuWindowsStorage.isShowPopIcon(app));
	}

	@Test
	public void promoPushNotifiedOnceOnNetworkChange() throws Exception {
		guest(7141602L);
		SystemJobsTest.reset(NotificationPushManager.class, "instance");
		top("com.example.launcher.Home");
		NetworkInfo wifi = wifi();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				wifi));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getNotification(6695) != null;
			}
		});
		assertEquals("本周热门游戏，一键安装", shadowOf(nm).getNotification(6695).tickerText.toString());
		assertTrue(PopuWindowsStorage.isShowPopIcon(app));
		nm.cancelAll();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				wifi));
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("nothing new", shadowOf(nm).getNotification(6695));
	}

	@SuppressWarnings("unchecked")
	private static int records(String key, String value) throws Exception {
		Field f = BaseCollectManager.class.getDeclaredField("records");
		f.setAccessible(true);
		int n = 0;
		for (JSONObject o : (List<JSONObject>) f.get(null)) {
			n += value.equals(o.optString(key)) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void statisticsRecordScreensAndEachHotspotOnce() throws Exception {
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("0a:14:14:00:00:01");
		shadowOf(wm).setConnectionInfo(info);
		Robolectric.buildActivity(MainNewActivity.class).setup();
		Robolectric.buildActivity(MainNewActivity.class).setup();
		assertEquals(1, records("wifi_bssid", "0a:14:14:00:00:01"));

		int before = records("action", "71");
		Intent i = new Intent(app, MarketSettingActivity.class);
		i.putExtra("DATACOLLECT_INFO", new DataCollectInfo("71", "8", "4", "1", ""));
		Robolectric.buildActivity(MarketSettingActivity.class, i).setup();
		assertEquals(before + 1, records("action", "71"));
	}
}

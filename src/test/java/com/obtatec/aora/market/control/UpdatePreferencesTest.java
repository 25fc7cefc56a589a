package com.obtatec.aora.market.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.market.database.SoftwareManagerDB;
import com.obtatec.aora.market.module.AppInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The update-prompt period, its time stamp and the auto-update type, as UpdateCountReceiver and AutoUpdateService use them. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePreferencesTest {
	private static final long DAY = 24L * 60 * 60 * 1000;
	private Application app;
	private MarketPreferences prefs;
	private NetworkInfo wifi;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		for (Class<?> c : new Class<?>[] { SoftwareManager.class, MarketPreferences.class, SoftWareUpdateManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.a";
		pi.versionName = "1.0";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		shadowOf(app.getPackageManager()).installPackage(pi);
		AppInfo a = new AppInfo();
		a.setPackageName("com.example.a");
		a.setName("A");
		a.setSoftId("7");
		a.setDownloadUrl("http://127.0.0.1:1/a.apk");
		a.setPromptUpgreade(true);
		Map<String, AppInfo> rows = new HashMap<String, AppInfo>();
		rows.put(a.getPackageName(), a);
		SoftwareManagerDB db = new SoftwareManagerDB(app);
		db.insertList(rows);
		db.close();
		DownloadManager.shareInstance().init(app, "download_test.db", "aoramarket/download");
		SoftwareManager.getInstace().init(app);
		prefs = MarketPreferences.getInstance(app);
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(home));
	}

	private void networkChanged() {
		Intent i = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		i.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi);
		new UpdateCountReceiver().onReceive(app, i);
	}

	private boolean notified() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(SoftwareManager.UPDATE_NOTIFICATION_ID) != null;
	}

	@Test
	public void updatePromptFollowsPeriodAndStamp() {
		assertEquals(0, prefs.getUpdatePointType());
		shadowOf(app).clearStartedServices();
		networkChanged();
		assertTrue(notified());
		assertTrue(System.currentTimeMillis() - prefs.getLastUpdteCpTime() < 60000);
		Intent started = shadowOf(app).getNextStartedService();
		while (started != null && !AutoUpdateService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		assertNotNull(started);
		assertFalse(started.getBooleanExtra("IS_IN", true));

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		long stamp = System.currentTimeMillis() - DAY / 2;
		prefs.saveUpdteCpTime(stamp);
		networkChanged();
		assertFalse(notified());
		assertEquals(stamp, prefs.getLastUpdteCpTime());

		prefs.setUpdatePointType(1);
		prefs.saveUpdteCpTime(System.currentTimeMillis() - 2 * DAY);
		networkChanged();
		assertFalse(notified());
		prefs.saveUpdteCpTime(System.currentTimeMillis() - 8 * DAY);
		networkChanged();
		assertTrue(notified());
	}

	@Test
	public void autoUpdateTypeDecidesBackgroundDownloads() {
		SoftWareUpdateManager.getInstance().init(app);
		assertEquals(1, prefs.getAutoUpdateType());
		Robolectric.buildService(AutoUpdateService.class, new Intent().putExtra("IS_IN", false)).create().startCommand(0, 1);
		assertTrue(SoftWareUpdateManager.getInstance().getAllDownloadTasks().isEmpty());

		prefs.setAutoUpdateType(3);
		Robolectric.buildService(AutoUpdateService.class, new Intent().putExtra("IS_IN", false)).create().startCommand(0, 2);
		DownloadInfo task = SoftWareUpdateManager.getInstance().getDonloadInfo("com.example.a");
		assertNotNull(task);
		assertFalse(task.isInstallAfterDownload());
	}
}

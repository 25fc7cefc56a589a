package com.obtatec.aora.market.control;

import static com.obtatec.aora.market.gui.gift.GiftJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.UserCodeNet;
import com.obtatec.aora.integral.net.UserRegisterNet;
import com.obtatec.aora.integral.util.AmigoDecodeUtils;
import com.obtatec.aora.market.database.SoftwareManagerDB;
import com.obtatec.aora.market.gui.download.DownloadManagerActivity;
import com.obtatec.aora.market.gui.integral.IntegralAppListActivity;
import com.obtatec.aora.market.gui.manager.SoftwareUpdateActivity;
import com.obtatec.aora.market.module.AppInfo;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Installed apps and their updates, system install/remove broadcasts, coins for coin apps, update all. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {
	private static final String BADGE = "com.obtatec.aora.market_com.obtatec.aora.market.GoApkLoginAndRegister.miss_infos";
	private Application app;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.ensureStarted(18080);
		app = RuntimeEnvironment.getApplication();
		com.obtatec.aora.integral.control.UserManager.instance = null; // listeners left by earlier tests' screens
		ShadowToast.reset();
		settle();
	}

	/** Lets the update check of the app's own start end (its flag stays set when an earlier test's check never ended). */
	static void settle() throws Exception {
		long end = System.currentTimeMillis() + 3000;
		while (SoftwareManager.initUpdate && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void reset(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The start's SoftwareManager init (initAll too if all), on a fresh manager in place of the one earlier tests left. */
	static SoftwareManager start(Application app, boolean all) throws Exception {
		Field r = SoftwareManager.class.getDeclaredField("receiver");
		r.setAccessible(true);
		try {
			app.unregisterReceiver((BroadcastReceiver) r.get(SoftwareManager.getInstace()));
		} catch (IllegalArgumentException e) {
			// registered on an earlier test's application
		}
		Field lf = DownloadManager.class.getDeclaredField("listeners");
		lf.setAccessible(true);
		((Collection<?>) lf.get(DownloadManager.shareInstance())).clear();
		reset(SoftwareManager.class, "instace");
		reset(MarketPreferences.class, "instance");
		reset(SoftWareUpdateManager.class, "mSoftWareUpdateManager");
		SoftwareManager.initUpdate = false;
		DownloadManager.shareInstance().init(app, "download.db", "aoramarket/download");
		SoftWareUpdateManager.getInstance().init(app);
		final SoftwareManager sm = SoftwareManager.getInstace();
		sm.init(app);
		if (all) {
			sm.initAll();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !SoftwareManager.initUpdate;
				}
			});
		}
		return sm;
	}

	static void install(Context app, String pkg, int vc) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = vc;
		pi.versionName = vc + ".0";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.sourceDir = "/data/app/" + pkg + "-1.apk";
		shadowOf(app.getPackageManager()).installPackage(pi);
	}

	/**
	 * What the system broadcasts for a package, to the receivers the manifest declares for it (Robolectric keeps
	 * their actions but drops their data scheme, so its own dispatch matches no intent that has data).
	 */
	static void system(Application app, String action, String pkg) {
		Intent i = new Intent(action, Uri.parse("package:" + pkg));
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getIntentFilter().hasAction(action)) {
				w.getBroadcastReceiver().onReceive(app, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void system(String action, String pkg) {
		system(app, action, pkg);
	}

	/** The system's broadcasts when an app is updated in place. */
	private void replace(String pkg, int vc) {
		system(Intent.ACTION_PACKAGE_REMOVED, pkg);
		install(app, pkg, vc);
		system(Intent.ACTION_PACKAGE_ADDED, pkg);
		system(Intent.ACTION_PACKAGE_REPLACED, pkg);
	}

	private Intent sent(String action, String pkg) {
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction()) && (pkg == null || pkg.equals(i.getStringExtra("package_name")))) {
				found = i;
			}
		}
		return found;
	}

	static AppInfo update(String pkg, String softId, boolean sameSign) {
		AppInfo a = new AppInfo();
		a.setPackageName(pkg);
		a.setName(pkg);
		a.setSoftId(softId);
		a.setCurVersionCode(1);
		a.setUpdateVersionName("2.0");
		a.setDownloadUrl("http://127.0.0.1:18080/apk/" + pkg + ".apk");
		a.setSameSign(sameSign);
		a.setCurState(SoftwareManager.UPDATE);
		a.setPromptUpgreade(true);
		return a;
	}

	static void storeUpdates(Context app, AppInfo... apps) {
		Map<String, AppInfo> rows = new HashMap<String, AppInfo>();
		for (AppInfo a : apps) {
			rows.put(a.getPackageName(), a);
		}
		SoftwareManagerDB db = new SoftwareManagerDB(app);
		db.insertList(rows);
		db.close();
	}

	private String sms(String phone) throws Exception {
		InputStream in = new URL(server.url("/sms/" + phone + "?1")).openStream();
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	/** A new account, logged in as the app's default user. */
	private UserInfo newUser(String phone) throws Exception {
		Object[] code = UserCodeNet.getCodeReturnResultCode(app, 1, phone, "", "");
		UserInfo u = new UserInfo();
		u.setUSER_PASSWORD(AmigoDecodeUtils.getAmigoPassWordSha1Hex("123456"));
		UserInfo user = (UserInfo) UserRegisterNet.getRegister(app, 0, phone, u, sms(phone), (String) code[1], "", "")[1];
		UserStorage.saveUserInfo(app, user);
		UserStorage.setDefaultUser(app, user.getID());
		return user;
	}

	private boolean started(Class<?> c) {
		Intent i;
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	private static String toastAfter(final String before) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String t = ShadowToast.getTextOfLatestToast();
				return t != null && !t.equals(before);
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	private static boolean rowShows(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (hasText(lv.getAdapter().getView(i, null, lv), text)) {
				return true;
			}
		}
		return false;
	}

	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void startFindsUpdatesAndSetsTheBadge() throws Exception {
		install(app, "com.example.tetris", 1);
		install(app, "com.example.notes", 1);
		install(app, "com.example.local", 1);
		SoftwareManager sm = start(app, true);
		assertEquals(2, sm.getUpdateSoftwaresCount());
		assertTrue(sm.getUpdate_softwaresMap().containsKey("com.example.tetris"));
		assertEquals(2, new SoftwareManagerDB(app).queryAll().size());
		assertEquals(2, Settings.System.getInt(app.getContentResolver(), BADGE));
		assertNotNull(sent(SoftwareManager.ACTION_SOFTWARE_UPDATE, null));
		assertEquals(2, sent("com.obtatec.intent.action.navil.NEWREMIND", null).getIntExtra("remindCount", -1));
		assertTrue(new java.io.File(app.getCacheDir(), "apkImageIcon/com.example.tetris_1.png").exists());
	}

	@Test
	public void badgeClearedOnlyWhileTheUpdateCountStaysAsSeen() throws Exception {
		install(app, "com.example.tetris", 1);
		start(app, true);
		MarketPreferences prefs = MarketPreferences.getInstance(app);
		prefs.setUpdateCount(1);
		prefs.setInUpdateAct(true);
		start(app, true);
		assertEquals("count as the user last saw it", 0, Settings.System.getInt(app.getContentResolver(), BADGE));
		install(app, "com.example.racer", 1);
		start(app, true);
		assertEquals(2, Settings.System.getInt(app.getContentResolver(), BADGE));
		assertFalse(MarketPreferences.getInstance(app).isInUpdateAct());
		assertEquals(2, MarketPreferences.getInstance(app).getUpdateCount());
	}

	@Test
	public void systemInstallAndRemovalAreTracked() throws Exception {
		SoftwareManager sm = start(app, false);
		DownloadManager.shareInstance().addDownload(new DownloadInfo("记事本", "com.example.notes",
				"http://127.0.0.1:18080/apk/com.example.notes.apk", "", 10, "3", 0));
		install(app, "com.example.notes", 21);
		system(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
		assertEquals(SoftwareManager.INSTALLED, sm.getSoftwareCurStateByPackageName("com.example.notes"));
		assertNotNull(sent(SoftwareManager.ACTION_SOFTWARE_ADD, "com.example.notes"));
		assertNull("finished task removed", DownloadManager.shareInstance().queryDownload("com.example.notes"));
		install(app, "com.example.tetris", 1);
		app.createPackageContext("com.example.tetris", 0).sendBroadcast(new Intent(SoftwareManager.ACTION_UNINSTALLED_SOFTWARE)
				.putExtra("uninstall_data", "package:com.example.notes"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("another app's forged event changes nothing", SoftwareManager.INSTALLED,
				sm.getSoftwareCurStateByPackageName("com.example.notes"));

		shadowOf(app.getPackageManager()).deletePackage("com.example.notes");
		system(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
		assertEquals(SoftwareManager.NO_INSTALL, sm.getSoftwareCurStateByPackageName("com.example.notes"));
		assertNotNull(sent(SoftwareManager.ACTION_SOFTWARE_DELETE, "com.example.notes"));
		Intent state = sent(SoftwareManager.AUTOINSTALL_OR_UNINSTALL_ACTION, null);
		assertEquals(SoftwareManager.UNINSTALLED, state.getIntExtra(SoftwareManager.STATE, 0));

		system(Intent.ACTION_PACKAGE_ADDED, "com.example.ghost");
		assertNull("not installed: nothing added", sent(SoftwareManager.ACTION_SOFTWARE_ADD, "com.example.ghost"));
	}

	@Test
	public void installingACoinAppEarnsCoinsOnce() throws Exception {
		newUser("13714140001");
		start(app, false);
		IntegralAppListActivity list = Robolectric.buildActivity(IntegralAppListActivity.class).setup().get();
		Field lf = IntegralAppListActivity.class.getDeclaredField("lv");
		lf.setAccessible(true);
		final ListView lv = (ListView) lf.get(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowShows(lv, "首次安装可免费获30金币");
			}
		});
		DownloadManager.shareInstance().addDownload(new DownloadInfo("赛车", "com.example.racer", "http://127.0.0.1:1/r.apk",
				"", 10, "2", 30));
		install(app, "com.example.racer", 30);
		system(Intent.ACTION_PACKAGE_ADDED, "com.example.racer");
		assertEquals("恭喜获得30金币", toastAfter(null));
		assertEquals("80", UserStorage.getDefaultUserInfo(app).getCOIN());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowShows(lv, "您已领取过金币啦");
			}
		});

		DownloadManager.shareInstance().addDownload(new DownloadInfo("赛车", "com.example.racer", "http://127.0.0.1:1/r.apk",
				"", 10, "2", 30));
		system(Intent.ACTION_PACKAGE_ADDED, "com.example.racer");
		assertEquals("已经领取过该应用的金币", toastAfter("恭喜获得30金币"));
		assertEquals("80", UserStorage.getDefaultUserInfo(app).getCOIN());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowShows(lv, "已安装过此应用");
			}
		});
	}

	@Test
	public void replacingAnUpdatedCoinAppEarnsUpdateCoins() throws Exception {
		newUser("13714140002");
		install(app, "com.example.tetris", 1);
		install(app, "com.example.notes", 1);
		storeUpdates(app, update("com.example.tetris", "1", true), update("com.example.notes", "3", true));
		SoftwareManager sm = start(app, false);
		assertEquals(2, sm.getUpdateSoftwaresCount());
		replace("com.example.tetris", 12);
		assertEquals("恭喜获得20金币", toastAfter(null));
		assertEquals("70", UserStorage.getDefaultUserInfo(app).getCOIN());
		assertEquals(1, sm.getUpdateSoftwaresCount());
		assertEquals(SoftwareManager.INSTALLED, sm.getSoftwareCurStateByPackageName("com.example.tetris"));

		ShadowToast.reset();
		replace("com.example.notes", 21);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("no coins for this app: nothing said", ShadowToast.getTextOfLatestToast());
		assertEquals(0, sm.getUpdateSoftwaresCount());
	}

	@Test
	public void coinsNeedALoggedInUser() throws Exception {
		start(app, false);
		DownloadManager.shareInstance().addDownload(new DownloadInfo("象棋", "com.example.chess", "http://127.0.0.1:1/c.apk",
				"", 10, "7", 20));
		install(app, "com.example.chess", 20);
		system(Intent.ACTION_PACKAGE_ADDED, "com.example.chess");
		assertEquals("登录已失效，请重新登录", toastAfter(null));
	}

	@Test
	public void updateAllFromTheNotification() throws Exception {
		install(app, "com.example.maps", 1);
		install(app, "com.example.browser", 1);
		storeUpdates(app, update("com.example.maps", "6", true), update("com.example.browser", "4", false));
		start(app, false);
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(home));
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				wifi));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(SoftwareManager.UPDATE_NOTIFICATION_ID));

		PendingIntent.getBroadcast(app, 0, new Intent("com.obtatec.aora.market.NOTIFY_UPDATE_ALLBTN_CLICK_ACTION"),
				PendingIntent.FLAG_NO_CREATE).send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(DownloadManager.shareInstance().queryDownload("com.example.maps"));
		assertNull("other signature: left to the update screen", DownloadManager.shareInstance().queryDownload(
				"com.example.browser"));
		assertTrue(started(SoftwareUpdateActivity.class));
		assertNull(shadowOf(nm).getNotification(SoftwareManager.UPDATE_NOTIFICATION_ID));

		SoftwareManager.getInstace().changeUpdateToIgnore("com.example.browser");
		app.sendBroadcast(new Intent("com.obtatec.aora.market.NOTIFY_UPDATE_ALLBTN_CLICK_ACTION"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(started(DownloadManagerActivity.class));
	}

	@Test
	public void networkChangeWhileTheMarketHasNoTask() throws Exception {
		install(app, "com.example.maps", 1);
		storeUpdates(app, update("com.example.maps", "6", true));
		start(app, false);
		final DownloadInfo task = new DownloadInfo("出行地图", "com.example.maps", "http://127.0.0.1:1/m.apk", "", 10, "6", 0);
		DownloadManager.shareInstance().addDownload(task);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return task.getState() == DownloadManager.ERROR;
			}
		});
		task.setUrl(server.url("/apk/com.example.maps.apk"));
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				wifi));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return task.getState() == DownloadManager.FINISH;
			}
		});
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(SoftwareManager.UPDATE_NOTIFICATION_ID));
	}
}

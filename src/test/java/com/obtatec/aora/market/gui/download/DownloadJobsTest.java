package com.obtatec.aora.market.gui.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.integral.gui.view.NetErrorDialogActivity;
import com.obtatec.aora.integral.util.PortraitUtil;
import com.obtatec.aora.market.control.ApkInstallManager;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.control.SoftWareUpdateManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.game.ClassifyLableDetailActivity;
import com.obtatec.aora.market.gui.view.GprsLimtDialog;
import com.obtatec.aora.market.gui.view.MemoryDialog;
import com.obtatec.aora.market.gui.view.ReDownloadDialog;
import com.obtatec.aora.market.gui.view.ShowCreatNewApkErrorDialog;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.net.IntroductionDetailNet;
import com.obtatec.aora.market.util.Util;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

/** Download, pause/resume, install, open and manage downloads, from the buttons the user taps. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	public static final String APK = "application/vnd.android.package-archive";
	static StandInServer server;
	static Application app;

	@Before
	public void setUp() throws Exception {
		fresh();
	}

	@After
	public void tearDown() throws Exception {
		quiet();
	}

	/** Stops the downloads still running (they stop at their next block) and delivers what they posted, while this test's phone lives. */
	public static void quiet() throws Exception {
		for (DownloadManager dm : new DownloadManager[] { DownloadManager.shareInstance(),
				SoftWareUpdateManager.getInstance().getDownloadManager() }) {
			clear(dm, "workers");
		}
		idle();
	}

	private static void clear(DownloadManager dm, String field) throws Exception {
		if (dm == null) {
			return;
		}
		Field f = DownloadManager.class.getDeclaredField(field);
		f.setAccessible(true);
		synchronized (dm) {
			Object o = f.get(dm);
			if (o instanceof Map) {
				((Map<?, ?>) o).clear();
			} else {
				((Collection<?>) o).clear();
			}
		}
	}

	/** The market's managers made anew for this test's phone, as MarketApplication makes them. */
	public static void fresh() throws Exception {
		server = StandInServer.ensureStarted(18080);
		app = RuntimeEnvironment.getApplication();
		DownloadManager dm = DownloadManager.shareInstance();
		clear(dm, "listeners");
		quiet();
		for (Class<?> c : new Class<?>[] { SoftwareManager.class, SoftWareUpdateManager.class, ApkInstallManager.class,
				MarketPreferences.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		SoftwareManager.initUpdate = false;
		// the phone has 400 MB free (Robolectric's file system reports none)
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		dm.init(app, "download.db", "aoramarket/download");
		SoftWareUpdateManager.getInstance().init(app);
		SoftwareManager.getInstace().init(app);
		shadowOf(app).clearNextStartedActivities();
	}

	public static void waitFor(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!c.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** type: ConnectivityManager.TYPE_WIFI / TYPE_MOBILE, -1 for no network. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static DownloadInfo task(String pkg) {
		return DownloadManager.shareInstance().queryDownload(pkg);
	}

	public static void finished(final DownloadManager dm, final String pkg) throws Exception {
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return dm.queryDownload(pkg) != null && dm.queryDownload(pkg).getState() == 3;
				}
			});
			// the engine saves the task, then posts the finished callback to the main thread: let it arrive
			for (int i = 0; i < 20; i++) {
				Thread.sleep(10);
				idle();
			}
		} catch (AssertionError e) {
			DownloadInfo t = dm.queryDownload(pkg);
			throw new AssertionError(pkg + " not finished: " + (t == null ? null : t.getState() + " " + t.getPercent()));
		}
	}

	/** Runs r while pkg's download is part done, its worker held at the engine's lock meanwhile. */
	public static void midway(String pkg, Runnable r) {
		DownloadManager dm = DownloadManager.shareInstance();
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.yield()) {
			synchronized (dm) {
				DownloadInfo t = dm.queryDownload(pkg);
				if (t != null && t.getState() == 1 && t.getPercent() > 0 && t.getPercent() < 100) {
					idle();
					r.run();
					return;
				}
			}
		}
		DownloadInfo t = dm.queryDownload(pkg);
		fail("never part done: " + (t == null ? null : t.getState() + " " + t.getPercent()));
	}

	/** The activities started since the last call, the last one matching action (any action if null). */
	public static Intent started(String action) {
		Intent found = null;
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (action == null || action.equals(i.getAction())) {
				found = i;
			}
		}
		return found;
	}

	public static void installed(String pkg, String label, int versionCode, boolean launcher) throws Exception {
		app = RuntimeEnvironment.getApplication();
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = versionCode;
		pi.versionName = "v" + versionCode;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		// the installed APK the system keeps, 4 KB here
		File apk = new File(app.getFilesDir(), pkg + "-1.apk");
		java.nio.file.Files.write(apk.toPath(), new byte[4096]);
		pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = apk.getPath();
		ShadowPackageManager spm = shadowOf(app.getPackageManager());
		spm.installPackage(pi);
		if (launcher) {
			ComponentName cn = new ComponentName(pkg, pkg + ".Main");
			spm.addActivityIfNotPresent(cn);
			IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
			f.addCategory(Intent.CATEGORY_LAUNCHER);
			spm.addIntentFilterForActivity(cn, f);
		}
	}

	/** What the system does after its installer (or uninstaller) ran: the package list changes and it broadcasts. */
	public static void systemInstalls(String pkg, String label, int versionCode) throws Exception {
		installed(pkg, label, versionCode, false);
		system(Intent.ACTION_PACKAGE_ADDED, pkg);
	}

	public static void systemRemoves(String pkg) {
		shadowOf(app.getPackageManager()).deletePackage(pkg);
		system(Intent.ACTION_PACKAGE_REMOVED, pkg);
	}

	/** The system's package broadcast, which only the system may send, handed to the receivers the manifest names for it. */
	static void system(String action, String pkg) {
		Intent i = new Intent(action, Uri.parse("package:" + pkg));
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getIntentFilter().hasAction(action)) {
				w.getBroadcastReceiver().onReceive(app, i);
			}
		}
		idle();
	}

	public static TextView findText(View v, String text) {
		TextView found = null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			found = (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = findText(((ViewGroup) v).getChildAt(i), text);
			found = t != null ? t : found;
		}
		return found;
	}

	/** Taps the last view showing text (a dialog's title may repeat its button's word). */
	public static void tap(Activity a, String text) {
		TextView t = findText(a.getWindow().getDecorView(), text);
		assertNotNull(text, t);
		t.performClick();
	}

	/** DownloadOnClickListener ignores a second tap within 500 ms; the user's taps are further apart. */
	static void apart() throws Exception {
		Field f = PortraitUtil.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		f.set(null, 0L);
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		assertNotNull(i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static IntroductionDetailActivity details(String softId) throws Exception {
		IntroductionDetailActivity.startIntroductionActivityForSoftId(app, softId, null);
		final IntroductionDetailActivity a = open(IntroductionDetailActivity.class, started(null));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(AR.id.introduction_detail_name)).getText().length() > 0;
			}
		});
		return a;
	}

	/** The DownloadProgressButton's button (over its progress bar). */
	static Button button(Activity a) {
		return (Button) ((ViewGroup) a.findViewById(AR.id.introduction_detail_download)).getChildAt(1);
	}

	static ProgressBar bar(Activity a) {
		return (ProgressBar) ((ViewGroup) a.findViewById(AR.id.introduction_detail_download)).getChildAt(0);
	}

	@Test
	public void detailsShowTheGradeSummary() throws Exception {
		IntroductionDetailActivity a = details("1");
		org.json.JSONObject g = new org.json.JSONObject(IntroductionDetailNet.getInstroductionDetailForSoftId("1").getComment());
		assertEquals(Float.parseFloat(g.getString("average")) + "", ((TextView) a.findViewById(AR.id.grade_text)).getText().toString());
		assertEquals(g.getInt("5") + "", ((TextView) a.findViewById(AR.id.five_star_count)).getText().toString());
		assertEquals(g.getInt("1") + "", ((TextView) a.findViewById(AR.id.one_star_count)).getText().toString());
		assertTrue(g.getInt("5") + g.getInt("4") > 0);
	}

	@Test
	public void detailsButtonDownloadsTheApkAndFollowsItsState() throws Exception {
		final IntroductionDetailActivity a = details("8");
		final Button b = button(a);
		assertEquals("安装", b.getText().toString());
		b.performClick();
		midway("com.example.blocks", new Runnable() {
			public void run() {
				assertEquals("暂停", b.getText().toString());
				assertEquals(View.VISIBLE, bar(a).getVisibility());
				assertEquals(task("com.example.blocks").getPercent(), bar(a).getProgress());
			}
		});
		finished(DownloadManager.shareInstance(), "com.example.blocks");
		idle();
		assertEquals("安装", b.getText().toString());
		assertEquals(View.GONE, bar(a).getVisibility());
		String path = task("com.example.blocks").getPath();
		assertEquals(6144000, new File(path).length());
		assertTrue(ApkInstallManager.validateApkFile(app, path));
	}

	@Test
	public void pauseAndResumeFromTheSameButton() throws Exception {
		final IntroductionDetailActivity a = details("4");
		final Button b = button(a);
		b.performClick();
		midway("com.example.browser", new Runnable() {
			public void run() {
				b.performClick();
			}
		});
		idle();
		DownloadInfo t = task("com.example.browser");
		assertEquals(2, t.getState());
		assertEquals("继续", b.getText().toString());
		assertEquals(View.VISIBLE, bar(a).getVisibility());
		long part = new File(t.getPath()).length();
		assertTrue(part > 0 && part < 5120000);
		b.performClick();
		finished(DownloadManager.shareInstance(), "com.example.browser");
		assertEquals(5120000, new File(t.getPath()).length());
		// the resumed download continued the same file: it is whole again
		assertTrue(ApkInstallManager.validateApkFile(app, t.getPath()));
	}

	@Test
	public void downloadedApkGoesToTheInstallerAndTheInstallClearsTheTask() throws Exception {
		AppInfo weather = IntroductionDetailNet.getInstroductionDetailForSoftId("5");
		DownloadOnClickListener l = new DownloadOnClickListener(app, weather);
		l.setDownloadListenerInfo(weather, new DataCollectInfo());
		apart();
		l.onClick(null);
		assertNotNull(task("com.example.weather"));
		finished(DownloadManager.shareInstance(), "com.example.weather");
		String path = task("com.example.weather").getPath();
		assertEquals(3072000, new File(path).length());
		Intent installer = started(Intent.ACTION_VIEW);
		assertEquals(path, installer.getData().getPath());
		assertEquals(APK, installer.getType());

		systemInstalls("com.example.weather", "晴天天气", 32);
		assertNull(task("com.example.weather"));
		assertFalse(new File(path).exists());
		assertEquals(SoftwareManager.INSTALLED, SoftwareManager.getInstace().getSoftwareCurStateByPackageName("com.example.weather"));
		Intent added = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(SoftwareManager.ACTION_SOFTWARE_ADD, added.getAction());
		assertEquals("com.example.weather", added.getStringExtra("package_name"));
	}

	@Test
	public void openButtonStartsTheInstalledApp() throws Exception {
		installed("com.example.notes", "随手记", 21, true);
		fresh();
		IntroductionDetailActivity a = details("3");
		assertEquals("打开", button(a).getText().toString());
		button(a).performClick();
		Intent open = started(null);
		assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), open.getComponent());
		assertTrue(open.getBooleanExtra("IS_FROME_MARKET", false));
	}

	@Test
	public void launchRulesNeedALauncherActivity() throws Exception {
		installed("com.example.chess", "中国象棋", 20, true);
		installed("com.example.maps", "出行地图", 80, false);
		Util.launchAppByPkgName("com.example.chess", app);
		Intent i = started(null);
		assertEquals("com.example.chess.Main", i.getComponent().getClassName());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(i.getBooleanExtra("IS_FROME_MARKET", false));
		SoftwareManager.getInstace().openSoftware(app, "com.example.maps");
		Util.launchAppByPkgName("com.example.maps", app);
		Util.launchAppByPkgName("com.example.none", app);
		assertNull(started(null));
	}

	@Test
	public void downloadManagerResumesAllAndDeletesTasks() throws Exception {
		DownloadManager dm = DownloadManager.shareInstance();
		dm.addDownload(IntroductionDetailNet.getInstroductionDetailForSoftId("3").toDownloadInfo());
		finished(dm, "com.example.notes");
		DownloadInfo blocks = IntroductionDetailNet.getInstroductionDetailForSoftId("8").toDownloadInfo();
		dm.addDownload(blocks);
		dm.stopDownload(blocks);
		idle();
		started(null);
		final DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		idle();
		final ListView list = (ListView) a.findViewById(AR.id.marketListView1);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("方块消消乐", ((TextView) row.findViewById(AR.id.downloadManager_AppName)).getText().toString());
		assertEquals("继续", ((TextView) row.findViewById(AR.id.downloadManager_button)).getText().toString());
		row = list.getAdapter().getView(1, null, list);
		assertEquals("随手记", ((TextView) row.findViewById(AR.id.downloadManager_AppName)).getText().toString());
		assertEquals("安装", ((TextView) row.findViewById(AR.id.downloadManager_button)).getText().toString());

		final TextView all = findText(a.getWindow().getDecorView(), "全部继续");
		all.performClick();
		finished(dm, "com.example.blocks");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return all.getVisibility() == View.GONE;
			}
		});
		assertEquals(6144000, new File(task("com.example.blocks").getPath()).length());

		String notesApk = task("com.example.notes").getPath();
		list.getAdapter().getView(1, null, list).findViewById(AR.id.downloadManager_cancel_button).performClick();
		idle();
		assertNull(task("com.example.notes"));
		assertFalse(new File(notesApk).exists());
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(AR.id.downloadManager_cancel_button).performClick();
		idle();
		assertEquals(0, dm.getAllTaskInfo().size());
		assertEquals("暂无下载任务", ((TextView) a.findViewById(AR.id.show_error_text)).getText().toString());
	}

	@Test
	public void downloadChecksNetworkAndStorageFirst() throws Exception {
		IntroductionDetailActivity a = details("3");
		network(-1);
		button(a).performClick();
		assertEquals(NetErrorDialogActivity.class.getName(), started(null).getComponent().getClassName());
		network(ConnectivityManager.TYPE_MOBILE);
		// 10 MB free: under the 20 MB the code asks for
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2560, 2560, 2560);
		button(a).performClick();
		MemoryDialog m = open(MemoryDialog.class, started(null));
		assertNotNull(findText(m.getWindow().getDecorView(), "手机剩余存储空间不足20M，无法下载，请先清理空间"));
		assertNull(task("com.example.notes"));
	}

	@Test
	public void gprsLimitDialogLetsTheDownloadGoOn() throws Exception {
		IntroductionDetailActivity a = details("2");
		button(a).performClick();
		assertNull(task("com.example.racer"));
		GprsLimtDialog d = open(GprsLimtDialog.class, started(null));
		assertEquals("当前使用移动网络，下载【赛车大师】(" + IntroductionDetailNet.getInstroductionDetailForSoftId("2").toDownloadInfo()
				.getFormatSize() + ")将消耗流量，是否继续下载？", findText(d.getWindow().getDecorView(), d.getMessage()).getText());
		tap(d, "继续下载");
		finished(DownloadManager.shareInstance(), "com.example.racer");
		assertEquals(15360000, new File(task("com.example.racer").getPath()).length());
		// on Wi-Fi, or with the limit switched off, no dialog is asked
		network(ConnectivityManager.TYPE_WIFI);
		assertTrue(Util.checkGprslimt(app, 15360000, task("com.example.racer")));
		network(ConnectivityManager.TYPE_MOBILE);
		started(null);
		MarketPreferences.getInstance(app).setDownloadGprslimt(true);
		assertTrue(Util.checkGprslimt(app, 15360000, task("com.example.racer")));
		assertNull(started(null));
	}

	@Test
	public void lostApkAsksToDownloadAgain() throws Exception {
		IntroductionDetailActivity a = details("3");
		button(a).performClick();
		finished(DownloadManager.shareInstance(), "com.example.notes");
		File apk = new File(task("com.example.notes").getPath());
		assertNotNull(started(Intent.ACTION_VIEW));
		assertTrue(apk.delete());
		idle();
		button(a).performClick();
		ReDownloadDialog d = open(ReDownloadDialog.class, started(null));
		assertNotNull(findText(d.getWindow().getDecorView(), "软件包[随手记]不存在,请重新下载"));
		tap(d, "重新下载");
		finished(DownloadManager.shareInstance(), "com.example.notes");
		assertEquals(1024000, apk.length());
		assertEquals(apk.getPath(), started(Intent.ACTION_VIEW).getData().getPath());
	}

	@Test
	public void corruptApkDownloadedAgainGoesToTheInstaller() throws Exception {
		IntroductionDetailActivity a = details("5");
		button(a).performClick();
		finished(DownloadManager.shareInstance(), "com.example.weather");
		File apk = new File(task("com.example.weather").getPath());
		assertNotNull(started(Intent.ACTION_VIEW));
		java.nio.file.Files.write(apk.toPath(), new byte[3072000]);
		button(a).performClick();
		ReDownloadDialog d = open(ReDownloadDialog.class, started(null));
		assertNotNull(findText(d.getWindow().getDecorView(), "软件包[晴天天气]可能不兼容或已损坏!"));
		tap(d, "重新下载");
		finished(DownloadManager.shareInstance(), "com.example.weather");
		assertEquals(3072000, apk.length());
		Intent next = started(null);
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(apk.getPath(), next.getData().getPath());
	}

	@Test
	public void failedPatchOffersTheFullApk() throws Exception {
		DownloadInfo patch = new DownloadInfo("随手记", "com.example.notes", server.url("/search/data.zip"), "", 0, "3", 0);
		patch.setRelApkUrl(server.url("/apk/com.example.notes.apk"));
		patch.setRelApkSize(1024000);
		DownloadManager.shareInstance().addDownload(patch);
		// the patch fits no installed app: the merge fails and the dialog is asked
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		ShowCreatNewApkErrorDialog d = open(ShowCreatNewApkErrorDialog.class, started(null));
		tap(d, "下载完整包");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return task("com.example.notes").getPath().endsWith(".apk") && task("com.example.notes").getState() == 3;
			}
		});
		finished(DownloadManager.shareInstance(), "com.example.notes");
		assertEquals(1024000, new File(task("com.example.notes").getPath()).length());
		assertEquals(task("com.example.notes").getPath(), started(Intent.ACTION_VIEW).getData().getPath());
	}

	@Test
	public void listRowButtonFollowsTheDownloadState() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		Intent i = new Intent(app, ClassifyLableDetailActivity.class);
		i.putExtra("ID", "301");
		i.putExtra("TITLE", "装机必备");
		i.putExtra("DATACOLLECT_INFO", new DataCollectInfo());
		ClassifyLableDetailActivity a = Robolectric.buildActivity(ClassifyLableDetailActivity.class, i).setup().get();
		final ListView list = (ListView) a.findViewById(AR.id.game_listview);
		final View[] rows = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int k = 0; rows[0] == null && k < list.getChildCount(); k++) {
					Object item = list.getItemAtPosition(list.getPositionForView(list.getChildAt(k)));
					if (item instanceof AppInfo && ((AppInfo) item).getPackageName().equals("com.example.browser")) {
						rows[0] = list.getChildAt(k);
					}
				}
				return rows[0] != null;
			}
		});
		View row = rows[0];
		AppInfo app0 = (AppInfo) list.getItemAtPosition(list.getPositionForView(row));
		final TextView b = findText(row, "安装");
		apart();
		b.performClick();
		midway(app0.getPackageName(), new Runnable() {
			public void run() {
				assertEquals("暂停", b.getText().toString());
			}
		});
		finished(DownloadManager.shareInstance(), app0.getPackageName());
		idle();
		assertEquals("安装", b.getText().toString());
		assertNotNull(started(Intent.ACTION_VIEW));
		systemInstalls(app0.getPackageName(), app0.getName(), 999);
		idle();
		assertEquals("打开", b.getText().toString());
	}
}

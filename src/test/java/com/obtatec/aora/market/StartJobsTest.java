package com.obtatec.aora.market;

import static com.obtatec.aora.market.gui.gift.GiftJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import biz.AR;

import com.aora.base.net.HttpRequest;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.util.AmigoDecodeUtils;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.control.NotLaunchManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.main.MainNewActivity;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.Json;
import standin.StandInServer;

/** The start from the launcher, auto-login, the rotating search hint and leaving the market. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	private Application app;

	@BeforeClass
	public static void server() throws Exception {
		// up before the Application is made, as on the phone: its start asks the server at once
		StandInServer.ensureStarted(18080);
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowToast.reset();
		// the phone makes it once per process; each test has a new Application
		UserManager.instance = null;
	}

	/** The LAUNCHER activity as the phone starts it. */
	Activity launcher() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		launch.putExtra("from", "desktop");
		return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
	}

	/** What the launcher opens, waiting up to the splash's end. */
	static Intent next(Activity a) throws Exception {
		Intent next;
		long end = System.currentTimeMillis() + 15000;
		while ((next = shadowOf(a).getNextStartedActivity()) == null) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		return next;
	}

	ActivityController<MainNewActivity> home() throws Exception {
		return Robolectric.buildActivity(MainNewActivity.class, next(launcher())).setup();
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.isShown()) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static String hint(Activity a) {
		return ((TextView) a.findViewById(AR.id.main_title_search)).getHint().toString();
	}

	UserInfo stored(String phone, String password, int state) {
		UserInfo u = new UserInfo();
		u.setLOGIN_STATE(state);
		u.setID(phone.hashCode());
		u.setUSER_TYPE_FLAG(0);
		u.setUSER_NAME(phone);
		u.setUSER_PASSWORD(password);
		UserStorage.saveUserInfo(app, u);
		UserStorage.setDefaultUser(app, u.getID());
		return u;
	}

	@Test
	public void launcherLogsInShowsTheSplashThenTheHomeWithItsTabsAndList() throws Exception {
		assertTrue(app instanceof MarketApplication);
		Activity launcher = launcher();
		assertTrue(GoApkLoginAndRegister.isMarketRunning);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((android.widget.ImageView) launcher.findViewById(AR.id.go_apk_splash_img)).getDrawable() != null;
			}
		});
		assertNull(shadowOf(launcher).getNextStartedActivity());
		Intent i = next(launcher);
		assertTrue(launcher.isFinishing());
		// the stand-in keeps each market login's channel: the start's login sends the APK's assets/channel.ini
		Map<String, Object> logins = Json.map(StandInServer.ensureStarted(18080).store.section("market"), "sessions");
		assertEquals("1000", new ArrayList<Object>(logins.values()).get(logins.size() - 1));
		assertEquals(MainNewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("desktop", i.getStringExtra("from"));
		final MainNewActivity a = Robolectric.buildActivity(MainNewActivity.class, i).setup().get();
		assertTrue(texts(a.getWindow().getDecorView()).contains("推荐|游戏|应用|活动|"));
		final ExpandableListView list = (ExpandableListView) a.recommendNewFragment.getView().findViewById(AR.id.recommend_el);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 1;
			}
		});
		assertTrue(texts(list).contains("赛车大师|8800人下载|"));
		MarketPreferences p = MarketPreferences.getInstance(app);
		assertFalse(p.isFirstInShowSetUpdateDialog());
		assertEquals(Constants.checkInstallPermission(app) ? 2 : 3, p.getAutoUpdateType());
	}

	@Test
	public void launcherWithoutNetworkGoesHomeAtOnce() throws Exception {
		HttpRequest.setDefaultHttpRequest(new HttpRequest(new ArrayList<String>(Arrays.asList("http://127.0.0.1:1/api"))));
		final Activity launcher = launcher();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return launcher.isFinishing();
			}
		});
		assertEquals(MainNewActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeLogsInTheStoredAccount() throws Exception {
		stored("13800000002", AmigoDecodeUtils.getAmigoPassWordSha1Hex("123456"), 3);
		final MainNewActivity a = home().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UserStorage.getDefaultUserInfo(app).getLOGIN_STATE() == 2;
			}
		});
		UserInfo u = UserStorage.getDefaultUserInfo(app);
		assertEquals(2, u.getID());
		assertEquals("13800000002", u.getPHONE());
		assertEquals("小红", ((TextView) a.findViewById(AR.id.main_title_user_name)).getText().toString());
		boolean told = false;
		for (Intent b : shadowOf(app).getBroadcastIntents()) {
			told |= "com.obtatec.aora.integral.gui.login.LOGIN_SUUESS_ACTION".equals(b.getAction());
		}
		assertTrue(told);
	}

	@Test
	public void autoLoginRefusedWith304LeavesTheUserLoggedOutQuietly() throws Exception {
		// an account kept without its password: the server wants it typed (304); the start's login asks nothing
		stored("13800000001", "", 2);
		final MainNewActivity a = home().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UserStorage.getDefaultUserInfo(app).getLOGIN_STATE() == 3;
			}
		});
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("个人中心", ((TextView) a.findViewById(AR.id.main_title_user_name)).getText().toString());
	}

	/** Lets the start's SoftwareManager.initAll end (an earlier test's may have stopped midway and left its flag up). */
	static void settle() throws Exception {
		for (long end = System.currentTimeMillis() + 5000; SoftwareManager.initUpdate && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void searchHintRotatesThroughTheServersHints() throws Exception {
		ActivityController<MainNewActivity> c = home();
		final MarketPreferences p = MarketPreferences.getInstance(app);
		settle();
		SoftwareManager.initUpdate = false;
		SoftwareManager.getInstace().initAll();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !SoftwareManager.initUpdate && !Arrays.asList(p.getSearchHint()).contains("搜索应用、游戏");
			}
		});
		List<String> hints = Arrays.asList(p.getSearchHint());
		assertTrue(hints.toString(), hints.size() > 1);
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < 20; i++) {
			c.pause().resume();
			String h = hint(c.get());
			assertTrue(h, hints.contains(h));
			assertEquals(h, p.getCurSearchHint());
			seen.add(h);
		}
		assertTrue(seen.size() > 1);
	}

	@Test
	public void withoutStoredHintsTheBoxShowsTheDefault() throws Exception {
		settle();
		Field f = MarketPreferences.class.getDeclaredField("sp");
		f.setAccessible(true);
		((SharedPreferences) f.get(MarketPreferences.getInstance(app))).edit().remove("search_hint").commit();
		HttpRequest.setDefaultHttpRequest(new HttpRequest(new ArrayList<String>(Arrays.asList("http://127.0.0.1:1/api"))));
		assertEquals("搜索应用、游戏", hint(home().get()));
	}

	/** A download that stays running: its server takes the connection and never answers. */
	DownloadInfo running(ServerSocket s) {
		DownloadInfo d = new DownloadInfo("赛车大师", "com.standin.slow", "http://127.0.0.1:" + s.getLocalPort() + "/slow.apk", "", 1000, "1", 0);
		assertTrue(DownloadManager.shareInstance().addDownload(d));
		return d;
	}

	/** The back key; should the market end its process, the JVM that runs the tests stays. */
	static void back(Activity a) {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
				if (perm.getName().startsWith("exitVM")) {
					throw new SecurityException("the test keeps the JVM");
				}
			}

			public void checkPermission(Permission perm, Object context) {
			}
		});
		try {
			a.onBackPressed();
		} finally {
			System.setSecurityManager(old);
		}
	}

	@Test
	public void backTwiceWithADownloadRunningAsksAndCanLeaveItRunning() throws Exception {
		MainNewActivity a = home().get();
		ServerSocket s = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		DownloadInfo d = running(s);
		try {
			back(a);
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
			back(a);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertTrue(texts(dialog.getWindow().getDecorView()), texts(dialog.getWindow().getDecorView()).contains("取消|退出|还有1个任务正在下载|后台继续下载|"));
			((CheckBox) dialog.findViewById(AR.id.exit_dialog_cb)).setChecked(true);
			dialog.findViewById(AR.id.btn_3).performClick();
			assertTrue(a.isFinishing());
			assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
			assertTrue(DownloadManager.shareInstance().queryDownload(d.getPackageName()).getState() <= 1);
		} finally {
			DownloadManager.shareInstance().deleteDownload(d);
			s.close();
		}
	}

	@Test
	public void secondBackAfterTwoSecondsOnlyWarnsAgainAndCancelStays() throws Exception {
		MainNewActivity a = home().get();
		ServerSocket s = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		DownloadInfo d = running(s);
		try {
			back(a);
			ShadowToast.reset();
			Thread.sleep(2100);
			back(a);
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertNull(ShadowDialog.getLatestDialog());
			back(a);
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(AR.id.btn_1).performClick();
			assertFalse(dialog.isShowing());
			assertFalse(a.isFinishing());
		} finally {
			DownloadManager.shareInstance().deleteDownload(d);
			s.close();
		}
	}

	@Test
	public void backTwiceWithNothingDownloadingLeavesAndRemindsLater() throws Exception {
		MainNewActivity a = home().get();
		NotLaunchManager.removeAlarm(app);
		assertEquals(-1, reminder());
		back(a);
		back(a);
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(reminder() > System.currentTimeMillis() + 24L * 3600 * 1000);
	}

	/** When the "come back" reminder is due, -1 if none is set. */
	long reminder() {
		for (ShadowAlarmManager.ScheduledAlarm al : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (al.operation != null && NotLaunchManager.ACTION_REPEATE.equals(shadowOf(al.operation).getSavedIntent().getAction())) {
				return al.getTriggerAtMs();
			}
		}
		return -1;
	}
}

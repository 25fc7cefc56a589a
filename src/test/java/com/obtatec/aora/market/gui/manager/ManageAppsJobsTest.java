package com.obtatec.aora.market.gui.manager;

import static com.obtatec.aora.market.gui.download.DownloadJobsTest.APK;
import static com.obtatec.aora.market.gui.download.DownloadJobsTest.finished;
import static com.obtatec.aora.market.gui.download.DownloadJobsTest.findText;
import static com.obtatec.aora.market.gui.download.DownloadJobsTest.fresh;
import static com.obtatec.aora.market.gui.download.DownloadJobsTest.idle;
import static com.obtatec.aora.market.gui.download.DownloadJobsTest.installed;
import static com.obtatec.aora.market.gui.download.DownloadJobsTest.midway;
import static com.obtatec.aora.market.gui.download.DownloadJobsTest.network;
import static com.obtatec.aora.market.gui.download.DownloadJobsTest.systemInstalls;
import static com.obtatec.aora.market.gui.download.DownloadJobsTest.systemRemoves;
import static com.obtatec.aora.market.gui.download.DownloadJobsTest.tap;
import static com.obtatec.aora.market.gui.download.DownloadJobsTest.task;
import static com.obtatec.aora.market.gui.download.DownloadJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.integral.gui.view.NetErrorDialogActivity;
import com.obtatec.aora.market.control.SoftWareUpdateManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.database.SoftwareManagerDB;
import com.obtatec.aora.market.gui.download.DownloadJobsTest;
import com.obtatec.aora.market.gui.download.DownloadManagerActivity;
import com.obtatec.aora.market.gui.integral.ManagerActivity;
import com.obtatec.aora.market.gui.view.InstallCheckSignDialog;
import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.android.controller.ActivityController;

/** Update, ignore, zero-data update and uninstall, on the market's manager screens. */
@RunWith(RobolectricTestRunner.class)
public class ManageAppsJobsTest {
	private static final String NOTES = "com.example.notes", BROWSER = "com.example.browser";
	private Application app;

	@After
	public void tearDown() throws Exception {
		DownloadJobsTest.quiet();
	}

	/** Old versions of 随手记 and 快看浏览器 on the phone; the market learns their updates from the server. */
	private SoftwareManager updates() throws Exception {
		app = RuntimeEnvironment.getApplication();
		installed(NOTES, "随手记", 1, false);
		installed(BROWSER, "快看浏览器", 1, false);
		fresh();
		final SoftwareManager sm = SoftwareManager.getInstace();
		sm.initAll();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sm.getUpdateSoftwaresCount() == 2;
			}
		});
		return sm;
	}

	private List<String> installers() {
		List<String> paths = new ArrayList<String>();
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (Intent.ACTION_VIEW.equals(i.getAction()) && APK.equals(i.getType())) {
				paths.add(i.getData().getPath());
			}
		}
		return paths;
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	private AppInfo stored(String pkg) {
		SoftwareManagerDB db = new SoftwareManagerDB(app);
		try {
			for (AppInfo a : db.queryAll()) {
				if (a.getPackageName().equals(pkg)) {
					return a;
				}
			}
			return null;
		} finally {
			db.close();
		}
	}

	/** The laid-out row of the update list showing name. */
	private static View row(ExpandableListView lv, String name) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(AR.id.software_name);
			if (t != null && name.equals(t.getText().toString())) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private SoftwareUpdateActivity updateScreen() throws Exception {
		Intent i = new Intent(app, SoftwareUpdateActivity.class);
		i.putExtra("DATACOLLECT_INFO", new DataCollectInfo());
		final SoftwareUpdateActivity a = Robolectric.buildActivity(SoftwareUpdateActivity.class, i).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(list(a), "随手记") != null;
			}
		});
		return a;
	}

	private static ExpandableListView list(Activity a) {
		return (ExpandableListView) a.findViewById(AR.id.software_update_listview);
	}

	@Test
	public void updateAllDownloadsTheUpdatesAndInstallsThem() throws Exception {
		final SoftwareManager sm = updates();
		final SoftwareUpdateActivity a = updateScreen();
		ExpandableListAdapter ad = list(a).getExpandableListAdapter();
		assertEquals(1, ad.getGroupCount());
		assertEquals("普通更新", ad.getGroup(0));
		View notes = row(list(a), "随手记");
		assertEquals("v1", text(notes, AR.id.software_version_name));
		assertEquals("2.1", text(notes, AR.id.software_update_version_name));
		assertEquals("更新", text(notes, AR.id.soft_list_update_button));

		network(-1);
		tap(a, "一键更新");
		assertEquals(NetErrorDialogActivity.class.getName(), next().getComponent().getClassName());
		assertNull(task(NOTES));
		network(ConnectivityManager.TYPE_MOBILE);
		tap(a, "一键更新");
		midway(BROWSER, new Runnable() {
			public void run() {
				assertEquals("暂停", text(row(list(a), "快看浏览器"), AR.id.soft_list_update_button));
			}
		});
		finished(DownloadManager.shareInstance(), NOTES);
		finished(DownloadManager.shareInstance(), BROWSER);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "极速更新".equals(list(a).getExpandableListAdapter().getGroup(0)) && row(list(a), "快看浏览器") != null;
			}
		});
		assertEquals("安装", text(row(list(a), "快看浏览器"), AR.id.soft_list_update_button));
		List<String> paths = installers();
		assertEquals(2, paths.size());
		assertTrue(paths.contains(task(NOTES).getPath()));

		systemInstalls(NOTES, "随手记", 21);
		systemInstalls(BROWSER, "快看浏览器", 54);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(AR.id.baseErrorView).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("所有应用都已是最新版本", ((TextView) a.findViewById(AR.id.show_error_text)).getText().toString());
		assertEquals(0, sm.getUpdateSoftwaresCount());
		assertNull(stored(NOTES));
		assertNull(stored(BROWSER));
	}

	@Test
	public void hubUpdateAllQueuesTheUpdatesAndOpensTheDownloadManager() throws Exception {
		updates();
		ManagerActivity hub = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		next();
		hub.findViewById(AR.id.to_update_btn).performClick();
		assertNotNull(task(NOTES));
		assertNotNull(task(BROWSER));
		Intent i = next();
		while (i != null && !DownloadManagerActivity.class.getName().equals(i.getComponent().getClassName())) {
			i = next();
		}
		assertNotNull(i);
	}

	@Test
	public void hubUpdateLineHidesTheCountBelowFourUpdates() throws Exception {
		updates();
		ManagerActivity hub = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		// 1-3 updates show as icons only; the number shows from 4 on
		assertFalse(hub.findViewById(AR.id.app_update_count_tv).isShown());
		assertTrue(findText(hub.getWindow().getDecorView(), "可更新应用：").isShown());
	}

	@Test
	public void ignoredUpdateIsKeptAndCanBeUnIgnored() throws Exception {
		final SoftwareManager sm = updates();
		final SoftwareUpdateActivity a = updateScreen();
		row(list(a), "随手记").findViewById(AR.id.ignore_btn).performClick();
		idle();
		assertTrue(sm.getIgnore_softwaresMap().containsKey(NOTES));
		assertFalse(stored(NOTES).isPromptUpgreade());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(list(a), "随手记") == null && row(list(a), "快看浏览器") != null;
			}
		});

		tapRight(a);
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		final SoftwareIgnoreActivity ig = Robolectric.buildActivity(SoftwareIgnoreActivity.class, i).setup().get();
		final ListView lv = (ListView) ig.findViewById(AR.id.software_ignore_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount();
			}
		});
		View r = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("随手记", text(r, AR.id.ignore_software_name));
		assertEquals("2.1", text(r, AR.id.ignore_software_version_name));
		r.findViewById(AR.id.cancle_ignore_lay).performClick();
		idle();
		assertTrue(sm.getUpdate_softwaresMap().containsKey(NOTES));
		assertTrue(stored(NOTES).isPromptUpgreade());
		assertEquals("没有忽略的更新", ((TextView) ig.findViewById(AR.id.show_error_text)).getText().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(ig).getResultCode());
	}

	/** 随手记 already downloaded (the fast group), 快看浏览器 in the normal group; selection mode entered by a long press. */
	private SoftwareUpdateActivity selecting(SoftwareManager sm) throws Exception {
		DownloadManager.shareInstance().addDownload(sm.getUpdate_softwaresMap().get(NOTES).toDownloadInfo());
		finished(DownloadManager.shareInstance(), NOTES);
		SoftwareUpdateActivity a = updateScreen();
		assertEquals("极速更新", list(a).getExpandableListAdapter().getGroup(0));
		row(list(a), "快看浏览器").performLongClick();
		idle();
		return a;
	}

	private static CheckBox groupBox(ExpandableListView lv, String group) {
		return (CheckBox) ((View) findText(lv, group).getParent().getParent()).findViewById(AR.id.fast_update_install_all_checkbox);
	}

	@Test
	public void ignoringATickedNormalAppAfterTheFastGroupLeft() throws Exception {
		final SoftwareManager sm = updates();
		final SoftwareUpdateActivity a = selecting(sm);
		systemInstalls(NOTES, "随手记", 21);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(list(a), "随手记") == null && row(list(a), "快看浏览器") != null;
			}
		});
		row(list(a), "快看浏览器").findViewById(AR.id.soft_list_update_checkbox).performClick();
		assertTrue(((CheckBox) a.findViewById(AR.id.software_update_all_checkbox)).isChecked());
		a.findViewById(AR.id.software_update_all_ignore).performClick();
		idle();
		assertTrue(sm.getIgnore_softwaresMap().containsKey(BROWSER));
	}

	@Test
	public void tickingBothGroupBoxesSelectsEveryApp() throws Exception {
		final SoftwareUpdateActivity a = selecting(updates());
		groupBox(list(a), "极速更新").performClick();
		idle();
		groupBox(list(a), "普通更新").performClick();
		idle();
		assertTrue(((CheckBox) row(list(a), "快看浏览器").findViewById(AR.id.soft_list_update_checkbox)).isChecked());
		assertTrue(((CheckBox) a.findViewById(AR.id.software_update_all_checkbox)).isChecked());
	}

	/** The update screen's title-bar button (the ignored-updates list). */
	private static void tapRight(Activity a) {
		android.view.ViewGroup right = (android.view.ViewGroup) a.findViewById(AR.id.child_title_right_lay);
		right.getChildAt(right.getChildCount() - 1).performClick();
	}

	@Test
	public void zeroDataUpdateInstallsWhatWasFetchedOnWifi() throws Exception {
		SoftwareManager sm = updates();
		SoftWareUpdateManager um = SoftWareUpdateManager.getInstance();
		// on mobile data the background update fetches nothing
		um.addToDownloadManager(3, true);
		assertEquals(0, um.getAllDownloadTasks().size());
		network(ConnectivityManager.TYPE_WIFI);
		um.addToDownloadManager(3, true);
		finished(um.getDownloadManager(), NOTES);
		finished(um.getDownloadManager(), BROWSER);
		List<String> early = installers();
		assertTrue(early.toString(), early.isEmpty());

		ActivityController<NoNetUpdateActivity> screen = Robolectric.buildActivity(NoNetUpdateActivity.class).setup();
		final NoNetUpdateActivity a = screen.get();
		idle();
		final ListView lv = (ListView) a.findViewById(AR.id.no_net_update_listview);
		assertEquals(2, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		View r = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		String name = text(r, AR.id.no_net_update_app_name);
		assertEquals(name.equals("随手记") ? "2.1" : "5.4", text(r, AR.id.no_net_update_new_version_name));
		assertEquals("v1", text(r, AR.id.no_net_update_old_version_name));
		a.findViewById(AR.id.no_net_update_install_all_btn).performClick();
		List<String> paths = installers();
		assertEquals(2, paths.size());
		assertTrue(paths.contains(um.getDonloadInfo(BROWSER).getPath()));

		systemInstalls(NOTES, "随手记", 21);
		systemInstalls(BROWSER, "快看浏览器", 54);
		assertEquals(0, um.getAllDownloadTasks().size());
		assertEquals(0, sm.getUpdateSoftwaresCount());
		assertEquals("没有零流量可更新的应用了哦~", ((TextView) a.findViewById(AR.id.show_error_text)).getText().toString());
		screen.pause().stop().destroy();
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse("the closed screen's receiver is released", w.getBroadcastReceiver().getClass().getName().startsWith(NoNetUpdateActivity.class.getName()));
		}
	}

	@Test
	public void uninstallCheckedAppsAsksTheSystem() throws Exception {
		app = RuntimeEnvironment.getApplication();
		installed(NOTES, "随手记", 21, false);
		installed(BROWSER, "快看浏览器", 54, false);
		fresh();
		final SoftInstalledActivity a = Robolectric.buildActivity(SoftInstalledActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(AR.id.soft_installed_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == 3;
			}
		});
		// nothing checked: nothing to uninstall
		a.findViewById(AR.id.soft_installed_end).performClick();
		assertNull(next());
		for (int k = 0; k < lv.getAdapter().getCount(); k++) {
			View r = lv.getAdapter().getView(k, null, lv);
			String name = text(r, AR.id.soft_installed_name);
			if (name.equals("随手记") || name.equals("快看浏览器")) {
				r.findViewById(AR.id.soft_installed_checkbox).performClick();
			}
		}
		assertEquals("已安装2个应用，共占用8K", text(a.getWindow().getDecorView(), AR.id.soft_installed_str));
		a.findViewById(AR.id.soft_installed_end).performClick();
		List<String> asked = new ArrayList<String>();
		for (Intent i; (i = next()) != null;) {
			assertEquals(Intent.ACTION_DELETE, i.getAction());
			asked.add(i.getDataString());
		}
		assertEquals(2, asked.size());
		assertTrue(asked.contains("package:" + NOTES));

		systemRemoves(NOTES);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 2;
			}
		});
		assertEquals(SoftwareManager.NO_INSTALL, SoftwareManager.getInstace().getSoftwareCurStateByPackageName(NOTES));
		assertTrue(text(a.getWindow().getDecorView(), AR.id.soft_installed_str).startsWith("已安装0个应用"));
	}

	@Test
	public void olderInstalledListGroupsByInitialAndUninstalls() throws Exception {
		app = RuntimeEnvironment.getApplication();
		installed(NOTES, "随手记", 21, false);
		installed(BROWSER, "快看浏览器", 54, false);
		fresh();
		final SoftwareInstalledActivity a = Robolectric.buildActivity(SoftwareInstalledActivity.class).setup().get();
		final ExpandableListView lv = (ExpandableListView) a.findViewById(AR.id.software_installed_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getVisibility() == View.VISIBLE;
			}
		});
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		List<String> groups = new ArrayList<String>();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			groups.add((String) ad.getGroup(g));
		}
		assertTrue(groups.toString(), groups.contains("K") && groups.contains("S"));
		int s = groups.indexOf("S");
		View r = ad.getChildView(s, 0, false, null, lv);
		assertEquals("随手记", text(r, AR.id.soft_name));
		r.findViewById(AR.id.uninstall_layout).performClick();
		assertEquals("package:" + NOTES, next().getDataString());
	}

	@Test
	public void differentSignatureAsksBeforeReplacing() throws Exception {
		SoftwareManager sm = updates();
		sm.getUpdate_softwaresMap().get(BROWSER).setSameSign(false);
		DownloadManager.shareInstance().addDownload(sm.getUpdate_softwaresMap().get(BROWSER).toDownloadInfo());
		finished(DownloadManager.shareInstance(), BROWSER);
		assertTrue(installers().isEmpty());
		DownloadInfo t = task(BROWSER);
		sm.installApp(DownloadManager.shareInstance(), t);
		Intent i = next();
		assertEquals(InstallCheckSignDialog.class.getName(), i.getComponent().getClassName());
		InstallCheckSignDialog d = Robolectric.buildActivity(InstallCheckSignDialog.class, i).setup().get();
		assertNotNull(findText(d.getWindow().getDecorView(), "你原有的【快看浏览器】与新版本不兼容，需卸载后重新安装，是否继续更新？"));
		tap(d, "继续更新");
		Intent del = next();
		assertEquals(Intent.ACTION_DELETE, del.getAction());
		assertEquals("package:" + BROWSER, del.getDataString());
		// once the old one is gone, the downloaded update installs
		systemRemoves(BROWSER);
		sm.installApp(DownloadManager.shareInstance(), t);
		assertEquals(t.getPath(), installers().get(0));

		sm.getUpdate_softwaresMap().get(NOTES).setSameSign(false);
		i.putExtra(SoftwareManager.DOWNLOADINFO, sm.getUpdate_softwaresMap().get(NOTES).toDownloadInfo());
		d = Robolectric.buildActivity(InstallCheckSignDialog.class, i).setup().get();
		tap(d, "忽略更新");
		assertTrue(sm.getIgnore_softwaresMap().containsKey(NOTES));
		assertFalse(stored(NOTES).isPromptUpgreade());
	}
}

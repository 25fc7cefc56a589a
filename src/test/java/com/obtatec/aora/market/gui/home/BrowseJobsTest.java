package com.obtatec.aora.market.gui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import biz.AR;

import com.aora.base.net.HttpRequest;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.evaluation.EvaluationDetailsActivity;
import com.obtatec.aora.market.gui.evaluation.EvaluationListActivity;
import com.obtatec.aora.market.gui.exercise.ExerciseAndSpecialActivity;
import com.obtatec.aora.market.gui.exercise.ExerciseDetailsActivity;
import com.obtatec.aora.market.gui.first.FirstActivity;
import com.obtatec.aora.market.gui.game.ClassifyActivity;
import com.obtatec.aora.market.gui.game.ClassifyDetailActivity;
import com.obtatec.aora.market.gui.game.ClassifyLableDetailActivity;
import com.obtatec.aora.market.gui.lenjoy.LenjoyAppListDetailActivity;
import com.obtatec.aora.market.gui.main.MainNewActivity;
import com.obtatec.aora.market.gui.recommend.PersonalRecommandActivity;
import com.obtatec.aora.market.gui.share.ShareActivity;
import com.obtatec.aora.market.gui.special.EventsInformationActivity;
import com.obtatec.aora.market.gui.special.ExerciseInfomationActivity;
import com.obtatec.aora.market.gui.special.SpecialInfomationActivity;
import com.obtatec.aora.market.gui.special.SuperSpecialActivity;
import com.obtatec.aora.market.gui.view.ChildTitleView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Browsing and discovering from the home screen, as the user starts and sees them. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.ensureStarted(18080);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
	}

	public static void waitFor(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!c.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** The launcher as the phone starts it, followed into the home screen. */
	public static MainNewActivity home(Intent extra) throws Exception {
		// screens earlier tests left open (never destroyed) would still hear this login
		ReflectionHelpers.<ArrayList<?>>getField(UserManager.getInstance(RuntimeEnvironment.getApplication()), "listeners").clear();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		if (extra != null) {
			launch.putExtras(extra);
		}
		final Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(launcher).getNextStartedActivity();
				return next[0] != null && MainNewActivity.class.getName().equals(next[0].getComponent() == null ? null : next[0].getComponent().getClassName());
			}
		});
		return Robolectric.buildActivity(MainNewActivity.class, next[0]).setup().get();
	}

	/** Waits for the activity that a started one asks for and brings it up as the phone would. */
	static Activity open(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return start(next[0]);
	}

	static Activity start(Intent i) throws Exception {
		Intent r = i;
		if (i.getComponent() == null) {
			r = new Intent(i);
			r.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo == null ? null
					: new android.content.ComponentName(RuntimeEnvironment.getApplication(),
							RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo.name));
		}
		return Robolectric.buildActivity(Class.forName(r.getComponent().getClassName()).asSubclass(Activity.class), r).setup().get();
	}

	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Asserts the text holds every part. */
	public static void has(String text, String... parts) {
		for (String p : parts) {
			assertTrue(text + " lacks " + p, text.contains(p));
		}
	}

	/** Asserts the text holds the parts in this order. */
	public static void seq(String text, String... parts) {
		int at = 0;
		for (String p : parts) {
			at = text.indexOf(p, at);
			assertTrue(text + " lacks " + p + " in order", at >= 0);
			at += p.length();
		}
	}

	/** The rows a list shows (headers and footers left out), as their texts. */
	public static String rows(ListView list) {
		ListAdapter ad = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < ad.getCount() - list.getFooterViewsCount(); i++) {
			sb.append(texts(ad.getView(i, null, list))).append('\n');
		}
		return sb.toString();
	}

	public static void waitRows(final ListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= n;
			}
		});
	}

	/** Tells the list's own scroll listener that the user scrolled to the last row. */
	static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScroll(list, list.getCount() - 1, 1, list.getCount());
	}

	public static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Waits until the queued download of the package has finished, so none runs on into the next test. */
	public static void downloaded(final String pkg) throws Exception {
		assertNotNull(DownloadManager.shareInstance().queryDownload(pkg));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DownloadManager.shareInstance().queryDownload(pkg).getState() == 3;
			}
		});
	}

	/** A finger's tap: down and up at the view's centre, dispatched from the window as the phone does. */
	static void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The home screen's feed, once its first page has loaded. */
	static ExpandableListView feed(MainNewActivity a) throws Exception {
		final ExpandableListView list = (ExpandableListView) a.recommendNewFragment.getView().findViewById(AR.id.recommend_el);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		return list;
	}

	static void click(AdapterView<?> v, int pos) throws Exception {
		Thread.sleep(600);
		v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos);
	}

	@Test
	public void homeShowsRecommendedGroupsAndPages() throws Exception {
		MainNewActivity a = home(null);
		final ExpandableListView list = feed(a);
		final MixtrueNewAdapter ad = (MixtrueNewAdapter) list.getExpandableListAdapter();
		assertEquals(5, ad.getGroupCount());
		has(texts(ad.getChildView(0, 0, false, null, list)), "赛车大师", "8800人下载");
		ad.getChildView(0, 0, false, null, list).findViewById(AR.id.mix_app_three).performClick();
		Intent c = shadowOf(a).getNextStartedActivity();
		assertEquals(ClassifyDetailActivity.class.getName(), c.getComponent().getClassName());
		assertEquals("体育竞速", c.getStringExtra("TITLE"));
		assertEquals("[全部, 赛车]", Arrays.toString(c.getStringArrayExtra("CLASSIFY_NAME")));
		assertEquals(1, c.getIntExtra("defaultPage", 0));
		seq(texts(ad.getChildView(1, 0, false, null, list)), "专题", "随手记", "快看浏览器", "出行地图");
		// the next page fails first: the footer offers a retry, which loads it
		final LoadMoreView more = ReflectionHelpers.getField(a.recommendNewFragment, "loadMoreView");
		HttpRequest.setDefaultHttpRequest(new HttpRequest(new ArrayList<String>(java.util.Collections.singletonList("http://127.0.0.1:1/api"))));
		try {
			scrollToEnd(list);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return more.isShowTryAgain();
				}
			});
		} finally {
			HttpRequest.setDefaultHttpRequest(new HttpRequest(new ArrayList<String>(java.util.Collections.singletonList(server.url("/api")))));
		}
		assertEquals(5, ad.getGroupCount());
		find(more, "加载失败，点击重试").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ad.getGroupCount() == 9;
			}
		});
		has(texts(ad.getChildView(7, 1, false, null, list)), "出行地图");
	}

	@Test
	public void homeWithoutNetworkShowsTheErrorViewWhoseRetryReloads() throws Exception {
		ArrayList<String> dead = new ArrayList<String>();
		dead.add("http://127.0.0.1:1/api");
		HttpRequest.setDefaultHttpRequest(new HttpRequest(dead));
		final MainNewActivity a;
		try {
			a = home(null);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return texts(a.recommendNewFragment.getView()).contains("网络不给力，请稍后刷新");
				}
			});
		} finally {
			HttpRequest.setDefaultHttpRequest(new HttpRequest(new ArrayList<String>(java.util.Collections.singletonList(server.url("/api")))));
		}
		tap(find(a.recommendNewFragment.getView(), "重试"));
		feed(a);
	}

	@Test
	public void bannersOpenTheirScreens() throws Exception {
		MainNewActivity a = home(null);
		final ListView list = (ListView) a.recommendNewFragment.getView().findViewById(AR.id.recommend_el);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		final GridView grid = (GridView) list.getAdapter().getView(0, null, list).findViewById(AR.id.recommend_banner_gv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 7;
			}
		});
		click(grid, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(IntroductionDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("SOFT_ID"));
		click(grid, 1);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(SpecialInfomationActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("specialId"));
		click(grid, 2);
		assertEquals(ExerciseDetailsActivity.class.getName(), open(a).getClass().getName());
		click(grid, 3);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(LenjoyAppListDetailActivity.class.getName(), i.getComponent().getClassName());
		click(grid, 4);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(server.url("/page/help"), i.getDataString());
		click(grid, 5);
		assertEquals(server.url("/page/event/2"), shadowOf((WebView) open(a).findViewById(AR.id.question_wv)).getLastLoadedUrl());
		click(grid, 6);
		assertEquals(server.url("/page/special/2"), shadowOf((WebView) open(a).findViewById(AR.id.question_wv)).getLastLoadedUrl());
	}

	@Test
	public void gamesTabShowsGiftsAndRankAndOpensCategories() throws Exception {
		MainNewActivity a = home(null);
		a.viewpager.setCurrentItem(1);
		ListView list = (ListView) a.gameFragment.getView().findViewById(AR.id.marketListView1);
		waitRows(list, 5);
		seq(texts(list.getAdapter().getView(0, null, list)), "俄罗斯方块新手礼包", "赛车大师金币礼包", "中国象棋残局礼包");
		seq(rows(list), "随手记", "13万人下载", "快看浏览器");
		a.gameFragment.getView().findViewById(AR.id.boutique_game_classify).performClick();
		ClassifyActivity c = (ClassifyActivity) open(a);
		final ListView cl = (ListView) c.findViewById(AR.id.game_classify_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cl.getAdapter() != null && cl.getHeaderViewsCount() > 0;
			}
		});
		seq(texts(cl.getAdapter().getView(0, null, cl)), "单机", "联网对战");
		View group = cl.getAdapter().getView(1, null, cl);
		seq(texts(group), "全部", "消除", "棋牌");
		find(group, "消除").performClick();
		Activity d = open(c);
		assertEquals(ClassifyDetailActivity.class, d.getClass());
		ListView dl = (ListView) d.findViewById(AR.id.game_listview);
		waitRows(dl, 1);
		seq(texts(d.getWindow().getDecorView()), "休闲益智", "全部", "消除", "棋牌");
		seq(rows(dl), "方块消消乐", "6.1万人下载", "俄罗斯方块");
		Thread.sleep(600);
		find(cl.getAdapter().getView(0, null, cl), "联网对战").performClick();
		Activity l = open(c);
		assertEquals(ClassifyLableDetailActivity.class, l.getClass());
		ListView ll = (ListView) l.findViewById(AR.id.game_listview);
		waitRows(ll, 1);
		seq(rows(ll), "方块消消乐", "赛车大师");
	}

	@Test
	public void appsTabShowsEssentialsAndOpensNewestAndFirst() throws Exception {
		MainNewActivity a = home(null);
		a.viewpager.setCurrentItem(2);
		View tab = a.getSupportFragmentManager().getFragments().get(2).getView();
		ListView list = (ListView) tab.findViewById(AR.id.marketListView1);
		waitRows(list, 1);
		seq(rows(list), "随手记", "快看浏览器", "晴天天气");
		tab.findViewById(AR.id.boutique_app_newest).performClick();
		Activity n = open(a);
		ListView nl = (ListView) n.findViewById(AR.id.marketListView1);
		waitRows(nl, 8);
		seq(rows(nl), "赛车大师", "8800人下载");
		tab.findViewById(AR.id.boutique_app_first).performClick();
		Activity f = open(a);
		assertEquals(FirstActivity.class, f.getClass());
		final ExpandableListView fl = (ExpandableListView) f.findViewById(AR.id.first_fragment_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fl.getExpandableListAdapter() != null && fl.getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		has(texts(fl.getExpandableListAdapter().getGroupView(0, true, null, fl)), "12-10");
		has(texts(fl.getExpandableListAdapter().getChildView(0, 0, false, null, fl)), "赛车大师", "8800次下载");
	}

	@Test
	public void firstReleasesOnExactlyFiveDatesEndWithTheEndMarker() throws Exception {
		// every app a first release: their dates make exactly one page of five groups
		List<Map<String, Object>> set = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : server.store.list("market", "apps")) {
			if (a.put("FIRST", true) == null) {
				set.add(a);
			}
		}
		try {
			Activity f = start(new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
			final ExpandableListView fl = (ExpandableListView) f.findViewById(AR.id.first_fragment_listview);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return fl.getExpandableListAdapter() != null && fl.getExpandableListAdapter().getGroupCount() == 5;
				}
			});
			final LoadMoreView more = ReflectionHelpers.getField(f, "loadMoreView");
			scrollToEnd(fl);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return more.isShowTryAgain() || texts(fl.getAdapter().getView(fl.getAdapter().getCount() - 1, null, fl)).contains("已经全部加载完毕");
				}
			});
			assertFalse(more.isShowTryAgain());
		} finally {
			for (Map<String, Object> a : set) {
				a.remove("FIRST");
			}
		}
	}

	@Test
	public void eventsTabListsEventsAndAnnouncementsAndSharesAnEvent() throws Exception {
		MainNewActivity a = home(null);
		a.viewpager.setCurrentItem(3);
		View tab = a.getSupportFragmentManager().getFragments().get(3).getView();
		ListView list = (ListView) tab.findViewById(AR.id.evaluation_listview);
		waitRows(list, 3);
		seq(rows(list), "象棋残局挑战赛", "640次浏览", "下载赛车大师赢金币");
		tab.findViewById(AR.id.exercise_horn_btn).performClick();
		Activity e = open(a);
		assertEquals(EventsInformationActivity.class, e.getClass());
		ListView el = (ListView) e.findViewById(AR.id.evaluation_listview);
		waitRows(el, 2);
		has(texts(e.getWindow().getDecorView()), "活动公告");
		click(el, el.getHeaderViewsCount());
		Activity d = open(e);
		has(texts(d.getWindow().getDecorView()), "活动详情", "中国象棋", "3.91M", "2.3万次下载");
		((ChildTitleView) d.findViewById(AR.id.baseMarketTitleBarView)).getRightView().getChildAt(0).performClick();
		Intent share = shadowOf(d).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("象棋残局挑战赛", share.getStringExtra("title"));
		assertEquals("象棋残局挑战赛" + server.url("/page/event/2"), share.getStringExtra("content"));
		find(d.getWindow().getDecorView(), "安装").performClick();
		downloaded("com.example.chess");
	}

	@Test
	public void feedOpensTopicsArticlesLinksAndApps() throws Exception {
		MainNewActivity a = home(null);
		final ExpandableListView list = feed(a);
		final MixtrueNewAdapter ad = (MixtrueNewAdapter) list.getExpandableListAdapter();
		ad.getChildView(1, 0, false, null, list).performClick();
		SpecialInfomationActivity sp = (SpecialInfomationActivity) open(a);
		ListView sl = (ListView) sp.findViewById(AR.id.marketListView1);
		waitRows(sl, 3);
		has(texts(sp.getWindow().getDecorView()), "效率办公神器");
		seq(rows(sl), "随手记", "快看浏览器", "出行地图");
		Gallery recent = (Gallery) sl.getAdapter().getView(0, null, sl);
		int n = ((RecommendAdGalaryAdapter) recent.getAdapter()).getRecommendList().size();
		recent.performItemClick(null, n, n);
		Intent other = shadowOf(sp).getNextStartedActivity();
		assertEquals(((RecommendAdGalaryAdapter) recent.getAdapter()).getRecommendList().get(0).getId(), other.getStringExtra("specialId"));
		ad.getChildView(4, 0, false, null, list).performClick();
		SuperSpecialActivity su = (SuperSpecialActivity) open(a);
		((ChildTitleView) su.findViewById(AR.id.baseMarketTitleBarView)).getRightView().getChildAt(0).performClick();
		assertEquals("周末休闲游戏" + server.url("/page/special/2"), shadowOf(su).getNextStartedActivity().getStringExtra("content"));
		WebView web = (WebView) su.findViewById(AR.id.question_wv);
		assertEquals(server.url("/page/special/2"), shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, server.url("/page/special/2"));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:c_uinfo('"));
		// links stay in the topic only on its own site; an outside page opens in the browser and gets no user data
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url("/page/special/3"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/x");
		assertEquals("http://other.example/x", shadowOf(su).getNextStartedActivity().getDataString());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://other.example/x");
		assertEquals(server.url("/page/special/3"), shadowOf(web).getLastLoadedUrl());
		Method down = shadowOf(web).getJavascriptInterface("Jdown").getClass().getMethod("doDownload", String.class);
		down.setAccessible(true);
		down.invoke(shadowOf(web).getJavascriptInterface("Jdown"), "{\"ID\":\"7\",\"ICON_URL\":\"" + server.url("/img/app-chess.png")
				+ "\",\"NAME\":\"中国象棋\",\"PACKAGE_NAME\":\"com.example.chess\",\"APK_URL\":\"" + server.url("/apk/com.example.chess.apk")
				+ "\",\"SIZE\":4096000}");
		downloaded("com.example.chess");
		scrollToEnd(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ad.getGroupCount() == 9;
			}
		});
		ad.getChildView(5, 0, false, null, list).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(IntroductionDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("6", i.getStringExtra("SOFT_ID"));
		ad.getChildView(6, 0, false, null, list).performClick();
		Activity info = open(a);
		assertEquals(ExerciseInfomationActivity.class, info.getClass());
		has(texts(info.getWindow().getDecorView()), "资讯");
		assertEquals(server.url("/page/event/2"), shadowOf((WebView) info.findViewById(AR.id.question_wv)).getLastLoadedUrl());
		ad.getChildView(8, 0, false, null, list).performClick();
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(server.url("/page/help"), i.getDataString());
	}

	@Test
	public void topicRetryLoadsTheTopicAgain() throws Exception {
		HttpRequest.setDefaultHttpRequest(new HttpRequest(new ArrayList<String>(java.util.Collections.singletonList("http://127.0.0.1:1/api"))));
		final Activity sp;
		try {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), SpecialInfomationActivity.class);
			sp = start(i.putExtra("specialId", "1"));
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return sp.findViewById(AR.id.baseErrorView).getVisibility() == View.VISIBLE;
				}
			});
		} finally {
			HttpRequest.setDefaultHttpRequest(new HttpRequest(new ArrayList<String>(java.util.Collections.singletonList(server.url("/api")))));
		}
		sp.findViewById(AR.id.retry_layout).performClick();
		ListView sl = (ListView) sp.findViewById(AR.id.marketListView1);
		waitRows(sl, 3);
		seq(rows(sl), "随手记", "快看浏览器", "出行地图");
	}

	@Test
	public void hubShowsEventsAndTopicsAndGoesHomeOnBack() throws Exception {
		Intent i = new Intent("com.obtatec.aora.market.action.ExerciseAndSpecialActivity");
		i.putExtra("IS_FROM_OTHER_APP", true);
		Activity h = start(i);
		ListView ev = (ListView) h.findViewById(AR.id.evaluation_listview);
		waitRows(ev, 3);
		((ExerciseAndSpecialActivity) h).viewpager.setCurrentItem(1);
		ListView sl = (ListView) h.findViewById(AR.id.special_recoment_listview);
		waitRows(sl, 3);
		seq(rows(sl), "周末休闲游戏", "效率办公神器", "出门看天气");
		Thread.sleep(10);
		sl.getAdapter().getView(sl.getHeaderViewsCount(), null, sl).performClick();
		assertEquals(SuperSpecialActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
		sl.getAdapter().getView(sl.getHeaderViewsCount() + 1, null, sl).performClick();
		Intent t = shadowOf(h).getNextStartedActivity();
		assertEquals(SpecialInfomationActivity.class.getName(), t.getComponent().getClassName());
		assertEquals("1", t.getStringExtra("specialId"));
		h.onBackPressed();
		assertEquals(MainNewActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
		assertTrue(h.isFinishing());
		Intent ext = new Intent("com.obtatec.aora.market.action.ExerciseDetailsActivity");
		ext.putExtra("IS_FROM_OTHER_APP", true);
		ext.putExtra("OTHER_URL", server.url("/page/event/1"));
		Activity d = start(ext);
		assertEquals(server.url("/page/event/1"), shadowOf((WebView) d.findViewById(AR.id.eva_webview)).getLastLoadedUrl());
		((ChildTitleView) d.findViewById(AR.id.baseMarketTitleBarView)).backImg.performClick();
		Intent hub = shadowOf(d).getNextStartedActivity();
		assertEquals("com.obtatec.aora.market.action.ExerciseAndSpecialActivity", hub.getAction());
		assertTrue(hub.getBooleanExtra("IS_FROM_OTHER_APP", false));
		ext.putExtra("OTHER_URL", "http://other.example/event");
		assertEquals("about:blank", shadowOf((WebView) start(ext).findViewById(AR.id.eva_webview)).getLastLoadedUrl());
	}

	@Test
	public void eventOpenedFromAnotherAppStaysOnAVolumeKey() throws Exception {
		Intent ext = new Intent("com.obtatec.aora.market.action.ExerciseDetailsActivity");
		ext.putExtra("IS_FROM_OTHER_APP", true);
		ext.putExtra("OTHER_URL", server.url("/page/event/1"));
		Activity d = start(ext);
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertNull(shadowOf(d).getNextStartedActivity());
		assertFalse(d.isFinishing());
	}

	@Test
	public void evaluationsListAndDetails() throws Exception {
		MainNewActivity a = home(null);
		a.viewpager.setCurrentItem(1);
		a.gameFragment.getView().findViewById(AR.id.boutique_game_evaluation).performClick();
		Activity e = open(a);
		ListView el = (ListView) e.findViewById(AR.id.evaluation_listview);
		waitRows(el, 2);
		seq(rows(el), "赛车大师评测：指尖上的速度", "市场小编", "出行地图深度体验");
		click(el, el.getHeaderViewsCount() + 1);
		Activity d = open(e);
		assertEquals(EvaluationDetailsActivity.class, d.getClass());
		has(texts(d.getWindow().getDecorView()), "评测详情", "出行地图", "7.5万次下载");
		Intent ext = new Intent(EvaluationDetailsActivity.ACTION);
		ext.putExtra("IS_FROM_OTHER_APP", true);
		ext.putExtra("OTHER_URL", server.url("/page/evaluation/1"));
		ext.putExtra("specialId", "1");
		Activity x = start(ext);
		WebView xw = (WebView) x.findViewById(AR.id.eva_webview);
		assertEquals(server.url("/page/evaluation/1"), shadowOf(xw).getLastLoadedUrl());
		shadowOf(xw).getWebViewClient().shouldOverrideUrlLoading(xw, "http://other.example/x");
		assertEquals("http://other.example/x", shadowOf(x).getNextStartedActivity().getDataString());
		assertEquals(server.url("/page/evaluation/1"), shadowOf(xw).getLastLoadedUrl());
		ext.putExtra("OTHER_URL", "http://other.example/evaluation");
		assertEquals("about:blank", shadowOf((WebView) start(ext).findViewById(AR.id.eva_webview)).getLastLoadedUrl());
		((ChildTitleView) x.findViewById(AR.id.baseMarketTitleBarView)).backImg.performClick();
		Activity all = open(x);
		assertEquals(EvaluationListActivity.class, all.getClass());
		waitRows((ListView) all.findViewById(AR.id.evaluation_listview), 2);
		all.onBackPressed();
		assertEquals(MainNewActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wakeUpOpensPersonalRecommendations() throws Exception {
		Intent extra = new Intent();
		extra.putExtra("isShowPersonalityRecommend", true);
		MainNewActivity a = home(extra);
		Activity p = open(a);
		assertEquals(PersonalRecommandActivity.class, p.getClass());
		ListView pl = (ListView) p.findViewById(AR.id.marketListView1);
		waitRows(pl, 2);
		has(texts(p.getWindow().getDecorView()), "为你推荐");
		has(rows(pl), "次下载");
	}
}

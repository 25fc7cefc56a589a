package com.obtatec.aora.market.gui.lenjoy;

import static com.obtatec.aora.market.gui.gift.GiftJobsTest.backend;
import static com.obtatec.aora.market.gui.gift.GiftJobsTest.clickText;
import static com.obtatec.aora.market.gui.gift.GiftJobsTest.hasText;
import static com.obtatec.aora.market.gui.gift.GiftJobsTest.newUser;
import static com.obtatec.aora.market.gui.gift.GiftJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import biz.AR;

import com.aora.base.net.HttpRequest;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.net.IntegralBaseNet;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.share.ShareActivity;
import com.obtatec.aora.market.module.LenjoyInfo;
import com.obtatec.aora.market.net.LenjoyNet;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Json;
import standin.StandInServer;
import standin.Store;

/** The lenjoy square, featured lists, a share's detail, new lists and app shares, my and others' shares. */
@RunWith(RobolectricTestRunner.class)
public class LenjoyJobsTest {
	private Context ctx;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = backend();
		ctx = RuntimeEnvironment.getApplication();
		ImageLoaderManager.getInstance().init(ctx);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ListView list(final Activity a, int id) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		for (;; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			ListView lv = (ListView) a.findViewById(id);
			if (lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 0) {
				return lv;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	/** Row position of the lenjoy with this id, header rows counted. */
	private static int row(ListView lv, int id) {
		ListAdapter ad = lv.getAdapter();
		for (int p = 0; p < ad.getCount(); p++) {
			if (ad.getItem(p) instanceof LenjoyInfo && ((LenjoyInfo) ad.getItem(p)).getId() == id) {
				return p;
			}
		}
		return -1;
	}

	private static void click(View v) throws Exception {
		Thread.sleep(600);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private LenjoyActivity square() throws Exception {
		LenjoyActivity a = Robolectric.buildActivity(LenjoyActivity.class).setup().get();
		list(a, AR.id.lenjoy_listview);
		return a;
	}

	@Test
	public void squareListsPublishedSharesAndOpensThem() throws Exception {
		newUser(server, ctx);
		LenjoyActivity a = square();
		ListView lv = (ListView) a.findViewById(AR.id.lenjoy_listview);
		int p1 = row(lv, 1), p3 = row(lv, 3);
		assertTrue(p1 > 0 && p3 > 0 && p3 < p1);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, lv.getAdapter().getItemId(0));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("空闲时间玩这几个就够了", ((LenjoyInfo) lv.getAdapter().getItem(p1)).getTheme());
		lv.performItemClick(lv.getAdapter().getView(p1, null, lv), p1, lv.getAdapter().getItemId(p1));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(LenjoyAppListDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra(LenjoyAppListDetailActivity.KEY_LENJOY_ID));
		lv.performItemClick(lv.getAdapter().getView(p3, null, lv), p3, lv.getAdapter().getItemId(p3));
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(LenjoyAppDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("3", i.getStringExtra(LenjoyAppDetailActivity.KEY_LENJOY_ID));
	}

	@Test
	public void featuredListsComeFromTheSquareHeader() throws Exception {
		newUser(server, ctx);
		LenjoyActivity sq = square();
		ListView slv = (ListView) sq.findViewById(AR.id.lenjoy_listview);
		slv.getAdapter().getView(0, null, slv).findViewById(AR.id.lenjoy_top_best_btn).performClick();
		Intent i = shadowOf(sq).getNextStartedActivity();
		assertEquals(LenjoyBoutiqueActivity.class.getName(), i.getComponent().getClassName());
		LenjoyBoutiqueActivity a = Robolectric.buildActivity(LenjoyBoutiqueActivity.class, i).setup().get();
		ListView lv = list(a, AR.id.lenjoy_boutique_listview);
		assertTrue(row(lv, 1) >= 0);
		assertEquals(-1, row(lv, 2));
		assertEquals("空闲时间玩这几个就够了", ((LenjoyInfo) lv.getAdapter().getItem(row(lv, 1))).getTheme());
	}

	private <T extends Activity> T openDetail(Class<T> c, String id) throws Exception {
		Intent i = new Intent(ctx, c);
		i.putExtra(LenjoyAppListDetailActivity.KEY_LENJOY_ID, id);
		final T a = Robolectric.buildActivity(c, i).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !text(a.getWindow().getDecorView(), AR.id.detail_app_description).equals("");
			}
		});
		return a;
	}

	@Test
	public void detailPraiseAndCommentStayWhenOpenedAgain() throws Exception {
		newUser(server, ctx);
		String before = LenjoyNet.getLenjoyDetailInfo("1").getPraiseCountInt() + "";
		LenjoyAppListDetailActivity a = openDetail(LenjoyAppListDetailActivity.class, "1");
		View w = a.getWindow().getDecorView();
		assertEquals("休闲必备", text(w, AR.id.detail_app_title));
		assertEquals(before, text(w, AR.id.lenjoy_app_detail_like_tv));
		w.findViewById(AR.id.lenjoy_app_detail_comment_commit_btn).performClick();
		assertTrue(ShadowToast.showedToast("请输入评论内容"));
		w.findViewById(AR.id.lenjoy_app_detail_like_lay).performClick();
		final String want = (Integer.parseInt(before) + 1) + "";
		assertEquals(want, text(w, AR.id.lenjoy_app_detail_like_tv));
		final String said = "很实用的清单" + System.nanoTime();
		((EditText) w.findViewById(AR.id.lenjoy_app_detail_comment_et)).setText(said);
		w.findViewById(AR.id.lenjoy_app_detail_comment_commit_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("评论成功！");
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (LenjoyNet.getLenjoyDetailInfo("1").getPraiseCountInt() + "").equals(want);
			}
		});
		// opened again: the server's count and comment, the cache's praised state, no second vote
		a = openDetail(LenjoyAppListDetailActivity.class, "1");
		w = a.getWindow().getDecorView();
		assertEquals(want, text(w, AR.id.lenjoy_app_detail_like_tv));
		ListView lv = (ListView) w.findViewById(AR.id.marketListView1);
		assertTrue(hasText(lv.getAdapter().getView(1, null, lv), said));
		w.findViewById(AR.id.lenjoy_app_detail_unlike_lay).performClick();
		assertEquals("踩", text(w, AR.id.lenjoy_app_detail_unlike_tv));
		// a single app share: a bad praise is kept the same way
		LenjoyAppDetailActivity d = openDetail(LenjoyAppDetailActivity.class, "2");
		d.findViewById(AR.id.lenjoy_app_detail_unlike_lay).performClick();
		assertEquals("1", text(d.getWindow().getDecorView(), AR.id.lenjoy_app_detail_unlike_tv));
		d = openDetail(LenjoyAppDetailActivity.class, "2");
		assertEquals("1", text(d.getWindow().getDecorView(), AR.id.lenjoy_app_detail_unlike_tv));
	}

	private void install(String... pkgs) {
		for (String p : pkgs) {
			PackageInfo pi = new PackageInfo();
			pi.packageName = p;
			pi.versionCode = 1;
			pi.versionName = "1.0";
			pi.applicationInfo = new ApplicationInfo();
			pi.applicationInfo.packageName = p;
			shadowOf(ctx.getPackageManager()).installPackage(pi);
			Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + p));
			for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(added)) {
				r.onReceive(ctx, added); // as the system delivers it to the manifest's receiver
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SoftwareManager.getInstace().getSoftwaresMap().containsKey(pkgs[0]));
	}

	private Intent fromEditDialog(int button) throws Exception {
		LenjoyActivity sq = square();
		ListView slv = (ListView) sq.findViewById(AR.id.lenjoy_listview);
		slv.getAdapter().getView(0, null, slv).findViewById(AR.id.lenjoy_top_edit_btn).performClick();
		click(ShadowDialog.getLatestDialog().findViewById(button));
		return shadowOf(sq).getNextStartedActivity();
	}

	@Test
	public void createAListOfInstalledApps() throws Exception {
		UserInfo u = newUser(server, ctx);
		install("com.example.tetris", "com.example.racer", "com.example.notes", "com.example.chess");
		Intent i = fromEditDialog(AR.id.lenjoy_choise_edit_list_btn);
		assertEquals(LenjoyEditActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<LenjoyEditActivity> ec = Robolectric.buildActivity(LenjoyEditActivity.class, i).setup();
		final LenjoyEditActivity e = ec.get();
		View finish = e.findViewById(AR.id.lenjoy_list_edit_finish_text);
		((EditText) e.findViewById(AR.id.lenjoy_list_title_input)).setText("上班");
		finish.performClick();
		assertTrue(ShadowToast.showedToast("请输入5-20个字数的享列标题"));
		((EditText) e.findViewById(AR.id.lenjoy_list_title_input)).setText("上班路上玩的游戏");
		((EditText) e.findViewById(AR.id.lenjoy_edit_input)).setText("地铁上打发时间的四个小游戏和工具，每个都很好玩");
		finish.performClick();
		assertTrue(ShadowToast.showedToast("请选择4-12个App"));

		android.widget.GridView grid = (android.widget.GridView) e.findViewById(AR.id.lenjoy_edit_show_add_apps_lay);
		grid.getAdapter().getView(0, null, grid).findViewById(AR.id.lenjoy_edit_add_btn).performClick();
		Intent pick = shadowOf(e).getNextStartedActivity();
		LenjoyChoiseAppActivity c = Robolectric.buildActivity(LenjoyChoiseAppActivity.class, pick).setup().get();
		ListView lv = list(c, AR.id.lenjoy_installed_listview);
		int picked = 0;
		for (int p = 0; p < lv.getAdapter().getCount(); p++) {
			View r = lv.getAdapter().getView(p, null, lv);
			if (text(r, AR.id.lenjoy_installed_app_name).matches("俄罗斯方块|赛车大师|中国象棋|.*记.*")) {
				r.findViewById(AR.id.lenjoy_installed_item_lay).performClick();
				picked++;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, picked);
		assertEquals("确定(4)", ((TextView) c.findViewById(AR.id.lenjoy_choise_ok_btn)).getText().toString());
		c.findViewById(AR.id.lenjoy_choise_ok_btn).performClick();
		assertTrue(c.isFinishing());

		ec.pause().resume();
		assertEquals(5, grid.getAdapter().getCount());
		finish.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return e.isFinishing();
			}
		});
		assertTrue(ShadowToast.showedToast("乐享成功"));
		assertEquals(MyLenjoyActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		assertEquals(u.getLENJOY_COUNT() + 1, UserStorage.getDefaultUserInfo(ctx).getLENJOY_COUNT());
		LenjoyInfo mine = LenjoyNet.getMyLenjoyInfos(u.getUSER_NAME(), u.getUSER_TYPE_FLAG(), Build.MODEL, u.getHAND_KEY(), 0, 10).get(0);
		assertEquals("上班路上玩的游戏", mine.getListTitle());
	}

	@Test
	public void shareOneAppWithARotatedCover() throws Exception {
		UserInfo u = newUser(server, ctx);
		install("com.example.racer");
		Intent i = fromEditDialog(AR.id.lenjoy_choise_edit_app_btn);
		final LenjoyEditAppActivity e = Robolectric.buildActivity(LenjoyEditAppActivity.class, i).setup().get();
		View finish = e.findViewById(AR.id.lenjoy_list_edit_finish_text);
		finish.performClick();
		assertTrue(ShadowToast.showedToast("请选择乐享的应用"));
		e.findViewById(AR.id.lenjoy_app_eidt_top_lay).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(e).getNextStartedActivityForResult();
		LenjoyAppChoiseAppActivity c = Robolectric.buildActivity(LenjoyAppChoiseAppActivity.class, pick.intent).setup().recreate().get();
		ListView lv = list(c, AR.id.lenjoy_installed_listview);
		for (int p = 0; p < lv.getAdapter().getCount(); p++) {
			View r = lv.getAdapter().getView(p, null, lv);
			if (text(r, AR.id.lenjoy_installed_app_name).equals("赛车大师")) {
				r.findViewById(AR.id.lenjoy_installed_item_lay).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.isFinishing());
		shadowOf(e).receiveResult(pick.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return e.findViewById(AR.id.lenjoy_app_edit_screen_short_lay) != null;
			}
		});
		assertEquals("赛车大师", text(e.getWindow().getDecorView(), AR.id.lenjoy_app_edit_app_name));
		((EditText) e.findViewById(AR.id.lenjoy_app_edit_theme_input)).setText("画面精美的赛车游戏，雪地赛道特别好玩，推荐大家试试");
		finish.performClick();
		assertTrue(ShadowToast.showedToast("请选择享App的显示封面"));
		e.findViewById(AR.id.lenjoy_app_edit_screen_short_lay).performClick();
		ShadowActivity.IntentForResult cover = shadowOf(e).getNextStartedActivityForResult();
		LenjoyAppRotateCoverActivity rc = Robolectric.buildActivity(LenjoyAppRotateCoverActivity.class, cover.intent).setup().get();
		rc.findViewById(AR.id.lenjoy_app_roate_begin_btn).performClick();
		rc.findViewById(AR.id.lenjoy_app_roate_finish_btn).performClick();
		shadowOf(e).receiveResult(cover.intent, shadowOf(rc).getResultCode(), shadowOf(rc).getResultIntent());
		finish.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return e.isFinishing();
			}
		});
		assertTrue(ShadowToast.showedToast("乐享成功"));
		LenjoyInfo mine = LenjoyNet.getMyLenjoyInfos(u.getUSER_NAME(), u.getUSER_TYPE_FLAG(), Build.MODEL, u.getHAND_KEY(), 0, 10).get(0);
		assertEquals(1, mine.getType());
		assertTrue(mine.getAppScreenShortUrl().endsWith("/img/shot-racer-1.png"));
		assertEquals(90, mine.getAppRotateAngle());
	}

	@Test
	public void appSearchTakesSymbolsInKeywordAndNameAsText() throws Exception {
		Map<String, Object> notes = Store.find(server.store.list("market", "apps"), "ID", "3");
		notes.put("NAME", "随手记<Pro>(C++)");
		try {
			for (Class<? extends Activity> k : Arrays.asList(LenjoyAppChoiseAppActivity.class, LenjoyChoiseAppActivity.class)) {
				Activity c = Robolectric.buildActivity(k).setup().get();
				((EditText) c.findViewById(AR.id.lenjoy_title_search_input)).setText("(C++");
				c.findViewById(AR.id.lenjoy_title_search_btn).performClick();
				ListView lv = list(c, AR.id.lenjoy_search_listview);
				assertEquals("随手记<Pro>(C++)", text(lv.getAdapter().getView(0, null, lv), AR.id.lenjoy_installed_app_name));
			}
		} finally {
			notes.put("NAME", "随手记");
			Json.map(server.store.section("market"), "searchLog").remove("(C++");
		}
	}

	@Test
	public void mySharesShowCountsAndDeleteOne() throws Exception {
		UserInfo u = newUser(server, ctx);
		for (String t : new String[] { "第一条应用分享，记事本很好用，推荐给大家用用", "第二条应用分享，天气预报准确，界面也简洁清爽" }) {
			assertEquals(Boolean.TRUE, LenjoyNet.submitLenjoyAppData(t, u.getUSER_NAME(), u.getUSER_TYPE_FLAG(), Build.MODEL,
					u.getHAND_KEY(), "com.example.notes", 1, server.url("/img/shot-notes-1.png"), 0f)[0]);
		}
		Intent i = new Intent(ctx, MyLenjoyActivity.class);
		MyLenjoyActivity a = Robolectric.buildActivity(MyLenjoyActivity.class, i).setup().get();
		final ListView lv = list(a, AR.id.my_lenjoy_listview);
		View header = lv.getAdapter().getView(0, null, lv);
		assertEquals("2", text(header, AR.id.lenjoy_user_detail_count));
		assertEquals("0", text(header, AR.id.lenjoy_user_detail_praise));
		assertEquals(2, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		LenjoyInfo first = (LenjoyInfo) lv.getAdapter().getItem(1);
		assertEquals("第二条应用分享，天气预报准确，界面也简洁清爽", first.getTheme());
		lv.getAdapter().getView(1, null, lv).findViewById(AR.id.my_lenjoy_app_delete_lay).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("删除成功");
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(lv.getAdapter().getView(0, null, lv), AR.id.lenjoy_user_detail_count).equals("1");
			}
		});
		assertEquals(1, LenjoyNet.getMyLenjoyInfos(u.getUSER_NAME(), u.getUSER_TYPE_FLAG(), Build.MODEL, u.getHAND_KEY(), 0, 10).size());
	}

	@Test
	public void anotherUsersSharesOpenFromTheirAvatar() throws Exception {
		newUser(server, ctx);
		LenjoyAppListDetailActivity d = openDetail(LenjoyAppListDetailActivity.class, "1");
		d.findViewById(AR.id.lenjoy_user_icon).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(LenjoyUserDetailActivity.class.getName(), i.getComponent().getClassName());
		LenjoyUserDetailActivity a = Robolectric.buildActivity(LenjoyUserDetailActivity.class, i).setup().get();
		ListView lv = list(a, AR.id.lenjoy_user_listview);
		View header = lv.getAdapter().getView(0, null, lv);
		assertEquals("2", text(header, AR.id.lenjoy_user_detail_count));
		assertTrue(row(lv, 1) > 0 && row(lv, 3) > 0);
		assertEquals(-1, row(lv, 2));
	}

	@Test
	public void sharingAPageEarnsCoinsOnce() throws Exception {
		UserInfo u = newUser(server, ctx);
		int coin = Integer.parseInt(u.getCOIN());
		Intent i = new Intent(ctx, ShareActivity.class);
		i.putExtra("content", "专题推荐 http://127.0.0.1:18080/page/special/1");
		i.putExtra("url", "http://127.0.0.1:18080/page/special/" + System.nanoTime());
		i.putExtra("title", "专题");
		for (int n = 0; n < 2; n++) {
			final ShareActivity a = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
			ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
			Intent send = r.intent.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("专题推荐 http://127.0.0.1:18080/page/special/1", send.getStringExtra(Intent.EXTRA_TEXT));
			shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return a.isFinishing();
				}
			});
		}
		assertTrue(ShadowToast.showedToast("分享成功，已获得过该分享奖励"));
		assertTrue(ShadowToast.showedToast("分享成功，获得10金币"));
		assertEquals(String.valueOf(coin + 10), UserStorage.getDefaultUserInfo(ctx).getCOIN());
	}

	@Test
	public void withoutNetworkTheListsShowTheNetError() throws Exception {
		newUser(server, ctx);
		Field f = IntegralBaseNet.class.getDeclaredField("integralHttpRequest");
		f.setAccessible(true);
		Object real = f.get(null);
		f.set(null, new HttpRequest(new ArrayList<String>(Arrays.asList("http://127.0.0.1:1/api"))));
		try {
			Intent other = new Intent(ctx, LenjoyUserDetailActivity.class);
			other.putExtra("user_accountID", "2");
			Activity[] screens = { Robolectric.buildActivity(LenjoyActivity.class).setup().get(),
					Robolectric.buildActivity(LenjoyBoutiqueActivity.class).setup().get(),
					Robolectric.buildActivity(MyLenjoyActivity.class).setup().get(),
					Robolectric.buildActivity(LenjoyUserDetailActivity.class, other).setup().get() };
			for (final Activity a : screens) {
				waitFor(new Callable<Boolean>() {
					public Boolean call() {
						return hasText(a.getWindow().getDecorView(), "网络不给力，请稍后刷新");
					}
				});
			}
		} finally {
			f.set(null, real);
		}
	}
}

package com.obtatec.aora.market.gui.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import biz.AR;

import com.aora.base.net.HttpRequest;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.IntegralBaseNet;
import com.obtatec.aora.integral.net.UserCodeNet;
import com.obtatec.aora.integral.net.UserRegisterNet;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.module.GiftInfo;

import java.io.InputStream;
import java.net.URL;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Browse game gifts, claim one and copy its code, my gifts. */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {
	private static int next = (int) (System.nanoTime() % 9000);
	private Context ctx;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = backend();
		ctx = RuntimeEnvironment.getApplication();
		ImageLoaderManager.getInstance().init(ctx);
	}

	/** The stand-in on 18080, with both clients pointed back at it (a test before may have moved the points client). */
	public static StandInServer backend() throws Exception {
		StandInServer server = StandInServer.ensureStarted(18080);
		ArrayList<String> addrs = new ArrayList<String>(Arrays.asList(server.url("/api")));
		HttpRequest.setDefaultHttpRequest(new HttpRequest(addrs));
		Field f = IntegralBaseNet.class.getDeclaredField("integralHttpRequest");
		f.setAccessible(true);
		f.set(null, null);
		IntegralBaseNet.init(addrs);
		return server;
	}

	@After
	public void tearDown() {
		GiftDataManager.getInstace().clearGiftInfos();
	}

	public static void waitFor(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!c.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Registers a fresh phone user and makes it the phone's account. */
	public static UserInfo newUser(StandInServer server, Context ctx) throws Exception {
		String phone = "1371919" + String.format("%04d", next++ % 10000);
		Object[] code = UserCodeNet.getCodeReturnResultCode(ctx, 1, phone, "", "");
		InputStream in = new URL(server.url("/sms/" + phone + "?1")).openStream();
		String sms = new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
		in.close();
		UserInfo u = new UserInfo();
		u.setUSER_PASSWORD("x");
		Object[] r = UserRegisterNet.getRegister(ctx, 0, phone, u, sms, (String) code[1], "", "");
		assertEquals(0, r[0]);
		UserInfo user = (UserInfo) r[1];
		UserStorage.saveUserInfo(ctx, user);
		UserStorage.setDefaultUser(ctx, user.getID());
		return user;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static ListAdapter listOf(final Activity a, int id) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		return list.getAdapter();
	}

	private GiftDetailsActivity openDetails(Intent fromRow) throws Exception {
		final GiftDetailsActivity a = Robolectric.buildActivity(GiftDetailsActivity.class, fromRow).setup().get();
		WebView web = (WebView) a.findViewById(AR.id.gift_webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String url = shadowOf(web).getLastLoadedUrl();
		client.onPageStarted(web, url, null);
		client.onPageFinished(web, url);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, AR.id.gift_name).length() > 0;
			}
		});
		return a;
	}

	/** Opens, from the list, the gift with the most codes left (other tests drain the pools). */
	private Intent browseAndPickFullest() throws Exception {
		GiftListActivity list = Robolectric.buildActivity(GiftListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(AR.id.gift_listview);
		ListAdapter ad = listOf(list, AR.id.gift_listview);
		int best = 0;
		for (int p = 0, most = -1; p < ad.getCount() - lv.getFooterViewsCount(); p++) {
			int left = Integer.parseInt(text(ad.getView(p, null, lv), AR.id.gift_item_last_count).substring(6));
			if (left > most) {
				most = left;
				best = p;
			}
		}
		lv.performItemClick(ad.getView(best, null, lv), best, best);
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void browseGiftsListsThemAndOpensOne() throws Exception {
		newUser(server, ctx);
		GiftListActivity a = Robolectric.buildActivity(GiftListActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(AR.id.gift_listview);
		ListAdapter ad = listOf(a, AR.id.gift_listview);
		assertTrue(ad.getCount() >= 3);
		View row = ad.getView(1, null, lv);
		assertEquals("赛车大师", text(row, AR.id.gift_item_appname));
		assertEquals("赛车大师金币礼包", text(row, AR.id.gift_item_name));
		lv.performItemClick(row, 1, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.obtatec.aora.market.action.GiftDetailsActivity", i.getAction());
		assertEquals(2, ((GiftInfo) i.getSerializableExtra("GiftInfo")).getId());
		assertTrue(ctx.getPackageManager().queryIntentActivities(i, 0).size() > 0);
	}

	@Test
	public void claimGiftShowsAndCopiesTheCode() throws Exception {
		UserInfo u = newUser(server, ctx);
		Intent pick = browseAndPickFullest();
		GiftDetailsActivity a = openDetails(pick);
		assertEquals(((GiftInfo) pick.getSerializableExtra("GiftInfo")).getName(), text(a, AR.id.gift_name));
		Button btn = (Button) a.findViewById(AR.id.get_gift_btn);
		assertEquals("马上领取", btn.getText().toString());
		final String before = text(a, AR.id.gift_last_count);
		btn.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return btn.getText().toString().equals("复制激活码");
			}
		});
		String code = text(a, AR.id.gift_auth_code).substring("激活码: ".length());
		assertTrue(code.length() > 4);
		assertEquals(Integer.parseInt(before.substring(6)) - 1, Integer.parseInt(text(a, AR.id.gift_last_count).substring(6)));
		assertEquals(u.getGIFT_COUNT() + 1, UserStorage.getDefaultUserInfo(ctx).getGIFT_COUNT());
		btn.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		clickText(d.getWindow().getDecorView(), "复制");
		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());
		// opened again, the list badges it as got
		GiftListActivity list = Robolectric.buildActivity(GiftListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(AR.id.gift_listview);
		ListAdapter ad = listOf(list, AR.id.gift_listview);
		int pos = 0;
		while (((GiftInfo) ad.getItem(pos)).getId() != ((GiftInfo) pick.getSerializableExtra("GiftInfo")).getId()) {
			pos++;
		}
		View row = ad.getView(pos, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(AR.id.gift_item_got_img).getVisibility());
	}

	@Test
	public void claimWithoutAccountAsksToUpgrade() throws Exception {
		UserStorage.setDefaultUser(ctx, -1L);
		GiftDetailsActivity a = openDetails(browseAndPickFullest());
		a.findViewById(AR.id.get_gift_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请先升级为正式帐号,方便将礼包绑定到您的帐号并使用!"));
		assertEquals("马上领取", ((Button) a.findViewById(AR.id.get_gift_btn)).getText().toString());
	}

	@Test
	public void myGiftsListsClaimedOnesOrOffersAll() throws Exception {
		newUser(server, ctx);
		Intent i = new Intent(ctx, MyGiftActivity.class);
		i.putExtra("IsFromInteger", true);
		MyGiftActivity empty = Robolectric.buildActivity(MyGiftActivity.class, i).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return empty.findViewById(AR.id.no_gifts_lay).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.VISIBLE, empty.findViewById(AR.id.go_to_all_gifts_btn).getVisibility());
		empty.findViewById(AR.id.go_to_all_gifts_btn).performClick();
		assertEquals(GiftListActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

		Intent pick = browseAndPickFullest();
		GiftDetailsActivity d = openDetails(pick);
		d.findViewById(AR.id.get_gift_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return d.findViewById(AR.id.gift_auth_code).getVisibility() == View.VISIBLE;
			}
		});
		MyGiftActivity a = Robolectric.buildActivity(MyGiftActivity.class, i).setup().get();
		ListView lv = (ListView) a.findViewById(AR.id.my_gift_listview);
		View row = listOf(a, AR.id.my_gift_listview).getView(0, null, lv);
		assertEquals(((GiftInfo) pick.getSerializableExtra("GiftInfo")).getName(), text(row, AR.id.my_gift_item_name));
		assertEquals(text(d, AR.id.gift_auth_code), text(row, AR.id.my_gift_item_code));
		row.findViewById(AR.id.my_gift_item_copy_code_btn).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制");
		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text(d, AR.id.gift_auth_code).substring(5), cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void giftsWithoutNetworkShowTheNetError() throws Exception {
		HttpRequest real = HttpRequest.getDefaultHttpRequest();
		HttpRequest.setDefaultHttpRequest(new HttpRequest(new ArrayList<String>(Arrays.asList("http://127.0.0.1:1/api"))));
		try {
			final GiftListActivity a = Robolectric.buildActivity(GiftListActivity.class).setup().get();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return hasText(a.getWindow().getDecorView(), "网络不给力，请稍后刷新");
				}
			});
		} finally {
			HttpRequest.setDefaultHttpRequest(real);
		}
	}

	public static boolean hasText(View v, String s) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) {
			return true;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int k = 0; k < g.getChildCount(); k++) {
				if (hasText(g.getChildAt(k), s)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean clickText(View v, String s) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) {
			return v.performClick();
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int k = 0; k < g.getChildCount(); k++) {
				if (clickText(g.getChildAt(k), s)) {
					return true;
				}
			}
		}
		return false;
	}
}

package com.obtatec.aora.market.gui;

import static com.obtatec.aora.market.gui.gift.GiftJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.HttpRequest;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.IntegralBaseNet;
import com.obtatec.aora.integral.net.UserLoginNet;
import com.obtatec.aora.integral.util.AmigoDecodeUtils;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.gui.call.CallExchange;
import com.obtatec.aora.market.gui.integral.IntegralAppListActivity;
import com.obtatec.aora.market.gui.integral.IntegralGetMoney;
import com.obtatec.aora.market.gui.integral.IntegralGetMoneyPlayGame;
import com.obtatec.aora.market.gui.lenjoy.LenjoyAppDetailActivity;
import com.obtatec.aora.market.gui.manager.MarketSettingActivity;
import com.obtatec.aora.market.gui.manager.NoNetUpdateActivity;
import com.obtatec.aora.market.gui.messagecenter.MessageCenterActivity;
import com.obtatec.aora.market.module.IntegralListInfo;
import com.obtatec.aora.market.module.MessageInfo;
import com.obtatec.aora.market.net.LenjoyNet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The points hub's screens, as the user starts and sees them. */
@RunWith(RobolectricTestRunner.class)
public class HubScreensTest {
	private Context ctx;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.ensureStarted(18080);
		ctx = RuntimeEnvironment.getApplication();
		DataCollectUtil.init(ctx);
		ArrayList<String> addrs = new ArrayList<String>();
		addrs.add(server.url("/api"));
		IntegralBaseNet.init(addrs);
		HttpRequest.setDefaultHttpRequest(new HttpRequest(addrs));
		ImageLoaderManager.getInstance().init(ctx);
	}

	private UserInfo login(String phone) {
		UserInfo u = new UserInfo();
		u.setUSER_TYPE_FLAG(0);
		u.setUSER_NAME(phone);
		u.setUSER_PASSWORD(AmigoDecodeUtils.getAmigoPassWordSha1Hex("123456"));
		UserInfo user = (UserInfo) UserLoginNet.getLogin(ctx, u, "1", "", "")[1];
		UserStorage.saveUserInfo(ctx, user);
		UserStorage.setDefaultUser(ctx, user.getID());
		return user;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void earnCoinsHubShowsRulesAndOpensInstallAndPlay() throws Exception {
		login("13800000001");
		Intent i = new Intent(ctx, IntegralGetMoney.class);
		i.putExtra("DATACOLLECT_INFO", new DataCollectInfo("", "8", "4", "", ""));
		IntegralGetMoney a = Robolectric.buildActivity(IntegralGetMoney.class, i).setup().get();
		assertTrue(text(a, AR.id.get_money_rules).contains("签到：每日签到得5金币"));
		assertTrue(text(a, AR.id.get_money_rules).contains("玩游戏：下载并打开指定游戏可获得金币"));
		ShadowActivity s = shadowOf(a);
		a.findViewById(AR.id.get_money_install).performClick();
		assertEquals(IntegralAppListActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		a.findViewById(AR.id.get_money_play).performClick();
		ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
		assertEquals(IntegralGetMoneyPlayGame.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(IntegralGetMoneyPlayGame.REQUEST_GETMONEY_TO_PLAY, r.requestCode);
	}

	@Test
	public void callExchangeSpendsCoinsForMinutes() throws Exception {
		UserInfo u = login("13800000002");
		final int coin = Integer.parseInt(u.getCOIN());
		Intent i = new Intent(ctx, CallExchange.class);
		i.putExtra("COMMODITY_ID", "105");
		i.putExtra("COMMODITY_PRICE", "2");
		final CallExchange a = Robolectric.buildActivity(CallExchange.class, i).setup().get();
		type(a, AR.id.call_exchange_min, "100000");
		assertFalse(a.findViewById(AR.id.call_exchange_commit).isEnabled());
		assertEquals("您金币数不够哦！", ShadowToast.getTextOfLatestToast());
		type(a, AR.id.call_exchange_min, "10");
		assertEquals("需要20金币", text(a, AR.id.call_exchange_cost));
		a.findViewById(AR.id.call_exchange_commit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, AR.id.call_exchange_coin).equals("我的金币：" + (coin - 20));
			}
		});
		assertEquals("兑换成功，消耗20金币", ShadowToast.getTextOfLatestToast());
		assertEquals(u.getFreeCallTime() + 10, UserStorage.getDefaultUserInfo(ctx).getFreeCallTime());
	}

	@Test
	public void messageCentreListsNewMessagesAndOpensLenjoy() throws Exception {
		login("13800000001");
		String text = "好用" + System.nanoTime();
		Object[] sent = LenjoyNet.sendComment(ctx, "3", text, "", "");
		assertEquals(Boolean.TRUE, sent[0]);
		login("13800000002");
		final MessageCenterActivity a = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(AR.id.message_center_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		int pos = 0;
		while (!((MessageInfo) list.getAdapter().getItem(pos)).getComment().equals(text)) {
			pos++;
		}
		View row = list.getAdapter().getView(pos, null, list);
		assertEquals("小明", ((TextView) row.findViewById(AR.id.message_title)).getText().toString());
		assertEquals(text, ((TextView) row.findViewById(AR.id.message_content)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(AR.id.message_new).getVisibility());
		list.performItemClick(row, pos, pos);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LenjoyAppDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra(LenjoyAppDetailActivity.KEY_LENJOY_ID));
		assertEquals(sent[1], next.getStringExtra(LenjoyAppDetailActivity.KEY_COMMENT_ID));
		row = list.getAdapter().getView(pos, null, list);
		assertEquals(View.GONE, row.findViewById(AR.id.message_new).getVisibility());
	}

	@Test
	public void installListShowsEachAppOnce() throws Exception {
		login("13800000001");
		IntegralGetMoney g = Robolectric.buildActivity(IntegralGetMoney.class).setup().get();
		g.findViewById(AR.id.get_money_install).performClick();
		IntegralAppListActivity a = Robolectric.buildActivity(IntegralAppListActivity.class, shadowOf(g).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) ((ViewGroup) a.findViewById(AR.id.baseCenterView)).getChildAt(0);
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		while (pool.getActiveCount() > 0) // the reply comes before the list's first layout pass
			Thread.sleep(10);
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 470);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pool.getActiveCount() == 0 && list.getAdapter().getCount() > list.getFooterViewsCount();
			}
		});
		HashSet<String> ids = new HashSet<String>();
		int n = list.getAdapter().getCount() - list.getFooterViewsCount();
		for (int i = 0; i < n; i++) {
			ids.add(((IntegralListInfo) list.getAdapter().getItem(i)).getAppInfo().getSoftId());
		}
		assertEquals(n, ids.size());
	}

	@Test
	public void settingsWriteThePreferencesTheMarketReads() throws Exception {
		Intent i = new Intent(ctx, MarketSettingActivity.class);
		i.putExtra("DATACOLLECT_INFO", new DataCollectInfo("", "8", "1", "", ""));
		MarketSettingActivity a = Robolectric.buildActivity(MarketSettingActivity.class, i).setup().get();
		MarketPreferences sp = MarketPreferences.getInstance(ctx);
		a.findViewById(AR.id.setting_auto_update_2).performClick();
		assertEquals(2, sp.getAutoUpdateType());
		a.findViewById(AR.id.setting_point_week).performClick();
		assertEquals(1, sp.getUpdatePointType());
		boolean delete = sp.getDeleteDownloadPackage().booleanValue();
		a.findViewById(AR.id.setting_delete_apk).performClick();
		assertEquals(!delete, sp.getDeleteDownloadPackage().booleanValue());
		type(a, AR.id.setting_max_size, "30");
		assertEquals(30, sp.getDownloadMaxSize());
		boolean noLimit = sp.getDownloadGprslimt();
		a.findViewById(AR.id.setting_gprs_no_limit).performClick();
		assertEquals(!noLimit, sp.getDownloadGprslimt());
		assertEquals(noLimit, a.findViewById(AR.id.setting_max_size).isEnabled());
		a.findViewById(AR.id.setting_no_net_update).performClick();
		assertEquals(NoNetUpdateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}

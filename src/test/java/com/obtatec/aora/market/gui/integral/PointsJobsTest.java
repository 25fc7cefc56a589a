package com.obtatec.aora.market.gui.integral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import biz.AR;

import com.aora.base.net.HttpRequest;

import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.address.AddressEditActivity;
import com.obtatec.aora.integral.gui.centre.ExchangeRecordActivity;
import com.obtatec.aora.integral.gui.centre.GoldRecordActivity;
import com.obtatec.aora.integral.gui.centre.PersonCentreActivity;
import com.obtatec.aora.integral.gui.exchange.ExchangeCenter;
import com.obtatec.aora.integral.gui.exchange.ItemExchange;
import com.obtatec.aora.integral.gui.exchange.ItemExchangeMain;
import com.obtatec.aora.integral.gui.exchange.PhoneChargesExchange;
import com.obtatec.aora.integral.gui.exchange.QCoinExchange;
import com.obtatec.aora.integral.gui.login.LoginActivity;
import com.obtatec.aora.integral.gui.lottery.LotteryNewActivity;
import com.obtatec.aora.integral.gui.lottery.view.LotteryLayout;
import com.obtatec.aora.integral.gui.rank.IntegralRankActivity;
import com.obtatec.aora.integral.gui.strategy.IntegralStrategyActivity;
import com.obtatec.aora.integral.module.IntegralExchangeItemInfo;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.ExchangeNet;
import com.obtatec.aora.integral.net.IntegralBaseNet;
import com.obtatec.aora.integral.net.UserCodeNet;
import com.obtatec.aora.integral.net.UserLoginNet;
import com.obtatec.aora.integral.net.UserRegisterNet;
import com.obtatec.aora.integral.util.AmigoDecodeUtils;
import com.obtatec.aora.market.gui.call.BoundPhoneActivity;
import com.obtatec.aora.market.gui.call.FreePhoneActivity;
import com.obtatec.aora.market.gui.home.BrowseJobsTest;
import com.obtatec.aora.market.gui.main.MainNewActivity;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.gui.manager.MarketFeedbackActivity;
import com.obtatec.aora.market.net.IntegralNet;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Json;
import standin.StandInServer;
import standin.Store;

/** The points hub and what it opens, from the home header's avatar. */
@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {
	private static final String PWD = AmigoDecodeUtils.getAmigoPassWordSha1Hex("123456");
	private static int next = (int) (System.nanoTime() % 9000);
	private Context ctx;
	private StandInServer server;
	private final List<ActivityController<?>> built = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		server = StandInServer.ensureStarted(18080);
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		for (int i = built.size() - 1; i >= 0; i--) {
			built.get(i).pause().stop().destroy();
		}
	}

	/** Builds and shows the screen; tearDown closes it, as leaving it would. */
	private <T extends Activity> T open(Class<T> c, Intent i) {
		ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
		built.add(ac);
		return ac.get();
	}

	private static void waitFor(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!c.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private UserInfo login(String phone) {
		UserInfo u = new UserInfo();
		u.setUSER_TYPE_FLAG(0);
		u.setUSER_NAME(phone);
		u.setUSER_PASSWORD(PWD);
		UserInfo user = (UserInfo) UserLoginNet.getLogin(ctx, u, "1", "", "")[1];
		UserStorage.saveUserInfo(ctx, user);
		UserStorage.setDefaultUser(ctx, user.getID());
		return user;
	}

	/** A new phone account (50 coins), logged in. */
	private UserInfo newUser() throws Exception {
		String phone = "1362" + String.format("%07d", next++);
		Object[] code = UserCodeNet.getCodeReturnResultCode(ctx, 1, phone, "", "");
		InputStream in = new URL(server.url("/sms/" + phone + "?1")).openStream();
		String sms = new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
		in.close();
		UserInfo u = new UserInfo();
		u.setUSER_PASSWORD(PWD);
		assertEquals(0, UserRegisterNet.getRegister(ctx, 0, phone, u, sms, (String) code[1], "", "")[0]);
		return login(phone);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private <T extends Activity> T follow(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return open(c, i);
	}

	/** Opens the hub and waits for its first load: its refreshView resets the sign button, so taps wait for it. */
	private ManagerActivity openHub() throws Exception {
		final ManagerActivity a = open(ManagerActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(AR.id.base_view_loading_view).getVisibility() != View.VISIBLE;
			}
		});
		return a;
	}

	@Test
	public void hubOpensFromTheHomeAvatar() throws Exception {
		newUser();
		MainNewActivity main = open(MainNewActivity.class, null);
		main.findViewById(AR.id.main_title_user_icon).performClick();
		ManagerActivity a = follow(main, ManagerActivity.class);
		assertEquals("50", text(a, AR.id.coin_tv));
		assertEquals("马上签到", text(a, AR.id.to_sign_in_btn));
		assertEquals(View.VISIBLE, a.findViewById(AR.id.title_message_img).getVisibility());
		a.findViewById(AR.id.title_setting_img).performClick();
		assertEquals(com.obtatec.aora.market.gui.manager.MarketSettingActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private DisCountCenter openMarket() throws Exception {
		ManagerActivity hub = openHub();
		hub.findViewById(AR.id.mall_btn).performClick();
		final DisCountCenter m = follow(hub, DisCountCenter.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ExpandableListView) m.findViewById(AR.id.discount_list)).getExpandableListAdapter() != null;
			}
		});
		return m;
	}

	private static void waitForCities(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) a.findViewById(AR.id.city_sp)).getSelectedView() != null;
			}
		});
	}

	/** Clicks the flash-sale row with this name and follows it to the screen it opens. */
	private <T extends Activity> T openRow(DisCountCenter m, String name, Class<T> c) {
		ExpandableListView list = (ExpandableListView) m.findViewById(AR.id.discount_list);
		DisCountCenterAdapter ad = (DisCountCenterAdapter) list.getExpandableListAdapter();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			for (int i = 0; i < ad.getChildrenCount(g); i++) {
				if (ad.getChild(g, i).name.equals(name)) {
					ad.getChildView(g, i, false, null, list).performClick();
					return follow(m, c);
				}
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void signInAddsCoinsOnceADay() throws Exception {
		newUser();
		final ManagerActivity a = openHub();
		a.findViewById(AR.id.to_sign_in_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, AR.id.to_sign_in_btn).equals("已签到");
			}
		});
		assertEquals("签到成功，获得5金币", ShadowToast.getTextOfLatestToast());
		int coin = Integer.parseInt(UserStorage.getDefaultUserInfo(ctx).getCOIN());
		assertEquals(coin + "", text(a, AR.id.coin_tv));
		Intent egg = shadowOf(a).getNextStartedActivity();
		assertEquals(coin > 55, egg != null && egg.getComponent().getClassName().equals(PaintEggTipDialog.class.getName()));
		ManagerActivity again = openHub();
		assertEquals("已签到", text(again, AR.id.to_sign_in_btn));
		assertFalse(again.findViewById(AR.id.to_sign_in_btn).isEnabled());
	}

	@Test
	public void signInGates() throws Exception {
		UserInfo u = newUser();
		u.setHAND_KEY("stale");
		UserStorage.saveUserInfo(ctx, u);
		final ManagerActivity a = openHub();
		a.findViewById(AR.id.to_sign_in_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(AR.id.to_sign_in_btn).isEnabled();
			}
		});
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("马上签到", text(a, AR.id.to_sign_in_btn));
		login("13800000003");
		ManagerActivity frozen = openHub();
		assertEquals("无法签到", text(frozen, AR.id.to_sign_in_btn));
		assertFalse(frozen.findViewById(AR.id.to_sign_in_btn).isEnabled());
		assertEquals(View.VISIBLE, frozen.findViewById(AR.id.manager_account_erro_layer).getVisibility());
		frozen.findViewById(AR.id.lottery_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(frozen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eggTipHandsItsCoinsToTheAnimation() throws Exception {
		newUser();
		ManagerActivity hub = openHub();
		Intent i = new Intent(ctx, PaintEggTipDialog.class);
		i.putExtra("message", "恭喜你砸中彩蛋");
		i.putExtra("coin", 12);
		PaintEggTipDialog tip = open(PaintEggTipDialog.class, i);
		tip.findViewById(AR.id.btn_1).performClick();
		hub.onActivityResult(0X1A66, shadowOf(tip).getResultCode(), shadowOf(tip).getResultIntent());
		Intent anim = shadowOf(hub).getNextStartedActivity();
		assertEquals(PaintEggAnimatDialog.class.getName(), anim.getComponent().getClassName());
		assertEquals(12, anim.getIntExtra("coin", 0));
		i.putExtra("coin", 0);
		hub.onActivityResult(0X1A66, 1, i);
		assertEquals(null, shadowOf(hub).getNextStartedActivity());
	}

	@Test
	public void coinCountOpensCoinRecords() throws Exception {
		newUser();
		ManagerActivity hub = openHub();
		hub.findViewById(AR.id.coin_tv).performClick();
		final GoldRecordActivity a = follow(hub, GoldRecordActivity.class);
		final ListView list = (ListView) a.findViewById(AR.id.exchange_recored_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("注册账号", ((TextView) row.findViewById(AR.id.get_golds_type)).getText().toString());
		assertEquals("50", ((TextView) row.findViewById(AR.id.get_golds_num)).getText().toString());
	}

	@Test
	public void personCentreListsThisPhonesCoins() throws Exception {
		IntegralNet.integralSignIn(ctx, newUser());
		PersonCentreActivity a = open(PersonCentreActivity.class, null);
		final ListView list = (ListView) a.findViewById(AR.id.golds_recored_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 0 && list.getChildAt(0).findViewById(AR.id.get_golds_num) != null;
			}
		});
		assertTrue(a.findViewById(AR.id.viewpager).getHeight() > 0);
		assertEquals("5金币", ((TextView) list.getChildAt(0).findViewById(AR.id.get_golds_num)).getText().toString());
		assertEquals("签到获得:", ((TextView) list.getChildAt(0).findViewById(AR.id.get_golds_type)).getText().toString());
		assertEquals(list.getFooterViewsCount() + 1, list.getAdapter().getCount()); // the register gain is not a sign-in
	}

	/** The logged-in user exchanges coins for one Q币 on the server. */
	private void exchangeOneQCoin() {
		IntegralExchangeItemInfo q = new IntegralExchangeItemInfo();
		q.itemId = "101";
		q.itemType = 1;
		assertEquals("0", ExchangeNet.exchangeQCoin(q, UserStorage.getDefaultUserInfo(ctx), "12345678", "1")[0]);
	}

	@Test
	public void emptyExchangeTabOpensTheExchangeCentreAndThenListsOnlyOwnRows() throws Exception {
		String phone = newUser().getUSER_NAME();
		PersonCentreActivity a = open(PersonCentreActivity.class, null);
		final View decor = a.getWindow().getDecorView();
		BrowseJobsTest.find(decor, "兑换记录").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return BrowseJobsTest.find(decor, "您还没有兑换记录") != null;
			}
		});
		BrowseJobsTest.find(decor, "兑换中心").performClick();
		final ExchangeCenter c = follow(a, ExchangeCenter.class);
		final GridView grid = (GridView) c.findViewById(AR.id.grid);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() > 0;
			}
		});
		exchangeOneQCoin();
		PersonCentreActivity b = open(PersonCentreActivity.class, null);
		final ListView list = (ListView) b.findViewById(AR.id.exchange_recored_list);
		BrowseJobsTest.waitRows(list, 1);
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7) + "成功兑换1个Q币。|\n", BrowseJobsTest.rows(list));
	}

	@Test
	public void marketMenuOpensExchangeRecords() throws Exception {
		newUser();
		DisCountCenter m = openMarket();
		m.findViewById(AR.id.record_btn).performClick();
		final ExchangeRecordActivity empty = follow(m, ExchangeRecordActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return empty.findViewById(AR.id.no_exchange_record_lay).getVisibility() == View.VISIBLE;
			}
		});
		exchangeOneQCoin();
		m.findViewById(AR.id.record_btn).performClick();
		final ExchangeRecordActivity a = follow(m, ExchangeRecordActivity.class);
		final ListView list = (ListView) a.findViewById(AR.id.exchange_recored_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("兑换1个Q币", ((TextView) row.findViewById(AR.id.exchange_type_describe)).getText().toString());
	}

	@Test
	public void marketShowsTheHeaderAndFlashSales() throws Exception {
		newUser();
		DisCountCenter m = openMarket();
		assertEquals("蓝牙耳机", text(m, AR.id.item_name));
		assertEquals("通话时长", text(m, AR.id.call_name));
		assertEquals("Q币", text(m, AR.id.qcoin_name));
		assertEquals("50", text(m, AR.id.curr_coin_tv));
		DisCountCenterAdapter ad = (DisCountCenterAdapter) ((ExpandableListView) m.findViewById(AR.id.discount_list))
				.getExpandableListAdapter();
		assertEquals(3, ad.getGroupCount());
		assertEquals("限时秒杀：手机支架", ad.getChild(0, 0).name);
		assertEquals("限时秒杀：Q币", ad.getChild(1, 0).name);
		assertEquals("限时秒杀：数据线", ad.getChild(2, 0).name);
		built.remove(built.size() - 1).pause().stop().destroy();
		List<?> listeners = ReflectionHelpers.getField(UserManager.getInstance(ctx), "listeners");
		assertFalse("the closed market no longer listens for user changes", listeners.contains(m));
	}

	@Test
	public void itemExchangeSendsTheAddress() throws Exception {
		int coin = Integer.parseInt(login("13800000001").getCOIN());
		DisCountCenter m = openMarket();
		ItemExchangeMain main = openRow(m, "限时秒杀：手机支架", ItemExchangeMain.class);
		main.findViewById(AR.id.commitbtn).performClick();
		final ItemExchange a = follow(main, ItemExchange.class);
		waitForCities(a);
		type(a, AR.id.name, "");
		a.findViewById(AR.id.commitbtn).performClick();
		assertEquals("请输入收货人姓名", ((EditText) a.findViewById(AR.id.name)).getError().toString());
		type(a, AR.id.name, "小明");
		type(a, AR.id.adress, "科技园1号");
		type(a, AR.id.phonenum, "13800000001");
		a.findViewById(AR.id.commitbtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(AR.id.btn_1) != null;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(AR.id.btn_1).performClick();
		assertTrue(a.isFinishing());
		assertEquals(9890, shadowOf(a).getResultCode());
		assertEquals(String.valueOf(coin - 99), UserStorage.getDefaultUserInfo(ctx).getCOIN());
	}

	@Test
	public void qcoinExchangeFromTheMarketHeader() throws Exception {
		newUser();
		DisCountCenter m = openMarket();
		m.findViewById(AR.id.qcoin_exchange_btn).performClick();
		final QCoinExchange a = follow(m, QCoinExchange.class);
		type(a, AR.id.exchange_number, "4");
		assertEquals("您金币数不够哦！", ShadowToast.getTextOfLatestToast());
		assertFalse(a.findViewById(AR.id.commitbtn).isEnabled());
		type(a, AR.id.exchange_number, "2");
		type(a, AR.id.qq_num, "12345678");
		type(a, AR.id.qq_num_again, "12345679");
		a.findViewById(AR.id.commitbtn).performClick();
		assertEquals("两次输入的QQ号不一致", ((EditText) a.findViewById(AR.id.qq_num_again)).getError().toString());
		type(a, AR.id.qq_num_again, "12345678");
		a.findViewById(AR.id.commitbtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, AR.id.curr_coin).equals("20");
			}
		});
		assertEquals("兑换成功，消耗30金币", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qcoinExchangeOpensForAFreeItem() throws Exception {
		newUser();
		Map<String, Object> q = Store.find(server.store.list("points", "items"), "ITEM_ID", "101");
		Object price = q.put("PRICE", "0");
		try {
			DisCountCenter m = openMarket();
			m.findViewById(AR.id.qcoin_exchange_btn).performClick();
			QCoinExchange a = follow(m, QCoinExchange.class);
			assertEquals("1Q币=0金币", text(a, AR.id.price));
		} finally {
			q.put("PRICE", price);
		}
	}

	@Test
	public void phoneCreditFromAFlashSale() throws Exception {
		final int coin = Integer.parseInt(login("13800000002").getCOIN());
		DisCountCenter m = openMarket();
		final PhoneChargesExchange a = openRow(m, "限时秒杀：话费", PhoneChargesExchange.class);
		a.findViewById(AR.id.commitbtn).performClick();
		assertEquals("请选择运营商", ShadowToast.getTextOfLatestToast());
		a.findViewById(AR.id.charge_cm).performClick();
		a.findViewById(AR.id.charge_10).performClick();
		type(a, AR.id.phone_num, "13800000002");
		type(a, AR.id.phone_num_again, "13800000002");
		a.findViewById(AR.id.commitbtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, AR.id.curr_coin).equals(String.valueOf(coin - 100));
			}
		});
		assertEquals("兑换成功，消耗100金币", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressIsSavedAndFilledInNextTime() throws Exception {
		newUser();
		DisCountCenter m = openMarket();
		m.findViewById(AR.id.adress_btn).performClick();
		final AddressEditActivity a = follow(m, AddressEditActivity.class);
		waitForCities(a);
		a.findViewById(AR.id.commitbtn).performClick();
		assertEquals("请输入收货人姓名", ((EditText) a.findViewById(AR.id.name)).getError().toString());
		type(a, AR.id.name, "小张");
		type(a, AR.id.adress, "人民路8号");
		type(a, AR.id.phonenum, "13900001111");
		a.findViewById(AR.id.commitbtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		m.findViewById(AR.id.adress_btn).performClick();
		assertEquals("小张", text(follow(m, AddressEditActivity.class), AR.id.name));
	}

	@Test
	public void addressSaveBeforeTheProvincesLoadAsksForTheProvince() throws Exception {
		newUser();
		synchronized (server.store) { // the server answers nothing meanwhile, so the provinces are still loading
			AddressEditActivity a = open(AddressEditActivity.class, null);
			type(a, AR.id.name, "小张");
			a.findViewById(AR.id.commitbtn).performClick();
		}
		assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lotteryFromTheHubSpinsAndPays() throws Exception {
		newUser();
		ManagerActivity hub = openHub();
		hub.findViewById(AR.id.lottery_btn).performClick();
		final LotteryNewActivity a = follow(hub, LotteryNewActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, AR.id.lottery_sur_chances).length() > 0;
			}
		});
		assertEquals("当前金币: 50", text(a, AR.id.lottery_cur_golds_text));
		final String chances = text(a, AR.id.lottery_sur_chances);
		a.findViewById(AR.id.lottery_start_lottery_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		LotteryLayout strip = (LotteryLayout) a.findViewById(AR.id.lottery_layout);
		strip.computeScroll();
		strip.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
		final String result = text(a, AR.id.lottery_result_text);
		assertTrue(result, result.startsWith("恭喜获得") || result.equals("没有抽中金币和礼包，再接再厉吧"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !text(a, AR.id.lottery_sur_chances).equals(chances);
			}
		});
		int won = result.matches("恭喜获得\\d+金币") ? Integer.parseInt(result.replaceAll("\\D", "")) : 0;
		assertEquals("first draw is free", String.valueOf(50 + won), UserStorage.getDefaultUserInfo(ctx).getCOIN());
		assertEquals("当前金币: " + (50 + won), text(a, AR.id.lottery_cur_golds_text));
	}

	@Test
	public void giftClaimWithoutTheServerSaysItFailed() throws Exception {
		newUser();
		Map<String, Object> lottery = Json.map(server.store.section("points"), "lottery");
		Object values = lottery.put("VALUES", Json.list(Json.obj("V", 0, "W", 0), Json.obj("V", -1, "W", 1)));
		Field f = IntegralBaseNet.class.getDeclaredField("integralHttpRequest");
		f.setAccessible(true);
		Object live = f.get(null);
		try {
			ManagerActivity hub = openHub();
			hub.findViewById(AR.id.lottery_btn).performClick();
			final LotteryNewActivity a = follow(hub, LotteryNewActivity.class);
			final View spin = a.findViewById(AR.id.lottery_start_lottery_btn);
			Callable<Boolean> loaded = new Callable<Boolean>() { // ready to spin: after the first load, then after the win is sent
				public Boolean call() {
					return text(a, AR.id.lottery_sur_chances).length() > 0 && spin.isClickable();
				}
			};
			waitFor(loaded);
			spin.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
			((LotteryLayout) a.findViewById(AR.id.lottery_layout)).computeScroll();
			((LotteryLayout) a.findViewById(AR.id.lottery_layout)).computeScroll();
			waitFor(loaded);
			assertEquals("马上领取", text(a, AR.id.lottery_result_btn));
			f.set(null, new HttpRequest(new ArrayList<String>(Arrays.asList("http://127.0.0.1:1/api"))));
			a.findViewById(AR.id.lottery_result_btn).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return text(a, AR.id.lottery_result_text).equals("领取礼包失败");
				}
			});
		} finally {
			f.set(null, live);
			lottery.put("VALUES", values);
		}
	}

	@Test
	public void rankShowsMyPlaceAndTheList() throws Exception {
		newUser();
		final IntegralRankActivity a = open(IntegralRankActivity.class, null);
		final ListView list = (ListView) a.findViewById(AR.id.rankview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		assertTrue(text(a, AR.id.myrank).startsWith("我的排名："));
		assertTrue(list.getAdapter().getCount() > 2);
	}

	@Test
	public void strategyPageLoadsItsAddress() throws Exception {
		Intent i = new Intent(ctx, IntegralStrategyActivity.class);
		i.putExtra("STRATGY_URL", server.url("/page/help"));
		IntegralStrategyActivity a = open(IntegralStrategyActivity.class, i);
		android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) a.findViewById(AR.id.strategy_webview))
				.getChildAt(0);
		assertEquals(server.url("/page/help"), shadowOf(web).getLastLoadedUrl());
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		a = open(IntegralStrategyActivity.class, i);
		assertEquals(View.VISIBLE, a.findViewById(AR.id.baseErrorView).getVisibility());
	}

	@Test
	public void earnCoinsStrategyLoadsTheServersPage() throws Exception {
		newUser();
		ManagerActivity hub = openHub();
		hub.findViewById(AR.id.getmoney_btn).performClick();
		IntegralGetMoney g = follow(hub, IntegralGetMoney.class);
		g.findViewById(AR.id.get_money_strategy).performClick();
		IntegralStrategyActivity a = follow(g, IntegralStrategyActivity.class);
		android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) a.findViewById(AR.id.strategy_webview))
				.getChildAt(0);
		InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream();
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("每日签到得5金币"));
		in.close();
	}

	@Test
	public void freeCallBindingGrantsTheMinutes() throws Exception {
		newUser();
		ManagerActivity hub = openHub();
		hub.findViewById(AR.id.free_call_btn).performClick();
		final BoundPhoneActivity b = follow(hub, BoundPhoneActivity.class);
		String phone = "1391" + String.format("%07d", next++);
		type(b, AR.id.bound_num, phone);
		b.findViewById(AR.id.bound_verify_btn).performClick();
		Field loading = MarketBaseActivity.class.getDeclaredField("loadingData");
		loading.setAccessible(true);
		String code = "";
		// the code is kept before the reply is sent: wait until the screen has the reply too
		for (long end = System.currentTimeMillis() + 15000; code.length() == 0 || loading.getBoolean(b); Thread.sleep(10)) {
			assertTrue("no call code", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			InputStream in = new URL(server.url("/callcode/" + phone)).openStream();
			Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A");
			code = sc.hasNext() ? sc.next().trim() : "";
			in.close();
		}
		type(b, AR.id.bound_verify, code);
		b.findViewById(AR.id.bound_submit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return b.isFinishing();
			}
		});
		FreePhoneActivity f = follow(b, FreePhoneActivity.class);
		assertEquals("剩余通话时长：30分钟", text(f, AR.id.free_phone_time));
		assertEquals("绑定号码：" + phone, text(f, AR.id.free_phone_num));
		type(f, AR.id.free_phone_dial_num, "10086");
		f.findViewById(AR.id.free_phone_dial).performClick();
		assertEquals("tel:10086", shadowOf(f).getNextStartedActivity().getDataString());
	}

	@Test
	public void feedbackIsKeptByTheServer() throws Exception {
		ManagerActivity hub = openHub();
		hub.findViewById(AR.id.feed_back_btn).performClick();
		final MarketFeedbackActivity a = follow(hub, MarketFeedbackActivity.class);
		final String msg = "希望增加夜间模式" + System.nanoTime();
		type(a, AR.id.feedback_input, msg);
		a.findViewById(AR.id.feedback_send).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, AR.id.feedback_input).length() == 0;
			}
		});
		assertTrue(String.valueOf(server.store.section("market").get("feedback")).contains(msg));
		final ListView list = (ListView) open(MarketFeedbackActivity.class, null).findViewById(AR.id.feedback_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
				return ((TextView) row.findViewById(AR.id.feedback_text)).getText().toString().equals(msg);
			}
		});
	}

	@Test
	public void serviceButtonDialsTheNumber() throws Exception {
		newUser();
		ManagerActivity hub = openHub();
		hub.findViewById(AR.id.call_btn).performClick();
		Intent dial = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void freeWifiTurnsWifiOnAndOpensTheList() throws Exception {
		newUser();
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(false);
		ManagerActivity hub = openHub();
		hub.findViewById(AR.id.free_wifi_btn).performClick();
		assertTrue(wm.isWifiEnabled());
		assertEquals("正在打开WIFI，请选择免费热点连接", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(hub).getNextStartedActivity().getAction());
	}
}

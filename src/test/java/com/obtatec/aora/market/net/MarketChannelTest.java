package com.obtatec.aora.market.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.HttpRequest;
import com.obtatec.aora.fihs.controler.ConfigInfo;
import com.obtatec.aora.fihs.controler.Constants;
import com.obtatec.aora.fihs.controler.ControlerConfigClient;
import com.obtatec.aora.fihs.fihs.MessageHandlerService;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.IntegralBaseNet;
import com.obtatec.aora.integral.net.UserLoginNet;
import com.obtatec.aora.market.database.LocalSearchDBHelper;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.GiftInfo;
import com.obtatec.aora.market.module.SearchResultInfo;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInServer;

/** The market requests of the Net classes, answered by the stand-in server's market channel. */
@RunWith(RobolectricTestRunner.class)
public class MarketChannelTest {
	private Context ctx;
	private String base;

	@Before
	public void setUp() throws Exception {
		int port = StandInServer.ensureStarted(18182).port;
		base = "http://127.0.0.1:" + port;
		ctx = RuntimeEnvironment.getApplication();
		DataCollectUtil.init(ctx);
		ArrayList<String> addrs = new ArrayList<String>();
		addrs.add("http://127.0.0.1:" + port + "/api");
		HttpRequest.setDefaultHttpRequest(new HttpRequest(addrs));
		Field f = IntegralBaseNet.class.getDeclaredField("integralHttpRequest");
		f.setAccessible(true);
		f.set(null, null);
		IntegralBaseNet.init(addrs);
	}

	@Test
	public void searchFindsByKeywordAndPages() {
		SearchResultInfo first = new SearchResultInfo();
		assertTrue(SearchResultNet.getSearchResult(ctx, first, "方块", 0, 1));
		assertEquals(1, first.getResultApps().size());
		assertFalse(first.isDataEnd());
		SearchResultInfo second = new SearchResultInfo();
		assertTrue(SearchResultNet.getSearchResult(ctx, second, "方块", 1, 1));
		SearchResultInfo third = new SearchResultInfo();
		assertTrue(SearchResultNet.getSearchResult(ctx, third, "方块", 2, 1));
		assertTrue(third.isDataEnd());
		assertEquals(0, third.getResultApps().size());
		Set<String> names = new HashSet<String>();
		names.add(first.getResultApps().get(0).getName());
		names.add(second.getResultApps().get(0).getName());
		assertTrue(names.contains("俄罗斯方块") && names.contains("方块消消乐"));
		List<AppInfo> fuzzy = SearchResultNet.getSearchResultList("qingtian", 0, 10);
		assertEquals(1, fuzzy.size());
		assertEquals("com.example.weather", fuzzy.get(0).getPackageName());
		assertEquals("5", fuzzy.get(0).getSoftId());
		assertEquals(0, SearchResultNet.getSearchResultList("没有这个软件", 0, 10).size());
		assertTrue(SearchKeyRankNet.getSearchRankList().contains("方块"));
	}

	@Test
	public void localSearchDataComesFromTheCatalogue() throws Exception {
		LocalSearchDBHelper db = new LocalSearchDBHelper(ctx);
		db.clearTable();
		assertTrue(db.insertDataByFile(new URL(base + "/search/data.zip").openStream()));
		Cursor c = db.select("fk");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("方块消消乐", c.getString(c.getColumnIndex(LocalSearchDBHelper.NAME)));
		assertEquals("8", c.getString(c.getColumnIndex(LocalSearchDBHelper.SOFT_ID)));
		assertEquals("com.example.blocks", c.getString(c.getColumnIndex(LocalSearchDBHelper.PACKAGE_NAME)));
		c.close();
		assertEquals(2, db.select("方块").getCount() + db.select("俄罗斯").getCount());
	}

	private static AppInfo installed(String pkg, int code) {
		AppInfo a = new AppInfo();
		a.setPackageName(pkg);
		a.setCurVersionCode(code);
		a.setCurVersionName("v" + code);
		return a;
	}

	@Test
	public void updateCheckFindsNewerVersionOnly() {
		Map<String, AppInfo> mine = new HashMap<String, AppInfo>();
		mine.put("com.example.tetris", installed("com.example.tetris", 10));
		mine.put("com.example.racer", installed("com.example.racer", 30));
		mine.put("com.example.maps", installed("com.example.maps", 81));
		mine.put("org.unknown.app", installed("org.unknown.app", 1));
		Map<String, AppInfo> updates = new HashMap<String, AppInfo>();
		assertTrue(new SoftwareManagerNet().getUpdateAppInfos(mine, updates));
		assertEquals(1, updates.size());
		AppInfo t = updates.get("com.example.tetris");
		assertEquals("1.2", t.getUpdateVersionName());
		assertEquals(2048000, t.getUpdateSoftSize());
		assertEquals("v10", t.getCurVersionName());
		assertFalse(t.isDifferenceUpgrade());
	}

	private UserInfo device(String name) {
		UserInfo u = new UserInfo();
		u.setUSER_TYPE_FLAG(1);
		u.setUSER_NAME(name);
		u.setUSER_PASSWORD("");
		Object[] r = UserLoginNet.getLogin(ctx, u, "1", "", "");
		assertEquals(0, r[0]);
		return (UserInfo) r[1];
	}

	@Test
	public void giftClaimHandsOutDistinctCodesUntilEmpty() {
		UserInfo nobody = new UserInfo();
		int left = Integer.parseInt(GiftNet.getGiftDetailsInfo(3, nobody, "M").get(0));
		assertTrue(left > 0);
		Set<String> codes = new HashSet<String>();
		UserInfo firstUser = null;
		for (int i = 0; left > 0; i++) {
			UserInfo u = device("smarket-gift-" + i);
			firstUser = firstUser == null ? u : firstUser;
			GiftInfo g = GiftNet.submitGetGiftInfo(3, u, "M");
			assertEquals(0, g.getGetGiftResultCode());
			assertTrue(codes.add(g.getCode()));
			assertEquals(String.valueOf(--left), g.getSurplusCount());
			assertEquals(g.getCode(), GiftNet.getGiftDetailsInfo(3, u, "M").get(1));
		}
		assertTrue(GiftNet.submitGetGiftInfo(3, firstUser, "M").getGetGiftResultCode() != 0);
		GiftInfo empty = GiftNet.submitGetGiftInfo(3, device("smarket-gift-late"), "M");
		assertEquals(1109, empty.getGetGiftResultCode());
		assertEquals("礼包已领完", empty.getFailedMsg());
		List<GiftInfo> mine = GiftNet.getMyGiftInfos(firstUser.getUSER_NAME(), 1, "M", 0, 20);
		assertEquals(1, mine.size());
		assertTrue(codes.contains(mine.get(0).getCode()));
		assertEquals("中国象棋", mine.get(0).getAppName());
	}

	@Test
	public void catalogueListsFollowCategoryAndPaging() {
		ArrayList<AppInfo> games = SubjectNet.getCategoryList(0, 2, "21", (byte) 1);
		assertEquals(2, games.size());
		assertEquals("方块消消乐", games.get(0).getName());
		assertEquals("俄罗斯方块", games.get(1).getName());
		assertEquals("中国象棋", SubjectNet.getCategoryList(2, 2, "21", (byte) 1).get(0).getName());
		assertEquals(3, SubjectNet.getClassifyLableList(0, 10, "301").size());
		Map<String, Object> groups = NecessaryNet.getNecessaryList();
		assertEquals(3, ((List<?>) groups.get("group_name")).size());
		Object[] special = SpecialInfomationNet.getSpecialInfomationList(2);
		assertNotNull(special);
		assertEquals(3, ((List<?>) special[2]).size());
		assertEquals(2, ((List<?>) special[3]).size());
	}

	@Test
	public void specialKeepsHalfStarsAndOutlivesANullAppList() throws Exception {
		assertEquals(3.5f, SpecialInfomationNet.getSpecialInfomationList(1, 0, 10).get(0).getAppStars(), 0f);
		Object[] special = ReflectionHelpers.callStaticMethod(SpecialInfomationNet.class, "analysisSpecial",
				ClassParameter.from(JSONObject.class, new JSONObject("{\"SKIP_URL\":\"u\",\"TITLE\":\"效率办公神器\",\"ARRAY\":null,"
						+ "\"RECENT_SPECIAL\":[{\"ID\":\"2\",\"PIC\":\"p\"}]}")), ClassParameter.from(int.class, 1));
		assertNotNull(special);
		assertEquals("效率办公神器", special[1]);
		assertNull(special[2]);
		assertEquals(1, ((List<?>) special[3]).size());
	}

	@Test
	public void pushControllerSendsEncryptedConfigAndPullsOnce() throws Exception {
		Constants.Properties props = new Constants.Properties();
		props.setProperty("CONTROLER_CONFIG_URL", base + "/controler?");
		Constants.init(ctx, props);
		final List<ConfigInfo> got = new ArrayList<ConfigInfo>();
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				got.add(m.what == 0 ? (ConfigInfo) m.obj : null);
			}
		};
		for (int i = 1; i <= 2; i++) {
			new ControlerConfigClient().sendReuqest(ctx, h);
			long end = System.currentTimeMillis() + 10000;
			while (got.size() < i && System.currentTimeMillis() < end) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		assertEquals(2, got.size());
		assertEquals(0, got.get(0).pushSwitch);
		assertEquals(2, got.get(0).delayHour);
		assertEquals(9001, MessageHandlerService.parseMessage(got.get(0).pullcontent).msgId);
		assertEquals(null, got.get(1).pullcontent);
	}
}

package com.obtatec.aora.integral.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.obtatec.aora.integral.module.AddressInfo;
import com.obtatec.aora.integral.module.ExchangeRecordInfo;
import com.obtatec.aora.integral.module.IntegralExchangeItemInfo;
import com.obtatec.aora.integral.module.LotteryInfo;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.util.AmigoDecodeUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The account and points requests of the integral Net classes, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountChannelTest {
	private static final String PWD = AmigoDecodeUtils.getAmigoPassWordSha1Hex("123456");
	private Context ctx;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.ensureStarted(18080);
		ctx = RuntimeEnvironment.getApplication();
	}

	private Object[] login(String phone, String pwd) {
		UserInfo u = new UserInfo();
		u.setUSER_TYPE_FLAG(0);
		u.setUSER_NAME(phone);
		u.setUSER_PASSWORD(pwd);
		return UserLoginNet.getLogin(ctx, u, "1", "", "");
	}

	private String sms(String phone, int flag) throws Exception {
		InputStream in = new URL(server.url("/sms/" + phone + "?" + flag)).openStream();
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	private UserInfo register(String phone) throws Exception {
		Object[] code = UserCodeNet.getCodeReturnResultCode(ctx, 1, phone, "", "");
		assertEquals(0, code[0]);
		UserInfo u = new UserInfo();
		u.setUSER_PASSWORD(PWD);
		assertEquals(1101, UserRegisterNet.getRegister(ctx, 0, phone, u, "000000".equals(sms(phone, 1)) ? "111111"
				: "000000", (String) code[1], "", "")[0]);
		Object[] r = UserRegisterNet.getRegister(ctx, 0, phone, u, sms(phone, 1), (String) code[1], "", "");
		assertEquals(0, r[0]);
		return (UserInfo) r[1];
	}

	@Test
	public void loginChecksAccountAndPassword() throws Exception {
		Object[] ok = login("13800000001", PWD);
		UserInfo u = (UserInfo) ok[1];
		assertEquals(0, ok[0]);
		assertEquals("小明", u.getSURNAME());
		assertEquals(2, u.getLOGIN_STATE());
		assertEquals(15, u.getDATA_ISSING().length);
		assertTrue(u.getHAND_KEY().length() > 0);
		assertEquals(4, ((UserInfo) login("13800000003", PWD)[1]).getLOGIN_STATE());
		assertEquals(1102, login("13911110000", PWD)[0]);
		register("13712340001");
		assertEquals(1103, login("13712340001", "x")[0]);
		assertEquals(1103, login("13712340001", "y")[0]);
		assertEquals(1118, login("13712340001", "z")[0]);
		assertEquals("image code now needed", 1118, login("13712340001", PWD)[0]);
	}

	@Test
	public void registerThenLogin() throws Exception {
		UserInfo u = register("13712340002");
		assertEquals("13712340002", u.getUSER_NAME());
		assertEquals("50", u.getCOIN());
		assertEquals(0, login("13712340002", PWD)[0]);
		assertEquals(1100, UserCodeNet.getCodeReturnResultCode(ctx, 1, "13712340002", "", "")[0]);
		assertEquals(1100, UserRegisterNet.getRegister(ctx, 0, "13712340002", u, "1", "", "", "")[0]);
	}

	@Test
	public void exchangeSpendsGold() throws Exception {
		UserInfo u = register("13712340003");
		IntegralExchangeItemInfo q = new IntegralExchangeItemInfo();
		q.itemId = "101";
		String[] r = ExchangeNet.exchangeQCoin(q, u, "12345678", "3");
		assertEquals("0", r[0]);
		assertEquals("5", r[1]);
		r = ExchangeNet.exchangeQCoin(q, u, "12345678", "1");
		assertEquals("1", r[0]);
		assertEquals("5", r[1]);
		assertEquals("金币不足", r[2]);
		AddressInfo a = new AddressInfo(u);
		a.itemId = "103";
		a.name = "张三";
		a.address = "文一路1号";
		a.cellPhoneNum = "13712340003";
		assertEquals("金币不足", ExchangeNet.exchangeItem(a)[2]);
		List<ExchangeRecordInfo> recs = RecordNet.getExchangeRecordInfos(u, Build.MODEL, 0, 30, "");
		assertEquals(1, recs.size());
		assertEquals("45", recs.get(0).getUseGolds());
	}

	@Test
	public void lotteryPrizeIsDrawnAndChecked() throws Exception {
		UserInfo u = register("13712340004");
		LotteryInfo first = LotteryNewNet.getLotteryInfos(u.getID(), u.getUSER_NAME(), 0, Build.MODEL, 0);
		assertTrue(first.isFirstLottery());
		assertTrue(first.getLotteryValues().contains(String.valueOf(first.getWinGolds())));
		assertEquals(first.getWinGolds(), LotteryNewNet.getLotteryInfos(u.getID(), u.getUSER_NAME(), 0, Build.MODEL, 0)
				.getWinGolds());
		int win = first.getWinGolds();
		LotteryInfo done = LotteryNewNet.subMitLotteryData(win, first.getUseGolds(), u.getID(), u.getHAND_KEY(),
				u.getUSER_NAME(), 0, u.getIMEI(), Build.MODEL);
		int coins = 50 + Math.max(0, win);
		assertEquals(coins, done.getCurGolds());
		assertEquals(4, done.getCurChance());
		LotteryInfo next = LotteryNewNet.getLotteryInfos(u.getID(), u.getUSER_NAME(), 0, Build.MODEL, 0);
		int wrong = next.getWinGolds() == 100 ? 50 : 100;
		done = LotteryNewNet.subMitLotteryData(wrong, next.getUseGolds(), u.getID(), u.getHAND_KEY(), u.getUSER_NAME(),
				0, u.getIMEI(), Build.MODEL);
		assertEquals("a wrong reported prize pays nothing", coins, done.getCurGolds());
		assertEquals(4, done.getCurChance());
		next = LotteryNewNet.getLotteryInfos(u.getID(), u.getUSER_NAME(), 0, Build.MODEL, 0);
		done = LotteryNewNet.subMitLotteryData(next.getWinGolds(), next.getUseGolds(), u.getID(), u.getHAND_KEY(),
				u.getUSER_NAME(), 0, u.getIMEI(), Build.MODEL);
		assertEquals(coins - 20 + Math.max(0, next.getWinGolds()), done.getCurGolds());
		assertEquals(3, done.getCurChance());
		if (next.getWinGolds() == -1) {
			String[] gift = LotteryNewNet.getGiftInfo(next.getGiftId(), u, Build.MODEL);
			assertEquals("0", gift[0]);
			assertNotNull(gift[2]);
		}
	}
}

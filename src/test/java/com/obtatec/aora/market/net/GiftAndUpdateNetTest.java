package com.obtatec.aora.market.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aora.base.net.HttpRequest;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.IntegralBaseNet;
import com.obtatec.aora.market.module.GiftInfo;
import com.obtatec.aora.market.module.UpdateInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Caller contracts of the gift claim (-1 only for a failed request) and of the update check. */
@RunWith(RobolectricTestRunner.class)
public class GiftAndUpdateNetTest {
	private HttpServer server;
	private volatile String reply;
	private volatile JSONObject sent;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				try {
					JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					// the app's own start-up requests may reach this server too: keep the requests these tests send
					if (body.optString("TAG").equals("GET_GAME_GIFT") || body.optString("TAG").equals("CHECK_UPDATE")) {
						sent = body;
					}
				} catch (org.json.JSONException e) {
					throw new java.io.IOException(e);
				}
				byte[] b = reply.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(b.length == 0 ? 500 : 200, b.length == 0 ? -1 : b.length);
				OutputStream os = ex.getResponseBody();
				os.write(b);
				os.close();
			}
		});
		server.start();
		ArrayList<String> addrs = new ArrayList<String>(Arrays.asList("http://127.0.0.1:" + server.getAddress().getPort() + "/api"));
		HttpRequest.setDefaultHttpRequest(new HttpRequest(addrs));
		Field f = IntegralBaseNet.class.getDeclaredField("integralHttpRequest");
		f.setAccessible(true);
		f.set(null, null);
		IntegralBaseNet.init(addrs);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void giftClaim() throws Exception {
		UserInfo user = new UserInfo();
		reply = "{\"RESULT_CODE\":0,\"MSG\":\"\",\"SURPLUS_COUNT\":\"9\",\"CODE\":\"AB12\"}";
		GiftInfo ok = GiftNet.submitGetGiftInfo(5, user, "M");
		assertEquals("GET_GAME_GIFT", sent.getString("TAG"));
		assertEquals(5, sent.getInt("GIFT_ID"));
		assertEquals(0, ok.getGetGiftResultCode());
		assertEquals("AB12", ok.getCode());
		assertEquals(Arrays.asList("9", "AB12"), GiftNet.getGiftDetailsInfo(5, user, "M"));

		reply = "{\"RESULT_CODE\":7,\"MSG\":\"礼包已领完\"}";
		GiftInfo refused = GiftNet.submitGetGiftInfo(5, user, "M");
		assertEquals(7, refused.getGetGiftResultCode());
		assertEquals("礼包已领完", refused.getFailedMsg());
		assertTrue(GiftNet.getGiftDetailsInfo(5, user, "M").isEmpty());

		reply = "";
		assertEquals(-1, GiftNet.submitGetGiftInfo(5, user, "M").getGetGiftResultCode());
	}

	@Test
	public void updateCheck() throws Exception {
		UpdateInfo request = UpdateInfo.getDefaultInstance(RuntimeEnvironment.getApplication());
		request.versionCode = 3;
		reply = "{\"RESULT_CODE\":0,\"VERSION_CODE\":4,\"VERSION_NAME\":\"1.4\",\"APK_URL\":\"http://127.0.0.1/m.apk\",\"SIZE\":1024,\"UPDATE_TYPE\":48}";
		UpdateInfo newer = MarketUpdateNet.checkUpdate(null, request, true);
		assertEquals(request.packageName, sent.getString("PACKAGE_NAME"));
		assertEquals("", newer.erroInfo);
		assertEquals(0x30, newer.iType);
		assertEquals(1024, newer.size);
		request.versionCode = 4;
		assertTrue(MarketUpdateNet.checkUpdate(null, request, true).erroInfo.length() > 0);
		reply = "{\"RESULT_CODE\":1,\"MSG\":\"无此软件\"}";
		assertNull(MarketUpdateNet.checkUpdate(null, request, true));
	}
}

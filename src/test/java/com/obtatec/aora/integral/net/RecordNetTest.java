package com.obtatec.aora.integral.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.aora.base.net.HttpRequest;
import com.obtatec.aora.integral.module.UserInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gold records over the account channel: fail-over to the live address, the envelope, and the RESULT_CODE rule. */
@RunWith(RobolectricTestRunner.class)
public class RecordNetTest {
	private HttpServer server;
	private final AtomicReference<JSONObject> request = new AtomicReference<JSONObject>();
	private volatile String reply;

	@After
	public void stop() throws Exception {
		server.stop(0);
		Field f = IntegralBaseNet.class.getDeclaredField("integralHttpRequest");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void goldRecordsParsedOnlyWhenResultCodeIsZero() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				try {
					JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					// the app's own start-up requests may reach this server too: keep the records request only
					if (body.optString("TAG").equals("GET_GOLD_RECORDS_INFO")) {
						request.set(body);
					}
				} catch (org.json.JSONException e) {
					throw new java.io.IOException(e);
				}
				byte[] b = reply.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, b.length);
				OutputStream os = ex.getResponseBody();
				os.write(b);
				os.close();
			}
		});
		server.start();
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		String dead = "http://127.0.0.1:" + closed.getLocalPort() + "/api";
		closed.close();
		Field f = IntegralBaseNet.class.getDeclaredField("integralHttpRequest");
		f.setAccessible(true);
		f.set(null, null);
		IntegralBaseNet.init(new ArrayList<String>(Arrays.asList(dead, "http://127.0.0.1:" + server.getAddress().getPort() + "/api")));
		UserInfo user = new UserInfo();
		user.USER_NAME = "13800000000";
		user.IMEI = "860000000000001";

		reply = "{\"RESULT_CODE\":0,\"ARRAY\":[{\"TYPE\":\"签到\",\"NUMBER\":\"5\",\"DATE\":\"2014-05-01\"}]}";
		List<String[]> records = RecordNet.getGoldRecordInfos(user, "GN9000", 0, 30);
		assertEquals(1, records.size());
		assertEquals(Arrays.asList("签到", "5", "2014-05-01"), Arrays.asList(records.get(0)));
		JSONObject sent = request.get();
		assertEquals("GET_GOLD_RECORDS_INFO", sent.getString("TAG"));
		assertEquals("13800000000", sent.getString("USER_ID"));
		assertEquals("860000000000001", sent.getString("IMEI"));
		assertEquals(30, sent.getInt("INDEX_SIZE"));

		reply = "{\"RESULT_CODE\":3,\"MSG\":\"用户不存在\",\"ARRAY\":[]}";
		assertNull(RecordNet.getGoldRecordInfos(user, "GN9000", 0, 30));
	}
}

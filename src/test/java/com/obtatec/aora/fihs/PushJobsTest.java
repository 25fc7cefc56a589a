package com.obtatec.aora.fihs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.jinli.c2u.PushService;
import com.obtatec.aora.fihs.controler.Constants;
import com.obtatec.aora.fihs.controler.Util;
import com.obtatec.aora.fihs.fihs.CountBroadcastReceiver;
import com.obtatec.aora.fihs.fihs.MessageHandlerManager;
import com.obtatec.aora.fihs.fihs.communication.FihsConnectionManager;
import com.obtatec.aora.market.util.InstallApkReceiver;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.ShadowEraContextImpl;

/** Install for another app, the push controller, a push message. The test plays the system. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEraContextImpl.class)
public class PushJobsTest {
	private Application app;
	private HttpServer server;
	private volatile String config = "{\"ps\":0,\"daynum\":1}";
	private final List<String> controlerQueries = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> queued = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Service> services = new HashMap<String, Service>();
	private int startId;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/controler", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				controlerQueries.add(ex.getRequestURI().getRawQuery());
				try {
					Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
					c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
							new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes("UTF-8"))));
					reply(ex, c.doFinal(config.getBytes("UTF-8")));
				} catch (java.security.GeneralSecurityException e) {
					throw new java.io.IOException(e);
				}
			}
		});
		server.createContext("/push/poll", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				StringBuilder sb = new StringBuilder("{\"messages\":[");
				synchronized (queued) {
					for (int i = 0; i < queued.size(); i++) {
						sb.append(i > 0 ? "," : "").append(queued.get(i));
					}
					queued.clear();
				}
				reply(ex, sb.append("]}").toString().getBytes("UTF-8"));
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		for (ServiceInfo si : shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).services) {
			if (si.name.equals(PushService.class.getName())) {
				si.metaData.putString("c2u_server", base);
			}
		}
		// what FihsApplication does in the ":service" process, with this test's settings
		Constants.Properties props = new Constants.Properties();
		props.setProperty("APPID", "obtatec_market");
		props.setProperty("CONTROLER_CONFIG_URL", base + "/controler?");
		Constants.init(app, props);
		MessageHandlerManager.getInstance().init(app);
		FihsConnectionManager.getInstance().unbindAidlService(app);
	}

	@After
	public void tearDown() {
		for (Service s : services.values()) {
			s.onDestroy();
		}
		server.stop(0);
	}

	private static void reply(HttpExchange ex, byte[] body) throws java.io.IOException {
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** The system's part: runs the services the app started, and binds the push app's AIDL to its instance. */
	private void runStartedServices() throws Exception {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			String cls = i.getComponent() != null ? i.getComponent().getClassName()
					: app.getPackageManager().resolveService(i, 0).serviceInfo.name;
			Service s = services.get(cls);
			// a stopped service is created again; the push app stays (the push part keeps it bound)
			if (s != null && shadowOf(s).isStoppedBySelf() && !(s instanceof PushService)) {
				s.onDestroy();
				s = null;
			}
			if (s == null) {
				s = Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), i).create().get();
				services.put(cls, s);
				if (s instanceof PushService) {
					shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(FihsConnectionManager.AIDL_ADDRESS),
							new ComponentName(app, cls), s.onBind(i));
				}
			}
			s.onStartCommand(i, 0, ++startId);
		}
	}

	private void runUntil(Callable<Boolean> done) throws Exception {
		for (int n = 0; n < 1000; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			if (done.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("not done within 10 s");
	}

	private SharedPreferences controler() {
		return app.getSharedPreferences("controler_settings", Context.MODE_PRIVATE);
	}

	private void alarm() throws Exception {
		final int before = controlerQueries.size();
		app.sendBroadcast(new Intent(CountBroadcastReceiver.ACTION_FIRST));
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				Service s = services.get("com.obtatec.aora.fihs.controler.ControlerService");
				return controlerQueries.size() > before && s != null && shadowOf(s).isStoppedBySelf();
			}
		});
	}

	@Test
	public void controllerAlarmSwitchesPushOnAfterDelayAndReportsClientId() throws Exception {
		alarm();
		assertTrue(controlerQueries.get(0).contains("&mtype="));
		assertEquals(1, controler().getInt("push_switch", -1)); // delay of 1 hour not over yet
		assertFalse(services.containsKey(PushService.class.getName()));

		controler().edit().putLong("first_launch_time", System.currentTimeMillis() - 2 * 3600000L).commit();
		alarm();
		assertEquals(0, controler().getInt("push_switch", -1));
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return controler().getBoolean("clientid_report", false);
			}
		});
		String clientId = app.getSharedPreferences("c2u_push", Context.MODE_PRIVATE).getString("cid_obtatec_market", null);
		assertEquals(clientId, controler().getString("clientId", null));
		assertEquals(0, controler().getInt("push_connected", -1));
		assertTrue(controlerQueries.get(controlerQueries.size() - 1).contains("clientid=" + clientId + "&appid=obtatec_market"));
	}

	@Test
	public void queuedMessageArrivesThroughPushAppAndShowsNotification() throws Exception {
		Util.startPushService(app);
		Util.registerPush(app);
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !"".equals(Util.getClientId(app));
			}
		});
		String msg = "{\"msgid\":7,\"type\":1,\"title\":\"新游戏上线\",\"content\":\"快来下载\",\"url\":\"http://127.0.0.1/x\"}";
		queued.add(msg);
		queued.add(msg); // the same message twice is shown once
		Util.startPushService(app);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				Service s = services.get("com.obtatec.aora.fihs.fihs.MessageHandlerService");
				return !shadowOf(nm).getAllNotifications().isEmpty() && shadowOf(s).isStoppedBySelf();
			}
		});
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新游戏上线", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(Intent.ACTION_VIEW, shadowOf(n.contentIntent).getSavedIntent().getAction());
	}

	@Test
	public void installApkReceiverRepliesInstallReport() throws Exception {
		final List<Intent> reports = Collections.synchronizedList(new ArrayList<Intent>());
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				reports.add(intent);
			}
		}, new IntentFilter(InstallApkReceiver.ACTION_INSTALL_REPORT));
		File apk = new File(app.getCacheDir(), "game.apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(new byte[] { 'P', 'K', 3, 4 });
		out.close();
		new InstallApkReceiver().onReceive(app, new Intent(InstallApkReceiver.ACTION_INSTALL_APK).putExtra("apkpath", apk.getPath()));
		new InstallApkReceiver().onReceive(app, new Intent(InstallApkReceiver.ACTION_INSTALL_APK).putExtra("apkpath", apk.getPath() + ".missing"));
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return reports.size() == 2;
			}
		});
		List<Integer> codes = new ArrayList<Integer>();
		for (Intent r : reports) {
			codes.add(r.getIntExtra("resultcode", -1));
		}
		Collections.sort(codes);
		assertEquals("[0, 1]", codes.toString());
		assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
	}
}

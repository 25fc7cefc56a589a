// Stand-in for the push app (com.jinli.c2u) the push part binds to: it answers the START/STOP/REGISTER/UNREGISTER
// intents, hands out client ids, serves the AIDL "com.jinli.c2u.aidlService" and broadcasts <package>.REGISTRATION and
// <package>.MESSAGE. Messages come from the stand-in server: GET <c2u_server>/push/poll?app=<appId>&clientId=<id>
// replies {"messages":[{fihs message}...]} (each delivered once). c2u_server is this service's meta-data.
package com.jinli.c2u;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.obtatec.aora.fihs.fihs.communication.AidlService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushService extends Service {
	private static final String TAG = "C2uPushService";
	private static final long POLL_MS = 60000L;
	private SharedPreferences prefs; // "on"; "cid_<appId>" client id; "pkg_<appId>" package
	private final Map<String, List<byte[]>> queues = new HashMap<String, List<byte[]>>();
	private String server;
	private Thread poller;
	private final Object wake = new Object();
	private boolean pollNow;

	private final AidlService.Stub binder = new AidlService.Stub() {
		public String getClientId(String appId) {
			return prefs.getString("cid_" + appId, null);
		}

		public List getMessageBody(String appId) {
			synchronized (queues) {
				List<byte[]> q = queues.remove(appId);
				return q == null ? new ArrayList<byte[]>() : q;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences("c2u_push", MODE_PRIVATE);
		try {
			server = getPackageManager().getServiceInfo(new ComponentName(this, PushService.class),
					PackageManager.GET_META_DATA).metaData.getString("c2u_server");
		} catch (Exception e) {
			Log.e(TAG, "no c2u_server meta-data", e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		Log.i(TAG, "onStartCommand - action=" + action);
		if ("com.jinli.c2u.intent.START_PUSH_SERVICE".equals(action)) {
			prefs.edit().putBoolean("on", true).commit();
		} else if ("com.jinli.c2u.intent.STOP_PUSH_SERVICE".equals(action)) {
			prefs.edit().putBoolean("on", false).commit();
		} else if ("com.jinli.c2u.intent.REGISTER".equals(action)) {
			register(intent);
		} else if ("com.jinli.c2u.intent.UNREGISTER".equals(action)) {
			unregister(intent);
		}
		updatePolling();
		synchronized (wake) {
			pollNow = true;
			wake.notifyAll();
		}
		return START_STICKY;
	}

	private void register(Intent intent) {
		String appId = intent.getStringExtra("appId");
		if (appId == null) {
			return;
		}
		String clientId = intent.getStringExtra("clientId");
		if (clientId == null) {
			clientId = prefs.getString("cid_" + appId, UUID.randomUUID().toString().replace("-", ""));
		}
		PendingIntent app = intent.getParcelableExtra("app");
		String pkg = app != null && app.getCreatorPackage() != null ? app.getCreatorPackage() : getPackageName();
		prefs.edit().putString("cid_" + appId, clientId).putString("pkg_" + appId, pkg).commit();
		sendBroadcast(new Intent(pkg + ".REGISTRATION").setPackage(pkg));
	}

	private void unregister(Intent intent) {
		String appId = intent.getStringExtra("appId");
		String pkg = prefs.getString("pkg_" + appId, null);
		if (pkg == null) {
			return;
		}
		prefs.edit().remove("cid_" + appId).remove("pkg_" + appId).commit();
		sendBroadcast(new Intent(pkg + ".REGISTRATION").setPackage(pkg).putExtra("unregistered", "1"));
	}

	private List<String> registeredApps() {
		List<String> apps = new ArrayList<String>();
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith("cid_")) {
				apps.add(key.substring(4));
			}
		}
		return apps;
	}

	private synchronized void updatePolling() {
		boolean wanted = prefs.getBoolean("on", false) && !registeredApps().isEmpty() && server != null;
		if (wanted && poller == null) {
			poller = new Thread(new Runnable() {
				public void run() {
					try {
						while (!Thread.interrupted()) {
							for (String appId : registeredApps()) {
								poll(appId);
							}
							synchronized (wake) {
								if (!pollNow) {
									wake.wait(POLL_MS);
								}
								pollNow = false;
							}
						}
					} catch (InterruptedException e) {
						// stopped
					}
				}
			}, TAG);
			poller.start();
		} else if (!wanted) {
			if (poller != null) {
				poller.interrupt();
				poller = null;
			}
			stopSelf();
		}
	}

	private void poll(String appId) {
		String clientId = prefs.getString("cid_" + appId, null);
		String pkg = prefs.getString("pkg_" + appId, null);
		if (clientId == null || pkg == null) {
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(server + "/push/poll?app=" + URLEncoder.encode(appId, "UTF-8")
					+ "&clientId=" + URLEncoder.encode(clientId, "UTF-8")).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			JSONArray messages = new JSONObject(body.toString("UTF-8")).getJSONArray("messages");
			if (messages.length() == 0) {
				return;
			}
			synchronized (queues) {
				List<byte[]> q = queues.get(appId);
				if (q == null) {
					q = new ArrayList<byte[]>();
					queues.put(appId, q);
				}
				for (int i = 0; i < messages.length(); i++) {
					q.add(messages.get(i).toString().getBytes("UTF-8"));
				}
			}
			sendBroadcast(new Intent(pkg + ".MESSAGE").setPackage(pkg));
		} catch (Exception e) {
			Log.w(TAG, "poll failed, app=" + appId + ": " + e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (poller != null) {
			poller.interrupt();
		}
	}
}

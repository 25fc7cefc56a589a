package com.obtatec.aora.fihs.fihs;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.aora.base.util.DLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Installs APK files through the package installer, one session per task; reports to the task's handler:
 * 1882 begin, 1883 success, 1881 failed, 1884 start failed.
 */
public class AutoInstallUtil {
	private static final String TAG = "AutoInstallUtil";
	public static final int INSTALL_FAILED = 1881;
	public static final int INSTALL_BEGIN = 1882;
	public static final int INSTALL_SUCCESS = 1883;
	public static final int INSTALL_START_FAILED = 1884;
	private static AutoInstallUtil instance;
	private final Context context;
	private final PackageInstaller installer;
	private final String actionStatus;
	private static final String EXTRA_TOKEN = "token";
	private final String token = UUID.randomUUID().toString();
	private final SparseArray<Handler> tasks = new SparseArray<Handler>();

	private AutoInstallUtil(Context ctx) {
		context = ctx.getApplicationContext();
		installer = context.getPackageManager().getPackageInstaller();
		actionStatus = context.getPackageName() + ".fihs.INSTALL_STATUS";
		installer.registerSessionCallback(new PackageInstaller.SessionCallback() {
			public void onFinished(int sessionId, boolean success) {
				DLog.i(TAG, "onFinished - sessionId=" + sessionId + ", success=" + success);
				report(sessionId, success ? INSTALL_SUCCESS : INSTALL_FAILED);
			}

			public void onCreated(int sessionId) {
			}

			public void onBadgingChanged(int sessionId) {
			}

			public void onActiveChanged(int sessionId, boolean active) {
			}

			public void onProgressChanged(int sessionId, float progress) {
			}
		}, new Handler(Looper.getMainLooper()));
		// 无安装权限时系统要求用户确认
		context.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				if (token.equals(intent.getStringExtra(EXTRA_TOKEN))
						&& intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
					Intent confirm = (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
					confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					c.startActivity(confirm);
				}
			}
		}, new IntentFilter(actionStatus));
	}

	public static synchronized AutoInstallUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AutoInstallUtil(context);
		}
		return instance;
	}

	private void report(int sessionId, int what) {
		Handler handler;
		synchronized (tasks) {
			handler = tasks.get(sessionId);
			tasks.remove(sessionId);
		}
		send(handler, what);
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static void send(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/** Queues the install of apkPath; packageName (may be null) names the app being installed */
	public void addInstallAPKTask(final String apkPath, final Handler handler, final String packageName) {
		DLog.i(TAG, "addInstallAPKTask - apkPath=" + apkPath);
		send(handler, INSTALL_BEGIN);
		new Thread(new Runnable() {
			public void run() {
				int sessionId = -1;
				InputStream in = null;
				OutputStream out = null;
				PackageInstaller.Session session = null;
				try {
					File apk = new File(apkPath);
					PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
							PackageInstaller.SessionParams.MODE_FULL_INSTALL);
					if (packageName != null) {
						params.setAppPackageName(packageName);
					}
					params.setSize(apk.length());
					in = new FileInputStream(apk);
					sessionId = installer.createSession(params);
					session = installer.openSession(sessionId);
					out = session.openWrite("base.apk", 0, apk.length());
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
					in.close();
					session.fsync(out);
					out.close();
					synchronized (tasks) {
						tasks.put(sessionId, handler);
					}
					PendingIntent status = PendingIntent.getBroadcast(context, sessionId,
							new Intent(actionStatus).setPackage(context.getPackageName()).putExtra(EXTRA_TOKEN, token), 0);
					session.commit(status.getIntentSender());
					session.close();
				} catch (Exception e) {
					DLog.e(TAG, "addInstallAPKTask - apkPath=" + apkPath, e);
					closeQuietly(in);
					closeQuietly(out);
					closeQuietly(session);
					synchronized (tasks) {
						tasks.remove(sessionId);
					}
					if (sessionId != -1) {
						installer.abandonSession(sessionId);
					}
					send(handler, INSTALL_START_FAILED);
				}
			}
		}, TAG).start();
	}
}

package com.obtatec.aora.fihs.fihs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.aora.base.util.DLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK in the background and installs it (AutoInstallUtil); unless "silent",
 * a failed install falls back to the system install screen.
 */
public class FihsDownloadService extends Service {
	private static final String TAG = "FihsDownloadService";
	private int running;

	public static void startPushDownloadService(Context context, String url) {
		Intent intent = new Intent(context, FihsDownloadService.class);
		intent.putExtra("url", url);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null || "".equals(url)) {
			stopSelfIfIdle();
			return START_NOT_STICKY;
		}
		final boolean silent = intent.getBooleanExtra("silent", false);
		running++;
		final Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case AutoInstallUtil.INSTALL_BEGIN:
					return;
				case AutoInstallUtil.INSTALL_FAILED:
				case AutoInstallUtil.INSTALL_START_FAILED:
					if (!silent && msg.obj == null) {
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.fromFile(apkFile(url)), "application/vnd.android.package-archive");
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(install);
					}
					break;
				}
				running--;
				stopSelfIfIdle();
			}
		};
		new Thread(new Runnable() {
			public void run() {
				File file = apkFile(url);
				try {
					download(url, file);
					AutoInstallUtil.getInstance(FihsDownloadService.this).addInstallAPKTask(file.getPath(), handler, null);
				} catch (Exception e) {
					DLog.e(TAG, "download failed, url=" + url, e);
					file.delete();
					handler.obtainMessage(AutoInstallUtil.INSTALL_FAILED, e).sendToTarget();
				}
			}
		}, TAG).start();
		return START_NOT_STICKY;
	}

	private void stopSelfIfIdle() {
		if (running == 0) {
			stopSelf();
		}
	}

	private File apkFile(String url) {
		File dir = getExternalFilesDir("push");
		if (dir == null) {
			dir = getFilesDir();
		}
		dir.mkdirs();
		return new File(dir, Integer.toHexString(url.hashCode()) + ".apk");
	}

	private static void download(String url, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} finally {
			conn.disconnect();
		}
	}
}

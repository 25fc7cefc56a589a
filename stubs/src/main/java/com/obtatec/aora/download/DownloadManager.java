// Stand-in for the maker's download engine: HTTP downloads with resume, tasks kept in SQLite, listeners on the main thread.
package com.obtatec.aora.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.aora.base.util.DLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

	public static final int WAIT = 0, DOWNLOADING = 1, STOP = 2, FINISH = 3, ERROR = 4, TASK_ADD = 100, TASK_REMOVE = 101;
	private static final String TAG = "DownloadManager";
	private static final String[] STATE_TEXT = { "等待下载", "正在下载", "已暂停", "下载完成", "下载失败" };
	private static DownloadManager instance;

	private final Map<String, DownloadInfo> tasks = new LinkedHashMap<String, DownloadInfo>();
	private final Map<String, Worker> workers = new HashMap<String, Worker>();
	private final CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private SQLiteOpenHelper db;
	private File dir;
	private ExecutorService pool;
	private volatile boolean showNotification = true;
	private boolean onlyWifi;

	public static synchronized DownloadManager shareInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/** dirName is taken under external storage (app files dir if that can't be made). */
	public synchronized void init(Context ctx, String dbName, String dirName) {
		context = ctx.getApplicationContext();
		dir = new File(Environment.getExternalStorageDirectory(), dirName);
		if (!dir.mkdirs() && !dir.isDirectory()) {
			dir = new File(context.getFilesDir(), dirName);
			dir.mkdirs();
		}
		db = new SQLiteOpenHelper(context, dbName, null, 1) {
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("CREATE TABLE task (pkg TEXT PRIMARY KEY, name TEXT, url TEXT, icon TEXT, size INTEGER, soft_id TEXT,"
						+ " integral INTEGER, state INTEGER, path TEXT, rel_url TEXT, rel_size INTEGER, update_version TEXT,"
						+ " local_version TEXT, install INTEGER, time INTEGER)");
			}

			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		};
		tasks.clear();
		Cursor c = db.getReadableDatabase().query("task", null, null, null, null, null, "time");
		while (c.moveToNext()) {
			DownloadInfo i = new DownloadInfo(c.getString(1), c.getString(0), c.getString(2), c.getString(3), c.getLong(4),
					c.getString(5), c.getInt(6));
			// a task still waiting or running when the process ended was interrupted
			i.state = c.getInt(7) <= DOWNLOADING ? ERROR : c.getInt(7);
			i.path = c.getString(8);
			i.relApkUrl = c.getString(9);
			i.relApkSize = c.getLong(10);
			i.updateVersionName = c.getString(11);
			i.localVersionName = c.getString(12);
			i.installAfterDownload = c.getInt(13) != 0;
			i.time = c.getLong(14);
			i.done = new File(i.path).length();
			tasks.put(i.packageName, i);
		}
		c.close();
	}

	/** Adds a new task, or resumes a stopped/failed one; false when it is already waiting/running or Wi-Fi is required. */
	public synchronized boolean addDownload(DownloadInfo info) {
		DownloadInfo old = tasks.get(info.packageName);
		if (old != null && old.state <= DOWNLOADING || onlyWifi && !isWifi()) {
			return false;
		}
		info.time = old == null ? System.currentTimeMillis() : old.time;
		if (old == null) {
			fire(0, TASK_ADD, info);
		}
		start(info, old == null || old.state == FINISH || !info.url.equals(old.url));
		return true;
	}

	private void start(DownloadInfo info, boolean fresh) {
		workers.remove(info.packageName);
		info.path = new File(dir, info.packageName + (info.url.replaceAll("[?#].*", "").endsWith(".zip") ? ".zip" : ".apk")).getPath();
		if (fresh) {
			new File(info.path).delete();
		}
		info.done = new File(info.path).length();
		tasks.put(info.packageName, info);
		Worker w = new Worker(info);
		workers.put(info.packageName, w);
		setState(info, WAIT);
		if (pool == null) {
			pool = Executors.newFixedThreadPool(2);
		}
		pool.execute(w);
	}

	public synchronized void stopDownload(DownloadInfo info) {
		DownloadInfo t = tasks.get(info.packageName);
		if (t != null && t.state <= DOWNLOADING) {
			workers.remove(t.packageName);
			setState(t, STOP);
		}
	}

	public void deleteDownload(DownloadInfo info) {
		deleteDownload(info, false);
	}

	public synchronized void deleteDownload(DownloadInfo info, boolean deleteFile) {
		DownloadInfo t = tasks.remove(info.packageName);
		if (t == null) {
			return;
		}
		workers.remove(t.packageName);
		db.getWritableDatabase().delete("task", "pkg=?", new String[] { t.packageName });
		if (deleteFile) {
			new File(t.path).delete();
		}
		fire(0, TASK_REMOVE, t);
	}

	public synchronized DownloadInfo queryDownload(String packageName) {
		return tasks.get(packageName);
	}

	public synchronized List<DownloadInfo> getAllTaskInfo() {
		return new ArrayList<DownloadInfo>(tasks.values());
	}

	/** Unfinished tasks first, newest first within each group. */
	public List<DownloadInfo> getSortedAllTaskInfo() {
		List<DownloadInfo> l = getAllTaskInfo();
		Collections.sort(l, new Comparator<DownloadInfo>() {
			public int compare(DownloadInfo a, DownloadInfo b) {
				int fa = a.state == FINISH ? 1 : 0, fb = b.state == FINISH ? 1 : 0;
				return fa != fb ? fa - fb : b.time < a.time ? -1 : b.time > a.time ? 1 : 0;
			}
		});
		return l;
	}

	/** Downloads a task again from the start (its url/size may have just been replaced). */
	public synchronized void reDownloadLostedFinishedTask(DownloadInfo info) {
		DownloadInfo t = tasks.get(info.packageName);
		if (t == null) {
			addDownload(info);
		} else {
			info.time = t.time;
			start(info, true);
		}
	}

	public void registerDownloadListener(DownloadListener l) {
		listeners.addIfAbsent(l);
	}

	public void unregisterDownloadListener(DownloadListener l) {
		listeners.remove(l);
	}

	public void setShowNotifiction(boolean show) {
		showNotification = show;
	}

	public boolean isShowNotifiction() {
		return showNotification;
	}

	public synchronized void setDownloadOnlyInWifi(boolean onlyWifi) {
		this.onlyWifi = onlyWifi;
	}

	public boolean isbNetworkValid() {
		NetworkInfo n = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return n != null && n.isConnected();
	}

	private boolean isWifi() {
		NetworkInfo n = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return n != null && n.isConnected() && n.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Stops every worker; waiting/running tasks are saved as stopped and notifications removed. */
	public synchronized void destory() {
		workers.clear();
		if (pool != null) {
			pool.shutdownNow();
			pool = null;
		}
		for (DownloadInfo t : tasks.values()) {
			if (t.state <= DOWNLOADING) {
				t.state = STOP;
				save(t);
			}
			if (context != null) {
				notifications().cancel(t.packageName.hashCode());
			}
		}
		if (db != null) {
			db.close();
		}
	}

	private void setState(DownloadInfo info, int state) {
		info.state = state;
		save(info);
		fire(1, state, info);
	}

	private void save(DownloadInfo i) {
		ContentValues v = new ContentValues();
		v.put("pkg", i.packageName);
		v.put("name", i.name);
		v.put("url", i.url);
		v.put("icon", i.iconUrl);
		v.put("size", i.size);
		v.put("soft_id", i.softId);
		v.put("integral", i.integral);
		v.put("state", i.state);
		v.put("path", i.path);
		v.put("rel_url", i.relApkUrl);
		v.put("rel_size", i.relApkSize);
		v.put("update_version", i.updateVersionName);
		v.put("local_version", i.localVersionName);
		v.put("install", i.installAfterDownload ? 1 : 0);
		v.put("time", i.time);
		db.getWritableDatabase().insertWithOnConflict("task", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** kind 0: onTaskCountChanged, 1: onStateChange, 2: onProgress; posted to the main thread. */
	private void fire(final int kind, final int arg, final DownloadInfo info) {
		handler.post(new Runnable() {
			public void run() {
				if (showNotification || arg == TASK_REMOVE) {
					notice(kind, arg, info);
				}
				for (DownloadListener l : listeners) {
					if (kind == 0) {
						l.onTaskCountChanged(arg, info);
					} else if (kind == 1) {
						l.onStateChange(arg, info);
					} else {
						l.onProgress(arg, info);
					}
				}
			}
		});
	}

	private NotificationManager notifications() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void notice(int kind, int arg, DownloadInfo info) {
		int id = info.packageName.hashCode();
		if (kind == 0) {
			if (arg == TASK_REMOVE) {
				notifications().cancel(id);
			}
			return;
		}
		int s = kind == 1 ? arg : DOWNLOADING;
		Notification.Builder b = new Notification.Builder(context).setContentTitle(info.name)
				.setContentText(STATE_TEXT[s] + (s == FINISH ? "" : "  " + info.getPercent() + "%"))
				.setSmallIcon(s == FINISH ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
				.setOngoing(s <= DOWNLOADING).setAutoCancel(true);
		if (s <= DOWNLOADING) {
			b.setProgress(100, info.getPercent(), false);
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			b.setContentIntent(PendingIntent.getActivity(context, 0, launch, 0));
		}
		notifications().notify(id, b.build());
	}

	private static void close(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
		}
	}

	/** Downloads one task; writes only while it is still the task's current worker. */
	private class Worker implements Runnable {
		final DownloadInfo info;

		Worker(DownloadInfo info) {
			this.info = info;
		}

		public void run() {
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				long start;
				synchronized (DownloadManager.this) {
					if (workers.get(info.packageName) != this) {
						return;
					}
					start = info.done;
					setState(info, DOWNLOADING);
				}
				conn = (HttpURLConnection) new URL(info.url).openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(30000);
				if (start > 0) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				long len = conn.getContentLength();
				// 416 on a resume: the file was already complete
				if (!(code == 416 && start > 0 && start == info.size)) {
					if (code != 200 && code != 206) {
						throw new IOException("HTTP " + code + " " + info.url);
					}
					synchronized (DownloadManager.this) {
						if (workers.get(info.packageName) != this) {
							return;
						}
						if (code == 200) {
							info.done = 0;
						}
						if (len > 0) {
							info.size = info.done + len;
						}
						out = new FileOutputStream(info.path, info.done > 0);
					}
					in = conn.getInputStream();
					byte[] buf = new byte[8192];
					int n, last = info.getPercent();
					while ((n = in.read(buf)) != -1) {
						synchronized (DownloadManager.this) {
							if (workers.get(info.packageName) != this) {
								return;
							}
							out.write(buf, 0, n);
							info.done += n;
							if (info.getPercent() != last) {
								last = info.getPercent();
								fire(2, last, info);
							}
						}
					}
					out.close();
					if (len > 0 && info.done != info.size) {
						throw new IOException("incomplete " + info.done + "/" + info.size);
					}
				}
				synchronized (DownloadManager.this) {
					if (workers.get(info.packageName) == this) {
						workers.remove(info.packageName);
						info.size = info.done;
						setState(info, FINISH);
					}
				}
			} catch (Exception e) {
				DLog.w(TAG, "download " + info.packageName, e);
				synchronized (DownloadManager.this) {
					if (workers.get(info.packageName) == this) {
						workers.remove(info.packageName);
						setState(info, ERROR);
					}
				}
			} finally {
				close(in);
				close(out);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}

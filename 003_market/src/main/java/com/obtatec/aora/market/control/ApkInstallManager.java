package com.obtatec.aora.market.control;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.aora.base.util.DLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 安装队列：差分包(.zip)先合成完整APK，有权限时静默安装(pm install -r)，结果发给调用方的Handler
 * (what: 2 成功, 1 无法静默安装, 3 失败, -4 空间不足; data: packageName, SHOW_TOAST=false 表示改走系统安装界面)。
 * 差分包格式：zip 内为新APK中变化或新增的条目，另有 delete.list 列出要删去的旧条目(每行一个)，其余条目取自已安装的APK。
 */
public class ApkInstallManager {
	private static final String TAG = "ApkInstallManager";
	private static final int CREATE_SUCCESS = 1;
	private static final int CREATE_FAILED = -203;
	private static final int CREATE_NO_SPACE = -204;
	private static final String DELETE_LIST = "delete.list";
	private static ApkInstallManager instance;

	public interface OnCreateNewApkResultListener {
		void resultCode(int code);
	}

	private final Context context;
	private final ExecutorService queue = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** 合成的新APK所在目录 */
	public String newApkPath;

	private ApkInstallManager(Context c) {
		context = c.getApplicationContext();
		File dir = new File(Environment.getExternalStorageDirectory(), "aoramarket/newApk");
		dir.mkdirs();
		newApkPath = dir.getPath();
	}

	public static synchronized ApkInstallManager getInstance(Context c) {
		if (instance == null) {
			instance = new ApkInstallManager(c);
		}
		return instance;
	}

	public static boolean validateApkFile(Context c, String apkPath) {
		return apkPath != null && new File(apkPath).isFile()
				&& c.getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
	}

	public void addInstallAPKTask(final String apkPath, final Handler handler, final String packageName,
			final boolean isPackageExist, final int expectedApkSize, final String appName) {
		queue.execute(new Runnable() {
			public void run() {
				String path = apkPath;
				if (path.endsWith(".zip")) {
					int code = createNewApk(packageName, path, null, expectedApkSize);
					if (code != CREATE_SUCCESS) {
						report(handler, packageName, code == CREATE_NO_SPACE ? -4 : 3, code == CREATE_NO_SPACE);
						return;
					}
					path = newApkFile(packageName).getPath();
				}
				if (!isPackageExist) {
					report(handler, packageName, 1, false);
					return;
				}
				DLog.i(TAG, "silent install " + appName + " " + path);
				int result = silentInstall(path);
				if (result == 2 && !path.equals(apkPath)) {
					new File(path).delete();
				}
				report(handler, packageName, result, result != 1);
			}
		});
	}

	public void createNewApkFile(final String packageName, final String patchPath, final String oldApkPath,
			final OnCreateNewApkResultListener l, final int expectedApkSize) {
		queue.execute(new Runnable() {
			public void run() {
				final int code = createNewApk(packageName, patchPath, oldApkPath, expectedApkSize);
				mainHandler.post(new Runnable() {
					public void run() {
						l.resultCode(code);
					}
				});
			}
		});
	}

	public void showErrorToast(int code) {
		String text = code == CREATE_NO_SPACE ? "存储空间不足，无法生成安装包" : "生成安装包失败(" + code + ")";
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	private File newApkFile(String packageName) {
		return new File(newApkPath, packageName + ".apk");
	}

	private void report(Handler handler, String packageName, int what, boolean showToast) {
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putString("packageName", packageName);
		data.putBoolean("SHOW_TOAST", showToast);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	private int silentInstall(String path) {
		try {
			Process p = new ProcessBuilder("pm", "install", "-r", path).redirectErrorStream(true).start();
			StringBuilder out = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				out.append(line).append('\n');
			}
			reader.close();
			p.waitFor();
			DLog.i(TAG, "pm install: " + out);
			if (out.indexOf("Success") >= 0) {
				return 2;
			}
			return out.indexOf("INSUFFICIENT_STORAGE") >= 0 ? -4 : 3;
		} catch (Exception e) {
			DLog.e(TAG, "silentInstall()#", e);
			return 1;
		}
	}

	/** 由差分包和旧APK合成新APK，旧APK为null时取已安装的 */
	private int createNewApk(String packageName, String patchPath, String oldApkPath, int expectedApkSize) {
		File out = newApkFile(packageName);
		File tmp = new File(newApkPath, packageName + ".tmp");
		ZipFile patch = null, old = null;
		ZipOutputStream zos = null;
		try {
			if (oldApkPath == null) {
				oldApkPath = context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
			}
			if (expectedApkSize > 0 && new File(newApkPath).getUsableSpace() < expectedApkSize) {
				return CREATE_NO_SPACE;
			}
			patch = new ZipFile(patchPath);
			old = new ZipFile(oldApkPath);
			Set<String> skip = new HashSet<String>();
			zos = new ZipOutputStream(new FileOutputStream(tmp));
			for (Enumeration<? extends ZipEntry> en = patch.entries(); en.hasMoreElements();) {
				ZipEntry e = en.nextElement();
				if (e.isDirectory()) {
					continue;
				}
				if (DELETE_LIST.equals(e.getName())) {
					BufferedReader r = new BufferedReader(new InputStreamReader(patch.getInputStream(e), "UTF-8"));
					String line;
					while ((line = r.readLine()) != null) {
						skip.add(line.trim());
					}
					r.close();
				} else {
					skip.add(e.getName());
					copyEntry(patch, e, zos);
				}
			}
			for (Enumeration<? extends ZipEntry> en = old.entries(); en.hasMoreElements();) {
				ZipEntry e = en.nextElement();
				if (!e.isDirectory() && !skip.contains(e.getName())) {
					copyEntry(old, e, zos);
				}
			}
			zos.close();
			zos = null;
			if (!validateApkFile(context, tmp.getPath()) || !tmp.renameTo(out)) {
				tmp.delete();
				return CREATE_FAILED;
			}
			return CREATE_SUCCESS;
		} catch (Exception e) {
			DLog.e(TAG, "createNewApk()#" + packageName, e);
			tmp.delete();
			return CREATE_FAILED;
		} finally {
			try {
				if (zos != null) {
					zos.close();
				}
				if (patch != null) {
					patch.close();
				}
				if (old != null) {
					old.close();
				}
			} catch (Exception e) {
				DLog.e(TAG, "createNewApk()#close", e);
			}
		}
	}

	private static void copyEntry(ZipFile from, ZipEntry e, ZipOutputStream zos) throws Exception {
		zos.putNextEntry(new ZipEntry(e.getName()));
		InputStream in = from.getInputStream(e);
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			zos.write(buf, 0, n);
		}
		in.close();
		zos.closeEntry();
	}
}

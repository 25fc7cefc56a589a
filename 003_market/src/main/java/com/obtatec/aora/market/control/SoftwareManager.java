/*
 * Keeps an in-memory map of every installed package keyed by package name, plus two maps of
 * packages the server reports as upgradable: those still prompted for update and those the user
 * chose to ignore, both mirrored in a local database. init must run first: it fills the installed
 * map from the package manager, merges and prunes the database rows, registers the download
 * listener and registers a receiver for install, uninstall, replace and login broadcasts. initAll
 * then fetches update data in the background and, once that finishes, sets the launcher badge
 * count from the size of the update map. When a download finishes, it goes to a queued silent
 * install, to a patch rebuild or to the system installer, and results come back through the
 * handler and through broadcasts.
 */
package com.obtatec.aora.market.control;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import biz.AR;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.util.DLog;
import com.aora.base.util.Util;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadListener;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.market.Constants;
import com.obtatec.aora.market.database.SoftwareManagerDB;
import com.obtatec.aora.market.gui.download.AppStateConstants;
import com.obtatec.aora.market.gui.gift.GiftDataManager;
import com.obtatec.aora.market.gui.manager.SoftwareUpdateActivity;
import com.obtatec.aora.market.gui.view.InstallCheckSignDialog;
import com.obtatec.aora.market.gui.view.ReDownloadDialog;
import com.obtatec.aora.market.gui.view.ShowCreatNewApkErrorDialog;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.net.LenjoyNet;
import com.obtatec.aora.market.net.SearchKeyRankNet;
import com.obtatec.aora.market.net.SoftwareManagerNet;
import com.obtatec.aora.market.util.MarketAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class SoftwareManager {
	
	/**
	 * Singleton instance; volatile so that the double-checked locking in getInstace publishes a
	 * fully constructed object to other threads.
	 */
	private static volatile SoftwareManager instace = null;
	/**
	 * 应用程序相关广播
	 */
	//安装应用
	public static final String ACTION_SOFTWARE_ADD = "com.obtatec.aora.market.action.ACTION_SOFTWARE_ADD";
	//删除应用
	public static final String ACTION_SOFTWARE_DELETE = "com.obtatec.aora.market.action.ACTION_SOFTWARE_DELETE";
	//更新应用
	public static final String ACTION_SOFTWARE_UPDATE = "com.obtatec.aora.market.action.ACTION_SOFTWARE_UPDATE";
	//忽略应用
	public static final String ACTION_SOFTWARE_IGNORE = "com.obtatec.aora.market.action.ACTION_SOFTWARE_IGNORE";
	//重新下载应用
	public static final String ACTION_SOFTWARE_REDOWNLOAD = "com.obtatec.aora.market.action.ACTION_SOFTWARE_REDOWNLOAD";
	//中间广播
	public static final String ACTION_UNINSTALLED_SOFTWARE = "com.obtatec.aora.market.action.ACTION_UNINSTALL_SOFTWARE";
	//安装应用
	public static final String ACTION_INSTALLED_SOFTWARE = "com.obtatec.aora.market.action.ACTION_INSTALLED_SOFTWARE";	
	//替换更新应用
	public static final String ACTION_REPLACED_SOFTWARE = "com.obtatec.aora.market.action.ACTION_REPLACED_SOFTWARE";		
	//积分接收广播的相关广播
	public static final String ACTION_INTEGRAL_APP_INSTALLED = "com.obtatec.aora.market.control.IntegralReceiver.appinstalled";
	//登录成功
	public static final String ACTION_LOGIN_SUUCESS = "com.obtatec.aora.integral.gui.login.LOGIN_SUUESS_ACTION";
	//以上广播只收本应用（同签名）发出的：发送方须有此权限
	public static final String PERMISSION_SOFTWARE_EVENT = "com.obtatec.aora.market.permission.SOFTWARE_EVENT";
	/* 包名与应用信息的映射集合 */
	private Map<String/* packageName */, AppInfo> softwaresMap = new ConcurrentHashMap<String, AppInfo>();

	/* 从网络获取的需要更新数据的映射集合 */
	private Map<String/* packageName */, AppInfo> update_softwaresMap = new ConcurrentHashMap<String, AppInfo>();
	/**
	 * Packages with an available update that are not to be prompted; entries move between this map
	 * and update_softwaresMap by their prompt flag, and a package is meant to sit in only one of
	 * the two.
	 */
	private Map<String/* packageName */, AppInfo> ignore_softwaresMap = new ConcurrentHashMap<String, AppInfo>();
	/**
	 * Set by the uninstall branch of BootReceiver when the removed package was in the update or
	 * ignore map; the replace branch reads it to send the update-points broadcast and then sets it
	 * back to null, so a replace with no such uninstall before it sends nothing.
	 */
	private AppInfo emptyUpdateAppInfo = null;	//中间没发ACTION_ADDED_SOFTWARE的标志
	/**
	 * Written on the background thread in initAll and read in onPostExecute; it is stored in
	 * preferences only when the server returned a non-empty value.
	 */
	private String searchHintArray = "";	//服务器获取的热词集合
	
	/**
	 * Private so that the only way to get an instance is through getInstace.
	 */
	private SoftwareManager() {}

	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * building their own instance.
	 */
	public static SoftwareManager getInstace() {
		if (null == instace) {
			synchronized (SoftwareManager.class) {
				if (null == instace)
					instace = new SoftwareManager();
			}
		}
		return instace;
	}

	public static final int INIT_FINISH = 3626;
	public static final int INIT_ERROR = 3627;

	/**
	 * Application context saved by init, so the singleton never holds an activity; it is null
	 * until init runs.
	 */
	private Context mContext;

	private MarketPreferences preferences;

	/**
	 * Created in init; the helpers that null-check it do nothing before then.
	 */
	private SoftwareManagerDB db;

	/**
	 * Built by initListener and registered with the shared download manager in init.
	 */
	protected DownloadListener downloadListener = null;
	protected DownloadManager manager = null;
	// 自动安装或卸载的广播action
	public static final String AUTOINSTALL_OR_UNINSTALL_ACTION = "com.obtatec.aora.market.AutoInstallReceiver";
	/**
	 * Extra keys shared by the state broadcasts and the dialog intents that carry a DownloadInfo.
	 */
	public static final String DOWNLOADINFO = "DOWNLOADINFO";
	public static final String STATE = "STATE";
	// 安装失败
	public static final int NO_INSTALL = 1;
	// 安装成功
	public static final int INSTALLED = 2;
	/**
	 * UPDATE is also the state broadcast when a download finishes without being auto installed;
	 * UNINSTALLED goes out from the uninstall branch of BootReceiver.
	 */
	public static final int UPDATE = 3;
	public static final int UNINSTALLED = 4;
	// 应用程序自动更新的时候当前界面数据的更新
	public static final int SOFTWARE_UPDATE_DATA_CHANGED = 3628;
    // 忽略应用数据改变，软件自动更新的时候当前界面数据的更新
    public static final int SOFTWARE_IGNORE_DATA_CHANGED = 3629;
    private static final String TAG = "SoftwareManager";
    
    /* 自动更新提升标示符 */
    public static boolean initUpdate = false;
	/* 需要更新时的更新提示广告的action */
	public static final String UPDATE_ACTION = "com.obtatec.aora.market.SoftwareUpdateActivity"; // 跳到APK市场的更新的界面
	/* 提升更新的id */
	public static final int UPDATE_NOTIFICATION_ID = 0x6e;
	
	//自动更新的管理类
	public ApkInstallManager autoInstallUtil = null;
	
	/**
	 * Registered in initAppInfosFromDatabase with PERMISSION_SOFTWARE_EVENT, so it only gets
	 * broadcasts from senders that hold that permission.
	 */
	private BootReceiver receiver;//应用安装或卸载广播接收者

	// 正在安装的应用包名列表
	private List<String> installIngList;

	/**
	 * 备份已安装应用的apk文件
	 * 
	 * @param packageName
	 * @param backupPath
	 * @return 是否备份成功
	 */
	public static boolean backupApplication(String packageName, String backupPath) {
		// Empty or null arguments return false before any file access.
		if (packageName == null || packageName.length() == 0 || backupPath == null || backupPath.length() == 0) {
			return false;
		}
		// Tries two fixed install paths, the -1 suffix and then -2; for "com.example.app" that is
		// "/data/app/com.example.app-1.apk" first. If neither file exists the result is false.
		String apkPath = "/data/app/" + packageName + "-1.apk";
		File apkFile = new File(apkPath);
		if (!apkFile.exists()) {
			DLog.i(TAG, apkPath + " doesn't exist!");
			apkPath = "/data/app/" + packageName + "-2.apk";
			apkFile = new File(apkPath);
			if (!apkFile.exists()) {
				DLog.i(TAG, apkPath + " doesn't exist!");
				return false;
			}
		}
		FileInputStream in;
		try {
			in = new FileInputStream(apkFile);
		} catch (FileNotFoundException e) {
			DLog.i(TAG, " FileNotFoundException", e);
			return false;
		}
		// Creates the parent folders of the target, e.g. "/sdcard/bak/a.apk" creates
		// "/sdcard/bak"; a target with no slash skips this step.
		int index = backupPath.lastIndexOf('/');
		if (index != -1) {
			new File(backupPath.substring(0, index)).mkdirs();
		}
		// Copies in 1024-byte chunks until read returns -1 at end of file.
		byte[] buffer = new byte[1024];
		FileOutputStream out = null;
		boolean succeed = false;
		try {
			out = new FileOutputStream(backupPath);
			int len;
			while ((len = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, len);
			}
			// Only set once the whole copy loop has finished without an IOException.
			succeed = true;
		} catch (IOException e) {
			DLog.i(TAG, " IOException =", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					DLog.i(TAG, " IOException =", e);
					return false;
				}
			}
			try {
				in.close();
			} catch (IOException e) {
				DLog.i(TAG, " IOException =", e);
				return false;
			}
		}
		return succeed;
	}

	/**
	 * 初始化SoftwareManager所需参数、获取本地安装应用列表 、获取数据库中软件信息
	 * 
	 * @param context
	 */
	public void init(Context context) {
		DLog.i("SoftwareManager,init() run!!!");
		// Keeps the application context rather than the caller's context, because the singleton
		// outlives activities.
		this.mContext = context.getApplicationContext();
		preferences = MarketPreferences.getInstance(context);
		autoInstallUtil = ApkInstallManager.getInstance(context);
		manager = DownloadManager.shareInstance();
		db = new SoftwareManagerDB(context);
		// The listener must exist before it is registered on the next line.
		initListener();
		manager.registerDownloadListener(downloadListener);
		installIngList = new Vector<String>();
		// This runs before the database merge, because initAppInfosFromDatabase deletes every
		// stored row whose package is not already in softwaresMap.
		getLocalInstalledAppInfos(mContext);//获取本地安装应用列表
		initAppInfosFromDatabase();//获取数据库中应用数据
		AppStateConstants.init(mContext);
	}

	/**
	 * 发送并保存同本地安装应用 根据获取的数据确定是否需要更新 获取图标源 填充本地空属性
	 */
	public void initAll() {
		// The static flag makes overlapping calls return at once; it is only cleared at the end of
		// onPostExecute, so another run can start only after the current one has finished.
		if (initUpdate) {
			return;
		}else {
			initUpdate = true;
		}
		DLog.i("SoftwareManager,initAll() 网络请求需更新数据！！！");
		// Network and file work runs in doInBackground; the badge bookkeeping, which reads
		// update_softwaresMap, runs in onPostExecute after it.
		new MarketAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				searchHintArray = SearchKeyRankNet.getSearchHint();
				LenjoyNet.getLenjoyEditDefaultDatas(mContext);
				
				// Sets the MD5 and signature on the softwaresMap entries before that same map is
				// passed to the update request.
				checkAllPackageIcon();
				updateAppInfosFromNetwork();
				DLog.i("SoftwareManager,initAll() 网络请求需更新数据完成！！");
				return null;
			}

			protected void onPostExecute(Void result) {
				//将服务器获取的热词存储到数据库中
				if (!"".equals(searchHintArray)) {
					preferences.setSearchHint(searchHintArray);
				}
				/**
				 * 以下数据用于随便桌面更新角标功能的记录
				 */
				if (db.queryMissInfos()) {// 之前有插入过值
					DLog.i("lilijun", "之前有插入过数据！！");
					int updateCountLast = preferences.getUpdateCount();
					int updateCountCurrent = update_softwaresMap.size();
					// The count changed: save the new count, clear the "opened update list" flag
					// and show the full count. Example: last count 3, now 5, gives a badge of 5
					// and a saved count of 5.
					if (updateCountLast != updateCountCurrent) {
						DLog.i("lilijun", "这次进入时的更新数量和上次退出时的更新数量不一致");
						/**
						 * 这次进入和上次退出时的更新数量不一致
						 */
						preferences.setUpdateCount(update_softwaresMap.size());
						preferences.setInUpdateAct(false);
						setLaunchUpdateSize();
					} else {
						DLog.i("lilijun", "这次进入和上次退出时的更新数量一致");
						/**
						 * 这次进入和上次退出时的更新数量一致
						 */
						if (preferences.isInUpdateAct()) {
							/**
							 * 进入过软件更新列表界面
							 */
							DLog.i("lilijun", "上次退出易用汇时 有进入过软件更新列表界面");
							setLaunchUpdateSize(0);
						} else {
							/**
							 * 没有进入过软件更新列表界面
							 */
							DLog.i("lilijun", "上次退出易用汇时 没有进入过软件更新列表界面");
							setLaunchUpdateSize();
						}
					}

				} else {
					/**
					 * 之前没有有插入过数据，是新建的表！！！
					 */
					DLog.i("lilijun", "之前没有有插入过数据,是新建的表！！！");
					// First run: insert the row with the current count, then notify observers of
					// the miss_infos URI so they re-read it.
					db.insertDataToMissInfosTable(update_softwaresMap.size());
					mContext.getContentResolver().notifyChange( Uri.parse( "content://com.obtatec.aora.market/miss_infos" ), null );
					setLaunchUpdateSize();
				}
				com.obtatec.aora.market.util.Util.isWifiNetToAutoUpdata(mContext,true);//自动更新
				// Clears the guard only after all badge work is done.
				initUpdate = false;
			};
		}.doExecutor(new Void[0]);
	}

	/**
	 * Returns the text after the first colon, trimmed: "package:com.example.app" gives
	 * "com.example.app". Text with no colon comes back whole, since indexOf gives -1 and the
	 * substring starts at 0.
	 */
	private String getPackageName(String data) {

		// package:com.obtatec.aora.market
		return data.substring((data.indexOf(":") + 1), data.length()).trim();
	}

	/**
	 * 检查已安装应用的图标，并获取其MD5和签名
	 */
	private void checkAllPackageIcon() {
		// For each tracked package, loads its signatures. A package that is no longer installed
		// throws, is logged and is skipped. Icons are cached only for packages shown in the
		// installed list, the APK MD5 only for non-system packages, and the signature hash for all
		// of them.
		PackageManager pm = mContext.getPackageManager();
		for (Entry<String, AppInfo> entry : getSoftwaresMap().entrySet()) {
			PackageInfo pi = null;
			AppInfo appInfo = entry.getValue();
			try {
				pi = pm.getPackageInfo(appInfo.getPackageName(),
						PackageManager.GET_SIGNATURES);
			} catch (Exception e) {
				DLog.e(TAG, "checkAllPackageIcon()#exception", e);
			}
			if (pi != null) {
				if (appInfo.isShowInstalledList()) {
					checkPackageIcon(mContext, appInfo.getPackageName(),
							appInfo.getCurVersionCode());
				}
				if (!appInfo.isInlay()) {
					appInfo.setMd5(getFileMD5(new File(
							pi.applicationInfo.sourceDir)));
				}
				appInfo.setSign(getSign(pi.signatures));
			}
		}
	}

	// 利用MD5 校验APK的文件
	private String getFileMD5(File f) {
		if (!f.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(f);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();

			byte[] bt = digest.digest();
			// Formatter prints a negative byte as its unsigned value, so each of the 16 digest
			// bytes becomes exactly two hex digits.
			return String
					.format("%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x",
							bt[0], bt[1], bt[2], bt[3], bt[4], bt[5], bt[6],
							bt[7], bt[8], bt[9], bt[10], bt[11], bt[12],
							bt[13], bt[14], bt[15]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取本地所有已安装应用，并将其信息保存在应用列表中
	 * 
	 * @param context
	 */
	private void getLocalInstalledAppInfos(Context context) {

		// Builds a fresh AppInfo for every installed package and marks it INSTALLED.
		DLog.i("SoftwareManager", "SoftwareManager , getAppInfosExceptSystem()");
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			AppInfo appInfoTmp = new AppInfo();
			PackageInfo packageInfoTmp = packages.get(i);
			int mask = packageInfoTmp.applicationInfo.flags;
			// System packages are marked inlay and are shown in the installed list only when they
			// have been updated over the factory version; non-system packages are always shown.
			if ((mask & ApplicationInfo.FLAG_SYSTEM) != 0) {// 系统应用
				appInfoTmp.setInlay(true);
				if ((mask & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {// 系统更新应用
					appInfoTmp.setShowInstalledList(true);
				} else {
					appInfoTmp.setShowInstalledList(false);
				}
			} else {// 非系统应用
				appInfoTmp.setShowInstalledList(true);
				appInfoTmp.setInlay(false);

			}
			appInfoTmp.setName(packageInfoTmp.applicationInfo.loadLabel(pm)
					.toString());

			appInfoTmp.setPackageName(packageInfoTmp.packageName);
			appInfoTmp.setCurVersionCode(packageInfoTmp.versionCode);
			appInfoTmp.setCurVersionName(packageInfoTmp.versionName);
			appInfoTmp.setCurState(INSTALLED);

			softwaresMap.put(appInfoTmp.getPackageName(), appInfoTmp);

		}

	}

	/**
	 * Database rows for packages no longer installed are deleted. Each remaining row goes into the
	 * update map or the ignore map by its prompt flag and also replaces the package-manager entry
	 * in softwaresMap, so the stored fields win.
	 */
	private void initAppInfosFromDatabase() {

		List<AppInfo> databaseInfoList = db.queryAll();
		for (AppInfo appInfo : databaseInfoList) {
			if (!softwaresMap.containsKey(appInfo.getPackageName())) {
				db.delete(appInfo.getPackageName());
				continue;
			}
			if (appInfo.isPromptUpgreade()) {
				update_softwaresMap.put(appInfo.getPackageName(), appInfo);
			} else {
				ignore_softwaresMap.put(appInfo.getPackageName(), appInfo);
			}
			softwaresMap.put(appInfo.getPackageName(), appInfo);
		}

		// No handler is given, so onReceive runs on the main thread.
		receiver = new BootReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_INSTALLED_SOFTWARE);
		intentFilter.addAction(ACTION_UNINSTALLED_SOFTWARE);
		intentFilter.addAction(ACTION_LOGIN_SUUCESS);
		intentFilter.addAction(ACTION_REPLACED_SOFTWARE);
		mContext.registerReceiver(receiver, intentFilter, PERMISSION_SOFTWARE_EVENT, null);
		DLog.i(TAG,"SoftwareManager,initAppInfosFromDatabase() 获取本地数据完成！！");
		
	}

	/**
	 * The cache name joins the package and the version code, e.g. "com.example.app_12.png" under
	 * cacheDir/apkImageIcon. A new version therefore gets a new file, and an existing file is
	 * never rewritten.
	 */
	private void checkPackageIcon(Context context, String packageName, int versionCode) {
		String dataDir = context.getCacheDir().getPath();
		File parentFile = new File(dataDir + "/apkImageIcon/");

		File iconFile = new File(parentFile, packageName + "_" + versionCode
				+ ".png");
		boolean ifExistsParentFile = parentFile.exists();// 图标目录是否存在
		if (!ifExistsParentFile) {
			// mkdir creates one level, which is enough because the cache directory itself already
			// exists.
			parentFile.mkdir();// 创建图标目录
		}

		boolean ifExists = iconFile.exists();// 图标文件是否存在
		if (!ifExists) {
			try {
				// The empty file is created first, then the icon is written into it; any failure
				// on the way is only logged.
				iconFile.createNewFile();// 创建图标文件
				PackageManager memManager = context.getPackageManager();
				ApplicationInfo ai = memManager.getApplicationInfo(packageName, 0);
				Drawable d = memManager.getApplicationIcon(ai);
				saveIconToCache(d, iconFile);

			} catch (Exception e) {
				DLog.e(TAG, "checkLocalIcon()#Exception=", e);
			}
		}
	}

	/**
	 * Exceptions here, including a drawable that is not a BitmapDrawable failing the cast, are
	 * logged and not rethrown; the quality value of 100 has no effect for lossless PNG.
	 */
	private void saveIconToCache(Drawable d, File iconFile) throws IOException {
		FileOutputStream fos = null;
		try {

			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
			fos = new FileOutputStream(iconFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.flush();

		} catch (Exception e) {
			DLog.e(TAG, "saveIconToCache()#保存本地安装应用图标时出现异常=", e);
		} finally {
			if (null != fos)
				try {
					fos.close();
				} catch (IOException e) {
					DLog.e(TAG, "saveIconToCache()#Exception=", e);
				}
		}

	}

	private void insertUpdateAppinfos(Map<String, AppInfo> softwaresMap) {
		db.insertList(softwaresMap);
	}

	/**
	 * Asks the server which of the tracked packages can be upgraded and fills updateNoDataMap with
	 * the answer. On failure it returns and leaves every map and the database as they were.
	 */
	private void updateAppInfosFromNetwork() {
		SoftwareManagerNet softwareManagerNet = new SoftwareManagerNet();

		Map<String, AppInfo> updateNoDataMap = new HashMap<String, AppInfo>();

		boolean isSucUpdate = softwareManagerNet.getUpdateAppInfos(
				softwaresMap, updateNoDataMap);

		if (!isSucUpdate) {
			return;
		} else {

			DLog.i("SoftwareManager,getUpdateAppInfosFromNetwork()  获取更新数据成功！");
			// Packages already ignored stay ignored. Their server entry replaces the old one with
			// the prompt flag cleared and is taken out of the candidates; the rest become the
			// update map. Example: ignore {A} and server {A, B} give ignore {A} and update {B}. An
			// ignored package the server no longer lists stays in the ignore map.
			Set<String> keys = ignore_softwaresMap.keySet();
			for (String key : keys) {
				AppInfo info = updateNoDataMap.get(key);
				if (info != null) {
					info.setPromptUpgreade(false);
					ignore_softwaresMap.put(key, info);
					updateNoDataMap.remove(key);
				}
			}
			update_softwaresMap.clear();
			update_softwaresMap.putAll(updateNoDataMap);

			// Replaces the softwaresMap entries of those packages with the server's AppInfo
			// objects, so all three maps share the same instances.
			softwaresMap.putAll(update_softwaresMap);
			softwaresMap.putAll(ignore_softwaresMap);

			// Rewrites the stored rows from scratch: clear, then insert both maps.
			// ACTION_SOFTWARE_UPDATE is broadcast only if none of this throws.
			try {
				clearDatabase();
				insertUpdateAppinfos(update_softwaresMap);
				insertUpdateAppinfos(ignore_softwaresMap);
				mContext.sendBroadcast(new Intent(ACTION_SOFTWARE_UPDATE));
				DLog.i("同步数据库中更新数据完成，并发送软件更新信息完成的广播！！");
			} catch (Exception e) {
				DLog.e(TAG, "#updateAppInfosFromNetwork#", e);

			}

			// Caches an icon for every upgradable package so that showUpdateNotification2 can load
			// them from the cache directory.
			for (Entry<String, AppInfo> entry : update_softwaresMap.entrySet()) {
				AppInfo appInfo = entry.getValue();
				checkPackageIcon(mContext, appInfo.getPackageName(),
						appInfo.getCurVersionCode());
			}

		}

	}
	

	/**
	 * 获取应用当前的状态
	 * 
	 * @param packageName
	 * @return
	 */
	public int getSoftwareCurStateByPackageName(String packageName) {
		// Unknown packages, and any state other than INSTALLED or UPDATE, come back as NO_INSTALL;
		// a null package name is only logged here.
		if (softwaresMap != null) {
			if(packageName==null){
				DLog.d("denglihua", "getSoftwareCurStateByPackageName packageName:"+(packageName==null));
			}
			AppInfo appInfo = softwaresMap.get(packageName);
			if (appInfo != null) {
				int state = appInfo.getCurState();
				if (state == INSTALLED) {
					return INSTALLED;
				}
				if (state == UPDATE) {
					return UPDATE;
				}
			}
		}
		return NO_INSTALL;
	}

	private void initListener() {
		downloadListener = new DownloadListener() {
			public void onTaskCountChanged(int taskCount, DownloadInfo taskInfo) {
				// When the reported count equals 101, the task's package is removed from
				// installIngList.
				if (taskCount == 101) {
					installIngList.remove(taskInfo.getPackageName());
				}
			}

			public void onStateChange(int state, DownloadInfo taskInfo) {
				// 下载完成
				if (state == 3) {
					//发出广播刷新媒体库
					DLog.d("lung","下载完成 l"+taskInfo.getName());
					// The media scan is requested only when downloaded packages are kept, not
					// deleted.
					if(!MarketPreferences.getInstance(mContext).getDeleteDownloadPackage()){
						DLog
						.i(
								"lilijun",
						"发送刷新媒体库广播");
						mContext.sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								Uri.parse("file://"+ taskInfo.getPath())));
					}
					// A task flagged install-after-download is routed three ways. With auto
					// install allowed, it is marked installing, state 0 is broadcast and a silent
					// install is queued with true. Otherwise a .zip patch is queued the same way
					// with false, and a plain APK broadcasts UPDATE and opens the installer
					// through installApp. Tasks without the flag only broadcast UPDATE.
					if (taskInfo.isInstallAfterDownload()) {
						if (Constants.canAutoInstall) {
							DLog.d("lung","begin auto Install" + state);
							installIngList.add(taskInfo.getPackageName());
							sentBroadCast(0, taskInfo);
							autoInstallTask(taskInfo, true);
						} else {
							if(taskInfo.getPath().endsWith(".zip")){
								DLog.d("lung","差分包 begin auto Install" + state);
								installIngList.add(taskInfo.getPackageName());
								sentBroadCast(0, taskInfo);
								autoInstallTask(taskInfo, false);
							}else{
								// 下载完毕之后通知UI
								sentBroadCast(UPDATE, taskInfo);
								installApp(
										DownloadManager.shareInstance(),
										taskInfo);
							}
						}
					} else {
						// 下载完毕之后通知UI
						sentBroadCast(UPDATE, taskInfo);
					}
					
					// Records a download-finished event with setup_flag 2 and the software id.
					String filed[] = {"setup_flag","2","app_id",taskInfo.getSoftId()+""};
					DataCollectManager.addRecord(null,filed);
				}
			}

			public void onProgress(int curProgress, DownloadInfo taskInfo) {
			}
		};

	}

	/**
	 * Queues the install with the handler below as the result target; the size passed is the
	 * update APK size from the update map, or 0 when the package is not there.
	 */
	public void autoInstallTask(DownloadInfo downloadInfo,
			boolean isPackageExit) {
		AppInfo appInfo = update_softwaresMap.get(downloadInfo.getPackageName());
		autoInstallUtil.addInstallAPKTask(downloadInfo.getPath(),
				handler, downloadInfo.getPackageName(), isPackageExit,
				appInfo == null ? 0 : (int) appInfo.getUpdateApkSize(), downloadInfo.getName());
	}
	
	/**
	 * 接收自动安装的结果
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String packageName = msg.getData().getString("packageName");
			// Acts only when a download record still exists for the package. INSTALLED results are
			// ignored here, because installs are tracked by BootReceiver.
			if (packageName != null) {
				DownloadManager downloadManager = DownloadManager
						.shareInstance();
				DownloadInfo downloadInfo = downloadManager.queryDownload(packageName);
				if (downloadInfo != null) {
					int state = msg.what;
					DLog.d("lung","Installed state is" + state);
					if (state != INSTALLED) {
						installIngList.remove(downloadInfo.getPackageName());
						sentBroadCast(state, downloadInfo);
						// SHOW_TOAST defaults to true and shows the failure toast; false falls
						// back to installApp, which opens the system installer.
						if (msg.getData().getBoolean("SHOW_TOAST", true)) {
							AppStateConstants.showToastWhenInstallFailed(mContext, msg.what);
						} else {
							//安装失败后再次进行安装
							SoftwareManager.this.installApp(DownloadManager
									.shareInstance(), downloadInfo);
						}
					}
				}
			}
		}
	};

	/**
	 * 发送安装状态的广播
	 * 
	 * @param installed
	 * @param downloadInfo
	 */
	private void sentBroadCast(int installed, DownloadInfo downloadInfo) {
		DLog.d("lung","Installed state is" + installed);
		Intent intent = new Intent();
		intent.setAction(AUTOINSTALL_OR_UNINSTALL_ACTION);
		intent.putExtra(DOWNLOADINFO, downloadInfo);
		intent.putExtra(STATE, installed);
		mContext.sendBroadcast(intent);
	}

	private class BootReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			DLog.i(TAG, "BootReceiver,onReceive - action:" + intent.getAction());
			// install_data is expected in the form "package:name"; null or blank text stops
			// processing.
			if (intent.getAction().equals(ACTION_INSTALLED_SOFTWARE)) {
					DLog.i(TAG, "安装软件广播！！");
					String packageNameAndReplace = intent.getStringExtra("install_data");
					if ((packageNameAndReplace == null) || ("".equals(packageNameAndReplace.trim()))) {
						return;
					}

					String packageName = getPackageName(packageNameAndReplace);
					// Re-reads the package from the package manager and replaces its softwaresMap
					// entry with a fresh INSTALLED AppInfo.
					boolean succeed = checkSoftwareInstalled(packageName, -1);
					DLog.i(TAG, "isSucceed==>"+succeed);
					if (succeed) {// 添加应用信息成功
						DLog.i(TAG, "添加软件信息成功！");
						// An installed package is no longer upgradable: it is removed from the
						// update map and the database. The badge is refreshed only while the user
						// is not in the update list, and the saved count always follows the new
						// map size.
						AppInfo appInfo = update_softwaresMap.get(packageName);
						if (appInfo != null) {
							DLog.i(TAG, "更新列表有数据！");

							removeUpdateMapAppInfo(packageName);
							deleteDataByPackageName(packageName);	
							if(!preferences.isInUpdateAct()){
								setLaunchUpdateSize();
							}
							//重新记录更新的任务数目
							preferences.setUpdateCount(getUpdateSoftwaresCount());
						}
						AppInfo appInfoIgnore = ignore_softwaresMap.get(packageName);
						if (appInfoIgnore != null) {
							DLog.i(TAG, "忽略列表有数据！");
							removeIgnoreMapAppInfo(packageName);
							deleteDataByPackageName(packageName);
						}
						// Drops any update-download record, then handles the main download task
						// for the package, if one exists.
						SoftWareUpdateManager.getInstance().deleteDownloadInfo(packageName);
						DownloadInfo downloadInfo = manager
								.queryDownload(packageName);
						if (downloadInfo != null) {
							DLog.i(TAG, "downloadInfo.getName()=====>>"+ downloadInfo.getName());
							// Only downloads that carry a positive integral value send the
							// install-points broadcast, with IS_UPDATE false.
							if (downloadInfo.getIntegral() > 0) {// 积分广播
								Intent i = new Intent();
								i.setAction("com.obtatec.aora.market.control.IntegralReceiver.appinstalled");
								i.putExtra("IS_UPDATE", false);
								i.putExtra("softId", downloadInfo.getSoftId());
								context.sendBroadcast(i);
								DLog.i(TAG, "广播：带积分的应用安装完成,From SoftwareReceiver to IntegralReceiver");
							}
							
							//记录安装日志
							String filed[] = {"setup_flag","1","app_id",downloadInfo.getSoftId(),"cpversion",String.valueOf(-1)};
							DataCollectManager.addRecord(null, filed);
							
							//安装后删除下载任务
							manager.deleteDownload(downloadInfo,
									MarketPreferences.getInstance(context).getDeleteDownloadPackage().booleanValue());
							DLog
							.i(
									TAG,
									"安装完成，删除下载任务！！！");
							
							// For one fixed package, starts a fixed activity inside it with
							// IS_FROME_MARKET set.
							if(packageName.equals("com.obtatec.aora.ebook")){//启动易用阅
								Intent intentApp = new Intent();
								intentApp
										.setComponent(new ComponentName(
												"com.obtatec.aora.ebook",
												"com.obtatec.aora.ebook.ebook.GoMarketBookshelfActivity"));
								intentApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intentApp.putExtra("IS_FROME_MARKET", true);
								context.startActivity(intentApp);
							}

						}
						// Forwards the install as ACTION_SOFTWARE_ADD with the package name, but
						// only when the package could be read back.
						Intent rrIntent = new Intent();
						rrIntent.setAction(ACTION_SOFTWARE_ADD);
						rrIntent.putExtra("package_name", packageName);
						context.sendBroadcast(rrIntent);
						DLog.i(TAG, "二次转播有软件安装成功的广播！！！");
					}

			} else if (intent.getAction().equals(
					ACTION_UNINSTALLED_SOFTWARE)) {
				DLog.i(TAG, "卸载软件广播！！");
				String packageNameAndReplace = intent.getStringExtra("uninstall_data");
				// The uninstall_data text is parsed the same way, but without the null or blank
				// check used by the install branch.
				String packageName = getPackageName(packageNameAndReplace);
				
				AppInfo appInfoFromUpdate = update_softwaresMap.get(packageName);
				// The removed package's info is kept in emptyUpdateAppInfo for the replace branch.
				// System packages stay in the update and ignore maps; non-system ones are dropped
				// from the map and the database.
				if (appInfoFromUpdate != null) {
					emptyUpdateAppInfo = appInfoFromUpdate;
					if (!appInfoFromUpdate.isInlay()) {// 不等于系统应用
						DLog.i(TAG, "不是系统应用、移除更新列表数据！");
						removeUpdateMapAppInfo(packageName);
						deleteDataByPackageName(packageName);
					}
					//重新记录更新的任务数目
					if(!preferences.isInUpdateAct()){
						setLaunchUpdateSize();
					}
					preferences.setUpdateCount(getUpdateSoftwaresCount());
					DLog.i(TAG, "设置更新列表完毕！");
					
				}
				// Unlike the update-map branch above, this one does not save a new update count.
				AppInfo appInfoFromIgore = ignore_softwaresMap.get(packageName);
				if (appInfoFromIgore != null) {
					emptyUpdateAppInfo = appInfoFromIgore;
					if (!appInfoFromIgore.isInlay()) {// 不等于系统应用
						DLog.i(TAG, "不是系统应用、移除忽略更新列表数据！");
						removeIgnoreMapAppInfo(packageName);
						deleteDataByPackageName(packageName);	
						
					}
					DLog.i("lilijun", "是否进入过软件更新列表界面----------->>>"+preferences.isInUpdateAct());
					if(!preferences.isInUpdateAct()){
						setLaunchUpdateSize();
						
					}
					DLog.i(TAG, "设置忽略更新列表完毕！");

				}

				// A system package stays tracked but is hidden from the installed list; a
				// non-system package is removed from softwaresMap entirely.
				AppInfo appInfo = softwaresMap.get(packageName);
				if (appInfo != null) {
					DLog.i(TAG, "卸载时、整个列表有数据！！  移除列表");
					if (appInfo.isInlay()) {
						DLog.i(TAG, "是系统应用、设置属性完毕！！");
						softwaresMap.get(packageName).setShowInstalledList(false);
					} else {
						DLog.i(TAG, "不是系统应用、移除整个应用集合列表！");
						softwaresMap.remove(packageName);
					}

				}

				// This state broadcast carries only the package name under "packageName", not a
				// DownloadInfo.
				Intent intentShip = new Intent();
				intentShip
						.setAction(AUTOINSTALL_OR_UNINSTALL_ACTION);
				intentShip.putExtra("packageName", packageName);
				intentShip.putExtra(STATE, UNINSTALLED);
				context.sendBroadcast(intentShip);
				
				Intent rrIntent = new Intent();
				rrIntent.setAction(ACTION_SOFTWARE_DELETE);
				rrIntent.putExtra("package_name", packageName);
				context.sendBroadcast(rrIntent);

			} else if (intent.getAction().equals(ACTION_REPLACED_SOFTWARE)) {//替换更新
				String packageName = intent.getStringExtra("replaced_data");
				// Replacements of this app's own package are skipped; for others the points
				// broadcast goes out only if an uninstall of an upgradable package came before it.
				if(!getPackageName(packageName).equals(mContext.getPackageName())){//单独的
					
					if (emptyUpdateAppInfo != null) {// 替换更新
						DLog.i("lilijun","SoftwareManager,接收到了替换安装的转发广播！！！！");
						
						Intent intentInte = new Intent();
						intentInte
								.setAction(ACTION_INTEGRAL_APP_INSTALLED);
						intentInte.putExtra("IS_UPDATE", true);
						intentInte
								.putExtra("softId", emptyUpdateAppInfo.getSoftId());
						context.sendBroadcast(intentInte);
						emptyUpdateAppInfo = null;
						DLog
				.i(
						TAG,
						"广播：更新应用安装完成,From SoftwareReceiver to IntegralReceiver");
					}
					
				}
				
			}else if(intent.getAction().equals(ACTION_LOGIN_SUUCESS)){
				// A successful login clears the cached gift data.
				DLog.i("lilijun", "帐号发生了变化！！！");
				GiftDataManager.getInstace().clearGiftInfos();
			}
		}

	}

	/**
	 * Moves the entry into one map by its prompt flag and removes it from the other, then persists
	 * it if init has run. softwaresMap is left alone and no broadcast is sent.
	 */
	public void updateAppInfoToDatabase(AppInfo appInfo) {
		if (appInfo.isPromptUpgreade()) {
			update_softwaresMap.put(appInfo.getPackageName(), appInfo);
			ignore_softwaresMap.remove(appInfo.getPackageName());
		} else {
			ignore_softwaresMap.put(appInfo.getPackageName(), appInfo);
			update_softwaresMap.remove(appInfo.getPackageName());
		}
		if (null != db) {
			db.update(appInfo);
		}

	}

	/**
	 * Does nothing for a package that is not in the update map; otherwise it clears the prompt
	 * flag, moves the entry, persists it and broadcasts ACTION_SOFTWARE_IGNORE.
	 */
	public void changeUpdateToIgnore(String packageName) {
		AppInfo appInfo = update_softwaresMap.get(packageName);
		if (null != appInfo) {
			appInfo.setPromptUpgreade(false);
			ignore_softwaresMap.put(appInfo.getPackageName(), appInfo);
			update_softwaresMap.remove(appInfo.getPackageName());

			if (null != db) {
				DLog.i("lilijun", "更新数据库");
				db.update(appInfo);
			}
			mContext.sendBroadcast(new Intent(ACTION_SOFTWARE_IGNORE));
		}

	}

	/**
	 * 卸载应用程序
	 * 
	 * @param packageName
	 */

	public void uninstallApk(String packageName) {
		// Opens the system uninstall screen; NEW_TASK is needed because mContext is the
		// application context, not an activity.
		Intent deleteIntent = new Intent(Intent.ACTION_DELETE, Uri
				.parse("package:" + packageName));
		deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(deleteIntent);

	}

	/**
	 * This getter and the two below return the live maps, not copies, so a caller's changes alter
	 * the manager's state.
	 */
	public Map<String, AppInfo> getSoftwaresMap() {
		return softwaresMap;
	}

	public Map<String, AppInfo> getUpdate_softwaresMap() {
		return update_softwaresMap;
	}

	public int getUpdateSoftwaresCount() {
		return update_softwaresMap.size();
	}

	public Map<String, AppInfo> getIgnore_softwaresMap() {
		return ignore_softwaresMap;
	}

	/**
	 * Empty names do nothing; exceptions while building or starting the launch intent are logged,
	 * not thrown.
	 */
	public void openSoftware(Context context, String packageName) {

		if (!TextUtils.isEmpty(packageName)) {
			try {
				Intent intent = null;
				intent = context.getPackageManager()
						.getLaunchIntentForPackage(packageName);
				intent.putExtra("IS_FROME_MARKET", true);
				if (intent == null) {
					return;
				}
				context.startActivity(intent);
			} catch (Exception e) {
				DLog.e(TAG, "openSoftware()#Exception=", e);
			}
		}
	}

	/**
	 * 判断某程序是否已经安装，无论是否是系统应用
	 * 
	 * @param packageName
	 *            包名
	 * @return 是否安装
	 */
	public boolean checkSoftwareInstalled(String packageName, int versionCode) {
		// Returns false when the package is not installed or on any exception. On success the
		// softwaresMap entry is overwritten with a new AppInfo and its icon is cached; non-system
		// packages keep AppInfo's default inlay value.
		try {
			PackageInfo applicationPackageInfo = getPackageInfoByPackageName(packageName);
			if (null == applicationPackageInfo || null == applicationPackageInfo.applicationInfo) {
				return false;
			}
			DLog.i(TAG, "addSoftware# packageName=" + packageName);
			AppInfo appInfo = new AppInfo();	
			appInfo.setName(applicationPackageInfo.applicationInfo
					.loadLabel(mContext.getPackageManager()).toString());
			
			appInfo.setPackageName(applicationPackageInfo.packageName);
			appInfo.setCurVersionCode(applicationPackageInfo.versionCode);
			appInfo.setCurVersionName(applicationPackageInfo.versionName);
			appInfo.setCurState(INSTALLED);
			int mask = applicationPackageInfo.applicationInfo.flags;	
			
			if ((mask & ApplicationInfo.FLAG_SYSTEM) != 0) {// 系统应用
				DLog.i(TAG, "为系统应用安装");
				if ((mask & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {// 系统更新应用
					DLog.i(TAG, "为系统应用安装升级！！");
					appInfo.setShowInstalledList(true);
					appInfo.setInlay(true);
				} else {
					DLog.i(TAG, "为系统应用安装！！");
					appInfo.setShowInstalledList(false);
					appInfo.setInlay(true);
				}
			} else {// 非系统应用
				appInfo.setShowInstalledList(true);
			}
			softwaresMap.put(appInfo.getPackageName(), appInfo);
			checkPackageIcon(mContext, appInfo.getPackageName(), appInfo.getCurVersionCode());//加入当前应用的图标
			return true;
		} catch (Exception e) {
			DLog.e(TAG, "checkSoftwareInstalled()#Exception=", e);
			return false;
		}
	}

	private Context createPackageContext(String currentPackageName, int applicationFlag) {
		return null;
	}

	/**
	 * Needs the package file at downloadInfo.getPath(). If it is missing, a re-download dialog
	 * opens only when the main download manager holds the task in state 3; otherwise the problem
	 * is only logged.
	 */
	public void installApp(final DownloadManager manager, final DownloadInfo downloadInfo) {// 安装前判断安装包是否存在
		String installPath = downloadInfo.getPath();
		DLog.i("lilijun", "installApp(),downloadInfo.getPath()---->>>"+downloadInfo.getPath());
		File file = new File(installPath);
		DLog.i("lilijun", "installApp(),file.exists()---->>>"+file.exists());
		if (file.exists()) {// 判断安装包是否存在
			AppInfo appInfo = update_softwaresMap.get(downloadInfo.getPackageName());
			// A package in the update map whose signature check fails first goes through the
			// confirmation dialog instead of installing.
			if (null != appInfo && !appInfo.isSameSign()) {// 签名无法通过的对话框
				goOnInstallDialog(downloadInfo);
			} else {
				// A .zip is a patch. If the rebuilt APK named after the package already exists
				// under newApkPath it is installed directly; otherwise the package is marked
				// installing, state 0 is broadcast and a rebuild is started.
				if(installPath.endsWith(".zip")){
					String fullAPKPath = ApkInstallManager.getInstance(mContext).newApkPath + "/" + downloadInfo.getPackageName() + ".apk";
					if(new File(fullAPKPath).exists()){
						installLocalApk(manager,fullAPKPath,downloadInfo);
						return ;
					}
					installIngList.add(downloadInfo.getPackageName());
					sentBroadCast(0, downloadInfo);
					ApkInstallManager.getInstance(mContext).createNewApkFile(downloadInfo.getPackageName(),installPath, null, new ApkInstallManager.OnCreateNewApkResultListener() {
						public void resultCode(int code) {
							sentBroadCast(UPDATE, downloadInfo);
							installIngList.remove(downloadInfo.getPackageName());
							// Result 1 re-enters installApp, which checks fullAPKPath again. With
							// -203 the shared manager shows an error dialog, while any other
							// manager deletes the patch and re-downloads the full APK using its
							// URL and size. Any other code shows an error toast.
							if(code == 1){
								installApp(manager,downloadInfo);
							}else if(code == -203){
								if(manager==DownloadManager.shareInstance()){
									Intent intent = new Intent(mContext, ShowCreatNewApkErrorDialog.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra(DOWNLOADINFO, downloadInfo);
									mContext.startActivity(intent);
									
								}else{
									new File(downloadInfo.getPath()).delete();
									if(downloadInfo!=null){
										downloadInfo.setUrl(downloadInfo.getRelApkUrl());
										downloadInfo.setSize(downloadInfo.getRelApkSize());
										manager.reDownloadLostedFinishedTask(downloadInfo);
									
									}
								}
								
							}else{
								ApkInstallManager.getInstance(mContext).showErrorToast(code);
							}
						}
					},appInfo==null?0:(int)appInfo.getUpdateApkSize());
				}else{
					installLocalApk(manager,installPath,downloadInfo);
				}
			}
		} else {// show redownload
			DLog.e(TAG, "path =" + installPath + "");
			DownloadInfo info = manager.queryDownload(downloadInfo
					.getPackageName());
			if (info != null && info.getState() == 3) {
				showReDownload(downloadInfo, "软件包[" + info.getName() + "]不存在,请重新下载");
			} else {
				info = SoftWareUpdateManager.getInstance()
						.getDownloadManager().queryDownload(
								downloadInfo.getPackageName());
				if (info != null && info.getState() == 3) {
					DLog.i("lilijun","downloadInfo.getName()-------->>>"+downloadInfo.getName());
				}
				DLog.e(
						TAG,
						"安装时任务被del when installing"
								+ downloadInfo.getName() + "---"
								+ downloadInfo.getPackageName()
								+ "---" + installPath);
			}

		}

	}
	/**
	 * 有可能装完apk就进入banner或专题了。。。所以需要一个之前的installing list来判断
	 * @param packageName
	 * @return boolean
	 */
	public boolean isInstalling(String packageName) {
		// Vector's methods are synchronized, so the listener, the handler and the rebuild callback
		// can change the list without extra locking.
		return installIngList.contains(packageName);
	}

	/**
	 * 保存本地存在文件的安装
	 * @param manager
	 * @param path
	 * @param downloadInfo
	 */
	private void installLocalApk(DownloadManager manager,String path,DownloadInfo downloadInfo){
		File file = new File(path); 
		// Installs only an APK that passes validation. Devices whose model value from
		// DataCollectUtil matches one of the listed names get the package installer activity named
		// explicitly; all others use a plain ACTION_VIEW.
		if(ApkInstallManager.validateApkFile(mContext, path)){
			String mobileType = DataCollectUtil.getValue("m");
			DLog.v("lung","mobleTypeString = " + mobileType + "");
			if(mobileType.equals("GN205") || mobileType.equals("GN105") || mobileType.equals("GN109") || mobileType.equals("GN210"))
			{
				try 
				{
					DLog.v(TAG,"jump to install view2---" + downloadInfo.getName()+"---"+downloadInfo.getPackageName()+"---"+path);
					Intent intent = new Intent();
			        intent.setAction(Intent.ACTION_VIEW);  
			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			        intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
			        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
			        mContext.startActivity(intent); 
				
				} catch (Exception e) {
					DLog.e(TAG,e);
				}
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);  
				DLog.v(TAG,"jump to install view1---" + downloadInfo.getName()+"---"+downloadInfo.getPackageName()+"---"+path);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
				mContext.startActivity(intent);
			}
		}else{
			// An invalid package opens the re-download dialog when the task is in state 3;
			// otherwise it is only logged.
			DownloadInfo info = manager.queryDownload(downloadInfo.getPackageName());
			if(info!=null&&info.getState() == 3){
				showReDownload(downloadInfo, "软件包["+info.getName()+"]可能不兼容或已损坏!");
			}else{
				DLog.e(TAG, "安装时任务 不兼容del when installing"+downloadInfo.getName()+"---"+downloadInfo.getPackageName()+"---"+path);
			}
		}
	}
	
	/**
	 * 签名不一致时弹出是否继续安装的对话框
	 * @param downloadInfo
	 */
	public void goOnInstallDialog(DownloadInfo downloadInfo) {
		// The dialog activity gets the DownloadInfo and decides whether to carry on; NEW_TASK is
		// needed with the application context.
		Intent intent = new Intent(mContext, InstallCheckSignDialog.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(DOWNLOADINFO, downloadInfo);
		mContext.startActivity(intent);
	}

	public void showReDownload(DownloadInfo downloadInfo, String message) {
		Intent intent = new Intent(mContext, ReDownloadDialog.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(DOWNLOADINFO, downloadInfo);
		intent.putExtra("MESSAGE", message);
		mContext.startActivity(intent);
	}
	
	/**
	 * Same as showReDownload, with an extra IS_BACKUP flag for the dialog.
	 */
	public void showReDownload2(DownloadInfo downloadInfo, String message, boolean isBackup) {
		Intent intent = new Intent(mContext, ReDownloadDialog.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(DOWNLOADINFO, downloadInfo);
		intent.putExtra("MESSAGE", message);
		intent.putExtra("IS_BACKUP", isBackup);
		mContext.startActivity(intent);
	}
	
	/**
	 * This helper and the next do nothing before init has created db.
	 */
	private void deleteDataByPackageName(String packageName) {
		if (null != db) {
			db.delete(packageName);
		}
	}

	private void clearDatabase() {
		if (null != db) {
			db.clearFeedTable();
		}
	}

	private void removeUpdateMapAppInfo(String packageName) {
		update_softwaresMap.remove(packageName);
	}

	private void removeIgnoreMapAppInfo(String packageName) {
		ignore_softwaresMap.remove(packageName);
	}

	/**
	 * 设置应用当前的状态
	 * 
	 * @param packageName
	 * @param state
	 * @return 应用是否存在
	 */
	public boolean updateSoftwareCurState(String packageName, int state) {

		// Returns false for an untracked package. The AppInfo is changed in place, so every map
		// sharing that instance sees the new state.
		AppInfo appInfo = softwaresMap.get(packageName);
		if (null == appInfo) {
			return false;
		}
		appInfo.setCurState(state);
		softwaresMap.put(packageName, appInfo);
		return true;
	}

	/**
	 * Returns null for an untracked package; otherwise it converts the stored AppInfo into a
	 * DownloadInfo.
	 */
	public DownloadInfo getDownloadInfoByPackageName(String packageName) {
		AppInfo appInfo = softwaresMap.get(packageName);
		if (appInfo != null) {
			return appInfo.toDownloadInfo();
		} else {
			return null;
		}
	}

	public AppInfo getAppInfoByPackageName(String packageName) {

		return softwaresMap.get(packageName);
	}

	// 获取签名信息
	private String getSign(Signature[] signatures) {
		String allPublicMD5 = "";
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// 源数据转换成 X509Certificate对象
			for (int i = 0; i < signatures.length; i++) {
				byte[] signature = signatures[i].toByteArray();
				InputStream is = new ByteArrayInputStream(signature);
				X509Certificate oCert = (X509Certificate) cf
						.generateCertificate(is);
				String publicKey = getPublicKeyFormatString(oCert);
				allPublicMD5 = allPublicMD5 + publicKey;
			}
			if ("".equals(allPublicMD5)) {
				return allPublicMD5;
			}
			return Util.getMD5(allPublicMD5);
		} catch (Exception e) {
			DLog.e(TAG, "getSign()#exception", e);
			return "";
		}
	}

	/**
	 * An RSA key becomes the decimal modulus, "|" and the exponent; a DSA key becomes its public
	 * value Y; any other key type gives "".
	 */
	private String getPublicKeyFormatString(Certificate cert) {

		PublicKey key = cert.getPublicKey();

		if (key instanceof RSAPublicKey) {
			RSAPublicKey rsapublickey = (RSAPublicKey) key;
			return rsapublickey.getModulus() + "|"
					+ rsapublickey.getPublicExponent();
		} else if (key instanceof DSAPublicKey) {
			DSAPublicKey dsapublickey = (DSAPublicKey) key;
			return dsapublickey.getY() + "";
		} else {
			return "";
		}

	}

	/**
	 * A count of 0 shows nothing. The fixed notification id makes each call replace the earlier
	 * update notice, and tapping it opens SoftwareUpdateActivity.
	 */
	public void showUpdateNotification(int softwareNumber) {
		if (softwareNumber == 0) {
			return;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setSmallIcon(AR.drawable.icon_notification);
		builder.setContentTitle("更新提示");
		builder.setContentText("" + softwareNumber + "款应用苦待主上更新");
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),
				AR.drawable.icon_notification_large));
		builder.setTicker("" + softwareNumber + "款应用苦待主上更新");
		Intent intent = new Intent(UPDATE_ACTION);
		intent.setClass(mContext, SoftwareUpdateActivity.class);
		intent.setFlags(Intent.	FLAG_ACTIVITY_NEW_TASK);
		PendingIntent updateActivityPendingIntent = PendingIntent.getActivity(
				mContext, 0, intent, 0);
		builder.setContentIntent(updateActivityPendingIntent);
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.build();
		notificationManager.notify(UPDATE_NOTIFICATION_ID, notification);
	}

	public void showUpdateNotification2() {
		int layoutId = AR.id.update_notification_icon0;
		int updateIconId1 = AR.id.update_notification_icon1;
		int updateIconId2 = AR.id.update_notification_icon2;
		
		// An empty update map shows nothing.
		if(update_softwaresMap.size()==0){
			return;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setSmallIcon(AR.drawable.icon_notification);
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		RemoteViews remoteViews = new RemoteViews(mContext
				.getPackageName(),
				AR.layout.update_notification_lay);
		String updateText = String.format(" %s 款应用苦待主上更新",
				update_softwaresMap.size()+"");
		remoteViews.setTextViewText(AR.id.update_notification_text,
				updateText);
		int index = 0;
		Bitmap bitmap = null;
		AppInfo info = null;
		
		
		// Fills at most five icon slots. index only advances when a cached icon decodes, so slots
		// fill from the left with no gaps. The map's iteration order decides which packages get a
		// slot.
		for (Entry<String, AppInfo> entry : update_softwaresMap.entrySet()) {
			if(index>=5){
				break;
			}
			info = entry.getValue();
			checkPackageIcon(mContext, info.getPackageName(), info.getCurVersionCode());//加入通知栏
			bitmap = BitmapFactory.decodeFile(mContext.getCacheDir().getPath() + "/apkImageIcon/"+ info.getPackageName() + "_" + info.getCurVersionCode()+ ".png");			
			if(bitmap!=null){
				switch (index++) {
				case 0:
					remoteViews.setImageViewBitmap(AR.id.update_notification_icon0, bitmap);
					break;
				case 1:
					remoteViews.setImageViewBitmap(AR.id.update_notification_icon1, bitmap);
					break;
				case 2:
					remoteViews.setImageViewBitmap(AR.id.update_notification_icon2, bitmap);
					break;
				case 3:
					remoteViews.setImageViewBitmap(AR.id.update_notification_icon3, bitmap);
					break;
				case 4:
					remoteViews.setImageViewBitmap(AR.id.update_notification_icon4, bitmap);
					break;	
				default:
					break;
				}
			}
			
			
		}
		// Shows exactly the first index slots and hides the rest; e.g. three decoded icons leave
		// slots 0 to 2 visible and 3 and 4 gone. With zero icons, the layout's own visibility is
		// left as is.
		switch (index) {
		case 1:
			remoteViews.setViewVisibility(layoutId, View.VISIBLE);
			remoteViews.setViewVisibility(updateIconId1, View.GONE);
			remoteViews.setViewVisibility(updateIconId2, View.GONE);
			remoteViews.setViewVisibility(AR.id.update_notification_icon3, View.GONE);
			remoteViews.setViewVisibility(AR.id.update_notification_icon4, View.GONE);
			break;
		case 2:
			remoteViews.setViewVisibility(layoutId, View.VISIBLE);
			remoteViews.setViewVisibility(updateIconId1, View.VISIBLE);
			remoteViews.setViewVisibility(updateIconId2, View.GONE);
			remoteViews.setViewVisibility(AR.id.update_notification_icon3, View.GONE);
			remoteViews.setViewVisibility(AR.id.update_notification_icon4, View.GONE);
			break;
		case 3:
			remoteViews.setViewVisibility(layoutId, View.VISIBLE);
			remoteViews.setViewVisibility(updateIconId1, View.VISIBLE);
			remoteViews.setViewVisibility(updateIconId2, View.VISIBLE);
			remoteViews.setViewVisibility(AR.id.update_notification_icon3, View.GONE);
			remoteViews.setViewVisibility(AR.id.update_notification_icon4, View.GONE);
			break;
		case 4:
			remoteViews.setViewVisibility(layoutId, View.VISIBLE);
			remoteViews.setViewVisibility(updateIconId1, View.VISIBLE);
			remoteViews.setViewVisibility(updateIconId2, View.VISIBLE);
			remoteViews.setViewVisibility(AR.id.update_notification_icon3, View.VISIBLE);
			remoteViews.setViewVisibility(AR.id.update_notification_icon4, View.GONE);
			break;
		case 5:
			remoteViews.setViewVisibility(layoutId, View.VISIBLE);
			remoteViews.setViewVisibility(updateIconId1, View.VISIBLE);
			remoteViews.setViewVisibility(updateIconId2, View.VISIBLE);
			remoteViews.setViewVisibility(AR.id.update_notification_icon3, View.VISIBLE);
			remoteViews.setViewVisibility(AR.id.update_notification_icon4, View.VISIBLE);
			break;	
		default:
			break;
		}
		// The "more" text appears only when more than five packages can be updated.
		if(update_softwaresMap.size()>5){
			remoteViews.setViewVisibility(AR.id.update_notification_more_text, View.VISIBLE);
		}else{
			remoteViews.setViewVisibility(AR.id.update_notification_more_text, View.GONE);
		}
		// The update-all button sends a broadcast rather than opening an activity.
		Intent intentButton = new Intent("com.obtatec.aora.market.NOTIFY_UPDATE_ALLBTN_CLICK_ACTION");
		PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0,
				intentButton, 0);
		remoteViews.setOnClickPendingIntent(
				AR.id.update_notification_update_all_btn, pIntent);
		
		builder.setContent(remoteViews);
		
		
		builder.setTicker("" + update_softwaresMap.size() + "款应用苦待主上更新");
		Intent intent = new Intent(UPDATE_ACTION);
		intent.setClass(mContext, SoftwareUpdateActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent updateActivityPendingIntent = PendingIntent.getActivity(
				mContext, 0, intent, 0);
		builder.setContentIntent(updateActivityPendingIntent);
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.build();
		// The custom view is also set straight on the built notification, as well as through
		// setContent.
		notification.contentView = remoteViews;
		notificationManager.notify(UPDATE_NOTIFICATION_ID, notification);
	}

	/**
	 * Fills a custom layout with the title, the content and the current local time as HH:mm;
	 * callers choose notifyID, so the same id replaces an earlier notice.
	 */
	public static void showSystemStyleNotifiy(Context context, String title,
			String content, String tipText, PendingIntent pi, int notifyID) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		String stringDate = simpleDateFormat.format(date);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(AR.drawable.icon_notification);
		mBuilder.setAutoCancel(true);
		mBuilder.setWhen(System.currentTimeMillis());
		RemoteViews remoteViews;
		
			remoteViews = new RemoteViews(context.getPackageName(),
					AR.layout.install_success_notify_lay);
			remoteViews.setTextViewText(
					AR.id.installed_notification_title, title);
			remoteViews.setTextViewText(
					AR.id.installed_notification_content, content);
			remoteViews.setTextViewText(
					AR.id.installed_notification_content_time, stringDate);

		mBuilder.setContent(remoteViews);
		
		mBuilder.setTicker(tipText);
		mBuilder.setContentIntent(pi);
		
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notifiCation = mBuilder.build();

		notifiCation.contentView = remoteViews;
		
		mNotificationManager.notify(notifyID, notifiCation);
		
	
	}
	
	/**
	 * 打开系统的应用管理界面
	 * 
	 * @param context
	 */
	public void gotoSoftwareManager(Context context){
		// No NEW_TASK flag is added, so the caller must pass an activity context.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
		
		
		context.startActivity(intent);
		
	}
	
	
	
	
	/**
	 * 发送广播，在第三方桌面中显示更新应用数量
	 */
	public void sendNavilBoradCast(int size) {
		// Sends the given count as the launcher badge value, along with this app's package and a
		// fixed launch activity name.
		DLog.i("lilijun", "设置NV桌面数据库中的更新数量值为0");
		Intent intent2 = new Intent();
		intent2.setAction("com.obtatec.intent.action.navil.NEWREMIND");
		intent2.putExtra("packageName", mContext.getPackageName());
		intent2.putExtra("launchActivity", "com.obtatec.aora.market.GoApkLoginAndRegister");
		intent2.putExtra("remindCount", size);
		mContext.sendBroadcast(intent2);
	}
	
	
	/**
	 * 发送广播，在第三方桌面中显示更新应用数量
	 */
	public void sendNavilBoradCast() {
		// Same broadcast as the method above, but the count is the current size of the update map.
		Intent intent2 = new Intent();
		intent2.setAction("com.obtatec.intent.action.navil.NEWREMIND");
		intent2.putExtra("packageName", mContext.getPackageName());
		intent2.putExtra("launchActivity", "com.obtatec.aora.market.GoApkLoginAndRegister");
		intent2.putExtra("remindCount", update_softwaresMap.size());
		mContext.sendBroadcast(intent2);
	}
	/**
	 * 
	 * 设置系统设置里面的update值
	 */
	public void setLaunchUpdateSize() {
			// Writes the update count to three places: the miss_infos table (with a change
			// notice), the launcher broadcast and a Settings.System key. The putInt result is only
			// logged.
			updateMissInfosTable();
			sendNavilBoradCast();			
			boolean result = Settings.System.putInt(mContext.getContentResolver(),
					"com.obtatec.aora.market_com.obtatec.aora.market.GoApkLoginAndRegister.miss_infos",
					update_softwaresMap.size());
			DLog.d("denglihua", "更新角标结果："+result);
			
		
	}
	
	/**
	 * 
	 * 设置系统设置里面的update值
	 */
	public void setLaunchUpdateSize(int updateRemindSize) {
		// Same three writes with a caller-chosen value; initAll passes 0 to clear the badge after
		// the user has seen the update list.
		updateMissInfosTable(updateRemindSize);
		sendNavilBoradCast(updateRemindSize);		
		boolean result = Settings.System.putInt(mContext.getContentResolver(),
				"com.obtatec.aora.market_com.obtatec.aora.market.GoApkLoginAndRegister.miss_infos",
				updateRemindSize);
		DLog.d("denglihua", "更新角标结果："+result);
		
		
	}
	
	
	/**
	 *更新miss_infos表中数据 
	 */
	public void updateMissInfosTable() {
		// Does nothing before init; otherwise it stores the count and notifies observers of the
		// miss_infos content URI.
		if (null != db) {
			db.updateMissInfosTable(update_softwaresMap.size());
			mContext.getContentResolver()
					.notifyChange(
							Uri.parse("content://com.obtatec.aora.market/miss_infos"),
							null);
		}
	}

	/**
	 *更新miss_infos表中数据 
	 */
	public void updateMissInfosTable(int updateRemindSize) {
		// Same as the method above, with the caller's value instead of the map size.
		DLog.i("lilijun", "设置随便桌面数据库中的更新数量值为0");
		if (null != db) {
			db.updateMissInfosTable(updateRemindSize);
			mContext.getContentResolver()
					.notifyChange(
							Uri.parse("content://com.obtatec.aora.market/miss_infos"),
							null);
		}
	}
	/**
	 * 
	 * @param text  msg to show 
	 * @param key  input key word
	 * @param color  format color
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public Spanned setFormatStrColor(String text,String key,String color){
		
		// Wraps only the first literal occurrence of key in a font tag. Pattern.quote stops regex
		// characters in key from acting as a pattern, and quoteReplacement keeps "$" and "\"
		// literal. Example: "apple pie", "pie", "#f00" gives "apple <font
		// color="#f00">pie</font>".
		String temp = text.replaceFirst(Pattern.quote(key),
				Matcher.quoteReplacement("<font color=\""+color+"\">"+key+"</font>"));
		return Html.fromHtml(temp);
		
	
	}
	
	


	
	/**
	 * Returns null when the package is not installed; flags 0 means no signatures are loaded.
	 */
	private PackageInfo getPackageInfoByPackageName(String packageName) {
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					packageName, 0);
			return pi;
		} catch (PackageManager.NameNotFoundException e) {
			DLog.e(TAG, "getPackageInfoByPackageName()#Exception=", e);
		}
		return null;
	}

}

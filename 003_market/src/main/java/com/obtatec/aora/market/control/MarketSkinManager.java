/*
 * Picks the skin package that the market's colors and drawables come from, and lists the installed
 * skin packages. init reads the stored package name from MarketPreferences and builds skinContext
 * for it. It drops that package when its versionCode differs from the market's own, then falls
 * back to the market's application context and saves that name. skinContext is static and shared,
 * and getColor, getDrawable and getResourseIdByName all resolve names inside it. init must
 * therefore run before them, and before setSkin, which needs pref.
 */
package com.obtatec.aora.market.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.aora.base.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketSkinManager {
	
	public static String	SKIN_NAME_DEFAULT= "";
	private static final String	SKIN_PREFIX	= "com.obtatec.aora.marketskin";
	private static final String	TAG			= "MarketSkinManager";
	public static Context	skinContext;			// 主题包context(主要为了加载主题包的资源)

	private static MarketSkinManager	instance	= new MarketSkinManager();
	public static MarketSkinManager getInstance() {
		return instance;
	}

	private HashMap<String, Class<?>>	classes;	// 主题锁对应的R类
	private MarketPreferences			pref;		// 存放主题设置信息

	/**
	 * A skin fits only when its versionCode equals the running market's own. For example, market
	 * 42 with skin 42 gives true, and skin 41 gives false. If the market's own package lookup
	 * fails, the current version stays 0.
	 */
	private boolean isAvailableSkin(Context context, int apkMetaVersion) {
		PackageManager pm = context.getPackageManager();
		int apkCurrentVersion = 0;
		try {
			apkCurrentVersion = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			DLog.e(TAG, "isAvailableSkin#Exception=", e);
		}
		if (apkCurrentVersion == apkMetaVersion) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Skin packages are recognised by the package-name prefix alone.
	 */
	private boolean isSkinPackage(String name) {
		if (name.startsWith(SKIN_PREFIX)) {
			return  true;
		} else {
			return false;
		}
	}

	private void setSelectToDefault(final Context context) {
		
	}
	
	/**
	 * 得到颜色值
	 * @param name
	 * @return
	 */
	public int getColor(String name){
		// Resolves the name to an id in the skin package, then reads the color from that package's
		// resources.
		int colorId = getColorId(name);
		int color = skinContext.getResources().getColor(colorId);
		return color;
	}
	
	/**
	 * 得到颜色Id
	 * @param name
	 * @return
	 */
	public int getColorId(String name){
		int colorId = getResourseIdByName("color",name);
		return colorId;
	}
	/**
	 * 得到drawable
	 * @param name
	 * @return
	 */
	public Drawable getDrawable(String name){
		int draId = getDrawableId(name);
		Drawable dra = skinContext.getResources().getDrawable(draId);
		return dra;
	}

	/**
	 * 得到drawableid
	 * @param name
	 * @return
	 */
	public int getDrawableId(String name){
		int draId = getResourseIdByName("drawable", name);
		return draId;
	}
	/**
	 * Scans the installed packages on a new thread and reports back through the handler. The
	 * message has what set to msgFinishCode and obj set to a List of PackageInfo for skin packages
	 * that pass isAvailableSkin; the list is empty when none match.
	 */
	public void getLocalSkinList(final Context context, final Handler handler, final int msgFinishCode) {
		synchronized (this) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<PackageInfo> paks = new ArrayList<PackageInfo>();
					PackageManager pm = context.getPackageManager();
					List<PackageInfo> packages = pm.getInstalledPackages(0);
					for (PackageInfo info : packages) {
						if (info != null) {
							if (isSkinPackage(info.packageName)) {
								if (isAvailableSkin(context, info.versionCode)) {
									pm.getApplicationIcon(info.applicationInfo);
									paks.add(info);
								}
							}
						}
					}
					Message msg = new Message();
					msg.what = msgFinishCode;
					msg.obj = paks;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * 根据资源的名字和文件的名字获取资源的ID。
	 * @param clazzName 文件的名字。例如："drawable","layout","id","anim"
	 * @param resName 资源的名字。
	 * @return
	 */
	public int getResourseIdByName(String clazzName, String resName) {

		// Returns 0 when no skin context is set or the lookup throws, and getIdentifier also
		// returns 0 for an unknown name. For example, ("color", "title_bg") is looked up as the
		// color resource title_bg in the skin package.
		try {
			if (skinContext == null) {
				return 0;
			}
			return skinContext.getResources().getIdentifier(resName, clazzName, skinContext.getPackageName());
		} catch (Exception e) {
			DLog.e(TAG, "getResourseIdByName#Exception=", e);
		}

		return 0;
	}

	public void getServiceSkinList(final Handler handler) {
		synchronized (this) {
		}
	}

	/**
	 * 从设置中加载主题并初始化context
	 */
	public void init(Context mContext) {
		pref = MarketPreferences.getInstance(mContext);
		String tmpskinName = pref.getSkinPackageName();
		try {
			// Throws if the stored name is not an installed package. skinContext is then cleared
			// and replaced by the fallback below.
			skinContext = mContext.createPackageContext(tmpskinName, 0);
		} catch (Exception e) {
			DLog.e(TAG, "init#Exception=", e);
			skinContext = null;
		}		
		classes = new HashMap<String, Class<?>>();
		boolean available = true;
		PackageManager pm = mContext.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		// The installed list is scanned to find the stored package and check its version. A
		// package missing from the list leaves skinContext as it was set above.
		for (PackageInfo info : packages) {
			if (info != null) {
				if (isSkinPackage(info.packageName)) {
					if (info.packageName.equals(tmpskinName)) {
						available = isAvailableSkin(mContext,
								info.versionCode);
						if (!available) {
							skinContext = null;
						}
					}
				}
			}
		}
		DLog.v("initSkinResource----"+skinContext);
		//如果skinContext 等于null,有两种可能，1：获取的tmpskinName无法创建context，2：获取的tmpskinName版本与当前市场不匹配。
		//这种情况下使用市场自身作为默认主题。
		if(skinContext == null){
			skinContext = mContext.getApplicationContext();
			tmpskinName = mContext.getPackageName();
			//设置为当前主题为最新设置的
			pref.setSkinPackageName(tmpskinName);
		}
		// SKIN_NAME_DEFAULT ends as the package actually in use: the stored skin or, after the
		// fallback, the market itself.
		SKIN_NAME_DEFAULT = tmpskinName;
	}

	public void restartMainActivity(final Context context) {
		Intent intent = new Intent("com.obtatec.aora.market.restart_main");
		context.sendBroadcast(intent);
	}

	/**
	 * 设置新的主题
	 * @param c
	 * @param skinName
	 */
	public void setSkin(Context c, String skinName) {
		// Records the name in memory and in preferences only. skinContext is assigned only in
		// init, so resources keep coming from the old package until init runs again.
		MarketSkinManager.SKIN_NAME_DEFAULT = skinName;
		pref.setSkinPackageName(MarketSkinManager.SKIN_NAME_DEFAULT);
	}
}

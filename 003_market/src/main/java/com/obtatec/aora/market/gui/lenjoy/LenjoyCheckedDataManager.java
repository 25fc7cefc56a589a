/*
 * Keeps, in one shared instance, the apps the user has checked, keyed by package name. It also
 * holds the app being chosen for, plus a cover image URL and rotation. Checked apps are read back
 * in reverse insertion order.
 */
package com.obtatec.aora.market.gui.lenjoy;

import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LenjoyCheckedDataManager {
	
	/**
	 * getInstance creates this lazily, using double-checked locking on this volatile field, so at
	 * most one instance is built.
	 */
	private static volatile LenjoyCheckedDataManager instance = null;
	private LinkedHashMap<String, AppInfo> checkedAppInfos = new LinkedHashMap<String, AppInfo>();
	/**记录为哪一个乐享应用选择应用的变量*/
	private AppInfo lenjoyAppCheckedAppInfo;
	/**记录应用封面图片url*/
	private String coverImgUrl = "";
	private float coverRotation;
	
	public static LenjoyCheckedDataManager getInstance(){
		if(instance == null){
			synchronized (LenjoyCheckedDataManager.class) {
				if(instance == null){
					instance = new LenjoyCheckedDataManager();
				}
			}
		}
		return instance;
	}
	
	public void addCheckedAppInfo(AppInfo appInfo){
		// Re-adding a package replaces its AppInfo, but LinkedHashMap keeps the package at its
		// first insertion position.
		checkedAppInfos.put(appInfo.getPackageName(), appInfo);
	}
	
	public void removeCheckedAppInfo(String packageName){
		if(checkedAppInfos.containsKey(packageName)){
			checkedAppInfos.remove(packageName);
		}
	}
	
	public boolean isHaveAppInfo(String packageName){
		if(checkedAppInfos.containsKey(packageName)){
			return true;
		}
		return false;
	}
	
	public List<AppInfo> getCheckedAppInfos(){
		List<AppInfo> appInfos = new ArrayList<AppInfo>();
		List<AppInfo> reloadAppInfos = new ArrayList<AppInfo>();
		appInfos.addAll(checkedAppInfos.values());
		int count = appInfos.size();
		// Walks the insertion-ordered values backwards: apps added as A, B, C come back as C, B,
		// A, and an empty map yields an empty list.
		for (int i = count; i > 0 ; i--) {
			reloadAppInfos.add(appInfos.get(i-1));
		}
		return reloadAppInfos;
	}
	
	public int getCheckedAppInfosCount(){
		return checkedAppInfos.size();
	}
	
	public void clearCheckedAppInfos(){
		checkedAppInfos.clear();
	}

	public AppInfo getLenjoyAppCheckedAppInfo() {
		return lenjoyAppCheckedAppInfo;
	}

	public void setLenjoyAppCheckedAppInfo(AppInfo lenjoyAppCheckedAppInfo) {
		this.lenjoyAppCheckedAppInfo = lenjoyAppCheckedAppInfo;
	}

	public String getCoverImgUrl() {
		return coverImgUrl;
	}

	public void setCoverImgUrl(String coverImgUrl) {
		this.coverImgUrl = coverImgUrl;
	}

	public float getCoverRotation() {
		return coverRotation;
	}

	public void setCoverRotation(float coverRotation) {
		this.coverRotation = coverRotation;
	}
	
}

package com.obtatec.aora.market.module;

import java.io.Serializable;

/** 游戏礼包及其所属软件；code 为激活码（""为未领取） */
public class GiftInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id, appId, getGiftResultCode;
	private long appLongSize;
	private boolean gotGift;
	private String name = "", iconUrl = "", skipUrl = "", endTime = "", surplusCount = "", code = "", failedMsg = "",
			appName = "", appIconUrl = "", appPackageName = "", appSize = "", appDownloadUrl = "", appVersionName = "";

	/** 礼包所属软件的软件信息 */
	public AppInfo toAppInfo() {
		AppInfo app = new AppInfo(-1, appName, appPackageName, 0, "", appVersionName, appIconUrl, appDownloadUrl,
				(int) appLongSize, -1, String.valueOf(appId), 0);
		app.setSize(appSize);
		return app;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getSkipUrl() {
		return skipUrl;
	}

	public void setSkipUrl(String skipUrl) {
		this.skipUrl = skipUrl;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSurplusCount() {
		return surplusCount;
	}

	public void setSurplusCount(String surplusCount) {
		this.surplusCount = surplusCount;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isGotGift() {
		return gotGift;
	}

	public void setGotGift(boolean gotGift) {
		this.gotGift = gotGift;
	}

	public int getGetGiftResultCode() {
		return getGiftResultCode;
	}

	public void setGetGiftResultCode(int getGiftResultCode) {
		this.getGiftResultCode = getGiftResultCode;
	}

	public String getFailedMsg() {
		return failedMsg;
	}

	public void setFailedMsg(String failedMsg) {
		this.failedMsg = failedMsg;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppIconUrl() {
		return appIconUrl;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public void setAppDownloadUrl(String appDownloadUrl) {
		this.appDownloadUrl = appDownloadUrl;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public void setAppLongSize(long appLongSize) {
		this.appLongSize = appLongSize;
	}
}

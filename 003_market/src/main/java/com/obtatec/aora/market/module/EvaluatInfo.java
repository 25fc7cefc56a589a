package com.obtatec.aora.market.module;

import java.io.Serializable;

/** 评测或活动，及其推荐的软件 */
public class EvaluatInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id, appId, appIntegral;
	private long appLongSize;
	private boolean end;
	private String name = "", iconUrl = "", skipUrl = "", author = "", date = "", startDate = "", browseCount = "",
			appName = "", appIconUrl = "", appPackageName = "", appDownloadUrl = "", appVersionName = "", appSize = "",
			appDownloadCount = "";
	private AppInfo appInfo;

	/** 由推荐软件字段生成的软件信息 */
	public AppInfo toAppInfo() {
		AppInfo app = new AppInfo(-1, appName, appPackageName, 0, "", appVersionName, appIconUrl, appDownloadUrl,
				(int) appLongSize, -1, String.valueOf(appId), appIntegral);
		app.setSize(appSize);
		app.setDownload_region(appDownloadCount);
		return app;
	}

	public AppInfo getAppInfo() {
		if (appInfo == null) {
			appInfo = toAppInfo();
		}
		return appInfo;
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

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getBrowseCount() {
		return browseCount;
	}

	public void setBrowseCount(String browseCount) {
		this.browseCount = browseCount;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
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

	public void setAppDownloadUrl(String appDownloadUrl) {
		this.appDownloadUrl = appDownloadUrl;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public long getAppLongSize() {
		return appLongSize;
	}

	public void setAppLongSize(long appLongSize) {
		this.appLongSize = appLongSize;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getAppDownloadCount() {
		return appDownloadCount;
	}

	public void setAppDownloadCount(String appDownloadCount) {
		this.appDownloadCount = appDownloadCount;
	}

	public int getAppIntegral() {
		return appIntegral;
	}

	public void setAppIntegral(int appIntegral) {
		this.appIntegral = appIntegral;
	}
}

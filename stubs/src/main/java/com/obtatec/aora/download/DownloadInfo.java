// Stand-in for the maker's download engine: one download task (key: package name).
package com.obtatec.aora.download;

import com.aora.base.util.StringUtil;

import java.io.Serializable;

public class DownloadInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	String name, packageName, url, iconUrl, softId, path, relApkUrl, updateVersionName, localVersionName;
	long size, done, relApkSize, time;
	int integral, state;
	boolean installAfterDownload = true;

	public DownloadInfo(String name, String packageName, String url, String iconUrl, long size, String softId, int integral) {
		this.name = name;
		this.packageName = packageName;
		this.url = url;
		this.iconUrl = iconUrl;
		this.size = size;
		this.softId = softId;
		this.integral = integral;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getSoftId() {
		return softId;
	}

	public int getIntegral() {
		return integral;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getPercent() {
		return size <= 0 ? 0 : (int) Math.min(100, done * 100 / size);
	}

	public String getPath() {
		return path;
	}

	public String getFormatSize() {
		return StringUtil.getFormatSize(size);
	}

	public String getFormatDownloadSize() {
		return StringUtil.getFormatSize(done);
	}

	public String getRelApkUrl() {
		return relApkUrl;
	}

	public void setRelApkUrl(String relApkUrl) {
		this.relApkUrl = relApkUrl;
	}

	public long getRelApkSize() {
		return relApkSize;
	}

	public void setRelApkSize(long relApkSize) {
		this.relApkSize = relApkSize;
	}

	public String getUpdateVersionName() {
		return updateVersionName;
	}

	public void setUpdateVersionName(String v) {
		updateVersionName = v;
	}

	public String getLocalVersionName() {
		return localVersionName;
	}

	public void setLocalVersionName(String v) {
		localVersionName = v;
	}

	public boolean isInstallAfterDownload() {
		return installAfterDownload;
	}

	public void setInstallAfterDownload(boolean b) {
		installAfterDownload = b;
	}
}

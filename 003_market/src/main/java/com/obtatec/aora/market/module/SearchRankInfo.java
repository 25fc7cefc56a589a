package com.obtatec.aora.market.module;

/** 搜索排行的一项 */
public class SearchRankInfo {
	private String softName = "", downloadState = "", sn = "", softPackageName = "", softId = "", softDownloadUrl = "";

	public String getSoftName() {
		return softName;
	}

	public void setSoftName(String softName) {
		this.softName = softName;
	}

	public String getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(String downloadState) {
		this.downloadState = downloadState;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setSoftPackageName(String softPackageName) {
		this.softPackageName = softPackageName;
	}

	public void setSoftId(String softId) {
		this.softId = softId;
	}

	public void setSoftDownloadUrl(String softDownloadUrl) {
		this.softDownloadUrl = softDownloadUrl;
	}
}

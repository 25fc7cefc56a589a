package com.obtatec.aora.market.module;

import java.io.Serializable;
import java.util.ArrayList;

/** 弹出窗推送的一项 */
public class PopuWindowsPushInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int bannerType;
	private String bannerIconUrl = "", bannerContent = "";
	private ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
	private EvaluatInfo evaluatInfo;

	public void setBannerType(int bannerType) {
		this.bannerType = bannerType;
	}

	public String getBannerIconUrl() {
		return bannerIconUrl;
	}

	public void setBannerIconUrl(String bannerIconUrl) {
		this.bannerIconUrl = bannerIconUrl;
	}

	public String getBannerContent() {
		return bannerContent;
	}

	public void setBannerContent(String bannerContent) {
		this.bannerContent = bannerContent;
	}

	public ArrayList<AppInfo> getApps() {
		return apps;
	}

	public void setApps(ArrayList<AppInfo> apps) {
		this.apps = apps;
	}

	public EvaluatInfo getEvaluatInfo() {
		return evaluatInfo;
	}

	public void setEvaluatInfo(EvaluatInfo evaluatInfo) {
		this.evaluatInfo = evaluatInfo;
	}
}

package com.obtatec.aora.market.module;

/** 赚金币软件：软件及其安装状态（1 已安装） */
public class IntegralListInfo {
	private AppInfo appInfo;
	private int installState;

	public IntegralListInfo(AppInfo appInfo, int installState) {
		this.appInfo = appInfo;
		this.installState = installState;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public int getInstallState() {
		return installState;
	}

	public void setInstallState(int installState) {
		this.installState = installState;
	}
}

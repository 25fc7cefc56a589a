package com.obtatec.aora.market.gui.download;

import android.view.View;

/**
 * 下载列表行的持有者：行视图和用于匹配下载任务的标识（包名）
 */
public class DownloadViewHolder {
	public View baseView;
	private String key = "";

	public DownloadViewHolder(View baseView) {
		this.baseView = baseView;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}

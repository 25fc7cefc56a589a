package com.obtatec.aora.market.gui.view;

import android.view.View;
import android.view.View.OnClickListener;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.integral.gui.view.MarketFloatAcitivityBase;

/**
 * 移动网络下载超过流量限制时提示：继续下载 / 取消
 */
public class GprsLimtDialog extends MarketFloatAcitivityBase {

	private DownloadInfo getInfo() {
		return (DownloadInfo) getIntent().getSerializableExtra("DOWNLOADINFO");
	}

	@Override
	public String[] getButtonText() {
		return new String[] { "继续下载", "取消" };
	}

	@Override
	public OnClickListener[] getButtonListener() {
		return new OnClickListener[] { new OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadManager.shareInstance().addDownload(getInfo());
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭由基类完成
			}
		} };
	}

	@Override
	public String getDialogTitle() {
		return "流量提示";
	}

	@Override
	public String getMessage() {
		return "当前使用移动网络，下载【" + getInfo().getName() + "】(" + getInfo().getFormatSize() + ")将消耗流量，是否继续下载？";
	}
}

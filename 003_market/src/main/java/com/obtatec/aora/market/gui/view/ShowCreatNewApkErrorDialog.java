package com.obtatec.aora.market.gui.view;

import android.view.View;
import android.view.View.OnClickListener;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.integral.gui.view.MarketFloatAcitivityBase;

/**
 * 增量更新合成安装包失败：下载完整安装包 / 取消
 */
public class ShowCreatNewApkErrorDialog extends MarketFloatAcitivityBase {

	@Override
	public String[] getButtonText() {
		return new String[] { "下载完整包", "取消" };
	}

	@Override
	public OnClickListener[] getButtonListener() {
		return new OnClickListener[] { new OnClickListener() {
			@Override
			public void onClick(View v) {
				ReDownloadDialog.reDownload((DownloadInfo) getIntent().getSerializableExtra("DOWNLOADINFO"), true);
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
		return "更新失败";
	}

	@Override
	public String getMessage() {
		return "增量更新合成安装包失败，是否下载完整安装包？";
	}
}

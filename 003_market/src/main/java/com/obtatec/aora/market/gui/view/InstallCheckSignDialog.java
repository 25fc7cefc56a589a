package com.obtatec.aora.market.gui.view;

import android.view.View;
import android.view.View.OnClickListener;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.integral.gui.view.MarketFloatAcitivityBase;
import com.obtatec.aora.market.control.SoftwareManager;

/**
 * 新版本签名与已安装版本不一致：卸载旧版本后安装 / 忽略更新
 */
public class InstallCheckSignDialog extends MarketFloatAcitivityBase {

	private DownloadInfo getInfo() {
		return (DownloadInfo) getIntent().getSerializableExtra("DOWNLOADINFO");
	}

	@Override
	public String[] getButtonText() {
		return new String[] { "继续更新", "忽略更新" };
	}

	@Override
	public OnClickListener[] getButtonListener() {
		return new OnClickListener[] { new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoftwareManager.getInstace().uninstallApk(getInfo().getPackageName());
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoftwareManager.getInstace().changeUpdateToIgnore(getInfo().getPackageName());
			}
		} };
	}

	@Override
	public String getDialogTitle() {
		return "签名不一致";
	}

	@Override
	public String getMessage() {
		return "你原有的【" + getInfo().getName() + "】与新版本不兼容，需卸载后重新安装，是否继续更新？";
	}
}

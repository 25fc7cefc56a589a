package com.obtatec.aora.market.gui.view;

import android.view.View;
import android.view.View.OnClickListener;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.integral.gui.view.MarketFloatAcitivityBase;
import com.obtatec.aora.market.control.SoftWareUpdateManager;

/**
 * 安装包丢失或损坏：重新下载 / 取消
 */
public class ReDownloadDialog extends MarketFloatAcitivityBase {

	@Override
	public String[] getButtonText() {
		return new String[] { "重新下载", "取消" };
	}

	@Override
	public OnClickListener[] getButtonListener() {
		return new OnClickListener[] { new OnClickListener() {
			@Override
			public void onClick(View v) {
				reDownload((DownloadInfo) getIntent().getSerializableExtra("DOWNLOADINFO"), false);
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭由基类完成
			}
		} };
	}

	/** 在任务所在的下载管理器中重新下载（共享的或软件更新的），patch失败时改用完整安装包 */
	static void reDownload(DownloadInfo info, boolean useFullApk) {
		DownloadManager manager = DownloadManager.shareInstance();
		DownloadInfo task = manager.queryDownload(info.getPackageName());
		if (task == null) {
			manager = SoftWareUpdateManager.getInstance().getDownloadManager();
			task = manager.queryDownload(info.getPackageName());
		}
		if (task == null) {
			DownloadManager.shareInstance().addDownload(info);
			return;
		}
		if (useFullApk) {
			new java.io.File(task.getPath()).delete();
			task.setUrl(task.getRelApkUrl());
			task.setSize(task.getRelApkSize());
		}
		manager.reDownloadLostedFinishedTask(task);
	}

	@Override
	public String getDialogTitle() {
		return "重新下载";
	}

	@Override
	public String getMessage() {
		return getIntent().getStringExtra("MESSAGE");
	}
}

package com.obtatec.aora.market.gui.update;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.aora.base.util.StringUtil;
import com.obtatec.aora.integral.gui.view.MarketFloatAcitivityBase;
import com.obtatec.aora.market.control.UpdateManager;

/**
 * 市场新版本提示：版本、大小、更新说明；立即更新则下载新版本
 */
public class UpdateDialogActivity extends MarketFloatAcitivityBase {

	private long getSize() {
		Object size = getIntent().getExtras().get("size");
		return size instanceof Number ? ((Number) size).longValue() : 0;
	}

	@Override
	public String[] getButtonText() {
		return new String[] { "立即更新", "以后再说" };
	}

	@Override
	public OnClickListener[] getButtonListener() {
		return new OnClickListener[] { new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				UpdateManager.getInstance().startDownload(intent.getStringExtra("appName"),
						intent.getStringExtra("pkgName"), intent.getStringExtra("apkurl"), getSize(),
						intent.getIntExtra("itype", 0));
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
		return "发现新版本 " + getIntent().getStringExtra("vn");
	}

	@Override
	public String getMessage() {
		String desc = getIntent().getStringExtra("desc");
		return "大小：" + StringUtil.getFormatSize(getSize()) + "\n" + (desc == null ? "" : desc);
	}
}

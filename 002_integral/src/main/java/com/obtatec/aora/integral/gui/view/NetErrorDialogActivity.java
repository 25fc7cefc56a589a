package com.obtatec.aora.integral.gui.view;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 网络不可用提示：设置网络 / 取消
 */
public class NetErrorDialogActivity extends MarketFloatAcitivityBase {

	@Override
	public String[] getButtonText() {
		return new String[] { "设置网络", "取消" };
	}

	@Override
	public OnClickListener[] getButtonListener() {
		return new OnClickListener[] { new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent("android.settings.SETTINGS"));
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭由基类onClick完成
			}
		} };
	}

	@Override
	public String getDialogTitle() {
		return "网络不可用";
	}

	@Override
	public String getMessage() {
		return "当前网络不可用，请检查网络设置";
	}
}

package com.obtatec.aora.market.gui.view;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.obtatec.aora.integral.gui.view.MarketFloatAcitivityBase;
import com.obtatec.aora.market.gui.manager.SoftInstalledActivity;

/**
 * 存储空间不足提示：去卸载软件 / 取消
 */
public class MemoryDialog extends MarketFloatAcitivityBase {

	@Override
	public String[] getButtonText() {
		return new String[] { "卸载软件", "取消" };
	}

	@Override
	public OnClickListener[] getButtonListener() {
		return new OnClickListener[] { new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MemoryDialog.this, SoftInstalledActivity.class));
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
		return "存储空间不足";
	}

	@Override
	public String getMessage() {
		return "手机剩余存储空间不足20M，无法下载，请先清理空间";
	}
}

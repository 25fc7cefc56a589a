package com.obtatec.aora.market.gui.manager;

import java.util.List;

/**
 * 更新列表勾选状态变化回调
 */
public interface CheckboxCallBack {
	void onCheckCallBack(List<Boolean> fast, List<Boolean> normal);
}

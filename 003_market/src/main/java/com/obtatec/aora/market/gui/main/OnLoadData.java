package com.obtatec.aora.market.gui.main;

/**
 * 页面被选中时加载数据
 */
public interface OnLoadData {
	void onLoadData();
}

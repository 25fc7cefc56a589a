package com.obtatec.aora.market.gui.search.view;

/**
 * 搜索关键字点击回调
 */
public interface OnSearchItemClick {
	void onItemClick(String key);
}

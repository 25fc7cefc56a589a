/*
 * Callback interface; implementers receive onScraped() with no arguments.
 */
package com.obtatec.aora.integral.gui.view;

public interface OnScrapeLinstener {

	/**
	 * 当图片被抓开 
	 */
	void onScraped();
}

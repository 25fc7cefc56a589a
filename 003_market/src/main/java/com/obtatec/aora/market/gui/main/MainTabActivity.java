package com.obtatec.aora.market.gui.main;

/**
 * 分页界面的回调接口
 */
public class MainTabActivity {
	public interface ChangePageListener {
	}

	public interface StartToLoadData {
		void start();
	}
}

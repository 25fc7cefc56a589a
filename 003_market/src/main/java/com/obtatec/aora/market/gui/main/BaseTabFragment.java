/*
 * Base for tab fragments whose start() calls loadData() once the inherited isOnCreateFinish flag
 * is true; until then it reposts itself on a lazily created Handler and checks again every 300 ms.
 */
package com.obtatec.aora.market.gui.main;

import android.os.Handler;

import com.aora.base.util.DLog;
import com.obtatec.aora.market.gui.main.MainTabActivity.ChangePageListener;
import com.obtatec.aora.market.gui.main.MainTabActivity.StartToLoadData;

public abstract class BaseTabFragment extends MarketBaseFragment
		implements ChangePageListener, StartToLoadData {

	protected Handler handler;
	
	@Override
	public void start() {
		startLoadData();

	}
	
	protected void startLoadData(){

		if (isOnCreateFinish) {
			loadData();

		} else {
			DLog.e("test1", "延迟加载");
			if (handler == null) {
				handler = new Handler();
			}
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					startLoadData();
				}
			}, 300);
		}
		
	}

	protected abstract void loadData();

	
}

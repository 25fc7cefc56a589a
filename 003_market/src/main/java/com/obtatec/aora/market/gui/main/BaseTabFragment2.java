/*
 * Same deferred-loading base as BaseTabFragment, except that it owns its flag: onCreate sets
 * isOnCreateFinish, and start() either calls loadData() at once or rechecks every 300 ms through a
 * lazily created Handler until onCreate has run.
 */
package com.obtatec.aora.market.gui.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.aora.base.util.DLog;
import com.obtatec.aora.market.gui.main.MainTabActivity.ChangePageListener;
import com.obtatec.aora.market.gui.main.MainTabActivity.StartToLoadData;

public abstract class BaseTabFragment2 extends Fragment implements ChangePageListener, StartToLoadData {

	protected boolean isOnCreateFinish = false;
	protected Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is retained across configuration changes, so a recreated activity reuses
		// this instance and its flag.
		setRetainInstance(true);
		isOnCreateFinish = true;
		
	}
	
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

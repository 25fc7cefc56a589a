/*
 * Shows apps whose updates are ignored, taken from the software manager's ignore map, in a
 * MarketListView. initData copies the map's values into a fresh appInfos list. refreshView hands
 * that list to the adapter and shows an empty-state view when it has no entries. The adapter is
 * given the handler, and a message 3629 makes the activity set RESULT_OK for its caller and show
 * the empty view if appInfos is empty. A delete broadcast reloads the list.
 */
package com.obtatec.aora.market.gui.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import biz.AR;

import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 忽略更新的软件列表
 * 
 */
public class SoftwareIgnoreActivity extends MarketBaseActivity {
	private static final String TAG = "SoftwareIgnoreActivity";
	private SoftmanagerReceiver softmanagerReceiver;

	private MarketListView ignore_softwares_listview;

	private ExtendIgnoreListViewAdapter ignore_softwares_listview_adapter;

	private List<AppInfo> appInfos;
	private SoftwareManager softwareManager;


	/**
	 * Created with the activity, so it handles messages on the main thread's looper; message codes
	 * other than 3629 are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3629:
					DLog.i(TAG, "SoftwareIgnoreActivity,handler,忽略更新列表数据发生了变化！");
					// RESULT_OK is set on each change message, so the caller gets it whenever the
					// activity later finishes.
					SoftwareIgnoreActivity.this.setResult(Activity.RESULT_OK);
					if (appInfos.isEmpty()) {
						showErrorView(AR.drawable.no_download_task,getString(AR.string.no_ignore_data),false);
					}
					break;

			default:
			break;
			}
		}
	};

	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.softmanager_ignore_activity);
		titleBarView.setTitle(getString(AR.string.soft_ignore));
		softwareManager = SoftwareManager.getInstace();
		ignore_softwares_listview = (MarketListView) findViewById(AR.id.software_ignore_listview);
		ignore_softwares_listview.setHeard(this);
		appInfos = new ArrayList<AppInfo>();
		// The adapter starts on this empty list; initData later replaces appInfos, so refreshView
		// has to pass the new list through setAppInfos.
		ignore_softwares_listview_adapter = new ExtendIgnoreListViewAdapter(this,appInfos, handler);
		ignore_softwares_listview.setAdapter(ignore_softwares_listview_adapter);
		
		//注册软件删除的广播接收者
		softmanagerReceiver = new SoftmanagerReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Only delete broadcasts trigger a reload here.
		intentFilter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_DELETE");
		this.registerReceiver(softmanagerReceiver, intentFilter);
		
	}

	@Override
	protected boolean initData(Integer... params) {
		// A new list on each load means the adapter keeps the old one until refreshView hands over
		// this one; the load always reports success.
		appInfos = new ArrayList<AppInfo>();
		appInfos.addAll(softwareManager.getIgnore_softwaresMap().values());
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBarView.setRightViewVisibility();
		DLog.i("SoftwareIgnoreActivity,onCreate() run!!");
		super.doLoadData();
	}

	@Override
	protected void onDestroy() {
		if (softmanagerReceiver != null) {
			unregisterReceiver(softmanagerReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void refreshView(boolean sucess, Integer... param) {
		// The empty view is shown, but the adapter is still given the empty list and notified
		// below.
		if(appInfos.isEmpty()){
			this.showErrorView(AR.drawable.no_download_task,getString(AR.string.no_ignore_data),false);	
		}
		ignore_softwares_listview_adapter.setAppInfos(appInfos);
		ignore_softwares_listview_adapter.notifyDataSetChanged();
	}
	
	private class SoftmanagerReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			DLog.i(TAG, "SoftwareIgnoreActivity.SoftmanagerReceiver,onReceive(),action----->"+intent.getAction());
			// Reloads the ignore list from the software manager's map.
			doLoadData();	
		}
	}
}

/*
 * Screen for zero-traffic updates, which lists update packages that have already finished
 * downloading. onCreate fetches the two manager singletons and registers a receiver for the
 * software-add broadcast before calling doLoadData. refreshView loads the finished downloads from
 * the cache directory into a new adapter. The install-all button installs every listed package.
 * The receiver reloads the list when an app is added and shows an empty-state view once none
 * remain, and onDestroy unregisters it.
 */
package com.obtatec.aora.market.gui.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import biz.AR.drawable;
import biz.AR.id;
import biz.AR.layout;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.market.control.SoftWareUpdateManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.gui.view.MarketListView;

import java.util.List;

/**
 * 零流量更新界面
 */
public class NoNetUpdateActivity extends MarketBaseActivity {

	private List<DownloadInfo> downloadInfos;
	private SoftWareUpdateManager softWareUpdateManager;
	private SoftwareManager softwareManager;
	private MarketListView listView;
	private Button installAllBtn;
	private NoNetUpdateAdapter adapter;
	private AppAddReceiver appAddReceiver;

	@Override
	protected void initCenterView() {
		titleBarView.setTitle("零流量更新");
		titleBarView.setRightViewVisibility();
		setCenterView(layout.no_net_update_activity);
		listView = (MarketListView) findViewById(id.no_net_update_listview);
		installAllBtn = (Button) findViewById(id.no_net_update_install_all_btn);
		installAllBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Iterates the list loaded by the latest refreshView or receiver call.
				for(DownloadInfo downloadInfo : downloadInfos){
					softwareManager.installApp(softWareUpdateManager.getDownloadManager(), downloadInfo);
				}
			}
		});
	}

	@Override
	protected boolean initData(Integer... params) {
		// No loading is done here; it always reports success.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both managers are set before the receiver is registered and before doLoadData runs,
		// because the receiver and refreshView use them.
		softWareUpdateManager = SoftWareUpdateManager.getInstance();
		softwareManager = SoftwareManager.getInstace();
		IntentFilter intentFilter = new IntentFilter("com.obtatec.aora.market.action.ACTION_SOFTWARE_ADD");
		appAddReceiver = new AppAddReceiver();
		registerReceiver(appAddReceiver, intentFilter);
		doLoadData();
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(appAddReceiver);
		super.onDestroy();
	}

	@Override
	protected void refreshView(boolean refreshMode, Integer... params) {
		downloadInfos = softWareUpdateManager.getFinishDownloadInfos(getCacheDir().getPath());
		// A new adapter is built on each refresh, replacing the previous one.
		adapter = new NoNetUpdateAdapter(this, downloadInfos);
		listView.setAdapter(adapter);
	}
	
	private class AppAddReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			downloadInfos = softWareUpdateManager.getFinishDownloadInfos(getCacheDir().getPath());
			// Reuses the adapter built in refreshView, so refreshView must have run before a
			// broadcast arrives.
			adapter.setDownloadInfos(downloadInfos);
			adapter.notifyDataSetChanged();
			// When the re-queried list is empty, an error view with the no-update drawable and
			// message is shown.
			if(softWareUpdateManager.getFinishDownloadInfos(getCacheDir().getPath()).isEmpty()){
				showErrorView(drawable.no_update_apps, "没有零流量可更新的应用了哦~", false);
			}
		}
		
	}
	

}

/*
 * Lists the installed software on this device as returned by LenjoyNet. initView sets the layout,
 * gets the SoftwareManager and starts a load with doLoadData. initData sends the installed
 * software map and device model and reports failure only on a null reply. refreshView then shows
 * the list, an empty-state view or the error view.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.os.Build;
import android.os.Handler;
import android.widget.RelativeLayout;

import biz.AR;
import biz.AR;
import biz.AR;

import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.main.MarketBaseFragment;
import com.obtatec.aora.market.gui.main.OnLoadData;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.net.LenjoyNet;

import java.util.List;

public class LenjoyInstalledFragment extends MarketBaseFragment implements OnLoadData{
	
	private List<AppInfo> appInfos;
	private MarketListView listView;
	private LenjoyInstalledAdapter adapter;
	private SoftwareManager softwareManager; 
	private Handler handler = null;
	
	public LenjoyInstalledFragment() {
	}

	public LenjoyInstalledFragment(Handler handler){
		this.handler = handler;
	}
	
	@Override
	protected boolean initData(Integer... params) {
		// Reads softwareManager, which initView assigns before calling doLoadData.
		appInfos=LenjoyNet.checkInstalledList(softwareManager.getSoftwaresMap(), Build.MODEL);
		if (appInfos == null) {
			return false;
		}
		return true;
	}

	@Override
	protected void initView(RelativeLayout parentLayout) {
		setTitleBarViewVisibility(false);
		setCenterView(AR.layout.lenjoy_installed_fragment_layout);
		softwareManager = SoftwareManager.getInstace();
		listView = (MarketListView)parentLayout.findViewById(AR.id.lenjoy_installed_listview);
		doLoadData();
	}

	@Override
	protected void refreshView(boolean isSue, Integer... params) {
		if (isSue) {
			// An empty list counts as success but shows the empty-state view, and no adapter is
			// set.
			if (appInfos.isEmpty()) {
				showErrorView(AR.drawable.no_download_task, "没有数据哦",false);
				return;
			}
			adapter = new LenjoyInstalledAdapter(getActivity(), appInfos, handler);
			listView.setAdapter(adapter);
		} else {
			showErrorView();
		}
	}

	@Override
	protected void setDataAgain() {
		
	}

	@Override
	protected void tryAgain() {
		// Retry repeats the whole load.
		doLoadData();
	}

	/**
	 * Empty, so nothing happens when the parent selects this page; the load starts from initView
	 * instead.
	 */
	@Override
	public void onLoadData() {
		
	}
}

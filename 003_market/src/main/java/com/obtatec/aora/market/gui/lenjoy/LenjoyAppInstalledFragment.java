/*
 * Lists installed apps by sending the installed-software map and the device model to
 * LenjoyNet.checkInstalledList, then showing the returned entries through
 * LenjoyAppInstalledAdapter. initView finds the list and starts loading. initData fills appInfos
 * and returns false when the call gives null, and refreshView then shows the list, a no-data view
 * or the retry error view.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.os.Build;
import android.os.Handler;
import android.widget.RelativeLayout;

import biz.AR;

import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.main.MarketBaseFragment;
import com.obtatec.aora.market.gui.main.OnLoadData;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.net.LenjoyNet;

import java.util.List;

public class LenjoyAppInstalledFragment extends MarketBaseFragment implements OnLoadData {

	private SoftwareManager softwareManager;
	private MarketListView listView;
	private LenjoyAppInstalledAdapter adapter;
	private List<AppInfo> appInfos;
	private Handler handler;

	public LenjoyAppInstalledFragment() {
	}

	public LenjoyAppInstalledFragment(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	protected boolean initData(Integer... params) {
		appInfos = LenjoyNet.checkInstalledList(softwareManager.getSoftwaresMap(), Build.MODEL);
		if (appInfos == null) {
			return false;
		}
		return true;
	}

	@Override
	protected void initView(RelativeLayout centerView) {
		setTitleBarViewVisibility(false);
		setCenterView(AR.layout.lenjoy_installed_fragment_layout);
		// Must be set before doLoadData, since initData reads the software map from it.
		softwareManager = SoftwareManager.getInstace();
		listView = (MarketListView) centerView
				.findViewById(AR.id.lenjoy_installed_listview);
		doLoadData();
	}

	@Override
	protected void setDataAgain() {

	}

	@Override
	protected void tryAgain() {
		doLoadData();
	}

	@Override
	protected void refreshView(boolean isLoadDataSuccess, Integer... params) {
		if (isLoadDataSuccess) {
			// A successful but empty result shows the no-data view instead of an empty list.
			if (appInfos.isEmpty()) {
				showErrorView(AR.drawable.no_download_task, "没有数据哦", false);
				return;
			}
			adapter = new LenjoyAppInstalledAdapter(getActivity(), appInfos, handler);
			listView.setAdapter(adapter);
		} else {
			showErrorView();
		}
	}

	/**
	 * Loading already starts from initView, so the pager's call does nothing here.
	 */
	@Override
	public void onLoadData() {
	}
}

package com.obtatec.aora.market.gui.application;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.market.gui.download.DownloadDoubleViewAdapter;
import com.obtatec.aora.market.gui.first.FirstActivity;
import com.obtatec.aora.market.gui.game.ClassifyActivity;
import com.obtatec.aora.market.gui.home.NewestActivity;
import com.obtatec.aora.market.gui.main.MarketBaseFragment;
import com.obtatec.aora.market.gui.main.OnLoadData;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.net.NecessaryNet;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页“应用”页：分类、最新、首发入口，装机必备应用（两列）
 */
public class BoutiqueAppactionFragment extends MarketBaseFragment implements OnLoadData {
	private MarketListView listView;
	private List<AppInfo> necessaryInfos = new ArrayList<AppInfo>();
	private List<AppInfo> loadedInfos;
	private DownloadDoubleViewAdapter adapter;
	private DataCollectInfo datainfo = new DataCollectInfo();
	private boolean isFirstLoadData = true;

	@Override
	protected void initView(RelativeLayout rootView) {
		setTitleBarViewVisibility(false);
		datainfo.setPage("3");
		setCenterView(AR.layout.softlist_layout);
		listView = (MarketListView) rootView.findViewById(AR.id.marketListView1);
		View header = View.inflate(getActivity(), AR.layout.boutique_app_header, null);
		header.findViewById(AR.id.boutique_app_classify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClassifyActivity.startClassifyActivity(1, getActivity(), datainfo.clone());
			}
		});
		header.findViewById(AR.id.boutique_app_newest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), NewestActivity.class));
			}
		});
		header.findViewById(AR.id.boutique_app_first).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FirstActivity.startFirst(getActivity(), "", 0);
			}
		});
		listView.addHeaderView(header, null, false);
		adapter = new DownloadDoubleViewAdapter(getActivity(), necessaryInfos, listView, datainfo.clone());
	}

	@Override
	protected boolean initData(Integer... params) {
		loadedInfos = NecessaryNet.getNecessaryAppInfos();
		return loadedInfos != null && !loadedInfos.isEmpty();
	}

	@Override
	protected void refreshView(boolean result, Integer... params) {
		if (result) {
			necessaryInfos.clear();
			necessaryInfos.addAll(loadedInfos);
		}
		// 界面尚未创建时，由onCreateView调用setDataAgain绑定
		if (listView == null) {
			return;
		}
		if (result) {
			setDataAgain();
		} else {
			showErrorView();
		}
	}

	@Override
	protected void setDataAgain() {
		adapter.setElements(necessaryInfos);
		listView.setAdapter(adapter);
		listView.addLoadEndView(getActivity());
	}

	@Override
	protected void tryAgain() {
		doLoadData(0);
	}

	@Override
	public void onLoadData() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isFirstLoadData) {
			isFirstLoadData = false;
			doLoadData(0);
		}
	}

	@Override
	public void onDestroyView() {
		adapter.unregisterListener();
		super.onDestroyView();
	}
}

package com.obtatec.aora.market.gui.recommend;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.download.SoftListAdapter;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;

/**
 * 唤醒用户的个性化推荐：显示通知带来的推荐应用（extra "data"）
 */
public class PersonalRecommandActivity extends MarketBaseActivity {
	private ArrayList<AppInfo> appInfos;
	private MarketListView listView;
	private SoftListAdapter adapter;
	private DataCollectInfo datainfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doLoadData(0);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initCenterView() {
		appInfos = (ArrayList<AppInfo>) getIntent().getSerializableExtra("data");
		datainfo = DataCollectManager.getCollectInfo(this);
		setTitleBarViewVisibility(true);
		titleBarView.setTitle("为你推荐");
		setCenterView(AR.layout.softlist_layout);
		listView = (MarketListView) findViewById(AR.id.marketListView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IntroductionDetailActivity.startIntroductionActivity(PersonalRecommandActivity.this,
						appInfos.get(position), datainfo.clone());
			}
		});
	}

	@Override
	protected boolean initData(Integer... params) {
		return appInfos != null && !appInfos.isEmpty();
	}

	@Override
	protected void refreshView(boolean result, Integer... params) {
		if (!result) {
			showErrorView(AR.drawable.no_update_apps, "暂时没有推荐的应用", false);
			return;
		}
		adapter = new SoftListAdapter(this, listView, appInfos, datainfo.clone());
		listView.setAdapter(adapter);
		listView.addLoadEndView(this);
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.onDestory();
		}
		super.onDestroy();
	}
}

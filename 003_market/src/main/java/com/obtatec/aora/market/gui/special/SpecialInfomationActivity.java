package com.obtatec.aora.market.gui.special;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.download.ParticularListAdapter;
import com.obtatec.aora.market.gui.home.RecommendAdGalaryAdapter;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.RecommendAdInfo;
import com.obtatec.aora.market.net.SpecialInfomationNet;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题详情：专题的应用列表（滑到底加载更多），顶部为最近的其他专题
 */
public class SpecialInfomationActivity extends MarketBaseActivity {
	private static final int LOAD_DATA = 0;
	private static final int LOAD_MORE_DATA = 1;
	private static final int PAGE_SIZE = 20;
	private int vId;
	private String title;
	private ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
	private ArrayList<AppInfo> moreInfos;
	private List<RecommendAdInfo> recentSpecials;
	private MarketListView listView;
	private Gallery gallery;
	private LoadMoreView loadMoreView;
	private ParticularListAdapter adapter;
	private DataCollectInfo datainfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doLoadData(LOAD_DATA);
	}

	@Override
	protected void initCenterView() {
		datainfo = DataCollectManager.getCollectInfo(this);
		try {
			vId = Integer.parseInt(getIntent().getStringExtra("specialId"));
		} catch (NumberFormatException e) {
			vId = 0;
		}
		setTitleBarViewVisibility(true);
		titleBarView.setTitle("专题");
		setCenterView(AR.layout.softlist_layout);
		listView = (MarketListView) findViewById(AR.id.marketListView1);
		gallery = new Gallery(this);
		gallery.setLayoutParams(new android.widget.AbsListView.LayoutParams(
				android.widget.AbsListView.LayoutParams.MATCH_PARENT,
				(int) (120 * getResources().getDisplayMetrics().density)));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 画廊循环显示，位置按专题数取余
				List<RecommendAdInfo> specials = ((RecommendAdGalaryAdapter) parent.getAdapter()).getRecommendList();
				RecommendAdInfo info = specials.get(position % specials.size());
				Intent intent = new Intent(SpecialInfomationActivity.this, SpecialInfomationActivity.class);
				intent.putExtra("specialId", info.getId());
				intent.putExtra("DATACOLLECT_INFO", datainfo.clone());
				startActivity(intent);
			}
		});
		listView.addHeaderView(gallery, null, false);
		adapter = new ParticularListAdapter(this, listView, appInfos, datainfo.clone());
		adapter.setvId(vId);
		loadMoreView = new LoadMoreView(this) {
			@Override
			public void tryAgain() {
				loadMoreData();
			}
		};
		listView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true,
				new LoadMoreScrollListener.setOnScrollToEndListener() {
					@Override
					public void loadMoreWhenScrollToEnd() {
						loadMoreData();
					}
				}));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item instanceof AppInfo) {
					IntroductionDetailActivity.startIntroductionActivity(SpecialInfomationActivity.this,
							(AppInfo) item, datainfo.clone());
				}
			}
		});
	}

	private void loadMoreData() {
		if (!appInfos.isEmpty() && !loadingData && !loadingDataEnd && !loadMoreView.isShowTryAgain()) {
			loadingData = true;
			doLoadData(LOAD_MORE_DATA);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean initData(Integer... params) {
		if (params[0] == LOAD_DATA) {
			Object[] special = SpecialInfomationNet.getSpecialInfomationList(vId);
			if (special == null) {
				return false;
			}
			title = (String) special[1];
			moreInfos = (ArrayList<AppInfo>) special[2];
			recentSpecials = (List<RecommendAdInfo>) special[3];
		} else {
			moreInfos = SpecialInfomationNet.getSpecialInfomationList(vId, appInfos.size(), PAGE_SIZE);
		}
		return moreInfos != null;
	}

	@Override
	protected void refreshView(boolean result, Integer... params) {
		loadingData = false;
		if (!result) {
			if (params[0] == LOAD_DATA) {
				showErrorView();
			} else {
				loadMoreView.showTryAgainButton(true);
			}
			return;
		}
		appInfos.addAll(moreInfos);
		if (params[0] == LOAD_DATA) {
			titleBarView.setTitle(title);
			if (recentSpecials != null && !recentSpecials.isEmpty()) {
				gallery.setAdapter(new RecommendAdGalaryAdapter(this, recentSpecials));
			} else {
				listView.removeHeaderView(gallery);
			}
			listView.addFooterView(loadMoreView, null, false);
			listView.setAdapter(adapter);
		}
		if (moreInfos.size() < PAGE_SIZE) {
			loadingDataEnd = true;
			listView.removeFooterView(loadMoreView);
			listView.addLoadEndView(this);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void tryAgain() {
		doLoadData(LOAD_DATA);
	}

	@Override
	protected void onDestroy() {
		adapter.onDestory();
		super.onDestroy();
	}
}

/*
 * Shows the apps of one category as a list that grows page by page, 20 apps at a time, through
 * SubjectNet.getCategoryList(offset, count, categoryId, order). The first page is requested the
 * first time the fragment becomes visible to the user, not from onLoadData, which does nothing.
 * initData and refreshView both branch on the first integer: LOAD_DATA replaces appInfos, while
 * LOAD_MORE_HOTTEST_DATA fetches into loadMoreInfos and appends them. The flags loadingData and
 * loadingDataEnd keep scroll-to-end and retry taps from starting a second load or loading past the
 * end. Category id, type flag and data-collection info are saved in the bundle and restored in
 * onCreate.
 */
package com.obtatec.aora.market.gui.game;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.download.NewestListAdapter;
import com.obtatec.aora.market.gui.main.MarketBaseFragment;
import com.obtatec.aora.market.gui.main.OnLoadData;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.net.SubjectNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类详情拆分
 */
public class ClassifyDetailFragment extends MarketBaseFragment implements
		OnLoadData {
	private static final String TAG = "ClassifyDetailFragment";
	private ArrayList<AppInfo> appInfos;
	private NewestListAdapter softListAdapter;
	private MarketListView listView;

	private LoadMoreView loadMoreView = null;
	private final int LOAD_DATA = 0;
	private final int LOAD_MORE_HOTTEST_DATA = 1;
	/**
	 * Page size, and also the end test: a page shorter than this means no more data.
	 */
	private final int LOAD_HOTTEST_DATA_COUNT = 20;

	private List<AppInfo> loadMoreInfos;
	private Boolean isGame = true;
	private String categoryId = "0";
	/**
	 * Used only when the no-argument constructor runs and no saved state replaces it.
	 */
	private DataCollectInfo action = new DataCollectInfo("", "2", "", "", "");
	/**
	 * Passed as the sort argument of every getCategoryList call.
	 */
	private byte order = 1;// 排序

	public ClassifyDetailFragment(String sortId, DataCollectInfo action,
			boolean isGame) {
		super();
		this.categoryId = sortId;
		this.action = action;
		this.isGame = isGame;
	}

	public ClassifyDetailFragment() {
		super();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// hadLoadData becomes true only after a successful first load, so a failed first load is
		// tried again the next time the page is shown.
		if (isVisibleToUser && !hadLoadData) {
			appInfos = new ArrayList<AppInfo>();
			doLoadData(LOAD_DATA, 0);
			// The "pageset" value records the offset of the page being viewed: 0 here,
			// appInfos.size() for later pages.
			DataCollectManager.addRecord(action, "vid",
					categoryId, "pageset", "0");
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	protected boolean initData(Integer... integers) {
		boolean success = true;
		switch (integers[0]) {
		case LOAD_DATA:
			DLog.d(TAG, action.toString());
			appInfos = SubjectNet.getCategoryList(integers[1],
					LOAD_HOTTEST_DATA_COUNT, categoryId, order);
			// Null means the request failed; an empty list is still a success, and setData then
			// shows the no-data view.
			if (appInfos == null) {
				success = false;
			} else if (appInfos.size() == 0) {
				success = true;
			}
			break;
		case LOAD_MORE_HOTTEST_DATA:
			DataCollectManager.addRecord(action, "vid",
					categoryId, "pageset",
					appInfos.size() + "");
			// Only the previous page's list is cleared; its items were already copied into
			// appInfos by addAll.
			if (loadMoreInfos != null) {
				loadMoreInfos.clear();
				loadMoreInfos = null;
			}
			loadMoreInfos = SubjectNet.getCategoryList(integers[1],
					LOAD_HOTTEST_DATA_COUNT, categoryId, order);
			if (loadMoreInfos == null) {
				success = false;
			} else if (loadMoreInfos.size() == 0) {
				success = true;
			}
			break;
		}
		return success;
	}

	@Override
	protected void initView(RelativeLayout baseLayout) {
		setTitleBarViewVisibility(false);
		setCenterView(AR.layout.boutique_game_layout);
		listView = (MarketListView) baseLayout.findViewById(AR.id.game_listview);
		softListAdapter = new NewestListAdapter(getActivity(), listView, appInfos, action.clone());
		loadMoreView = new LoadMoreView(getActivity()) {
			public void tryAgain() {
				loadMoreData();
			};
		};
		listView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader
				.getInstance(), true, true, new LoadMoreScrollListener.setOnScrollToEndListener() {

			@Override
			public void loadMoreWhenScrollToEnd() {
				loadMoreData();
			}
		}));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View clickView,
					int position, long id) {
				// position indexes appInfos directly because the list has footers only, no header;
				// categoryId must parse as an int here.
				appInfos.get(position).setvId(Integer.parseInt(categoryId));
				DataCollectInfo actionData = action.clone();
				actionData.setType("1");
				IntroductionDetailActivity
						.startIntroductionActivity(getActivity(),
								appInfos.get(position), actionData);
			}
		});
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// Skips the request while a load is running, after the end was reached, or while the
		// try-again button shows; loadingData stays true until refreshView handles the result.
		if (appInfos != null && !loadingData && !loadingDataEnd
				&& !loadMoreView.isShowTryAgain()) {
			loadingData = true;
			doLoadData(LOAD_MORE_HOTTEST_DATA, appInfos.size());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLoadDataOnce(true);
		// Restoring before super.onCreate gives a fragment recreated through the no-argument
		// constructor its category, type and info back.
		if (savedInstanceState != null) {
			this.categoryId = savedInstanceState.getString("CATEGORYID");
			this.isGame = savedInstanceState.getBoolean("APPORGAME");
			this.action = (DataCollectInfo) savedInstanceState.getSerializable("DATACOLLECT_INFO");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onLoadData() {
	}

	@Override
	public void onDestroy() {
		if (softListAdapter != null) {
			softListAdapter.onDestory();
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("CATEGORYID", categoryId);
		outState.putSerializable("DATACOLLECT_INFO", action);
		outState.putBoolean("APPORGAME", isGame);
	}

	@Override
	protected void refreshView(boolean success, Integer... integers) {
		switch (integers[0]) {
		case LOAD_DATA:
			if (success) {
				hadLoadData = true;
				setData();
			} else {
				showErrorView();
			}
			break;
		case LOAD_MORE_HOTTEST_DATA:
			if (success) {
				// Example: after a first page of 20 the next request uses offset 20; if it returns
				// 7 items the list grows to 27, 7 < 20 marks the end and the load-more footer is
				// swapped for the end view. An empty page also ends the list.
				if (loadMoreInfos.size() != 0) {
					appInfos.addAll(loadMoreInfos);
					DLog.d("denglh", "LoadMoreAsyncTask loadingData end"
							+ loadMoreInfos.size());
				}
				if (loadMoreInfos.size() < LOAD_HOTTEST_DATA_COUNT) {
					loadingDataEnd = true;
					listView.removeFooterView(loadMoreView);
					listView.addLoadEndView(getActivity());
				}
				softListAdapter.notifyDataSetChanged();
			} else {
				// The failed page is not appended and appInfos.size() is unchanged, so a later
				// retry requests the same offset.
				loadMoreView.showTryAgainButton(true);
			}
			// Reset on success and failure alike so the next scroll to the end can load again.
			loadingData = false;
			break;
		}
	}

	public void setData() {
		if (appInfos == null || appInfos.size() == 0) {
			showErrorView(AR.drawable.no_update_apps, "无数据返回", false);
		} else {
			// Only a full first page can have more behind it; fewer than 20 items means the list
			// is complete and gets the end view instead of the load-more footer.
			if (appInfos.size() >= LOAD_HOTTEST_DATA_COUNT && !loadingDataEnd) {
				listView.addFooterView(loadMoreView, null, false);
			} else {
				loadingDataEnd = true;
				listView.addLoadEndView(getActivity());
			}
			softListAdapter.setAppInfos(appInfos);
			listView.setAdapter(softListAdapter);
			softListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void setDataAgain() {
		this.setData();
	}

	@Override
	protected void tryAgain() {
		DLog.v("ClassifyDetailFragment", "tryAgain");
		// Starts over from offset 0 as a first-page load.
		doLoadData(LOAD_DATA, 0);
	}
}

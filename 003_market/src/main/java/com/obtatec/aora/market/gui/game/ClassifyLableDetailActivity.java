/*
 * Shows a paged list of apps for one classification label, whose title and id come in as intent
 * extras. onCreate reads the extras and starts the first request. The request code passed to
 * doLoadData picks a branch in initData, which fetches up to 20 apps at a given offset. The same
 * code picks a branch in refreshView, which applies the result: the first page becomes appInfos
 * and is bound in setData, and later pages are requested on scroll-to-end and appended. The
 * inherited loadingData and loadingDataEnd flags allow one page request at a time and stop paging
 * after a short page.
 */
package com.obtatec.aora.market.gui.game;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.download.SoftListAdapter;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener.setOnScrollToEndListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.net.SubjectNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ClassifyLableDetailActivity extends MarketBaseActivity {
	public static final String TITLE = "TITLE";
	public static final String ID = "ID";
	public static final String IS_GAME = "IS_GAME";
	String title = "";
	String classifyId = "";
	boolean isGame = true;

	private MarketListView listView;
	private SoftListAdapter softListAdapter;
	private ArrayList<AppInfo> appInfos;
	private List<AppInfo> loadMoreInfos;
	private LoadMoreView loadMoreView = null;
	private DataCollectInfo action;

	private static final String TAG = "ClassifyLableDetailActivity";
	private final int LOAD_DATA = 0;
	private final int LOAD_MORE_HOTTEST_DATA = 1;
	/**
	 * Page size: a page with fewer items than this is taken as the last one.
	 */
	private final int LOAD_HOTTEST_DATA_COUNT = 20;
	

	private void loadMoreData() {
		// Skips the request while nothing is loaded yet, a page is already in flight, the end was
		// reached, or the try-again button is showing; the offset is the number of apps already
		// held, e.g. 40 after two full pages.
		if (appInfos != null && !loadingData && !loadingDataEnd
				&& !loadMoreView.isShowTryAgain()) {
			// Set before the request and cleared in refreshView, so repeated scroll-to-end
			// callbacks start only one load.
			loadingData = true;
			doLoadData(LOAD_MORE_HOTTEST_DATA, appInfos.size());
		}
	}

	@Override
	protected void initCenterView() {

		titleBarView.setTitle(title);
		setCenterView(AR.layout.boutique_game_layout);
		listView = (MarketListView) findViewById(AR.id.game_listview);
	
		softListAdapter = new SoftListAdapter(this, listView, appInfos, action);

		loadMoreView = new LoadMoreView(this) {
			@Override
			public void tryAgain() {
				loadMoreData();
			}
		};
		listView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true, new setOnScrollToEndListener() {
					@Override
					public void loadMoreWhenScrollToEnd() {
						loadMoreData();
					}
				}));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// classifyId must parse as a decimal integer here; the tapped app is tagged with
				// it before its detail screen opens.
				appInfos.get(position).setvId(Integer.parseInt(classifyId));
				IntroductionDetailActivity.startIntroductionActivity(
						ClassifyLableDetailActivity.this,
						appInfos.get(position), action);
			}
		});
	}

	@Override
	protected boolean initData(Integer... params) {
		boolean isSuccess = false;
		switch (params[0]) {
		case LOAD_DATA:
	
			DLog.d(TAG, action.toString());
			// Records the visit with the offset of the requested page, 0 for the first page.
			DataCollectManager.addRecord(action,
					"vid", classifyId , "pageset", "0");
			appInfos = SubjectNet.getClassifyLableList(params[1],
					LOAD_HOTTEST_DATA_COUNT, classifyId);
			if (appInfos != null && appInfos.size() != 0) {
				isSuccess = true;
			}
			break;
		case LOAD_MORE_HOTTEST_DATA:
			
			DataCollectManager.addRecord(action,
					"vid", classifyId , "pageset", appInfos.size()+"");			
			
			// The previous page was already copied into appInfos by refreshView, so its list is
			// emptied and dropped before the next fetch.
			if (loadMoreInfos != null) {
				loadMoreInfos.clear();
				loadMoreInfos = null;
			}
			loadMoreInfos = SubjectNet.getClassifyLableList(params[1],
					LOAD_HOTTEST_DATA_COUNT, classifyId);

			if (loadMoreInfos != null) {
				// an empty page still counts as success; refreshView marks the end
				if (loadMoreInfos.size() == 0) {
					return true;
				}
				isSuccess = true;
			}
			break;
		default:
			isSuccess = true;
			break;
		}
		return isSuccess;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.action = DataCollectManager.getCollectInfo(this);
		action.setType("1");
		// The extras are read before super.onCreate, so any setup it runs already sees the title
		// and id.
		title = getIntent().getStringExtra(TITLE);
		classifyId = getIntent().getStringExtra(ID);
		isGame = getIntent().getBooleanExtra(IS_GAME, true);
		super.onCreate(savedInstanceState);
		doLoadData(LOAD_DATA, 0);
	}

	@Override
	public void onDestroy() {
		if (softListAdapter != null) {
			softListAdapter.onDestory();
		}
		super.onDestroy();
	}

	@Override
	protected void refreshView(boolean isSuccess, Integer... params) {
		switch (params[0]) {
		case LOAD_DATA:
			if (isSuccess) {
				setData();
			} else {
				showErrorView();
			}
			break;
		case LOAD_MORE_HOTTEST_DATA:
			if (isSuccess) {
				// An empty page adds nothing but still reaches the end check below, since 0 is
				// under the page size.
				if (loadMoreInfos.size() != 0) {
					appInfos.addAll(loadMoreInfos);
					softListAdapter.notifyDataSetChanged();
					DLog.d("denglh", "LoadMoreAsyncTask loadingData end"
							+ loadMoreInfos.size());
				}
				// A short page, e.g. 7 of 20, means there are no further pages: the load-more
				// footer is replaced by the end view and paging stops.
				if (loadMoreInfos.size() < LOAD_HOTTEST_DATA_COUNT) {
					loadingDataEnd = true;
					listView.removeFooterView(loadMoreView);
					listView.addLoadEndView(this);
					softListAdapter.notifyDataSetChanged();
				}
			} else {
				loadMoreView.showTryAgainButton(true);
			}
			// Cleared on failure as well, so the flag does not block a later attempt.
			loadingData = false;
			break;
		}

	}

	public void setData() {
		if (appInfos.size() != 0) {
			softListAdapter.setAppInfos(appInfos);
			// The footer is added before setAdapter, which older ListView versions require for a
			// footer to show.
			listView.addFooterView(loadMoreView, null, false);
			listView.setAdapter(softListAdapter);
			softListAdapter.notifyDataSetChanged();
			// A first page shorter than 20 is also the last one, so the footer is swapped for the
			// end view at once.
			if (appInfos.size() < LOAD_HOTTEST_DATA_COUNT) {
				loadingDataEnd = true;
				listView.removeFooterView(loadMoreView);
				listView.addLoadEndView(this);
			}
		}
		listView.setAdapter(softListAdapter);
		softListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void tryAgain() {
		DLog.v(TAG, "tryAgain");
		// Restarts from the first page at offset 0.
		doLoadData(LOAD_DATA, 0);
	}
}

/*
 * Lists exercises in pages of 20 and opens ExerciseDetailsActivity for a tapped row.
 * initCenterView logs a visit, sets up the list, a scroll-to-end listener and a footer that can
 * retry, then requests the first page. initData and refreshView switch on the same request codes.
 * The first page goes straight into evaluatInfos; each later page is fetched at offset number[1]
 * into moreEvaluatInfos and merged in refreshView. A short page marks the end, which replaces the
 * load-more footer with an end view.
 */
package com.obtatec.aora.market.gui.exercise;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener.setOnScrollToEndListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.EvaluatInfo;
import com.obtatec.aora.market.net.ExerciseNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表Activity
 * 
 *
 */
public class ExerciseListActivity extends MarketBaseActivity{

	private List<EvaluatInfo> evaluatInfos;
	private List<EvaluatInfo> moreEvaluatInfos;
	private MarketListView listView;
	private ExerciseListAdapter adapter;
	private LoadMoreView loadMoreView = null;
	/**
	 * Request codes arrive as number[0]; for LOAD_MORE_DATA, number[1] carries the offset.
	 */
	private static final int LOAD_FIRST_DATA = 1, LOAD_MORE_DATA = 2;
	/**
	 * A page shorter than this marks the end of the list.
	 */
	private static final int LOAD_DATA_COUNT = 20;// 每次获取条数
	/**
	 * Set once a short page arrives; it stops loadMoreData and leads refreshView to show the end
	 * view.
	 */
	private boolean loadingDataEnd = false;
	private DataCollectInfo datainfo=null;
	
	
	public static void startExerciseListActivity(Context context,DataCollectInfo datainfo) {
		Intent intent = new Intent(context, ExerciseListActivity.class);
		intent.putExtra("DATACOLLECT_INFO", datainfo);
		context.startActivity(intent);
	}
	
	@Override
	protected void initCenterView() {
		datainfo=DataCollectManager.getCollectInfo(this);
		// Logs the visit with no extra key/value pairs.
		DataCollectManager.addRecord(datainfo,new String[]{});
		
		this.setTitleBarViewVisibility(true);
		titleBarView.setTitle(getString(AR.string.game_exercise));
		
		setCenterView(AR.layout.evaluation_list_activity);
		listView = (MarketListView) findViewById(AR.id.evaluation_listview);
		
		evaluatInfos = new ArrayList<EvaluatInfo>();
		adapter = new ExerciseListAdapter(this, evaluatInfos,datainfo);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's item and this screen's datainfo go to the details page.
				ExerciseDetailsActivity.startExerciseDetailsActivity(ExerciseListActivity.this,evaluatInfos.get(position),datainfo);
			}
		});
		// The scroll listener calls loadMoreData when the list reaches its end, and the footer's
		// try-again calls the same method.
		listView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader
				.getInstance(), true, true,
				new setOnScrollToEndListener() {

					@Override
					public void loadMoreWhenScrollToEnd() {
						loadMoreData();
					}
				}));
		loadMoreView = new LoadMoreView(this) {
			@Override
			public void tryAgain() {
				loadMoreData();
			}
		};
		this.doLoadData(LOAD_FIRST_DATA);
	}

	private void loadMoreData() {
		// Paging is skipped before the first page arrives, while a load runs, after the end, and
		// while the footer offers try again. The offset is the number of items already shown, for
		// example 20 after a full first page.
		if (evaluatInfos.isEmpty() == false && !loadingData && !loadingDataEnd && !loadMoreView.isShowTryAgain()) {
			// loadingData is set before the request so that repeated scroll-end events do not
			// start a second page.
			loadingData = true;
			this.doLoadData(LOAD_MORE_DATA, evaluatInfos.size());
		}
	}

	@Override
	protected boolean initData(Integer... number) {
		switch (number[0]) {
		case LOAD_FIRST_DATA:
			String terminalType = Build.MODEL;
			int startPos = 0;
			List<EvaluatInfo> data = ExerciseNet.getExerciseInfos(
					terminalType, startPos, LOAD_DATA_COUNT,
					LOAD_MORE_DATA);
			// A null result fails the load. For example, 12 items are fewer than 20 and end paging
			// at once, while exactly 20 leave it open.
			if (data != null) {
				evaluatInfos.addAll(data);
				if (evaluatInfos.size() < LOAD_DATA_COUNT) {
					this.loadingDataEnd = true;
				}
			} else {
				return false;
			}
			break;
		case LOAD_MORE_DATA:
			if (moreEvaluatInfos != null) {
				moreEvaluatInfos.clear();
			}
			// The next page is kept apart and only merged into evaluatInfos in refreshView.
			moreEvaluatInfos = ExerciseNet.getExerciseInfos(Build.MODEL,
					number[1], LOAD_DATA_COUNT, 2);
			if (moreEvaluatInfos == null) {
				return false;
			}
			
			if (moreEvaluatInfos.size() < LOAD_DATA_COUNT) {
				this.loadingDataEnd = true;
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void tryAgain() {
		// A retry after a failed first page repeats the first request.
		this.doLoadData(LOAD_FIRST_DATA);
	}

	@Override
	protected void refreshView(boolean isSuccess, Integer... number) {
		switch (number[0]) {
		case LOAD_FIRST_DATA:
			if (isSuccess) {
				// The footer is added before setAdapter: a load-more footer while more pages
				// remain, otherwise the end view.
				this.loadingView.setVisibility(View.GONE);
				adapter.setEvaluatInfos(evaluatInfos);
				if (!loadingDataEnd) {
					listView.addFooterView(loadMoreView, null, false);
				}else{
					listView.addLoadEndView(this);
				}
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				this.showErrorView();
			}
			break;
		case LOAD_MORE_DATA:
			if (isSuccess) {
				// A successful but empty page leads only to the end check below. For example, a
				// page of 7 after 20 items gives 27 rows and replaces the footer with the end
				// view.
				if (!moreEvaluatInfos.isEmpty()) {
					evaluatInfos.addAll(moreEvaluatInfos);
					adapter.setEvaluatInfos(evaluatInfos);
					adapter.notifyDataSetChanged();
				}
				if (loadingDataEnd) {
					listView.removeFooterView(loadMoreView);
					listView.addLoadEndView(this);
				}
			} else {
				// A failed page shows the footer's try-again button; while it shows, loadMoreData
				// skips scroll-end loading.
				loadMoreView.showTryAgainButton(true);
			}
			break;
		default:
			break;
		}
	}

}

/*
 * Shows a paged list of events with an app under each, loaded from ExerciseNet in pages of
 * LOAD_DATA_COUNT. doLoadData is called with a mode code; initData fetches that page and reports
 * success, and refreshView takes a success flag and the same code to update the views. The first
 * page loads the first time the fragment becomes visible. Further pages load when the list scrolls
 * to its end or the user taps try again, using the current item count as the offset. evaluatInfos
 * is the same list object the adapter displays, so appending to it and notifying is enough to show
 * new items.
 */
package com.obtatec.aora.market.gui.exercise;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;

import biz.AR.color;
import biz.AR.dimen;
import biz.AR.id;
import biz.AR.layout;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.main.MarketBaseFragment;
import com.obtatec.aora.market.gui.main.OnLoadData;
import com.obtatec.aora.market.gui.special.EventsInformationActivity;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener.setOnScrollToEndListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.EvaluatInfo;
import com.obtatec.aora.market.net.ExerciseNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ExerciseListFragment extends MarketBaseFragment implements OnLoadData {
	private List<EvaluatInfo> evaluatInfos = new ArrayList<EvaluatInfo>();
	/**
	 * Holds the most recent extra page until refreshView appends it.
	 */
	private List<EvaluatInfo> moreEvaluatInfos;
	private MarketListView listView = null;
	private ExerciseListAdapter adapter = null;
	private Button hornBtn = null;
	private LoadMoreView loadMoreView = null;
	/**
	 * Once true, loadMoreData returns early and the footer becomes the end view.
	 */
	private boolean loadingDataEnd = false;
	private static final int LOAD_FIRST_DATA = 1;
	private static final int LOAD_MORE_DATA = 2;
	private static final int LOAD_DATA_COUNT = 20;
	private DataCollectInfo datainfo = null;
	
	private boolean isFirstLoadData = true;
	

	public static ExerciseListFragment getInstance(String title) {
		ExerciseListFragment fragment = new ExerciseListFragment();
		return fragment;
	}

	@Override
	protected boolean initData(Integer... params) {
		// params[0] is the mode; for LOAD_MORE_DATA, params[1] is the offset.
		switch (params[0]) {
		case LOAD_FIRST_DATA:
			List<EvaluatInfo> newInfos = ExerciseNet.getExerciseInfos(Build.MODEL, 0, LOAD_DATA_COUNT, 0);
			if (newInfos == null){
				return false;
			}
			else
				evaluatInfos.addAll(newInfos);
			// For example, a first page of 12 items (under 20) marks the list as ended.
			if (evaluatInfos.size() < LOAD_DATA_COUNT) {
				loadingDataEnd = true;
			}
			break;
		case LOAD_MORE_DATA:
			if (moreEvaluatInfos != null)
				moreEvaluatInfos.clear();
			moreEvaluatInfos = ExerciseNet.getExerciseInfos(Build.MODEL, params[1], LOAD_DATA_COUNT, 0);
			if (moreEvaluatInfos == null){
				return false;
			}
			// LOAD_DATA_COUNT/10 is 2, so only a page of 0 or 1 item ends paging. A page of 5 does
			// not.
			if (moreEvaluatInfos.size() < LOAD_DATA_COUNT/10) {
				loadingDataEnd = true;
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void refreshView(boolean isDataLoadSuccess, Integer... params) {
		switch (params[0]) {
		case LOAD_FIRST_DATA:
			if (isDataLoadSuccess) {
				loadingView.setVisibility(View.GONE);
				adapter.setEvaluatInfos(evaluatInfos);
				if (!loadingDataEnd)
					listView.addFooterView(loadMoreView,null,false);
				else
					listView.addLoadEndView(getActivity());
				// The header spacer is added before setAdapter, which older ListView versions
				// require.
				View view = new View(getActivity());
				view.setBackgroundResource(color.main_bg1);
				view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getActivity().getResources()
						.getDimensionPixelSize(dimen.dip10)));
				listView.addHeaderView(view, null, false);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				DataCollectManager.addRecord(datainfo, new String[0]);
			} else {
				showErrorView();
			}
			break;
		case LOAD_MORE_DATA:
			if (isDataLoadSuccess) {
				// An empty page skips the rebind and notify but can still end paging below.
				if (!moreEvaluatInfos.isEmpty()) {
					evaluatInfos.addAll(moreEvaluatInfos);
					adapter.setEvaluatInfos(evaluatInfos);
					adapter.notifyDataSetChanged();
				}
				if (loadingDataEnd) {
					listView.removeFooterView(loadMoreView);
					listView.addLoadEndView(getActivity());
				}
			} else {
				// While this button shows, loadMoreData returns early.
				loadMoreView.showTryAgainButton(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void setDataAgain() {
		// Rebinds the items already fetched without a network call. Unlike the first-load path, it
		// adds no header spacer.
		if (evaluatInfos == null || evaluatInfos.size() == 0) {
			return;
		}
		loadingView.setVisibility(View.GONE);
		adapter.setEvaluatInfos(evaluatInfos);
		if (!loadingDataEnd)
			listView.addFooterView(loadMoreView,null,false);
		else
			listView.addLoadEndView(getActivity());
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void tryAgain() {
		doLoadData(LOAD_FIRST_DATA);
	}

	@Override
	protected void initView(RelativeLayout rootView) {
		datainfo = new DataCollectInfo();
		datainfo.setPage("4");
		datainfo.setType("5");
		
		// The adapter gets its own clone, so its changes do not reach this fragment's template.
		adapter = new ExerciseListAdapter(getActivity(), evaluatInfos, datainfo.clone());
		// The list and horn button below are looked up after this call, using ids from the layout
		// set here.
		setCenterView(layout.evaluation_list_activity);
		setTitleBarViewVisibility(false);
		listView = (MarketListView) rootView.findViewById(id.evaluation_listview);
		listView.setDivider(null);
		
		hornBtn  = (Button) rootView.findViewById(id.exercise_horn_btn);
		hornBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), EventsInformationActivity.class);
				intent.putExtra("DATACOLLECT_INFO", datainfo.clone());
				startActivity(intent);
			}
		});
		// 初始化加载更多时的下拉滚动侦听
		listView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true,
				new setOnScrollToEndListener() {
					@Override
					public void loadMoreWhenScrollToEnd() {
						loadMoreData();
					}
				}));
		// 初始化加载更多视图
		loadMoreView = new LoadMoreView(getActivity()) {
			@Override
			public void tryAgain() {
				loadMoreData();
			}
		};
	}

	/**
	 * Returns early if no first page exists yet, a request is in flight, the end was reached, or a
	 * retry is pending. Otherwise the offset is the current count, for example 20 after one page.
	 */
	private void loadMoreData() {
		if (evaluatInfos.isEmpty() || loadingData || loadingDataEnd || loadMoreView.isShowTryAgain()) {
			return;
		}
		// Set before the request so repeated scroll-to-end events cannot start a second fetch.
		loadingData = true;
		doLoadData(LOAD_MORE_DATA, evaluatInfos.size());
	}

	@Override
	public void onLoadData() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (!hadLoadData && isFirstLoadData) {
				doLoadData(LOAD_FIRST_DATA);
				isFirstLoadData = false;
			}

		}
	}

}

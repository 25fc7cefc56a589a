/*
 * Shows a paged list of PrefectureInfo fetched with ExerciseRecomendFragmentNet, ten items per
 * request. onCreate starts the first page at offset 0. Scrolling to the end or pressing try again
 * requests the next page at offset infos.size(). Each request runs initData with the mode in
 * params[0] and the offset in params[1], then refreshView applies the result with the same params.
 * The inherited loadingData and loadingDataEnd flags block a second more-request while one runs
 * and stop requests after a short page.
 */
package com.obtatec.aora.market.gui.special;

import android.os.Bundle;
import android.widget.RelativeLayout;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.main.MarketBaseFragment;
import com.obtatec.aora.market.gui.main.OnLoadData;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener.setOnScrollToEndListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.PrefectureInfo;
import com.obtatec.aora.market.net.ExerciseRecomendFragmentNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ExerciseRecomendFragment extends MarketBaseFragment implements OnLoadData {

	private final static String TAG = "ExerciseRecomendFragment";
	private List<PrefectureInfo> infos; 
	private List<PrefectureInfo> loadMoreInfos; 
	private ExerciseRecomendAdapter adapter;
	private MarketListView listView;
	private final int LOAD_DATA = 0;
	private final int LOAD_MORE_DATA = 1;
	private final int LOAD_DATA_COUNT = 10;
	private LoadMoreView loadMoreView = null;
	private DataCollectInfo  datainfo= null;

	@Override
	public void onLoadData() {

	}
	
	/**
	 * Requests the next page only when a list exists, no request is running, the end isn't reached
	 * and try again isn't showing. refreshView clears loadingData again.
	 */
	private void loadMoreData() {
		if (infos != null) {
			if (!loadingData) {
				if (!loadingDataEnd) {
					if (!loadMoreView.isShowTryAgain()) {
						loadingData = true;
						doLoadData(LOAD_MORE_DATA, infos.size());
					}
				}
			}
		}
	}


	@Override
	protected boolean initData(Integer... params) {
		// params[0] selects the first page or more, and params[1] is the offset. A false return
		// makes refreshView show the error view or the try-again button.
		switch (params[0]) {
		case LOAD_DATA:
			infos = ExerciseRecomendFragmentNet.getExerciseRecomendList(params[1] , LOAD_DATA_COUNT);
			if (infos == null) {
				return false;
			} else if (infos.size() < 9) {
				// A first page of fewer than 9 items marks the list end.
				loadingDataEnd = true;
			}
			break;

		case LOAD_MORE_DATA:	
			if (loadMoreInfos != null) {
				loadMoreInfos.clear();
				loadMoreInfos = null;
			}
			// Kept apart from infos so refreshView can append it and test its size.
			loadMoreInfos = ExerciseRecomendFragmentNet.getExerciseRecomendList(params[1] , LOAD_DATA_COUNT);
			if (loadMoreInfos == null) {
				return false;
			} else if (loadMoreInfos.size() == 0) {
				return true;
			}
		}
		return true;
	}

	@Override
	protected void initView(RelativeLayout rootLayout) {
		setTitleBarViewVisibility(false);
		setCenterView(AR.layout.special_recomend_faragment);
		
		listView = (MarketListView) rootLayout.findViewById(AR.id.special_recoment_listview);
		listView.setHeard(getActivity());
		adapter = new ExerciseRecomendAdapter(getActivity(), infos,datainfo);
		
		loadMoreView = new LoadMoreView(getActivity()) {

			@Override
			public void tryAgain() {
				loadMoreData();

			}
		};

		listView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true, new setOnScrollToEndListener() {

			public void loadMoreWhenScrollToEnd() {
				
				loadMoreData();

			}
		}));
	}
	
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		DLog.i("lilijun", "ExerciseRecomendFragment onCreate()");
		datainfo=DataCollectManager.getCollectInfo(getActivity());
		DataCollectManager.addRecord(datainfo, new String[]{});
		infos  = new ArrayList<PrefectureInfo>();
		doLoadData(LOAD_DATA , 0);
		
	}


	@Override
	protected void refreshView(boolean loadSuccess, Integer... params) {
		switch (params[0]) {
		case LOAD_DATA:
			if (loadSuccess) {
					setData();
			} else {
				showErrorView();
			}
			break;
		case LOAD_MORE_DATA:
			if (loadSuccess) {			
				// Example: offset 20 returning 4 items grows infos to 24. Since 4 < 10, the
				// load-more footer is swapped for the end view.
				if (loadMoreInfos.size() != 0) {
					infos.addAll(loadMoreInfos);
					adapter.notifyDataSetChanged();
					DLog.d("lilijun", "LoadMoreAsyncTask loadingData end"+ loadMoreInfos.size());		
			  }
			  if (loadMoreInfos.size() < LOAD_DATA_COUNT && !loadingDataEnd) {
				loadingDataEnd = true;
				listView.removeFooterView(loadMoreView);
				listView.addLoadEndView(getActivity());
				adapter.notifyDataSetChanged();
			  }
			
			} else {
				loadMoreView.showTryAgainButton(true);
			}
			// Reset in both branches so later scrolls can request again.
			loadingData = false;
			break;
	 }	
    }
	
	
	public void setData() {

		// An empty first page leaves the list without an adapter.
		if (infos.size() != 0) {
			// initData replaces infos with a new list, so the adapter is handed that list here.
			adapter.setPrefectureInfos(infos);
			if (!loadingDataEnd) {
				DLog.i("lilijun", "infos.size()------>>"+infos.size());
				listView.addFooterView(loadMoreView, null, false);
			}
			// Under 10 items there are no more pages, so the footer just added is replaced by the
			// end view.
			if (infos.size() < 10) {
				loadingDataEnd = true;
				listView.removeFooterView(loadMoreView);
				listView.addLoadEndView(getActivity());
			}
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void setDataAgain() {
		setData();
	}
	@Override
	protected void tryAgain() {
		DLog.v(TAG, "tryAgain");
		// Retries the first page from offset 0.
		doLoadData(LOAD_DATA , 0);
	}
	
}

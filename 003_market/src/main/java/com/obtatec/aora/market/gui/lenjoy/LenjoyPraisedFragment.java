/*
 * Pages through the apps the stored user has praised, 20 at a time. The first load asks for offset
 * 0. Scrolling to the end, or tapping retry in the footer, calls loadMoreData, which asks for more
 * using the current list size as the offset. A more-load fills moreAppInfos, and refreshView
 * appends it to appInfos. A page shorter than 20 sets loadingDataEnd and shows the end view
 * instead of the load-more footer.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.os.Build;
import android.os.Handler;
import android.widget.RelativeLayout;

import biz.AR;
import biz.AR;
import biz.AR;

import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.gui.main.MarketBaseFragment;
import com.obtatec.aora.market.gui.main.OnLoadData;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener.setOnScrollToEndListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.net.LenjoyNet;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LenjoyPraisedFragment extends MarketBaseFragment implements OnLoadData {
	
	private List<AppInfo> appInfos;
	private MarketListView listView;
	private LenjoyInstalledAdapter adapter;
	private UserInfo userInfo;
	private Handler handler = null;
	private LoadMoreView loadMoreView = null;
	private List<AppInfo> moreAppInfos;
	
	/**
	 * Page size, and also the test for the last page: fewer items than this means nothing more to
	 * load.
	 */
	private static final int LOAD_DATA_COUNT = 20;
	/**
	 * Mode codes passed as the first doLoadData argument and read back as params[0] in initData
	 * and refreshView.
	 */
	private static final int  LOAD_FIRST_DATA = 1;
	private static final int LOAD_MORE_DATA = 2;
	
	public LenjoyPraisedFragment() {
	}

	public LenjoyPraisedFragment(Handler handler){
		this.handler = handler;
	}

	@Override
	protected boolean initData(Integer... params) {
		switch (params[0]) {
		case LOAD_FIRST_DATA:
			// Always offset 0; userInfo must have been set by initView first.
			appInfos = LenjoyNet.getPraisedAppInfos(userInfo.getUSER_NAME(), userInfo.getUSER_TYPE_FLAG(), Build.MODEL, userInfo.getHAND_KEY(),0,LOAD_DATA_COUNT);
			if (appInfos == null) {
				return false;
			}
			break;

		case LOAD_MORE_DATA:
			if(moreAppInfos != null){
				moreAppInfos = null;
			}
			// params[1] is the offset, e.g. 20 already shown means items are requested starting at
			// 20.
			moreAppInfos = LenjoyNet.getPraisedAppInfos(userInfo.getUSER_NAME(), userInfo.getUSER_TYPE_FLAG(), Build.MODEL, userInfo.getHAND_KEY(),params[1],LOAD_DATA_COUNT);
			if (moreAppInfos == null) {
				return false;
			}
			break;
		}
		return true;
	}

	@Override
	protected void initView(RelativeLayout parentLayout) {
		setTitleBarViewVisibility(false);
		// Assigned before doLoadData below, because initData reads it.
		userInfo = UserStorage.getDefaultUserInfo(getActivity());
		
		setCenterView(AR.layout.lenjoy_praised_fragment_layout);
		
		listView = (MarketListView)parentLayout.findViewById(AR.id.lenjoy_praised_listview);
		listView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true, new setOnScrollToEndListener() {
			@Override
			public void loadMoreWhenScrollToEnd() {
				loadMoreData();
			}
		}));
		// The footer's retry goes through the same guarded loadMoreData path as scrolling.
		loadMoreView = new LoadMoreView(getActivity()) {
			@Override
			public void tryAgain() {
				loadMoreData();
			}
		};
		// No offset is passed; the first-page request uses 0 itself.
		doLoadData(LOAD_FIRST_DATA);
	}

	@Override
	protected void refreshView(boolean isSue, Integer... params) {
		switch (params[0]) {
		case LOAD_FIRST_DATA:
			if (isSue) {
				if (appInfos.isEmpty()) {
					showErrorView(AR.drawable.no_download_task, "还未赞过应用哦",false);
					return;
				}
				// E.g. 12 items marks the end at once, while exactly 20 adds the load-more footer.
				if (appInfos.size() < LOAD_DATA_COUNT) {
					loadingDataEnd = true;
					listView.addLoadEndView(getActivity());
				} else {
					listView.addFooterView(loadMoreView, null, false);
				}
				adapter = new LenjoyInstalledAdapter(getActivity(), appInfos, handler);
				listView.setAdapter(adapter);
			} else {
				showErrorView();
			}
			break;
		case LOAD_MORE_DATA:
			if (isSue) {
				// Appended to the list the adapter already holds, so notifying it is enough to
				// show the new rows.
				appInfos.addAll(moreAppInfos);
				adapter.notifyDataSetChanged();
				// E.g. a second page of 5 gives 25 rows and ends paging.
				if (moreAppInfos.size() < LOAD_DATA_COUNT) {
					loadingDataEnd = true;
					listView.removeFooterView(loadMoreView);
					listView.addLoadEndView(getActivity());
				}
			} else {
				// On failure the list is unchanged and the footer shows its retry button.
				loadMoreView.showTryAgainButton(true);
			}
			break;
		}
	}

	@Override
	protected void setDataAgain() {
		
	}

	@Override
	protected void tryAgain() {
		// Restarts from the first page.
		doLoadData(LOAD_FIRST_DATA);
	}
	private void loadMoreData() {
        // Loads only when the list is non-empty, no load is in flight, the end is not reached and
        // no retry button is showing.
        if(!appInfos.isEmpty()&&!loadingData &&!loadingDataEnd &&!loadMoreView.isShowTryAgain()){
            // Set before the request so repeated scroll-to-end events do not start a second one.
            loadingData = true;
            doLoadData(LOAD_MORE_DATA,appInfos.size());
        }
    }

	@Override
	public void onLoadData() {
		
	}
}

/*
 * Shows paged search results for searchStr, 20 per request, using the same first-load and
 * load-more pattern as the praised list. Each request passes an offset as params[1]: 0 for the
 * first page, and the current list size for later pages. refreshView appends more-load results,
 * ends paging on a short page and clears loadingData after every more-load. Unlike the praised
 * list, the adapter is set even when the result is empty, and it is given the search string.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.os.Handler;
import android.widget.RelativeLayout;

import biz.AR;
import biz.AR;
import biz.AR;

import com.obtatec.aora.market.gui.main.MarketBaseFragment;
import com.obtatec.aora.market.gui.main.OnLoadData;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener.setOnScrollToEndListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.net.SearchResultNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LenjoySearchResultFragment extends MarketBaseFragment implements OnLoadData {
	private List<AppInfo> appInfos;
	private MarketListView listView;
	private LenjoyInstalledAdapter adapter;
	private Handler handler = null;
	private LoadMoreView loadMoreView = null;
	private List<AppInfo> moreAppInfos;
	/**
	 * Stays empty when the no-argument constructor is used.
	 */
	private String searchStr = "";

	private static final int LOAD_DATA_COUNT = 20;
    private static final int FIRST_LOAD_DATA = 1;
    private static final int LOAD_MORE_DATA = 2;
	
	
	public LenjoySearchResultFragment() {
	}

	public LenjoySearchResultFragment(Handler handler,String searchStr){
		this.handler = handler;
		this.searchStr = searchStr;
    }
	@Override
	protected boolean initData(Integer... params) {
		switch (params[0]) {
		case FIRST_LOAD_DATA:
			// params[1] is 0 here because the first load and tryAgain both pass 0.
			appInfos = SearchResultNet.getSearchResultList(searchStr, params[1], LOAD_DATA_COUNT);
            if (appInfos == null) {
                return false;
            }
			break;
		case LOAD_MORE_DATA:
			if(moreAppInfos != null){
				moreAppInfos = null;
			}
			// Offset equals the rows already shown, e.g. 40 after two full pages.
			moreAppInfos = SearchResultNet.getSearchResultList(searchStr, params[1], LOAD_DATA_COUNT);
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
		setCenterView(AR.layout.lenjoy_search_fragment_layout);
		listView = (MarketListView)parentLayout.findViewById(AR.id.lenjoy_search_listview);
		 // Reaching the end of the list calls the guarded loadMoreData.
		 listView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true, new setOnScrollToEndListener() {
				@Override
				public void loadMoreWhenScrollToEnd() {
					loadMoreData();
				}
			}));
		loadMoreView = new LoadMoreView(getActivity()) {
            @Override
            public void tryAgain() {
            	loadMoreData();
            }
        };
        // Mode plus offset 0; initData reads both values.
        doLoadData(FIRST_LOAD_DATA,0);
	}

	@Override
	protected void refreshView(boolean isSue, Integer... params) {
		switch (params[0]) {
		case FIRST_LOAD_DATA:
			 if (isSue) {
	                if (!appInfos.isEmpty()) {
	                    if (appInfos.size() < LOAD_DATA_COUNT) {
	                        loadingDataEnd = true;
	                        listView.addLoadEndView(getActivity());
	                    } else {
	                        listView.addFooterView(loadMoreView, null, false);
	                    }
	                } else {
	                    // For an empty result the error view is shown, yet the code below still
	                    // sets an adapter over the empty list.
	                    showErrorView(AR.drawable.no_download_task, "未能搜索到...", false);
	                }
	                adapter = new LenjoyInstalledAdapter(getActivity(), appInfos, handler);
	                // The adapter receives the query along with the results.
	                adapter.setSearchStr(searchStr);
	                listView.setAdapter(adapter);
	            } else {
	                showErrorView();
	            }
			break;
		case LOAD_MORE_DATA:
			if (isSue) {
                appInfos.addAll(moreAppInfos);
                adapter.notifyDataSetChanged();
                // E.g. a page of 7 after 20 rows gives 27 in all and switches the footer to the
                // end view.
                if (moreAppInfos.size() < LOAD_DATA_COUNT) {
                    loadingDataEnd = true;
                    listView.removeFooterView(loadMoreView);
                    listView.addLoadEndView(getActivity());
                }
            } else {
                loadMoreView.showTryAgainButton(true);
            }
			// Cleared after success or failure so a later scroll can load again; after a failure,
			// the showing retry button still blocks loadMoreData.
			loadingData = false;
			break;
		}
	}

	@Override
	protected void setDataAgain() {
		
	}

	@Override
	protected void tryAgain() {
		// Retries from offset 0 with the same query.
		doLoadData(FIRST_LOAD_DATA,0);
	}
	private void loadMoreData() {
        // Requires rows, no load in flight, no end reached and no retry button showing.
        if(!appInfos.isEmpty()&&!loadingData &&!loadingDataEnd &&!loadMoreView.isShowTryAgain()){
            loadingData = true;
            doLoadData(LOAD_MORE_DATA,appInfos.size());
        }
    }
	/**
	 * Empty; loading starts from initView instead of page selection.
	 */
	@Override
	public void onLoadData() {
		
	}

}

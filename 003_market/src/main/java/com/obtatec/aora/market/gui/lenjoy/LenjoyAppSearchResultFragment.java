/*
 * Shows paged search results for one query, fetched 20 at a time through SearchResultNet. initView
 * wires a scroll-to-end listener and a load-more footer, then requests the first page. initData
 * fetches a page into a field, and refreshView applies that field to the list; both read a mode
 * constant from params[0], and initData also reads a start offset from params[1]. The inherited
 * loadingData and loadingDataEnd flags gate later page requests. The constructor's handler is
 * passed on to the list adapter.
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

public class LenjoyAppSearchResultFragment extends MarketBaseFragment implements OnLoadData{

	private String searchStr = "";
	private MarketListView listView;
	private Handler handler;
	private List<AppInfo> appInfos;
	private LenjoyAppInstalledAdapter adapter;
	private List<AppInfo> moreAppInfos;
	private LoadMoreView loadMoreView = null;
	private static final int LOAD_DATA_COUNT = 20;
	private static final int FIRST_LOAD_DATA = 1;
	private static final int LOAD_MORE_DATA = 2;
	
	public LenjoyAppSearchResultFragment() {
	}

	public LenjoyAppSearchResultFragment(Handler handler, String searchStr){
		this.handler = handler;
		this.searchStr = searchStr;
	}
	
	@Override
	protected void setDataAgain() {
		
	}
	
	@Override
	public void onLoadData() {
		
	}

	@Override
	protected boolean initData(Integer... params) {
		// Only a null result counts as failure; an empty list still succeeds, so refreshView can
		// show the no-results view.
		switch (params[0]) {
		case FIRST_LOAD_DATA:
			appInfos = SearchResultNet.getSearchResultList(searchStr, params[1], LOAD_DATA_COUNT);
			if(appInfos == null){
				return false;
			}
			break;
		case LOAD_MORE_DATA:
			if(moreAppInfos != null){
				moreAppInfos = null;
			}
			moreAppInfos = SearchResultNet.getSearchResultList(searchStr, params[1], LOAD_DATA_COUNT);
			if(moreAppInfos == null){
				return false;
			}
			break;

		default:
			break;
		}
		return true;
	}

	private void loadMoreData(){
		// Requests the next page only when the list is non-empty, no request is in flight, the end
		// has not been reached and the footer is not showing its retry button. The current item
		// count is the offset, so after one full page of 20 the next request starts at 20.
		if(!appInfos.isEmpty() && !loadingData && !loadingDataEnd
				&& !loadMoreView.isShowTryAgain()){
			loadingData = true;
			doLoadData(LOAD_MORE_DATA, appInfos.size());
		}
	}

	@Override
	protected void initView(RelativeLayout rootView) {
		setTitleBarViewVisibility(false);
		setCenterView(AR.layout.lenjoy_search_fragment_layout);
		listView = (MarketListView) rootView.findViewById(AR.id.lenjoy_search_listview);
		LoadMoreScrollListener listener = new LoadMoreScrollListener(    
				ImageLoader.getInstance(), true, true, new LoadMoreScrollListener.setOnScrollToEndListener() {    
			@Override    
			public void loadMoreWhenScrollToEnd() {
				loadMoreData();
			}
		});
		listView.setOnScrollListener(listener);
		loadMoreView = new LoadMoreView(getActivity()){

			@Override
			public  void tryAgain() {
				loadMoreData();
			};
		};
		doLoadData(FIRST_LOAD_DATA, 0);
	}

	@Override
	protected void refreshView(boolean isLoadSuccess, Integer... params) {
		switch (params[0]) {
		case FIRST_LOAD_DATA:
			if(isLoadSuccess){
				if(!appInfos.isEmpty()){
					// A first page shorter than 20 means there are no more pages; for example, 12
					// results mark the end and add the end view instead of the load-more footer.
					if(appInfos.size() < LOAD_DATA_COUNT){
						loadingDataEnd = true;
						listView.addLoadEndView(getActivity());
					} else {
						listView.addFooterView(loadMoreView, null, false);
					}
				}else {
					showErrorView(AR.drawable.no_download_task, "未能搜索到...", false);
				}
				adapter = new LenjoyAppInstalledAdapter(getActivity(), appInfos, handler);
				adapter.setSearchStr(searchStr);
				listView.setAdapter(adapter);
			}else {
				showErrorView();
			}
			break;
		case LOAD_MORE_DATA:
			if(isLoadSuccess){
				appInfos.addAll(moreAppInfos);
				adapter.notifyDataSetChanged();
				// A short follow-up page ends paging. For example, with 40 items shown, a page of
				// 7 swaps the load-more footer for the end view, while a full 20 keeps the footer
				// for the next scroll.
				if(moreAppInfos.size() <  LOAD_DATA_COUNT){
					loadingDataEnd = true;
					listView.removeFooterView(loadMoreView);
					listView.addLoadEndView(getActivity());
				}
			}else {
				loadMoreView.showTryAgainButton(true);
			}
			loadingData = false;
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void tryAgain() {
		doLoadData(FIRST_LOAD_DATA, 0);
	}
}

/*
 * Shows the user's gold records as a paged list, fetched from RecordNet 30 rows at a time.
 * initCenterView sets up the list and issues the first load. Scrolling to the end, or tapping
 * retry on the load-more footer, calls loadMoreData, which requests the next page using the
 * current row count as its offset. initData fetches each page and marks the end when a page comes
 * back short. refreshView then attaches the data, swaps the footer between load-more and no-more,
 * or shows the empty or error views.
 */
package com.obtatec.aora.integral.gui.centre;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import biz.AR;

import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.integral.gui.view.PersonFooterView;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.net.RecordNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币记录
 * 
 */
public class GoldRecordActivity extends MarketBaseActivity {
	/**
	 * Accumulates every page loaded so far, and its size is the offset for the next page request.
	 */
	private List<String[]> recordInfos;
	private ListView listView;
	private GoldRecordAdapter adapter;
	private LinearLayout noRecordsLay;
	
	/**
	 * Request codes passed as request[0] through doLoadData to initData and refreshView.
	 * LOAD_DATA_SIZE is both the page size and the short-page threshold.
	 */
	private final int LOAD_DATA_FIRST = 1;
	private final int LOAD_DATA_MORE = 2;
	private final int LOAD_DATA_SIZE = 30;
	
	/**
	 * Holds the latest page between initData and refreshView, which appends it to recordInfos.
	 */
	private List<String[]> moreRecordInfos;
	private PersonFooterView footerView;
	private LoadMoreView loadMoreView;
	/**
	 * Set once a page returns fewer than LOAD_DATA_SIZE rows, and from then on loadMoreData issues
	 * no more requests.
	 */
	private boolean loadingDataEnd;
	
	@Override
	protected void initCenterView() {
		recordInfos = new ArrayList<String[]>();
		titleBarView.setTitle(getString(AR.string.gold_record));
		setCenterView(AR.layout.exchange_record_activity);
		listView = (ListView)findViewById(AR.id.exchange_recored_listview);
		adapter = new GoldRecordAdapter(this, recordInfos);
		noRecordsLay = (LinearLayout) findViewById(AR.id.no_exchange_record_lay);
		footerView = new PersonFooterView(this);
		footerView.setFooterText(getResources().getString(AR.string.no_more_get_record));
		loadMoreView = new LoadMoreView(this){
			
			@Override
			public void tryAgain() {
				loadMoreData();
			}
		};
		listView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(),
	            true, true, new LoadMoreScrollListener.setOnScrollToEndListener() {
					
					@Override
					public void loadMoreWhenScrollToEnd() {
						loadMoreData();
					}
				}));
		doLoadData(LOAD_DATA_FIRST);
	}
	
	private void loadMoreData() {
		//当列表数据不为空，不在加载更多时，上拉滑动才能实现翻页操作
		if(!recordInfos.isEmpty() && !loadingData && !loadingDataEnd
				&& !loadMoreView.isShowTryAgain()){
			// Marks a request as in flight, so a second scroll-to-end is ignored by the check
			// above instead of firing a duplicate page request.
			loadingData = true;
			// The offset is the number of rows already held, e.g. after one full page the next
			// request starts at 30.
			doLoadData(LOAD_DATA_MORE, recordInfos.size());
		}
	}

	@Override
	protected boolean initData(Integer... request) {
		switch(request[0]){
		case LOAD_DATA_FIRST:
			// This local list shadows the field of the same name, so this.recordInfos below is the
			// accumulated list. A null result means the fetch failed and sends refreshView to the
			// error view.
			List<String[]> recordInfos = RecordNet.getGoldRecordInfos(UserStorage.getDefaultUserInfo(this), Build.MODEL, 0, LOAD_DATA_SIZE);
			if(null != recordInfos){
				this.recordInfos.addAll(recordInfos);

				//如果记录数小于 LOAD_DATA_SIZE 个 ，则显示没有更多记录
				if(recordInfos.size() < LOAD_DATA_SIZE){
					loadingDataEnd = true;
				}

			}else{
				return false;
			}
			break;
		case LOAD_DATA_MORE:
			if(moreRecordInfos != null){
				moreRecordInfos = null;
			}

			moreRecordInfos = RecordNet.getGoldRecordInfos(
					UserStorage.getDefaultUserInfo(this), Build.MODEL,
					request[1], LOAD_DATA_SIZE);

			if (null != moreRecordInfos) {

				//如果记录数小于 LOAD_DATA_SIZE 个 ，则显示没有更多记录
				if (moreRecordInfos.size() < LOAD_DATA_SIZE) {
					loadingDataEnd = true;
				}

			} else {
				return false;
			}
			break;
		}
		return true;
	}

	@Override
	protected void refreshView(boolean success, Integer... request) {
		switch(request[0]){
		case LOAD_DATA_FIRST:
			if(success){
				// An empty first page shows the no-records layout instead of the list.
				if(!recordInfos.isEmpty()){
					adapter.setRecordInfos(recordInfos);
					
					//显示加载更多或者没有更多记录
					if (loadingDataEnd) {
						listView.addFooterView(footerView);
					}else{
						listView.addFooterView(loadMoreView);
					}

					// setAdapter comes after addFooterView, which ListView on older Android
					// versions requires.
					listView.setAdapter(adapter);
					noRecordsLay.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.GONE);
					noRecordsLay.setVisibility(View.VISIBLE);
				}
			}else{
				showErrorView();
			}
			break;
		case LOAD_DATA_MORE:
			if (success) {
				if(!moreRecordInfos.isEmpty()){
					if (loadingDataEnd) {
						// A short page replaces the load-more footer with the no-more-records one,
						// e.g. a second page of 12 rows after 30 ends the list at 42.
						listView.removeFooterView(loadMoreView);
						listView.addFooterView(footerView);
					}

					recordInfos.addAll(moreRecordInfos);
					adapter.setRecordInfos(recordInfos);
					adapter.notifyDataSetChanged();
				}
			} else {
				// A failed page keeps the rows already shown and offers a retry on the footer.
				// While that button shows, loadMoreData ignores scroll-to-end.
				loadMoreView.showTryAgainButton(true);
			}
			break;
		}
	}

	@Override
	protected void tryAgain() {
		// Retry after a failed first load reissues the request from offset 0.
		doLoadData(LOAD_DATA_FIRST);
	}

}

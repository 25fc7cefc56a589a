/*
 * Lists apps that grant coins on first install, loading them 20 at a time. initData fetches one
 * page into pageItems, and refreshView appends it to items (the same list the adapter reads) when
 * its load flag is true, or shows an error or a try-again footer. Loads start from onCreate,
 * tryAgain and the scroll-to-end or footer callbacks through loadMoreData, gated by isLoading and
 * isLoadedAll. A receiver registered in initCenterView and unregistered in onDestroy updates an
 * item's install state when an install-finished broadcast names its soft id.
 */
package com.obtatec.aora.market.gui.integral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener.setOnScrollToEndListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.IntegralListInfo;
import com.obtatec.aora.market.net.IntegralNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class IntegralAppListActivity extends MarketBaseActivity{
	private String TAG = IntegralAppListActivity.class.getSimpleName();
	public static final String ACTION_INSTALL_FINISH = "com.obtatec.aora.market.gui.integral.IntegralAppListActivity.installedFinish";
	/**
	 * Extra keys the install-finished broadcast must carry: the app's soft id and whether coins
	 * were granted.
	 */
	public static final String KEY_SOFTID = "softid",KEY_IS_GETCOIN = "isgetcoin"; 
	MarketListView lv;
	IntegralAppListAdapter adapter;
	List<IntegralListInfo> items = new ArrayList<IntegralListInfo>();
	List<IntegralListInfo> pageItems;
	/**
	 * Offset of the next page, kept equal to the number of items already loaded.
	 */
	int startIndex = 0;
	final int loadSize = 20;
	/**
	 * isLoadedAll turns true after a short page; isLoading blocks a second request while one is in
	 * flight.
	 */
	boolean isLoadedAll = false, isLoading = false;
	private LoadMoreView loadMoreView = null;
	private DataCollectInfo action = new DataCollectInfo("", "8", "3", "1", "1");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the first load so a scroll-to-end callback during it does not start another
		// request.
		isLoading = true;
		this.doLoadData();
	}
	
	@Override
	protected boolean initData(Integer... params) {
		// A null result counts as a failed load; a page shorter than loadSize marks the end, e.g.
		// 13 items with loadSize 20.
		List<IntegralListInfo> loadedItems = IntegralNet.getIntegralList(this,startIndex, loadSize);
		if (loadedItems == null)
			return false;
		if (loadedItems.size() < loadSize)
			isLoadedAll = true;
		
		pageItems = loadedItems;
		return true;
	}
	
	
	
	@Override
	protected void refreshView(boolean loadTaskOk, Integer... params) {
		// Cleared here, with the page taken in below, and on failure too, so a failed request does not block later loads.
		isLoading = false;
		if (loadTaskOk) {
			// The list the adapter reads changes only here, on the main thread, just before the notification.
			items.addAll(pageItems);
			// After pages of 20 and 13 items, startIndex becomes 33.
			startIndex = items.size();
			// Once the last page is in, the loading footer is swapped for the list's end view.
			if (isLoadedAll) {
				lv.removeFooterView(loadMoreView);
				lv.addLoadEndView(this);
				adapter.notifyDataSetChanged();
			}
			adapter.notifyDataSetChanged();
		} else {
			// On failure with nothing loaded the full error view replaces the list; with rows
			// already shown only the footer's try-again button appears, and after the last page
			// nothing is shown.
			if (!isLoadedAll) {
				if (items.isEmpty())
					showErrorView();
				else {
					loadMoreView.showTryAgainButton(true);
				}
			}
		}
	}
	
	@Override
	protected void tryAgain() {
		doLoadData();
	}
	

	@Override
	protected void initCenterView() {
		titleBarView.setTitle("安装应用");
		titleBarView.setRightViewVisibility();
		DataCollectManager.addRecord(action, new String[] {});
		// The footer's own retry goes through loadMoreData, so the same guards apply to it.
		loadMoreView = new LoadMoreView(this) {
			@Override
			public void tryAgain() {
				loadMoreData();
			}
		};
		lv = new MarketListView(this);
		lv.setBackgroundColor(getResources().getColor(AR.color.main_bg));
		lv.setDivider(getResources().getDrawable(AR.drawable.divider));
		lv.setFadingEdgeLength(0);
		lv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		lv.setFooterDividersEnabled(false);
		OnScrollListener scrollListener = new LoadMoreScrollListener(ImageLoader.getInstance(), true, true, new setOnScrollToEndListener(){
			@Override
			public void loadMoreWhenScrollToEnd() {
				loadMoreData();
			}
			
		});
		lv.setOnScrollListener(scrollListener);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DLog.i(TAG, "position="+position);
				// Positions at or past items.size() are the footer row and open nothing.
				if (position >= items.size())
					return;
				IntegralListInfo info = items.get(position);
				IntroductionDetailActivity.startIntroductionActivity(IntegralAppListActivity.this, info.getAppInfo(), action.clone());
			}
		});
		
		adapter = new IntegralAppListAdapter(this, items,action.clone());
		// The footer is added before setAdapter, which older Android versions require for ListView
		// footers.
		lv.addFooterView(loadMoreView);
		lv.setAdapter(adapter);
		this.setCenterView(lv);
		
		regReceiver();
	}
	
	private void regReceiver() {
		 IntentFilter filter = new IntentFilter();
		 filter.addAction(ACTION_INSTALL_FINISH);
		 registerReceiver(integralInstalledReceiver, filter);
	}
	
	private void unRegReceiver() {
		unregisterReceiver(integralInstalledReceiver);
	}
	
	BroadcastReceiver integralInstalledReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_INSTALL_FINISH)) {
				String softId = intent.getStringExtra(KEY_SOFTID);
			
				// A missing coin extra counts as coins granted; only the first item with the
				// matching soft id is updated.
				boolean isGetCoin = intent.getBooleanExtra(KEY_IS_GETCOIN, true);
				for(IntegralListInfo info : items) {
					if (info.getAppInfo().getSoftId().equals(softId)) {
						// 1: coins received, 2: installed before
						if (isGetCoin)
							info.setInstallState(1);
						else
							info.setInstallState(2);
						
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	};
	
	/**
	 * Each guard skips the request: everything loaded, a load already running, or the footer
	 * waiting for the user to press try again.
	 */
	private void loadMoreData() {
		if (items == null || isLoadedAll) {
			return;
		}
		if (isLoading) {
			return;
		}
		if (loadMoreView.isShowTryAgain()) {
			return;
		}
		isLoading = true;
		adapter.notifyDataSetChanged();
		doLoadData();
	}
	
	@Override
	protected void onDestroy() {
		// The receiver and the adapter's listeners are released before the base class tears the
		// activity down.
		unRegReceiver();
		if (adapter != null) {
			adapter.unregisterListener();
		}
		super.onDestroy();
	}
}

/*
 * Shows a paged list of featured entries fetched through LenjoyNet ten at a time, sending the
 * device model and the default user's name and type flag with each request. initCenterView records
 * a data-collection entry, wires item clicks, the scroll-to-end listener and the load-more footer,
 * then requests the first page. initData fetches into a field, and refreshView applies it to the
 * list. onActivityResult folds comment and praise changes for one list position back into the
 * shown item.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import biz.AR;
import biz.AR;
import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener.setOnScrollToEndListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.LenjoyInfo;
import com.obtatec.aora.market.net.LenjoyNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LenjoyBoutiqueActivity extends MarketBaseActivity{
	private MarketListView listView;
	private List<LenjoyInfo> lenjoyInfos;
	private List<LenjoyInfo> moreLenjoyInfos;
	private LoadMoreView loadMoreView = null;
	private static final int LOAD_DATA_COUNT = 10;
	private static final int FIRST_LOAD_NETWORK_DATA = 1;
	private static final int LOAD_MORE_DATA = 2;
	private DataCollectInfo datainfo = null;
	private LenjoyBoutiqueAdapter adapter;
	
	/**
	 * Starts this screen with the given collect info stored under the DATACOLLECT_INFO extra.
	 */
	public static void startLenjoyBoutiqueActivity(Context context, DataCollectInfo datainfo){
		Intent intent = new Intent();
		intent.setClass(context, LenjoyBoutiqueActivity.class);
		intent.putExtra("DATACOLLECT_INFO", datainfo);
		context.startActivity(intent);
	}
	
	@Override
	protected void initCenterView() {
		datainfo = DataCollectManager.getCollectInfo(LenjoyBoutiqueActivity.this);
		DataCollectManager.addRecord(datainfo);
		titleBarView.setTitle("精华乐享");
		titleBarView.setRightViewVisibility();
		setCenterView(AR.layout.lenjoy_boutique_layout);
		listView = (MarketListView) this.findViewById(AR.id.lenjoy_boutique_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Type 0 opens the list detail screen and any other type opens the single-app
				// detail screen; both receive the entry id as a string, the collect info and the
				// tapped position.
				if(lenjoyInfos.get(position).getType() == 0){
					LenjoyAppListDetailActivity.startLenjoyAppListDetail(LenjoyBoutiqueActivity.this, lenjoyInfos.get(position).getId()+"", false, datainfo, position);
				}else {
					LenjoyAppDetailActivity.startLenjoyAppDetail(LenjoyBoutiqueActivity.this, lenjoyInfos.get(position).getId()+"", false, datainfo, position);
				}
			}
		});
		
		LoadMoreScrollListener listener = new LoadMoreScrollListener(    
				ImageLoader.getInstance(), true, true, new LoadMoreScrollListener.setOnScrollToEndListener() {    
			@Override    
			public void loadMoreWhenScrollToEnd() {
				loadMoreData();
			}
		});
		listView.setOnScrollListener(listener);
		loadMoreView = new LoadMoreView(LenjoyBoutiqueActivity.this){
			@Override
			public  void tryAgain() {
				loadMoreData();
			};
		};
		doLoadData(FIRST_LOAD_NETWORK_DATA);
	}
	
	@Override
	protected boolean initData(Integer... params) {
		int loadDataType = params[0];
		UserInfo userInfo = UserStorage.getDefaultUserInfo(LenjoyBoutiqueActivity.this);
		switch (loadDataType) {
		case FIRST_LOAD_NETWORK_DATA:
			// The first page always starts at offset 0; a null result is failure, while an empty
			// list is success.
			lenjoyInfos = LenjoyNet.getLenjoyBoutiqueList(0, LOAD_DATA_COUNT, Build.MODEL, userInfo.getUSER_NAME(), userInfo.getUSER_TYPE_FLAG()+"");
			if(lenjoyInfos == null){
				return false;
			}
			break;
		case LOAD_MORE_DATA:
			if(moreLenjoyInfos != null){
				// Clearing the previous page does not touch the shown list, because refreshView
				// already copied its elements into lenjoyInfos with addAll.
				moreLenjoyInfos.clear();
				moreLenjoyInfos = null;
			}
			moreLenjoyInfos = LenjoyNet.getLenjoyBoutiqueList(params[1], LOAD_DATA_COUNT,Build.MODEL, userInfo.getUSER_NAME(), userInfo.getUSER_TYPE_FLAG()+"");
			if(moreLenjoyInfos == null){
				return false;
			}
			break;

		default:
			break;
		}
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DLog.i("devtag", "有接收到回调事件onActivityResult()");
		// Only results carrying this exact code update the list; any other result goes straight to
		// the superclass.
		if(resultCode==10001000){
			int position = data.getIntExtra("POSITION", 0);
			int commentCount = data.getIntExtra("COMMENT_COUNT", 0);
			boolean isPraise = data.getBooleanExtra("IS_PRAISE", false);
			boolean isBadPraise = data.getBooleanExtra("IS_BAD_PRAISE", false);
			
			// POSITION defaults to 0 when absent. The comment count is replaced, while each praise
			// or bad-praise flag adds one to the stored count: 5 becomes 6, and 0 becomes 1.
			lenjoyInfos.get(position).setCommentCount(commentCount);
			
			if(isPraise){
				lenjoyInfos.get(position).setPraise(true);
				if(lenjoyInfos.get(position).getPraiseCountInt() != 0){
					lenjoyInfos.get(position).setPraiseCountInt(1+lenjoyInfos.get(position).getPraiseCountInt());
				}else {
					lenjoyInfos.get(position).setPraiseCountInt(1);
				}
			}
			
			if(isBadPraise){
				lenjoyInfos.get(position).setBadPraise(true);
				if(lenjoyInfos.get(position).getBadCount() != 0){
					lenjoyInfos.get(position).setBadCount(1+lenjoyInfos.get(position).getBadCount());
				}else {
					lenjoyInfos.get(position).setBadCount(1);
				}
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadMoreData(){
		// Uses the same gate as the search list: a non-empty list, no request in flight, no end
		// reached and no retry button showing. The item count is the next offset, e.g. 10 after
		// the first full page.
		if(!lenjoyInfos.isEmpty() && !loadingData && !loadingDataEnd
				&& !loadMoreView.isShowTryAgain()){
			loadingData = true;
			doLoadData(LOAD_MORE_DATA, lenjoyInfos.size());
		}
	}

	@Override
	protected void refreshView(boolean isLoadSuccess, Integer... params) {
		switch (params[0]) {
		case FIRST_LOAD_NETWORK_DATA:
			if(isLoadSuccess){
				if(!lenjoyInfos.isEmpty()){
					// Fewer than 10 entries on the first page means there are no further pages, so
					// the end view is used instead of the load-more footer.
					if(lenjoyInfos.size() < LOAD_DATA_COUNT){
						loadingDataEnd = true;
						listView.addLoadEndView(this);
					} else {
						listView.addFooterView(loadMoreView, null, false);
					}
					adapter = new LenjoyBoutiqueAdapter(this, lenjoyInfos, datainfo);
					listView.setAdapter(adapter);
				}else {
					showErrorView(AR.drawable.no_update_apps, "还没有精品乐享喔,革命还未成功同志还需努力~", false);
				}
			}else {
				showErrorView();
			}
			break;
		case LOAD_MORE_DATA:
			if(isLoadSuccess){
				lenjoyInfos.addAll(moreLenjoyInfos);
				adapter.notifyDataSetChanged();
				// A page under 10 ends paging; for example, 3 new entries after 20 swap the footer
				// for the end view.
				if(moreLenjoyInfos.size() <  LOAD_DATA_COUNT){
					loadingDataEnd = true;
					listView.removeFooterView(loadMoreView);
					listView.addLoadEndView(this);
				}
			}else {
				loadMoreView.showTryAgainButton(true);
			}
			loadingData = false;
			break;
		default:
			break;
		}
		// Hides the loading view after every mode, whether it succeeded or failed.
		loadingView.setVisibility(View.GONE);
	}
	
	@Override
	protected void tryAgain() {
		super.tryAgain();
		doLoadData(FIRST_LOAD_NETWORK_DATA);
	}
}

/*
 * Shows a paged list of apps grouped under group names, with every group kept expanded, loading
 * LOAD_DATA_COUNT groups per request from FirstNet. initCenterView builds the views and starts the
 * first load; initData fetches a page for a request code and refreshView applies it, both
 * switching on the same code passed to doLoadData. groupList and childrenList are shared by
 * reference with the adapter, so fillData appending to them followed by notifyDataSetChanged is
 * enough to show a new page. Scrolling to the end or retrying from the footer calls loadMoreData,
 * which asks for the page after the last loaded group name.
 */
package com.obtatec.aora.market.gui.first;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketExpandListView;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.net.FirstNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirstActivity extends MarketBaseActivity{
	private MarketExpandListView listView=null;
	private FirstListAdapter adapter=null;
	private Map<String, Object> firstDatas=null;
	private Map<String, Object> moreDatas=null;
	private List<String> groupList=null;
	private List<List<AppInfo>> childrenList=null;
	private LoadMoreView loadMoreView=null;
	/**
	 * Set by fillData after each page; it becomes false once a page brings fewer than
	 * LOAD_DATA_COUNT groups, and that swaps the load-more footer for the end view.
	 */
	private boolean isHaveMoreData=true;
	/**
	 * Groups asked for per request, and also the threshold fillData uses to decide whether more
	 * pages exist.
	 */
	private static final int LOAD_DATA_COUNT=5;
	private static final int LOAD_DATA = 0;
	private static final int LOAD_MORE_DATA = 1;
	private DataCollectInfo datainfo = null;
	/**
	 * Read from the TYPE extra and passed to every FirstNet request, first page and later pages
	 * alike.
	 */
	private int type = 0;

	@Override
	protected void initCenterView() {
		titleBarView.setTitle("首发");
		setCenterView(AR.layout.first_fragment_layout);
		listView=(MarketExpandListView) findViewById(AR.id.first_fragment_listview);
		listView.setOnScrollListener(new LoadMoreScrollListener(
				ImageLoader.getInstance(), 
				true, 
				true, 
				new LoadMoreScrollListener.setOnScrollToEndListener(){
					@Override
					public void loadMoreWhenScrollToEnd() {
						DLog.i("devlog", "滑动底了,加载更多");
						loadMoreData();
					}
					
				}));
		// Footer row; its retry action re-runs the load-more request rather than the first load.
		loadMoreView=new LoadMoreView(this){
			@Override
			public void tryAgain() {
				loadMoreData();
			}
			
		};
		groupList=new ArrayList<String>();
		childrenList=new ArrayList<List<AppInfo>>();
		datainfo = DataCollectManager.getCollectInfo(this);
		// The adapter gets the same list objects, not copies, so later addAll calls in fillData
		// are what it displays.
		adapter=new FirstListAdapter(this,groupList,childrenList,datainfo);
		// Returning true consumes group clicks so groups cannot be collapsed; together with the
		// expandGroup loops in refreshView, every group stays open.
		listView.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		listView.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id)
			{
				// Indexes line up with the adapter's rows because both read the same childrenList.
				IntroductionDetailActivity.startIntroductionActivity(FirstActivity.this, childrenList.get(groupPosition).get(childPosition), datainfo);
				return false;
			}
		});
		Intent intent = getIntent();

		type = intent.getIntExtra("TYPE", 0);
		doLoadData(LOAD_DATA);
	}
	

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.unregisterListener();
		}
		super.onDestroy();
	}
	
	@Override
	protected void tryAgain() {
		doLoadData(LOAD_DATA);
	}


	@Override
	protected boolean initData(Integer... params) {
		switch (params[0]) {
		case LOAD_DATA:
			// The first request starts from "0"; a result with an empty group_name list counts as
			// a failure so the error view is shown.
			firstDatas=FirstNet.getFirstPublishList("0", LOAD_DATA_COUNT, type);
			if (firstDatas!=null) {
				return ((List<String>)firstDatas.get("group_name")).size()==0?false:true;
			}
			return false;
		case LOAD_MORE_DATA:
			// The previous page's map is cleared and dropped before the next fetch replaces it.
			if (moreDatas!=null) {
				moreDatas.clear();
				moreDatas=null;
			}
			// The last loaded group name is sent as the starting point, so each page follows the
			// groups already shown.
			moreDatas=FirstNet.getFirstPublishList(groupList.get(groupList.size()-1), LOAD_DATA_COUNT, type);
			if (moreDatas!=null) {
				// Any non-null result counts as success here, even an empty one, unlike the first
				// load.
				return true;
			}
			return false;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void refreshView(boolean loadDataResult, Integer... params) {
		switch (params[0]) {
		case LOAD_DATA:
			if (loadDataResult) {
				fillData(firstDatas);
				if (firstDatas.isEmpty()) {
					showErrorView(AR.drawable.net_error, "无数据返回", false);
					return;
				}
				// The footer is added before setAdapter is called.
				if (isHaveMoreData) {
					listView.addFooterView(loadMoreView,null,false);
				}else {
					loadingDataEnd=true;
					listView.addLoadEndView(this);
				}
				listView.setAdapter(adapter);
				for (int i = 0, count = adapter.getGroupCount(); i < count; i++) {
					listView.expandGroup(i);
				}
			}else {
				showErrorView();
			}
			break;
		case LOAD_MORE_DATA:
			if (loadDataResult) {
				fillData(moreDatas);
				if (moreDatas.isEmpty()) {
					DLog.i("devlog", "更多首发数据获取为空");
					return;
				}
				// A short page means the end was reached: loadingDataEnd blocks further
				// loadMoreData calls and the footer is replaced by the end view.
				if (!isHaveMoreData) {
					loadingDataEnd=true;
					listView.removeFooterView(loadMoreView);
					listView.addLoadEndView(this);
				}
				adapter.notifyDataSetChanged();
				for (int i = 0, count = adapter.getGroupCount(); i < count; i++) {
					listView.expandGroup(i);
				}
			}else {
				// While the retry button shows, loadMoreData skips scroll-triggered loads.
				loadMoreView.showTryAgainButton(true);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Appends groups and their child lists in the same order, so groupList index i always matches
	 * childrenList index i; e.g. a page of 3 groups sets isHaveMoreData false, while 5 sets it
	 * true.
	 */
	private void fillData(Map<String, Object> moreDatas) {
		List<String> group= (List<String>) moreDatas.get("group_name");
		
		if(group.size() < LOAD_DATA_COUNT )
			isHaveMoreData = false;
		else
			isHaveMoreData = true;
		
		List<List<AppInfo>> children=(List<List<AppInfo>>) moreDatas.get("items");
		groupList.addAll(group);
		childrenList.addAll(children);
	}

	private void loadMoreData() {
		// Runs only after a first page exists, when no load is in progress and the end has not
		// been reached.
		if (!firstDatas.isEmpty()&&!loadingData&&!loadingDataEnd) {
			DLog.i("devlog", "加载更多数据......");
			if (!loadMoreView.isShowTryAgain()) {
				// loadingData is set before the request starts so repeated scroll-end events do
				// not queue more loads.
				loadingData=true;
				doLoadData(LOAD_MORE_DATA);
			}
		}
	}
	/**
	 * Starts the screen with the given type in the TYPE extra, which initCenterView reads.
	 */
	public static void startFirst(Context context,String imageUrl,int type){
		Intent intent=new Intent(context, FirstActivity.class);
		intent.putExtra("TYPE", type);
		context.startActivity(intent);
	}
	
	
	
}

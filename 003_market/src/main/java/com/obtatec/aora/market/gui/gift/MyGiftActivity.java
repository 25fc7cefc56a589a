/*
 * Shows the current user's claimed gifts in pages of 20, or an empty-state layout when there are
 * none. initCenterView reads the IsFromInteger extra, builds the list and load-more footer, and
 * requests the first page. loadMoreData asks for later pages at an offset equal to the number of
 * items already held. initData fetches each page with GiftNet, appends it to myGiftInfos and saves
 * every item in GiftDataManager. refreshView switches on the same request code to show the list,
 * the footer or the empty state, and onRestart rebuilds the list from the store so gifts claimed
 * elsewhere appear on return.
 */
package com.obtatec.aora.market.gui.gift;

import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener.setOnScrollToEndListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.GiftInfo;
import com.obtatec.aora.market.net.GiftNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyGiftActivity extends MarketBaseActivity{
    /**
     * Page size. Any page shorter than this ends paging.
     */
    private final int LOAD_SIZE = 20;
    private final int LOAD_DATA_FIRST = 1;
    private final int LOAD_DATA_MORE = 2;
    
	private MarketListView listView;
	private MyGiftListAdapter adapter;
	private List<GiftInfo> myGiftInfos;
	private List<GiftInfo> moreMyGiftInfos;
	private UserInfo userInfo;
	private LinearLayout noGiftLayout;
	private Button allGiftsBtn;
	private boolean isFromInteger = false; //判断是否来自积分的入口
    private LoadMoreView loadMoreView = null; //加载更多的View
    private boolean loadingDataEnd = false;  //是否已没有更多数据
    private DataCollectInfo datainfo = null; //数据统计的实体类
    
    /**
     * No request is made before the first page has items, while one is running, after the end, or
     * while try-again is showing. Example: while holding 20 items, the next request starts at
     * offset 20.
     */
    private void loadMoreData(){
        if (!myGiftInfos.isEmpty() && !loadingData && !loadingDataEnd &&
                !loadMoreView.isShowTryAgain()) {
            loadingData = true;
            doLoadData(new Integer[] {LOAD_DATA_MORE, myGiftInfos.size()});//取出下一页数据
        }  
    }

	@Override
	protected void initCenterView() {
	    datainfo = DataCollectManager.getCollectInfo(this);
        DataCollectManager.addRecord(datainfo, new String[] {});
		
		//判断是否是来自积分入口
		if(this.getIntent().getBooleanExtra("IsFromInteger", false)){
		    isFromInteger = true;
		}
		
		titleBarView.setTitle("我的礼包");
		titleBarView.setRightViewVisibility();
		myGiftInfos = new ArrayList<GiftInfo>();
		userInfo = UserStorage.getDefaultUserInfo(this);
		setCenterView(AR.layout.my_gift_list_activity);
		listView = (MarketListView) findViewById(AR.id.my_gift_listview);
		// The adapter holds this same list object, so items appended in initData show up after
		// notifyDataSetChanged.
		adapter = new MyGiftListAdapter(this, myGiftInfos);
		noGiftLayout = (LinearLayout) findViewById(AR.id.no_gifts_lay);
		allGiftsBtn = (Button) findViewById(AR.id.go_to_all_gifts_btn);
		allGiftsBtn.setOnClickListener(allGiftsBtnClickListener);
		
		listView.setOnScrollListener(new LoadMoreScrollListener(
                ImageLoader.getInstance(), true, true, new setOnScrollToEndListener() {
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
        doLoadData(new Integer[]{LOAD_DATA_FIRST});
	}
	
	private OnClickListener allGiftsBtnClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View arg0) {
            // A clone of the collect info is passed on instead of this screen's own instance.
            GiftListActivity.startGiftListActivity(MyGiftActivity.this, datainfo.clone());
        }
    };

	@Override
	protected boolean initData(Integer... location) {
		switch (location[0]) {
			case LOAD_DATA_FIRST: //加载第一页数据
				// This local list shadows the field of the same name, which is reached as
				// this.myGiftInfos.
				List<GiftInfo> myGiftInfos = GiftNet.getMyGiftInfos(userInfo.getUSER_NAME(), userInfo.getUSER_TYPE_FLAG(), 
				        Build.MODEL, 0, LOAD_SIZE);
				if(myGiftInfos == null){
					return false;
				}else{
				    // An empty but non-null result still returns true. myGiftInfos stays empty, so
				    // the empty layout is shown, and loadingDataEnd stays false.
				    if(!myGiftInfos.isEmpty()){
				        this.myGiftInfos.addAll(myGiftInfos);
                        if(myGiftInfos.size() < LOAD_SIZE){
                            loadingDataEnd = true;
                        }
                        // Every item here is a claimed gift, so all of them are saved to the store
                        // with no isGotGift check.
                        for (GiftInfo giftInfo : myGiftInfos) { //保存已领取的库里面
                            GiftDataManager.getInstace().addGiftInfo(giftInfo);
                        }
                    }
				    return true;
				}
			case LOAD_DATA_MORE: //加载更多数据
			    if(moreMyGiftInfos!=null){
			        moreMyGiftInfos = null;
			    }
			    // location[1] is the item count captured when loadMoreData ran.
			    moreMyGiftInfos = GiftNet.getMyGiftInfos(userInfo.getUSER_NAME(), userInfo.getUSER_TYPE_FLAG(), 
                        Build.MODEL,  location[1], LOAD_SIZE);
			    if(moreMyGiftInfos == null){
                    return false;
                }else{
                    // Example: a page of 7 items is below 20, so no further page is requested.
                    if(moreMyGiftInfos.size() < LOAD_SIZE){
                        loadingDataEnd = true;
                    }
                    // New items are appended here, so refreshView only has to update the footer
                    // and redraw.
                    if(!moreMyGiftInfos.isEmpty()){
                        this.myGiftInfos.addAll(moreMyGiftInfos);
                        for (GiftInfo giftInfo : moreMyGiftInfos) { //保存已领取的库里面
                            GiftDataManager.getInstace().addGiftInfo(giftInfo);
                        }
                    }
                    return true;
                } 
		}
		return true;
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
	    // The paged results are replaced by the store's contents. Row order follows the map's
	    // iteration order.
	    myGiftInfos.clear();
	    Map<Integer, GiftInfo> hadGiftInfos = GiftDataManager.getInstace().getHadGiftInfos();
	    for(Map.Entry<Integer, GiftInfo> entry : hadGiftInfos.entrySet()){
	        GiftInfo giftInfo = entry.getValue();
	        myGiftInfos.add(giftInfo);
	    }
	    if(!myGiftInfos.isEmpty()){
	        adapter.setMyGiftInfos(myGiftInfos);
            // If the first load found no gifts, no adapter was ever set. For example, the user
            // opens all gifts from the empty state, claims one and comes back; the list then gets
            // its adapter here, with no footer.
            if(listView.getAdapter()==null){
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
	        noGiftLayout.setVisibility(View.GONE);
	        listView.setVisibility(View.VISIBLE);
	    }else {
	        listView.setVisibility(View.GONE);
            noGiftLayout.setVisibility(View.VISIBLE);
        }
	}

	@Override
	protected void refreshView(boolean result, Integer... location) {
		switch (location[0]) {
			case LOAD_DATA_FIRST:
				if (result) {
					loadingView.setVisibility(View.GONE);
					if(!myGiftInfos.isEmpty()){
					    noGiftLayout.setVisibility(View.GONE);
				        adapter.setMyGiftInfos(myGiftInfos);
				        if(!loadingDataEnd){
				            // The footer is added before setAdapter so that older ListView
				            // versions accept it.
				            listView.addFooterView(loadMoreView);
				        } else {
				            listView.addLoadEndView(this);
				        }
				        listView.setAdapter(adapter);
				    } else {
				        listView.setVisibility(View.GONE);
				        /*
				         * 当从积分那边进入的时候才出现“查看领取很多礼包”按钮
				         */
				        if(!isFromInteger){
                            allGiftsBtn.setVisibility(View.GONE);
                        }else{
                            allGiftsBtn.setVisibility(View.VISIBLE);
                        }
				        noGiftLayout.setVisibility(View.VISIBLE);
				    }
				} else {
				    showErrorView();
				}
				break;
			case LOAD_DATA_MORE:
			    if(result){
			        if(!myGiftInfos.isEmpty()){
	                    // At the end, the load-more footer is replaced by the end view before the
	                    // redraw.
	                    if(loadingDataEnd){
	                        listView.removeFooterView(loadMoreView);
	                        listView.addLoadEndView(this);
	                    }
	                    adapter.setMyGiftInfos(myGiftInfos);
	                    adapter.notifyDataSetChanged();
	                }
                }else{
                    // While this button is showing, loadMoreData ignores scroll-to-end events.
                    loadMoreView.showTryAgainButton(true);
                }
			    break;
		}

	}

	@Override
	protected void tryAgain() {
	    // After a failure, the first-page load is retried.
	    doLoadData(new Integer[]{LOAD_DATA_FIRST});
	}
}

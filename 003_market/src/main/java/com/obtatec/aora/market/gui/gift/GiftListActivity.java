/*
 * Shows a paged list of all gifts, 20 per request, and opens a gift's details when an item is
 * tapped. initCenterView builds the title bar, list, scroll listener and load-more footer, then
 * requests the first page. Scrolling to the end or tapping try-again calls loadMoreData, which
 * asks for the next page at an offset equal to the number of items already shown. The request code
 * in location[0] picks the branch in both initData and refreshView: initData fetches a page and
 * records claimed gifts in GiftDataManager, and refreshView updates the list and footer. giftInfos
 * is the same list object the adapter holds, so new items appear once the adapter is notified.
 */
package com.obtatec.aora.market.gui.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.util.PortraitUtil;
import com.obtatec.aora.integral.util.Util;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener.setOnScrollToEndListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.GiftInfo;
import com.obtatec.aora.market.net.BoutiqueGameNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GiftListActivity extends MarketBaseActivity{
    /**
     * Page size. A first page shorter than this is taken as the last page.
     */
    private static final int LOAD_DATA_COUNT = 20;
    /**
     * Request codes carried in location[0] of every doLoadData call.
     */
    private static final int LOAD_FIRST_DATA = 1;
    private static final int LOAD_MORE_DATA = 2;
    private MarketListView listView;
    private GiftListAdapter adapter;
    private List<GiftInfo> giftInfos;
    private List<GiftInfo> moreGiftInfos;
    
    private LoadMoreView loadMoreView = null; //加载更多的View
    private boolean loadingDataEnd = false;  //是否已没有更多数据
    private DataCollectInfo datainfo = null;
    
    @Override
    protected void initCenterView(){
        datainfo = DataCollectManager.getCollectInfo(this);
        datainfo.setType("12");
        DataCollectManager.addRecord(datainfo, new String[]{});
        setTitleBarViewVisibility(true);
        //从右面进入
        TextView textView = new TextView(this);
        textView.setText("我的礼包");
        textView.setTextColor(getResources().getColor(AR.color.gray));
        textView.setPadding(0, 0, 30, 0);
        // Opens MyGiftActivity only when the tap is not a fast repeat and Util.isOfficialUserInfo
        // accepts the current user; otherwise the tap does nothing.
        textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!PortraitUtil.isFastDoubleClick()){
					if(Util.isOfficialUserInfo(GiftListActivity.this)){
						Intent intent = new Intent(GiftListActivity.this, MyGiftActivity.class);
						startActivity(intent);
					}
				}
			}
		});
        titleBarView.setRightView(textView);
        titleBarView.setTitle(getString(AR.string.all_gifts));
        
		setCenterView(AR.layout.gift_list_activity);
		listView = (MarketListView) findViewById(AR.id.gift_listview);
		giftInfos = new ArrayList<GiftInfo>();
		// The adapter keeps a reference to this same list object, so items appended to giftInfos
		// show up after notifyDataSetChanged.
		adapter = new GiftListAdapter(this, giftInfos);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    // position indexes giftInfos directly. This works because the footer comes after
			    // the last item and is added as not selectable.
			    GiftDetailsActivity.startGiftDetailsActivity(GiftListActivity.this, 
			            giftInfos.get(position), datainfo);
			}
		});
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
		doLoadData(new Integer[]{LOAD_FIRST_DATA});
    }
    
    /**
     * Nothing is fetched before the first page has items, while a request is running, after the
     * last page, or while the try-again button is showing. Example: with 40 items shown, the next
     * request asks for 20 starting at offset 40.
     */
    private void loadMoreData(){
        if (!giftInfos.isEmpty() && !loadingData && !loadingDataEnd &&
                !loadMoreView.isShowTryAgain()) {
            // Setting this base-class flag here stops a second scroll-to-end event from starting
            // another request for the same offset.
            loadingData = true;
            doLoadData(new Integer[] { LOAD_MORE_DATA, giftInfos.size() });//取出下一页数据
        }  
    }
    
	@Override
	protected boolean initData(Integer... location) {
		switch (location[0]) {
			case LOAD_FIRST_DATA:
				// This local list shadows the field of the same name, which is reached as
				// this.giftInfos.
				List<GiftInfo> giftInfos = BoutiqueGameNet.getGiftInfos(UserStorage.getDefaultUserInfo(this).getID(), 
				        Build.MODEL, 0, LOAD_DATA_COUNT);
				// A null result is treated as a failed request, so false is returned.
				if(giftInfos == null){
					return false;
				}else{
				    this.giftInfos.addAll(giftInfos);
				    // Gifts the user already claimed go into the shared store, so the adapter can
				    // mark them when it draws the rows.
				    for (GiftInfo giftInfo : giftInfos) { //保存已领取的库里面
	                    if(giftInfo.isGotGift()){
	                        GiftDataManager.getInstace().addGiftInfo(giftInfo);
	                    }
	                }
				    // Example: a first page of 12 items is below 20, so no further page is
				    // requested and the end view is used instead of the load-more footer.
				    if(this.giftInfos.size() < LOAD_DATA_COUNT){
				        loadingDataEnd = true;
				    }
				    return true;
				}
			case LOAD_MORE_DATA: //加载更多的数据
			    // Clearing the previous page does not touch the display, because refreshView
			    // copied its elements into giftInfos with addAll.
			    if(moreGiftInfos!=null){
			        moreGiftInfos.clear();
			    }
			    // The offset is location[1], the item count captured when loadMoreData ran.
			    moreGiftInfos = BoutiqueGameNet.getGiftInfos(UserStorage.getDefaultUserInfo(this).getID(), 
                        Build.MODEL, location[1], LOAD_DATA_COUNT);
			    if(moreGiftInfos == null){
                    return false;
                }else{
                    // Unlike the first page, a later page ends paging only when it returns 0 or 1
                    // items. A page of 15, for example, still allows another request.
                    if(moreGiftInfos.size() < 2){ //若moreGiftInfos为0、1，就认为已经到最后一页了
                        loadingDataEnd = true;
                    }
                    for (GiftInfo giftInfo : moreGiftInfos) { //保存已领取的库里面
                        if(giftInfo.isGotGift()){
                            GiftDataManager.getInstace().addGiftInfo(giftInfo);
                        }
                    }
                    return true;
                } 
		}
		return true;
	}
	
	public static void startGiftListActivity(Context context, 
	        DataCollectInfo datainfo){
	    Intent intent = new Intent(context, GiftListActivity.class);
	    intent.putExtra("DATACOLLECT_INFO", datainfo);
	    context.startActivity(intent);
	}
	

	public void onBackPressed() {
        finish();
    }
	
	protected void onRestart() {
        super.onRestart();
        DLog.i("gift_dev", "GiftListAcitivty,onRestart(),重新刷新界面！！！");
        // Each row checks GiftDataManager when it is drawn. Re-binding and notifying here
        // therefore shows any gift claimed while this screen was hidden.
        adapter.setGiftInfos(giftInfos);
        adapter.notifyDataSetChanged();
    }
	
	@Override
	protected void refreshView(boolean result, Integer... location) {
		switch (location[0]) {
			case LOAD_FIRST_DATA:
				if (result) {
					loadingView.setVisibility(View.GONE);
					adapter.setGiftInfos(giftInfos);
					// The footer is added before setAdapter, because older ListView versions
					// reject addFooterView once an adapter is set. Passing false makes the footer
					// row not selectable, so taps on it never reach the item listener.
					if(!loadingDataEnd){
						listView.addFooterView(loadMoreView, null, false);
					} else{
                        listView.addLoadEndView(this);
                    }
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
				    showErrorView();
				}
				break;
			case LOAD_MORE_DATA:
			    if(result){
			        // New items are appended here, during the refresh step, rather than in
			        // initData.
			        if(!moreGiftInfos.isEmpty()){
                        giftInfos.addAll(moreGiftInfos);
                        adapter.setGiftInfos(giftInfos);
                        adapter.notifyDataSetChanged();
			        }
                    // Once the end is reached, the load-more footer is replaced by the end view.
                    if(loadingDataEnd){
                        listView.removeFooterView(loadMoreView);
                        listView.addLoadEndView(this);
                    }
                }else{
                    // While the try-again button is showing, loadMoreData ignores scroll-to-end
                    // events.
                    loadMoreView.showTryAgainButton(true);
                }
			    break;
		}

	}

	@Override
	protected void tryAgain() {
	    // After a failure, the whole first-page load is retried.
	    doLoadData(new Integer[]{LOAD_FIRST_DATA});
	}
}

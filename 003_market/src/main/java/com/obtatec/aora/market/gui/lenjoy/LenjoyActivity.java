/*
 * Shows the Lenjoy feed as a paged list under a header of shortcut buttons, and opens the detail,
 * boutique, edit and personal screens from it. initCenterView builds the views and starts the
 * first load. initData fetches a page from LenjoyNet, and refreshView attaches or appends it; both
 * switch on the load type passed first to doLoadData. Paging runs through loadMoreData, triggered
 * by the scroll listener and the footer's retry, and the inherited loadingData and loadingDataEnd
 * flags stop overlapping or needless requests. onActivityResult patches one loaded item with the
 * counts a detail screen sends back.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.util.PortraitUtil;
import com.obtatec.aora.integral.util.Util;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener.setOnScrollToEndListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.LenjoyInfo;
import com.obtatec.aora.market.net.LenjoyNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @ClassName: LenjoyActivity
 * @Description:乐享---主Activity
 */
public class LenjoyActivity extends MarketBaseActivity{
	
	private MarketListView listView;
	/**
	 * Holds every loaded item in display order. Later pages are appended here, and item clicks and
	 * returned results index into it.
	 */
	private List<LenjoyInfo> lenjoyInfos;
	/**
	 * Holds only the page fetched by the latest load-more request, until refreshView appends it to
	 * lenjoyInfos.
	 */
	private List<LenjoyInfo> moreLenjoyInfos;
	/**
	 * Stays 0 when the starting intent carries no lenjoyId extra.
	 */
	private int lenjoyId;//需要定位的乐享ID
	private View headerView;
	private DataCollectInfo datainfo = null;
	private LoadMoreView loadMoreView = null;
	
	/** 第一次加载网络数据 */
	private final static int FIRST_LOAD_NETWORK_DATA = 1;
	/** 加载更多数据 */
	private final static int LOAD_MORE_DATA = 2;
	/** 一页显示的条目数 */
	private final static int LOAD_DATA_COUNT = 10;
	private LenjoyAdapter adapter;
	
	@Override
	protected void initCenterView() {
		titleBarView.setTitle("乐享");
		titleBarView.setRightViewVisibility();
		// Logs one data-collection record of type "8" each time this screen builds its content.
		datainfo = DataCollectManager.getCollectInfo(this);
		datainfo.setType("8");
		DataCollectManager.addRecord(datainfo);
		if(this.getIntent().hasExtra("lenjoyId")) {
			lenjoyId = this.getIntent().getIntExtra("lenjoyId",0);
		}
		setCenterView(AR.layout.lenjoy_layout);
		listView = ((MarketListView) findViewById(AR.id.lenjoy_listview));
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header and footer rows report a negative id, so only data rows get past this
				// check. The id is then used as an index into lenjoyInfos, which relies on the
				// adapter's item id matching the data position.
				if(id < 0) return;
				if(lenjoyInfos.get((int)id).getType() == 0) {
					// Type 0 opens the list-style detail, and any other type opens the single-app
					// detail. The index is passed on so the detail screen can send it back as
					// POSITION to onActivityResult.
					LenjoyAppListDetailActivity.startLenjoyAppListDetail(LenjoyActivity.this,lenjoyInfos.get((int)id).getId()+"", false,datainfo.clone(),(int)id);
				} else {
					LenjoyAppDetailActivity.startLenjoyAppDetail(LenjoyActivity.this,lenjoyInfos.get((int)id).getId()+"", false,datainfo.clone(),(int)id);
				}
			}
		});
		// Reaching the end of the list calls loadMoreData, as does the footer's retry button
		// below.
		LoadMoreScrollListener scrollListener = new LoadMoreScrollListener(
				ImageLoader.getInstance(), true, true,new setOnScrollToEndListener() {
					public void loadMoreWhenScrollToEnd() {
						loadMoreData();
					}
				});
		listView.setOnScrollListener(scrollListener);
		loadMoreView = new LoadMoreView(this) {
			@Override
			public void tryAgain() {
				loadMoreData();
			}
		};

		
		// The header is only inflated here; refreshView adds it to the list after the first
		// non-empty page arrives.
		headerView = View.inflate(this,AR.layout.lenjoy_header_layout,null);
		RelativeLayout lenjoyBoutiqueBtn = (RelativeLayout)headerView.findViewById(AR.id.lenjoy_top_best_btn);
		lenjoyBoutiqueBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LenjoyBoutiqueActivity.startLenjoyBoutiqueActivity(LenjoyActivity.this, datainfo.clone());
			}
		});
		RelativeLayout lenjoyEditBtn = (RelativeLayout)headerView.findViewById(AR.id.lenjoy_top_edit_btn);
		lenjoyEditBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEditLenjoy(LenjoyActivity.this, datainfo.clone(), false);
			}
    	});
    	
    	RelativeLayout myLenjoyBtn = (RelativeLayout)headerView.findViewById(AR.id.my_lenjoy_btn);
    	myLenjoyBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Quick repeat taps are ignored, and the personal screen opens only when
				// Util.isOfficialUserInfo accepts the current user.
				if(PortraitUtil.isFastDoubleClick()) return;
				if(Util.isOfficialUserInfo(LenjoyActivity.this)) {
					MyLenjoyActivity.startMyLenjoyActivity(LenjoyActivity.this,datainfo.clone());
				}
			}
		});
		
    	doLoadData(FIRST_LOAD_NETWORK_DATA);
	}
	
	/**
	 * Builds and shows a floating dialog that offers list editing or app editing, each behind the
	 * same double-tap and user checks. When isFinish is true, context is cast to Activity and
	 * finished after the chosen screen starts, so callers passing true must pass an Activity.
	 */
	public static void showEditLenjoy(final Context context,final DataCollectInfo datainfo,final boolean isFinish) {
		View view = View.inflate(context,AR.layout.lenjoy_choise_edit_neccesy_dialog,null);
		MarketFloateDialogBuilder builder = new MarketFloateDialogBuilder(context);
		builder.setTitleVisibility(false);
		builder.setCenterView(view,null);
		final Dialog dialog = builder.crteate();
		
		Button editListBtn = (Button)view.findViewById(AR.id.lenjoy_choise_edit_list_btn);
		editListBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(PortraitUtil.isFastDoubleClick()) return;
				if(Util.isOfficialUserInfo(context)) {
					LenjoyEditActivity.startLenjoyEditActivity(context, datainfo);
					dialog.dismiss();
					if(isFinish)((Activity)context).finish();
				}
			}
		});
		Button editAppBtn= (Button)view.findViewById(AR.id.lenjoy_choise_edit_app_btn);
		editAppBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					if(PortraitUtil.isFastDoubleClick()) return;
					if(Util.isOfficialUserInfo(context)) {
					// Clearing the first-time flag hides the "new" badge the next time this dialog
					// is built; the badge state below is read only once, when the dialog is
					// created.
					MarketPreferences.getInstance(context).setFirstLenjoyApp(false);
					LenjoyEditAppActivity.startLenjoyEditAppActivity(context, datainfo);
					dialog.dismiss();
					if(isFinish)((Activity)context).finish();
				}
			}
		});
		ImageView appNewImg = (ImageView)view.findViewById(AR.id.lenjoy_choise_edit_app_new_img);
		if(MarketPreferences.getInstance(context).isFirstLenjoyApp()) {
			appNewImg.setVisibility(View.VISIBLE);
		} else {
			appNewImg.setVisibility(View.GONE);
		}
		dialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data) {
		DLog.i("market_dev","有接收到回调事件onActivityResult()");
		// Only result code 10001000 is handled here, and its POSITION extra must be a valid index
		// into lenjoyInfos.
		if (resultCode == 10001000) {
			int position = data.getIntExtra("POSITION", 0);
			int commentCount = data.getIntExtra("COMMENT_COUNT", 0);
			boolean isPraise = data.getBooleanExtra("IS_PRAISE", false);
			boolean isBadPraise = data.getBooleanExtra("IS_BAD_PRAISE", false);
			lenjoyInfos.get(position).setCommentCount(commentCount);
			if (isPraise) {
				lenjoyInfos.get(position).setPraise(true);
				// Both branches store the old count plus one, so 0 becomes 1 and 5 becomes 6.
				// Counts only rise here, once per flag returned.
				if(lenjoyInfos.get(position).getPraiseCountInt()!=0) {
					lenjoyInfos.get(position).setPraiseCountInt(1+lenjoyInfos.get(position).getPraiseCountInt());
				}else {
					lenjoyInfos.get(position).setPraiseCountInt(1);
				}
			}
			if (isBadPraise) {
				lenjoyInfos.get(position).setBadPraise(true);
				if(lenjoyInfos.get(position).getBadCount()!=0) {
					lenjoyInfos.get(position).setBadCount(1+lenjoyInfos.get(position).getBadCount());
				}else {
					lenjoyInfos.get(position).setBadCount(1);
				}
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode,resultCode,data);
	}
	
	
	
	@Override
	protected void tryAgain() {
		super.tryAgain();
		// Retrying repeats the first-page request.
		doLoadData(FIRST_LOAD_NETWORK_DATA);
	}

	
	@Override
	protected boolean initData(final Integer... params) {
		int loadType = params[0];
		UserInfo userInfo = UserStorage.getDefaultUserInfo(this);
		switch (loadType) {
		case FIRST_LOAD_NETWORK_DATA:
			// The first page starts from id "0" and asks for LOAD_DATA_COUNT (10) items. A null
			// result counts as failure and makes initData return false.
			lenjoyInfos = LenjoyNet.getLenjoyList("0", LOAD_DATA_COUNT,Build.MODEL,userInfo.getUSER_NAME(),null,userInfo.getUSER_TYPE_FLAG()+"");
			if (lenjoyInfos == null) {
				return false;
			}
			break;
		case LOAD_MORE_DATA:
			// Clearing the previous page leaves lenjoyInfos untouched, because addAll has already
			// placed its elements there.
			if(moreLenjoyInfos != null) {
				moreLenjoyInfos.clear();
				moreLenjoyInfos  = null;
			}
			// The next page starts from the startId of the last loaded item, so lenjoyInfos must
			// be non-empty; loadMoreData checks this before it requests.
			moreLenjoyInfos = LenjoyNet.getLenjoyList(lenjoyInfos.get((lenjoyInfos.size()-1)).getStartId(),LOAD_DATA_COUNT,Build.MODEL,userInfo.getUSER_NAME(),null,userInfo.getUSER_TYPE_FLAG()+"");
			if (moreLenjoyInfos == null) {
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	@Override
	protected void refreshView(boolean isExsist, final Integer... params) {
		int loadType = params[0];
		switch(loadType) {
		case FIRST_LOAD_NETWORK_DATA:
			if (isExsist) {
				if(!lenjoyInfos.isEmpty()) {
					// A first page shorter than a full page means there is nothing more to load.
					// For example, 7 items marks the end and shows the end view, while 10 items
					// adds the load-more footer.
					if (lenjoyInfos.size() < LOAD_DATA_COUNT) {
						loadingDataEnd = true;
						listView.addLoadEndView(this);
					} else {
						listView.addFooterView(loadMoreView,null,false);
					}
					adapter = new LenjoyAdapter(this, lenjoyInfos,datainfo.clone());
					adapter.setLenjoyId(lenjoyId);
					// The header is added before setAdapter, which older Android versions require
					// for header views.
					listView.addHeaderView(headerView);
					listView.setAdapter(adapter);
				}else {
					// An empty first page shows the empty-state image and message instead of the
					// list. A failed request shows the generic error view.
					showErrorView(AR.drawable.no_update_apps,"还没有乐享数据,快去乐享吧~",false);
				}
			} else {
				showErrorView();
			}
			break;
		case LOAD_MORE_DATA:
			if (isExsist) {
				lenjoyInfos.addAll(moreLenjoyInfos);
				adapter.notifyDataSetChanged();
				// A short page ends paging: the footer is swapped for the end view, and
				// loadingDataEnd blocks further requests.
				if (moreLenjoyInfos.size() < LOAD_DATA_COUNT) {
					loadingDataEnd = true;
					listView.removeFooterView(loadMoreView);
					listView.addLoadEndView(this);
				}
			} else {
				// On failure the footer shows its retry button, and loadMoreData will not run
				// while that button is showing.
				loadMoreView.showTryAgainButton(true);
			}
			// Cleared after success and failure alike, so the next scroll or retry can issue a
			// request.
			loadingData = false;
			break;
		}
	}
	
	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// Sends a request only when data exists, no request is in flight, the end has not been
		// reached and the retry button is hidden. Setting loadingData before the call means
		// repeated end-of-scroll events produce a single request.
		if (!lenjoyInfos.isEmpty() && !loadingData && !loadingDataEnd &&
				!loadMoreView.isShowTryAgain()) {
			loadingData = true;
			doLoadData(LOAD_MORE_DATA, lenjoyInfos.size());
		}
		
	}
	
	/**
	 * initCenterView reads lenjoyId back from the intent, and refreshView hands it to the adapter.
	 */
	public static void startLenjoyActivity(final Context context,DataCollectInfo datainfo, final int lenjoyId) {
		Intent intent = new Intent(context,LenjoyActivity.class);
		intent.putExtra("DATACOLLECT_INFO", datainfo);
		intent.putExtra("lenjoyId", lenjoyId);
		context.startActivity(intent);
	}
	
	

}

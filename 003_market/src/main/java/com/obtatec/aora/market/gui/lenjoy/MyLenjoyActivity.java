/*
 * Shows the default stored user's Lenjoy entries as a paged list beneath a header with the user's
 * icon, name and two totals. Loading runs in two halves keyed by one of four modes (first load,
 * next page, pull-to-refresh, header-only update): initData fetches through LenjoyNet into fields
 * and returns success, and refreshView applies those fields to the views for the same mode. Pages
 * hold LOAD_DATA_COUNT items, and a shorter page marks the end, swapping the load-more footer for
 * an end view. The loadingData and loadingDataEnd flags keep requests from overlapping or running
 * past the end. Broadcasts and detail-screen results adjust counts in place.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.gui.view.CircleCornerImageView;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.gui.view.RefreshableView;
import com.obtatec.aora.market.module.LenjoyInfo;
import com.obtatec.aora.market.net.LenjoyNet;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MyLenjoyActivity extends MarketBaseActivity {
	private DataCollectInfo datainfo = null;

	private MarketListView listView;

	/**
	 * Filled by the first load: index 0 is shown in the praise view and index 1 in the count view
	 * (see refreshHeaderView).
	 */
	private int[] myAllInfos;

	private List<LenjoyInfo> lenjoyInfos;
	private MyLenjoyAdapter adapter;

	private RefreshableView refreshableView;

	private int screenW, screenH;

	private View headerView;
	private CircleCornerImageView lenjoy_user_icon;
	private TextView lenjoy_user_name;
	private TextView lenjoy_user_praise;
	private TextView lenjoy_user_count;
	private LinearLayout lenjoy_user_detail_nullLyt;
	private TextView show_error_text;
	private View lenjoy_user_detail_divide;

	private UserInfo userInfo;

	/**
	 * Pull-to-refresh and update fetch into these separate fields, so a failed fetch leaves the
	 * shown list and header untouched.
	 */
	private int[] refreshMyAllInfos;
	private List<LenjoyInfo> refreshLenjoyInfos;
	private List<LenjoyInfo> moreLenjoyInfos;

	private LoadMoreView loadMoreView = null;

	/**
	 * Page size, and also the end test: a page with fewer items than this is taken as the last
	 * one.
	 */
	private static final int LOAD_DATA_COUNT = 10;

	private static final int FIRST_LOAD_DATA = 1;
	private static final int LOAD_MORE_DATA = 2;
	private static final int LOAD_REFRESH_MYDETAIL_DATA = 3;
	private static final int UPDATE_MYDETAIL_DATA = 4;

	public static final String MY_LENJOY_PRAISE_ACTION = "MyLenjoyActivity_ADD_PRAISE";
	public static final String MY_LENJOY_UPDATE_ACTION = "MyLenjoyActivity_UPDATE_COUNT";

	private UpdateBroadcastReceiver receiver = null;

	@Override
	protected void initCenterView() {
		userInfo = UserStorage.getDefaultUserInfo(this);
		datainfo = DataCollectManager.getCollectInfo(this);
		// Records a data-collect entry tagged with this type before the screen is built.
		datainfo.setType("8");
		DataCollectManager.addRecord(datainfo);
		titleBarView.setBackArrow(AR.drawable.user_detail_title_back);
		titleBarView.setTitle(null);
		titleBarView
				.setAllBackgroundColor(getResources().getColor(
						AR.color.lenjoy_user_detail_color));
		titleBarView.setLineVisibility(View.GONE);
		setCenterView(AR.layout.my_lenjoy_layout);

		// 注册广播
		receiver = new UpdateBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MY_LENJOY_PRAISE_ACTION);
		filter.addAction(MY_LENJOY_UPDATE_ACTION);
		registerReceiver(receiver, filter);

		init();
		doLoadData(FIRST_LOAD_DATA);
	}

	public class UpdateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MY_LENJOY_PRAISE_ACTION)) {
				// 点赞数量加1
				int praiseCount = Integer.parseInt(lenjoy_user_praise.getText()
						.toString());
				praiseCount++;
				lenjoy_user_praise.setText(String.valueOf(praiseCount));
			} else if (action.equals(MY_LENJOY_UPDATE_ACTION)) {// 更新详情列表数据
				doLoadData(UPDATE_MYDETAIL_DATA);
			}
		}
	}

	private void init() {

		View titleRightView = View.inflate(this,
				AR.layout.my_lenjoy_right_btn_lay, null);
		Button my_lenjoy_share_btn = (Button) titleRightView
				.findViewById(AR.id.my_lenjoy_share_btn);
		Button my_lenjoy_edit_btn = (Button) titleRightView
				.findViewById(AR.id.my_lenjoy_edit_btn);
		// Leaves this screen, sets the preference to show the Lenjoy tab, then opens
		// LenjoyActivity.
		my_lenjoy_share_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				MarketPreferences.getInstance(MyLenjoyActivity.this)
						.setShowLenjoyTab(true);
				LenjoyActivity.startLenjoyActivity(MyLenjoyActivity.this,
						datainfo, 0);
			}
		});

		my_lenjoy_edit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LenjoyActivity.showEditLenjoy(MyLenjoyActivity.this, datainfo,
						true);
			}
		});
		titleBarView.setRightView(titleRightView);

		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenW = display.getWidth();
		screenH = display.getHeight();

		refreshableView = (RefreshableView) findViewById(AR.id.my_refreshable_view);
		refreshableView
				.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

					// Holds initData's result from onRefresh until onRefreshFinished passes it to
					// refreshView, since this path does not go through doLoadData.
					Boolean result = false;

					@Override
					public void onRefresh() {
						result = initData(LOAD_REFRESH_MYDETAIL_DATA);
					}

					@Override
					public void onRefreshFinished() {
						refreshView(result, LOAD_REFRESH_MYDETAIL_DATA);
					}
				});

		listView = (MarketListView) findViewById(AR.id.my_lenjoy_listview);
		disableScrollMode(listView);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header view, so only taps on real rows open a detail screen;
				// id is used as the index into lenjoyInfos and is passed on, coming back later as
				// POSITION in onActivityResult.
				if (position > 0) {
					// Type 0 opens the list-detail screen; every other type opens the app-detail
					// screen.
					if (lenjoyInfos.get((int) id).getType() == 0) {
						LenjoyAppListDetailActivity.startLenjoyAppListDetail(
								MyLenjoyActivity.this,
								lenjoyInfos.get((int) id).getId() + "", false,
								datainfo, (int) id);
					} else {
						LenjoyAppDetailActivity.startLenjoyAppDetail(
								MyLenjoyActivity.this,
								lenjoyInfos.get((int) id).getId() + "", false,
								datainfo, (int) id);
					}
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Once the header has scrolled off (first visible item not 0), the title bar shows
				// the surname, or the user name if there is none; at the top it is blank again.
				if (firstVisibleItem != 0) {
					if (userInfo.getSURNAME() != null) {
						titleBarView.setTitle(userInfo.getSURNAME());
					} else {
						titleBarView.setTitle(userInfo.getUSER_NAME());
					}
					titleBarView.setTitleColor(0xFFFFFFFF);
				} else {
					titleBarView.setTitle(null);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int totalItemCount = view.getCount();
				int lastVisibleItemIndex = view.getLastVisiblePosition();
				// Loads ahead before the bottom: with 12 items counted and item 5 last visible, 12
				// - 5 = 7 < 10 triggers a load. getCount includes the header and footers.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& (totalItemCount - lastVisibleItemIndex) < 10) {
					DLog.d("devuser", "滑动到底");
					loadMoreData();
				}
			}
		});

		loadMoreView = new LoadMoreView(this) {

			@Override
			public void tryAgain() {

				// A retry goes back through loadMoreData and its guards.
				loadMoreData();
			}
		};
		headerView = View.inflate(this,
				AR.layout.lenjoy_user_detail_header_layout, null);

		lenjoy_user_icon = (CircleCornerImageView) headerView
				.findViewById(AR.id.lenjoy_user_detail_icon);
		lenjoy_user_name = (TextView) headerView
				.findViewById(AR.id.lenjoy_user_detail_name);
		lenjoy_user_praise = (TextView) headerView
				.findViewById(AR.id.lenjoy_user_detail_praise);
		lenjoy_user_count = (TextView) headerView
				.findViewById(AR.id.lenjoy_user_detail_count);
		lenjoy_user_detail_nullLyt = (LinearLayout) headerView
				.findViewById(AR.id.lenjoy_user_detail_nullLyt);
		lenjoy_user_detail_divide = headerView
				.findViewById(AR.id.lenjoy_user_detail_divide);
		show_error_text = (TextView) headerView
				.findViewById(AR.id.show_error_text);

		lenjoyInfos = new ArrayList<LenjoyInfo>();
		// Placeholder adapter over an empty list; the first load reassigns lenjoyInfos, so
		// refreshView builds a new adapter over the fetched list.
		adapter = new MyLenjoyAdapter(this, lenjoyInfos, datainfo, screenW,
				listView.getPaddingLeft());
	}

	// 通过反射关闭列表的越界滚动效果
	private void disableScrollMode(ListView mylistView) {
		// setOverScrollMode and OVER_SCROLL_NEVER are looked up at runtime; if either is missing,
		// the exception is printed and the list keeps its default over-scroll.
		try {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Method method = mylistView.getClass().getMethod(
					"setOverScrollMode", new Class[] { int.class });
			@SuppressWarnings("rawtypes")
			Class viewClass = mylistView.getClass();
			@SuppressWarnings("unchecked")
			Field field = viewClass.getField("OVER_SCROLL_NEVER");
			int mode = (Integer) field.get(mylistView);
			method.invoke(mylistView, new Object[] { mode });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadMoreData() {
		// Pages only after a non-empty first load, while no other page is in flight, before the
		// end is reached and while the retry button is hidden. The offset is the current size,
		// e.g. 10 after one full page.
		if (!lenjoyInfos.isEmpty() && !loadingData && !loadingDataEnd
				&& !loadMoreView.isShowTryAgain()) {
			loadingData = true;
			doLoadData(LOAD_MORE_DATA, lenjoyInfos.size());
		}
	}

	@Override
	protected boolean initData(Integer... params) {

		// params[0] is the mode; only LOAD_MORE_DATA reads params[1], the start offset.
		switch (params[0]) {
		case FIRST_LOAD_DATA:
			myAllInfos = LenjoyNet.getUserLenjoyAllInfo(
					String.valueOf(userInfo.getID()), userInfo.getID());
			lenjoyInfos = LenjoyNet.getMyLenjoyInfos(userInfo.getUSER_NAME(),
					userInfo.getUSER_TYPE_FLAG(), Build.MODEL,
					userInfo.getHAND_KEY(), 0, LOAD_DATA_COUNT);
			// An empty list still counts as success; only a null from either fetch fails the load.
			if (myAllInfos == null || lenjoyInfos == null) {
				return false;
			}
			break;

		case LOAD_MORE_DATA:

			DLog.i("devuser", "我的乐享列表加载下一页！！！");
			if (moreLenjoyInfos != null) {
				moreLenjoyInfos = null;
			}
			moreLenjoyInfos = LenjoyNet.getMyLenjoyInfos(userInfo.getUSER_NAME(),
					userInfo.getUSER_TYPE_FLAG(), Build.MODEL,
					userInfo.getHAND_KEY(), params[1], LOAD_DATA_COUNT);
			if (moreLenjoyInfos == null) {
				return false;
			}
			break;

		case LOAD_REFRESH_MYDETAIL_DATA:
			refreshMyAllInfos = null;
			// The old refresh list is dropped before fetching; lenjoyInfos is a separate list, so
			// clearing this one does not empty the shown rows.
			if (refreshLenjoyInfos != null) {
				refreshLenjoyInfos.clear();
				refreshLenjoyInfos = null;
			}
			refreshMyAllInfos = LenjoyNet.getUserLenjoyAllInfo(
					String.valueOf(userInfo.getID()), userInfo.getID());
			refreshLenjoyInfos = LenjoyNet.getMyLenjoyInfos(userInfo.getUSER_NAME(),
					userInfo.getUSER_TYPE_FLAG(), Build.MODEL,
					userInfo.getHAND_KEY(), 0, LOAD_DATA_COUNT);
			if (refreshMyAllInfos == null || refreshLenjoyInfos == null) {
				return false;
			}
			break;

		// Update refetches only the header totals; the list is left as it is.
		case UPDATE_MYDETAIL_DATA:
			refreshMyAllInfos = null;
			if (refreshLenjoyInfos != null) {
				refreshLenjoyInfos.clear();
				refreshLenjoyInfos = null;
			}
			refreshMyAllInfos = LenjoyNet.getUserLenjoyAllInfo(
					String.valueOf(userInfo.getID()), userInfo.getID());
			if (refreshMyAllInfos == null) {
				return false;
			}
			break;

		// Unknown modes do nothing and report success.
		default:
			break;
		}
		return true;
	}

	@Override
	protected void tryAgain() {
		doLoadData(FIRST_LOAD_DATA);
	}

	@Override
	protected void refreshView(boolean loadResult, Integer... state) {
		switch (state[0]) {
		case FIRST_LOAD_DATA:

			if (loadResult) {
				refreshHeaderView(myAllInfos);
				loadingView.setVisibility(View.GONE);
				if (!lenjoyInfos.isEmpty()) {
					// A short first page, e.g. 7 items, shows the end view at once; a full page of
					// 10 gets the load-more footer instead.
					if (lenjoyInfos.size() < LOAD_DATA_COUNT) {
						loadingDataEnd = true;
						listView.addLoadEndView(this);
					} else {
						listView.addFooterView(loadMoreView, null, false);
					}
					adapter = new MyLenjoyAdapter(this, lenjoyInfos, datainfo,
							screenW, listView.getPaddingLeft());
					// The header is added before setAdapter in both branches so it sits at
					// position 0, which the click listener skips.
					listView.addHeaderView(headerView);
					listView.setAdapter(adapter);
				} else {
					// The empty case builds an adapter over the loaded empty list, so the header
					// still gets an adapter to sit in.
					adapter = new MyLenjoyAdapter(this, lenjoyInfos, datainfo,
							screenW, listView.getPaddingLeft());
					listView.addHeaderView(headerView);
					listView.setAdapter(adapter);
					showNullLenjoyView("还木有编辑任何内容哦！");
				}
			} else {
				showErrorView();
			}
			break;

		case LOAD_MORE_DATA:
			if (loadResult) {
				// The page is appended to the list the adapter was built on, so
				// notifyDataSetChanged is enough to show it.
				lenjoyInfos.addAll(moreLenjoyInfos);
				adapter.notifyDataSetChanged();
				if (moreLenjoyInfos.size() < LOAD_DATA_COUNT) {
					loadingDataEnd = true;
					listView.removeFooterView(loadMoreView);
					listView.addLoadEndView(this);
				}
			} else {
				loadMoreView.showTryAgainButton(true);
			}
			// Cleared on success and on failure so the next scroll can request again.
			loadingData = false;
			break;

		case LOAD_REFRESH_MYDETAIL_DATA:
			DLog.d("devuser", "The refreshView is called ! ");
			if (loadResult) {
				refreshHeaderView(refreshMyAllInfos);
				if (!refreshLenjoyInfos.isEmpty()) {
					// The empty-state layout is still showing from an earlier empty result, so the
					// header is shrunk back to wrap its content and paging is reset before the new
					// rows go in.
					if (lenjoy_user_detail_nullLyt.getVisibility() == View.VISIBLE) {
						headerView.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT,
								AbsListView.LayoutParams.WRAP_CONTENT));
						lenjoy_user_detail_divide.setVisibility(View.VISIBLE);
						lenjoy_user_detail_nullLyt.setVisibility(View.GONE);
						// Whichever footer an update left is taken off, so paging starts open.
						listView.removeLoadEndView();
						listView.removeFooterView(loadMoreView);
						listView.addFooterView(loadMoreView, null, false);
						loadingDataEnd = false;
					}
					// Swaps footers only when the end state actually changes, so the same footer
					// is not added twice.
					if (refreshLenjoyInfos.size() < LOAD_DATA_COUNT) {
						if (!loadingDataEnd) {
							listView.removeFooterView(loadMoreView);
							listView.addLoadEndView(this);
						}
						loadingDataEnd = true;
					} else {
						if (loadingDataEnd) {
							listView.removeLoadEndView();
							listView.addFooterView(loadMoreView, null, false);
						}
						loadingData = false;
						loadingDataEnd = false;
					}
					// Contents are copied into lenjoyInfos in place, because the adapter and the
					// click and result handlers all use that list.
					lenjoyInfos.clear();
					lenjoyInfos.addAll(refreshLenjoyInfos);
					adapter.notifyDataSetChanged();
				} else if (refreshLenjoyInfos.isEmpty()) {
					DLog.d("devuser", "refreshLenjoyInfos.isEmpty()");
					// Takes off whichever footer is present, chosen by loadingDataEnd, then shows
					// the empty state; the flags are reset, and paging still stays off because
					// loadMoreData refuses an empty list.
					if (lenjoy_user_detail_nullLyt.getVisibility() == View.GONE) {
						if (loadingDataEnd)
							listView.removeLoadEndView();
						else
							listView.removeFooterView(loadMoreView);
						showNullLenjoyView("还木有编辑任何内容哦！");
					}
					loadingData = false;
					loadingDataEnd = false;
				}
				Toast.makeText(this, "刷新成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "刷新失败,请检查网络！", Toast.LENGTH_SHORT).show();
			}
			break;

		case UPDATE_MYDETAIL_DATA:
			if (loadResult) {
				refreshHeaderView(refreshMyAllInfos);
			} else {
				Toast.makeText(this, "数据更新失败,请检查网络！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// After an update the header is refreshed; if the adapter has no rows, the empty state
			// is shown again.
			if (adapter.isEmpty()) {
				showNullLenjoyView("还木有编辑任何内容哦！");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Needs an array of at least two entries: [0] goes to the praise text and [1] to the count
	 * text. The surname is preferred for the name, as in the title bar.
	 */
	private void refreshHeaderView(int[] myAllInfos) {
		lenjoy_user_icon.displayImage(userInfo.getICON_URL(),
				AR.drawable.lenjoy_default_icon);
		lenjoy_user_name.setVisibility(View.VISIBLE);
		lenjoy_user_praise.setVisibility(View.VISIBLE);
		lenjoy_user_count.setVisibility(View.VISIBLE);
		if (userInfo.getSURNAME() != null) {
			lenjoy_user_name.setText(userInfo.getSURNAME());
		} else {
			lenjoy_user_name.setText(userInfo.getUSER_NAME());
		}
		lenjoy_user_praise.setText(String.valueOf(myAllInfos[0]));
		lenjoy_user_count.setText(String.valueOf(myAllInfos[1]));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only this result code carries row changes; POSITION indexes lenjoyInfos as passed by the
		// item click.
		if (resultCode == 10001000) {
			int pos = data.getIntExtra("POSITION", 0);
			int commentCount = data.getIntExtra("COMMENT_COUNT", 0);
			boolean isPraise = data.getBooleanExtra("IS_PRAISE", false);
			boolean isBadPraise = data.getBooleanExtra("IS_BAD_PRAISE", false);
			lenjoyInfos.get(pos).setCommentCount(commentCount);
			if (isPraise) {
				lenjoyInfos.get(pos).setPraise(true);
				// Both branches give the old count + 1 (0 becomes 1).
				if (lenjoyInfos.get(pos).getPraiseCountInt() != 0)
					lenjoyInfos.get(pos).setPraiseCountInt(
							lenjoyInfos.get(pos).getPraiseCountInt() + 1);
				else
					lenjoyInfos.get(pos).setPraiseCountInt(1);
				// Only a praise is broadcast; this activity's own receiver then adds 1 to the
				// header's praise total. A bad praise changes only the row.
				sendUpdateBroadcast(this, MY_LENJOY_PRAISE_ACTION);
			}
			if (isBadPraise) {
				lenjoyInfos.get(pos).setBadPraise(true);
				if (lenjoyInfos.get(pos).getBadCount() != 0)
					lenjoyInfos.get(pos).setBadCount(
							lenjoyInfos.get(pos).getBadCount() + 1);
				else
					lenjoyInfos.get(pos).setBadCount(1);
			}
			adapter.notifyDataSetChanged();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public static void sendUpdateBroadcast(Context context, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		context.sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	private void showNullLenjoyView(String errorStr) {

		// Stretches the header to fill the visible area so the empty message sits in the screen,
		// e.g. 1280 - 96 - 60 = 1124 for those screen, title bar and refresh-header heights.
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, screenH
						- titleBarView.getHeight()
						- RefreshableView.getHeaderHeight()));

		listView.removeLoadEndView();
		lenjoy_user_detail_divide.setVisibility(View.GONE);
		lenjoy_user_detail_nullLyt.setVisibility(View.VISIBLE);
		show_error_text.setText(errorStr);

	}

	public static void startMyLenjoyActivity(Context context,
			DataCollectInfo datainfo) {
		Intent intent = new Intent();
		intent.setClass(context, MyLenjoyActivity.class);
		// Passes the data-collect info to the new screen under the DATACOLLECT_INFO key.
		intent.putExtra("DATACOLLECT_INFO", datainfo);
		context.startActivity(intent);
	}
}

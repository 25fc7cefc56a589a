/*
 * Shows one user's shared-item page: a header with icon, name, praise count and shared count,
 * followed by a list of that user's items fetched ten at a time. Loading is split in two: initData
 * performs the network fetches for one of three modes (first load, load more, pull-to-refresh) and
 * stores the results in fields. refreshView then applies those fields to the views for the same
 * mode. The loadingData and loadingDataEnd flags gate paging and decide whether the list footer is
 * the load-more view or the load-end view. A broadcast receiver, registered when the page is built
 * and unregistered in onDestroy, bumps the praise count shown in the header.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.gui.view.CircleCornerImageView;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.gui.view.RefreshableView;
import com.obtatec.aora.market.module.LenjoyInfo;
import com.obtatec.aora.market.net.LenjoyNet;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LenjoyUserDetailActivity extends MarketBaseActivity {

    /**
     * Mode codes passed as the first parameter to both initData and refreshView, so a fetch and
     * its view update always take matching branches.
     */
    private final static int FIRST_LOAD_USERDETAIL_DATA = 0;
    private final static int LOAD_MORE_USERDETAIL_DATA = 1;
    private final static int LOAD_REFRESH_USERDETAIL_DATA = 2;
    /**
     * Page size; any fetched page shorter than this is treated as the last one.
     */
    private final static int LOAD_DATA_COUNT = 10;

    private LoadMoreView loadMoreView = null;

    private View headerView;
    private TextView lenjoy_user_name, lenjoy_user_praise, lenjoy_user_count;
    private CircleCornerImageView lenjoy_user_icon;
    private View lenjoy_user_detail_divide;
    private LinearLayout lenjoy_user_detail_nullLyt;
    private TextView show_error_text;

    private String userAccountID = null;// 用户ID，用于获取该用户的所有信息，包括推荐的软件列表信息等
    private String surName = null;// 该用户的别名
    private String userIconUrl = null;// 用户的头像URL，用于加载网络图片

    private MarketListView listView;
    /**
     * lenjoyInfos is the list the adapter shows; the other two hold only the most recently fetched
     * page until refreshView merges it in.
     */
    private List<LenjoyInfo> lenjoyInfos, moreLenjoyInfos, refreshLenjoyInfos;
    private LenjoyAdapter adapter;

    private RefreshableView refreshableView;
    /**
     * Screen height, used by showNullLenjoyView to stretch the header over the visible area.
     */
    private int screenH;

    private DataCollectInfo datainfo = null;

    private PraiseUpdateBroadcastReceiver receiver = null;// 广播接受者来接受是否点赞成功的信息

    /** 用户的乐享信息，第0项为点赞数，第1项为乐享数 */
    private int[] userAllInfos, refreshUserAllInfos;

    /**
     * Wires the pull-to-refresh, list listeners, load-more footer and header widgets; the header
     * and footer are attached to the list later, in refreshView.
     */
    private void initView() {
        screenH = getWindowManager().getDefaultDisplay().getHeight();
        
        refreshableView = (RefreshableView) findViewById(AR.id.refreshable_view);
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            // onRefresh and onRefreshFinished are separate callbacks, so the fetch result is kept
            // in this field to pass from one to the other.
            Boolean result = false;

            @Override
            public void onRefresh() {
                result = initData(LOAD_REFRESH_USERDETAIL_DATA);
            }

            @Override
            public void onRefreshFinished() {
                refreshView(result, LOAD_REFRESH_USERDETAIL_DATA);
            }

        });

        listView = (MarketListView) findViewById(AR.id.lenjoy_user_listview);
        disableScrollMode(listView);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row. The row id, not the position, is used as the index
                // into lenjoyInfos, so this relies on the adapter reporting each item's list index
                // as its id.
                if (position > 0) {
                    // Items of type 0 open the list-detail screen; any other type opens the
                    // app-detail screen.
                    if(lenjoyInfos.get((int) id).getType() != 0){
                        LenjoyAppDetailActivity.startLenjoyAppDetail(LenjoyUserDetailActivity.this, lenjoyInfos.get((int) id).getId() + "", false,
                                datainfo, (int) id);
                    }else{
                        LenjoyAppListDetailActivity.startLenjoyAppListDetail(LenjoyUserDetailActivity.this, lenjoyInfos.get((int) id).getId() + "", false,
                                datainfo, (int) id);
                    }
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The name appears in the title bar only once the header row has scrolled off; it
                // falls back to the account id when there is no alias.
                if (firstVisibleItem != 0) {
                    if (surName != null) {
                        titleBarView.setTitle(surName);
                    } else {
                        titleBarView.setTitle(userAccountID);
                    }
                    titleBarView.setTitleColor(Color.WHITE);
                } else {
                    titleBarView.setTitle(null);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Loading starts when scrolling stops with fewer than 10 rows left below the
                    // last visible one, e.g. count 21 and last visible 12 leaves 9, which triggers
                    // a load.
                    if (view.getCount() - view.getLastVisiblePosition() < 10) {
                        DLog.d("xiaohui", "滑动到底");
                        loadMoreData();
                    }
                }
            }
        });
        // The footer's retry action goes through the same guarded loadMoreData path as scrolling.
        loadMoreView = new LoadMoreView(this) {
            @Override
            public void tryAgain() {
                loadMoreData();
            }
        };
        headerView = View.inflate(this, AR.layout.lenjoy_user_detail_header_layout, null);
        lenjoy_user_icon = (CircleCornerImageView) headerView.findViewById(AR.id.lenjoy_user_detail_icon);
        lenjoy_user_name = (TextView) headerView.findViewById(AR.id.lenjoy_user_detail_name);
        lenjoy_user_praise = (TextView) headerView.findViewById(AR.id.lenjoy_user_detail_praise);
        lenjoy_user_count = (TextView) headerView.findViewById(AR.id.lenjoy_user_detail_count);
        lenjoy_user_detail_divide = headerView.findViewById(AR.id.lenjoy_user_detail_divide);
        lenjoy_user_detail_nullLyt = (LinearLayout) headerView.findViewById(AR.id.lenjoy_user_detail_nullLyt);
        show_error_text = (TextView) headerView.findViewById(AR.id.show_error_text);

        // An empty placeholder, so the isEmpty guard in loadMoreData holds before the first load;
        // the first load replaces it with a new list.
        lenjoyInfos = new ArrayList<LenjoyInfo>();

        adapter = new LenjoyAdapter(this, lenjoyInfos, datainfo);
    }

    private void loadMoreData() {
        // Paging is skipped before any items exist, while a page is already in flight, after the
        // last page, or while the footer shows its retry button.
        if (!lenjoyInfos.isEmpty() && !loadingData && !loadingDataEnd && !loadMoreView.isShowTryAgain()) {
            // Set before the request so repeated scroll events cannot start a duplicate page; the
            // load-more branch of refreshView clears it.
            loadingData = true;
            doLoadData(LOAD_MORE_USERDETAIL_DATA, lenjoyInfos.size());
        }
    }

    /**
     * Expects an array with at least two entries: index 0 is the praise count and index 1 is the
     * shared count.
     */
    private void refreshHeaderView(int[] userAllInfos) {
        lenjoy_user_icon.displayImage(userIconUrl, AR.drawable.lenjoy_default_icon);
        lenjoy_user_name.setVisibility(View.VISIBLE);
        lenjoy_user_praise.setVisibility(View.VISIBLE);
        lenjoy_user_count.setVisibility(View.VISIBLE);
        if (surName != null) {
            lenjoy_user_name.setText(surName);
        } else {
            lenjoy_user_name.setText(userAccountID);
        }
        lenjoy_user_praise.setText(String.valueOf(userAllInfos[0]));
        lenjoy_user_count.setText(String.valueOf(userAllInfos[1]));
    }

    /** 点击Error界面重试时重新加载首次数据 */
    @Override
    protected void tryAgain() {
        super.tryAgain();
        doLoadData(FIRST_LOAD_USERDETAIL_DATA);
    }

    /**
     * The extra keys written here must match the ones initCenterView reads back.
     */
    public static void startLenjoyUserDetailActivity(Context context, DataCollectInfo datacollectinfo, String userID, String name, String userIconUrl) {
        Intent intent = new Intent(context, LenjoyUserDetailActivity.class);
        intent.putExtra("DATACOLLECT_INFO", datacollectinfo);
        intent.putExtra("user_accountID", userID);
        intent.putExtra("sur_name", name);
        intent.putExtra("user_icon_url", userIconUrl);
        context.startActivity(intent);
    }

    @Override
    protected void initCenterView() {
        // Adds a data-collection record each time the page opens; the same info is handed to the
        // adapter and the detail screens.
        datainfo = DataCollectManager.getCollectInfo(this);
        DataCollectManager.addRecord(datainfo);
        userAccountID = this.getIntent().getStringExtra("user_accountID");
        surName = this.getIntent().getStringExtra("sur_name");
        userIconUrl = this.getIntent().getStringExtra("user_icon_url");

        titleBarView.setBackArrow(AR.drawable.user_detail_title_back);
        titleBarView.setTitle(null);
        titleBarView.setAllBackgroundColor(getResources().getColor(AR.color.lenjoy_user_detail_color));
        titleBarView.setRightViewVisibility();
        titleBarView.setLineVisibility(View.GONE);

        // The layout must be set before initView calls findViewById on its ids.
        setCenterView(AR.layout.lenjoy_user_detail_layout);

        // 注册接收"点赞成功"的广播
        receiver = new PraiseUpdateBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LenjoyUserDetailActivity_ADD_PRAISE");
        // The receiver is unregistered in onDestroy; both steps must stay paired.
        this.registerReceiver(receiver, intentFilter);

        initView();

        // Runs only after initView, because refreshView for this mode uses the list and header
        // created there.
        doLoadData(FIRST_LOAD_USERDETAIL_DATA);
    }

    @Override
    protected boolean initData(Integer... params) {
        boolean result = true;
        UserInfo userInfo = UserStorage.getDefaultUserInfo(this);
        switch (params[0]) {
        case FIRST_LOAD_USERDETAIL_DATA:
            DLog.d("xiaohui", "userAccountID = " + userAccountID);
            userAllInfos = LenjoyNet.getUserLenjoyAllInfo(userAccountID,userInfo.getID());
            // The first page is requested from start id "0", and the whole list object is
            // replaced, which is why refreshView builds a new adapter.
            lenjoyInfos = LenjoyNet.getLenjoyList("0", LOAD_DATA_COUNT, android.os.Build.MODEL, userInfo.getUSER_NAME() , userAccountID ,userInfo.getUSER_TYPE_FLAG() + "");
            if(userAllInfos == null || lenjoyInfos == null){
                result = false;
            }
            break;
        case LOAD_MORE_USERDETAIL_DATA:
            // Drops the previous page before fetching the next one.
            if (moreLenjoyInfos != null) {
                moreLenjoyInfos.clear();
                moreLenjoyInfos = null;
            }
            // The next page is keyed by the start id of the last item already loaded.
            moreLenjoyInfos = LenjoyNet.getLenjoyList(lenjoyInfos.get(lenjoyInfos.size() - 1).getStartId(), LOAD_DATA_COUNT,
                    android.os.Build.MODEL, userInfo.getUSER_NAME() , userAccountID ,userInfo.getUSER_TYPE_FLAG() + "");
            if (moreLenjoyInfos == null) {
                result = false;
            }
            break;
        case LOAD_REFRESH_USERDETAIL_DATA:
            if (refreshUserAllInfos != null) {
                refreshUserAllInfos = null;
            }
            if (refreshLenjoyInfos != null) {
                refreshLenjoyInfos.clear();
                refreshLenjoyInfos = null;
            }
            // Refresh fetches into separate fields, so the list on screen stays unchanged until
            // refreshView swaps the data in, and stays untouched if the fetch fails.
            refreshUserAllInfos = LenjoyNet.getUserLenjoyAllInfo(userAccountID,userInfo.getID());
            refreshLenjoyInfos = LenjoyNet.getLenjoyList("0", LOAD_DATA_COUNT, android.os.Build.MODEL, userInfo.getUSER_NAME() , userAccountID ,userInfo.getUSER_TYPE_FLAG() + "");
            if(refreshUserAllInfos == null || refreshLenjoyInfos == null){
                result = false;
            }
            break;
        default:
            break;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // receiver is null only if the page was destroyed before initCenterView registered it.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    protected void refreshView(boolean initSate, Integer... params) {
        switch (params[0]) {
        case FIRST_LOAD_USERDETAIL_DATA:
            if (initSate) {
                refreshHeaderView(userAllInfos);
                if (!lenjoyInfos.isEmpty()) {
                    // Example: a first page of 7 items marks the list as ended and adds the end
                    // view; a page of 10 adds the load-more footer instead.
                    if (lenjoyInfos.size() < LOAD_DATA_COUNT) {
                        loadingDataEnd = true;
                        listView.addLoadEndView(this);
                    } else {
                        listView.addFooterView(loadMoreView, null, false);
                    }
                    // The adapter is recreated because initData replaced lenjoyInfos. The header
                    // is added before setAdapter, which older Android versions require.
                    adapter = new LenjoyAdapter(this, lenjoyInfos, datainfo);
                    listView.addHeaderView(headerView);
                    listView.setAdapter(adapter);
                } else {
                    adapter = new LenjoyAdapter(this, lenjoyInfos, datainfo);
                    listView.addHeaderView(headerView);
                    listView.setAdapter(adapter);
                    // With no items, only the header row is shown, stretched to fill the screen
                    // with a message.
                    showNullLenjoyView("该用户还木有任何乐享数据哦！");
                }
            } else {
                // An account id of 0 gets a "user doesn't exist" error page; any other id gets the
                // generic error view, which has retry.
                if (Integer.parseInt(userAccountID) == 0) {
                    showErrorView(AR.drawable.no_update_apps, "很抱歉，该用户不存在", false);
                } else {
                    showErrorView();
                }
            }
            break;
        case LOAD_MORE_USERDETAIL_DATA:
            if (initSate) {
                // The page is appended to the same list object the adapter holds, so notifying is
                // enough.
                lenjoyInfos.addAll(moreLenjoyInfos);
                adapter.notifyDataSetChanged();
                // A short page ends paging: the load-more footer is replaced by the end view.
                if (moreLenjoyInfos.size() < LOAD_DATA_COUNT) {
                    loadingDataEnd = true;
                    listView.removeFooterView(loadMoreView);
                    listView.addLoadEndView(this);
                }
            } else {
                // On failure the footer shows its retry button. loadingData is cleared in both
                // outcomes so a later attempt can run.
                loadMoreView.showTryAgainButton(true);
            }
            loadingData = false;
            break;
        case LOAD_REFRESH_USERDETAIL_DATA:
            DLog.d("xiaohui", "The refreshView is called ! ");
            if (initSate) {
                refreshHeaderView(refreshUserAllInfos);
                if (!refreshLenjoyInfos.isEmpty()) {
                    // When leaving the empty state, the header's normal height and divider are
                    // restored, and the load-more footer is added only for a full page.
                    if (lenjoy_user_detail_nullLyt.getVisibility() == View.VISIBLE) {
                        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT));
                        lenjoy_user_detail_divide.setVisibility(View.VISIBLE);
                        lenjoy_user_detail_nullLyt.setVisibility(View.GONE);
                        if (refreshLenjoyInfos.size() >= LOAD_DATA_COUNT) {
                            listView.addFooterView(loadMoreView, null, false);
                        }
                    }
                    // Footer switching depends on the previous state. Example: the list had ended,
                    // and a refresh now returns 10 items, so the end view is swapped back for the
                    // load-more footer and both flags reset.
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
                    // Clear and addAll keep the adapter's list object, so the existing adapter
                    // keeps working.
                    lenjoyInfos.clear();
                    lenjoyInfos.addAll(refreshLenjoyInfos);
                    adapter.notifyDataSetChanged();
                } else {
                    DLog.d("xiaohui", "refreshLenjoyInfos.isEmpty()");
                    // The empty view is applied only if it is not already showing; whichever
                    // footer is present is removed first.
                    if(lenjoy_user_detail_nullLyt.getVisibility() == View.GONE){
                        if (loadingDataEnd) {
                            listView.removeLoadEndView();
                        } else {
                            listView.removeFooterView(loadMoreView);
                        }
                        showNullLenjoyView("该用户还木有任何乐享数据哦！");
                    }
                    // Flags are reset so that the next refresh returning items starts from a clean
                    // paging state.
                    loadingData = false;
                    loadingDataEnd = false;
                }
                Toast.makeText(this, "刷新成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "刷新失败,请检查网络！", Toast.LENGTH_SHORT).show();
            }
            break;

        default:
            break;
        }
    }

    private void showNullLenjoyView(String desc) {
        // The header height is the screen height minus the title bar and the pull-to-refresh
        // header, so the lone header row fills the visible area.
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.FILL_PARENT, screenH - titleBarView.getHeight() - RefreshableView.getHeaderHeight());
        headerView.setLayoutParams(new AbsListView.LayoutParams(params));
        listView.removeLoadEndView();
        lenjoy_user_detail_divide.setVisibility(View.GONE);
        lenjoy_user_detail_nullLyt.setVisibility(View.VISIBLE);
        show_error_text.setText(desc);
    }

    /**
     * Updates only the displayed number; no request is made here.
     */
    public class PraiseUpdateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The new count comes from parsing the header text set by refreshHeaderView.
            int praiseCount = Integer.parseInt(lenjoy_user_praise.getText().toString()) + 1;
            lenjoy_user_praise.setText(String.valueOf(praiseCount));
        }
    }

    /** 通过反射禁用ListView的越界滚动效果 */
    private void disableScrollMode(ListView gridview) {
        try {
            // setOverScrollMode and OVER_SCROLL_NEVER are looked up at runtime. On platforms
            // without them the exception is caught and the list keeps its default scrolling.
            Method overScrollModeMethod = gridview.getClass().getMethod("setOverScrollMode", int.class);
            int OVER_SCROLL_NEVER = gridview.getClass().getField("OVER_SCROLL_NEVER").getInt(gridview);
            overScrollModeMethod.invoke(gridview, OVER_SCROLL_NEVER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

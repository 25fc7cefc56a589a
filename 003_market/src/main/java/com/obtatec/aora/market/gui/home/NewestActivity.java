/*
 * Shows a paged list of the newest apps, 30 per request: the first page loads on create, and later
 * pages load when the list scrolls to its end or the footer's retry button is pressed. initData
 * fetches the data for a mode and an offset, read from params[0] and params[1], the two values
 * passed to doLoadData, and refreshView applies the result to the list. loadingData stops
 * overlapping page requests, and loadingDataEnd stops all further requests once a short page shows
 * there is nothing more.
 */
package com.obtatec.aora.market.gui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import biz.AR;

import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.download.NewestListAdapter;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.net.NewestNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新资源
 */
public class NewestActivity extends MarketBaseActivity {
    private String TAG = "NewestActivity";
    private ArrayList<AppInfo> appInfos;
    private NewestListAdapter softListAdapter;
    private MarketListView listView;
    private LoadMoreView loadMoreView = null;
    /**
     * Mode codes passed as the first doLoadData argument.
     */
    private final int LOAD_MORE_DATA = 1;
    private final int LOAD_DATA = 0;
    /**
     * Page size; any page shorter than this is taken as the end of the data.
     */
    private final int LOAD_DATA_COUNT = 30;
    private List<AppInfo> loadMoreInfos;
    /**
     * True from a load-more request until its refreshView runs, whether it succeeded or failed.
     */
    private boolean loadingData = false;
    private boolean loadingDataEnd = false;
    private String action;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the first page at offset 0.
        doLoadData(LOAD_DATA, 0);
    }

    @Override
    protected void initCenterView() {
        setCenterView(AR.layout.softlist_layout);
        listView = (MarketListView) findViewById(AR.id.marketListView1);
        appInfos = new ArrayList<AppInfo>();
        // The adapter starts with an empty list; the first page's list replaces it through
        // setAppInfos.
        softListAdapter = new NewestListAdapter(this, listView, appInfos, DataCollectManager.getCollectInfo(this));
        loadMoreView = new LoadMoreView(this) {
            public void tryAgain() {
                loadMoreData();
            }
        };

        listView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true,
                new LoadMoreScrollListener.setOnScrollToEndListener() {
                    public void loadMoreWhenScrollToEnd() {
                        loadMoreData();
                    }
                }));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // No collect info is passed. The load-more footer is added as not selectable, so
                // positions map onto appInfos.
                if (appInfos != null) {
                    IntroductionDetailActivity.startIntroductionActivity(
                            NewestActivity.this, appInfos.get(position), null);
                    DLog.i("dev_b", "最新action--------->>>" + action);
                }
            }
        });

        setTitleBarViewVisibility(true);
        titleBarView.setTitle(getString(AR.string.newest));
    }

    @Override
    protected boolean initData(Integer... params) {
        switch (params[0]) {
        case LOAD_DATA:
            // The fetched list replaces appInfos completely; null counts as failure and leads to
            // the error view.
            appInfos = NewestNet.getNewestList(params[1], LOAD_DATA_COUNT);
            if (appInfos == null) {
                return false;
            }
            break;
        case LOAD_MORE_DATA:
            if (loadMoreInfos != null) {
                // The previous batch is cleared and dropped before the next fetch, because
                // refreshView reads this field afterward.
                loadMoreInfos.clear();
                loadMoreInfos = null;
            }
            loadMoreInfos = NewestNet.getNewestList(params[1], LOAD_DATA_COUNT);
            // Both a null batch and an empty one return false, so refreshView shows the retry
            // button; loadingDataEnd stays false in that case.
            if (loadMoreInfos != null) {
                if (loadMoreInfos.size() == 0) {
                    return false;
                }
            } else {
                return false;
            }
            break;
        }

        return true;
    }

    @Override
    protected void refreshView(boolean result, Integer... params) {
        switch (params[0]) {
        case LOAD_DATA:
            if (result) {
                if (!appInfos.isEmpty()) {
                    // For example, 12 items means there is no more data, so the end view is added;
                    // 30 items adds the load-more footer instead.
                    if (appInfos.size() < LOAD_DATA_COUNT) {
                        loadingDataEnd = true;
                        listView.addLoadEndView(this);
                    } else {
                        listView.addFooterView(loadMoreView, null, false);
                    }
                    softListAdapter.setAppInfos(appInfos);
                    listView.setAdapter(softListAdapter);
                    softListAdapter.notifyDataSetChanged();
                } else {
                    showErrorView(AR.drawable.net_error, "无数据返回", false);
                }
            } else {
                showErrorView();
            }
            break;
        case LOAD_MORE_DATA:
            if (result) {
                // An empty batch is never appended. For example, offset 30 returning 18 items
                // appends them, marks the end and swaps the footer for the end view.
                if (loadMoreInfos.size() != 0) {
                    appInfos.addAll(loadMoreInfos);
                    softListAdapter.notifyDataSetChanged();
                    DLog.d(TAG, "LoadMoreAsyncTask loadingData end"
                            + loadMoreInfos.size());
                }
                if (loadMoreInfos.size() < LOAD_DATA_COUNT) {
                    loadingDataEnd = true;
                    listView.removeFooterView(loadMoreView);
                    listView.addLoadEndView(this);
                }

            } else {
                loadMoreView.showTryAgainButton(true);
            }
            // Cleared in both outcomes so the next scroll or retry can send a request again.
            loadingData = false;
            break;
        }
    }

    @Override
    protected void tryAgain() {
        DLog.v(TAG, "tryAgain");
        // Reloads the first page from offset 0.
        doLoadData(LOAD_DATA, 0);
    }

    @Override
    protected void onDestroy() {
        if (softListAdapter != null) {
            // Releases the adapter's resources before the activity tears down.
            softListAdapter.onDestory();
        }
        super.onDestroy();
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        // Skips the request while one is running, after the end is reached, or while retry is
        // showing. The offset is the current count, so 60 loaded items request from offset 60.
        if (appInfos != null && !loadingData && !loadingDataEnd
                && !loadMoreView.isShowTryAgain()) {
            loadingData = true;
            doLoadData(LOAD_MORE_DATA, appInfos.size());
        }
    }

}

/*
 * Pages through evaluations from EvaluationNet 20 at a time and shows them in a list. initData
 * fetches data and updates the data flags: the first page starts at offset 0, and each later page
 * starts at the current item count. A page shorter than the page size sets loadingDataEnd.
 * refreshView then applies the result: the first page installs the adapter and a footer, and later
 * pages are appended. Scrolling to the end or the footer's try-again calls loadMoreData. Tapping
 * an item opens EvaluationDetailsActivity. When the activity was started with the other-app flag,
 * Back leads to the main screen.
 */
package com.obtatec.aora.market.gui.evaluation;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.main.MainNewActivity;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener.setOnScrollToEndListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.EvaluatInfo;
import com.obtatec.aora.market.net.EvaluationNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EvaluationListActivity extends MarketBaseActivity {
    /**
     * Shared by reference with the adapter; the first page is added in initData and later pages
     * are added in refreshView.
     */
    private List<EvaluatInfo> evaluatInfos;

    /**
     * Result of the latest more-page fetch; it is replaced on each fetch and merged into
     * evaluatInfos by refreshView.
     */
    private List<EvaluatInfo> moreEvaluatInfos;

    private MarketListView listView;

    private EvaluationListAdapter adapter;

    private LoadMoreView loadMoreView = null;

    /**
     * Page size; a shorter page marks the end. For example, 20 items and then 7 means the second
     * fetch sets loadingDataEnd.
     */
    private static final int LOAD_DATA_COUNT = 20;

    private static final int LOAD_FIRST_DATA = 1;

    private static final int LOAD_MORE_DATA = 2;

    /**
     * Once true, loadMoreData stops requesting and the footer gives way to the end view.
     */
    private boolean loadingDataEnd = false;

    private DataCollectInfo datainfo = null;

    /** 是否从其它来的activity **/
    private boolean isFromOtherApp = false;

    private void loadMoreData() {

        // No paging before the first page has items, while a load runs (the inherited loadingData
        // flag), after the end, or while the footer shows its try-again button.
        if (!evaluatInfos.isEmpty() && !loadingData && !loadingDataEnd
                && !loadMoreView.isShowTryAgain()) {
            loadingData = true;
            // The second status value is the offset, e.g. 20 after one full page.
            doLoadData(LOAD_MORE_DATA, evaluatInfos.size());
        }
    }

    /**
     * @param from
     *            是否是从其他页面跳转过来的
     */
    public static void startEvaluationListActivity(Context context,
            DataCollectInfo datainfo, boolean from) {
        Intent intent = new Intent(context, EvaluationListActivity.class);
        intent.putExtra("DATACOLLECT_INFO", datainfo);
        // This key is the one EvaluationDetailsActivity matches ignoring case.
        intent.putExtra("IS_FROM_OTHER_APP", from);
        context.startActivity(intent);

    }

    @Override
    protected void initCenterView() {
        datainfo = DataCollectManager.getCollectInfo(this);
        // Read by its exact key here.
        isFromOtherApp = getIntent().getBooleanExtra("IS_FROM_OTHER_APP",
                false);
        DataCollectManager.addRecord(datainfo);
        setTitleBarViewVisibility(true);
        titleBarView.setTitle(getString(AR.string.all_evaluations));
        if (isFromOtherApp) {
            titleBarView.setOnBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EvaluationListActivity.this,
                            MainNewActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }

        setCenterView(AR.layout.evaluation_list_activity);
        listView = (MarketListView) findViewById(AR.id.evaluation_listview);
        evaluatInfos = new ArrayList<EvaluatInfo>();
        // The adapter holds the same list object, so items added later appear once it is notified.
        adapter = new EvaluationListAdapter(this, evaluatInfos);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Positions index evaluatInfos directly.
                EvaluationDetailsActivity.startEvaluationDetailsActivity(
                        EvaluationListActivity.this, evaluatInfos.get(position),
                        datainfo);
            }
        });
        listView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader
                .getInstance(), true, true,
                new setOnScrollToEndListener() {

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
        doLoadData(LOAD_FIRST_DATA);
    }

    @Override
    protected void refreshView(boolean isSuccessful, Integer... loadStatus) {
        // loadStatus[0] is the mode given to doLoadData, and the same mode initData saw.
        switch (loadStatus[0]) {
            case LOAD_FIRST_DATA:
                if (isSuccessful) {
                    loadingView.setVisibility(View.GONE);
                    adapter.setEvaluatInfos(evaluatInfos);
                    if (!loadingDataEnd) {
                        // The footer is added as not selectable, so it does not fire the
                        // item-click listener; a first page shorter than 20 gets the end view
                        // instead.
                        listView.addFooterView(loadMoreView, null, false);
                    } else {
                        listView.addLoadEndView(EvaluationListActivity.this);
                    }
                    // Footers are added before setAdapter, which older ListView versions require.
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    showErrorView();
                }
                break;
            case LOAD_MORE_DATA:
                if (isSuccessful) {
                    if (!moreEvaluatInfos.isEmpty()) {
                        evaluatInfos.addAll(moreEvaluatInfos);
                        adapter.setEvaluatInfos(evaluatInfos);
                        adapter.notifyDataSetChanged();
                    }
                    // When a short page arrives, the footer is swapped for the end view.
                    if (loadingDataEnd) {
                        listView.removeFooterView(loadMoreView);
                        listView.addLoadEndView(EvaluationListActivity.this);
                    }
                } else {
                    // A failed more-page load leaves the list as is and shows try-again in the
                    // footer.
                    loadMoreView.showTryAgainButton(true);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void tryAgain() {
        doLoadData(LOAD_FIRST_DATA);
    }

    @Override
    protected boolean initData(Integer... loadStatus) {
        switch (loadStatus[0]) {
            case LOAD_FIRST_DATA:
                List<EvaluatInfo> datas = EvaluationNet.getEvaluatInfos(
                        Build.MODEL, 0, LOAD_DATA_COUNT);
                if (datas != null) {
                    // The end is judged on the total size after appending.
                    evaluatInfos.addAll(datas);
                    if (evaluatInfos.size() < LOAD_DATA_COUNT) {
                        loadingDataEnd = true;
                    }
                } else {
                    return false;
                }
                break;
            case LOAD_MORE_DATA:
                // The previous result is cleared before the new fetch replaces the reference.
                if (moreEvaluatInfos != null) {
                    moreEvaluatInfos.clear();
                }
                moreEvaluatInfos = EvaluationNet.getEvaluatInfos(Build.MODEL,
                        loadStatus[1], LOAD_DATA_COUNT);
                // A null list counts as failure, which refreshView shows as try-again.
                if (moreEvaluatInfos == null) {
                    return false;
                } else if (moreEvaluatInfos.size() < LOAD_DATA_COUNT) {
                    loadingDataEnd = true;
                }
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Other-app launches open the main screen first, and both cases finish this activity.
        if (isFromOtherApp) {
            Intent intent = new Intent(this, MainNewActivity.class);
            startActivity(intent);
        }
        finish();
    }

}

/*
 * Shows the user's exchange records in pages of 30. initCenterView builds the list and requests
 * the first page. Scrolling to the end, or the retry button, calls loadMoreData, which requests
 * the next page starting at the count already loaded. initData fetches a page through RecordNet,
 * and refreshView adds it to recordInfos, the list the adapter displays. A page shorter than 30
 * sets loadingDataEnd, which stops further requests and swaps the loading footer for the "no more
 * records" footer.
 */
package com.obtatec.aora.integral.gui.centre;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import biz.AR;

import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.integral.gui.view.PersonFooterView;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.ExchangeRecordInfo;
import com.obtatec.aora.integral.net.RecordNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换记录详情Activity
 */
public class ExchangeRecordActivity extends MarketBaseActivity {
    private ExchangeRecordAdapter adapter;
    private ListView listView;
    private LinearLayout noRecordsLay;
    private PersonFooterView footerView;
    private LoadMoreView loadMoreView;
    /**
     * Holds every record loaded so far. It is shared with the adapter, and its size is the offset
     * of the next page.
     */
    private List<ExchangeRecordInfo> recordInfos;
    /**
     * Holds the most recent "more" page between initData and refreshView. It is only appended to
     * recordInfos if refreshView receives a successful result.
     */
    private List<ExchangeRecordInfo> moreRecordInfos;
    private final int LOAD_DATA_FIRST = 1;
    private final int LOAD_DATA_MORE = 2;
    private final int LOAD_DATA_SIZE = 30;// 每次加载的条数
    private String failedMsg = "获取兑换记录失败！";
    /**
     * Set once a page returns fewer than LOAD_DATA_SIZE records. After that, loadMoreData makes no
     * more requests.
     */
    private boolean loadingDataEnd;// 加载数据完毕

    @Override
    protected void initCenterView() {
        recordInfos = new ArrayList<ExchangeRecordInfo>();
        setCenterView(AR.layout.exchange_record_activity);
        listView = (ListView)findViewById(AR.id.exchange_recored_listview);
        adapter = new ExchangeRecordAdapter(this, recordInfos);
        noRecordsLay = (LinearLayout)findViewById(AR.id.no_exchange_record_lay);
        footerView = new PersonFooterView(this);
        footerView.setFooterText(getResources().getString(AR.string.no_more_exchange_record));
        loadMoreView = new LoadMoreView(this) {
            @Override
            public void tryAgain() {
                ExchangeRecordActivity.this.loadMoreData();
            }
        };
        /* listView滑动监听 */
        listView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true,
                new LoadMoreScrollListener.setOnScrollToEndListener() {

                    public void loadMoreWhenScrollToEnd() {
                        loadMoreData();
                    }
                }));
        doLoadData(LOAD_DATA_FIRST);
    }

    /**
     * 滑动listview底部加载更多
     */
    private void loadMoreData() {
        // Loads only when a first page exists, no load is running, more data may remain and the
        // retry button is not showing. A failed page therefore waits for the user to tap retry
        // instead of refiring on every scroll.
        if ((!recordInfos.isEmpty()) && (!loadingData) && (!loadingDataEnd) && (!loadMoreView.isShowTryAgain())) {
            loadingData = true;
            // The offset is the number of records held. After a first page of 30, the next request
            // starts at 30.
            doLoadData(LOAD_DATA_MORE, recordInfos.size());
        }
    }

    @Override
    protected boolean initData(Integer... params) {
        boolean flag = true;
        switch (params[0]) {
            case LOAD_DATA_FIRST:
                List<ExchangeRecordInfo> temp = RecordNet.getExchangeRecordInfos(UserStorage.getDefaultUserInfo(this),
                        Build.MODEL, 0, LOAD_DATA_SIZE, failedMsg);
                if (temp != null) {
                    recordInfos.addAll(temp);
                    // For example, 12 records are fewer than 30, so there is nothing further to
                    // page through.
                    if (temp.size() < LOAD_DATA_SIZE) {
                        loadingDataEnd = true;
                    }
                } else {
                    flag = false;
                } 
                break;

            case LOAD_DATA_MORE:
                // Dropping the previous page first leaves moreRecordInfos null if the request
                // fails, which is the case refreshView treats as failure.
                if (moreRecordInfos != null) {
                    moreRecordInfos = null;
                }
                moreRecordInfos = RecordNet.getExchangeRecordInfos(UserStorage.getDefaultUserInfo(this), Build.MODEL,
                        params[1], LOAD_DATA_SIZE, failedMsg);
                if (moreRecordInfos != null) {
                    if (moreRecordInfos.size() < LOAD_DATA_SIZE) {
                        loadingDataEnd = true;
                    }
                } else {
                    flag = false;
                } 
                break;
        }
        return flag;
    }

    @Override
    protected void refreshView(boolean result, Integer... params) {
        switch (params[0]) {
            case LOAD_DATA_FIRST:
                if (result) {
                    if (!recordInfos.isEmpty()) {
                        adapter.setRecordInfos(recordInfos);
                        // The footer is chosen and added before setAdapter, because older ListView
                        // versions require footers to be added before the adapter is set.
                        if (loadingDataEnd) {
                            listView.addFooterView(footerView);
                        } else {
                            listView.addFooterView(loadMoreView);
                        }
                        listView.setAdapter(adapter);
                        noRecordsLay.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.GONE);
                        noRecordsLay.setVisibility(View.VISIBLE);
                    }
                } else {
                    showErrorView();
                    Toast.makeText(this, failedMsg, Toast.LENGTH_SHORT).show();
                } 
                break;

            // Here a failed page shows the retry button in the footer instead of the full error
            // view, so the records already loaded stay visible.
            case LOAD_DATA_MORE:
                if (result) {
                    if (!moreRecordInfos.isEmpty()) {
                        // When this page is the last, the loading footer is replaced by the "no
                        // more records" footer before the rows are appended.
                        if (loadingDataEnd) {
                            listView.removeFooterView(loadMoreView);
                            listView.addFooterView(footerView);
                        }
                        recordInfos.addAll(moreRecordInfos);
                        adapter.setRecordInfos(recordInfos);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    loadMoreView.showTryAgainButton(true);
                    Toast.makeText(this, failedMsg, Toast.LENGTH_SHORT).show();
                } 
                break;
        }
    }

    @Override
    protected void tryAgain() {
        doLoadData(LOAD_DATA_FIRST);
    }
}

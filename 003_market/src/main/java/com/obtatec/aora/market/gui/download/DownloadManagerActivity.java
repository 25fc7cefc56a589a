/*
 * Shows the download management screen: a list of every download task plus a title-bar button that
 * pauses or resumes all tasks at once. The list is filled from the shared DownloadManager's sorted
 * task list in initData and refilled in onResume. A DownloadListener registered in onCreate
 * forwards state and task-count changes to a Handler, which reruns checkDownload. checkDownload
 * sets the button's label, colour and visibility, and sets stopOrgoon, which the click handler
 * reads to decide whether to stop tasks or add them again. Both listeners are unregistered in
 * onDestroy.
 */
package com.obtatec.aora.market.gui.download;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadListener;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.gui.view.MarketListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理中心
 */
public class DownloadManagerActivity extends MarketBaseActivity {

    private DownloadManagerAdapter adapter = null;
    private MarketListView listView = null;
    private DownloadManager manager = null;
    private List<DownloadInfo> infosList = null;
    private DataCollectInfo datainfo = null;

    private TextView button = null;

    protected DownloadListener listener = null;
    /**
     * True while the button reads "pause all"; false when it offers "resume all" or is hidden.
     */
    private boolean stopOrgoon = false;

    /**
     * The message content is ignored; every message simply reruns checkDownload on the thread that
     * owns this handler, where the button is updated.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            checkDownload();
        }
    };

    /**
     * An empty or null task list hides the button. Otherwise the first pass looks for a task in
     * state 0 or 1. If no such task exists, a second pass looks for state 2 or 4. For example,
     * tasks in states [2, 1] end the first pass on the second task, giving "pause all". Tasks in
     * states [2, 3] fail the first pass, then hit 2 in the second pass, giving "resume all".
     */
    private void checkDownload() {
        if (manager.getAllTaskInfo() == null
                || manager.getAllTaskInfo().size() == 0) {
            button.setVisibility(View.GONE);
            return;
        }
        List<DownloadInfo> downloadInfos = manager.getAllTaskInfo();
        for (DownloadInfo downloadInfo : downloadInfos) {
            int state = downloadInfo.getState();
            // The else branch hides the button for earlier tasks, but a later match shows it again
            // and breaks, so the result depends only on whether any task matches.
            if ((state == 1)
                    || (state == 0)) {

                button.setVisibility(View.VISIBLE);
                button.setText("全部暂停");
                button.setTextColor(getResources().getColor(AR.color.gray));
                stopOrgoon = true;
                break;
            } else {
                stopOrgoon = false;
                button.setVisibility(View.GONE);
            }
        }
        
        // The second pass runs only when no task matched 0 or 1, so pause-all takes priority over
        // resume-all.
        if (!stopOrgoon) {
            for (DownloadInfo downloadInfo : downloadInfos) {
                int state = downloadInfo.getState();
                if ((state == 2)
                        || (state == 4)) {

                    button.setVisibility(View.VISIBLE);
                    button.setText("全部继续");

                    int color = Color.parseColor("#519d35");
                    button.setTextColor(color);
                    stopOrgoon = false;
                    return;
                } else {
                    button.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void initCenterView() {
        titleBarView.setTitle("下载管理");
        setCenterView(AR.layout.download_manager_layout);

        button = new TextView(this);
        int padding = getResources().getDimensionPixelSize(AR.dimen.dip5);
        // The right padding is four times the dip5 value used on the other sides; with 10 px that
        // gives 40 px on the right.
        button.setPadding(padding, padding, padding*4, padding);
        checkDownload();

        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (stopOrgoon) {
                    // Notifications are switched off while each task is stopped, and switched back
                    // on by the delayed runnable 500 ms after the loop ends.
                    manager.setShowNotifiction(false);
                    List<DownloadInfo> downloadInfos = manager
                            .getAllTaskInfo();
                    for (DownloadInfo downloadInfo : downloadInfos) {
                        int state = downloadInfo.getState();
                        if ((state == 1)
                                || (state == 0)) {
                            manager.stopDownload(downloadInfo);
                            DLog.d("deenglh", "stopDownload"
                                    + manager.isShowNotifiction());
                        }
                    }
                    DLog.d("deenglh", "over");

                    // 暂停完成后再恢复通知栏显示
                    button.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            manager.setShowNotifiction(true);
                            
                        }
                    }, 500);
                    
                } else {
                    // Tasks in state 2 or 4 are passed to addDownload. The button label changes
                    // only after the manager reports the new states through the listener.
                    List<DownloadInfo> downloadInfos = manager
                            .getAllTaskInfo();
                    for (DownloadInfo downloadInfo : downloadInfos) {
                        int state = downloadInfo.getState();
                        if ((state == 2)
                                || (state == 4)) {
                            manager.addDownload(downloadInfo);

                        }
                    }
                }

            }

        });

        titleBarView.setRightView(button);

        listView = (MarketListView) findViewById(AR.id.marketListView1);
        infosList = new ArrayList<DownloadInfo>();
        // When the adapter reports that no tasks remain, the activity swaps in its empty-list
        // error view.
        adapter = new DownloadManagerAdapter(this, infosList, listView) {
            @Override
            public void noDownloadTask() {
                super.noDownloadTask();
                DownloadManagerActivity.this.showErrorView(AR.drawable.no_download_task, DownloadManagerActivity.this.getResources()
                        .getString(AR.string.show_error_nodownlaod_task), false);
            }
        };

        listView.setAdapter(adapter);
    }

    protected boolean initData(Integer... params) {
        // Fills the list that was handed to the adapter in initCenterView; refreshView then either
        // notifies the adapter or shows the empty view.
        infosList.addAll(manager.getSortedAllTaskInfo());
        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        datainfo = new DataCollectInfo();
        // The page value is recorded through DataCollectManager and later passed along with app
        // details and download actions.
        datainfo.setPage("10");
        DataCollectManager.addRecord(datainfo);
        // The manager is assigned before super.onCreate, because initCenterView calls
        // checkDownload, which dereferences it.
        manager = DownloadManager.shareInstance();
        super.onCreate(savedInstanceState);
        this.doLoadData();
        // Progress callbacks are ignored, so the button is re-evaluated only on state or
        // task-count changes, not on every progress update.
        listener = new DownloadListener() {

            @Override
            public void onProgress(int progress, DownloadInfo info) {

            }

            @Override
            public void onStateChange(int state, DownloadInfo info) {
                handler.sendEmptyMessage(0);

            }

            @Override
            public void onTaskCountChanged(int taskCount, DownloadInfo info) {
                handler.sendEmptyMessage(0);

            }
        };

        if (listener != null && manager != null) {
            manager.registerDownloadListener(listener);
        }

    }

    protected void refreshView(boolean isScroll, Integer... params) {
        if (infosList.isEmpty()) {
            showErrorView(AR.drawable.no_download_task, getResources()
                    .getString(AR.string.show_error_nodownlaod_task), false);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void onBackPressed() {
        if (adapter != null) {
            // The adapter is also unregistered in onDestroy, so leaving through the back key
            // triggers it twice.
            adapter.unregisterListener();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        if (adapter != null) {
            adapter.unregisterListener();
        }
        if (listener != null && manager != null) {
            manager.unregisterDownloadListener(listener);
        }
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        if (adapter != null && manager != null) {
            // Reloads the sorted tasks on each return to the screen and hides the error view once
            // the list has entries.
            adapter.setInfosList(manager.getSortedAllTaskInfo());
            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0) {
                errorViewLayout.setVisibility(View.GONE);
            }
        }

        super.onResume();
    }
}

/*
 * A composite view that lays a horizontal progress bar under a button and keeps both in step with
 * one app's download and install state. The owner supplies data with setAppInfo or
 * setDownloadInfo, optionally setVid, then calls setInfo with a package name. setInfo derives
 * appState from the download manager, the software manager and any already downloaded package
 * file, and restyles the button through AppStateConstants. Download callbacks and two broadcasts
 * only lead to further setInfo calls for the stored package, while clicks act on the current task
 * or install state. The constructor registers a listener and two receivers, so onDestory must be
 * called to release them.
 */
package com.obtatec.aora.market.gui.download.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadListener;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.market.Constants;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.SoftWareUpdateManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.download.AppStateConstants;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.util.Util;

public class DownloadProgressButton extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "DownloadProgressButton";
    private Context context;
    private DownloadManager downloadManager = null;

    private SoftwareManager softwareManager = null;
    private Button downloadbtn;

    private ProgressBar downloadpb;

    /**
     * Starts at 10, the same value setInfo resets to before deriving a state; it selects the
     * button's text, text color and background through AppStateConstants.
     */
    private int appState = 10;

    private Drawable pdrawable;

    /**
     * Set only by setInfo; listener callbacks compare against it, so while it is null every
     * callback is ignored because equals(null) is false.
     */
    private String packageName = null;
    private DownloadListener listener;
    private DataCollectInfo datainfo = null;
    /**
     * Empty by default; sentDataCollection records action "13" without a vid field when empty, and
     * action "12" with the vid otherwise.
     */
    private String vid = "";

    /**
     * Code 0 refreshes using the package name of the DownloadInfo carried in msg.obj, while code 1
     * is sent empty and refreshes the stored packageName.
     */
    private final int HANDLER_REFRESH_SATAE = 0;
    private final int HANDLER_REFRESH_ADD_OR_DELETE = 1;
    /**
     * Set by setAppInfo or setDownloadInfo; onClick does nothing while it is null, and
     * sentDataCollection reads its soft id and update version name.
     */
    private DownloadInfo downloadInfo = null;
    private AppInfo appInfo = null;

    private AutoInstallBroadCastReceive receiver = null;
    protected SoftManagerInitFinishBroadCastReceive softManagerInitFinishBroadCastReceiver = null;

    /**
     * A Handler built without a Looper binds to the thread that constructs the view, so setInfo's
     * view changes run there even when download callbacks arrive on another thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For code 1 the message comes from sendEmptyMessage, so this is null and left unused.
            DownloadInfo tempDownInfo = (DownloadInfo) msg.obj;
            if (msg.what == HANDLER_REFRESH_SATAE) {
                setInfo(tempDownInfo.getPackageName());
            } else if (msg.what == HANDLER_REFRESH_ADD_OR_DELETE) {
                setInfo(packageName);
            }
        }
    };

    /**
     * Both constructors register listeners before the child views exist, so each instance holds
     * registrations until onDestory runs.
     */
    public DownloadProgressButton(Context context) {
        super(context);
        this.context = context;
        init();
        initLayout();

    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        initLayout();
    }

    /**
     * 初始化
     */
    private void init() {
        downloadManager = DownloadManager.shareInstance();
        softwareManager = SoftwareManager.getInstace();
        // The listener has to exist before it is registered on the next line.
        initListener();
        downloadManager.registerDownloadListener(listener);
        registerAutoStallBroadCast(context);
        registerSoftManagerFinisgBroadCast(context);
    }

    /**
     * 初始化 progressBar 和 button
     */
    private void initLayout() {
        downloadbtn = new Button(context);
        downloadpb = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        downloadbtn.setSingleLine();
        downloadbtn.setTextColor(Color.parseColor(AppStateConstants
                .getAppStateTextColor1(appState)));
        downloadbtn.setGravity(Gravity.CENTER);
        downloadbtn.setText(AppStateConstants.getAppStateText(appState));
        downloadbtn.setBackgroundResource(AppStateConstants.getAppStateBackgroundResource(appState));
        downloadbtn.setOnClickListener(this);

        // Both children fill the parent; the button is added after the bar, so it is drawn over
        // it.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Progress is later set from getPercent, so the 0 to 100 range reads as a percentage.
        downloadpb.setMax(100);
        downloadpb.setProgress(0);
        pdrawable = context.getResources().getDrawable(AR.drawable.progress_down_2);
        downloadpb.setProgressDrawable(pdrawable);
        // Hidden until setProgressInfo sees appState 1 or 2.
        downloadpb.setVisibility(View.GONE);

        addView(downloadpb, params);
        addView(downloadbtn, params);
        isInEditMode();
    }

    /**
     * 初始化下载监听器
     * 1.下载进度改变
     * 2.下载状态改变
     * 3.下载数量变化
     */
    private void initListener() {
        listener = new DownloadListener() {
            @Override
            public void onProgress(int state, DownloadInfo downloadInfo) {
                // None of the callbacks touch views directly; each posts to the handler so setInfo
                // runs on the handler's thread.
                if (downloadInfo.getPackageName().equals(packageName)) {
                    sentMessage(downloadInfo, HANDLER_REFRESH_SATAE);
                }
            }

            @Override
            public void onStateChange(int state, DownloadInfo downloadInfo) {
                if (downloadInfo.getPackageName().equals(packageName)) {
                    // In state 3 with auto install enabled, an empty refresh for the stored
                    // package is posted instead of one carrying the info; both paths end in
                    // setInfo for this package.
                    if (state == 3) {
                        if (!Constants.canAutoInstall) {
                            sentMessage(downloadInfo, HANDLER_REFRESH_SATAE);
                        } else {
                            handler.sendEmptyMessage(HANDLER_REFRESH_ADD_OR_DELETE);
                        }
                    } else {
                        sentMessage(downloadInfo, HANDLER_REFRESH_SATAE);
                    }
                }
            }

            @Override
            public void onTaskCountChanged(int state, DownloadInfo downloadInfo) {
                if (downloadInfo.getPackageName().equals(packageName)) {
                    handler.sendEmptyMessage(HANDLER_REFRESH_ADD_OR_DELETE);
                }
            }
        };
    }

    /**
     * 监听自动安装改变的广播
     * 
     * @param context
     */
    private void registerAutoStallBroadCast(Context context) {
        receiver = new AutoInstallBroadCastReceive();
        // The action string must match the one checked in AutoInstallBroadCastReceive.onReceive,
        // or the refresh never runs.
        IntentFilter intenFileter = new IntentFilter("com.obtatec.aora.market.AutoInstallReceiver");
        context.registerReceiver(receiver, intenFileter);
    }

    /**
     * 监听软件管理类初始化完成的广播
     * 
     * @param context
     */
    private void registerSoftManagerFinisgBroadCast(Context context) {
        softManagerInitFinishBroadCastReceiver = new SoftManagerInitFinishBroadCastReceive();
        IntentFilter intenFilter = new IntentFilter("com.obtatec.aora.market.action.ACTION_SOFTWARE_UPDATE");
        context.registerReceiver(softManagerInitFinishBroadCastReceiver,
                intenFilter);
    }

    /**
     * 发送d点击数据统计
     */
    private void sentDataCollection() {
        // datainfo and downloadInfo must already be set through setAppInfo or setDownloadInfo.
        if (!vid.equals("")) {
            datainfo.setAction("12");
            DataCollectManager.addRecord(
                    datainfo,
                    "setup_flag",
                    "0",
                    "app_id",
                    downloadInfo.getSoftId(),
                    "cpversion",
                    downloadInfo.getUpdateVersionName() + "",
                    "vid", vid);
        } else {
            datainfo.setAction("13");
            DataCollectManager.addRecord(datainfo,
                    "setup_flag",
                    "0",
                    "app_id",
                    downloadInfo.getSoftId(),
                    "cpversion",
                    downloadInfo.getUpdateVersionName() + "");
        }
    }

    /**
     * 发送线程消息
     * 
     * @param downloadInfo
     * @param key
     */
    private void sentMessage(DownloadInfo downloadInfo, int key) {
        Message msg = new Message();
        msg.what = key;
        msg.obj = downloadInfo;
        handler.sendMessage(msg);
    }

    /**
     * 设置 progressBar
     * 
     * @param downloadInfo
     */
    private void setProgressInfo(DownloadInfo downloadInfo) {
        // appState 2 shows progress_down_2 and appState 1 shows progress_down_1; any other state
        // hides the bar. Each swap loads a fresh drawable and copies the old one's bounds so it
        // draws at the same size without a new layout pass.
        if (appState == 2) {
            downloadpb.setVisibility(View.VISIBLE);
            pdrawable = context.getResources().getDrawable(AR.drawable.progress_down_2);
            pdrawable.setBounds(downloadpb.getProgressDrawable().getBounds());
            downloadpb.setProgressDrawable(pdrawable);
            downloadpb.setProgress(downloadInfo.getPercent());
        } else if (appState == 1) {
            downloadpb.setVisibility(View.VISIBLE);
            pdrawable = context.getResources().getDrawable(AR.drawable.progress_down_1);
            pdrawable.setBounds(downloadpb.getProgressDrawable().getBounds());
            downloadpb.setProgressDrawable(pdrawable);
            downloadpb.setProgress(downloadInfo.getPercent());
        } else {
            downloadpb.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shown from onClick when an update's signature differs from the installed app. The left
     * button marks the update ignored; the right one queues the download and uninstalls the
     * current app only if addDownload returns true, recording click data in either case.
     */
    private void showDialog () {
        final MarketFloateDialogBuilder dialogBuilder = new MarketFloateDialogBuilder(context);
        String content = "你原有的【" + appInfo.getName() + "】与新版本不兼容，需卸载后重新安装，是否继续更新？";
        dialogBuilder.setMessage(content);
        dialogBuilder.setCancelable(true);
        // Created before the buttons are set so both click handlers can close over the same final
        // dialog.
        final Dialog dialog = dialogBuilder.crteate();
        dialogBuilder.setLeftButton("忽略更新", new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                softwareManager.changeUpdateToIgnore(appInfo.getPackageName());
                dialog.dismiss();
            }
        });
        dialogBuilder.setRightButton("继续更新", new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (downloadManager.addDownload(softwareManager.getDownloadInfoByPackageName(appInfo.getPackageName()))) {
                    softwareManager.uninstallApk(appInfo.getPackageName());
                }
                sentDataCollection();
            }
        });
        dialog.show();
    }

    /**
     * 注销自动安装的广播监听者
     */
    private void unRegisterAutoStallBroadCast() {
        // Guards against a missing receiver; the field is left set afterwards.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * 注销软件管理类初始化完成的广播监听者
     */
    private void unRegisterSoftManagerFinishBroadCast()
    {
        if (softManagerInitFinishBroadCastReceiver != null) {
            context.unregisterReceiver(softManagerInitFinishBroadCastReceiver);
            // Clearing the field makes any later call, such as the repeated one in onDestory, skip
            // unregistering.
            softManagerInitFinishBroadCastReceiver = null;
        }
    }

    /**
     * 根据APP的状态处理button的点击
     */
    @Override
    public void onClick(View v) {
        // A live task in the download manager takes precedence; only without one does the
        // installed state decide the action.
        if (downloadInfo != null) {
            DownloadInfo downloadInfo2 = downloadManager.queryDownload(packageName);
            if (downloadInfo2 != null) {
                // 下载完成且正在安装时不做处理
                if (!(downloadInfo2.getState() == 3
                        && softwareManager.isInstalling(packageName))) {
                    switch (downloadInfo2.getState()) {
                        // State 1 stops the task, states 2 and 4 re-add it when the network is
                        // usable, and state 3 starts installation.
                        case 1: {
                            downloadManager.stopDownload(downloadInfo2);
                            break;
                        }
                        case 2:
                        case 4: {
                            if (Util.checkNetworkValid(context)) {
                                downloadManager.addDownload(downloadInfo2);
                            }
                            break;
                        }
                        case 3: {
                            softwareManager.installApp(DownloadManager.shareInstance(), downloadInfo2);
                            break;
                        }
                        default:
                            break;
                    }
                }
                // Returning here keeps the install-state branch from also acting on the same
                // click.
                return;
            }
            // Install state 1 starts a new download, state 2 opens the app, and state 3 takes the
            // update path; any other value does nothing.
            int installstate = softwareManager.getSoftwareCurStateByPackageName(packageName);
            switch (installstate) {
                case 1: {
                    if (Util.checkNetworkValid(context)) {
                        // && short-circuits, so the storage check is skipped once the data limit
                        // check fails, and no record is sent unless both pass.
                        if (Util.checkGprslimt(context, downloadInfo.getSize(), downloadInfo)
                                && Util.checkMemorySize(context, downloadInfo)) {
                            downloadManager.addDownload(downloadInfo);
                            sentDataCollection();
                        }
                    }
                    break;
                }
                case 2: {
                    softwareManager.openSoftware(context, packageName);
                    break;
                }
                case 3: {
                    if (Util.checkNetworkValid(context)) {
                        if (Util.checkGprslimt(context, downloadInfo.getSize(), downloadInfo)
                                && Util.checkMemorySize(context, downloadInfo)) {
                            // appInfo stays null when only setDownloadInfo was used, so the
                            // signature dialog is skipped in that case.
                            if (appInfo != null && !appInfo.isSameSign()) 
                            {
                                showDialog();
                            } else {
                                // The update queues the DownloadInfo the software manager holds
                                // for this package rather than the stored one.
                                downloadManager.addDownload(softwareManager
                                    .getDownloadInfoByPackageName(downloadInfo.getPackageName()));
                                sentDataCollection();
                            }
                        }
                    }
                }
                default:
                    break;
            }

        }

    }


    class AutoInstallBroadCastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obtatec.aora.market.AutoInstallReceiver")) {
                // A missing extra defaults to 3; only the value 2 skips the refresh.
                int AutoState = intent.getIntExtra("STATE", 3);
                if (AutoState != 2) {
                    setInfo(packageName);
                }
            }

        }
    }

    class SoftManagerInitFinishBroadCastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obtatec.aora.market.action.ACTION_SOFTWARE_UPDATE")) {
                DLog.d(TAG, "---SoftManagerInitFinishBroadCastReceive onReceive---初始化完成");
                // The broadcast can arrive before setInfo has ever been called, so there is no
                // package to refresh yet.
                if (packageName != null) {
                    setInfo(packageName);
                }
            } 
        }

    }


    /**
     * 释放资源
     */
    public void onDestory() {
        // unregisterReceiver throws for a receiver that is not registered, so failures are caught
        // and logged instead of propagating.
        if (downloadManager != null) {
            downloadManager.unregisterDownloadListener(listener);
            try {
                unRegisterAutoStallBroadCast();
                unRegisterSoftManagerFinishBroadCast();
                unRegisterSoftManagerFinishBroadCast();
            } catch (Exception e) {
                DLog.e(TAG, "broadcase not register");
            }
        }
    }




    /**
     * 设置 AppInfo
     * 
     * @param appInfo
     * @param datainfo
     */
    public void setAppInfo(AppInfo appInfo, DataCollectInfo datainfo) {
        this.appInfo = appInfo;
        // appInfo is kept as well because the signature check and the dialog read it later.
        this.downloadInfo = appInfo.toDownloadInfo();
        this.datainfo = datainfo;

    }

    /**
     * 设置DownloadInfo
     * 
     * @param downloadInfo
     * @param datainfo
     */
    public void setDownloadInfo(DownloadInfo downloadInfo, DataCollectInfo datainfo) {
        // Leaves any appInfo from an earlier setAppInfo call in place.
        this.downloadInfo = downloadInfo;
        this.datainfo = datainfo;
    }

    /**
     * 获得包名，具体实现button和progressBar的样式
     * 
     * @param packageName
     */
    public void setInfo(String packageName) {
        // For example, with no task and install state 2, appState becomes getAppState(1001, 2) and
        // the bar is hidden. A task in state 3 while installing gives getAppState(1002, 0); any
        // other task gives getAppState(1000, task state) and updates the bar.
        this.packageName = packageName;
        DownloadInfo downloadInfo = downloadManager.queryDownload(packageName);
        appState = 10;
        if (downloadInfo != null) {

            if (downloadInfo.getState() == 3
                    && softwareManager.isInstalling(packageName)) {
                appState = AppStateConstants.getAppState(1002, 0);
            } else {
                appState = AppStateConstants.getAppState(1000,
                        downloadInfo.getState());
            }
            setProgressInfo(downloadInfo);
        } else {
            int installState = softwareManager.getSoftwareCurStateByPackageName(packageName);
            appState = AppStateConstants.getAppState(1001, installState);
            downloadpb.setVisibility(View.GONE);
        }
        // A non-null result overrides whatever appState was derived above and restyles the
        // progress bar from that info.
        DownloadInfo info = SoftWareUpdateManager.getInstance().checkHadDownloadAPkFile(packageName);
        // 当有安装包的路径表示已经下载过，即安装包存在sdCard上
        if (info != null) {
            appState = AppStateConstants.getAppState(1000,
                    info.getState());
            setProgressInfo(info);
        }
        // The button is restyled last, so it always shows the final appState after the override.
        downloadbtn.setTextColor(Color.parseColor(AppStateConstants.getAppStateTextColor1(appState)));
        downloadbtn.setText(AppStateConstants.getAppStateText(appState));
        downloadbtn.setBackgroundResource(AppStateConstants.getAppStateBackgroundResource(appState));
    }

    /**
     * 设置 vid，用于数据统计
     * 
     * @param vid
     */
    public void setVid(String vid) {
        // Only read when click data is recorded; set it before the first click for it to be
        // included.
        this.vid = vid;
    }

}

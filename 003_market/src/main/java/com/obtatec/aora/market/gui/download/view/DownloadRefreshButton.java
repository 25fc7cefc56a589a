/*
 * A Button that shows and acts on the download or install state of one package. setInfo asks
 * DownloadManager, SoftwareManager and SoftWareUpdateManager for the package's state, turns it
 * into an appState code, and uses AppStateConstants to pick the text, color and background.
 * Download callbacks are passed through a Handler, so setInfo runs on the thread that built the
 * view, and two broadcast receivers also trigger a refresh. Clicks do nothing until setAppInfo or
 * setDownloadInfo has been called, and onDestory undoes the listener and receiver registrations
 * made in init.
 */
package com.obtatec.aora.market.gui.download.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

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

public class DownloadRefreshButton extends Button implements OnClickListener {

    private static final String TAG = "DownloadRefreshButton";

    private Context context;

    private String packageName = null;

    private String action = "";

    private String vid = "";

    protected SoftManagerInitFinishBroadCastReceive softManagerInitFinishBroadCastReceiver;

    private DownloadListener listener;

    /**
     * Starts at 10, the same value setInfo resets to before recomputing, so init draws the button
     * with the style mapped to that code.
     */
    private int appState = 10;

    private DownloadManager downloadManager = null;

    private SoftwareManager softwareManager = null;

    /**
     * Message codes for the handler: this one refreshes from the package in msg.obj, the next
     * refreshes from the stored packageName.
     */
    private final int HANDLER_REFRESH_SATAE = 0;

    private final int HANDLER_REFRESH_ADD_OR_DELETE = 1;

    private Handler handler;

    /**
     * Stays null until setAppInfo or setDownloadInfo is called, and onClick returns at once while
     * it is null.
     */
    private DownloadInfo downloadInfo = null;

    private AppInfo appInfo = null;

    public DownloadRefreshButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DownloadRefreshButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * initListener must run before registerDownloadListener, otherwise a null listener would be
     * registered. Every registration here has to be balanced by onDestory.
     */
    private void init() {
        downloadManager = DownloadManager.shareInstance();
        softwareManager = SoftwareManager.getInstace();
        setSingleLine();
        setTextColor(Color.parseColor(AppStateConstants
                .getAppStateTextColor(appState)));
        setText(AppStateConstants.getAppStateText(appState));
        setBackgroundResource(AppStateConstants
                .getAppStateBackgroundResource(appState));
        initListener();
        downloadManager.registerDownloadListener(listener);
        registerAutoStallBroadCast(context);
        registerSoftManagerFinisgBroadCast(context);
        super.setOnClickListener(this);
    }

    private void initListener() {

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // For HANDLER_REFRESH_ADD_OR_DELETE the message comes from sendEmptyMessage, so
                // obj is null; it is read only in the other branch.
                DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
                // The listener only posts info whose package equals packageName, so this refresh
                // uses the same package the button already shows.
                if (msg.what == HANDLER_REFRESH_SATAE)
                    setInfo(downloadInfo.getPackageName());
                else if (msg.what == HANDLER_REFRESH_ADD_OR_DELETE) {
                    setInfo(packageName);
                    return;
                }

            }
        };

        listener = new DownloadListener() {
            @Override
            public void onTaskCountChanged(int action, DownloadInfo info) {
                // Before setInfo runs, packageName is null, so equals returns false and no refresh
                // is posted.
                if (info.getPackageName().equals(packageName)) {
                    handler.sendEmptyMessage(HANDLER_REFRESH_ADD_OR_DELETE);
                }
            }

            @Override
            public void onStateChange(int state, DownloadInfo info) {
                if (info.getPackageName().equals(packageName)) {
                    // When state is 3 and auto install is on, no refresh is posted here; the
                    // auto-install broadcast handled by AutoInstallBroadCastReceive updates the
                    // button instead.
                    if (state != 3) {
                        sentMessage(info, HANDLER_REFRESH_SATAE, state);
                    } else if (!Constants.canAutoInstall) {
                        // finished downloads refresh here only when auto install is off
                        sentMessage(info, HANDLER_REFRESH_SATAE, state);
                        return;
                    }
                }

            }

            @Override
            public void onProgress(int state, DownloadInfo info) {

            }
        };
    }

    /**
     * Stores the receiver in the field declared further down, so unRegisterAutoStallBroadCast can
     * remove it later.
     */
    private void registerAutoStallBroadCast(Context context) {
        receiver = new AutoInstallBroadCastReceive();
        IntentFilter intentFilter = new IntentFilter(
                "com.obtatec.aora.market.AutoInstallReceiver");
        context.registerReceiver(receiver, intentFilter);
    }

    private void registerSoftManagerFinisgBroadCast(Context context) {
        softManagerInitFinishBroadCastReceiver = new SoftManagerInitFinishBroadCastReceive();
        IntentFilter intentFilter = new IntentFilter(
                "com.obtatec.aora.market.action.ACTION_SOFTWARE_UPDATE");
        context.registerReceiver(softManagerInitFinishBroadCastReceiver,
                intentFilter);
    }

    /**
     * Records a download only when a non-empty action was passed to setAppInfo or setDownloadInfo.
     * The record is flat key/value pairs: six strings without a vid, eight when vid is non-empty.
     * It reads downloadInfo, so it must only be called after one of those setters.
     */
    private void sentDataCollection() {
        if (!"".equals(action)) {
            if (vid.equals("")) {
                DataCollectManager.addRecord(null, new String[] {
                        "setup_flag", "0",
                        "app_id", downloadInfo.getSoftId(),
                        "cpversion", downloadInfo.getUpdateVersionName()+"",});
            } else {
                DataCollectManager
                        .addRecord(null, new String[] {
                                "setup_flag", "0",
                                "app_id",
                                downloadInfo.getSoftId(),
                                "cpversion", downloadInfo.getUpdateVersionName()+"",
                                "vid", vid });
            }
        }
    }

    /**
     * Wraps info and state in a Message for the handler. handleMessage uses obj and what.
     */
    private void sentMessage(DownloadInfo info, int what, int state) {
        Message message = new Message();
        message.what = what;
        message.obj = info;
        message.arg1 = state;
        handler.sendMessage(message);
    }

    class SoftManagerInitFinishBroadCastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registered in registerSoftManagerFinisgBroadCast admits only this action,
            // so the check matches every delivery from that registration.
            if (action.equals("com.obtatec.aora.market.action.ACTION_SOFTWARE_UPDATE")) {
                DLog.d(TAG, "---SoftManagerInitFinishBroadCastReceive onReceive---"
                        + "初始化完成");
                setInfo(packageName);
            }

        }
    }

    /**
     * All teardown is skipped when downloadManager is null. Any exception from unregisterReceiver
     * is caught and logged, so the view can still be discarded.
     */
    public void onDestory() {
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

    class AutoInstallBroadCastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing STATE extra defaults to 3, so only an explicit STATE of 2 suppresses the
            // refresh.
            if (action.equals("com.obtatec.aora.market.AutoInstallReceiver")
                    && intent.getIntExtra("STATE", 3) != 2) {
                setInfo(packageName);
            }

        }
    }

    private void unRegisterAutoStallBroadCast() {

        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Clearing the field makes a second call a no-op instead of unregistering again.
     */
    private void unRegisterSoftManagerFinishBroadCast() {
        if (softManagerInitFinishBroadCastReceiver != null) {
            context.unregisterReceiver(softManagerInitFinishBroadCastReceiver);
            softManagerInitFinishBroadCastReceiver = null;
        }
    }

    private AutoInstallBroadCastReceive receiver = null;

    /**
     * When a download record exists, the click acts on that record's state. Otherwise it acts on
     * the installed state reported by SoftwareManager.
     */
    public void onClick(View v) {
        if (downloadInfo == null) {
            return;
        }
        DownloadInfo info = downloadManager.queryDownload(packageName);
        if (info != null) {
            // While a state-3 record is being installed, clicks are ignored, the same case that
            // setInfo maps to code 1002.
            if (info.getState() == 3
                    && softwareManager.isInstalling(packageName)){
                return;
            }
            switch (info.getState()) {
                case 0:
                    break;
                // States 2 and 4 re-queue the existing record, but only when the network check
                // passes.
                case 2:
                case 4:
                    if (Util.checkNetworkValid(context)
                            ) {
                        downloadManager.addDownload(info);
                    } else {
                        return;
                    }
                    break;
                case 3:
                    softwareManager.installApp(DownloadManager.shareInstance(),
                            info);
                    return;
                // In state 1 the click stops the running download.
                case 1:
                    downloadManager.stopDownload(info);
                    return;
            }
        }else{
            switch (softwareManager.getSoftwareCurStateByPackageName(packageName)) {        
                // Queues this.downloadInfo after three checks. The && short-circuits, so the GPRS
                // limit and memory checks run only when the ones before them pass, and any failure
                // leaves the click without effect.
                case 1:
                    if (Util.checkNetworkValid(context)
                          && Util.checkGprslimt(context, downloadInfo.getSize(),downloadInfo)
                          && Util.checkMemorySize(context, downloadInfo)) {
                        downloadManager.addDownload(downloadInfo);
                        sentDataCollection();
                        return;
                    } else {
                        return;
                    }
                case 2:
                    softwareManager.openSoftware(context, packageName);
                    return;
                // Size and memory are checked against this.downloadInfo, but the download queued
                // is the one SoftwareManager keeps for the same package name.
                case 3:
                    if (Util.checkNetworkValid(context)
                          && Util.checkGprslimt(context, downloadInfo.getSize(),downloadInfo)
                          && Util.checkMemorySize(context, downloadInfo)) {
                        // a differently signed installed copy must be uninstalled first
                        if (appInfo != null && !appInfo.isSameSign()) {
                            showDialog();
                            return;
                        }
                        downloadManager.addDownload(softwareManager.getDownloadInfoByPackageName(downloadInfo.getPackageName()));
                        sentDataCollection();
                        return;
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }

    }

    /**
     * Offers two choices. The left button marks the update as ignored. The right button queues the
     * update and uninstalls the current copy only when addDownload returns true; the data record
     * is written in either case.
     */
    private void showDialog() {
        final MarketFloateDialogBuilder dialogBuilder = new MarketFloateDialogBuilder(
                context);
        dialogBuilder.setMessage("你原有的【"+appInfo.getName()+"】与新版本不兼容，需卸载后重新安装，是否继续更新？");
        dialogBuilder.setCancelable(true);
        final Dialog dialog = dialogBuilder.crteate();
        dialogBuilder.setLeftButton("忽略更新", new OnClickListener() {
            @Override
            public void onClick(View view) {
                softwareManager.changeUpdateToIgnore(appInfo.getPackageName());
                dialog.dismiss();
            }
        });
        dialogBuilder.setRightButton("继续更新", new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                            if (downloadManager.addDownload(softwareManager
                                    .getDownloadInfoByPackageName(appInfo
                                            .getPackageName()))) {
                                softwareManager
                                        .uninstallApk(appInfo.getPackageName());
                            }
                            sentDataCollection();

            }
        });
        dialog.show();
    }

    /**
     * The code is built in order: reset to 10, then take it from the download record or, if there
     * is none, from the installed state. Last, any downloaded APK reported by
     * SoftWareUpdateManager overrides it. For example, a record in state 1 paired with a
     * downloaded APK in state 3 ends as getAppState(1000, 3).
     */
    public void setInfo(String packageName) {
        this.packageName = packageName;
        DownloadInfo info = downloadManager.queryDownload(packageName);
        appState = 10;
        if (info != null) {
            if (info.getState() == 3
                    && softwareManager.isInstalling(packageName)){
                appState = AppStateConstants.getAppState(
                        1002, 0);
            }else{
                appState = AppStateConstants.getAppState(
                        1000, info.getState());
            }
        }else{
            appState = AppStateConstants.getAppState(
                    1001, softwareManager
                            .getSoftwareCurStateByPackageName(packageName));
        }
        DownloadInfo temp = SoftWareUpdateManager.getInstance()
        .checkHadDownloadAPkFile(packageName);
        if (temp != null) {
            appState = AppStateConstants.getAppState(
                    1000, temp.getState());
        }
        setTextColor(Color.parseColor(AppStateConstants
                .getAppStateTextColor(appState)));
        setText(AppStateConstants.getAppStateText(appState));
        setBackgroundResource(AppStateConstants
                .getAppStateBackgroundResource(appState));
       
    }

    /**
     * An empty vid, the default, leaves the vid pair out of the record written by
     * sentDataCollection.
     */
    public void setVid(String vid) {
        this.vid = vid;
    }

    /**
     * Derives downloadInfo from appInfo. appInfo is also read for the signature check in onClick
     * and for the name in showDialog.
     */
    public void setAppInfo(AppInfo appInfo, String action) {
        this.appInfo = appInfo;
        this.downloadInfo = appInfo.toDownloadInfo();
        this.action = action;
    }

    /**
     * Leaves appInfo as it was, so when appInfo is null onClick skips the signature check.
     */
    public void setDownloadInfo(DownloadInfo downloadInfo, String action) {
        this.downloadInfo = downloadInfo;
        this.action = action;
    }

}

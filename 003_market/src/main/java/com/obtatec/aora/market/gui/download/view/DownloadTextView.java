/*
 * Shows a single-line status text for one app in a list or detail screen, and turns clicks on it
 * into download, install, open or update actions. Data enters through setAppInfo or
 * setDownloadInfo, which store the app's DownloadInfo and call setInfo. setInfo derives a state
 * code from DownloadManager's record or, if there is none, from SoftwareManager, then paints the
 * matching text and colour. A DownloadListener and two broadcast receivers, registered in init,
 * call setInfo again when the shown package changes, and listener callbacks are routed through a
 * Handler. onDestory undoes those registrations and should be called when the view is discarded.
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
import android.widget.TextView;

import com.aora.base.util.DLog;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadListener;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.market.Constants;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.download.AppStateConstants;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.util.Util;

/**
 * 用于列表或详情界面的AppItem更新的文字显示
 */
public class DownloadTextView extends TextView implements OnClickListener {

    private final static String TAG = "DownloadRefreshButton";
    /**
     * Used to register and later unregister both receivers, and passed to the network, memory and
     * dialog helpers.
     */
    private Context context = null;
    /**
     * Package currently shown. Only setInfo sets it, and each listener callback is compared
     * against it so events for other packages are ignored. It stays null until the first setInfo.
     */
    private String packageName = null;

    public DownloadTextView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DownloadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    
    /**
     * A non-empty action enables the record in sentDataCollection; the default empty string
     * disables it.
     */
    private String action = "";

    /**
     * Runs from both constructors after the field initializers, so handler and appState = 10
     * already exist here. The managers are fetched first because the listener registration and
     * setText depend on them.
     */
    private void init() {

        downloadManager = DownloadManager.shareInstance();
        softwareManager = SoftwareManager.getInstace();

        setSingleLine();
        setTextColor(Color.parseColor("#5d5d5d"));
        setText(AppStateConstants.getAppStateText(appState));
        initListener();
        downloadManager.registerDownloadListener(listener);
        // The receivers are registered at construction, so every instance keeps them until
        // onDestory runs.
        registerAutoStallBroadCast(context);
        registerSoftManagerFinisgBroadCast(context);
        setOnClickListener(this);
    }

    private void initListener() {
        listener = new DownloadListener() {
            @Override
            public void onTaskCountChanged(int taskCount, DownloadInfo downloadInfo) {
                // Sends an empty message, so handleMessage falls back to the packageName field
                // instead of the message object.
                if (downloadInfo.getPackageName().equals(packageName)) {
                    handler.sendEmptyMessage(HANDLER_REFRESH_ADD_OR_DELETE);
                }
            }

            @Override
            public void onStateChange(int statusCode, DownloadInfo downloadinfo) {
                if (downloadinfo.getPackageName().equals(packageName)) {
                    // Status 3 is forwarded only when Constants.canAutoInstall is false; every
                    // other status code refreshes.
                    if (statusCode == 3) {
                        if (!Constants.canAutoInstall) {
                            sentMessage(downloadinfo, HANDLER_REFRESH_SATAE, statusCode);
                        }
                    } else {
                        sentMessage(downloadinfo, HANDLER_REFRESH_SATAE, statusCode);
                    }
                }
            }

            @Override
            public void onProgress(int progress, DownloadInfo downloadinfo) {
            }
        };
    }

    class AutoInstallBroadCastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obtatec.aora.market.AutoInstallReceiver")) {
                // A missing STATE extra defaults to 3 and therefore refreshes; only an explicit 2
                // skips the refresh.
                if (intent.getIntExtra("STATE", 3) != 2) {
                    setInfo(packageName);
                }
            }
        }
    }

    class SoftManagerInitFinishBroadCastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obtatec.aora.market.action.ACTION_SOFTWARE_UPDATE")) {
                DLog.d(TAG, "---SoftManagerInitFinishBroadCastReceive onReceive---" + "初始化完成");
                setInfo(packageName);
            }
        }
    }

    private void registerAutoStallBroadCast(Context context) {
        receiver = new AutoInstallBroadCastReceive();
        IntentFilter filter = new IntentFilter("com.obtatec.aora.market.AutoInstallReceiver");
        context.registerReceiver(receiver, filter);
    }

    private void registerSoftManagerFinisgBroadCast(Context context) {
        softManagerInitFinishBroadCastReceiver = new SoftManagerInitFinishBroadCastReceive();
        IntentFilter filter = new IntentFilter("com.obtatec.aora.market.action.ACTION_SOFTWARE_UPDATE");
        context.registerReceiver(softManagerInitFinishBroadCastReceiver, filter);
    }

    private void unRegisterAutoStallBroadCast() {
        if (null != receiver) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Clears the field after unregistering, so a repeated call does nothing.
     */
    private void unRegisterSoftManagerFinishBroadCast() {
        if (null != softManagerInitFinishBroadCastReceiver) {
            context.unregisterReceiver(softManagerInitFinishBroadCastReceiver);
            softManagerInitFinishBroadCastReceiver = null;
        }
    }

    /**
     * Does nothing until setAppInfo or setDownloadInfo has supplied downloadInfo. An existing
     * download record takes priority, and the installed-software state is consulted only when
     * there is no record.
     */
    @Override
    public void onClick(View v) {
        if (downloadInfo != null) {
            DownloadInfo info = downloadManager.queryDownload(packageName);
            if (info != null) {
                // Skipped only when the record is in state 3 and SoftwareManager reports it
                // installing, which is the case setInfo shows with code 1002. States 1, 3, and 2
                // or 4 map to stop, install and re-add; any other state is ignored.
                if (info.getState() != 3
                        || !softwareManager.isInstalling(packageName)) {
                    switch (info.getState()) {
                        case 1:
                            downloadManager.stopDownload(info);
                            break;
                        case 3:
                            softwareManager.installApp(DownloadManager.shareInstance(), info);
                            break;
                        case 2:
                        case 4:
                            if (Util.checkNetworkValid(context)) {
                                downloadManager.addDownload(info);
                            }
                            break;
                    }
                }

            } else {
                // With no download record, the software state chooses between a fresh download
                // (1), opening the app (2) and an update (3).
                int softwareState = softwareManager.getSoftwareCurStateByPackageName(packageName);
                switch (softwareState) {
                    case 1:
                        if (Util.checkNetworkValid(context)) {
                            // The gates run in order: network, then the size check against
                            // downloadInfo's size, then memory. The download is queued and
                            // recorded only if all three pass.
                            if (Util.checkGprslimt(context, downloadInfo.getSize(), downloadInfo)) {
                                if (Util.checkMemorySize(context, downloadInfo)) {
                                    downloadManager.addDownload(downloadInfo);
                                    sentDataCollection();
                                }
                            }
                        }
                        break;
                    case 2:
                        softwareManager.openSoftware(context, packageName);
                        break;
                    case 3:
                        if (Util.checkNetworkValid(context)) {
                            if (Util.checkGprslimt(context, downloadInfo.getSize(), downloadInfo)) {
                                if (Util.checkMemorySize(context, downloadInfo)) {
                                	// When appInfo is present and isSameSign is false, the update
                                	// goes through the confirmation dialog instead of being queued
                                	// directly. A view only ever filled by setDownloadInfo keeps
                                	// appInfo null and takes the direct path.
                                	if (appInfo != null && !appInfo.isSameSign()) {
                                		showDialog();
                                	} else {
                                		// Queues the DownloadInfo that SoftwareManager holds for
                                		// this package, not the view's own downloadInfo.
                                		DownloadInfo updateInfo = softwareManager.getDownloadInfoByPackageName(downloadInfo.getPackageName());
                                        downloadManager.addDownload(updateInfo);
                                        sentDataCollection();
                                	}
                                }
                            }
                        }
                        break;
                }
            }
        }
    }
    
    private AppInfo appInfo = null;
    
    /**
     * 显示签名不一致时的更新对话框
     */
    private void showDialog() {
        // The dialog is created before the buttons are set, so both click handlers close over this
        // same final instance.
        final MarketFloateDialogBuilder builder = new MarketFloateDialogBuilder(context);
        final Dialog dialog;
        builder.setMessage("你原有的【" + appInfo.getName() + "】与新版本不兼容，需卸载后重新安装，是否继续更新？");
        builder.setCancelable(true);
        dialog = builder.crteate();
        builder.setLeftButton("忽略更新", new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignoring marks the update as ignored in SoftwareManager and closes the dialog
                // without downloading.
                softwareManager.changeUpdateToIgnore(appInfo.getPackageName());
                dialog.dismiss();
            }
        });
        builder.setRightButton("继续更新", new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DownloadInfo downloadInfo = softwareManager.getDownloadInfoByPackageName(appInfo.getPackageName());
                // 开启下载
                boolean isSuccess = downloadManager.addDownload(downloadInfo);
                // 卸载旧应用
                if (isSuccess) {
                    // The old app is uninstalled only if addDownload returned true; the data
                    // record below is sent either way.
                    softwareManager.uninstallApk(appInfo.getPackageName());
                }
                sentDataCollection();
            }
        });
        dialog.show();
    }

    private DownloadListener listener;
    private DownloadManager downloadManager = null;
    private SoftwareManager softwareManager = null;

    /**
     * Records setup_flag 0 together with the soft ID and update version name of the view's
     * downloadInfo.
     */
    private void sentDataCollection() {
        if (!"".equals(action))  {
            DataCollectManager.addRecord(null, "setup_flag", 0 + "", "app_id", downloadInfo.getSoftId(),
                    "cpversion", downloadInfo.getUpdateVersionName() + "");
        }
    }

    private final int HANDLER_REFRESH_SATAE = 0;
    private final int HANDLER_REFRESH_ADD_OR_DELETE = 1;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the view. Listener callbacks pass through it so that setInfo runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // obj is null for the empty messages from onTaskCountChanged. That case reads the
            // packageName field, so the null is never dereferenced.
            DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
            switch (msg.what) {
                case HANDLER_REFRESH_SATAE:
                    setInfo(downloadInfo.getPackageName());
                    break;
                case HANDLER_REFRESH_ADD_OR_DELETE:
                    setInfo(packageName);
                    break;
            }
        };
    };

    /**
     * arg1 carries the status code, but handleMessage does not read it.
     */
    private void sentMessage(DownloadInfo downloadInfo, int what, int status) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = downloadInfo;
        msg.arg1 = status;
        handler.sendMessage(msg);
    }

    private DownloadInfo downloadInfo = null;
    /**
     * 10 is the state setInfo starts from and the one shown before any package is set.
     */
    private int appState = 10;
    private AutoInstallBroadCastReceive receiver = null;
    protected SoftManagerInitFinishBroadCastReceive softManagerInitFinishBroadCastReceiver = null;

    /**
     * Unregisters the download listener and both receivers. An exception from unregistering is
     * caught and logged rather than thrown.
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

    /**
     * appInfo must be non-null. It is converted into the DownloadInfo that clicks use, and kept
     * for the signature check and the dialog.
     */
    public void setAppInfo(AppInfo appInfo, String action) {
    	this.appInfo = appInfo;
    	this.downloadInfo = appInfo.toDownloadInfo();
    	this.action = action;
    	setInfo(appInfo.getPackageName());
    }
    
    public void setDownloadInfo(DownloadInfo downloadInfo, String action) {
        this.downloadInfo = downloadInfo;
        this.action = action;
        setInfo(downloadInfo.getPackageName());
    }

    /**
     * Public so that receivers and callers can refresh by package. With a download record in state
     * 3 that is installing, the code comes from 1002 with 0; any other record uses 1000 with the
     * record state. Without a record, the code comes from 1001 with the SoftwareManager state.
     */
    public void setInfo(String packageName) {
        this.packageName = packageName;
        DownloadInfo info = downloadManager.queryDownload(packageName);
        appState = 10;
        if (info != null) {
            if (info.getState() == 3 && softwareManager.isInstalling(packageName)) {
                appState = AppStateConstants.getAppState(1002, 0);
            } else {
                appState = AppStateConstants.getAppState(1000, info.getState());
            }
        } else {
            appState = AppStateConstants.getAppState(1001, softwareManager.getSoftwareCurStateByPackageName(packageName));
        }
        // AppStateConstants maps the derived state to both the text and the colour, so the two
        // always change together.
        setText(AppStateConstants.getAppStateText(appState));
        setTextColor(Color.parseColor(AppStateConstants.getAppStateTextColor(appState)));
    }
}

/*
 * Receives a broadcast carrying an APK path, queues that path with AutoInstallUtil as a
 * silent-install task, and answers with a report broadcast. onReceive stores the context that
 * install and reportResult later use. The handler field is passed with each queued task, and it
 * turns the status codes it receives into a success or failure report. A missing or empty path, or
 * an exception while queuing, is reported as a failure at once; otherwise no report is sent until
 * the handler gets a message.
 */
package com.obtatec.aora.market.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.aora.base.util.DLog;
import com.obtatec.aora.fihs.fihs.AutoInstallUtil;

/**
 * 请求安装应用程序receiver
 * 
 */

public class InstallApkReceiver extends BroadcastReceiver {

    public static final String ACTION_INSTALL_APK = "com.obtatec.aora.market.action.INSTALLAPK";
    public static final String ACTION_INSTALL_REPORT = "com.obtatec.aora.market.action.INSTALLREPORT";
    /**
     * These codes are the msg.what values the handler switches on; AUTO_INSTALL_BEING only marks a
     * queued task inside install, and the handler sends no report for it.
     */
    public static final int AUTO_INSTALL_FAILED = 1881; // 静默安装失败
    public static final int AUTO_INSTALL_BEING = 1882; // 静默安装开始
    public static final int AUTO_INSTALL_SUCCESS = 1883; // 静默安装成功
    public static final int AUTO_INSTALL_START_FAILED = 1884; // 静默安装开始失败
    /**
     * Sent in the "resultcode" extra; INSTALL_FAILD (0) is the only other value reportResult is
     * ever given.
     */
    public static final int INSTALL_SUCCESS = 1; // 安装成功
    private static final int INSTALL_FAILD = 0; // 安装失败
    private static final String TAG = "InstallApkReceiver";
    /**
     * Kept from the latest onReceive so the handler can still broadcast the report after the task
     * finishes; each new broadcast overwrites it.
     */
    private Context context;
    private AutoInstallUtil autoInstallUtil;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String actionName = intent.getAction();
        if (ACTION_INSTALL_APK.equals(actionName)) {
            Bundle bundle = intent.getExtras();
            String apkPath = bundle.getString("apkpath");
            DLog.v(TAG, "InstallApkReceiver action:" + actionName + ", apkPath:" + apkPath);
            install(apkPath);
        }
    }

    private void install(String apkPath) {
        // Starts as failure, so a null or empty path, which skips the try body, still falls
        // through to the failure report.
        int ret = AUTO_INSTALL_FAILED;
        try {
            if (apkPath != null && !"".equals(apkPath)) {
                autoInstallUtil = AutoInstallUtil.getInstance(context);
                autoInstallUtil.addInstallAPKTask(apkPath, handler, null);
                // The task is queued, so nothing is reported here; the handler reports later.
                ret = AUTO_INSTALL_BEING;
            }
        } catch (Exception e) {
            DLog.e(TAG, "install()#Exception=", e);
            ret = AUTO_INSTALL_FAILED;
        }

        if (ret == AUTO_INSTALL_FAILED) {
            reportResult(INSTALL_FAILD);
        }
    }

    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs the receiver. Any other msg.what, including AUTO_INSTALL_BEING, sends no report.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_INSTALL_FAILED:
                case AUTO_INSTALL_START_FAILED:
                    reportResult(INSTALL_FAILD);
                    break;
                case AUTO_INSTALL_SUCCESS:
                    reportResult(INSTALL_SUCCESS);
                    break;
            }
        }
    };

    private void reportResult(int result) {
        Intent intent = new Intent(ACTION_INSTALL_REPORT);
        intent.putExtra("resultcode", result);
        // Any result other than INSTALL_FAILD is labelled as success.
        String resultmsg = result == INSTALL_FAILD ? "INSTALL FAILD" : "INSTALL SUCCESS";
        intent.putExtra("resultmsg", resultmsg);
        context.sendBroadcast(intent);
    }
}

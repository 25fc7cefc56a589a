/*
 * Starts voice input from an activity and reads the recognized text back. startVoiceSearch checks
 * by package name which of two voice apps is installed and stores the choice in nowPackageName. It
 * then launches either the standard speech recognizer intent or an explicit activity in the Aora
 * voice package, each under its own request code. If neither app is found, downloadGoogleVoice
 * asks the market server for the package in the background and shows a dialog that can queue its
 * download. The caller must pass its onActivityResult arguments to getSearchResult, which uses the
 * request code to pick the matching result extra.
 */
package com.obtatec.aora.market.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.aora.base.util.DLog;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.module.UpdateInfo;
import com.obtatec.aora.market.net.MarketUpdateNet;

import java.util.ArrayList;
import java.util.List;

public class VoiceSearchUtilAora {

    /**
     * Request code for the explicit Aora activity launch; getSearchResult reads the "result" extra
     * only under this code, so it must stay distinct from the recognizer code.
     */
    private static final int XUNFEI_REQUEST_CODE = 1235;

    /**
     * Request code for the recognizer intent; its matches are read from
     * RecognizerIntent.EXTRA_RESULTS.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

    private static final String AORA_VOICE_PACKAGENAME = "com.obtatec.aora.voicesearch";

    private static final String GN_VOICE_PACKAGENAME = "gn.com.voice";

    /**
     * Holds the package picked by the last startVoiceSearch call, or null when neither app was
     * found.
     */
    private static String nowPackageName;

    /**
     * Returns true when at least one activity resolves ACTION_RECOGNIZE_SPEECH. startVoiceSearch
     * does not use it; that method checks package names through SoftwareManager instead.
     */
    public static final boolean checkInstallGoogleVoiceSearch(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    public static void downloadGoogleVoice(final Activity context) {

        // The update check runs in doInBackground, and the dialog is built in onPostExecute on the
        // UI thread, so the network call never blocks the screen.
        new MarketAsyncTask<Void, Void, UpdateInfo>() {
            @Override
            protected UpdateInfo doInBackground(Void... params) {
                UpdateInfo param = new UpdateInfo();
                param.packageName = AORA_VOICE_PACKAGENAME;
                return MarketUpdateNet.checkUpdate(context, param, true);
            }

            @Override
            protected void onPostExecute(final UpdateInfo result) {
                super.onPostExecute(result);
                // Returns early because showing a Dialog on a finishing activity can fail with a
                // window token error.
                if (context.isFinishing()) {
                    return;
                }
                // A null result means the server returned no package info, so a short toast
                // replaces the dialog.
                if (result == null) {
                    Toast.makeText(context, "暂无下载语音助手", Toast.LENGTH_SHORT).show();
                } else {
                    final Dialog dialog_flow = new Dialog(context, AR.style.Theme_Dialog);
                    dialog_flow.setContentView(AR.layout.dialog_google_voice);
                    TextView message = (TextView) dialog_flow.findViewById(AR.id.message);
                    StringBuilder sb = new StringBuilder();
                    sb.append("更新内容:\n");
                    sb.append("检测到没有安装语音助手,请点击下载");
                    message.setText(sb.toString());
                    TextView versionName = (TextView) dialog_flow
                            .findViewById(AR.id.dialog_title);
                    // The title shows the version name returned by the server, not the version of
                    // any installed package.
                    versionName.setText("发现版本：" + result.versionName);
                    Button btn_google_quit = (Button) dialog_flow
                            .findViewById(AR.id.btn_google_quit);
                    btn_google_quit.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog_flow.dismiss();
                        }
                    });

                    Button btn_ok = (Button) dialog_flow.findViewById(AR.id.btn_ok);
                    btn_ok.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The download takes the URL and size from the server result. Name,
                            // package and icon are fixed, and an empty string and 0 fill the
                            // remaining arguments. It is queued through the shared DownloadManager
                            // before the dialog closes.
                            DownloadInfo downloadinfo = new DownloadInfo("语音搜索",
                                    AORA_VOICE_PACKAGENAME, result.url,
                                    "http://img.market.example:81/test/manual/J3XsFi4F6D44AkAP1429950182.png",
                                    result.size, "",
                                    0);
                            DownloadManager.shareInstance().addDownload(downloadinfo);
                            dialog_flow.dismiss();
                        }
                    });

                    dialog_flow.show();
                }
            }
        }.doExecutor();
    }

    public static final ArrayList<String> getSearchResult(int requestCode, int resultCode,
            Intent data) {
        // The request code chooses which extra to read. A non-OK result or any other code falls
        // through to null, so callers must handle null. For example, 1235 with RESULT_OK returns
        // the "result" list, while 1234 with RESULT_CANCELED returns null.
        if (requestCode == XUNFEI_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> results = data.getStringArrayListExtra("result");
                DLog.v("getSearchResult=" + results.toString());
                return results;
            }
        } else if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> matches = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                DLog.v("getSearchResult=" + matches.toString());
                return matches;
            }
        }
        return null;
    }

    // Prefers the system voice app, then the Aora voice search; otherwise offers a download.
    public static final void startVoiceSearch(Activity activity) {
        // The GN package is checked first, so when both apps are installed the recognizer path
        // wins.
        if (SoftwareManager.getInstace().checkSoftwareInstalled(GN_VOICE_PACKAGENAME, 0)) {
            nowPackageName = GN_VOICE_PACKAGENAME;
        } else if (SoftwareManager.getInstace().checkSoftwareInstalled(AORA_VOICE_PACKAGENAME, 0)) {
            nowPackageName = AORA_VOICE_PACKAGENAME;
        } else {
            nowPackageName = null;
        }
        // A null package means neither app was found, so the user is offered the download dialog
        // instead.
        if (nowPackageName == null || nowPackageName.equals("")) {
            downloadGoogleVoice(activity);
        } else {
            // If no activity matches the intent, startActivityForResult throws; the error is
            // caught here, logged and reported with a toast, so it does not escape to the caller.
            try {
                if (nowPackageName.equals(GN_VOICE_PACKAGENAME)) {
                    voiceSearchJinli(activity);
                } else {
                    voiceSearchXunfei(activity);
                }
            } catch (Exception e) {
                Log.e("VoiceSearchUtil", "调用讯飞语音搜索异常", e);
                Toast.makeText(activity, "调用语音搜索失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends an implicit recognizer intent, so the system chooses the recognizer; it is not bound
     * to the GN package. It asks for the web-search model, at most 5 matches and zh_CN, and names
     * the calling package from the activity class's Java package.
     */
    private static final void voiceSearchJinli(Activity activity) {
        Intent intent = new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity
                .getClass().getPackage().getName());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "说出要输入的文字");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh_CN");
        activity.startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }

    /**
     * Targets the exact component inside the Aora package. Its reply comes back under request code
     * 1235 and is read from the "result" extra.
     */
    private static final void voiceSearchXunfei(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(AORA_VOICE_PACKAGENAME,
                "com.obtatec.aora.voicesearch.VoiceSearchDialog");
        activity.startActivityForResult(intent, XUNFEI_REQUEST_CODE);
    }

}

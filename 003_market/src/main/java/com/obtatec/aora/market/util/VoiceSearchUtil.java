/*
 * Starts speech recognition for search input when either of two recognizer packages is installed,
 * and otherwise offers to download the Google one through the market. startVoiceSearch picks the
 * package and calls voiceSearch, which launches a recognizer with startActivityForResult and
 * request code 1234. The calling activity must pass its onActivityResult arguments to
 * getSearchResult to get the recognized strings. downloadGoogleVoice asks the market for the
 * Google package in the background; back on the UI thread it shows a dialog whose OK button queues
 * the download with DownloadManager.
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

/**
 * <p>
 * Title:VoiceSearchUtil.java
 * <p>
 * Description: TODO(语音搜索帮助类)
 */
public class VoiceSearchUtil {
    /**
     * Set only by startVoiceSearch to decide whether recognition can start; voiceSearch sends a
     * generic recognizer intent and does not target this package.
     */
    private static String nowPackageName;
    private final static String GOOGLE_VOICE_PACKAGENAME = "com.google.android.voicesearch";
    private static final String GN_VOICE_PACKAGENAME = "gn.com.voice";

	/**
	 * 用于标识跳转到语音搜索界面返回结果的请求码数字
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	/**
	 * @Description: TODO(检查用户是否安装google语音搜索)
	 * @param @param context
	 * @param @return
	 * @return final boolean
	 * @throws
	 */
	public final static boolean checkInstallGoogleVoiceSearch(Context context) {
		// True when any installed activity handles ACTION_RECOGNIZE_SPEECH, whatever its package.
		final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		final PackageManager packageManager = context.getPackageManager();
		final List<ResolveInfo> list = packageManager.queryIntentActivities(
				intent, 0);
		if (list.size() == 0) {
			return false;
		} else {
			return true;
		}

	}

    /**
     * 下载google语音搜索
     */

    public static void downloadGoogleVoice(final Activity context) {
        new MarketAsyncTask<Void, Void, UpdateInfo>() {

            @Override
            protected UpdateInfo doInBackground(Void... params) {
                // Only the package name is filled in for the market query. A null result means
                // there is nothing to download and leads to the toast below.
                UpdateInfo updateInfo = new UpdateInfo();
                updateInfo.packageName = GOOGLE_VOICE_PACKAGENAME;
                UpdateInfo result = MarketUpdateNet.checkUpdate(context, updateInfo, true);
                return result;
            }

            @Override
            protected void onPostExecute(final UpdateInfo result) {
                super.onPostExecute(result);
                // The activity may have finished during the network check, and the dialog needs a
                // live window, so the result is dropped.
                if(context.isFinishing()){
                    return;
                }
                if (result == null) {
                    Toast.makeText(context, "暂无下载Google Voice", Toast.LENGTH_SHORT).show();
                } else {
                    final Dialog dialog = new Dialog(context, AR.style.Theme_Dialog);
                    dialog.setContentView(AR.layout.dialog_google_voice);
                    TextView tvMessage = (TextView)dialog.findViewById(AR.id.message);
                    tvMessage.setText("更新内容:\n检测到没有安装Google Voice Search,请点击下载");
                    TextView dialog_title = (TextView)dialog.findViewById(AR.id.dialog_title);
                    dialog_title.setText("发现版本：" + result.versionName);
                    Button btnQuit = (Button)dialog.findViewById(AR.id.btn_google_quit);
                    btnQuit.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    Button btnOK = (Button)dialog.findViewById(AR.id.btn_ok);
                    btnOK.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The download takes its url and size from the market result; the
                            // other arguments are left empty or 0.
                            DownloadInfo downloadInfo = new DownloadInfo("Google语音搜索",
                                    GOOGLE_VOICE_PACKAGENAME, result.url, "", (result.size),
                                    "", 0);
                            DownloadManager.shareInstance().addDownload(downloadInfo);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        }.doExecutor();
    }

	/**
	 * 获取搜索结果
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            结果码
	 * @param data
	 *            Intent
	 * @return null代表语音输入有错误，否则返回语音识别结果
	 */
	public final static ArrayList<String> getSearchResult(int requestCode,
                                                          int resultCode, Intent data) {
		// Returns null for any other request code or when recognition was cancelled. Otherwise it
		// returns up to 5 strings, since voiceSearch asks for at most 5 results.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			ArrayList<String> recognizedItemList = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			DLog.v("getSearchResult=" + recognizedItemList.toString());
			return recognizedItemList;
		}
		return null;
	}

  public final static void startVoiceSearch(Activity activity) {
		nowPackageName = null;
		// The GN package is checked before the Google one, so it wins when both are installed.
		if(SoftwareManager.getInstace().checkSoftwareInstalled(GN_VOICE_PACKAGENAME,0)){
			//手机已经安装了语音包
			nowPackageName = GN_VOICE_PACKAGENAME;
		}else if(SoftwareManager.getInstace().checkSoftwareInstalled(GOOGLE_VOICE_PACKAGENAME,0)){
			nowPackageName = GOOGLE_VOICE_PACKAGENAME;
		}if (nowPackageName != null && !nowPackageName.equals("")) {
			try {
				voiceSearch(activity);
			} catch (Exception e) {
				Log.e("VoiceSearchUtil", "调用Google语音搜索异常", e);
				Toast.makeText(activity, "调用语音搜索失败", Toast.LENGTH_SHORT).show();
			}
		} else {
		downloadGoogleVoice(activity);
		}
	}

	private final static void voiceSearch(Activity activity) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// The calling package is the Java package of the activity class, which may differ from the
		// app's package name. The request asks for Chinese (zh_CN), the web-search model and at
		// most 5 results.
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity
				.getClass().getPackage().getName());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "说出要输入的文字");
		// 必选参数，声音识别模式，
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh_CN");
		activity.startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}
}

/*
 * Shows a topic web page (the "skipUrl" intent extra) in a WebView and links that page to the
 * app's download and install code. Page scripts call the Jdown object with JSON: doInit reports a
 * list of apps, doDownload asks to act on one app and doDetail opens an app's detail screen. The
 * activity answers by calling the page's c_status function with JSON states. It sends further
 * state updates when the download manager reports changes or a package add/delete broadcast
 * arrives. Once a page from the same host finishes loading, user details go to c_uinfo. Links to
 * other hosts open outside the WebView.
 */
package com.obtatec.aora.market.gui.special;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.util.DLog;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadListener;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.view.MyWebView;
import com.obtatec.aora.integral.gui.view.WebViewChangeListener;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.SoftWareUpdateManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.gui.share.ShareActivity;
import com.obtatec.aora.market.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 超级专题
 * 
 */
public class SuperSpecialActivity extends MarketBaseActivity implements
		WebViewChangeListener {
	private MyWebView webView;
	/**
	 * Start URL of the topic page; also the host reference for the same-host checks and part of
	 * the share text.
	 */
	private String skipUrl = "";
	private SoftwareManager softwareManager;
	private MyWebViewClient mWebViewClient;
	private MyWebChromeClient mWebChromeClient;
	private WebViewDownloadListener mWebViewDownloadListener;
	/**
	 * startLoadUrl and the two flags below let onPageStarted and onPageFinished tell a plain load
	 * from one that redirects before it finishes.
	 */
	private String startLoadUrl = "";
	private String redirectUrl = "";
	private boolean isTwiceLoadStared = false;// 网络请求是否第二次开始加载，如果是跳转url，加载两次。
	private boolean isLoadFinished = false;// 网络请求是否完成
	private DownloadManager downloadManager;
	private DownloadListener listener;
	/**
	 * Apps the page reported through doInit, kept so install broadcasts can update their states
	 * later.
	 */
	private List<DownloadInfo> infos = null;
	private String vid = "";
	private String name = "";
	private AutoInstallBroadCastReceive receiver = null;
	/**
	 * Collection record tagged with action "9"; other actions work on clones so this record keeps
	 * that tag.
	 */
	private DataCollectInfo datainfo = null;

	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.question_layout);
		vid = getIntent().getStringExtra("vid");
		name = getIntent().getStringExtra("NAME");
		// The intent must carry skipUrl, because the trim below dereferences it.
		skipUrl = getIntent().getStringExtra("skipUrl");
		datainfo = DataCollectManager.getCollectInfo(this);
		datainfo.setAction("9");
		DataCollectManager.addRecord(datainfo, "vid", vid);
		webView = (MyWebView) findViewById(AR.id.question_wv);
		webView.setListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		mWebViewDownloadListener = new WebViewDownloadListener();
		mWebViewClient = new MyWebViewClient();
		mWebChromeClient = new MyWebChromeClient();
		webView.setDownloadListener(mWebViewDownloadListener);
		webView.setWebViewClient(mWebViewClient);
		webView.setWebChromeClient(mWebChromeClient);
		// Registered before the first load, so scripts on the loaded page can call Jdown.
		webView.addJavascriptInterface(new DownloadJsInterface(), "Jdown");
		webView.loadUrl(skipUrl.trim());
		setTitleBarViewVisibility(true);
		titleBarView.setTitle("专题");
		ImageView img = new ImageView(this);
		img.setImageResource(AR.drawable.title_share);
		img.setPadding(0, 0,
				getResources().getDimensionPixelSize(AR.dimen.dip10), 0);
		img.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(name).append(skipUrl);
				ShareActivity.share(SuperSpecialActivity.this,
						buffer.toString(), skipUrl, name);
			}
		});
		titleBarView.setRightView(img);
		titleBarView.backImg.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The keyboard is hidden and a redraw is requested before the activity closes;
				// finish runs 200 ms later on the view's queue.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if (focus != null) {
					imm.hideSoftInputFromWindow(focus.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				webView.postInvalidate();
				webView.postDelayed(new Runnable() {

					public void run() {
						finish();
					}
				}, 200);
			}
		});
	}

	/**
	 * Returns false because no data is loaded natively: all content comes from the web page.
	 */
	protected boolean initData(Integer... params) {
		return false;
	}

	protected void refreshView(boolean isScroll, Integer... params) {
	}

	/**
	 * Methods are called from page scripts with JSON strings or ids; results reach the page only
	 * through c_status.
	 */
	final class DownloadJsInterface {

		/**
		 * 
		 * JS向andoid端传递获得软件具体信息的数据用于更新列表
		 */
		public void doInit(String json) {
			// Each reported app gets its page state from the current software state (1→5, 2→7,
			// 3→6, any other→5). For example, two apps in states 2 and 3 are sent back with
			// DOWNLOAD_STAT 7 and 6. The whole infos list is then pushed in one c_status call.
			DLog.d("denglh", "web····初始化····android: " + json);
			List<DownloadInfo> list = analysiaDownloadList(json);
			for (DownloadInfo downloadinfo : list) {
				// 按软件安装状态设置网页显示的下载状态
				switch (softwareManager
						.getSoftwareCurStateByPackageName(downloadinfo
								.getPackageName())) {
				case 1:
					downloadinfo.setState(5);
					break;
				case 2:
					downloadinfo.setState(7);
					break;
				case 3:
					downloadinfo.setState(6);
					break;
				default:
					downloadinfo.setState(5);
					break;
				}
				infos.add(downloadinfo);
			}
			changeDownloadState(infos);
		}

		/**
		 * JS调用android下载
		 */
		public void doDownload(String json) {
			// An existing download task takes precedence. Task state 1 stops it, 2 and 4 resume it
			// and 3 installs it. Without a task, software state 1 starts a download, 3 installs a
			// downloaded apk or downloads again, and 2 opens the app. Any failed network,
			// mobile-data-limit or storage check returns with nothing started.
			DLog.d("denglh", "web····下载····android" + json);
			DownloadInfo info = analysiaDownloadinfo(json);
			// Malformed JSON makes the parser return null, so the request is ignored.
			if (info == null) {
				return;
			}
			DownloadInfo oldDownloadInfo = null;
			oldDownloadInfo = downloadManager.queryDownload(info
					.getPackageName());
			if (oldDownloadInfo != null) {
				// 已有下载任务，按下载状态处理
				switch (oldDownloadInfo.getState()) {
				case 1:
					downloadManager.stopDownload(oldDownloadInfo);
					break;
				case 2:
					if (!Util.checkNetworkValid(SuperSpecialActivity.this)) {
						return;
					}
					if (!Util.checkGprslimt(SuperSpecialActivity.this,
							oldDownloadInfo.getSize(), oldDownloadInfo)) {
						return;
					}
					if (!Util.checkMemorySize(SuperSpecialActivity.this,
							oldDownloadInfo)) {
						return;
					}
					// The stored update record for the package is cleared before the task is
					// queued again.
					SoftWareUpdateManager.getInstance().deleteDownloadInfo(
							oldDownloadInfo.getPackageName());
					downloadManager.addDownload(oldDownloadInfo);
					break;
				case 3:
					// The install is skipped if one is already running for this package.
					if (!softwareManager.isInstalling(oldDownloadInfo
							.getPackageName())) {
						softwareManager.installApp(
								DownloadManager.shareInstance(),
								oldDownloadInfo);
					}
					break;
				case 4:
					if (!Util.checkNetworkValid(SuperSpecialActivity.this)) {
						return;
					}
					if (!Util.checkGprslimt(SuperSpecialActivity.this,
							oldDownloadInfo.getSize(), oldDownloadInfo)) {
						return;
					}
					if (!Util.checkMemorySize(SuperSpecialActivity.this,
							oldDownloadInfo)) {
						return;
					}
					SoftWareUpdateManager.getInstance().deleteDownloadInfo(
							oldDownloadInfo.getPackageName());
					downloadManager.addDownload(oldDownloadInfo);
					break;
				default:
					break;
				}
			} else {
				// 无下载任务，按软件安装状态处理
				switch (softwareManager.getSoftwareCurStateByPackageName(info
						.getPackageName())) {
				case 1:
					if (!Util.checkNetworkValid(SuperSpecialActivity.this)) {
						return;
					}
					if (!Util.checkGprslimt(SuperSpecialActivity.this,
							info.getSize(), info)) {
						return;
					}
					if (!Util.checkMemorySize(SuperSpecialActivity.this, info)) {
						return;
					}
					downloadManager.addDownload(info);
					// The activity's record is cloned so its action stays "9" while this copy is
					// tagged "13" for a new download.
					DataCollectInfo datainfo = SuperSpecialActivity.this.datainfo
							.clone();
					datainfo.setAction("13");
					DataCollectManager.addRecord(datainfo,
							"setup_flag", "0",
							"app_id", info.getSoftId(),
							"cpversion", info.getUpdateVersionName() + "",
							"vid", vid);
					break;
				case 3:

					// Looks up a record of an apk that was already downloaded for this package;
					// null means there is none.
					DownloadInfo softinfo = SoftWareUpdateManager.getInstance()
							.checkHadDownloadAPkFile(info.getPackageName());
					if (softinfo != null) {
						File file = new File(softinfo.getPath());
						if (file.exists()) {
							softwareManager.installApp(
									DownloadManager.shareInstance(), softinfo);
						} else {
							// The record points to a file that is gone, so the record is dropped
							// and a fresh download runs after the same three checks.
							SoftWareUpdateManager.getInstance()
									.deleteDownloadInfo(softinfo
											.getPackageName());
							if (!Util.checkNetworkValid(SuperSpecialActivity.this)) {
								return;
							}
							if (!Util.checkGprslimt(SuperSpecialActivity.this,
									info.getSize(), info)) {
								return;
							}
							if (!Util.checkMemorySize(SuperSpecialActivity.this,
									info)) {
								return;
							}
							SoftWareUpdateManager.getInstance()
									.deleteDownloadInfo(info.getPackageName());
							// Queues the DownloadInfo that softwareManager holds for the package,
							// not the one parsed from the page.
							downloadManager.addDownload(softwareManager
									.getDownloadInfoByPackageName(info
											.getPackageName()));
						}
					} else {
						SoftWareUpdateManager.getInstance().deleteDownloadInfo(
								info.getPackageName());
						if (!Util.checkNetworkValid(SuperSpecialActivity.this)) {
							return;
						}
						if (!Util.checkGprslimt(SuperSpecialActivity.this,
								info.getSize(), info)) {
							return;
						}
						if (!Util.checkMemorySize(SuperSpecialActivity.this,
								info)) {
							return;
						}
						SoftWareUpdateManager.getInstance().deleteDownloadInfo(
								info.getPackageName());
						downloadManager.addDownload(softwareManager
								.getDownloadInfoByPackageName(info
										.getPackageName()));
					}
					break;
				case 2:
					softwareManager.openSoftware(SuperSpecialActivity.this,
							info.getPackageName());
					break;
				}
			}
		}

		/**
		 * JS向androoid跳转软件详情
		 * 
		 * @param id
		 */
		public void doDetail(String id) {
			// Opens the detail screen for the page-supplied soft id with a cloned collection
			// record.
			IntroductionDetailActivity.startIntroductionActivityForSoftId(
					SuperSpecialActivity.this, id, datainfo.clone());
		}
	}

	/**
	 * Parses ID, ICON_URL, NAME, PACKAGE_NAME, APK_URL and SIZE (an int) into a DownloadInfo with
	 * state 0. A missing key or a non-integer SIZE is caught and logged, and the method returns
	 * null.
	 */
	private DownloadInfo analysiaDownloadinfo(String json) {
		DownloadInfo app = null;
		try {
			JSONObject tbdetail = new JSONObject(json);
			String id = tbdetail.getString("ID");
			String detailUrl = tbdetail.getString("ICON_URL");
			String softName = tbdetail.getString("NAME");
			String packageName = tbdetail.getString("PACKAGE_NAME");
			String downloadUrl = tbdetail.getString("APK_URL");
			int fileSize = tbdetail.getInt("SIZE");
			app = new DownloadInfo(softName, packageName, downloadUrl,
					detailUrl, fileSize, id, 0);
		} catch (Exception e) {
			DLog.d("", "analysiaAppinfo##Exception", e);
		}
		return app;
	}

	/**
	 * Reads "ARRAY" as a string holding a JSON array. An empty value or the text "null" gives an
	 * empty list. A bad element stops parsing, and the list keeps the entries read before it.
	 */
	private List<DownloadInfo> analysiaDownloadList(String json) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		try {
			JSONObject tbdetail = new JSONObject(json);
			String array = tbdetail.getString("ARRAY");
			if (!TextUtils.isEmpty(array) && !"null".equals(array)) {
				JSONArray appArray = new JSONArray(array);
				for (int i = 0; i < appArray.length(); i++) {
					JSONObject object = appArray.getJSONObject(i);
					String id = object.getString("ID");
					String detailUrl = object.getString("ICON_URL");
					String softName = object.getString("NAME");
					String packageName = object.getString("PACKAGE_NAME");
					String downloadUrl = object.getString("APK_URL");
					int fileSize = object.getInt("SIZE");
					DownloadInfo app = new DownloadInfo(softName, packageName,
							downloadUrl, detailUrl, fileSize, id, 0);
					list.add(app);
				}
			}
		} catch (Exception e) {
			DLog.d("", "analysiaAppinfo##Exception", e);
		}
		return list;
	}

	/**
	 * 下载状态变化
	 * 
	 * @param info
	 */
	private void changeDownloadState(DownloadInfo info) {
		if (info == null) {
			return;
		}
		try {
			JSONObject obj = new JSONObject();
			JSONArray appArray = new JSONArray();
			JSONObject object = new JSONObject();
			object.put("ID", info.getSoftId());
			object.put("PACKAGE_NAME", info.getPackageName());
			object.put("DOWNLOAD_STAT", info.getState());
			appArray.put(object);
			obj.put("ARRAY", appArray);
			webView.loadUrl("javascript:c_status('" + obj.toString() + "')");
		} catch (JSONException e) {
			DLog.d("", "changeDownloadState##Exception", e);
		}
	}

	/**
	 * Batch form of the method above: every entry goes into one ARRAY, and a null or empty list
	 * sends nothing.
	 */
	private void changeDownloadState(List<DownloadInfo> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		try {
			JSONObject obj = new JSONObject();
			JSONArray appArray = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				JSONObject object = new JSONObject();
				object.put("ID", list.get(i).getSoftId());
				object.put("PACKAGE_NAME", list.get(i).getPackageName());
				object.put("DOWNLOAD_STAT", list.get(i).getState());
				appArray.put(object);
			}
			obj.put("ARRAY", appArray);
			webView.loadUrl("javascript:c_status('" + obj.toString() + "')");
		} catch (JSONException e) {
			DLog.d("", "changeDownloadState##Exception", e);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * The listener must exist before it is registered, and infos must exist before doInit appends
	 * to it.
	 */
	private void init() {
		downloadManager = DownloadManager.shareInstance();
		softwareManager = SoftwareManager.getInstace();
		infos = new ArrayList<DownloadInfo>();
		initListener();
		downloadManager.registerDownloadListener(listener);
		registerAutoStallBroadCast(this);
	}

	private void initListener() {
		listener = new DownloadListener() {

			public void onStateChange(int state, DownloadInfo info) {
				// Both state changes and task-count changes resend that single app's state;
				// progress updates are not forwarded.
				changeDownloadState(info);
			}

			public void onTaskCountChanged(int taskCount, DownloadInfo info) {
				changeDownloadState(info);
			}

			public void onProgress(int progress, DownloadInfo info) {
			}
		};
	}

	@Override
	protected void onDestroy() {
		// The listener and receiver are removed together. The receiver removal is wrapped because
		// unregistering a receiver that isn't registered throws.
		if (downloadManager != null) {
			downloadManager.unregisterDownloadListener(listener);
			try {
				unRegisterAutoStallBroadCast();
			} catch (Exception e) {
				DLog.e("", "broadcase not register");
			}
		}
		super.onDestroy();
	}

	/**
	 * Listens for the market's software add and delete actions so that apps shown on the page
	 * follow installs and removals.
	 */
	private void registerAutoStallBroadCast(Context context) {
		receiver = new AutoInstallBroadCastReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_DELETE");
		filter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_ADD");
		context.registerReceiver(receiver, filter);
	}

	private void unRegisterAutoStallBroadCast() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	class AutoInstallBroadCastReceive extends BroadcastReceiver {

		/**
		 * Only intents with a package_name extra are handled. Every infos entry with that package
		 * gets a new state (same mapping as doInit) and is pushed to the page separately.
		 */
		public void onReceive(Context context, Intent acceptIntent) {
			if (acceptIntent.hasExtra("package_name")) {
				String packageName = acceptIntent.getStringExtra("package_name");
				for (DownloadInfo info : infos) {
					if (info.getPackageName().equals(packageName)) {
						switch (softwareManager
								.getSoftwareCurStateByPackageName(packageName)) {
						case 1:
							info.setState(5);
							break;
						case 2:
							info.setState(7);
							break;
						case 3:
							info.setState(6);
							break;
						default:
							info.setState(5);
							break;
						}
						changeDownloadState(info);
					}
				}
			}
		}
	}

	/**
	 * Change callback from the custom WebView; it only requests a redraw.
	 */
	public void OnChange() {
		webView.postInvalidate();

	}

	/**
	 * Back first steps through the WebView's history; the repeat count of 0 stops a held key from
	 * going back several pages. With no history the base activity handles the key.
	 */
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// 是否有上一页面可以返回
		if (webView.canGoBack()) {
			// 判断点击的是否为返回键
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCoder, event);
	}

	private class WebViewDownloadListener implements
			android.webkit.DownloadListener {

		/**
		 * File downloads started by the page are handed to an external ACTION_VIEW handler for the
		 * URL.
		 */
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			DLog.i("denglh", "加载网页完成！！" + " url----->>>" + url);
			redirectUrl = url;
			// 对于页面内点击页面跳转且跳转url与初始化加载url一致时需要第二次ondidfinish才真正加载完成
			if (startLoadUrl.equals(redirectUrl) && !isTwiceLoadStared
					&& !isLoadFinished) {
				DLog.i("denglh", "隐藏加载视图！！！");
				doLoadData();
			}
			isLoadFinished = true;
			// 用户信息只交给专题所在站点的网页
			if (!Util.isSameHost(url, skipUrl)) {
				return;
			}
			// Builds "typeFlag|userName|IMEI|model|surname" for the page.
			UserInfo userInfo = UserStorage
					.getDefaultUserInfo(SuperSpecialActivity.this);
			String userInfoStr = userInfo.getUSER_TYPE_FLAG() + "|"
					+ userInfo.getUSER_NAME() + "|"
					+ DataCollectUtil.getImei() + "|" + android.os.Build.MODEL
					+ "|" + userInfo.getSURNAME();
			// 转义后再放入JS字符串
			userInfoStr = userInfoStr.replace("\\", "\\\\").replace("'", "\\'");
			webView.loadUrl("javascript:c_uinfo('" + userInfoStr + "')");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			DLog.i("denglh", "开始加载网页！url------>>>" + url);
			if (!"".equals(startLoadUrl)) { // 已开始过加载
				if (startLoadUrl.equals(url) || isLoadFinished) { // 如果隐藏加载视图后再点击，isLoadFinished标志为false
					isLoadFinished = false;
					isTwiceLoadStared = false;
				} else {
					isTwiceLoadStared = true; // 等待redirect加载
				}
			}
			startLoadUrl = url;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			DLog.i("denglh", "加载出错！！！");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!Util.isSameHost(url, skipUrl)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			view.loadUrl(url);
			return true;
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Alerts keep the default WebChromeClient handling.
			return super.onJsAlert(view, url, message, result);
		}
	}

	@Override
	protected void tryAgain() {
		super.tryAgain();
		webView.loadUrl(skipUrl.trim());
	}

}

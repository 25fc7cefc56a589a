/*
 * Shows one evaluation as a web page in a WebView, in one of two modes picked from the launching
 * intent. In the in-market mode, the page is the evaluation's skip URL, with a bottom bar for the
 * reviewed app. In the other-app mode, it loads a URL from the intent after the application checks
 * it. Two JavaScript bridges are exposed to the page: "more" opens the evaluation list and "other"
 * opens another evaluation. MyWebViewClient keeps links on the same host inside the WebView and
 * sends other hosts to ACTION_VIEW. It also tracks start and finish events so that doLoadData runs
 * once for a page.
 */
package com.obtatec.aora.market.gui.evaluation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.MarketApplication;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.download.view.DownloadProgressButton;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.module.EvaluatInfo;
import com.obtatec.aora.market.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONObject;

public class EvaluationDetailsActivity extends MarketBaseActivity {

	/**
	 * The Intent built in startEvaluationDetailsActivity has no component, so it is resolved by
	 * this action string alone.
	 */
	public static final String ACTION = "com.obtatec.aora.market.action.Evaluationctivity";

	private WebView webView;

	/**
	 * Read from the "EvaluateInfo" extra; the in-market branch, tryAgain and the non-other-app
	 * host check all dereference it.
	 */
	private EvaluatInfo evaluatInfo; // 评论传过来的项目

	private WebViewDownloadListener mWebViewDownloadListener;

	private MyWebViewClient mWebViewClient;

	private MyWebChromeClient mWebChromeClient;

	/**
	 * URL last reported by onPageFinished.
	 */
	private String redirectUrl = "";

	/**
	 * Set when a page start arrives for a different URL before the previous load finished; while
	 * true it keeps onPageFinished from calling doLoadData.
	 */
	private boolean isTwiceLoadStared = false;

	/**
	 * Becomes true on any page finish and is cleared by the next start that resets the flags.
	 */
	private boolean isLoadFinished = false;

	/**
	 * URL of the latest onPageStarted; while it is still empty, the first start skips the flag
	 * update.
	 */
	private String startLoadUrl = "";

	private ImageView appIcon;

	private TextView appName;

	private TextView appSize;

	private TextView appDownloadCount;

	private DownloadProgressButton appDownloadLayout;

	private ImageLoaderManager imageLoader = null;

	private DisplayImageOptions options = null;

	private RelativeLayout bottomViewLayout;

	private DataCollectInfo datainfo = null;

	/**
	 * Selects which URL is loaded, which host bounds in-WebView navigation, and what Back does.
	 */
	private boolean isFromOtherApp = false;

	/**
	 * Extra "OTHER_URL", replaced by about:blank unless MarketApplication.isMarketUrl accepts it.
	 */
	private String otherUrl = "";

	/**
	 * vid and appId come from the "specialId" and "SOFTID" extras and are used only for the
	 * other-app data record.
	 */
	private String vid = "";

	private String appId = "";
	
	private String isFormOtherKey = "IS_FROM_OTHER_APP";

	/**
	 * The same placeholder is shown while loading, for an empty URI and on failure; images are
	 * cached in memory and on disk.
	 */
	private DisplayImageOptions getImageLoaderOptions() {
		int defaultImage = AR.drawable.cp_defaulf;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(defaultImage).showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage).cacheInMemory().cacheOnDisc()
				.build();
		return options;
	}

	/**
	 * @param evaluatInfo
	 *            要显示的评论信息
	 */
	public static void startEvaluationDetailsActivity(Context context,
			EvaluatInfo evaluatInfo, DataCollectInfo datainfo) {
		Intent mIntent = new Intent();
		// The "EvaluateInfo" key must match the one initCenterView reads back.
		mIntent.putExtra("EvaluateInfo", evaluatInfo);
		mIntent.putExtra("DATACOLLECT_INFO", datainfo);
		mIntent.setAction(ACTION);
		context.startActivity(mIntent);
	}

	/**
	 * Exposed to page JavaScript as "more"; clickMore opens the list activity by class, with no
	 * extras.
	 */
	final class JSInterface {

		public void clickMore() {
			DLog.i("lilijun", "web界面上点击了更多评测按钮！！！");
			Intent intent = new Intent(EvaluationDetailsActivity.this,
					EvaluationListActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void initCenterView() {
		// the "from other app" extra key is matched case-insensitively
		for (String key : getIntent().getExtras().keySet()) {
			String keyStr = key.toLowerCase();
			String no=isFormOtherKey.toLowerCase();
			// If more than one key matches ignoring case, the last one iterated decides the flag.
			if (keyStr.equals(no)) {
				isFromOtherApp=getIntent().getBooleanExtra(key, false);
			}
		}
		evaluatInfo = (EvaluatInfo) getIntent().getSerializableExtra(
				"EvaluateInfo");
		// The record comes from DataCollectManager, not from the intent extra, and gets fixed
		// action and type codes before either addRecord call.
		datainfo = DataCollectManager.getCollectInfo(this);
		datainfo.setAction("9");
		datainfo.setType("4");
		otherUrl = getIntent().getStringExtra("OTHER_URL");
		// 网页能调用本地接口，其他应用传入的网址只在市场服务器上时才加载
		if (!((MarketApplication) getApplication()).isMarketUrl(otherUrl)) {
			otherUrl = "about:blank";
		}
		vid = getIntent().getStringExtra("specialId");
		appId = getIntent().getStringExtra("SOFTID");
		imageLoader = ImageLoaderManager.getInstance();
		options = getImageLoaderOptions();
		setCenterView(AR.layout.evaluation_activity);
		webView = (WebView) findViewById(AR.id.eva_webview);
		WebSettings ws = webView.getSettings();
		// JavaScript must be on for the "more" and "other" bridges registered below to be
		// reachable.
		ws.setJavaScriptEnabled(true);

		mWebViewDownloadListener = new WebViewDownloadListener();
		mWebViewClient = new MyWebViewClient();
		mWebChromeClient = new MyWebChromeClient();

		webView.setDownloadListener(mWebViewDownloadListener);
		webView.setWebViewClient(mWebViewClient);
		webView.setWebChromeClient(mWebChromeClient);
		webView.addJavascriptInterface(new JSInterface(), "more");

		webView.addJavascriptInterface(new GotoOtherDetailInterface(), "other");
		setTitleBarViewVisibility(true);
		titleBarView.setTitle(getString(AR.string.eva_infomation));
		// In-market path: record the evaluation and app ids, load the skip URL, and fill the app
		// bar from the same EvaluatInfo.
		if(!isFromOtherApp){
			DataCollectManager.addRecord(datainfo,
					"vid", evaluatInfo.getId() + "",
					"app_id", evaluatInfo.getAppId() + "");
			webView.loadUrl(evaluatInfo.getSkipUrl().trim());
			appIcon = (ImageView) findViewById(AR.id.eva_app_icon);
			appName = (TextView) findViewById(AR.id.eva_app_name);
			appSize = (TextView) findViewById(AR.id.eva_app_size);
			appDownloadCount = (TextView) findViewById(AR.id.eva_app_download_count);
			appDownloadLayout = (DownloadProgressButton) findViewById(AR.id.eva_download_lay);
			bottomViewLayout = (RelativeLayout) findViewById(AR.id.eva_info_lay);
			// Tapping the bar opens the app's introduction by app id and passes a clone of the
			// record rather than datainfo itself.
			bottomViewLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntroductionDetailActivity.startIntroductionActivityForSoftId(
							EvaluationDetailsActivity.this, evaluatInfo.getAppId() + "", datainfo.clone());
				}
			});
			imageLoader.displayImage(evaluatInfo.getAppIconUrl(), appIcon,
					options);
			appName.setText(evaluatInfo.getAppName());
			appSize.setText(evaluatInfo.getAppSize());
			// The count is inserted as returned, e.g. "350" shows as "350次下载".
			appDownloadCount.setText(String.format("%s次下载",
					evaluatInfo.getAppDownloadCount()));
			bottomViewLayout.setVisibility(View.VISIBLE);
			appDownloadLayout.setInfo(evaluatInfo.getAppPackageName());
			appDownloadLayout.setAppInfo(evaluatInfo.toAppInfo(),
					datainfo.clone());
			appDownloadLayout.setVid(evaluatInfo.getId() + "");
		}else{
			DataCollectManager.addRecord(datainfo,
					"vid", vid, "app_id", appId);
			webView.loadUrl(otherUrl.trim());
			titleBarView.setOnBackListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EvaluationListActivity.startEvaluationListActivity(EvaluationDetailsActivity.this, null, true);
					finish();
				}
			});	
		}
		
	}
	final class GotoOtherDetailInterface {

		/**
		 * Builds an EvaluatInfo from JSON sent by the page and opens a new details activity with
		 * this activity's record; a missing key or wrong type throws, and the call is logged and
		 * dropped without opening anything.
		 */
		public void goOtherDetials(String json) {
			DLog.i("lilijun", "评测：json----------->>>" + json);

			try {
				JSONObject jObject = new JSONObject(json);
				// A local distinct from the field, so this page's own evaluatInfo is not changed.
				EvaluatInfo evaluatInfo = new EvaluatInfo();
				evaluatInfo.setId(jObject.getInt("EVA_ID"));
				evaluatInfo.setName(jObject.getString("AD_NAME"));
				evaluatInfo.setIconUrl(jObject.getString("IMG_URL"));
				evaluatInfo.setAuthor(jObject.getString("AUTHOR"));
				evaluatInfo.setDate(jObject.getString("DATE"));
				evaluatInfo.setSkipUrl(jObject.getString("SKIP_URL"));
				evaluatInfo.setAppId(jObject.getInt("ID"));
				evaluatInfo.setAppName(jObject.getString("NAME"));
				evaluatInfo.setAppIconUrl(jObject.getString("ICON_URL"));
				evaluatInfo.setAppPackageName(jObject.getString("PACKAGE_NAME"));
				evaluatInfo.setAppDownloadUrl(jObject.getString("APK_URL"));
				// The raw SIZE number is kept and also passed through StringUtil.getFormatSize for
				// the display size.
				evaluatInfo.setAppLongSize(jObject.getLong("SIZE"));
				evaluatInfo.setAppSize(StringUtil.getFormatSize(evaluatInfo
						.getAppLongSize()));
				evaluatInfo.setBrowseCount(StringUtil
						.getDownloadNumber(jObject.getString("BROWSE_COUNT")));
				evaluatInfo
						.setAppDownloadCount(StringUtil
								.getDownloadNumber(jObject
										.getString("DOWNLOAD_COUNT")));
				startEvaluationDetailsActivity(EvaluationDetailsActivity.this,
						evaluatInfo, datainfo);
			} catch (Exception e) {
				DLog.e("EvaluationDetailsActivity",
						"GotoOtherDetailInterface,goOtherDetials()#exception",
						e);
			}

		}
	}

	@Override
	protected boolean initData(Integer... params) {
		// Nothing is fetched here, because the content comes from the WebView.
		return false;
	}

	@Override
	protected void refreshView(boolean isSuccessful, Integer... loadStatus) {

	}

	@Override
	protected void tryAgain() {
		super.tryAgain();
		// Reloads the skip URL read from evaluatInfo.
		webView.loadUrl(evaluatInfo.getSkipUrl().trim());
	}

	private class WebViewDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			// Downloads are not done in the WebView; the URL goes to whatever app handles
			// ACTION_VIEW for it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			DLog.i("lilijun", "加载网页完成！！url----->>>" + url);
			redirectUrl = url;

			// Example: start A then finish A, with no other start between, calls doLoadData once;
			// a later finish of A finds isLoadFinished true and skips it.
			if (startLoadUrl.equals(redirectUrl) && !isTwiceLoadStared
					&& !isLoadFinished) {
				DLog.i("lilijun", "隐藏加载视图！！！");
				doLoadData();
			}
			isLoadFinished = true;

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			DLog.i("lilijun", "开始加载网页！url------>>>" + url);
			// Example of a redirect: start A, then start B before A finishes; B differs from A and
			// isLoadFinished is false, so isTwiceLoadStared is set and the finish of B does not
			// call doLoadData.
			if (!"".equals(startLoadUrl)) {
				if (startLoadUrl.equals(url) || isLoadFinished == true) {
					isTwiceLoadStared = false;
					isLoadFinished = false;
				} else {
					isTwiceLoadStared = true;
				}
			}
			startLoadUrl = url;

		}

		/**
		 * 跳转：本站的在当前 WebView 中加载，站外的交给浏览器
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The host is compared against the page this activity opened: otherUrl in other-app
			// mode, otherwise the skip URL. Both branches return true, so same-host links are
			// loaded explicitly rather than by the WebView itself.
			if (!Util.isSameHost(url, isFromOtherApp ? otherUrl : evaluatInfo.getSkipUrl())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			DLog.i("lilijun", "加载出错！！！");
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

	}

	@Override
	protected void onDestroy() {
		// appDownloadLayout is only looked up on the in-market path, so it stays null for
		// other-app launches.
		if (appDownloadLayout != null) {
			appDownloadLayout.onDestory();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Web history comes first: Back steps back in the WebView, and only on the first key
		// event, not on auto-repeats.
		if ((webView.canGoBack()) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			webView.goBack();
			return true;
		} else if (isFromOtherApp && keyCode == KeyEvent.KEYCODE_BACK) {
			EvaluationListActivity.startEvaluationListActivity(this, null,
					true);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}

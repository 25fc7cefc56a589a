/*
 * Shows an exercise's web page in a WebView, with a bottom bar for the linked app when the screen
 * is opened from inside the market. A from-other-app flag picks the mode. In-market launches carry
 * an EvaluatInfo whose skip URL is loaded and whose app fields fill the bar. External launches
 * load OTHER_URL, which becomes about:blank unless the application accepts it as a market URL.
 * Page scripts can reach two bridge objects that open the exercise list or another details page.
 * The WebViewClient keeps same-host links in the WebView, sends other links out, and tracks load
 * starts and finishes so it can call doLoadData once a load settles.
 */
package com.obtatec.aora.market.gui.exercise;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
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
import com.obtatec.aora.market.gui.share.ShareActivity;
import com.obtatec.aora.market.module.EvaluatInfo;
import com.obtatec.aora.market.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Set;

import org.json.JSONObject;

/**
 * 活动详情Activity
 * 
 */
public class ExerciseDetailsActivity extends MarketBaseActivity {
	
	/**
	 * startExerciseDetailsActivity sets this action instead of a class, so the intent resolves
	 * through a filter for this string.
	 */
	public static final String ACTION = "com.obtatec.aora.market.action.ExerciseDetailsActivity";

	private boolean isFromOtherApp = false;
	private String otherUrl = ""; // 从其它应用跳转时要加载的地址
	private WebView webView;
	private EvaluatInfo evaluatInfo = null;
	/**
	 * Ids logged in external mode, read from the specialId and SOFTID extras.
	 */
	private String vid = "";
	private String appId = "";
	/**
	 * Optional override for the data-collection action; when it is missing or empty, the default
	 * "9" stays.
	 */
	private String dataColAction = "";
	// Intent中是否来自其它应用的键，比较时忽略大小写
	private String isFormOtherKey = "IS_FROM_OTHER_APP";
	
	private DataCollectInfo datainfo=null;	
	private WebViewDownloadListener mWebViewDownloadListener;
	private MyWebViewClient mWebViewClient;
	private MyWebChromeClient mWebChromeClient;
	
	private String startLoadUrl = "";        //加载开始时的URL地址。用于判别onPageFinished()加载完成函数的URL是否和加载开始时的URL一致
	private String redirectUrl = "";         //重定向URL地址
	private boolean isTwiceLoadStared = false;  //判别是否执行二次加载
	private boolean isLoadFinished = false;     //判别是否第一次加载已经完成
	
	/** 应用展示相关变量 start*/
	private ImageLoaderManager imageLoader = null; 
	private DisplayImageOptions options = null;
	
	private ImageView appIcon;
	private TextView appName;
	private TextView appSize;
	private TextView appDownloadCount;
	private DownloadProgressButton appDownloadLayout; 
	private RelativeLayout bottomViewLayout; 	
	/** 应用展示相关变量 end*/
	
	private DisplayImageOptions getImageLoaderOptions() {
		// One placeholder drawable is shown while loading, for an empty URI and on failure; images
		// are cached in memory and on disk.
		int resID = AR.drawable.cp_defaulf;
		return new DisplayImageOptions.Builder().showStubImage(resID)
				.showImageForEmptyUri(resID).showImageOnFail(resID)
				.cacheInMemory().cacheOnDisc().build();
	}

	/**
	 * 跳转到活动详情Activity
	 * 
	 * @param context
	 * @param evaluatInfo
	 */
	public static void startExerciseDetailsActivity(Context context,
			EvaluatInfo evaluatInfo,DataCollectInfo dataCollectInfo) {
		Intent intent = new Intent();
		intent.putExtra("EvaluateInfo", evaluatInfo);
		intent.putExtra("DATACOLLECT_INFO", dataCollectInfo);
		// NEW_TASK lets callers start this screen from a Context that is not an activity, and the
		// false flag forces in-market mode.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("IS_FROM_OTHER_APP", false);
		intent.setAction(ACTION);
		context.startActivity(intent);
	}

	@Override
	protected void initCenterView() {
		 // The flag key is matched ignoring case, so an external caller that sends
		 // is_from_other_app still switches the mode; if several keys match, the last one iterated
		 // wins.
		 Set<String> set = getIntent().getExtras().keySet();
		 for (String key : set) {
		 if (key.toLowerCase().equals(isFormOtherKey.toLowerCase())) {
		 this.isFromOtherApp = getIntent().getBooleanExtra(key, false);
		 }
		 }

		evaluatInfo = (EvaluatInfo) getIntent().getSerializableExtra("EvaluateInfo");
		otherUrl = getIntent().getStringExtra("OTHER_URL");
		// 网页能调用本地接口，其他应用传入的网址只在市场服务器上时才加载
		if (!((MarketApplication) getApplication()).isMarketUrl(otherUrl)) {
			// Any address that isMarketUrl rejects is replaced, so the WebView loads an empty page
			// instead.
			otherUrl = "about:blank";
		}
		vid = getIntent().getStringExtra("specialId");
		appId = getIntent().getStringExtra("SOFTID");
		
		datainfo=DataCollectManager.getCollectInfo(this);
		datainfo.setAction("9");
		dataColAction = getIntent().getStringExtra("DATA_COLLECT_ACTION");
		// Only a present, non-empty DATA_COLLECT_ACTION replaces the default action "9".
		if (dataColAction != null && !dataColAction.equals("")) {
			datainfo.setAction(dataColAction);
		}
				
		imageLoader = ImageLoaderManager.getInstance();	
		options = getImageLoaderOptions();
		
		setCenterView(AR.layout.evaluation_activity);
		webView = (WebView) findViewById(AR.id.eva_webview);

		// Page scripts need JavaScript to call the bridge objects registered below under the names
		// more and other.
		webView.getSettings().setJavaScriptEnabled(true);

		mWebViewDownloadListener = new WebViewDownloadListener();
		mWebViewClient = new MyWebViewClient();
		mWebChromeClient = new MyWebChromeClient();

		webView.setDownloadListener(mWebViewDownloadListener);
		webView.setWebViewClient(mWebViewClient);
		webView.setWebChromeClient(mWebChromeClient);
		webView.addJavascriptInterface(new JSInterface(), "more");
		webView.addJavascriptInterface(new GotoOtherDetailInterface(), "other");
		
		ImageView shareImage=new ImageView(this);
		shareImage.setImageResource(AR.drawable.title_share);
		int padding=this.getResources().getDimensionPixelSize(AR.dimen.dip10);
		shareImage.setPadding(0, 0,padding, 0);
		shareImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared URL follows the load mode: the trimmed skip URL in-market, or
				// otherUrl externally. The share text is the exercise name followed by that URL,
				// or the URL alone with a generic title when there is no EvaluatInfo.
				String url="";
				if (!isFromOtherApp) {
					url=evaluatInfo.getSkipUrl().trim();
				}else{
					url=otherUrl;
				}
					if (evaluatInfo!=null) {
						StringBuffer buffer=new StringBuffer();
						buffer.append(evaluatInfo.getName());
						buffer.append(url);
						ShareActivity.share(ExerciseDetailsActivity.this,
								buffer.toString(),
								url,evaluatInfo.getName());
					} else {
						ShareActivity.share(ExerciseDetailsActivity.this,
								url, url, getString(AR.string.exercise_infomation));
					}
				}
		});
		titleBarView.setRightView(shareImage);
		this.setTitleBarViewVisibility(true);
		titleBarView.setTitle(getString(AR.string.exercise_infomation));
		
		if (!isFromOtherApp) {
			// In-market mode logs the exercise id and app id, loads the skip URL, and fills the
			// app bar from the EvaluatInfo.
			DataCollectManager.addRecord(datainfo, "vid",
					String.valueOf(evaluatInfo.getId()),"app_id",evaluatInfo.getAppId()+"");
			
			webView.loadUrl(evaluatInfo.getSkipUrl().trim());

			// 下面是应用展示相关部分
			appIcon = (ImageView) findViewById(AR.id.eva_app_icon);
			appName = (TextView) findViewById(AR.id.eva_app_name);
			appSize = (TextView) findViewById(AR.id.eva_app_size);
			appDownloadCount = (TextView) findViewById(AR.id.eva_app_download_count);
			appDownloadLayout = (DownloadProgressButton) findViewById(AR.id.eva_download_lay);
			bottomViewLayout = (RelativeLayout) findViewById(AR.id.eva_info_lay);

			bottomViewLayout.setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View v) {
					// datainfo is shared with the rest of this screen, so once the bar is tapped,
					// later uses here also carry model "5".
					datainfo.setModel("5");
					IntroductionDetailActivity
							.startIntroductionActivityForSoftId(
									ExerciseDetailsActivity.this,
									evaluatInfo.getAppId() + "",
									datainfo);
				}
			});

			imageLoader.displayImage(evaluatInfo.getAppIconUrl(), appIcon,
					options);
			appName.setText(evaluatInfo.getAppName());
			appSize.setText(evaluatInfo.getAppSize());
			appDownloadCount.setText(String.format("%s次下载",
					evaluatInfo.getAppDownloadCount()));
			bottomViewLayout.setVisibility(View.VISIBLE);

			// The download button gets the package name, an AppInfo built from the exercise, and
			// the exercise id as its vid; onDestroy releases it.
			appDownloadLayout.setInfo(evaluatInfo.getAppPackageName()); 
			appDownloadLayout.setAppInfo(evaluatInfo.toAppInfo(), datainfo);
			appDownloadLayout.setVid(evaluatInfo.getId()+"");
			
		} else {
			// External mode logs the ids taken from the intent extras. Its back arrow opens
			// ExerciseAndSpecialActivity flagged as from another app, so that screen's back then
			// leads to MainNewActivity.
			DataCollectManager.addRecord(datainfo, "vid",
					vid,"app_id",appId);
			webView.loadUrl(otherUrl.trim());
			titleBarView.setOnBackListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ExerciseAndSpecialActivity.startExerciseAndSpecialActivity(ExerciseDetailsActivity.this, 
							null,true);
					finish();
				}
			});
		}
	}

	@Override
	protected boolean initData(Integer... number) {
		// Content arrives only through the WebView, so no fetch is done here.
		return false;
	}

	@Override
	protected void refreshView(boolean result, Integer... number) {
	}

	@Override
	protected void tryAgain() {
		super.tryAgain();
		// Reloads the address that the first load used for the current mode.
		if (!isFromOtherApp) {
			webView.loadUrl(evaluatInfo.getSkipUrl().trim());
		}else{
			webView.loadUrl(otherUrl);
		}
	}

	  @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops WebView history only on the first key event of a press (repeat count 0); in
		// every other case the checks below apply.
		if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} else if (isFromOtherApp && keyCode == KeyEvent.KEYCODE_BACK){
			ExerciseAndSpecialActivity.startExerciseAndSpecialActivity(ExerciseDetailsActivity.this, 
					null, true);
			finish();
			return true;
		}
				
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 供js使用，点击更多活动触发
	 */
	final class JSInterface {

		/**
		 * Exposed to page scripts as more; it opens ExerciseListActivity directly, without
		 * data-collection extras.
		 */
		public void clickMore() {
			DLog.i("ExerciseLog", "web界面上点击了更多活动按钮！！！");
			// 跳转到活动列表
			Intent intent = new Intent(ExerciseDetailsActivity.this,ExerciseListActivity.class);
			startActivity(intent);
		}
	}
	
	final class GotoOtherDetailInterface {
		/**
		 * Exposed to page scripts as other. The JSON must hold every key read below, because the
		 * JSONObject getters throw on a missing or mistyped key; the catch only logs, so no page
		 * opens.
		 */
		public void goOtherDetials(String jsonString){
			DLog.i("ExerciseLog", "活动：json----------->>>" + jsonString);
			try {
				JSONObject json = new JSONObject(jsonString);
				
				EvaluatInfo evaluatInfo = new EvaluatInfo();
				
				evaluatInfo.setId(json.getInt("ACT_ID"));
				evaluatInfo.setName(json.getString("AD_NAME"));
				evaluatInfo.setIconUrl(json.getString("IMG_URL"));
				evaluatInfo.setSkipUrl(json.getString("SKIP_URL"));
				evaluatInfo.setStartDate(json.getString("START_DATE"));
				
				evaluatInfo.setAppId(json.getInt("ID")); 
				evaluatInfo.setAppName(json.getString("NAME"));
				evaluatInfo.setAppIconUrl(json.getString("ICON_URL"));
				evaluatInfo.setAppPackageName(json.getString("PACKAGE_NAME"));
				evaluatInfo.setAppDownloadUrl(json.getString("APK_URL"));				
				evaluatInfo.setAppLongSize(json.getLong("SIZE"));
				// The display size is derived from the SIZE bytes through StringUtil, and both
				// counts pass through getDownloadNumber.
				evaluatInfo.setAppSize(StringUtil.getFormatSize(evaluatInfo.getAppLongSize()));
				
				evaluatInfo.setBrowseCount(StringUtil.getDownloadNumber(json.getString("BROWSE_COUNT")));
				evaluatInfo.setAppDownloadCount(StringUtil.getDownloadNumber(json.getString("DOWNLOAD_COUNT")));
				
				// A clone of datainfo with model "4" goes to the new details page, which opens on
				// top of this one.
				DataCollectInfo dataCollectInfo=datainfo.clone();
				dataCollectInfo.setModel("4");
				
				ExerciseDetailsActivity.startExerciseDetailsActivity(ExerciseDetailsActivity.this,evaluatInfo,dataCollectInfo);
			} catch (Exception e) {
				DLog.e("ExerciseDetailsActivity", "GotoOtherDetailInterface,goOtherDetials()#exception", e);
			}
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
				
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Alerts are passed unchanged to the default handling.
			return super.onJsAlert(view, url, message, result);
		}
	}
	
	private class MyWebViewClient extends WebViewClient{
		
		/**
		 * 覆盖系统默认的Client，本站的url页面显示在WebView中，站外的交给浏览器。
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A link whose host differs from the page this screen opened with (otherUrl
			// externally, the skip URL otherwise) is handed to another app through ACTION_VIEW.
			// Same-host links are loaded here explicitly, and true is returned in both cases.
			if (!Util.isSameHost(url, isFromOtherApp ? otherUrl : evaluatInfo.getSkipUrl())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			view.loadUrl(url); // 网页加载完成后会调用onPageFinished()方法
			return true;
		}
		
		/**
		 * WebView最终显示在界面上时，执行的方法
		 */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			DLog.i("ExerciseLog", "加载网页完成！！ url----->>>" + url);
			// doLoadData runs only when this finish matches the latest started URL, no second
			// start broke into the load, and no earlier finish was seen. Example: start A then
			// finish A calls it once. If A starts and B starts before A finishes, a second load is
			// marked, so finishing B does not call it.
			redirectUrl = url;
			if (startLoadUrl.equals(redirectUrl)) {
				if (!isTwiceLoadStared && !isLoadFinished) {
					DLog.i("ExerciseLog", "隐藏加载视图！！！");
					doLoadData();
				}
			}
			// This is set after every finish, so a later finish in the same load sequence does not
			// repeat the call.
			isLoadFinished = true;
		}
		
		/**
		 * 开始加载网页时执行的方法。
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			DLog.i("ExerciseLog", "开始加载网页！url------>>>" + url);

			// On the first start, startLoadUrl is empty and the flags stay as they are. A start of
			// a different URL while the previous load is unfinished counts as a second load. Any
			// other start, such as a new navigation after a finish, clears both flags so that its
			// finish can call doLoadData again.
			if (!"".equals(startLoadUrl)) {
				if (!startLoadUrl.equals(url) && !isLoadFinished) {
					isTwiceLoadStared = true;
				} else {
					isTwiceLoadStared = false;
					isLoadFinished = false;
				}
			}
			startLoadUrl = url;
		}
		
		/**
		 * 当网页加载失败等出错时，执行的方法。
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Errors are only logged; the page is neither reloaded nor replaced.
			super.onReceivedError(view, errorCode, description, failingUrl);
			DLog.i("ExerciseLog", "加载出错！！！");
		}
	}
	
	@Override
	protected void onDestroy() {
		// appDownloadLayout is looked up only in in-market mode, so it can be null here.
		if (appDownloadLayout != null) {
			appDownloadLayout.onDestory();
		}
		super.onDestroy();
	}
	
	/**
	 * 监听下载活动
	 * 
	 */
	private class WebViewDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String arg1, String arg2,
				String arg3, long arg4) {
			// The WebView does not handle downloads itself; the URL is passed to an app that can
			// view it, and the MIME type and length arguments are unused.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}

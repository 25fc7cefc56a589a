/*
 * Shows a web page in a WebView that is built in code and added to the strategy layout container.
 * The page loads from the address in the launching intent, or the base error view is shown when no
 * network is available. MyWebViewClient keeps every link inside the same WebView and tracks page
 * starts and finishes through shared flags, so that doLoadData runs only when a page finishes
 * without a second page having started first. The Back key steps back through page history before
 * leaving the screen, and tryAgain reloads the same address. onCreate needs webView to exist once
 * super.onCreate returns.
 */
package com.obtatec.aora.integral.gui.strategy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import biz.AR;
import biz.AR;
import biz.AR;

import com.aora.base.util.DLog;
import com.aora.base.util.NetUtil;
import com.obtatec.aora.integral.main.MarketBaseActivity;

public class IntegralStrategyActivity extends MarketBaseActivity{
	
	private WebView webView;
	private WebSettings webSettings;
	
	private String TAG = IntegralStrategyActivity.class.getSimpleName();
	private String STRATGY_URL = "http://test.market.example:81/rechange/taobao.php";
	private String startLoadUrl = "";
	private String redirectUrl = "";
	/**
	 * Set when a different URL starts before the previous one has finished, as happens with a
	 * redirect; it blocks doLoadData for that finish.
	 */
	private boolean isTwiceLoadStared = false;
	/**
	 * Set after every finish; the next start then resets both flags, so each fresh navigation can
	 * trigger doLoadData again.
	 */
	private boolean isLoadFinished = false;

	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.integral_strategy);
		titleBarView.setTitle(getResources().getString(AR.string.integral_strategy));
		LinearLayout strategyLayout = (LinearLayout) findViewById(AR.id.strategy_webview);
		webView = new WebView(this);
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setDownloadListener(new WebViewDownloadListener());
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
		strategyLayout.addView(webView);
	}

	@Override
	protected boolean initData(Integer... optionType) {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The intent extra replaces the default address, and later reloads in tryAgain use the
		// same value.
		STRATGY_URL = intent.getStringExtra("STRATGY_URL");
		if (NetUtil.isNetworkAvailable(this)) {
			webView.loadUrl(STRATGY_URL.trim());
		} else {
			showErrorView();
		}
	}

	@Override
	protected void refreshView(boolean isSuccess, Integer... optionType) {


	}
	
	private class WebViewDownloadListener implements DownloadListener {
		
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// A download is passed to whatever app handles ACTION_VIEW for the URL instead of
			// being fetched in the WebView.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	}
	
private class MyWebChromeClient extends WebChromeClient{
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
		
	}
	
	private class MyWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading in the same view and returning true keeps navigation inside this screen
			// rather than handing it to an external browser.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			DLog.i("dev_one", "加载淘金攻略网页出错！！！");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			DLog.i("dev_one", "开始加载淘金攻略网页！");
			// Trace: start A, finish A calls doLoadData. Start A, then start B before A finishes:
			// the flag is set, so finishing B does nothing. Starting C afterwards resets both
			// flags because B finished.
			if (!"".equals(startLoadUrl)) {
				if(startLoadUrl.equals(url) || isLoadFinished){
					isTwiceLoadStared = false;
					isLoadFinished = false;
				}else{
					isTwiceLoadStared = true;
				}
			}
			startLoadUrl = url;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			DLog.i("dev_one", "加载淘金攻略网页完成！！");
			redirectUrl = url;
			// A match with the last started URL means no other page began in between.
			if(startLoadUrl.equals(redirectUrl) && !isTwiceLoadStared && !isLoadFinished){
				DLog.i("dev_two", "隐藏加载视图！！！");
				doLoadData();
			}
			isLoadFinished = true;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press (repeat count 0) goes back in history; held or repeated
		// presses and an empty history fall through to the default handling.
		if (webView.canGoBack()
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void tryAgain() {
		DLog.v(TAG, "tryAgain");
		super.tryAgain();
		webView.loadUrl(STRATGY_URL.trim());
	}
}

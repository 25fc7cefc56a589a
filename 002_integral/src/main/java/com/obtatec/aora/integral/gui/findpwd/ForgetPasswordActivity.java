/*
 * Shows a fixed password-reset web page in an embedded WebView, with JavaScript on and caching
 * off, and keeps every navigation inside that view. MyWebViewClient tracks the last started URL
 * and two flags so that doLoadData is called only when a page finishes without a different load
 * having started first. Downloads are handed to another app through ACTION_VIEW. The back key
 * walks WebView history before leaving the screen, and tryAgain reloads the start page.
 */
package com.obtatec.aora.integral.gui.findpwd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import biz.AR;
import biz.AR;
import biz.AR;

import com.aora.base.util.DLog;
import com.obtatec.aora.integral.gui.view.MyWebView;
import com.obtatec.aora.integral.gui.view.WebViewChangeListener;
import com.obtatec.aora.integral.main.MarketBaseActivity;

public class ForgetPasswordActivity extends MarketBaseActivity implements
		WebViewChangeListener {
	private final String skipUrl = "https://id-reset.example/gsp/reset/start#";
	private MyWebView webView;
	private String startLoadUrl = "";
	private String redirectUrl = "";
	/**
	 * Set when a different URL begins loading before the previous one finished; while true,
	 * onPageFinished skips doLoadData.
	 */
	private boolean isTwiceLoadStared = false;
	/**
	 * True once any page finished; reset in onPageStarted when the same URL restarts or the
	 * previous load had finished.
	 */
	private boolean isLoadFinished = false;
	private MyWebChromeClient mWebChromeClient;
	private MyWebViewClient mWebViewClient;
	private WebViewDownloadListener mWebViewDownloadListener;

	/**
	 * Called through MyWebView's listener when its height changes; postInvalidate schedules a
	 * redraw and can be called off the UI thread.
	 */
	@Override
	public void OnChange() {
		DLog.d("devtag", "WebView高度改变");
		webView.postInvalidate();
	}

	@Override
	protected void initCenterView() {
		DLog.i("devtag", "QuestionActivity,initCenterView()");
		setCenterView(AR.layout.question_layout);
		webView = (MyWebView) findViewById(AR.id.question_wv);
		webView.setListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		mWebViewDownloadListener = new WebViewDownloadListener();
		mWebViewClient = new MyWebViewClient();
		mWebChromeClient = new MyWebChromeClient();
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setDownloadListener(mWebViewDownloadListener);
		webView.setWebViewClient(mWebViewClient);
		webView.setWebChromeClient(mWebChromeClient);
		webView.loadUrl(skipUrl.trim());
		setTitleBarViewVisibility(true);
		titleBarView.setTitle(getString(AR.string.title_forgetpwd));
	}

	@Override
	protected boolean initData(Integer... params) {

		return false;
	}

	@Override
	protected void refreshView(boolean isSuccess, Integer... params) {

	}

	@Override
	protected void tryAgain() {
		super.tryAgain();
		webView.loadUrl(skipUrl.trim());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press is consumed, so holding back steps one page. With no
		// history left, the default back handling runs.
		if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

	}

	private class WebViewDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			DLog.i("devtag", "开始加载网页！url------>>>" + url);
			// The first start only records its URL. Example: page A starts, then B starts before A
			// finishes, so isTwiceLoadStared becomes true. If the same URL restarts, or the
			// previous load had finished, both flags clear.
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

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading every link in this view and returning true keeps navigation out of any
			// external browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			DLog.i("devtag", "加载出错！！！");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			DLog.i("devtag", "加载网页完成！！ url----->>>" + url);
			// For the check below, the finished URL must equal the last started one, no
			// interleaved start may have happened, and this must be the first finish since the
			// flags were cleared.
			redirectUrl = url;
			// Hide the loading view only once the started page finished without a redirect in between
			if (startLoadUrl.equals(redirectUrl) && !isTwiceLoadStared
					&& !isLoadFinished) {
				DLog.i("devtag", "隐藏加载视图！！！");
				doLoadData();
			}
			// Set after the check, so a repeated finish for the same page does not call doLoadData
			// again until onPageStarted clears the flag.
			isLoadFinished = true;
		}

	}
}

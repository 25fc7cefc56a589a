/*
 * Base activity that inflates a shared frame of title bar, loading, error and center areas, then
 * lets the subclass fill the center in initCenterView. doLoadData runs initData on a
 * MarketAsyncTask and, back on the UI thread, hides the loading and error areas and passes the
 * result to refreshView. A failed load can call showErrorView, whose retry click shows the loading
 * area again and calls tryAgain, which subclasses override to reload. onDestroy sets a flag, so a
 * load that finishes after destruction skips all view updates.
 */
package com.obtatec.aora.integral.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.aora.base.util.DLog;
import com.aora.base.util.NetUtil;
import com.obtatec.aora.integral.gui.view.IntegralChildTitleView;
import com.obtatec.aora.integral.gui.view.LoadingNewView1;
import com.obtatec.aora.integral.util.MarketAsyncTask;
import com.obtatec.aora.integral.util.PortraitUtil;

public abstract class MarketBaseActivity extends Activity {
	protected RelativeLayout loadingView = null;
	protected View errorView = null;
	protected LoadingNewView1 loadingNewView1 = null;
	protected RelativeLayout errorViewLayout = null;
	protected RelativeLayout centerViewLayout = null;
	protected IntegralChildTitleView titleBarView = null;
	private static final String TAG = "MarketBaseActivity";
	/**
	 * Set only in onDestroy; onPostExecute checks it to skip view updates once the activity is
	 * gone.
	 */
	private boolean isDestory = false;
	/**
	 * When false, a finished load leaves the loading area visible and its animation running.
	 */
	protected boolean isLoadDataOnce = true;
	/**
	 * 数据是否正在加载，默认为false
	 */
	protected boolean loadingData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
	}

	private void initLayout() {
		setContentView(AR.layout.integral_base_main);
		loadingView = (RelativeLayout) findViewById(AR.id.baseLoadingView);
		loadingNewView1 = (LoadingNewView1) findViewById(AR.id.integral_base_loading_view);
		errorViewLayout = (RelativeLayout) findViewById(AR.id.baseErrorView);
		centerViewLayout = (RelativeLayout) findViewById(AR.id.baseCenterView);
		titleBarView = (IntegralChildTitleView) findViewById(AR.id.baseMarketTitleBarView);
		// Called last, so the subclass can use every view looked up above, including
		// centerViewLayout for setCenterView.
		initCenterView();
	}

	protected abstract void initCenterView();

	protected void setCenterView(int resId) {
		View view = View.inflate(this, resId, null);
		setCenterView(view);
	}

	protected void setCenterView(View view) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setCenterView(view, layoutParams);

	}

	protected void setCenterView(View view, LayoutParams layoutParams) {
		centerViewLayout.addView(view, layoutParams);
	}

	/**
	 * 是否需要显示标题栏
	 */
	protected void setTitleBarViewVisibility(boolean show) {
		if (titleBarView == null) {
			return;
		}
		if (show) {
			titleBarView.setVisibility(View.VISIBLE);
		} else {
			titleBarView.setVisibility(View.GONE);
		}
	}

	protected void getEmptyView(int img, String text, boolean showtry) {

	}

	protected View getErrorView(int resid, String errorText,
			boolean showTryButton) {
		View errorView = View.inflate(this, AR.layout.show_error_view, null);
		ImageView errorImage = (ImageView) errorView
				.findViewById(AR.id.show_error_img);
		TextView errorMessage = (TextView) errorView
				.findViewById(AR.id.show_error_text);
		Button tryAgainBtn = (Button) errorView
				.findViewById(AR.id.show_error_retry);
		RelativeLayout retryLayout = (RelativeLayout) errorView
				.findViewById(AR.id.retry_integral_layout);
		retryLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network the click only opens the network error screen, and not when
				// PortraitUtil.isFastDoubleClick reports a repeat click.
				if (!NetUtil.isNetworkAvailable(getBaseContext())) {
					if (!PortraitUtil.isFastDoubleClick()) {
						showNetErrorDialog();
					}

					return;
				}
				// The loading area is shown and the error area hidden before tryAgain, so the
				// subclass's reload starts from the loading state.
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
					loadingNewView1.start();
					if (errorViewLayout != null) {
						errorViewLayout.setVisibility(View.GONE);
					}
				}
				tryAgain();
			}
		});

		// 与上面的点击事件相同，整个错误页面也可点击重试
		errorView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetUtil.isNetworkAvailable(getBaseContext())) {
					if (!PortraitUtil.isFastDoubleClick()) {
						showNetErrorDialog();
					}
					return;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
					loadingNewView1.start();
					if (errorViewLayout != null) {
						errorViewLayout.setVisibility(View.GONE);
					}
				}
				tryAgain();

			}
		});

		if (!showTryButton) {
			tryAgainBtn.setVisibility(View.GONE);
		}
		errorImage.setBackgroundResource(resid);
		errorMessage.setText(errorText);
		return errorView;
	}

	// 重新尝试
	protected void tryAgain() {
	}

	/**
	 * Shows the default network error: the net_error image, its message and the retry button.
	 */
	protected void showErrorView() {
		int resid = AR.drawable.net_error;
		String errorText = "网络不给力，请稍后刷新";
		boolean showTryButton = true;
		showErrorView(resid, errorText, showTryButton);

	}

	protected void showErrorView(int resid, String errorText,
			boolean showTryButton) {
		// The error view is built on the first call. Later calls replace it with one built from
		// the new image, text and button flag.
		if (errorView != null) {
			errorViewLayout.removeView(errorView);
		}
		errorView = getErrorView(resid, errorText, showTryButton);
		errorViewLayout.setVisibility(View.VISIBLE);
		errorViewLayout.addView(errorView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

	}

	/**
	 * 初始化数据，在后台执行完成后进入到UI线程给页面数据进行初始化
	 */
	protected abstract boolean initData(Integer... params);

	protected abstract void refreshView(boolean result, Integer... params);

	/**
	 * Returns the started task so callers can keep a reference; params reach initData on the
	 * background thread and refreshView on the UI thread.
	 */
	protected MarketAsyncTask<Integer, Void, Boolean> doLoadData(
			Integer... params) {
		MarketAsyncTask<Integer, Void, Boolean> loadTask = new MarketAsyncTask<Integer, Void, Boolean>() {

			Integer[] params;

			@Override
			protected Boolean doInBackground(Integer... params) {
				DLog.i(TAG, "MarketBaseActivity,doLoadData(),doInBackground() run!!!");
				// Kept on the task so onPostExecute can hand the same arguments to refreshView.
				this.params = params;
				// 在doInBackground开始的时候设置为true
				loadingData = true;
				return initData(params);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				DLog.i(TAG, "MarketBaseActivity,doLoadData(),onPostExecute() run!!!");
				loadingData = false;
				// loadingData is cleared before this check, so it is false again even when the
				// activity was destroyed mid-load.
				if (isDestory) {
					return;
				}
				if (loadingView != null && isLoadDataOnce) {
					loadingView.setVisibility(View.GONE);
					loadingNewView1.stop();
				}
				if (errorViewLayout != null) {
					errorViewLayout.setVisibility(View.GONE);
				}
				// Called with the result even when initData returned false; the subclass decides
				// whether to show an error.
				refreshView(result, params);
			}
		};
		loadTask.doExecutor(params);
		return loadTask;

	}

	public void setLoadDataOnce(boolean isLoadDataOnce) {
		this.isLoadDataOnce = isLoadDataOnce;
	}

	
	
	private void showNetErrorDialog() {
		Intent intent = new Intent();
		intent.setAction("com.obtatec.aora.market.action.NetErrorDialog");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The action is started from the base context, not the activity itself, which is why
		// FLAG_ACTIVITY_NEW_TASK is set.
		getBaseContext().startActivity(intent);
	}
	
	public boolean isDestory() {
		return isDestory;
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy, so any later onPostExecute already sees it.
		isDestory = true;
		super.onDestroy();
	}

}

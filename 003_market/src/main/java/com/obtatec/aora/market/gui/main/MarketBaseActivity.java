/*
 * Base activity frame with loading, error, center and title areas from one shared layout. onCreate
 * inflates it and calls the subclass's initCenterView. doLoadData runs initData on a background
 * task, then calls refreshView on the UI thread with that result and the same params, unless the
 * activity was destroyed. The error view's retry area either opens a network-error screen when
 * offline or shows the loading view and calls tryAgain.
 */
package com.obtatec.aora.market.gui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;
import biz.AR;
import biz.AR;

import com.aora.base.util.DLog;
import com.aora.base.util.NetUtil;
import com.obtatec.aora.integral.util.PortraitUtil;
import com.obtatec.aora.market.gui.view.ChildTitleView;
import com.obtatec.aora.integral.gui.view.LoadingNewView1;
import com.obtatec.aora.market.util.MarketAsyncTask;

public abstract class MarketBaseActivity extends Activity {

	protected RelativeLayout loadingView = null;
	protected LoadingNewView1 loadingNewView1 = null;
	protected View errorView = null;
	protected RelativeLayout errorViewLayout = null;
	protected RelativeLayout centerViewLayout = null;
	protected ChildTitleView titleBarView = null;

	/**
	 * Set in onDestroy and read when a load finishes, so no view is touched after destruction.
	 */
	private boolean isDestory = false;

	/**
	 * When true, a finished load hides loadingView; when false, loadingView stays as it is and the
	 * subclass must hide it.
	 */
	protected boolean isLoadDataOnce = true;
	/**
	 * True from the start of initData on the worker thread until onPostExecute.
	 */
	protected boolean loadingData = false;
	protected boolean loadingDataEnd = false;

	private static final String TAG = "MarketBaseActivity";

	/**
	 * 初始化Activity数据 (子线程操作，请勿操作ui)
	 * 
	 * 注意！此返回值将作为 refreshView 函数的 initDataEndFlag 参数
	 */
	protected abstract boolean initData(Integer... params);

	protected abstract void initCenterView();

	/**
	 * 初始化Activity数据后刷新显示 (runUIThread，请不要放入位置运行)
	 * 
	 * @param initDataEndFlag
	 */
	protected abstract void refreshView(boolean initDataEndFlag, Integer... params);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initLayout();

	}

	@Override
	protected void onDestroy() {
		isDestory = true;

		super.onDestroy();
	}

	public boolean isDestory() {
		return isDestory;
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		this.setContentView(AR.layout.base_main);

		loadingView = (RelativeLayout) findViewById(AR.id.baseLoadingView);
		loadingNewView1 = (LoadingNewView1) findViewById(AR.id.base_view_loading_view);
		errorViewLayout = (RelativeLayout) findViewById(AR.id.baseErrorView);
		centerViewLayout = (RelativeLayout) findViewById(AR.id.baseCenterView);

		titleBarView = (ChildTitleView) findViewById(AR.id.baseMarketTitleBarView);

		// Called last, after every base view is found, so subclasses can add to centerViewLayout;
		// it runs inside super.onCreate, before the rest of the subclass's own onCreate.
		initCenterView();

	}

	/**
	 * 设置中心view
	 * 
	 * @param layoutId
	 */
	protected void setCenterView(int layoutId) {
		// Inflated with no parent and then added with MATCH_PARENT on both sides.
		View view = View.inflate(this, layoutId, null);
		setCenterView(view);
	}

	/**
	 * 设置中心view
	 * 
	 * @param view
	 */
	protected void setCenterView(View view) {
		setCenterView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected void setCenterView(View view, ViewGroup.LayoutParams layoutParams) {
		// addView appends, so repeated calls stack views in the center area.
		centerViewLayout.addView(view, layoutParams);
	}

	/**
	 * 是否只加载一次数据，默认为true
	 * 
	 * @param isLoadDataOnce
	 */
	public void setLoadDataOnce(boolean isLoadDataOnce) {
		this.isLoadDataOnce = isLoadDataOnce;
	}

	protected void setTitleBarViewVisibility(boolean visible) {
		if (titleBarView == null) {
			return;
		}
		if (visible) {
			titleBarView.setVisibility(View.VISIBLE);
		} else {
			titleBarView.setVisibility(View.GONE);
		}
	}

	private void showNetErrorDialog() {
		Intent intent = new Intent();
		intent.setAction("com.obtatec.aora.market.action.NetErrorDialog");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the base context rather
		// than this activity.
		getBaseContext().startActivity(intent);
	}

	/**
	 * 显示错误view 默认显示网络不给力
	 */
	protected void showErrorView() {

		showErrorView(AR.drawable.net_error, "网络不给力，请稍后刷新", true);
	}

	/**
	 * 显示错误view
	 * 
	 * @param imageResource
	 *            错误图片
	 * @param errorText
	 *            错误文本
	 * @param isShowRetryButton
	 *            显示重试按钮
	 */
	protected void showErrorView(int imageResource, String errorText, boolean isShowRetryButton) {

		// The error view is built on the first call. Later calls replace it with one built from
		// the new image, text and retry arguments.
		if (errorView != null) {
			errorViewLayout.removeView(errorView);
		}
		errorView = getErrorView(imageResource, errorText, isShowRetryButton);
		// Showing the error hides the loading view.
		errorViewLayout.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		errorViewLayout.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 重试按钮被点击后会调用此方法
	 */
	protected void tryAgain() {
	}

	protected View getErrorView(final int imageResource, String errorText,
			final boolean isShowRetryButton) {
		View errorView = View
				.inflate(this, AR.layout.show_error, null);
		ImageView imageView = (ImageView) errorView
				.findViewById(AR.id.show_error_img);
		final TextView textView = (TextView) errorView
				.findViewById(AR.id.show_error_text);
		Button retryBtn = (Button) errorView
				.findViewById(AR.id.show_error_retry);
		RelativeLayout retryLayout = (RelativeLayout)errorView.findViewById(AR.id.retry_layout);
		retryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {

				if (!NetUtil.isNetworkAvailable(getBaseContext())) {

						// When offline, taps react only for the default network-error image, and
						// the double-click check drops rapid repeats.
						if (imageResource == AR.drawable.net_error) {

							if(!PortraitUtil.isFastDoubleClick()){
								
								showNetErrorDialog();
							}
						}
				} else {

					// When online, the tap shows the loading view, hides the error and calls
					// tryAgain only if retry is enabled; otherwise it does nothing.
					if (isShowRetryButton) {

						if (loadingView != null) {
							loadingView.setVisibility(View.VISIBLE);
							loadingNewView1.start();
							if(errorViewLayout != null){
								errorViewLayout.setVisibility(View.GONE);
							}
						}
						tryAgain();
					}
				}
			}
		});
		// Only the button is hidden; the retry layout keeps its click listener.
		if(!isShowRetryButton){
			retryBtn.setVisibility(View.GONE);
		}
		imageView.setBackgroundResource(imageResource);

		textView.setText(errorText);
		return errorView;
	}

	protected void getEmptyView(int imageResource, String errorText, boolean isShowRetryButton) {
	}

	/**
	 * 加载数据task, 调用initData(params) 获取数据
	 * 
	 * @param params
	 */
	protected MarketAsyncTask<Integer, Void, Boolean> doLoadData(Integer... params) {

		MarketAsyncTask<Integer, Void, Boolean> task = new MarketAsyncTask<Integer, Void, Boolean>() {

			// Keeps the worker's params so onPostExecute can pass the same values to refreshView.
			private Integer[] params;

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
				if (loadingNewView1 != null){
					loadingNewView1.start();
				}
			}

			@Override
			protected Boolean doInBackground(Integer... params) {
				DLog.i(TAG, "MarketBaseActivity,doLoadData(),doInBackground() run!!!");

				this.params = params;
				loadingData = true;
				// initData runs off the UI thread, so it must not touch views; its boolean becomes
				// refreshView's first argument.
				return initData(params);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				DLog.i(TAG, "MarketBaseActivity,doLoadData(),onPostExecute() run!!!");

				loadingData = false;
				// A load that ends after onDestroy is dropped without refreshing; loadingData was
				// already cleared above.
				if (!isDestory) {

					if (loadingView != null && isLoadDataOnce) {
						loadingView.setVisibility(View.GONE);

					}

					refreshView(result, params);
					if (loadingNewView1 != null)
						loadingNewView1.stopAllAnimations();

				}
			}

		};

		// The task is returned so callers can hold a reference to it.
		task.doExecutor(params);
		return task;
	}

}

/*
 * Generic base fragment whose view is a shared frame of loading, error and center areas;
 * subclasses add their content in initView and start work in setDataAgain. doLoadData runs
 * initData off the UI thread with the loading area shown. It then hides the loading and error
 * areas and hands the Result to refreshView if the fragment is still attached. The error and empty
 * screens share errorViewLayout: each is built once, kept in a field and reattached on later
 * calls. Retry from the error screen shows loading again and calls tryAgain, which subclasses
 * override.
 */
package com.obtatec.aora.integral.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.aora.base.util.DLog;
import com.aora.base.util.NetUtil;
import com.obtatec.aora.integral.gui.view.NetErrorDialogActivity;
import com.obtatec.aora.integral.util.MarketAsyncTask;

/**
 * Params is the argument type of doLoadData and initData; Result is what initData returns and
 * refreshView receives.
 */
public abstract class MarketBaseFragment<Params, Result> extends Fragment {
	protected View emptyView = null;
	protected View errorView = null;
	public RelativeLayout baseView = null;
	protected RelativeLayout loadingView = null;
	protected RelativeLayout errorViewLayout = null;
	protected RelativeLayout centerViewLayout = null;
	protected Button emptyButton = null;
	// loadingData:是否正在加载。 loadingDataEnd:是否已经加载完成。
	protected boolean loadingData = false;
	protected boolean loadingDataEnd = false;

	private static final String TAG = "BaseFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns no view when there is no container to hold it, so none of the view fields below
		// are set in that case.
		if (container == null)
			return null;
		baseView = (RelativeLayout) inflater.inflate(
				AR.layout.integral_fragment_base_main, null);
		loadingView = (RelativeLayout) baseView
				.findViewById(AR.id.baseLoadingView);
		errorViewLayout = (RelativeLayout) baseView
				.findViewById(AR.id.baseErrorView);
		centerViewLayout = (RelativeLayout) baseView
				.findViewById(AR.id.baseCenterView);
		// Loading starts hidden; doLoadData's onPreExecute makes it visible.
		loadingView.setVisibility(View.GONE);
		initView(baseView);
		// initView runs first, so the subclass's views exist when setDataAgain runs.
		setDataAgain();
		return baseView;
	}

	protected void setCenterView(int resId) {
		View view = View.inflate(getActivity(), resId, null);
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
	 * 显示空数据
	 */
	protected void showEmptyView(int img, String text, String buttonText) {
		// The empty view is built only on the first call; later calls just reattach it, so new
		// img, text and buttonText values are ignored.
		if (emptyView == null) {
			emptyView = getEmptyView(img, text, buttonText);
			errorViewLayout.setVisibility(View.VISIBLE);
			// 先清空，避免重复添加
			errorViewLayout.removeAllViews();
			errorViewLayout.addView(emptyView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			attachToErrorLayout(emptyView);
			errorViewLayout.setVisibility(View.VISIBLE);
		}
	}

	// 空View
	protected View getEmptyView(int resId, String emptyText, String btnText) {
		View emptyView = View.inflate(getActivity(), AR.layout.show_empty, null);
		ImageView emptyImage = (ImageView) emptyView
				.findViewById(AR.id.show_empty_img);
		TextView emptyMessage = (TextView) emptyView
				.findViewById(AR.id.show_empty_text);
		// Stored in the field, overwriting any earlier button, so the subclass can reach it.
		emptyButton = (Button) emptyView.findViewById(AR.id.show_empty_btn);
		emptyImage.setBackgroundResource(resId);
		emptyMessage.setText(emptyText);
		emptyButton.setText(btnText);
		// 这里不设置listener
		return emptyView;
	}

	protected void showErrorView() {
		int resid = AR.drawable.net_error;
		String errorText = "网络不给力，请稍后刷新";
		boolean showTryButton = true;
		showErrorView(resid, errorText, showTryButton);

	}

	protected void showErrorView(int resid, String errorText,
			boolean showTryButton) {
		// Same rule as the empty view: the arguments only take effect the first time, and
		// afterwards the cached errorView is reattached, replacing the empty view if it was
		// showing.
		if (errorView == null) {
			errorView = getErrorView(resid, errorText, showTryButton);
			errorViewLayout.removeAllViews();
			errorViewLayout.setVisibility(View.VISIBLE);
			errorViewLayout.addView(errorView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			attachToErrorLayout(errorView);
			errorViewLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Makes the view the only child of errorViewLayout; a view can have just one parent, so it is
	 * first detached from any other. If it is already there, nothing changes.
	 */
	private void attachToErrorLayout(View view) {
		if (view.getParent() != errorViewLayout) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			errorViewLayout.removeAllViews();
			errorViewLayout.addView(view, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	protected View getErrorView(int resid, String errorText,
			boolean showTryButton) {
		View errorView = View.inflate(getActivity(), AR.layout.show_error_view,
				null);
		ImageView errorImage = (ImageView) errorView
				.findViewById(AR.id.show_error_img);
		TextView errorMessage = (TextView) errorView
				.findViewById(AR.id.show_error_text);
		Button tryAgainBtn = (Button) errorView
				.findViewById(AR.id.show_error_retry);
		tryAgainBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network, both listeners open the network error screen and return without
				// calling tryAgain.
				if (!NetUtil.isNetworkAvailable(getActivity())) {
					showNetErrorDialog(getActivity());

					return;
				}

				// Loading shows and errors hide only when loadingView exists; tryAgain is called
				// either way.
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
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
				if (!NetUtil.isNetworkAvailable(getActivity())) {
					showNetErrorDialog(getActivity());

					return;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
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

	protected void tryAgain() {
	}

	protected abstract void setDataAgain();

	protected abstract void initView(RelativeLayout baseView);

	/**
	 * 在后台执行不阻碍UI线程的指定特定的网络异步操作
	 */
	protected abstract Result initData(Params... params);

	/**
	 * 刷新界面
	 * 
	 */
	protected abstract void refreshView(Result result, Params... params);

	/**
	 * 后台线程执行指定网络异步操作
	 */
	protected MarketAsyncTask<Params, Void, Result> doLoadData(
			Params... params) {
		MarketAsyncTask<Params, Void, Result> loadTask = new MarketAsyncTask<Params, Void, Result>() {

			Params[] params;
			@Override
			protected Result doInBackground(Params... params) {
				DLog.i(TAG, "BaseFragment,doLoadData(),doInBackground() run!!!");
				// Saved so onPostExecute passes the same arguments to refreshView.
				this.params = params;
				return initData(params);
			}

			@Override
			protected void onPreExecute() {
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Result result) {
				super.onPostExecute(result);
				
				// A fragment detached while loading has no activity; its views are left alone and
				// refreshView is not called.
				if(getActivity()==null)
				{
					return;
				}
				
				DLog.i(TAG, "BaseFragment,doLoadData(),onPostExecute() run!!!");
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				if (errorViewLayout != null) {
					errorViewLayout.setVisibility(View.GONE);
				}
				refreshView(result, params);
			}
		};
		loadTask.doExecutor(params);
		return loadTask;

	}

	/**
	 * Starts the dialog activity as a new task from the given context, which here is the
	 * fragment's activity.
	 */
	private void showNetErrorDialog(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, NetErrorDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

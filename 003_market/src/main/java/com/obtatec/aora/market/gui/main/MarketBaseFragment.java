/*
 * Builds a shared page frame for market fragments (loading, error, center and title areas) and
 * loads the subclass's data through a task. doLoadData runs initData in the task's doInBackground
 * and hands its boolean result to refreshView in onPostExecute, hiding the loading and error areas
 * around it. If the result arrives while the fragment has no activity, it is parked and replayed
 * by the next onCreateView, unless a newer load began in between. Subclasses supply initView,
 * initData, refreshView and setDataAgain, which refills a rebuilt view from data already loaded.
 */
package com.obtatec.aora.market.gui.main;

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
import biz.AR;
import biz.AR;

import com.aora.base.util.DLog;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.integral.util.PortraitUtil;
import com.obtatec.aora.market.gui.view.ChildTitleView;
import com.obtatec.aora.integral.gui.view.LoadingNewView1;
import com.obtatec.aora.market.util.MarketAsyncTask;
import com.obtatec.aora.market.util.Util;

public abstract class MarketBaseFragment extends Fragment {
	private static final String TAG = "BaseFragment";
	
	public RelativeLayout baseView = null;

	protected View errorView = null;

	protected RelativeLayout loadingView = null;

	protected LoadingNewView1 loadingNewView1 = null; 

	protected RelativeLayout errorViewLayout = null;

	protected RelativeLayout centerViewLayout = null;

	protected ChildTitleView titleBarView = null;

	/**
	 * True from the start of doInBackground until onPostExecute has refreshed the view;
	 * onCreateView reads it to show the loading area again on a rebuilt page.
	 */
	protected boolean loadingData = false;// 是否正在加载数据

	protected boolean loadingDataEnd = false;// 加载数据结束标志

	/**
	 * Set only when isLoadDataOnce is true, so pages that reload never get setDataAgain from
	 * onCreateView.
	 */
	protected boolean hadLoadData = false;// 加载过数据标志

	/**
	 * A replay of onPostExecute with a result that came while getActivity() was null; onCreateView
	 * runs it at most once.
	 */
	private Runnable droppedResult = null;// 页面不在时返回的加载结果

	/**
	 * loadsStarted counts every doLoadData call and loadsAtDrop records it when a result is
	 * parked, so any difference means a newer load has started since.
	 */
	private int loadsStarted = 0, loadsAtDrop = 0;// 已开始的加载数，结果被搁置时的加载数

	protected boolean isActivityCreated = false;

	protected boolean isOnCreateFinish = false;// 是否走完了onCreate()函数

	protected boolean isLoadDataOnce = true; // 是否只加载一次数据

	protected boolean isHaveLoadingView = true;

	/**
	 * 异步加载数据
	 * 
	 * @param params
	 */

	protected MarketAsyncTask<Integer, Void, Boolean> doLoadData(Integer... params) {
		DLog.d(TAG, "doLoadData ---isActivityCreated = " + isActivityCreated + "---getActivity =" + getActivity());
		// Counted before the task exists, so a load started from initView already marks a parked
		// result as out of date.
		loadsStarted++;
		MarketAsyncTask<Integer, Void, Boolean> task = new MarketAsyncTask<Integer, Void, Boolean>() {
			Integer[] params = null;

			@Override
			protected Boolean doInBackground(Integer... params) {
				DLog.i(TAG, "BaseFragment,doLoadData(),doInBackground() run!!!");
				this.params = params;
				loadingData = true;
				return initData(params);
			}

			@Override
			protected void onPostExecute(Boolean ret) {
				super.onPostExecute(ret);
				DLog.i(TAG, "BaseFragment,doLoadData(),onPostExecute() run!!!");
				// Without an activity the result is parked instead of being applied to views.
				if (getActivity() == null) {
					DLog.i(TAG, "getActivity = null");
					// Kept for onCreateView, which shows it once the page is back.
					final Boolean result = ret;
					droppedResult = new Runnable() {
						public void run() {
							onPostExecute(result);
						}
					};
					// Example: the third load's result arrives while detached, so loadsAtDrop = 3;
					// if initView in the next onCreateView calls doLoadData, loadsStarted becomes
					// 4 and the parked result is skipped.
					loadsAtDrop = loadsStarted;
					return;
				}
				
				// With isLoadDataOnce false the loading area is left as it is, and hadLoadData
				// below stays false.
				if (null != loadingView && isLoadDataOnce) {
					loadingView.setVisibility(View.GONE);
				}
				if (null != errorViewLayout) {
					errorViewLayout.setVisibility(View.GONE);
				}
				if( isLoadDataOnce ){
					hadLoadData = true;
				}
				
				if (loadingNewView1 != null) {
					loadingNewView1.stopAllAnimations();
				}

				// refreshView receives the same params that doInBackground saved into the field
				// above.
				refreshView(ret, params);
				loadingData = false;

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (loadingNewView1 != null) {
					loadingNewView1.start();
				}
			}
		};
		task.doExecutor(params);
		return task;
	}

	/**
	 * 设置网络出错页面
	 * 
	 * @param showMsg
	 *            网络出错时显示的信息
	 * @param isShowRetryButton
	 *            是否显示“重试”按钮
	 */
	protected View getErrorView(int imgResId, String showMsg, final boolean isShowRetryButton) {
		View view = View.inflate(getActivity(), AR.layout.show_error, null);
		ImageView errorImg = (ImageView) view.findViewById(AR.id.show_error_img);
		TextView titleTip = (TextView) view.findViewById(AR.id.show_error_text);
		Button retryBtn = (Button) view.findViewById(AR.id.show_error_retry);
		RelativeLayout retry_layout = (RelativeLayout) view.findViewById(AR.id.retry_layout);
		// The listener sits on the whole retry area, so taps are handled even when the retry
		// button itself is hidden.
		retry_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean bNetworkValid = DownloadManager.shareInstance().isbNetworkValid();
				// With no network nothing reloads; the dialog is skipped on a fast double tap,
				// whether or not retry is shown.
				if (!bNetworkValid) {
					if(!PortraitUtil.isFastDoubleClick()) {
						Util.showNetErrorDialog2(getActivity());
					}
					return;
				}

				if (isShowRetryButton) { // 如果是显示“重试”按钮,那么点按钮时应该重新加载数据
					// The error area is hidden only when loadingView exists; tryAgain runs either
					// way.
					if (null != loadingView) {
						loadingView.setVisibility(View.VISIBLE);
						if (null != errorViewLayout) {
							errorViewLayout.setVisibility(View.GONE);
						}
					}
					tryAgain();
				}
			}
		});

		if (!isShowRetryButton) {
			retryBtn.setVisibility(View.GONE);
		}

		errorImg.setBackgroundResource(imgResId);
		titleTip.setText(showMsg);
		return view;
	}

	/**
	 * 初始化布局资源
	 * 
	 * @param rootView
	 */
	protected abstract void initView(RelativeLayout rootView);

	/**
	 * 加载数据 是在异步任务里需要写的代码如执行数据库操作得出数据放入缓存或者执行网络请求都放在这个方法里
	 * 由doLoadData(Integer... params)调用
	 * 
	 * @param params
	 * @return 结果会传给refreshView
	 */
	protected abstract boolean initData(Integer... params);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isActivityCreated = true;
		DLog.d(TAG, "onActivityCreated--- isActivityCreated = " + isActivityCreated + "---getActivity" + getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 测是否走完了onCreate()
		isOnCreateFinish = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container no frame is built and the view fields keep their previous values.
		if (container == null) {
			return null;
		}
		baseView = (RelativeLayout) inflater.inflate(AR.layout.base_main, null);
		loadingView = (RelativeLayout) baseView.findViewById(AR.id.baseLoadingView);
		loadingNewView1 = (LoadingNewView1) baseView.findViewById(AR.id.base_view_loading_view);
		errorViewLayout = (RelativeLayout) baseView.findViewById(AR.id.baseErrorView);
		centerViewLayout = (RelativeLayout) baseView.findViewById(AR.id.baseCenterView);
		titleBarView = (ChildTitleView) baseView.findViewById(AR.id.baseMarketTitleBarView);
		
		// initView runs before the checks below, so subclass views exist when setDataAgain or a
		// replayed refreshView fills them.
		initView(baseView);
		if (!isHaveLoadingView) {
			loadingNewView1.stopAllAnimations();
			loadingNewView1.setLoading(false);
		}
		// Data from an earlier view instance is applied again without a new load.
		if (hadLoadData) {
			loadingView.setVisibility(View.GONE);
			setDataAgain();
		}
		// Checked after hadLoadData, so a load still running keeps the loading area visible even
		// if earlier data exists.
		if( loadingData ){
			loadingView.setVisibility(View.VISIBLE);
		}
		// A result that came while the page was gone is shown now, unless initView started a new load.
		if (droppedResult != null && loadsStarted == loadsAtDrop) {
			// run re-enters onPostExecute with the stored result, which hides the loading and
			// error areas and calls refreshView on the new views.
			droppedResult.run();
		}
		// Cleared on every path, so a parked result is never replayed by a later onCreateView.
		droppedResult = null;
		return baseView;
	}
	
	/**
	 * 刷新view
	 * 
	 * @param result
	 *            doLoadData异步任务onPostExecute返回的
	 * @param params
	 *            doLoadData方法的参数
	 */
	protected abstract void refreshView(boolean result, Integer... params);
	
	protected void setCenterView(int layoutId) {
		setCenterView(View.inflate(getActivity(), layoutId, null));
	}

	protected void setCenterView(View centerView) {
		setCenterView(centerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected void setCenterView(View centerView, LayoutParams lp) {
		// Views are added, not swapped, so each call stacks another child in the center area.
		centerViewLayout.addView(centerView, lp);
	}

	/**
	 * 重新加载数据 showErrorView()之后点击重试按钮会执行的方法
	 */
	protected void tryAgain() {
	}
	
	protected abstract void setDataAgain();

	/**
	 * 显示默认的网络出错页面
	 */
	protected void showErrorView() {
		showErrorView(AR.drawable.net_error, "网络不给力，请稍后刷新", true);
	}

	/**
	 * 设置网络出错页面
	 * 
	 * @param imgResId
	 *            出错图片
	 * @param showMsg
	 *            要显示的信息
	 * @param isShowRetryButton
	 *            是否显示重试按钮
	 */

	protected void showErrorView(int imgResId, String showMsg, boolean isShowRetryButton) {
		// Each call inflates a new error view and adds it to errorViewLayout, which becomes
		// visible.
		errorView = getErrorView(imgResId, showMsg, isShowRetryButton);
		errorViewLayout.setVisibility(View.VISIBLE);
		errorViewLayout.addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * 是否只加载一次数据，默认只加载一次数据
	 * 
	 * @param isLoadDataOnce
	 */
	public void setLoadDataOnce(boolean isLoadDataOnce) {
		this.isLoadDataOnce = isLoadDataOnce;
	}
	
	/**
	 * 设置titleBarView是否可见
	 * @param visibility
	 */
	protected void setTitleBarViewVisibility(boolean visibility)
	{
		if(titleBarView == null)
		{
			return;
		}
		
		if (visibility)
		{
			titleBarView.setVisibility(View.VISIBLE);
		}else
		{
			titleBarView.setVisibility(View.GONE);
		}
	}
}

package com.obtatec.aora.market.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.obtatec.aora.market.gui.lenjoy.view.LenjoyRefreshLoadingView;
import com.obtatec.aora.market.util.MarketAsyncTask;

/**
 * 下拉刷新：列表在顶部时下拉，松手后显示加载头部，后台执行onRefresh，完成后在界面线程执行onRefreshFinished
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	public interface PullToRefreshListener {
		/** 在后台线程执行 */
		void onRefresh();

		/** 在界面线程执行 */
		void onRefreshFinished();
	}

	private static int headerHeight;
	private LenjoyRefreshLoadingView header;
	private LinearLayout.LayoutParams headerParams;
	private PullToRefreshListener listener;
	private AbsListView listView;
	private float downY = -1;
	private boolean refreshing;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new LenjoyRefreshLoadingView(context);
		headerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		headerParams.topMargin = -headerHeight;
		addView(header, 0, headerParams);
		header.setVisibility(View.INVISIBLE);
	}

	public static int getHeaderHeight() {
		return headerHeight;
	}

	public void setOnRefreshListener(PullToRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				listView = (AbsListView) getChildAt(i);
				listView.setOnTouchListener(this);
			}
		}
	}

	private boolean isAtTop() {
		return listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (refreshing || !isAtTop()) {
			downY = -1;
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0) {
				downY = event.getRawY();
			}
			int distance = (int) (event.getRawY() - downY) / 2;
			if (distance <= 0) {
				return false;
			}
			header.setVisibility(View.VISIBLE);
			setHeaderTop(Math.min(distance - headerHeight, headerHeight));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (headerParams.topMargin >= 0) {
				startRefresh();
				return true;
			}
			hideHeader();
			break;
		}
		return false;
	}

	private void setHeaderTop(int top) {
		headerParams.topMargin = top;
		header.setLayoutParams(headerParams);
	}

	private void hideHeader() {
		header.setVisibility(View.INVISIBLE);
		setHeaderTop(-headerHeight);
	}

	private void startRefresh() {
		refreshing = true;
		setHeaderTop(0);
		new MarketAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (listener != null) {
					listener.onRefresh();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				refreshing = false;
				hideHeader();
				if (listener != null) {
					listener.onRefreshFinished();
				}
			}
		}.doExecutor();
	}
}

package com.obtatec.aora.integral.gui.view;

import android.widget.AbsListView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

/**
 * 滚动时暂停/恢复图片加载，滚动到底部时通知加载更多
 */
public class LoadMoreScrollListener extends PauseOnScrollListener {

	public interface setOnScrollToEndListener {
		public void loadMoreWhenScrollToEnd();
	}

	private setOnScrollToEndListener listener;

	public LoadMoreScrollListener(ImageLoader imageLoader, boolean pauseOnScroll,
			boolean pauseOnFling, setOnScrollToEndListener listener) {
		super(imageLoader, pauseOnScroll, pauseOnFling);
		this.listener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// a list that holds only its footer has not loaded its first page yet
		if (listener != null && totalItemCount > (view instanceof ListView ? ((ListView) view).getFooterViewsCount() : 0)
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			listener.loadMoreWhenScrollToEnd();
		}
	}
}

/*
 * Shows the apps the stored default user has praised, fetched 20 at a time from
 * LenjoyNet.getPraisedAppInfos using the user's name, type flag and key plus the device model.
 * initView reads the user, sets up the list with an end-of-scroll listener and a load-more footer,
 * then requests the first page. Each later page is requested with the current list size as its
 * offset and is appended to the list. The inherited loadingData and loadingDataEnd flags gate
 * further requests, and any page shorter than 20 ends paging.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.os.Build;
import android.os.Handler;
import android.widget.RelativeLayout;

import biz.AR;

import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.gui.main.MarketBaseFragment;
import com.obtatec.aora.market.gui.main.OnLoadData;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.net.LenjoyNet;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LenjoyAppPraisedFragment extends MarketBaseFragment implements OnLoadData {

	/**
	 * This is the page size, and a page with fewer entries than this is taken as the last one.
	 */
	private static final int LOAD_DATA_COUNT = 20;
	private static final int LOAD_FIRST_DATA = 1;
	private static final int LOAD_MORE_DATA = 2;

	private LoadMoreView loadMoreView = null;
	private UserInfo userInfo;
	private MarketListView listView;
	private LenjoyAppInstalledAdapter adapter;
	private List<AppInfo> appInfos;
	private Handler handler;
	private List<AppInfo> moreAppInfos;

	public LenjoyAppPraisedFragment() {
	}

	public LenjoyAppPraisedFragment(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 加载更多
	 */
	private void loadMoreData() {
		// A further page is requested only when the list has entries, no load is running, the end
		// has not been reached and the footer is not showing its retry button. The offset is the
		// count already shown, for example 20 after a full first page.
		if (!appInfos.isEmpty() && !loadingData && !loadingDataEnd && !loadMoreView.isShowTryAgain()) {
			loadingData = true;
			doLoadData(LOAD_MORE_DATA, appInfos.size());
		}
	}

	@Override
	protected boolean initData(Integer... params) {
		switch (params[0]) {
		case LOAD_FIRST_DATA:
			appInfos = LenjoyNet.getPraisedAppInfos(userInfo.getUSER_NAME(),
					userInfo.getUSER_TYPE_FLAG(), Build.MODEL, userInfo.getHAND_KEY(), 0,
					LOAD_DATA_COUNT);
			if (appInfos == null) {
				return false;
			}
			break;
		case LOAD_MORE_DATA:
			// New pages go into a separate list, so a failed request leaves appInfos untouched.
			if (moreAppInfos != null) {
				moreAppInfos = null;
			}
			moreAppInfos = LenjoyNet.getPraisedAppInfos(userInfo.getUSER_NAME(), 
					userInfo.getUSER_TYPE_FLAG(),
					Build.MODEL, userInfo.getHAND_KEY(),
					params[1], LOAD_DATA_COUNT);
			if (moreAppInfos == null) {
				return false;
			}
			break;
		}
		return true;
	}

	@Override
	protected void initView(RelativeLayout centerView) {
		setTitleBarViewVisibility(false);
		// Read before doLoadData, since initData uses it for every request.
		userInfo = UserStorage.getDefaultUserInfo(getActivity());
		setCenterView(AR.layout.lenjoy_praised_fragment_layout);
		listView = (MarketListView) centerView
				.findViewById(AR.id.lenjoy_praised_listview);
		listView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true,
				new LoadMoreScrollListener.setOnScrollToEndListener() {
			@Override
			public void loadMoreWhenScrollToEnd() {
				loadMoreData();
			}
		}));
		loadMoreView = new LoadMoreView(getActivity()) {
			public void tryAgain() {// 加载数据失败后点击重新加载更多
				loadMoreData();
			}
		};
		doLoadData(LOAD_FIRST_DATA);
	}

	@Override
	protected void setDataAgain() {

	}

	@Override
	protected void tryAgain() {
		doLoadData(LOAD_FIRST_DATA);
	}

	@Override
	protected void refreshView(boolean isLoadDataSuccess, Integer... params) {
		switch (params[0]) {
		case LOAD_FIRST_DATA:
			if (isLoadDataSuccess) {
				if (appInfos.isEmpty()) {
					showErrorView(AR.drawable.no_download_task, "还未赞过应用哦", false);
					return;
				}
				// A first page of, say, 15 entries marks the end and shows the end view. A full
				// page of 20 adds the load-more footer instead.
				if (appInfos.size() < LOAD_DATA_COUNT) {
					loadingDataEnd = true;
					listView.addLoadEndView(getActivity());
				} else {
					listView.addFooterView(loadMoreView, null, false);
				}
				adapter = new LenjoyAppInstalledAdapter(getActivity(), appInfos, handler);
				listView.setAdapter(adapter);
			} else {
				showErrorView();
			}
			break;
		case LOAD_MORE_DATA:
			if (isLoadDataSuccess) {
				// The adapter holds appInfos itself, so appending and notifying is enough to show
				// the new rows.
				appInfos.addAll(moreAppInfos);
				adapter.notifyDataSetChanged();
				// For example, 20 shown plus a page of 7 gives 27 and ends paging, which swaps the
				// footer for the end view.
				if (moreAppInfos.size() < LOAD_DATA_COUNT) {
					loadingDataEnd = true;
					listView.removeFooterView(loadMoreView);
					listView.addLoadEndView(getActivity());
				}
			} else {
				// A failed page keeps the rows already shown and offers a retry in the footer.
				loadMoreView.showTryAgainButton(true);
			}
			break;
		}
	}

	@Override
	public void onLoadData() {
	}
}

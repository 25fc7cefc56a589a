package com.obtatec.aora.market.gui.game;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.download.RankListAdapter;
import com.obtatec.aora.market.gui.evaluation.EvaluationListActivity;
import com.obtatec.aora.market.gui.gift.GiftDetailsActivity;
import com.obtatec.aora.market.gui.gift.GiftListActivity;
import com.obtatec.aora.market.gui.main.MarketBaseFragment;
import com.obtatec.aora.market.gui.main.OnLoadData;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.GiftInfo;
import com.obtatec.aora.market.net.BoutiqueGameNet;
import com.obtatec.aora.market.net.RankNet;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页“游戏”页：分类、礼包、评测入口，热门礼包，下载排行（滑到底加载更多）
 */
public class BoutiqueGameFragment extends MarketBaseFragment implements OnLoadData {
	private static final int LOAD_FIRST_DATA = 0;
	private static final int LOAD_MORE_DATA = 1;
	private static final int PAGE_SIZE = 20;
	private static final int GIFT_COUNT = 4;
	private MarketListView listView;
	private LoadMoreView loadMoreView;
	private ArrayList<AppInfo> rankInfos = new ArrayList<AppInfo>();
	private List<AppInfo> moreInfos;
	private List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
	private RankListAdapter adapter;
	private GameGiftAdapter giftAdapter;
	private DataCollectInfo datainfo = new DataCollectInfo();
	private boolean isFirstLoadData = true;

	@Override
	protected void initView(RelativeLayout rootView) {
		setTitleBarViewVisibility(false);
		datainfo.setPage("2");
		setCenterView(AR.layout.softlist_layout);
		listView = (MarketListView) rootView.findViewById(AR.id.marketListView1);
		View header = View.inflate(getActivity(), AR.layout.boutique_game_header, null);
		header.findViewById(AR.id.boutique_game_classify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClassifyActivity.startClassifyActivity(2, getActivity(), datainfo.clone());
			}
		});
		header.findViewById(AR.id.boutique_game_gift).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GiftListActivity.startGiftListActivity(getActivity(), datainfo.clone());
			}
		});
		header.findViewById(AR.id.boutique_game_evaluation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EvaluationListActivity.startEvaluationListActivity(getActivity(), datainfo.clone(), false);
			}
		});
		GridView giftGrid = (GridView) header.findViewById(AR.id.boutique_game_gift_grid);
		giftAdapter = new GameGiftAdapter(getActivity(), giftInfos);
		giftGrid.setAdapter(giftAdapter);
		giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GiftDetailsActivity.startGiftDetailsActivity(getActivity(), giftInfos.get(position), datainfo.clone());
			}
		});
		listView.addHeaderView(header, null, false);
		loadMoreView = new LoadMoreView(getActivity()) {
			@Override
			public void tryAgain() {
				loadMoreData();
			}
		};
		adapter = new RankListAdapter(getActivity(), listView, rankInfos, datainfo.clone());
		listView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true,
				new LoadMoreScrollListener.setOnScrollToEndListener() {
					@Override
					public void loadMoreWhenScrollToEnd() {
						loadMoreData();
					}
				}));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item instanceof AppInfo) {
					IntroductionDetailActivity.startIntroductionActivity(getActivity(), (AppInfo) item, datainfo.clone());
				}
			}
		});
	}

	private void loadMoreData() {
		if (!rankInfos.isEmpty() && !loadingData && !loadingDataEnd && !loadMoreView.isShowTryAgain()) {
			loadingData = true;
			doLoadData(LOAD_MORE_DATA);
		}
	}

	@Override
	protected boolean initData(Integer... params) {
		if (params[0] == LOAD_FIRST_DATA) {
			List<GiftInfo> gifts = BoutiqueGameNet.getGiftInfos(UserStorage.getDefaultUserInfo(getActivity()).getID(),
					Build.MODEL, 0, GIFT_COUNT);
			if (gifts != null) {
				giftInfos.clear();
				giftInfos.addAll(gifts);
			}
		}
		moreInfos = RankNet.getRankList(rankInfos.size(), PAGE_SIZE);
		return moreInfos != null && (params[0] == LOAD_MORE_DATA || !moreInfos.isEmpty());
	}

	@Override
	protected void refreshView(boolean result, Integer... params) {
		if (result) {
			rankInfos.addAll(moreInfos);
			loadingDataEnd = moreInfos.size() < PAGE_SIZE;
		}
		// 界面尚未创建时，由onCreateView调用setDataAgain绑定
		if (listView == null) {
			return;
		}
		if (!result) {
			if (params[0] == LOAD_FIRST_DATA) {
				showErrorView();
			} else {
				loadMoreView.showTryAgainButton(true);
			}
			return;
		}
		if (params[0] == LOAD_FIRST_DATA) {
			setDataAgain();
		} else if (loadingDataEnd) {
			listView.removeFooterView(loadMoreView);
			listView.addLoadEndView(getActivity());
		}
		adapter.notifyDataSetChanged();
	}

	/** 界面重建或首次加载完成后，把已有数据绑定到列表 */
	@Override
	protected void setDataAgain() {
		giftAdapter.notifyDataSetChanged();
		if (loadingDataEnd) {
			listView.addLoadEndView(getActivity());
		} else {
			listView.addFooterView(loadMoreView, null, false);
		}
		listView.setAdapter(adapter);
	}

	@Override
	protected void tryAgain() {
		doLoadData(LOAD_FIRST_DATA);
	}

	@Override
	public void onLoadData() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isFirstLoadData) {
			isFirstLoadData = false;
			doLoadData(LOAD_FIRST_DATA);
		}
	}

	@Override
	public void onDestroyView() {
		adapter.onDestory();
		super.onDestroyView();
	}
}

package com.obtatec.aora.market.gui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.util.PortraitUtil;
import com.obtatec.aora.market.control.CacheDataManager;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.IconPushManager;
import com.obtatec.aora.market.control.WifiCollectManager;
import com.obtatec.aora.market.gui.main.MarketBaseFragment;
import com.obtatec.aora.market.gui.main.OnLoadData;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketExpandListView;
import com.obtatec.aora.market.module.MixtrueInfo;
import com.obtatec.aora.market.module.RecommendAdInfo;
import com.obtatec.aora.market.net.RecommendAdNet;
import com.obtatec.aora.market.net.RecommendNet;
import com.obtatec.aora.market.util.BannerstartUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Home recommend page: a banner grid as list header over an expandable list. Loading runs as a
 * chain: cache, then banners, then the first list page whether or not the banners loaded; later
 * pages load on scrolling to the end.
 */
public class RecommendFragment extends MarketBaseFragment implements OnLoadData {


	private MarketExpandListView listview = null;
	private ArrayList<MixtrueInfo> mixinfos = null;
	private ArrayList<MixtrueInfo> cachemixinfos = null;
	private ArrayList<MixtrueInfo> moremixinfos = null;
	private MixtrueNewAdapter adapter = null;
	private List<RecommendAdInfo> adInfos = null;
	private LoadMoreView loadMoreView = null;
	private RecommendBannerAdapter banneradapter;
	private ImageView pushIcon;
	private GridView bannergv;
	private View headerview;
	public static final String ACTION = "com.obtatec.aora.market.gui.home.RecommendNewFragment.ConvenBroadcastReceiver";
	private static final String TAG = "RecommendFragment";
	private final String RECOMMEND_DATA = "recommend_cache_data";
	private final String RECOMMENDAD_DATA = "commendad_cache_data";
	private boolean hasCacheRecommnedDada = false;
	private boolean hasLoadRecommnedDada = false;
	private final int LOAD_RECOMMEND_CACHE_DATA = 0;
	private final int LOAD_RECOMMEND_DATA = 1;
	private final int LOAD_RECOMMEND_AD_DATA = 2;
	private final int LOAD_MORE_RECOMMEND_DATA = 3;
	private final int LOAD_RECOMMEND_DATA_COUNT = 5;
	private ArrayList<RecommendAdInfo> cacheRecommendAdData;
	private CacheDataManager cacheDataManager;
	private DataCollectInfo datainfo = null;

	public RecommendFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cacheDataManager = CacheDataManager.getInstance();
		if (savedInstanceState == null) {
			setLoadDataOnce(false);
		}
		WifiCollectManager.wificollect(getActivity());
	}

	/**
	 * Until the first network page has loaded it is requested again (initData ignores the 10 for
	 * this id and starts at 0); after that the next page starts at the last item's getMixStart().
	 * loadingData keeps two requests from overlapping.
	 */
	private void loadMoreData() {
		if (!hasLoadRecommnedDada && !loadingData) {
			loadingData = true;
			doLoadData(LOAD_RECOMMEND_DATA, 10);
			DLog.v(TAG, "滑动到底，加载第一页和下一页数据");
		} else if (mixinfos != null && !loadingData && !loadingDataEnd
				&& !loadMoreView.isShowTryAgain()) {
			loadingData = true;
			doLoadData(LOAD_MORE_RECOMMEND_DATA,
					mixinfos.get(mixinfos.size() - 1).getMixStart());
			return;
		}
	}

	/**
	 * Runs only once: it adds the header and footer before setAdapter and registers the
	 * scroll-to-end listener.
	 */
	private void loadSuccessRecommendData() {
		listview.addHeaderView(headerview, null, false);
		listview.addFooterView(loadMoreView, null, false);
		listview.setAdapter(adapter);
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			listview.expandGroup(i);
		}
		adapter.notifyDataSetChanged();
		listview.setOnScrollListener(new LoadMoreScrollListener(
				ImageLoader.getInstance(), true, true,
				new LoadMoreScrollListener.setOnScrollToEndListener() {
					@Override
					public void loadMoreWhenScrollToEnd() {
						loadMoreData();
					}
				}));

	}

	@Override
	protected boolean initData(Integer... array) {
		switch (array[0]) {
		case LOAD_RECOMMEND_CACHE_DATA:
			DLog.d(TAG, "加载缓存推荐数据");
			cachemixinfos = (ArrayList<MixtrueInfo>) cacheDataManager
					.getCacheDataToFile2(getActivity(), RECOMMEND_DATA);
			cacheRecommendAdData = (ArrayList<RecommendAdInfo>) cacheDataManager
					.getCacheDataToFile2(getActivity(), RECOMMENDAD_DATA);
			if (cachemixinfos == null || cachemixinfos.size() == 0) {
				DLog.d(TAG, "没有缓存推荐数据");
				hasCacheRecommnedDada = false;
			} else {
				DLog.d(TAG, "有缓存推荐数据");
				hasCacheRecommnedDada = true;
			}
			// Only a non-empty list cache counts as success; the banner cache is read alongside
			// and may be null either way.
			return hasCacheRecommnedDada;
		case LOAD_RECOMMEND_DATA:
			mixinfos = RecommendNet.getRecommendList(0, LOAD_RECOMMEND_DATA_COUNT);
			if (mixinfos == null || mixinfos.size() == 0) {
				return false;
			}
			break;
		case LOAD_RECOMMEND_AD_DATA:
			adInfos = RecommendAdNet.getRecommendAdList();
			if (adInfos == null) {
				return false;
			}
			// An empty banner list counts as failure, so it is never saved over the banner cache.
			if (adInfos.size() == 0) {
				return false;
			}
			break;
		case LOAD_MORE_RECOMMEND_DATA:
			// The previous page's items were already added to mixinfos, so clearing this list
			// leaves them in place.
			if (moremixinfos != null) {
				moremixinfos.clear();
				moremixinfos = null;
			}
			moremixinfos = RecommendNet.getRecommendList(array[1],
					LOAD_RECOMMEND_DATA_COUNT);
			// Only null is a failure; an empty page succeeds and refreshView then ends paging.
			if (moremixinfos == null) {
				return false;
			}
			break;
		}
		return true;
	}

	@Override
	protected void initView(RelativeLayout container) {
		this.setCenterView(AR.layout.recommend);
		this.setTitleBarViewVisibility(false);
		datainfo = new DataCollectInfo();
		datainfo.setPage("1");
		pushIcon = (ImageView) container.findViewById(AR.id.push_icon);
		IconPushManager manager = new IconPushManager(pushIcon);
		manager.checkPushAndShow(getActivity());
		listview = (MarketExpandListView) container
				.findViewById(AR.id.recommend_el);
		mixinfos = new ArrayList<MixtrueInfo>();
		adapter = new MixtrueNewAdapter(getActivity(), mixinfos,
				datainfo.clone());
		loadMoreView = new LoadMoreView(getActivity()) {
			@Override
			public void tryAgain() {
				loadMoreData();
			}
		};
		headerview = View.inflate(getActivity(),
				AR.layout.recommend_banner_layout, null);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int margin = (int) getResources().getDimension(AR.dimen.dip7);
		// Three margins span the width around two columns, so cells are 153:254 height to width.
		// With width 1080 and margin 21: (1080 - 63) * 153 / 508 = 306, and two rows plus one
		// margin give 633 px.
		int bannerHeight = (screenWidth - margin * 3) * 153 / 508;
		bannergv = (GridView) headerview
				.findViewById(AR.id.recommend_banner_gv);
		RelativeLayout.LayoutParams bannerparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight * 2 + margin);
		bannerparams.setMargins(margin, margin, margin, 0);
		bannergv.setLayoutParams(bannerparams);
		adInfos = new ArrayList<RecommendAdInfo>();
		banneradapter = new RecommendBannerAdapter(getActivity(), adInfos,bannerHeight);
		bannergv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (PortraitUtil.isFastDoubleClick()) {
					return;
				}
				DataCollectInfo bannerinfo = datainfo.clone();
				bannerinfo.setModel("1");
				bannerinfo.setPosition(position + "");
				bannerinfo.setAction("");
				BannerstartUtil.startBannerDetails(
						banneradapter.getInfos().get(position),
						getActivity(), bannerinfo);
			}
		});
		doLoadData(LOAD_RECOMMEND_CACHE_DATA);
	}

	@Override
	protected void setDataAgain() {
		// adInfos becomes null when the banner fetch returned null; the cached banners are then
		// used.
		if (adInfos != null) {
			banneradapter.setInfos(adInfos);
			bannergv.setAdapter(banneradapter);
			banneradapter.notifyDataSetChanged();
		} else if (cacheRecommendAdData != null) {
			banneradapter.setInfos(cacheRecommendAdData);
			bannergv.setAdapter(banneradapter);
			banneradapter.notifyDataSetChanged();
		}
		if (mixinfos == null || mixinfos.size() == 0) {
			showErrorView();
		} else {
			adapter.setMixinfos(mixinfos);
		}
	}

	@Override
	protected void refreshView(boolean isLoadDateEnd, Integer... doId) {
		switch (doId[0]) {
		case LOAD_RECOMMEND_CACHE_DATA:
			if (isLoadDateEnd) {
				DLog.d(TAG, "加载缓存推荐数据成功。。。。。。。");
				loadingView.setVisibility(View.GONE);
				hadLoadData = true;
				adapter.setMixinfos(cachemixinfos);
				loadSuccessRecommendData();
			}
			if (cacheRecommendAdData != null) {
				DLog.d(TAG, "加载banner缓存数据成功。。。。。。。");
				banneradapter.setInfos(cacheRecommendAdData);
				bannergv.setAdapter(banneradapter);
				banneradapter.notifyDataSetChanged();
			}
			DataCollectManager.addRecord(datainfo);
			doLoadData(LOAD_RECOMMEND_AD_DATA);
			break;
		case LOAD_RECOMMEND_DATA:
			if (isLoadDateEnd) {
				hadLoadData = true;
				hasLoadRecommnedDada = true;
				loadingView.setVisibility(View.GONE);
				boolean isSaveSuccess = cacheDataManager.saveCachDataToFile2(
						getActivity(), RECOMMEND_DATA, mixinfos);
				DLog.i(TAG, "缓存推荐数据" + isSaveSuccess);
				adapter.setMixinfos(mixinfos);
				// With the cache shown, the header, footer and scroll listener already exist, so
				// only the adapter is rebound and the groups are expanded again.
				if (!hasCacheRecommnedDada) {
					loadSuccessRecommendData();
				} else {
					listview.setAdapter(adapter);
					int count = adapter.getGroupCount();
					for (int i = 0; i < count; i++) {
						listview.expandGroup(i);
					}
					adapter.notifyDataSetChanged();
				}
				// A page shorter than LOAD_RECOMMEND_DATA_COUNT (5) means no more pages, so the
				// footer is swapped for the end view.
				if (mixinfos.size() < LOAD_RECOMMEND_DATA_COUNT) {
					DLog.i(TAG, "没有推荐数据了-------1");
					loadingDataEnd = true;
					listview.removeFooterView(loadMoreView);
					listview.addLoadEndView(getActivity());
					adapter.notifyDataSetChanged();
				}
			} else {
				loadingData = false;
				// With no cache and no network the error view replaces the list; with a cache the
				// cached list stays and the footer offers a retry.
				if (!hasCacheRecommnedDada) {
					DLog.i(TAG, "没有数据，现在无网络");
					loadingView.setVisibility(View.GONE);
					showErrorView();
					return;
				}
				loadMoreView.showTryAgainButton(true);
			}
			break;
		case LOAD_RECOMMEND_AD_DATA:
			if (isLoadDateEnd) {
				boolean isSaveSuccess = cacheDataManager.saveCachDataToFile2(
						getActivity(), RECOMMENDAD_DATA, adInfos);
				DLog.d(TAG, "加载banner数据。。。。。。。" + isSaveSuccess);
				banneradapter.setInfos(adInfos);
				// If cached banners are already bound, the adapter is attached and only needs
				// notifying.
				if (cacheRecommendAdData == null) {
					bannergv.setAdapter(banneradapter);
				}
				banneradapter.notifyDataSetChanged();
			}
			doLoadData(LOAD_RECOMMEND_DATA, 0);
			break;
		case LOAD_MORE_RECOMMEND_DATA:
			if (isLoadDateEnd) {
				if (moremixinfos.size() != 0) {
					mixinfos.addAll(moremixinfos);
					int count = adapter.getGroupCount();
					for (int i = 0; i < count; i++) {
						listview.expandGroup(i);
					}
					adapter.notifyDataSetChanged();
					DLog.d(TAG, "LoadMoreAsyncTask loadingData end"
							+ moremixinfos.size());
				}
				if (moremixinfos.size() < LOAD_RECOMMEND_DATA_COUNT) {
					DLog.i(TAG, "没有推荐数据了-------2");
					loadingDataEnd = true;
					listview.removeFooterView(loadMoreView);
					listview.addLoadEndView(getActivity());
					adapter.notifyDataSetChanged();
				}
			} else {
				loadMoreView.showTryAgainButton(true);
			}
			// Cleared on both outcomes so the next scroll or retry can load again.
			loadingData = false;
			break;
		}
	}

	@Override
	protected void tryAgain() {
		super.tryAgain();
		// Retry restarts the chain at the banner load, which then loads the first list page.
		doLoadData(LOAD_RECOMMEND_AD_DATA);
	}

	@Override
	public void onLoadData() {
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}

	
	@Override
	public void onDestroyView() {
		if (adapter != null) {
			adapter.onDestroy();
		}
		super.onDestroyView();
	}

}

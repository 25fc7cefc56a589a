/*
 * Shows a grid of hot search keywords and the user's saved search history, and reports a tapped
 * keyword to the KeyClickCallback given to newInstance, flagged as history or not. onCreate
 * creates the lists and starts the first load. initData fetches group names and keywords through
 * SearchKeyRankNet, and refreshView binds them; both branch on the first argument, FIRST_LOAD or
 * CHANGE_KEYS. The change button runs a CHANGE_KEYS load that swaps only the grid's keywords.
 * History comes from MarketPreferences on the first load, is reread whenever the fragment is shown
 * again, and is emptied by the clear control.
 */
package com.obtatec.aora.market.gui.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;
import biz.AR;
import biz.AR;
import biz.AR;

import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.gui.main.MarketBaseFragment;
import com.obtatec.aora.market.gui.search.view.OnSearchItemClick;
import com.obtatec.aora.market.gui.search.view.SearchItemsLayout;
import com.obtatec.aora.market.gui.search.view.SearchLoadingView;
import com.obtatec.aora.market.net.SearchKeyRankNet;

import java.util.ArrayList;
import java.util.List;

public class SearchNewKeysRankFragment extends MarketBaseFragment {
	/**
	 * Group titles filled by each fetch. refreshView reads only the first entry, and initData
	 * fails the load when the list is empty.
	 */
	private List<String> groupNames;
	/**
	 * Hot keywords shown in the grid. hotSearchAdapter wraps this same list, so the list is
	 * changed in place rather than replaced.
	 */
	private List<String> group1Items;
	/**
	 * Search history from MarketPreferences. initData discards whatever the network fetch puts
	 * here.
	 */
	private List<String> group2Items;
	private List<String> tmpData;

	private TextView groupTitle1;
	private GridView group1ItemLay;
	private GridAdapter hotSearchAdapter;
	private SearchItemsLayout group2ItemLay;
	private TextView groupTitle2;
	private View changeBtn;
	private TextView clearAllHistory;
	/**
	 * Counter raised before every rank request and passed to SearchKeyRankNet, so each first load
	 * or change carries a new value.
	 */
	private int time = 0;

	/**
	 * The callback may stay null; every click handler checks it before calling.
	 */
	public static SearchNewKeysRankFragment newInstance(final KeyClickCallback callback) {
		SearchNewKeysRankFragment fragment = new SearchNewKeysRankFragment();
		fragment.callback = callback;
		return fragment;
	}

	private static final int CHANGE_KEYS = 1;
	private TextView noSearchHistory;
	private MarketPreferences preferences;

	private static final int FIRST_LOAD = 0;

	@Override
	protected boolean initData(final Integer... args) {
		switch (args[0]) {
		case FIRST_LOAD:
			// Clearing first means a retry through tryAgain replaces the earlier results instead
			// of appending to them.
			groupNames.clear();
			group1Items.clear();
			group2Items.clear();
			SearchKeyRankNet.getSearchNewRankList(groupNames,
					group1Items, group2Items, ++time);
			// The fetch fills the third list too, but the history section shows only locally saved
			// searches, so that result is replaced.
			group2Items.clear();
			group2Items.addAll(preferences.getSearcheHistoryList());
			// Empty history is allowed; only missing group names or missing hot keywords fail the
			// load.
			if (groupNames.isEmpty() || group1Items.isEmpty()) {
				return false;
			}
			break;
		case CHANGE_KEYS:
			// Cleared so the new batch's group title replaces the old one.
			groupNames.clear();
			// Fetches into a temporary list so a failed batch leaves the grid's current keywords
			// untouched; refreshView moves it into the grid's list on the main thread.
			tmpData = new ArrayList<String>();
			SearchKeyRankNet.getSearchNewRankList(groupNames,
					tmpData, new ArrayList<String>(), ++time);
			return !groupNames.isEmpty() && !tmpData.isEmpty();
		default:
			break;
		}
		return true;
	}

	@Override
	protected void setDataAgain() {
	}

	@Override
	protected void initView(final RelativeLayout layout) {
		this.setTitleBarViewVisibility(false);
		this.setCenterView(AR.layout.search_new_keys_rank_fragment);

		groupTitle1 = (TextView) layout
				.findViewById(AR.id.search_new_keys_rank_group1_name);
		groupTitle2 = (TextView) layout
				.findViewById(AR.id.search_new_keys_rank_group2_name);

		group1ItemLay = (GridView)layout
				.findViewById(AR.id.search_goup1_items_lay);
		group2ItemLay = (SearchItemsLayout) layout
				.findViewById(AR.id.search_goup2_items_lay);

		changeBtn = layout.findViewById(AR.id.search_new_rank_change_items_btn);
		changeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Shows the spinner and disables the button until refreshView handles the
				// CHANGE_KEYS result. It re-enables the button on success and on failure, so
				// repeated taps do not start more batches in the meantime.
				changeLoadingView.setVisibilyView(true);
				doLoadData(CHANGE_KEYS);
				v.setClickable(false);
			}
		});

		clearAllHistory = (TextView) layout
				.findViewById(AR.id.search_new_keys_clear_history);
		clearAllHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Clears both the stored history and the in-memory list, then shows the same empty
				// state that refreshView uses when there is no history.
				preferences.cleanSearchHistory();
				group2Items.clear();
				group2ItemLay.removeAllViews();
				group2ItemLay.setVisibility(View.GONE);
				noSearchHistory.setVisibility(View.VISIBLE);
			}
		});

		// The listener above uses this view only at click time, so assigning it after the listener
		// is set is enough.
		noSearchHistory = (TextView) layout
				.findViewById(AR.id.no_search_history_text);
		changeLoadingView = (SearchLoadingView) layout
				.findViewById(AR.id.search_new_keys_change_loading_view);
		// Hidden until the change button is tapped.
		changeLoadingView.setVisibilyView(false);
	}

	private SearchLoadingView changeLoadingView;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}

	public interface KeyClickCallback {
		public void onItemViewClick(String key,boolean isHistory);
	}

	KeyClickCallback callback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists and preferences must exist before doLoadData, because initData clears the
		// lists and reads history from preferences.
		groupNames = new ArrayList<String>();
		group1Items = new ArrayList<String>();
		group2Items = new ArrayList<String>();
		preferences=MarketPreferences.getInstance(getActivity());
		doLoadData(FIRST_LOAD);
	}
	
	/**
	 * Each time the fragment becomes visible again, rebuilds the history section so searches saved
	 * while it was hidden appear. Hiding the fragment changes nothing.
	 */
	public void onHiddenChanged(boolean hidden){
		super.onHiddenChanged(hidden);
		if(!hidden){
			group2Items.clear();
			// From here on, group2Items refers to the list that preferences returned, not the one
			// created in onCreate.
			group2Items=preferences.getSearcheHistoryList();
			group2ItemLay.removeAllViews();
			if (!group2Items.isEmpty()) {
				group2ItemLay.setAdapter(group2Items,
						AR.drawable.search_history_selector,
						AR.color.search_histroy_txt_color,
						new OnSearchItemClick() {
							@Override
							public void onItemClick(final String key) {
								DLog.i("devtag", "搜索Key---->>>" + key);
								if (callback != null) {
									// true marks the key as coming from history.
									callback.onItemViewClick(key,true);
								}
							}
						});
				group2ItemLay.setVisibility(View.VISIBLE);
				noSearchHistory.setVisibility(View.GONE);
			} else {
				group2ItemLay.setVisibility(View.GONE);
				noSearchHistory.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void tryAgain() {
		doLoadData(FIRST_LOAD);
	}

	@Override
	protected void refreshView(final boolean result, final Integer... args) {
		switch (args[0]) {
		case FIRST_LOAD:
			if (result) {
				groupTitle1.setText(groupNames.get(0));
				groupTitle2.setText("搜索历史");

					// A new adapter is built on every successful first load, over the same
					// group1Items list that CHANGE_KEYS later refills.
					hotSearchAdapter=new GridAdapter(getActivity(),group1Items);
					group1ItemLay.setAdapter(hotSearchAdapter);

				if (!group2Items.isEmpty()) {
					group2ItemLay.setAdapter(group2Items,
							AR.drawable.search_history_selector,
							AR.color.search_histroy_txt_color,
							new OnSearchItemClick() {
								@Override
								public void onItemClick(final String key) {
									DLog.i("devtag", "搜索Key---->>>" + key);
									if (callback != null) {
										callback.onItemViewClick(key,true);
									}
								}
							});
					group2ItemLay.setVisibility(View.VISIBLE);
					noSearchHistory.setVisibility(View.GONE);
				} else {
					group2ItemLay.setVisibility(View.GONE);
					noSearchHistory.setVisibility(View.VISIBLE);
				}
			} else {
				showErrorView();
			}
			break;
		case CHANGE_KEYS:
			if (result) {
				groupTitle1.setText(groupNames.get(0));
				// Refills group1Items in place because hotSearchAdapter holds this same list.
				group1Items.clear();
				group1Items.addAll(tmpData);
				hotSearchAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getActivity(), "换一批失败,请重试", Toast.LENGTH_SHORT)
						.show();
			}
			// Runs on success and on failure alike, ending the busy state started by the button's
			// click.
			changeLoadingView.setVisibilyView(false);
			changeBtn.setClickable(true);
			break;
		default:
			break;
		}

	}

	/**
	 * Binds each hot keyword to a TextView from search_hot_tags and reports taps with isHistory
	 * false.
	 */
	private class GridAdapter extends BaseAdapter {

		public GridAdapter(Context context,List<String> tags){
			this.mContext=context;
			this.tags=tags;
		}
		
		List<String> tags;

		public void setData(final List<String> tags) {
			this.tags = tags;
		}

		Context mContext;
		@Override
		public int getCount() {
			// A null list counts as empty.
			if (tags == null) {
				return 0;
			}
			return tags.size();
		}

		@Override
		public String getItem(int position) {
			return tags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			 if (view == null) {
				    view= (TextView)View.inflate(mContext, AR.layout.search_hot_tags, null);
			 }
			final String tag=getItem(position);
			final TextView textView=(TextView)view;
			textView.setText(tag);
			
			// The listener is reset on every bind, so a recycled view reports the keyword it shows
			// now, not the one it was first created for.
			textView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					DLog.i("devtag", "搜索Key---->>>" + tag);
					if (callback != null) {
						callback.onItemViewClick(tag,false);
					}
				}
			});
			return textView;
		}
		
	}

}

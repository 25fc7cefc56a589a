/*
 * Shows the search history kept in MarketPreferences. initData reads the saved terms, and
 * refreshView with isRefresh builds a fresh adapter and click handler over them, while refreshDada
 * re-reads the preferences into the existing adapter. Tapping the last row clears the saved
 * history, and any other row sends its term to the host activity's showResult.
 */
package com.obtatec.aora.market.gui.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import biz.AR;

import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.gui.main.MarketBaseFragment;
import com.obtatec.aora.market.gui.view.MarketListView;

public class SearchHistoryFragment extends MarketBaseFragment {

	private SearchHistoryAdapter adapter;

	private SearchResultInterface searchResultInterface;

	private MarketListView listView;

	private MarketPreferences preferences;

	private String[] data;

	@Override
	protected boolean initData(final Integer... loadType) {
		// The saved terms are held in data, which the click handler reads for both positions and
		// terms.
		data = preferences.getSearchHistory();
		if (null == data || data.length == 0) {
			
		}
		return true;
	}

	@Override
	protected void initView(final RelativeLayout v) {
		isHaveLoadingView = false;
		setCenterView(AR.layout.search_list_layout);
		listView = (MarketListView) v.findViewById(AR.id.marketListView1);
		titleBarView.setVisibility(View.GONE);
		listView.setDivider(getResources().getDrawable(AR.drawable.search_line));
		listView.setDividerHeight(2);

	}

	@Override
	protected void setDataAgain() {
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			searchResultInterface = (SearchResultInterface) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement SearchResultInterface");
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initData and refreshDada both read the history through this instance.
		preferences = MarketPreferences.getInstance(getActivity());
		// This refreshes only an adapter that already exists and only when exactly one term is
		// saved.
		if (null != adapter && 1 == preferences.getSearchHistory().length) {
			adapter.setHisArrays(preferences.getSearchHistory());
			adapter.notifyDataSetChanged();
		}
		doLoadData();
	}

	public void refreshDada() {
		if (null != adapter) {
			data = preferences.getSearchHistory();
			adapter.setHisArrays(data);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void refreshView(final boolean isRefresh,
			final Integer... loadType) {
		// Without isRefresh nothing changes, so the adapter and its click listener exist only
		// after a refreshing call.
		if (isRefresh) {
			adapter = new SearchHistoryAdapter(data, getActivity());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent,
						final View view, final int position, final long id) {
					// 隐藏输入法键盘
					SearchActivity.hideInputMethodManagerKeyStore(getActivity());

					// The last position is measured against data as it stood when refreshView ran
					// or when refreshDada last reloaded it.
					if (position == data.length - 1) {
						preferences.cleanSearchHistory();
						adapter.setHisArrays(preferences.getSearchHistory());
						adapter.notifyDataSetChanged();
					} else {
						// 查询历史
						searchResultInterface.showResult(data[position]);
					}
				}
			});
		}

	}

}

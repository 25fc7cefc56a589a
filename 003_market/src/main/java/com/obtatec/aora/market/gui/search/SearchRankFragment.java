/*
 * Shows the search ranking list from SearchRankNet and, when a row is tapped, passes that entry's
 * name to showResult on the host activity's SearchResultInterface. onCreate starts the load.
 * initData fetches the list, and refreshView either binds a new SearchRankAdapter to it or shows
 * the error view. tryAgain repeats the same load.
 */
package com.obtatec.aora.market.gui.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import biz.AR;
import biz.AR;

import com.obtatec.aora.market.gui.main.MarketBaseFragment;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.SearchRankInfo;
import com.obtatec.aora.market.net.SearchRankNet;

import java.util.List;

public class SearchRankFragment extends MarketBaseFragment {
    private SearchRankAdapter adapter = null;
	private List<SearchRankInfo> list = null;
	private SearchResultInterface searchResultInterface = null;
	private MarketListView listView = null;

	@Override
	protected boolean initData(final Integer... args) {
		list = SearchRankNet.getSearchRankList();
		// A null or empty list both count as failure, which leads refreshView to show the error
		// view.
		if (list == null || list.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	protected void setDataAgain() {
		// Rebinds from the list already fetched, without a new request. Before the first fetch
		// succeeds it does nothing.
		if (list != null) {
			adapter = new SearchRankAdapter(getActivity(), list);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void initView(final RelativeLayout layout) {
		this.setCenterView(AR.layout.softlist_layout);
		listView = (MarketListView) layout.findViewById(AR.id.marketListView1);
		titleBarView.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Ignores taps while no list has been loaded.
				if (list != null) {
					searchResultInterface.showResult(list.get(position).getSoftName());
				}
			}

		});

	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The host activity must implement SearchResultInterface. If it does not, attaching fails
		// with a ClassCastException that names the activity.
		try {
			searchResultInterface = (SearchResultInterface) activity;
		} catch (final ClassCastException exception) {
			throw new ClassCastException(activity.toString() + "must implement SearchResultInterface");
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doLoadData();
	}

	@Override
	protected void tryAgain() {
		super.tryAgain();
		doLoadData();
	}

	@Override
	protected void refreshView(final boolean result, final Integer... args) {
		if (result) {
			adapter = new SearchRankAdapter(getActivity(), list);
			listView.setAdapter(adapter);
		} else {
			showErrorView();
		}
	}

}

/*
 * Hosts the hint list. The adapter arrives through setAdapter, refreshView installs it on the list
 * the first time and only notifies it afterwards, and refreshData narrows it through the adapter's
 * filter. Tapping a row passes its text to the host activity's showResult.
 */
package com.obtatec.aora.market.gui.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import biz.AR;

import com.obtatec.aora.market.gui.main.MarketBaseFragment;
import com.obtatec.aora.market.gui.view.MarketListView;

public class SearchHintFragment extends MarketBaseFragment {

	private SearchHintAdapter adapter;

	private SearchResultInterface searchResultInterface;

	private MarketListView listView;

	/**
	 * There is nothing to load here, because the hints come with the injected adapter.
	 */
	@Override
	protected boolean initData(Integer... loadType) {
		return true;
	}

	@Override
	protected void initView(final RelativeLayout v) {
		isHaveLoadingView = false;
		setCenterView(AR.layout.search_list_layout);
		listView = (MarketListView) v.findViewById(AR.id.marketListView1);
		titleBarView.setVisibility(View.GONE);
		listView.setDivider(this.getResources().getDrawable(
				AR.drawable.search_line));
		listView.setDividerHeight(2);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1,
					final int index, final long arg3) {
				// The adapter is read when the row is tapped, so this check covers taps that come
				// before setAdapter.
				if (adapter != null) {
					searchResultInterface.showResult(adapter.getItem(index));
				}
			}

		});
	}

	@Override
	protected void setDataAgain() {
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The host activity must implement SearchResultInterface; otherwise attaching fails with a
		// message that names the activity.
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
		doLoadData();
	}

	public void refreshData(final String parStr) {
		if (null != adapter) {
			adapter.getFilter().filter(parStr);
		}
	}

	@Override
	protected void refreshView(final boolean isRefresh, final Integer... loadType) {
		// The first call installs the adapter and later calls only notify it, so a different
		// adapter set afterwards is not swapped in.
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public void setAdapter(final SearchHintAdapter adapter) {
		this.adapter = adapter;
	}

}

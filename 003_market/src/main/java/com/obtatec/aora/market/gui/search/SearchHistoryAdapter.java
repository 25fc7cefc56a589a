/*
 * Lists saved search terms from a String array and draws the last entry larger than the rest.
 */
package com.obtatec.aora.market.gui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import biz.AR;

public class SearchHistoryAdapter extends BaseAdapter {

	private String[] historyData;
	private Context context;
	/**
	 * Caches the result text view in the row's tag, so recycled rows skip the lookup.
	 */
	static class ViewHolder {
		public TextView result;

		public ViewHolder(final View v) {
			result = (TextView) v.findViewById(AR.id.searchResult);
		}
	}

	public SearchHistoryAdapter(final String[] data, final Context context) {
		historyData = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A one-entry array shows as an empty list.
		if((historyData.length == 1)){
			return 0;
		}
		return historyData.length;
	}

	public String[] getHisArrays() {
		return historyData;
	}

	@Override
	public Object getItem(final int position) {
		return historyData[position];
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = (RelativeLayout) View.inflate(context,
					AR.layout.search_history, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The last row gets 17 sp text and the others get 14. Both branches set the size because a
		// recycled view keeps its previous size.
		if (position == getCount() - 1) {
			LayoutParams lp = (LayoutParams) holder.result.getLayoutParams();
 
			holder.result.setLayoutParams(lp);
			holder.result.setTextSize(17);
		} else {
			holder.result.setTextSize(14);
		}
		holder.result.setText(historyData[position]);

		return convertView;
	}

	/**
	 * Replaces the array only, so callers must call notifyDataSetChanged themselves.
	 */
	public void setHisArrays(final String[] data) {
		historyData = data;
	}
}

/*
 * Adapter that turns a list of SearchRankInfo into ranking rows. Each row shows the entry's number
 * and name next to an icon chosen by the sign of its download state.
 */
package com.obtatec.aora.market.gui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;
import biz.AR;
import biz.AR;

import com.obtatec.aora.market.module.SearchRankInfo;

import java.util.List;

public class SearchRankAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
	private ViewHolder holder = null;
	private List<SearchRankInfo> rankList = null;

	public SearchRankAdapter(final Context context, final List<SearchRankInfo> rankList) {
		this.rankList = rankList;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return rankList.size();
	}

	@Override
	public Object getItem(final int position) {
		return rankList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// New rows are inflated and store their ViewHolder as the tag, so recycled rows skip the
		// view lookups.
		if (convertView == null) {
			convertView = (RelativeLayout)mInflater.inflate(AR.layout.search_rank, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For sn 3 and name Chess, the row reads "  3. Chess", including the two leading spaces.
		holder.appName.setText("  " + rankList.get(position).getSn() + ". " + rankList.get(position).getSoftName());
		// The state string must be an integer, or parseInt throws NumberFormatException. A
		// positive value picks state_up, 0 picks state_common and a negative value picks
		// state_down; for example, "-2" gives state_down.
		final int ss = Integer.parseInt(rankList.get(position).getDownloadState());
		if (ss > 0) {
			holder.state.setBackgroundResource(AR.drawable.state_up);
		} else if (ss == 0) {
			holder.state.setBackgroundResource(AR.drawable.state_common);
		} else {
			holder.state.setBackgroundResource(AR.drawable.state_down);
		}
		return convertView;
	}

	static final class ViewHolder {

		public ViewHolder(final View view) {
			appName = (TextView) view.findViewById(AR.id.searchAppName);
			state = (ImageView) view.findViewById(AR.id.state);
		}

		public TextView appName;
		public ImageView state;
	}

}

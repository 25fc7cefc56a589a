/*
 * Feeds a ListView with one plain string per row, shown in a single TextView inside a row layout
 * whose background alternates between white and a light beige tint by row parity. Each inflated
 * row keeps its child views in a HolderView tag, so recycled rows skip the findViewById lookups.
 */
package com.obtatec.aora.integral.gui.centre;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.AR;

import java.util.List;

public class ExchangeRecordListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<String> recordInfos;
	
	public ExchangeRecordListAdapter(Context context, List<String> recordInfos){
		mContext = context;
		this.recordInfos = recordInfos;
		mInflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return recordInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return recordInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// A null convertView means there is no recycled row to reuse, so a new row is inflated and
		// its views are cached in the tag.
		if(convertView == null){
			holder = new HolderView();
			convertView = mInflater.inflate(AR.layout.persion_centre_exchange_record_adapter, null);
			holder.exchangeRecordLay = (LinearLayout) convertView.findViewById(AR.id.exchange_golds_lay);
			holder.recordTextView = (TextView) convertView.findViewById(AR.id.exchange_record_textview);
			convertView.setTag(holder);
		}else{
			holder = (HolderView) convertView.getTag();
		}
		holder.recordTextView.setText(recordInfos.get(position));
		// Even positions are white and odd ones tinted, e.g. position 3 gets the 246,244,241
		// colour. Recycled rows are repainted on every bind so they don't keep a previous row's
		// colour.
		if(position%2 == 0){
			holder.exchangeRecordLay.setBackgroundColor(Color.WHITE);
		}else{
			holder.exchangeRecordLay.setBackgroundColor(Color.argb(255, 246, 244, 241));
		}
		return convertView;
	}
	
	private class HolderView{
		TextView recordTextView;
		LinearLayout exchangeRecordLay;
	}
	
	/**
	 * Only swaps the list reference and does not notify the ListView, so callers follow it with
	 * notifyDataSetChanged or call it before the adapter is attached.
	 */
	public void setRecordInfos(List<String> recordInfos){
		this.recordInfos = recordInfos;
	}
}

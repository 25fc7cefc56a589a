/*
 * Binds gold records, each a String array of type, amount and date, to rows of a three-field
 * layout whose background alternates between two colour resources. Rows are recycled through a
 * HoldView tag that caches the row layout and its three TextViews, so findViewById runs only when
 * a row is first inflated.
 */
package com.obtatec.aora.integral.gui.centre;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import java.util.List;

public class GoldRecordAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<String[]> recordInfos;
	
	public GoldRecordAdapter(Context context, List<String[]> recordInfos){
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
		HoldView holder;
		if(convertView == null){
			holder = new HoldView();
			convertView = mInflater.inflate(AR.layout.persion_centre_golds_record_adapter, null);
			holder.getGoldsLay = (RelativeLayout) convertView.findViewById(AR.id.get_golds_lay);
			holder.goldType = (TextView) convertView.findViewById(AR.id.get_golds_type);
			holder.goldNum = (TextView) convertView.findViewById(AR.id.get_golds_num);
			holder.goldDate = (TextView) convertView.findViewById(AR.id.get_golds_date);
			convertView.setTag(holder);
		}else{
			holder = (HoldView) convertView.getTag();
		}
		// Each record array must hold at least three elements, because indexes 0, 1 and 2 fill the
		// type, amount and date views.
		holder.goldType.setText(recordInfos.get(position)[0]);
		holder.goldNum.setText(recordInfos.get(position)[1]);
		holder.goldDate.setText(recordInfos.get(position)[2]);
		// Even rows use content_bg and odd rows use person_listitem_bg. Setting the background on
		// every bind keeps recycled rows from showing the wrong stripe.
		if(position%2 == 0){
			holder.getGoldsLay.setBackgroundResource(AR.color.content_bg);
		}else{
			holder.getGoldsLay.setBackgroundResource(AR.color.person_listitem_bg);
		}
		return convertView;
	}
	
	private class HoldView{
		RelativeLayout getGoldsLay;
		TextView goldType;
		TextView goldNum;
		TextView goldDate;
	}
	
	/**
	 * Replaces the reference only. GoldRecordActivity passes its own accumulated list here and
	 * calls notifyDataSetChanged after appending a page.
	 */
	public void setRecordInfos(List<String[]> recordInfos){
		this.recordInfos = recordInfos;
	}
}

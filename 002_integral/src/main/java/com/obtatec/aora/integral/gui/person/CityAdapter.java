/*
 * Adapter for plain city names. It uses the province row layout but strips the text's compound
 * drawables. citys must be non-null because getCount reads its length.
 */
package com.obtatec.aora.integral.gui.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import biz.AR;
import biz.AR;
import biz.AR;

/**
 * @Description: 城市适配器
 */
public class CityAdapter extends BaseAdapter {

	private String[] citys;// 城市序列

	private Context mContext;
	public CityAdapter (Context context, String[] citys){
		this.mContext = context;
		this.citys = citys;
	}

	@Override
	public int getCount() {
		return citys.length;
	}

	@Override
	public Object getItem(int position) {
		return citys[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(AR.layout.person_address_child, null);
		TextView provice_tv = (TextView) convertView.findViewById(AR.id.address_province_tv);
		// Clears any compound drawables the shared row layout puts on the text.
		provice_tv.setCompoundDrawables(null, null, null, null);
		// Even positions get bg1 and odd positions get bg2, matching the province list.
		if (position % 2 == 1) {
			convertView.setBackgroundResource(AR.drawable.person_address_bg2);
		} else {
			convertView.setBackgroundResource(AR.drawable.person_address_bg1);
		}
		provice_tv.setText(citys[position]);
		return convertView;
	}

	public String[] getCitys() {
		return citys;
	}

	/**
	 * Does not notify the list, so the caller must call notifyDataSetChanged.
	 */
	public void setCitys(String[] citys) {
		this.citys = citys;
	}


}

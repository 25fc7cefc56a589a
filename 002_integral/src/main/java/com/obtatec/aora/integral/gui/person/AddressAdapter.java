/*
 * Adapter that shows province names, one freshly inflated row per position, with alternating
 * backgrounds. getCount returns 0 for a null list. getItem and getView assume the list is
 * non-null.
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

import com.obtatec.aora.integral.module.ProvinceInfo;

import java.util.ArrayList;

/**
 * @Description: 省份适配器
 */
public class AddressAdapter extends BaseAdapter {

	private ArrayList<ProvinceInfo> provinceInfos;// 省份序列

	private Context mContext;
	public AddressAdapter (Context context, ArrayList<ProvinceInfo> provinceInfos){
		this.mContext = context;
		this.provinceInfos = provinceInfos;
	}

	@Override
	public int getCount() {
		if (provinceInfos == null) {
			return 0;
		} else {
			return provinceInfos.size() ;
		}
	}

	@Override
	public Object getItem(int position) {
		return provinceInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, so no text or
		// background carries over between positions.
		convertView = LayoutInflater.from(mContext).inflate(AR.layout.person_address_child, null);
		TextView provice_tv = (TextView) convertView.findViewById(AR.id.address_province_tv);
		// Position 0 gets bg1, position 1 gets bg2, position 2 gets bg1 again, and so on.
		if (position % 2 == 1) {
			convertView.setBackgroundResource(AR.drawable.person_address_bg2);
		} else {
			convertView.setBackgroundResource(AR.drawable.person_address_bg1);
		}
		provice_tv.setText(provinceInfos.get(position).name);
		return convertView;
	}

	public ArrayList<ProvinceInfo> getProvinceInfos() {
		return provinceInfos;
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller must do that.
	 */
	public void setProvinceInfos(ArrayList<ProvinceInfo> provinceInfos) {
		this.provinceInfos = provinceInfos;
	}

}

/*
 * Shows the provinces returned by ExchangeNet.getZoneInfo in a list. A tapped province is passed
 * to CityActivity as the "provinceInfo" extra, and this screen closes. Loading goes through
 * doLoadData: initData fetches the data and refreshView shows the list or an error view. tryAgain
 * runs the load again.
 */
package com.obtatec.aora.integral.gui.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import biz.AR;

import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.ProvinceInfo;
import com.obtatec.aora.integral.net.ExchangeNet;

import java.io.Serializable;
import java.util.ArrayList;

public class ProvinceActivity extends MarketBaseActivity {

	private ListView listView;
	private ArrayList<ProvinceInfo> provinceInfos;
	private AddressAdapter adapter;

	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.person_address);
		titleBarView.setTitle(getString(AR.string.title_province));
		listView = (ListView) findViewById(AR.id.address_lv);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setFastScrollEnabled(false);
		provinceInfos = new ArrayList<ProvinceInfo>();
		// The adapter starts on an empty list; refreshView hands it the fetched list after
		// loading.
		adapter = new AddressAdapter(this, provinceInfos);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent=new Intent(ProvinceActivity.this, CityActivity.class);
				// provinceInfos is the same list that refreshView gave the adapter, so a tapped
				// position picks the matching province.
				intent.putExtra("provinceInfo", (Serializable) provinceInfos.get(position));
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doLoadData();
	}

	@Override
	protected boolean initData(Integer... params) {
		provinceInfos = ExchangeNet.getZoneInfo();
		// A null or empty result counts as failure, so refreshView shows the error view instead of
		// an empty list.
		return !(provinceInfos == null || provinceInfos.size() == 0);
	}

	@Override
	protected void refreshView(boolean isSuccess, Integer... params) {
		if (isSuccess) {
			adapter.setProvinceInfos(provinceInfos);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			showErrorView();
		}
	}

	@Override
	protected void tryAgain() {
		super.tryAgain();
		doLoadData();
	}
}

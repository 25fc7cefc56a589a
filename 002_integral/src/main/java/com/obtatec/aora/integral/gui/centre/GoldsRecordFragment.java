/*
 * Fragment tab that loads the device's gold-earning history once and shows it in a list with a
 * fixed no-more-records footer. onCreate builds the empty list, the adapter and the footer, and
 * initView attaches them to the ListView and starts the load. initData fetches the records keyed
 * by the device IMEI. refreshView then fills the adapter, shows an empty prompt whose button
 * launches an activity by intent action, or shows the error view.
 */
package com.obtatec.aora.integral.gui.centre;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import biz.AR;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.gui.view.PersonFooterView;
import com.obtatec.aora.integral.main.MarketBaseFragment;
import com.obtatec.aora.integral.net.PersonCentreNet;

import java.util.ArrayList;
import java.util.List;

public class GoldsRecordFragment extends MarketBaseFragment<Integer, Boolean>{
	private List<String[]> goldRecordInfos;
	private ListView listView;
	private GoldsRecordListAdapter adapter;
	private PersonFooterView footerView;
	private Resources res;
	@Override
	protected Boolean initData(Integer... request) {
		// Replaces the list created in onCreate with the fetched one. A null result means the
		// request failed, and refreshView then gets false.
		goldRecordInfos = PersonCentreNet.getGoldsRecordDetail(DataCollectUtil.getImei());
		if(null != goldRecordInfos){
			return true;
		}else{
			return false;
		}
		
	}

	@Override
	protected void initView(RelativeLayout contentView) {
		setCenterView(AR.layout.persion_centre_golds_record_fragment);
		listView = (ListView) contentView.findViewById(AR.id.golds_recored_list);
		// Depends on onCreate having already built the footer and adapter. The footer is added
		// before setAdapter, as older ListView versions require.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		doLoadData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getActivity().getResources();
		goldRecordInfos = new ArrayList<String[]>();
		adapter = new GoldsRecordListAdapter(getActivity(), goldRecordInfos);
		footerView = new PersonFooterView(getActivity());
		footerView.setFooterText(res.getString(AR.string.no_more_get_record));
	}

	@Override
	protected void refreshView(Boolean result, Integer... errCode) {
		if(result){
			if(goldRecordInfos.isEmpty()){
				DLog.i("goldslog", "显示无金币兑换记录界面！");
				showEmptyView(AR.drawable.no_golds_prompt_img, res.getString(AR.string.no_golds_get_golds), res.getString(AR.string.instll_app_get_golds));
				// The empty prompt's button starts its target by intent action string rather than
				// by class.
				emptyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent("com.obtatec.aora.market.gui.integral.IntegralAppListActivity");
						startActivity(intent);
					}
				});
			}else{
				// Points the adapter at the newly fetched list, because initData replaced the one
				// the adapter was created with, and then redraws the list.
				adapter.setRecordInfos(goldRecordInfos);
				adapter.notifyDataSetChanged();
			}
		}else{
			DLog.i("goldslog", "显示无法连接网络界面！");
			showErrorView();
		}
	}

	@Override
	protected void setDataAgain() {
		
	}

	@Override
	protected void tryAgain() {
		// Retry repeats the whole fetch, since this tab has no paging.
		doLoadData();
	}

}

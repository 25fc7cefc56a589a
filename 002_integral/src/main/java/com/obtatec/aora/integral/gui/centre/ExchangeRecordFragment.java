/*
 * Shows the exchange records of the personal centre as a list of strings. onCreate prepares the
 * list, adapter and "no more records" footer. initView attaches them and starts loading, and
 * initData fetches the records for this device's IMEI through PersonCentreNet. refreshView then
 * shows either an empty prompt linking to ExchangeCenter, the records, or the error view. tryAgain
 * repeats the load.
 */
package com.obtatec.aora.integral.gui.centre;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import biz.AR;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.gui.exchange.ExchangeCenter;
import com.obtatec.aora.integral.gui.view.PersonFooterView;
import com.obtatec.aora.integral.main.MarketBaseFragment;
import com.obtatec.aora.integral.net.PersonCentreNet;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心--兑换记录详情Fragment
 */
public class ExchangeRecordFragment extends MarketBaseFragment<Integer, Boolean> {
    private ListView listView;
    private ExchangeRecordListAdapter adapter;
    private PersonFooterView footerView;
    private List<String> exchangeRecordInfos;
    private Resources res;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = getActivity().getResources();
        exchangeRecordInfos = new ArrayList<String>();
        // The adapter starts on an empty list. initData later replaces the field with a new list,
        // so refreshView passes that list to the adapter.
        adapter = new ExchangeRecordListAdapter(getActivity(), exchangeRecordInfos);
        footerView = new PersonFooterView(getActivity());
        footerView.setFooterText(res.getString(AR.string.no_more_exchange_record));
    }

    @Override
    protected void initView(RelativeLayout relativeLayout) {
        setCenterView(AR.layout.persion_centre_exchange_record_fragment);
        listView = (ListView)relativeLayout.findViewById(AR.id.exchange_recored_list);
        // The footer is added before setAdapter, as older ListView versions require.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        doLoadData();
    }

    @Override
    protected Boolean initData(Integer... params) {
        // Records are requested by device IMEI, not by user account. A null reply marks the load
        // as failed.
        exchangeRecordInfos = PersonCentreNet.getExchangeRecordDetail(DataCollectUtil.getImei());
        if (exchangeRecordInfos == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void refreshView(Boolean result, Integer... params) {
        if (result) {
            // An empty but successful reply shows the empty prompt. Its button opens
            // ExchangeCenter so the user can make a first exchange.
            if (exchangeRecordInfos.isEmpty()) {
                showEmptyView(AR.drawable.no_golds_prompt_img, res.getString(AR.string.no_exchanges_golds),
                        res.getString(AR.string.exchange_centre));
                emptyButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ExchangeCenter.class);
                        startActivity(intent);
                    }
                });
            } else {
                DLog.i("devuser", "刷新adapter并添加底部视图！！");
                // The adapter still holds the list created in onCreate, so it must be given the
                // newly fetched list before it is refreshed.
                adapter.setRecordInfos(exchangeRecordInfos);
                adapter.notifyDataSetChanged();
            }
        } else {
            showErrorView();
        }
    }

    @Override
    protected void setDataAgain() {
        
    }

    @Override
    protected void tryAgain() {
        doLoadData();
    }
}

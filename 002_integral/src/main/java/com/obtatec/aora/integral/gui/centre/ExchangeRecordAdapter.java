/*
 * Adapts a list of exchange records to ListView rows. Each row shows an icon loaded by
 * ImageLoader, a description, the gold points used, an optional address and shipping line, and the
 * date. Rows are recycled through a view-holder tag and shaded in alternating grays.
 * setRecordInfos swaps in a new list, and the caller must then call notifyDataSetChanged.
 */
package com.obtatec.aora.integral.gui.centre;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.AR;

import com.obtatec.aora.integral.gui.exchange.ExchangeCenterAdapter;
import com.obtatec.aora.integral.module.ExchangeRecordInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 兑换记录详情adapter
 */
public class ExchangeRecordAdapter extends BaseAdapter {
    private Context mContext;
    private List<ExchangeRecordInfo> recordInfos;
    DisplayImageOptions options;

    /**
     * Keeps the caller's list reference, so records the caller adds to that list show up after
     * notifyDataSetChanged.
     */
    public ExchangeRecordAdapter(Context mContext, List<ExchangeRecordInfo> recordInfos) {
        this.mContext = mContext;
        this.recordInfos = recordInfos;
        // The default image is looked up by resource name and then used for the placeholder, empty
        // URL and failed load cases. Images are cached in memory and on disk.
        int resourseIdByName = ExchangeCenterAdapter.getResourseIdByName(mContext, "drawable", "cp_defaulf");
        options = new DisplayImageOptions.Builder().showStubImage(resourseIdByName).showImageForEmptyUri(resourseIdByName)
                .showImageOnFail(resourseIdByName).cacheInMemory().cacheOnDisc().build();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holderView = null;
        ExchangeRecordInfo info = (ExchangeRecordInfo)getItem(position);
        // A fresh row is inflated only when nothing is recycled. Its child views are found once
        // and kept in the tag, so reused rows skip findViewById.
        if (convertView == null) {
            holderView = new HolderView();
            convertView = View.inflate(mContext, AR.layout.exchange_record_adapter, null);
            holderView.exchangeRecordLay = (LinearLayout)convertView.findViewById(AR.id.exchange_record_item_lay);
            holderView.type_discribe = (TextView)convertView.findViewById(AR.id.exchange_type_describe);
            holderView.use_golds = (TextView)convertView.findViewById(AR.id.exchange_use_golds);
            holderView.adress = (TextView)convertView.findViewById(AR.id.exchange_adress);
            holderView.express = (TextView)convertView.findViewById(AR.id.exchange_express);
            holderView.date = (TextView)convertView.findViewById(AR.id.exchange_date);
            holderView.icon = (ImageView)convertView.findViewById(AR.id.icon);
            convertView.setTag(holderView);
        } else { 
            holderView = (HolderView)convertView.getTag();
        } 
        ImageLoader.getInstance().displayImage(info.getIconUrl(), holderView.icon, options);
        holderView.type_discribe.setText(info.getTypeDescrible());
        holderView.use_golds.setText(info.getUseGolds());
        // The address and shipping line are shown only when an address exists. Otherwise both are
        // cleared, because a recycled row would still show the previous record's text.
        if (info.getAdress() != null && !"".equals(info.getAdress())) {
            holderView.adress.setText(info.getAdress());
            holderView.express.setText("物流:" + info.getExpressInfo());
        } else {
            holderView.adress.setText("");
            holderView.express.setText("");
        }
        holderView.date.setText(info.getDate());

        // Even positions get the darker gray and odd positions the lighter one. For example, rows
        // 0, 2 and 4 are #ffdfdfdf.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.parseColor("#ffdfdfdf"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#ffeeeeee"));
        } 
        return convertView;
    }

    private class HolderView {
        ImageView icon;
        LinearLayout exchangeRecordLay;
        TextView type_discribe;
        TextView use_golds;
        TextView adress;
        TextView express;
        TextView date;
    }

    /**
     * Replaces the list reference only and does not refresh the view, so callers follow it with
     * notifyDataSetChanged.
     */
    public void setRecordInfos(List<ExchangeRecordInfo> recordInfos) {
        this.recordInfos = recordInfos;
    }

}

/*
 * Renders EvaluatInfo rows for EvaluationListActivity's list. Each row shows an icon, name,
 * author, date and browse count. Row views are cached in a HolderView stored as the view's tag,
 * and icons load through the shared ImageLoaderManager with a banner placeholder.
 */
package com.obtatec.aora.market.gui.evaluation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.AR;

import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.module.EvaluatInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class EvaluationListAdapter extends BaseAdapter {

    private class HolderView {
        ImageView icon;
        TextView name;
        TextView author;
        TextView date;
        TextView browse_count;
    }

    private Context mContext;

    private List<EvaluatInfo> evaluatInfos;
    private ImageLoaderManager imageLoader = null;
    private DisplayImageOptions options = null;

    /**
     * Keeps the caller's list itself, not a copy, so the caller's additions show after
     * notifyDataSetChanged.
     */
    public EvaluationListAdapter(Context context, List<EvaluatInfo> data) {
        mContext = context;
        evaluatInfos = data;
        options = getImageLoaderOptions();
        imageLoader = ImageLoaderManager.getInstance();
    }

    @Override
    public int getCount() {
        return evaluatInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return evaluatInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    private DisplayImageOptions getImageLoaderOptions() {
        int defaultImage = AR.drawable.ad_default_banner;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(defaultImage).showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage).cacheInMemory().cacheOnDisc()
                .build();
        return options;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EvaluatInfo info = (EvaluatInfo) getItem(position);
        HolderView holderView;
        // A new row is inflated only when no recycled view is offered; recycled rows reuse the
        // holder from their tag.
        if (convertView == null) {
            holderView = new HolderView();
            convertView = View.inflate(mContext,
                    AR.layout.evaluation_list_adapter, null);
            holderView.icon = (ImageView) convertView
                    .findViewById(AR.id.eva_item_img);
            holderView.name = (TextView) convertView
                    .findViewById(AR.id.eva_item_name);
            holderView.author = (TextView) convertView
                    .findViewById(AR.id.eva_item_author);
            holderView.date = (TextView) convertView
                    .findViewById(AR.id.eva_item_date);
            holderView.browse_count = (TextView) convertView
                    .findViewById(AR.id.eva_item_brose_time);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        // getIconUrl must be non-null, because it is trimmed before loading.
        imageLoader.displayImage(info.getIconUrl().trim(), holderView.icon,
                options);
        holderView.name.setText(info.getName());
        // Labels are fixed prefixes and suffixes around the raw values, e.g. a browse count of
        // "80" shows as "80次浏览".
        holderView.author.setText(String.format("作者: %s", info.getAuthor()));
        holderView.date.setText(String.format("日期: %s", info.getDate()));
        holderView.browse_count.setText(String.format("%s次浏览",
                info.getBrowseCount()));
        return convertView;
    }

    /**
     * This replaces the reference only, so the caller must still call notifyDataSetChanged, as
     * EvaluationListActivity does.
     */
    public void setEvaluatInfos(List<EvaluatInfo> evaluatInfos) {
        this.evaluatInfos = evaluatInfos;
    }
}

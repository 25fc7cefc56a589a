/*
 * Binds AppInfo entries to ranked MarketListView rows. Each row shows a 1-based rank, icon, name,
 * size and download count. It also shows a category label that opens that category when tapped,
 * and a trend figure with an up or down icon. Views are kept in a SoftListViewHolder stored as the
 * row tag, and refreshData reads it back to update only the DownloadProgress button and its
 * listener from a DownloadInfo. Every bind sets the content and visibility of each field anew,
 * since rows are reused across positions.
 */
package com.obtatec.aora.market.gui.download;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.market.gui.download.view.DownloadProgress;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.util.BannerstartUtil;

import java.util.ArrayList;
import java.util.List;

public class RankListAdapter extends NewDownloadBaseAdapter<MarketListView> {
	private DataCollectInfo datainfo = null;

	public RankListAdapter(Context context, MarketListView listView,
						   List<AppInfo> appInfos, DataCollectInfo datainfo) {
		// The List is cast to ArrayList, so callers must pass an ArrayList or construction fails
		// with ClassCastException; the caller's DataCollectInfo is then given type "1" in place.
		super(context, listView, (ArrayList<AppInfo>)appInfos);
		this.datainfo =  datainfo;
		this.datainfo.setType("1");
		setUpdateProgress(true);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		SoftListViewHolder softListViewHolder = null;
		if (view == null) {
			view = (RelativeLayout)View.inflate(context, AR.layout.rank_soft_item, null);
			softListViewHolder = new SoftListViewHolder(view);
			view.setTag(softListViewHolder);
			softListViewHolder.downloadStateButton.downloadbtn.setOnClickListener(softListViewHolder.listener);
		} else {
			softListViewHolder = (SoftListViewHolder) view.getTag();
		}
		final AppInfo info = appInfos.get(position);
		softListViewHolder.appName.setText(info.getName());
		softListViewHolder.size.setText(info.getSize());
		softListViewHolder.downloadStateButton.setInfo(info.getPackageName());
		softListViewHolder.listener.setDownloadListenerInfo(info, datainfo);
		softListViewHolder.downloadNumber.setText(info.getDownload_region() + "人下载");
		imageLoader.displayImage(info.getIconUrl(), softListViewHolder.icon, options);
		softListViewHolder.listener.setAnimationViewInfo(info.getIconUrl(), softListViewHolder.icon);
		softListViewHolder.rankNum.setBackgroundResource(AR.drawable.transparent);
		// The rank comes from list position, not from any field of the item: position 0 shows "1"
		// and position 9 shows "10".
		softListViewHolder.rankNum.setText((position + 1 ) + "");
		softListViewHolder.rankNum.setVisibility(View.VISIBLE);

		// A nonzero third-level category id selects that category's name; an id of 0 falls back to
		// the general category name.
		if (info.getClassifyThreeId() != 0) {
			softListViewHolder.three.setText(info.getClassifyThreeName());
		} else {
			softListViewHolder.three.setText(info.getClassifyName());
		}

		// A new listener is made on each bind so the captured final info always matches the item
		// now in the row.
		softListViewHolder.three.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BannerstartUtil.startClassify(context, info, datainfo);
			}
		});

		// The sign picks color and icon while the text shows the magnitude: a trend of -3 shows
		// "3" in green with the down icon, +5 shows "5" in orange with the up icon, and 0 hides
		// the view.
		if (info.getDownloadtrend() < 0) {
			softListViewHolder.trend.setVisibility(View.VISIBLE);
			softListViewHolder.trend.setTextColor(Color.parseColor("#8ac870"));
			softListViewHolder.trend.setText(Math.abs(info.getDownloadtrend()) + "");
			Drawable drawable = context.getResources().getDrawable(AR.drawable.trend_dowm);
			// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
			// minimum size first; without this the icon would not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			softListViewHolder.trend.setCompoundDrawables(drawable, null, null, null);
		} else if (info.getDownloadtrend() > 0) {
			softListViewHolder.trend.setVisibility(View.VISIBLE);
			softListViewHolder.trend.setTextColor(Color.parseColor("#ff9748"));
			softListViewHolder.trend.setText(Math.abs(info.getDownloadtrend()) + "");
			Drawable drawable = context.getResources().getDrawable(AR.drawable.trend_up);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			softListViewHolder.trend.setCompoundDrawables(drawable, null, null, null);
		} else {
			softListViewHolder.trend.setVisibility(View.GONE);
		}
		return view;
	}

	public class SoftListViewHolder {
		public ImageView icon;
		public TextView appName;
		public TextView size;
		public TextView downloadNumber;
		/** 排名，自增*/
		public TextView rankNum;
		public TextView three;
		public TextView trend;
		public DownloadProgress downloadStateButton;
		public DownloadOnClickListener listener;

		public SoftListViewHolder (View rowView) {
			init(rowView);
		}

		public void init(View view) {
			icon = (ImageView)view.findViewById(AR.id.rank_list_icon);
			appName = (TextView)view.findViewById(AR.id.rank_list_appName);
			size = (TextView)view.findViewById(AR.id.rank_list_packageSize);
			downloadStateButton = (DownloadProgress)view.findViewById(AR.id.rank_list_button);
			downloadNumber = (TextView)view.findViewById(AR.id.rank_list_downloadRegion);
			rankNum = (TextView)view.findViewById(AR.id.rank_list_ranknum);
			three = (TextView)view.findViewById(AR.id.rank_list_three);
			trend = (TextView)view.findViewById(AR.id.rank_list_trend);
			listener = new DownloadOnClickListener(context);
		}
	}

	@Override
	protected void refreshData(DownloadInfo downloadInfo, View view) {
		SoftListViewHolder softListViewHolder = (SoftListViewHolder)view.getTag();
		// Views without a holder tag are skipped.
		if (softListViewHolder != null) {
			softListViewHolder.downloadStateButton.setInfo(downloadInfo.getPackageName());
			softListViewHolder.listener.setDownloadListenerInfo(downloadInfo);
		}
	}

}

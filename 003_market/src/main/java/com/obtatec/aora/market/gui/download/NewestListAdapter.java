/*
 * Binds a list of AppInfo entries to rows of a MarketListView, each showing an icon, name, size,
 * download count and a DownloadProgress button. getView inflates a row or reuses one, keeping its
 * views in a SoftListViewHolder stored as the row's tag. refreshData later reads that tag back to
 * update only the button and its click listener from a DownloadInfo. The one DataCollectInfo
 * passed in is handed to every row's listener.
 */
package com.obtatec.aora.market.gui.download;

import android.content.Context;
import android.view.View;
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

import java.util.ArrayList;

/**新品速递*/
public class NewestListAdapter extends NewDownloadBaseAdapter<MarketListView> {
	
	private DataCollectInfo datainfo = null;
	
	public NewestListAdapter(Context context,
			MarketListView listView, ArrayList<AppInfo> appInfos, DataCollectInfo datainfo) {
		super(context, listView, appInfos);
		this.datainfo =  datainfo;
		// Sets the type on the caller's own DataCollectInfo object, so anyone else holding it sees
		// the change; a null datainfo throws here.
		this.datainfo.setType("1");
		setUpdateProgress(true);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		SoftListViewHolder softListViewHolder = null;		
		if (view == null) {
			view = (RelativeLayout)View.inflate(context, AR.layout.newest_soft_item, null);
			softListViewHolder = new SoftListViewHolder(view);
            view.setTag(softListViewHolder);
            // The listener is attached only when a row is inflated; recycled rows keep the same
            // listener instance and only have its target item replaced below.
            softListViewHolder.downloadStateButton.downloadbtn.setOnClickListener(softListViewHolder.listener);	            
        } else {
        	softListViewHolder = (SoftListViewHolder) view.getTag();
        }		
		AppInfo item = appInfos.get(position);			
		softListViewHolder.appName.setText(item.getName());
		softListViewHolder.size.setText(item.getSize());
		softListViewHolder.downloadStateButton.setInfo(item.getPackageName());					
		// Must run on every bind, or a recycled row's button would act on the app that row showed
		// before.
		softListViewHolder.listener.setDownloadListenerInfo(item, datainfo);
		softListViewHolder.downloadCount.setText(item.getDownload_region() + "人下载");
		imageLoader.displayImage(item.getIconUrl(), softListViewHolder.icon, options);	
		softListViewHolder.listener.setAnimationViewInfo(item.getIconUrl(), softListViewHolder.icon);
		return view;
	}
	
	public class SoftListViewHolder {
		public ImageView icon;
		public TextView appName;
		public TextView size;
		public TextView downloadCount;
		public DownloadProgress downloadStateButton;		
		public DownloadOnClickListener listener;
		
		public SoftListViewHolder (View rowView) {
			init(rowView);
		}
		
		public void init(View view) {
			icon = (ImageView)view.findViewById(AR.id.newest_list_icon);
			appName = (TextView)view.findViewById(AR.id.newest_list_appName);
			size = (TextView)view.findViewById(AR.id.newest_list_packageSize);
			downloadStateButton = (DownloadProgress)view.findViewById(AR.id.newest_list_button);
			downloadCount = (TextView)view.findViewById(AR.id.mix_app_downloadRegion);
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

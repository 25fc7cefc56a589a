/*
 * Binds AppInfo entries to MarketListView rows showing an icon, name, size, download count, a
 * short description and a DownloadProgress button. Rows keep their views in a SoftListViewHolder
 * stored as the view tag, which refreshData reads to update only the button and listener from a
 * DownloadInfo. A vId set through setvId is written into each AppInfo as its row is bound.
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

public class ParticularListAdapter extends NewDownloadBaseAdapter<MarketListView> {
	
	private DataCollectInfo datainfo = null;
	/**
	 * Stays 0 until setvId is called; it is copied into items only as they are bound, so rows
	 * already shown keep the older value until they are bound again.
	 */
	private int vId = 0;
	
	public ParticularListAdapter(Context context,
			MarketListView listView, ArrayList<AppInfo> appInfos, DataCollectInfo datainfo) {
		super(context, listView, appInfos);
		this.datainfo =  datainfo;
		setUpdateProgress(true);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		SoftListViewHolder softListViewHolder = null;
        if (view == null) {
			view = (RelativeLayout)View.inflate(context, AR.layout.particular_soft_item2, null);
			softListViewHolder = new SoftListViewHolder(view);
            view.setTag(softListViewHolder);	 
            // The listener is attached once per inflated row; later binds only swap the item it
            // acts on.
            softListViewHolder.downloadStateButton.downloadbtn.setOnClickListener(softListViewHolder.listener);  
        } else {
        	softListViewHolder = (SoftListViewHolder) view.getTag();
        }		
		AppInfo item = appInfos.get(position);	
		// Writes into the AppInfo object held by the list itself, so the value stays on the item
		// after its row scrolls away.
		item.setvId(vId);
		softListViewHolder.appName.setText(item.getName());
		softListViewHolder.size.setText(item.getSize());
		softListViewHolder.downloadStateButton.setInfo(item.getPackageName());		
		softListViewHolder.listener.setDownloadListenerInfo(item, datainfo);
		softListViewHolder.downloadNumber.setText(item.getDownload_region() + "次下载");
		// A non-null describe wins, and only a null one falls back to recommendDes; both branches
		// set text, so a recycled row never keeps the previous item's description.
		if(item.getDescribe() != null){
			softListViewHolder.recommendDes.setText(item.getDescribe());		
		}else{ 
			softListViewHolder.recommendDes.setText(item.getRecommendDes());
		}
		imageLoader.displayImage(item.getIconUrl(), softListViewHolder.icon, options);	
		softListViewHolder.listener.setAnimationViewInfo(item.getIconUrl(), softListViewHolder.icon);
		return view;
	}
	
	public class SoftListViewHolder {
		public ImageView icon;
		public TextView appName;
		public TextView size;
		public TextView downloadNumber;
		public TextView recommendDes;
		public DownloadProgress downloadStateButton;		
		public DownloadOnClickListener listener;		
		
		public SoftListViewHolder (View rowView) {
			init(rowView);
		}
		
		public void init(View view) {
			icon = (ImageView)view.findViewById(AR.id.particular_list_icon);
			appName = (TextView)view.findViewById(AR.id.particular_list_appName);
			size = (TextView)view.findViewById(AR.id.particular_list_packageSize);
			downloadStateButton = (DownloadProgress)view.findViewById(AR.id.particular_list_button);
			downloadNumber = (TextView)view.findViewById(AR.id.particular_list_downloadRegion);
			recommendDes = (TextView)view.findViewById(AR.id.particular_list_intro);
			listener = new DownloadOnClickListener(context);
		}
	}

	@Override
	protected void refreshData(DownloadInfo downloadInfo, View view) {
		SoftListViewHolder softListViewHolder = (SoftListViewHolder)view.getTag();
		if (softListViewHolder != null) {
			softListViewHolder.downloadStateButton.setInfo(downloadInfo.getPackageName());
			softListViewHolder.listener.setDownloadListenerInfo(downloadInfo);
		}
	}
	
	public void setvId(int vId) {
		this.vId = vId;
	}	
}

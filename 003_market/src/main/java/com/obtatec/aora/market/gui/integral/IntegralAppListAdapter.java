/*
 * Adapter for the coin-earning app list: each row shows an app's name, size, a coin message chosen
 * by install state, its icon and a download button. It builds on DownloadBaseAdapter: getView
 * registers every bound holder under its package name with addToViewHolder, and the
 * setDownloadData hook re-points a holder's button and click listener from a DownloadInfo. One
 * constructor takes a data-collect action and turns progress updates on; the other takes a
 * listener for adding downloads and leaves action null.
 */
package com.obtatec.aora.market.gui.integral;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.market.gui.download.DownloadBaseAdapter;
import com.obtatec.aora.market.gui.download.DownloadOnClickListener;
import com.obtatec.aora.market.gui.download.DownloadOnClickListener.OnAddDownloadClickListener;
import com.obtatec.aora.market.gui.download.DownloadViewHolder;
import com.obtatec.aora.market.gui.download.view.DownloadProgress;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.IntegralListInfo;

import java.util.ArrayList;
import java.util.List;

public class IntegralAppListAdapter extends DownloadBaseAdapter<IntegralAppListAdapter.isoftListViewHolder> {

	/**
	 * Holds the caller's list by reference, so items the activity appends show up after a notify.
	 */
	private List<IntegralListInfo> appInfos = null;
	private List<isoftListViewHolder> holdersList = null;
	private DataCollectInfo action;
	private OnAddDownloadClickListener onAddDownloadClickListener;
	
	public IntegralAppListAdapter(Context context, List<IntegralListInfo> appInfos,DataCollectInfo action) {
		super(context);
		this.appInfos = appInfos;
		this.action = action;
		setUpdateProgress(true);
	}
	
	public IntegralAppListAdapter(Context context, List<IntegralListInfo> appInfos, OnAddDownloadClickListener onAddDownloadClickListener){
		super(context);
		this.appInfos = appInfos;
		this.onAddDownloadClickListener = onAddDownloadClickListener;
	}
	
	public List<IntegralListInfo> getAppInfos() {
		return appInfos;
	}

	public void setAppInfos(List<IntegralListInfo> appInfos) {
		this.appInfos = appInfos;
	}

	public int getCount() {
		return appInfos.size();
	}

	public Object getItem(int position) {
		return appInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		isoftListViewHolder holder;
		if (convertView == null) {
			RelativeLayout v = (RelativeLayout) View.inflate(context, AR.layout.integral_list_item, null);
			holder = new isoftListViewHolder(v);
			// The click listener is attached once when the view is created; holder.listener is
			// re-pointed on every bind, so a recycled row acts on the app it now shows.
			holder.downloadStateButton.downloadbtn.setOnClickListener(holder.listener);
			v.setTag(holder);
			convertView = v;
		}else{
			holder = (isoftListViewHolder) convertView.getTag();
		}
		
		// Registered before filling the row so download-state updates for this package reach this
		// holder.
		addToViewHolder(appInfos.get(position).getAppInfo().getPackageName(), holder);
		AppInfo appInfo = appInfos.get(position).getAppInfo();
		holder.appName.setText(appInfo.getName());
		holder.size.setText(appInfo.getSize());
		holder.downloadStateButton.setInfo(appInfo.getPackageName());
		// 1: coins received, 2: installed before
		if (appInfos.get(position).getInstallState() == 1) {
			holder.integral.setTextColor(0xff58a82c);
			holder.integral.setText("您已领取过金币啦");
		}
		else if (appInfos.get(position).getInstallState() == 2) {
			holder.integral.setTextColor(0xff71aae8);
			holder.integral.setText("已安装过此应用");
		}
		else {
			holder.integral.setTextColor(0xffffa801);
			holder.integral.setText("首次安装可免费获" + appInfo.getIntegral() + "金币");
		}
		
		
		holder.listener.setDownloadListenerInfo(appInfo,action);
		holder.listener.setAnimationViewInfo(appInfo.getIconUrl(), holder.icon);
		imageLoader.displayImage(appInfo.getIconUrl(), holder.icon, options);
		return convertView;
	}

	@Override
	protected List<isoftListViewHolder> getHoldersList() {
		// Each call replaces the field with a new empty list and returns it.
		holdersList = new ArrayList<isoftListViewHolder>();
		return holdersList;
	}

	@Override
	protected void setDownloadData(isoftListViewHolder holder, DownloadInfo downloadInfo) {
		// Only the button and listener are refreshed here; the text fields keep what getView set.
		holder.downloadStateButton.setInfo(downloadInfo.getPackageName());
		holder.listener.setDownloadListenerInfo(downloadInfo);
	}
	
	public class isoftListViewHolder extends DownloadViewHolder{
		public ImageView icon;
		public TextView appName;
		public TextView size;
		public DownloadOnClickListener listener;
		public DownloadProgress downloadStateButton;
		public TextView integral;
		
		public isoftListViewHolder(View v) {
			super(v);
			init();
		}

		public void init() {
			this.icon = (ImageView) baseView.findViewById(AR.id.icon_img);
			this.appName = (TextView) baseView.findViewById(AR.id.app_name);
			this.size = (TextView) baseView.findViewById(AR.id.app_size);
			this.downloadStateButton = (DownloadProgress) baseView.findViewById(AR.id.soft_list_button);
			this.integral = (TextView) baseView.findViewById(AR.id.app_integral);
			// Each holder gets its own listener; with the first constructor the add-download
			// listener passed on is null.
			listener = new DownloadOnClickListener(context);
			listener.setOnAddDownloadClickListener(onAddDownloadClickListener);
		}
	}
	
}

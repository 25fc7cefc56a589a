/*
 * Binds a list of AppInfo rows to recycled item views, each carrying a SoftListViewHolder with a
 * DownloadProgress control and its own DownloadOnClickListener. getView inflates a row only when
 * no view is recycled, keeps the holder in the view's tag, and then refills every field from the
 * AppInfo at that position. refreshData later reads the same tag back to re-sync only the download
 * control and listener from a DownloadInfo. The context, appInfos, imageLoader and options it uses
 * come from the base adapter.
 */
package com.obtatec.aora.market.gui.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;
import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.market.gui.download.view.DownloadProgress;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;

/**
 * 软件列表适配器
 */
public class SoftListAdapter extends NewDownloadBaseAdapter<MarketListView> {
	/**
	 * Passed to every row's listener on each bind, so clicks from any row carry the same
	 * collection info given to the constructor.
	 */
	private DataCollectInfo datainfo = null;

	public SoftListAdapter(Context context, MarketListView listview,
			ArrayList<AppInfo> appInfos, DataCollectInfo _datainfo) {
		super(context, listview, appInfos);
		this.datainfo = _datainfo;
		setUpdateProgress(true);
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		SoftListViewHolder holder = null;
		// A new row is built only when the list offers no recycled view; otherwise the holder
		// stored in the tag is reused, so per-item state must be fully reset below.
		if (convertview == null) {
			RelativeLayout t2 = (RelativeLayout) View.inflate(context,
					AR.layout.new_soft_item, null);
			holder = new SoftListViewHolder(t2);
			convertview = t2;
			convertview.setTag(holder);
			// The listener is attached once per inflated row; rebinding only updates the
			// listener's info, so the same listener object serves whatever item the row currently
			// shows.
			holder.downloadStateButton.downloadbtn
					.setOnClickListener(holder.listener);
		} else
			holder = (SoftListViewHolder) convertview.getTag();

		AppInfo info = appInfos.get(position);
		holder.appName.setText(info.getName());
		holder.size.setText(info.getSize());
		// 设置下载按纽
		holder.downloadStateButton.setInfo(info.getPackageName());
		// 设置下载回调函数信息
		holder.listener.setDownloadListenerInfo(info, datainfo);
		holder.downloadNumber.setText(info.getDownload_region() + "次下载");
		holder.recommendDes.setText(info.getRecommendDes());

		// The listener gets the same URL and ImageView as the loader, so it works on the icon this
		// row currently shows.
		imageLoader.displayImage(info.getIconUrl(), holder.icon, options);
		holder.listener.setAnimationViewInfo(info.getIconUrl(), holder.icon);
		// The flag value is used directly as a drawable resource id, with 0 meaning no flag; GONE
		// is set explicitly because a recycled row may still show the previous item's flag.
		if (info.getIconFlag() != 0) {
			holder.iconFlagImageView.setVisibility(View.VISIBLE);
			holder.iconFlagImageView.setBackgroundResource(info.getIconFlag());
		} else {
			holder.iconFlagImageView.setVisibility(View.GONE);
		}
		// Same reset rule as the flag: a recycled row keeps its old visibility unless both
		// branches set it.
		if (info.getIntegral() > 0) {
			holder.integral.setVisibility(View.VISIBLE);
		} else {
			holder.integral.setVisibility(View.GONE);
		}

		return convertview;
	}

	/**
	 * Inner rather than static, so init can reach the adapter's context when building the
	 * listener.
	 */
	public class SoftListViewHolder {
		public DownloadProgress downloadStateButton;
		public ImageView icon;
		public TextView appName, size, downloadNumber, recommendDes;
		public DownloadOnClickListener listener;
		public ImageView iconFlagImageView;// 有图标时候才显示
		public ImageView integral;// 积分
		public SoftListViewHolder(View t2) {
			init(t2);
		}

		public void init(View t2) {
			icon = (ImageView) t2.findViewById(AR.id.softlist_new_icon);
			appName = (TextView) t2.findViewById(AR.id.softlist_new_appName);
			size = (TextView) t2.findViewById(AR.id.softlist_new_packageSize);
			downloadStateButton = (DownloadProgress) t2.findViewById(AR.id.softlist_new_button);
			downloadNumber = (TextView) t2.findViewById(AR.id.softlist_new_downloadRegion);
			iconFlagImageView = (ImageView) t2.findViewById(AR.id.softlist_new_gionee_certify_iv);
			recommendDes = (TextView) t2.findViewById(AR.id.softlist_new_intro);
			integral = (ImageView) t2.findViewById(AR.id.softlist_new_integral);
			listener = new DownloadOnClickListener(context);
		}
	}

	/**
	 * 事件响应，刷新下载
	 */
	@Override
	protected void refreshData(DownloadInfo downloadInfo,
			View itemView) {
		// The tag is the holder set in getView; a view not built there has no holder and is
		// skipped.
		SoftListViewHolder holder = (SoftListViewHolder) itemView.getTag();
		if (holder != null) {
			holder.downloadStateButton.setInfo(downloadInfo.getPackageName());

			// 设置下载回调函数信息
			holder.listener.setDownloadListenerInfo(downloadInfo);
		}
	}
}

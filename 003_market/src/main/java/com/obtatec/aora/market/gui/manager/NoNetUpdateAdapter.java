/*
 * Adapter for the zero-traffic update list. Each row shows one DownloadInfo: an icon loaded from
 * its URL, the name, the installed and new version names, and the size, with an install button
 * tagged with that DownloadInfo. The shared listener reads the tag and passes it, with
 * SoftWareUpdateManager's download manager, to SoftwareManager.installApp, which is the same call
 * the activity's install-all button makes for each item. The list is replaced through
 * setDownloadInfos, and the owner then calls notifyDataSetChanged.
 */
package com.obtatec.aora.market.gui.manager;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import biz.AR.drawable;
import biz.AR.id;
import biz.AR.layout;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.control.SoftWareUpdateManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class NoNetUpdateAdapter extends BaseAdapter {

	private List<DownloadInfo> downloadInfos;
	private Context mContext;
	private ImageLoaderManager imageLoader = null;
	private DisplayImageOptions appIconOptions = null;

	public NoNetUpdateAdapter(Context context, List<DownloadInfo> downloadInfos) {
		mContext = context;
		this.downloadInfos = downloadInfos;
		imageLoader = ImageLoaderManager.getInstance();
		appIconOptions = getImageLoaderAppIconOptions();
	}

	/**
	 * The default picture stands in while an icon loads, when the URL is empty and when loading
	 * fails; icons are cached in memory and on disc.
	 */
	private DisplayImageOptions getImageLoaderAppIconOptions() {
		int defaultPic = drawable.cp_defaulf;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(defaultPic).showImageForEmptyUri(defaultPic)
				.showImageOnFail(defaultPic).cacheInMemory().cacheOnDisc()
				.build();
		return options;
	}

	@Override
	public int getCount() {
		// There is no null check, so downloadInfos must be set before the ListView asks for the
		// count.
		return downloadInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return downloadInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		DownloadInfo downloadInfo = (DownloadInfo) getItem(position);
		// The listener is bound once per inflated row, and row data reaches it through the
		// button's tag.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = View.inflate(mContext, layout.no_net_update_adapter,
					null);
			holderView.icon = (ImageView) convertView.findViewById(id.no_net_update_app_icon);
			holderView.appName = (TextView) convertView.findViewById(id.no_net_update_app_name);
			holderView.oldVerison = (TextView) convertView.findViewById(id.no_net_update_old_version_name);
			holderView.newVersion = (TextView) convertView.findViewById(id.no_net_update_new_version_name);
			holderView.newSize = (TextView) convertView.findViewById(id.no_net_update_new_size);
			holderView.newSize = (TextView) convertView.findViewById(id.no_net_update_new_size);
			holderView.installBtnLay = (Button) convertView.findViewById(id.no_net_update_install_lay);
			holderView.installBtnLay.setOnClickListener(installClickListener);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Every field is rebound on each call because rows are recycled.
		imageLoader.displayImage(downloadInfo.getIconUrl(), holderView.icon, appIconOptions);
		holderView.appName.setText(downloadInfo.getName());
		holderView.oldVerison.setText(downloadInfo.getLocalVersionName());
		holderView.newVersion.setText(downloadInfo.getUpdateVersionName());
		holderView.newSize.setText(downloadInfo.getFormatSize());
		// setFlags replaces the paint's flags with strikethrough plus anti-alias, so the size is
		// drawn crossed out.
		holderView.newSize.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// The tag holds the DownloadInfo itself rather than a position, so a click installs the
		// item bound at the row's last bind.
		holderView.installBtnLay.setTag(downloadInfo);
		return convertView;
	}

	/**
	 * Does not notify; the caller follows it with notifyDataSetChanged, as AppAddReceiver does.
	 */
	public void setDownloadInfos(List<DownloadInfo> downloadInfos) {
		this.downloadInfos = downloadInfos;
	}
	
	private OnClickListener installClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DownloadInfo downloadInfo = (DownloadInfo) v.getTag();
			SoftwareManager.getInstace().installApp(SoftWareUpdateManager.getInstance().getDownloadManager(), downloadInfo);
		}
	};

	/**
	 * Caches a row's child views for reuse when the row is recycled.
	 */
	class HolderView {
		ImageView icon;
		TextView appName;
		TextView oldVerison, newVersion;
		TextView newSize;
		Button installBtnLay;
	}

}

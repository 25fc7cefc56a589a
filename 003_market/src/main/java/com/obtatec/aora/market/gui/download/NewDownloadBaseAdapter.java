package com.obtatec.aora.market.gui.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import biz.AR;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadListener;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;

/**
 * 应用列表适配器基类：下载状态或进度变化时，刷新列表中可见的、包名相同的行
 */
public abstract class NewDownloadBaseAdapter<T extends AbsListView> extends BaseAdapter {
	protected Context context;
	protected ArrayList<AppInfo> appInfos;
	protected ImageLoaderManager imageLoader;
	protected DisplayImageOptions options;
	private T listView;
	private boolean isUpdateProgress = false;
	private Handler handler = new Handler(Looper.getMainLooper());
	private DownloadListener listener = new DownloadListener() {
		@Override
		public void onProgress(int percent, DownloadInfo info) {
			if (isUpdateProgress) {
				refresh(info);
			}
		}

		@Override
		public void onStateChange(int state, DownloadInfo info) {
			refresh(info);
		}

		@Override
		public void onTaskCountChanged(int action, DownloadInfo info) {
			refresh(info);
		}
	};

	public NewDownloadBaseAdapter(Context context, T listView, ArrayList<AppInfo> appInfos) {
		this.context = context;
		this.listView = listView;
		this.appInfos = appInfos == null ? new ArrayList<AppInfo>() : appInfos;
		imageLoader = ImageLoaderManager.getInstance();
		options = new DisplayImageOptions.Builder().showStubImage(AR.drawable.cp_defaulf)
				.showImageForEmptyUri(AR.drawable.cp_defaulf).showImageOnFail(AR.drawable.cp_defaulf)
				.cacheInMemory().cacheOnDisc().build();
		DownloadManager.shareInstance().registerDownloadListener(listener);
	}

	private void refresh(final DownloadInfo info) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < listView.getChildCount(); i++) {
					View itemView = listView.getChildAt(i);
					int position = listView.getPositionForView(itemView);
					Object item = position < 0 ? null : listView.getItemAtPosition(position);
					if (item instanceof AppInfo && ((AppInfo) item).getPackageName().equals(info.getPackageName())) {
						refreshData(info, itemView);
					}
				}
			}
		});
	}

	protected abstract void refreshData(DownloadInfo info, View itemView);

	public void setUpdateProgress(boolean isUpdateProgress) {
		this.isUpdateProgress = isUpdateProgress;
	}

	public void setAppInfos(ArrayList<AppInfo> appInfos) {
		this.appInfos = appInfos;
	}

	public void onDestory() {
		DownloadManager.shareInstance().unregisterDownloadListener(listener);
	}

	@Override
	public int getCount() {
		return appInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return appInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

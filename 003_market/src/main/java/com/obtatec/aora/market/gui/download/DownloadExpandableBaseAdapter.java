package com.obtatec.aora.market.gui.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseExpandableListAdapter;

import biz.AR;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadListener;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.market.control.ImageLoaderManager;

import java.util.List;

/**
 * 可展开列表的下载适配器基类（DownloadBaseAdapter的对应）：下载状态、进度和自动安装结果推送给包名对应的行
 */
public abstract class DownloadExpandableBaseAdapter<T extends DownloadViewHolder> extends BaseExpandableListAdapter {
	protected Context context;
	protected ImageLoaderManager imageLoader;
	protected DisplayImageOptions options;
	private List<T> holders;
	private boolean isUpdateProgress = false;
	private Handler handler = new Handler(Looper.getMainLooper());
	private DownloadListener listener = new DownloadListener() {
		@Override
		public void onProgress(int percent, DownloadInfo info) {
			if (isUpdateProgress) {
				refresh(info, false);
			}
		}

		@Override
		public void onStateChange(int state, DownloadInfo info) {
			refresh(info, false);
		}

		@Override
		public void onTaskCountChanged(int action, DownloadInfo info) {
			refresh(info, true);
		}
	};
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Object info = intent.getSerializableExtra("DOWNLOADINFO");
			refresh(info instanceof DownloadInfo ? (DownloadInfo) info : null, true);
		}
	};

	public DownloadExpandableBaseAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoaderManager.getInstance();
		options = new DisplayImageOptions.Builder().showStubImage(AR.drawable.cp_defaulf)
				.showImageForEmptyUri(AR.drawable.cp_defaulf).showImageOnFail(AR.drawable.cp_defaulf)
				.cacheInMemory().cacheOnDisc().build();
		holders = getHoldersList();
		DownloadManager.shareInstance().registerDownloadListener(listener);
		IntentFilter filter = new IntentFilter("com.obtatec.aora.market.AutoInstallReceiver");
		filter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_UPDATE");
		context.registerReceiver(receiver, filter);
	}

	protected abstract List<T> getHoldersList();

	protected abstract void setDownloadData(T holder, DownloadInfo info);

	/** 以key标识holder，同一key只保留一个 */
	protected void addToViewHolder(String key, T holder) {
		holder.setKey(key);
		for (T t : holders) {
			if (t.getKey().equals(key)) {
				return;
			}
		}
		holders.add(holder);
	}

	private void refresh(final DownloadInfo info, final boolean all) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (all) {
					notifyDataSetChanged();
				}
				if (info == null) {
					return;
				}
				for (T t : holders) {
					if (t.getKey().equals(info.getPackageName())) {
						setDownloadData(t, info);
					}
				}
			}
		});
	}

	public void setUpdateProgress(boolean isUpdateProgress) {
		this.isUpdateProgress = isUpdateProgress;
	}

	public void unregisterListener() {
		DownloadManager.shareInstance().unregisterDownloadListener(listener);
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// 已注销
		}
	}

	public void onDestroy() {
		unregisterListener();
		holders.clear();
	}
}

/*
 * Keeps list rows in step with downloads and installs. It registers a listener with
 * DownloadManager plus two broadcast receivers, and posts every event to a Handler. On the
 * handler's thread an event either refreshes one holder or clears the holder list and redraws
 * everything. Holders enter holdersList through addToViewHolder from a subclass's getView, are
 * found by key in matchingTheRightHolder, and are updated by the subclass in setDownloadData. The
 * constructor registers everything, so unregisterListener must be called when the adapter is no
 * longer used.
 */
package com.obtatec.aora.market.gui.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import biz.AR;

import com.aora.base.util.DLog;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadListener;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.market.Constants;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;

import java.io.Serializable;
import java.util.List;

public abstract class DownloadBaseAdapter<T extends DownloadViewHolder>
		extends BaseAdapter {

	/**
	 * Static, so each new adapter replaces it for all instances; receivers are registered on
	 * whichever context is current and unregistered on the context they were registered with.
	 */
	protected static Context context = null;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates the adapter. That thread must have a Looper, and all view updates run on it.
	 */
	protected Handler handler = null;
	protected DisplayImageOptions options = null;
	protected ImageLoaderManager imageLoader = null;
	protected DownloadListener listener = null;
	protected DownloadManager manager = null;
	protected AutoInstallBroadCastReceive receiver = null;
	protected SoftManagerInitFinishBroadCastReceive softManagerInitFinishBroadCastReceiver = null;
	private Context receiverContext = null;
	protected List<T> holdersList = null;
	
	protected SoftwareManager softwareManager = null;
	
	private final int HANDLER_REFRESH_VIEW = 0;
	private final int HANDLER_REFRESH_VIEW_DELETE = 1;
	
	private final String Tag = "DownloadBaseAdapter";
	
	public DownloadBaseAdapter(Context context) {
		// Set first because registerListener reads the static context. The handler, listener and
		// manager are also set before registerListener, which returns early if listener or manager
		// is null.
		DownloadBaseAdapter.context = context;
		initHandler();
		initListener();
		manager = DownloadManager.shareInstance();
		softwareManager = SoftwareManager.getInstace();
		registerListener();
		imageLoader = ImageLoaderManager.getInstance();
		options = getImageLoaderOptions();
		holdersList = getHoldersList();
	}

	/**
	 * 给holder添加标识并且添加到holder列表中
	 * 
	 * @param position
	 * @param holder
	 */
	protected void addToViewHolder(String position, T holder) {
		// setKey runs before the containment check, so a recycled holder already in the list
		// matches its own key and is not added again. A different holder with the same key is not
		// added either.
		holder.setKey(position); // position 作为标识符，

		if (!isContainHolder(holder)) {
			holdersList.add(holder); // 添加到list中
		}
	}

	/**
	 * 通过packgaeName获取应用的状态
	 * 
	 * @param packgaeName
	 * @return
	 */
	protected int getAppState(String packgaeName) {
		// A finished download (state 3) whose package is still installing reports
		// APP_AUTO_INSTALL_BEING. Other tasks map their download state directly. Apps with no
		// download task take the software manager's state, and unknown codes fall back to 10.
		DownloadInfo info = manager.queryDownload(packgaeName);
		if (info != null) {
			if (info.getState()==3 && softwareManager.isInstalling(packgaeName)){
				return AppStateConstants.getAppState(AppStateConstants.TYPE_INSTALL,0);
			}
			
			return AppStateConstants.getAppState(AppStateConstants.TYPE_DOWNLOAD,info.getState());
		}
		//如果此应用不存在下载列表中,查看是否已经被安装或者需要更新.
		return AppStateConstants.getAppState(AppStateConstants.TYPE_SOFTMANAGER,softwareManager.getSoftwareCurStateByPackageName(packgaeName));
	
	}

	/**
	 * 只是初始化容纳ViewHolder的列表
	 * 
	 * @return
	 */
	protected abstract List<T> getHoldersList();

	protected DisplayImageOptions getImageLoaderOptions() {
		return new DisplayImageOptions.Builder()
				.showStubImage(AR.drawable.cp_defaulf)
				.showImageForEmptyUri(AR.drawable.cp_defaulf)
				.showImageOnFail(AR.drawable.cp_defaulf).cacheInMemory()
				.cacheOnDisc().build();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				DownloadInfo info = (DownloadInfo) msg.obj;
				if (msg.what == HANDLER_REFRESH_VIEW) {
					refreshData(info);
				} else if (msg.what == HANDLER_REFRESH_VIEW_DELETE) {
					// Clearing the list drops every key; getView refills it as rows are bound
					// again after notifyDataSetChanged.
					holdersList.clear();
					DownloadBaseAdapter.this.notifyDataSetChanged();
				}
			}
		};
	}

	private void initListener() {
		listener = new DownloadListener() {
			

			@Override
			public void onProgress(int oldState, DownloadInfo info) {

				DLog.v(Tag, "----onProgress---"+info.getPackageName()+"下载进度为  "+info.getPercent()+"  now percent ="+ oldState);
				
				// Progress events are dropped until setUpdateProgress(true) is called.
				if(!isUpdateProgress) return;
				
				sentMessage(info, HANDLER_REFRESH_VIEW);
			}

			@Override
			public void onStateChange(int oldState, DownloadInfo info) {
				
				DLog.v(Tag, "----onStateChange---"+info.getPackageName()+"下载状态为  "+info.getState()+"   now state ="+ oldState);
				
				// Any first argument other than 3 refreshes a single holder. For 3, the result
				// depends on Constants.canAutoInstall: with auto-install on, the whole list is
				// reset.
				if(oldState!=3){
					sentMessage(info, HANDLER_REFRESH_VIEW);
					return;
				}
				
				//下载完成后先判断自动安装
				if(!Constants.canAutoInstall) {  //是否需要自动安装
					sentMessage(info, HANDLER_REFRESH_VIEW);
				}else{  //处于自动安装情况下
					sentMessage(info, HANDLER_REFRESH_VIEW_DELETE);
				}
			}
			
			
			
			@Override
			public void onTaskCountChanged(int state,DownloadInfo info) {
				DLog.v(Tag, "----onTaskCountChanged---"+" name"+info.getName()+" state ="+ state);
				// Every task-count change resets the whole holder list and redraws.
				sentMessage(info, HANDLER_REFRESH_VIEW_DELETE);
			}
		};
	}

	private boolean isContainHolder(T t) {
		if (holdersList.size() == 0) {
			return false;
		}
		// Every holder in the list must have a non-null key; addToViewHolder sets it before
		// adding.
		for (DownloadViewHolder h : holdersList) {
			if (h.getKey().equals(t.getKey())) {
				return true;
			}
		}
		return false;
	}

	public boolean isUpdateProgress() {
		return isUpdateProgress;
	}

	private boolean isUpdateProgress = false;
	private boolean isSort = false;
	
	/**
	 * 自动匹配与info对应的Holder
	 * 
	 * @param info
	 * @return
	 */
	protected T matchingTheRightHolder(DownloadInfo info) {
		// Matches holder keys against the package name, so subclasses that key holders
		// differently, such as by row number, must override this.
		if (info == null) {
			return null;
		}
		if(holdersList == null) {
			DLog.d(Tag,"---matchingTheRightHolder ---holdersList = null");
			return null;
		}
		if(holdersList.size() == 0) {
			DLog.d(Tag,"---matchingTheRightHolder ---holdersList.size() == 0");
			return null;
		}
		for (T t : holdersList) {
			if (t.getKey().equals(info.getPackageName())) {
				return t;
			}
		}
		return null;
	}

	public void registerListener() {
		if (listener == null || manager == null) {
			return;
		}
		manager.registerDownloadListener(listener);
		receiverContext = context;
		registerAutoStallBroadCast(context);
		registerSoftManagerFinisgBroadCast(context);
	}

	public void removeHolder(String position) {
		// Removes only the first holder with that key.
		for (int i = 0; i < holdersList.size(); i++) {
			if (holdersList.get(i).getKey().equals(position)) {
				holdersList.remove(i);
				break;
			}
		}
	}

	/**
	 * 更新界面的时候，增加的一个方法，
	 * 
	 * @param holder
	 * @param info
	 */
	protected abstract void setDownloadData(T holder, DownloadInfo info);

	public void setSort(boolean b) {
		isSort = b;
	}

	public void setUpdateProgress(boolean isUpdateProgress) {
		this.isUpdateProgress = isUpdateProgress;
	}

	/**
	 * 将广播发给adapter对应的handler去处理
	 * 
	 * @param info
	 * @param what
	 */
	private void sentMessage(DownloadInfo info, int what) {
		// Posting instead of calling refreshData directly keeps all view changes on the handler's
		// thread.
		Message msg = new Message();
		msg.what = what;
		msg.obj = info;
		handler.sendMessage(msg);
	}

    private void refreshData(DownloadInfo info) {
		T holder = matchingTheRightHolder(info);
		// When no bound holder matches, the event is dropped.
		if (holder == null) {
			return;
		}
		setDownloadData(holder, info);
	}

	/**
	 * 接收自动安装状态广播
	 * 
	 */
	class AutoInstallBroadCastReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.obtatec.aora.market.AutoInstallReceiver")) {
				DownloadInfo info = readDownloadInfo(intent);
				// STATE defaults to 3 when absent. 4 resets the whole list even if info could not
				// be read, and 2 is ignored. Any other value needs a readable info with a package
				// name.
				int state = intent.getIntExtra("STATE",
						3);
				if (state == 4) {
					sentMessage(info, HANDLER_REFRESH_VIEW_DELETE);
					return;
				}else if (state == 2) {
					return;
				}
				if (info == null || info.getPackageName() == null) {
					return;
				}
				
				DLog.d(Tag, "---AutoInstallBroadCastReceive onReceive---info packageName ="+ info.getPackageName()+ "state = " + state);
				// With setSort(true), the whole list is redrawn after the single-holder refresh.
				if (isSort) {// 如果是可以排序的话，增加更新的可能性
					refreshData(info);
					DownloadBaseAdapter.this.notifyDataSetChanged();
				}else{
					refreshData(info);
				}
			}
		}
	}//end AutoInstallBroadCastReceive

	private static DownloadInfo readDownloadInfo(Intent intent) {
		try {
			// Returns null when the extra is missing, is not a DownloadInfo, or reading it throws
			// a RuntimeException.
			Serializable extra = intent.getSerializableExtra("DOWNLOADINFO");
			return extra instanceof DownloadInfo ? (DownloadInfo) extra : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	class SoftManagerInitFinishBroadCastReceive extends BroadcastReceiver{
		// 软件更新结束广播
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.obtatec.aora.market.action.ACTION_SOFTWARE_UPDATE")) {
				DLog.d(Tag, "---SoftManagerInitFinishBroadCastReceive onReceive---初始化完成");
				// Redraws every row; no holder lookup is done for this broadcast.
				DownloadBaseAdapter.this.notifyDataSetChanged();
			}
		}
	}//end SoftManagerInitFinishBroadCastReceive
	
	private void registerAutoStallBroadCast(Context context) {
		receiver = new AutoInstallBroadCastReceive();
		IntentFilter filter = new IntentFilter(
				"com.obtatec.aora.market.AutoInstallReceiver");
		context.registerReceiver(receiver, filter);
	}
	
	private void registerSoftManagerFinisgBroadCast(Context context) {
		softManagerInitFinishBroadCastReceiver = new SoftManagerInitFinishBroadCastReceive();
		IntentFilter filter = new IntentFilter(
				"com.obtatec.aora.market.action.ACTION_SOFTWARE_UPDATE");
		context.registerReceiver(softManagerInitFinishBroadCastReceiver, filter);
	}
	
	private void unRegisterAutoStallBroadCast() {
		if (receiver == null) {
			return;
		}
		receiverContext.unregisterReceiver(receiver);
	}

	private void unRegisterSoftManagerFinishBroadCast(){
		if(softManagerInitFinishBroadCastReceiver == null){
			return ;
		}
		receiverContext.unregisterReceiver(softManagerInitFinishBroadCastReceiver);
	}
	public void unregisterListener() {
		if (listener != null && manager != null) {
			manager.unregisterDownloadListener(listener);
		}
		// Unregistering a receiver that is not registered makes Context throw
		// IllegalArgumentException; the catch logs it instead of passing it on.
		try {
			unRegisterAutoStallBroadCast();
			unRegisterSoftManagerFinishBroadCast();
		} catch (Exception e) {
			DLog.e(Tag,"broadcase not register");
		}//end try
	}
}

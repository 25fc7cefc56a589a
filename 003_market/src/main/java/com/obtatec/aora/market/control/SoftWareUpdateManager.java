/*
 * Runs background downloads of app updates on a dedicated DownloadManager with its own database
 * and folder, kept apart from the shared manager reached through DownloadManager.shareInstance().
 * Callers take the single object from getInstance and must call init before anything else, since
 * init creates the manager, registers the completion listener and looks up SoftwareManager and
 * preferences. addToDownloadManager walks SoftwareManager's map of available updates and queues
 * each package, unless the shared manager already has an active task for it. When a task reaches
 * state 3 the listener installs it if requested, records a data-collection event, removes the
 * shared manager's copy and broadcasts ACTION_UPDATE_DOWLOAD_TASK_FINISH with the package name.
 */
package com.obtatec.aora.market.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadListener;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.market.Constants;
import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SoftWareUpdateManager {
	
	
//软件更新通知栏
private  int UPDATE_NOTIFICATION_ID=110;
private  String UPDATE_ACTION="com.obtatec.aora.market.SoftwareUpdateActivity";
private String TAG = getClass().getName();
private  MarketPreferences preferences;

private DownloadManager mDownloadManager;
private DownloadListener mDownloadListener;
private SoftwareManager mSoftwareManager;
private static SoftWareUpdateManager mSoftWareUpdateManager;
public static  String ACTION_UPDATE_DOWLOAD_TASK_FINISH ="com.obtatec.aora.market.action.ACTION_UPDATE_DOWLOAD_TASK_FINISH";
private  Context mContext;

/**
 * One data-collection descriptor is used for both records: setup_flag "0" when a new task is
 * queued and "2" when a download finishes.
 */
private DataCollectInfo datainfo = new DataCollectInfo("58", "", "", "", "11");
	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static SoftWareUpdateManager getInstance(){
		if (null == mSoftWareUpdateManager) {
			mSoftWareUpdateManager =new SoftWareUpdateManager();
		
		} 
		return mSoftWareUpdateManager;
	}   
	
	
	public void init(Context aContext){
		mContext = aContext.getApplicationContext();
		mDownloadManager = new DownloadManager();
		mDownloadManager.init(aContext, "softupdate.db", "aoramarket/updateApk");
		// Update downloads run only on Wi-Fi and show no notification. The listener is registered
		// here, before any task can be added.
		mDownloadManager.setDownloadOnlyInWifi(true);
		initDownloadListener(aContext);
		mSoftwareManager = SoftwareManager.getInstace();
		preferences=MarketPreferences.getInstance(mContext);
		mDownloadManager.setShowNotifiction(false);
	}
	
	/**
	 * 获取最顶部activity
	 */
	private String getTopActivityName(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(context.ACTIVITY_SERVICE);
		// Asks for at most one task, the one in front; with none it returns null.
		List<ActivityManager.RunningTaskInfo> run = am.getRunningTasks(1);
		if (run != null && !run.isEmpty()) {
			String topActivity = run.get(0).topActivity.getClassName();
			return topActivity;
		}
		return null;
	}
	
	
	
	

	private void initDownloadListener(final Context context) {
		mDownloadListener = new DownloadListener() {
			@Override
			public void onProgress(int aProgress, DownloadInfo aInfo) {

			}

			@Override
			public void onStateChange(int state, DownloadInfo info) {
				// 3: 下载完成
				if (state == 3) {
					DLog.d("lung", "下载完成 l" + info.getName());
					// Install path: with install permission autoInstallTask(info, true) runs.
					// Without it, a ".zip" path (a patch package) uses autoInstallTask(info,
					// false). Any other file is handed to installApp only while one of this app's
					// activities is on top, so a download that finishes in the background is not
					// installed here.
					if (info.isInstallAfterDownload()) {
						if (Constants.checkInstallPermission(context)) {
							DLog.d(TAG, "begin auto Install" + state);
							mSoftwareManager.autoInstallTask(info,true);
						}else if(info.getPath().endsWith(".zip")){
							DLog.d("lung", "差分包 begin auto Install" + state);
							mSoftwareManager.autoInstallTask(info,false);
						} else {
							if (isRunningForeground(context)) {
								mSoftwareManager.installApp(mDownloadManager,
										info);
							}

						}

					}
					
					// Logged for every completed download, whether or not an install was started.
					DataCollectManager.addRecord(datainfo, new String[] {"setup_flag",
							"2", "app_id", info.getSoftId() + ""});
					
					// Drops the shared manager's task for the same package so it is not tracked
					// twice.
					if (DownloadManager.shareInstance().queryDownload(info.getPackageName()) != null) {
						DownloadManager.shareInstance().deleteDownload(info);
					}
					
					// Receivers get the finished package in the "packageName" extra.
					Intent mintent = new Intent();
					mintent.putExtra("packageName", info.getPackageName());
					
					mintent.setAction(ACTION_UPDATE_DOWLOAD_TASK_FINISH);
					context.sendBroadcast(mintent);
				}
			}

			@Override
			public void onTaskCountChanged(int size, DownloadInfo info) {

			}
		};
		mDownloadManager.registerDownloadListener(mDownloadListener);
	}

	private boolean isRunningForeground(Context context) {
		final String packageName = context.getPackageName();
		final String topActivityClassName = getTopActivityName(context);
		System.out.println("packageName=" + packageName
				+ ",topActivityClassName=" + topActivityClassName);
		// The app counts as in front when the top activity's class name starts with the package
		// name. For example, package "com.a" with top "com.a.Main" gives true; a null top activity
		// gives false.
		if (packageName != null && topActivityClassName != null
				&& topActivityClassName.startsWith(packageName)) {
			return true;
		} else {
			return false;
		}
	}
	
	

	/**
	 * 添加下载任务
	 * 
	 * @param aSize
	 *            1 不处理, 2 下载后自动安装, 3 静默下载不安装
	 */
	public void addToDownloadManager(int aSize, boolean aSilent) { 
		// Mode 1 returns at once, so nothing is queued.
		if (aSize == 1) { // 单个静默下载, 不主动开始下载后的安装过程
			return;
		}

		Map<String, AppInfo> map = SoftwareManager.getInstace()
				.getUpdate_softwaresMap();
		DLog.d("denglh", aSize + " : " + map.size());

		for (String key : map.keySet()) {
			DLog.d("denglh", "后台更新包名："
					+ map.get(key).getPackageName() );

			DownloadInfo infoDownloaded = mDownloadManager.queryDownload(map
					.get(key).getPackageName());
           
			// 前端没有该任务, 或前端任务处于状态 4 / 2 时才添加新任务
			boolean newDownload = true;
			// newDownload stays true when the shared manager has no task for this package. When it
			// has one, it is true only if that task's state is 4 or 2, which keeps a front-end
			// task that is still running from being duplicated here.
			DownloadInfo activeInfo = DownloadManager.shareInstance().queryDownload(map.get(key).getPackageName());
			if (activeInfo != null) {
				newDownload = activeInfo.getState() == 4
						|| activeInfo.getState() == 2;
			}
			// Package already known here. Mode 3 re-queues it with install turned off. Mode 2
			// installs it if it is already in state 3, and otherwise re-queues it with install
			// after download turned on.
			if (infoDownloaded != null) { 
				if (aSize == 3) { // 多个: 静默下载
					if (newDownload) {
						infoDownloaded.setInstallAfterDownload(false);
					    mDownloadManager.addDownload(infoDownloaded);
					} else {
						DLog.i("lilijun","前端已经有相同下载任务并正在下载，不需要添加新的任务了！--->>>"+activeInfo.getName());
					}
				} else if (aSize == 2) { // 主动触发自动安装
					if (infoDownloaded.getState() == 3) {
						if(Constants.canAutoInstall){
							SoftwareManager.getInstace().installApp(mDownloadManager, infoDownloaded);
						}else{
							// This return leaves the whole method, so the remaining packages in
							// the map are not processed in this call.
							return;
						}
					} else { // 添加到信息管理器,自动下载,并且设置为下载后自动安装
						if (newDownload) {
							infoDownloaded.setInstallAfterDownload(true);
						    mDownloadManager.addDownload(infoDownloaded);
						} else {
							DLog.i("lilijun","前端已经有相同下载任务并正在下载，不需要添加新的任务了！--->>>"+activeInfo.getName());
						}
					}
				}
			} else {
				if (newDownload) {
					DLog.d("denglh","后台下载没有当前包名："
							+ map.get(key).getPackageName());
					// New task built from the AppInfo. Install after download is on only for mode
					// 2; any other mode, such as 3, turns it off.
					DownloadInfo info = map.get(key).toDownloadInfo();
					if (aSize == 2) {
						info.setInstallAfterDownload(true);
					} else {
						info.setInstallAfterDownload(false);
					}
					mDownloadManager.addDownload(info);
					
					DataCollectManager.addRecord(datainfo, new String[] {"setup_flag",
							"0", "app_id", info.getSoftId() + ""});
				} else {
					DLog.i("lilijun","前端已经有相同下载任务并正在下载，不需要添加新的任务了！--->>>"+activeInfo.getName());
				}

			}

		}

	}
	
	/**
     * 检测是否已经下载完成
     * @param packageName 包名
     * @return 未下载完成返回null, 下载完成返回DownloadInfo
     */
    public DownloadInfo checkHadDownloadAPkFile(String packageName) {
        DownloadInfo info = mDownloadManager.queryDownload(packageName);

        // Only state 3 counts as finished; a task that is queued, running or in any other state
        // gives null.
        if (info != null && 
        		(info.getState() == 3)) {
            return info;
        }
        return null;
    }
    
    public void deleteDownloadInfo(String packageName) {
        DownloadInfo info = mDownloadManager.queryDownload(packageName);
        if (info != null) {
    		mDownloadManager.deleteDownload(info);
        }
    }
	
	/**
	 * 获取所有下载是任务列表
	 */
	public List<DownloadInfo> getAllDownloadTasks() {
		return mDownloadManager.getAllTaskInfo();
	}
	
	/**
	 * 获取已下载完成的更新任务列表
	 */
	public List<DownloadInfo> getFinishDownloadInfos(String packageName) {
		List<DownloadInfo> dataList = new ArrayList<DownloadInfo>();
		// With no pending updates the result is empty without querying the manager.
		if (mSoftwareManager.getUpdate_softwaresMap().isEmpty()) {
			return dataList;
		}
		List<DownloadInfo> taskInfos = mDownloadManager.getAllTaskInfo();
		for (DownloadInfo taskinfo: taskInfos) {
			// A task is kept only if it is in state 3 and its package is still in the update map.
			// Each kept task gets that AppInfo's current and update version names before it is
			// added.
			if (   taskinfo.getState() == 3   
					&& mSoftwareManager.getUpdate_softwaresMap().containsKey(
					taskinfo.getPackageName())) {
				AppInfo info = mSoftwareManager.getUpdate_softwaresMap().get(
						taskinfo.getPackageName());
				taskinfo.setLocalVersionName(info.getCurVersionName());
				taskinfo.setUpdateVersionName(info.getUpdateVersionName());
				dataList.add(taskinfo);
			}
		}
		return dataList;
	}
	
	public DownloadInfo getDonloadInfo(String packageName) {
		// Returns null before init, when no manager exists yet.
		if (null == mDownloadManager) {
			return null;
		}
		return mDownloadManager.queryDownload(packageName);
	}
	
	public DownloadManager getDownloadManager(){
		return mDownloadManager;
	}
	
	public DownloadManager getmDownloadManager(){
		return mDownloadManager;
	}
public Spanned setFormatStrColor(String str, String formateStr, String colorStr)
{
	
    // Wraps the first match of formateStr in a font tag of colorStr, then renders it as HTML. For
    // example "Update 3 apps" with "3" and "#ff0000" gives a red "3". replaceFirst reads
    // formateStr as a regex and also as the replacement, so "$" or "\" in it are treated as
    // special characters.
    str = str.replaceFirst(formateStr, "<font color=\"" + colorStr + "\">" + formateStr + "</font>");
    return Html.fromHtml(str);
}
}

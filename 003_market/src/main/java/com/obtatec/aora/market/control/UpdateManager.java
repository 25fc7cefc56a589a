/*
 * Checks for a newer version of an app on a background task and, depending on the reply, shows a
 * network-error or "already latest" dialog, starts a silent push download, or opens the update
 * dialog activity. `startDownload` caches the installed app's icon as a PNG, installs a download
 * that is already finished, or else queues a new download and records a data-collection entry.
 * `init` must run before `startDownload`, because it sets the `context` and the download manager.
 * `checkUpdate` writes `appName` and `pkgName` onto the shared singleton, and the check's
 * completion reads them back for the activity extras.
 */
package com.obtatec.aora.market.control;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.View.OnClickListener;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.HttpRequest;
import com.aora.base.util.DLog;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.fihs.fihs.FihsDownloadService;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.market.R;
import com.obtatec.aora.market.gui.update.UpdateDialogActivity;
import com.obtatec.aora.market.module.UpdateInfo;
import com.obtatec.aora.market.net.MarketUpdateNet;
import com.obtatec.aora.market.util.MarketAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UpdateManager {
	String TAG="UpdateManager";
	/**
	 * Created on the first `getInstance` call, then returned to every later caller.
	 */
	private static UpdateManager instance;
	DownloadManager dm;
	/**
	 * Set by `init`; `startDownload` uses `context` and `dm` without a null check.
	 */
	Context context;
	HttpRequest http;
	/**
	 * Shared between the tasks' progress dialog from `onPreExecute` and the result dialogs from
	 * `onPostExecute`; any dialog still showing is dismissed when a result arrives.
	 */
	Dialog dialog;
	File iconFile;
	
	private String appName="";
	private String pkgName="";
	
	
	private UpdateManager(){
		
	}
	
	public static UpdateManager getInstance(){
		if (null==instance) {
			instance=new UpdateManager();
		}
		return instance;
	}
	
	/**
	 * Free bytes on external storage, keeping 4 blocks back: for example, 1000 available blocks of
	 * 4096 bytes give 996 × 4096 = 4,079,616.
	 */
	private long getRemaindSpace(){
		File dir=new File(Environment.getExternalStorageDirectory().getPath());
		
		
		StatFs fs=new StatFs(dir.getPath());
		long count=fs.getAvailableBlocks()-4l;
		long result=fs.getBlockSize()*count;
		return result;
	}
	
	/**
	 * Writes the icon to `cacheDir/apkImageIcon/<pkg>_<vc>.png`, the same path `startDownload`
	 * checks. The cast needs a `BitmapDrawable` and throws `ClassCastException` otherwise. PNG
	 * ignores the quality value 90. A failure to close is only logged.
	 */
	private void saveIconToCache(Context context, Drawable icon,String pkg,int vc)throws IOException{
		FileOutputStream fos=null;
		try {
			Bitmap bitmap=((BitmapDrawable)icon).getBitmap();
			String path = context.getCacheDir().getPath();
			File dir = new File(path + "/apkImageIcon/");
			File file = new File(dir, pkg + "_" + vc + ".png");
			if (!dir.exists()) {
				dir.mkdir();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			
			fos=new FileOutputStream(file);
			bitmap.compress(CompressFormat.PNG, 90, fos);
			fos.flush();
		}finally{
			try {
				if (fos!=null) {
					fos.close();
				}
			} catch (IOException e) {
				DLog.e(TAG, "saveIconToCache()#Exception=", e);
				
			}
		}
	}
	
	
	public void checkUpdate(Context c){
		// The last argument `true` reaches `CheckTask` as `isHide`, so this self-check shows no
		// progress or error dialogs.
		checkUpdate(c, c.getPackageName(), c.getString(R.string.market_name),  DataCollectUtil.getVersionCode(), true);
	}
	
	public void checkUpdate(Context c,String packageName, String appName,  int versionCode, boolean isShowPoin){
		this.pkgName=packageName;
		this.appName=appName;
		
		
		
		// Starts from the default instance and overwrites the name, package and version code,
		// which the server compares against.
		UpdateInfo info= UpdateInfo.getDefaultInstance(c);
		info.appName=appName;
		info.packageName=packageName;
		info.versionCode=versionCode;
		CheckTask task=new CheckTask(c,isShowPoin);
		task.doExecutor(new UpdateInfo[]{info});
	}
	
	class CheckTask extends MarketAsyncTask<UpdateInfo, Integer, UpdateInfo> {
		Context context;
		boolean isHide = false;

		public CheckTask(Context context, boolean isHide) {
			this.context = context;
			this.isHide = isHide;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
		}

		@Override
		protected UpdateInfo doInBackground(UpdateInfo... params) {
			// A missing parameter falls back to the default `UpdateInfo` for this context.
			if (null==params||null==params[0]) {
				params=new UpdateInfo[1];
				params[0]= UpdateInfo.getDefaultInstance(context);
			}
			// A null return is treated in `onPostExecute` as a network failure.
			UpdateInfo info=MarketUpdateNet.checkUpdate(context,params[0], isHide);
			return info;
		}
		
		@Override
		protected void onPostExecute(UpdateInfo result) {
			super.onPostExecute(result);
			if (null!=dialog&&dialog.isShowing()) {
				dialog.dismiss();
			}
			// Network failure: an error dialog offering system settings appears only for a visible
			// check.
			if (null==result) {
				if (!isHide) {
					MarketFloateDialogBuilder builder=new MarketFloateDialogBuilder(context);
					builder.setMessage(context.getString(AR.string.network_error));
					builder.setCancelable(true);
					builder.setLeftButton("取消", new OnClickListener(){
						@Override
						public void onClick(View v) {
							
						}
						
					});
					builder.setMidButton("设置网络", new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent("android.settings.SETTINGS");
							context.startActivity(intent);							
						}
						
					});
					dialog=builder.crteate();
					builder.show();
				}
			}else {
				String erroInfo=result.erroInfo;
				// An empty or null `erroInfo` means an update is available.
				if (null==erroInfo||erroInfo.equals("")) {
					// A hidden check with `iType` other than 0x30 downloads silently through the
					// push service. A visible check, or `iType` 0x30, opens
					// `UpdateDialogActivity`; for example, hidden with `iType` 0x30 still shows
					// the activity.
					if (result.iType!=0x30&&isHide) {
						FihsDownloadService.startPushDownloadService(context, result.url);
					}else {
						Intent intent=new Intent(context,UpdateDialogActivity.class);
						intent.putExtra("appName", appName);
						intent.putExtra("pkgName", pkgName);
						intent.putExtra("apkurl", result.url);
						intent.putExtra("size", result.size);
						intent.putExtra("itype", result.iType);
						intent.putExtra("desc", result.desc);
						intent.putExtra("vc", result.versionCode);
						intent.putExtra("vn", result.versionName);
						
						context.startActivity(intent);
					}
					
				}else {
					// Any error text is shown to the user as "already the latest version".
					if (!isHide) {//有异常信息
						MarketFloateDialogBuilder builder=new MarketFloateDialogBuilder(context);
						builder.setTitle("更新提示");
						builder.setMessage("已经是最新版本!!");
						builder.setCancelable(true);
						builder.setLeftButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}

						});
						dialog=builder.crteate();
						builder.show();
					}
				}
				
			}
		}
		
		
		
		@Override
		protected void onPreExecute() {
			// A visible check blocks the screen with a non-cancelable progress dialog until
			// `onPostExecute` dismisses it.
			if (!isHide) {
				dialog=new Dialog(context, AR.style.Theme_Dialog);
				dialog.setContentView(AR.layout.my_progress_dialog);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				
			}
			super.onPreExecute();
		}
	}
	
	/**
	 * Takes the package name and label from the `PackageManager`; if the package lookup fails,
	 * `appName` keeps its previous value.
	 */
	public void init(Context c){
		context=c;
		dm=DownloadManager.shareInstance();
		try {
			PackageManager manager = c.getPackageManager();
			// 获取用的包名
			pkgName = c.getPackageName();
			// 获取用的名字
			appName = (String) manager.getApplicationLabel(manager.getPackageInfo(c.getPackageName(), 0).applicationInfo);
		} catch (PackageManager.NameNotFoundException exception) {
			DLog.e(TAG, "UpdateManager(Context context)", exception);
		}
	}
	
	/**
	 * Needs `init` to have run. `pkgName` must be installed, because its version code names the
	 * cached icon and goes into the record.
	 */
	public void startDownload(String appName,
			String pkgName,String iconUrl,
			long downLoadSize,int iType){
		try {
			// A missing package throws here, and the catch at the end aborts the whole call.
			int vc=context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
			String path = context.getCacheDir().getPath();
			iconFile = new File(path + "/apkImageIcon/" + pkgName + "_" + vc + ".png");
			if (!iconFile.exists()) {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(pkgName, 0);
				Drawable biconFile = context.getPackageManager()
						.getApplicationIcon(appInfo);
				// 保存图标到缓冲区
				saveIconToCache(context, biconFile, pkgName, vc);
			}
			String iconPath = "file://" + iconFile.getPath();
			
			DownloadInfo dinfo=dm.queryDownload(pkgName);
			// state 3: download finished, install instead of downloading again
			if (null!=dinfo&&dinfo.getState()==3) {
				// If an install is already in progress, the call returns without queuing or
				// installing.
				if (!SoftwareManager.getInstace().isInstalling(dinfo.getPackageName())) {
					SoftwareManager.getInstace().installApp(dm, dinfo);
					return;
				}
				return;
			}
			
			
			DownloadInfo downloadInfo = new DownloadInfo(appName,
					pkgName, iconUrl, iconPath, downLoadSize, "", 0);
			dm.addDownload(downloadInfo);
			// Both branches record the same entry (`setup_flag` 0 and `cpversion` equal to the
			// installed version code), so `iType` does not change the data recorded.
			if (iType!=0x30) {
				
				
			
			DataCollectInfo info = new DataCollectInfo("",
			                "8", "1",
					"5","");
			DataCollectManager.addRecord(
					info,
					new String[] {
							"setup_flag",
							"0",
							"cpversion",
							vc+ "" });
				
				
			}else {
				
			
			DataCollectInfo info = new DataCollectInfo("",
			                "8", "1",
					"5","");
			DataCollectManager.addRecord(
					info,
					new String[] {
							"setup_flag",
							"0",
							"cpversion",
							vc+ "" });
			
	} 	
		} catch (Exception e) {
			// Any failure is logged and swallowed; steps after the failing one, such as queuing or
			// recording, do not run.
			DLog.e(TAG, "UpdateManager()#Exception=", e);
			
		}
		
	}
	
	
}

/*
 * Handles taps on an app's download button. It picks an action from the app's download record, or,
 * when there is no record, from the installed-software state: stop, resume, install, start an
 * update, or open the app. The record comes from the DownloadManager queue, falling back to a
 * saved package record kept by SoftWareUpdateManager. Callers supply it through a constructor or a
 * setDownloadListenerInfo overload, and the list adapter rebinds it on every row draw. New
 * downloads first pass network, data-limit and storage checks, then send a tracking record and may
 * play a flying-icon animation once setAnimationViewInfo has given an icon and an anchor view.
 * When isSameSign reports false, a dialog asks the user before updating.
 */
package com.obtatec.aora.market.gui.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.integral.util.PortraitUtil;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.SoftWareUpdateManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.download.view.DownloadAnimationLayout;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.util.Util;

import java.io.File;

/**
 * 
 * 针对Listview下载的下载按钮所绑定的事件
 * 
 */
public class DownloadOnClickListener implements View.OnClickListener {

    private Context              context                                  = null;
    private DownloadInfo info           = null;
    private DownloadManager manager            = null;
    private OnAddDownloadClickListener onAddDownloadClickListener       = null;
    private AppInfo              appInfo                            = null;
    private SoftwareManager      softwareManager                            = null;
    private View                 animationView                              = null;
    /**
     * Starts as the empty string, so startDownloadAnimation does nothing until
     * setAnimationViewInfo is called.
     */
    private String                iconUrl                                   = "";
    /**
     * Stays null unless a two-argument setDownloadListenerInfo overload sets it;
     * sentDataCollection writes its action into it.
     */
    private DataCollectInfo 	datainfo								= null;
    
    /**
     * 
     * DownloadOnClickListener构造函数
     * 
     * @param context 上下文
     */
    public DownloadOnClickListener(Context context) {
        this.context = context;
        // Without inits, manager and softwareManager stay null and every click path that uses them
        // would fail.
        inits();
    }

    public DownloadOnClickListener(Context context, DownloadInfo info) {
        this.info = info;
        this.context = context;
        if(this.info==null && appInfo!=null){
        	this.info=SoftWareUpdateManager.getInstance().checkHadDownloadAPkFile(appInfo.getPackageName());
        }
        inits();
    }
    
    public DownloadOnClickListener(Context context, AppInfo appInfo){
    	this.context = context;
        // inits must run before queryDownload, because that call goes through manager.
        inits();
        // The live queue entry wins. The saved package record is used only when the queue has none
        // for this package.
        this.info=manager.queryDownload(appInfo.getPackageName());
        if(this.info==null){
        	this.info=SoftWareUpdateManager.getInstance().checkHadDownloadAPkFile(appInfo.getPackageName());
        }
        this.appInfo=appInfo;
    }
    
    /**
     * Both fields point to shared singletons, so every listener instance acts on the same download
     * queue and software state.
     */
    private void inits(){
    	manager = DownloadManager.shareInstance();
        softwareManager = SoftwareManager.getInstace();
    }
    /**
     * 设置OnAddDownloadClickListener
     */
    public void setOnAddDownloadClickListener(OnAddDownloadClickListener onAddDownloadClickListener) {
        this.onAddDownloadClickListener = onAddDownloadClickListener;
    }
    /**
     * 
     * 依赖外部的DownloadInfo
     * 
     * @param info
     *            DownloadInfo
     */
    public void setDownloadListenerInfo(DownloadInfo info) {
        // A null record makes onClick look the record up again through appInfo on the next tap.
        this.info = info;
        if(this.info==null){
        	SoftWareUpdateManager.getInstance().checkHadDownloadAPkFile(appInfo.getPackageName());
        }
    }
    public void setDownloadListenerInfo(DownloadInfo info,DataCollectInfo datainfo) {
        this.info = info;
        this.datainfo=datainfo;
        if(this.info==null){
        	SoftWareUpdateManager.getInstance().checkHadDownloadAPkFile(appInfo.getPackageName());
        }
    }
    public void setDownloadListenerInfo(AppInfo appInfo,DataCollectInfo datainfo){
    	this.appInfo=appInfo;
    	this.datainfo=datainfo;
        // Uses the same lookup order as the AppInfo constructor: the queue first, then the saved
        // record.
        this.info=manager.queryDownload(appInfo.getPackageName());
        if(this.info==null){
        	this.info=SoftWareUpdateManager.getInstance().checkHadDownloadAPkFile(appInfo.getPackageName());
        }
    }
    /**
     * 
     * 点击事件的触发方法
     * 
     */
    @Override
    public void onClick(View v) {
    	// A second tap within the fast-double-click window is dropped, so a quick double tap
    	// cannot both start and stop a download.
    	if(PortraitUtil.isFastDoubleClick()){
			return;
		}
        // While no record is bound, every tap retries the saved-record lookup, so a package saved
        // after binding is still found.
        if(info==null){
        	info=SoftWareUpdateManager.getInstance().checkHadDownloadAPkFile(appInfo.getPackageName());
        }
        if (info == null) {
            setOnClickWhenNoDownload(appInfo);
        } else {
            // State 0 does nothing. State 3 installs unless an install of the package is already
            // running. State 1 stops the download. States 4 and 2 re-queue the record after the
            // checks below.
            switch (info.getState()) {
                case 0:
                    break;
                case 3:
                    if (!softwareManager.isInstalling(info.getPackageName())) {
                        DLog.v("button install " + "下載按鈕用户点击安装" + info.getPackageName()+ "---" + info.getName());
                        softwareManager.installApp(DownloadManager.shareInstance(),info);
                    }
                    break;
                case 1:
                    manager.stopDownload(info);
                    break;
                case 4:
                case 2:
                	// Runs in order and short-circuits: first a network check, then the data-limit
                	// check with the record's size, then the storage check. The record is
                	// re-queued only if all three pass.
                	if (Util.checkNetworkValid(context)&& Util.checkGprslimt(context,info.getSize(), info)) {
                		if(Util.checkMemorySize(context, info)){
                			// The saved record for the package is removed before the download is
                			// queued again.
                			SoftWareUpdateManager.getInstance().deleteDownloadInfo(info.getPackageName());
                			manager.addDownload(info);
                		}
                	}
                    break;
            }
        }
    }

    /**
     * 设置没有downloadinfo时的onclick方法
     * 
     * @param appinfo
     *            当前点击的appinfo
     */
    private void setOnClickWhenNoDownload(AppInfo appinfo) {
        switch (softwareManager.getSoftwareCurStateByPackageName(appinfo.getPackageName())) {
            case 1:// 需要升级
                if (Util.checkNetworkValid(context)&& Util.checkGprslimt(context,appinfo.getUpdateSoftSize(), appinfo.toDownloadInfo())) {
                	if(Util.checkMemorySize(context, appinfo.toDownloadInfo())){
                		manager.addDownload(appinfo.toDownloadInfo());
                		sentDataCollection();
                		startDownloadAnimation();
                	}
                }
                // The callback fires even when a check fails and nothing was queued.
                if (onAddDownloadClickListener != null) {
                    onAddDownloadClickListener.onAddDownloadClick(appinfo);
                }
                break;
            case 3:// 需要安装
            	
            	// A saved record whose file still exists is installed directly. If the file is
            	// gone, the record is dropped and the update is downloaded again.
            	final DownloadInfo	upgradeInfo = SoftWareUpdateManager.getInstance().checkHadDownloadAPkFile(appinfo.getPackageName());
            	if(upgradeInfo!=null){
            		if(new File(upgradeInfo.getPath()).exists()){
	            		softwareManager.installApp(DownloadManager.shareInstance(),
	                            upgradeInfo);
            		}else{
            			SoftWareUpdateManager.getInstance().deleteDownloadInfo(upgradeInfo.getPackageName());
            			 if (Util.checkNetworkValid(context)&& Util.checkGprslimt(context,appinfo.getUpdateSoftSize(), appinfo.toDownloadInfo())) {
                         	if(Util.checkMemorySize(context, appinfo.toDownloadInfo())){
                         		// When the update entry reports isSameSign false, only the dialog
                         		// is shown, and any download waits for the user's choice.
                         		// Otherwise the update's DownloadInfo from softwareManager is
                         		// queued.
                         		if (softwareManager.getUpdate_softwaresMap().get(appinfo.getPackageName()) != null
                            		&& !softwareManager.getUpdate_softwaresMap().get(appinfo.getPackageName()).isSameSign()) {
                            		showDialog();
                            	}else{
                            		SoftWareUpdateManager.getInstance().deleteDownloadInfo(appinfo.getPackageName());
                                    manager.addDownload(softwareManager.getDownloadInfoByPackageName(appinfo.getPackageName()));
                                    sentDataCollection();
	                         		startDownloadAnimation();
                            		}
                         		}
                         	}
                        	if (onAddDownloadClickListener != null) {
                        		onAddDownloadClickListener.onAddDownloadClick(appinfo);
                        	}
            		}
            	}else{
            		// With no saved record, this runs the same steps as the missing-file case
            		// above.
            		SoftWareUpdateManager.getInstance().deleteDownloadInfo(appinfo.getPackageName());
            		 if (Util.checkNetworkValid(context)&& Util.checkGprslimt(context,appinfo.getUpdateSoftSize(), appinfo.toDownloadInfo())) {
                     	if(Util.checkMemorySize(context, appinfo.toDownloadInfo())){
                     		if (softwareManager.getUpdate_softwaresMap().get(appinfo.getPackageName()) != null
                        		&& !softwareManager.getUpdate_softwaresMap().get(appinfo.getPackageName()).isSameSign()) {
                        		showDialog();
                        	}else{
                        		SoftWareUpdateManager.getInstance().deleteDownloadInfo(appinfo.getPackageName());
                                manager.addDownload(softwareManager.getDownloadInfoByPackageName(appinfo.getPackageName()));
                                sentDataCollection();
                         		startDownloadAnimation();
                        		}
                     		}
                     	}
                    	if (onAddDownloadClickListener != null) {
                    		onAddDownloadClickListener.onAddDownloadClick(appinfo);
                    	}
            	}
                break;
            case 2:// 需要打开
                softwareManager.openSoftware(context, appinfo.getPackageName());
                break;
        }
    }
    
    /**
     * Reads both appInfo and datainfo, so both must be set before a download is started. A
     * non-zero vId sends action "12" with the update version and vid; zero sends action "13" with
     * the current version.
     */
    private void sentDataCollection(){
    	if(appInfo.getvId()!=0){
    		datainfo.setAction("12");
			DataCollectManager.addRecord(datainfo,
					"setup_flag", "0",
					"app_id", appInfo.getSoftId(),
				"cpversion", appInfo.getUpdateVersionName()+"",
				"vid",appInfo.getvId()+"");
    	}else{
			datainfo.setAction("13");
			DataCollectManager.addRecord(datainfo,
					"setup_flag", "0",
					"app_id", appInfo.getSoftId(),
					"cpversion", appInfo.getCurVersionName()+"");
    	}
    }
    
    /**
     * The left button marks the update as ignored. The right button queues the update and
     * uninstalls the installed app only when addDownload returned true. Tracking is then sent
     * whether or not the download was queued.
     */
    private void showDialog(){
    	final MarketFloateDialogBuilder builder = new MarketFloateDialogBuilder(context);
		builder.setMessage("你原有的【" + appInfo.getName() + "】与新版本不兼容，需卸载后重新安装，是否继续更新？");
		builder.setCancelable(true);
		final Dialog dialog = builder.crteate();
		builder.setLeftButton("忽略更新", new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	softwareManager.changeUpdateToIgnore(appInfo.getPackageName());
		    	dialog.dismiss();
		    }
		});
		builder.setRightButton("继续更新", new View.OnClickListener() {
		
		    @Override
		    public void onClick(View v) {
		    	dialog.dismiss();
		        boolean updateIns = manager.addDownload(softwareManager.getDownloadInfoByPackageName(appInfo.getPackageName()));
		    	if (updateIns) {
				    softwareManager.uninstallApk(appInfo.getPackageName());
				}
				sentDataCollection();
		    }
		});
		dialog.show();
    }

    /**
     * Runs on the anchor view's queue. It adds the animation layout to the window, starts the
     * flight from the anchor point, and removes the layout 1600 ms later unless it is already
     * detached. Any exception from addView or the animation is logged and dropped.
     */
    private class MyRunnadble implements Runnable{
        public DownloadAnimationLayout downloadAnimation;
		public WindowManager mWm;
		public WindowManager.LayoutParams mParams;
		public String iconUrl;
		public Point point;
		public MyRunnadble(String iconUrl,Point point,DownloadAnimationLayout downloadAnimation,WindowManager mWm,WindowManager.LayoutParams mParams){
			this.iconUrl=iconUrl;
			this.downloadAnimation=downloadAnimation;
			this.mWm=mWm;
			this.mParams=mParams;
			this.point=point;
		}
		@Override
		public void run() {
			try{
				mWm.addView(downloadAnimation, mParams);
		        downloadAnimation.startAnimation(context,iconUrl,point);
				animationView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!downloadAnimation.isDetached()){
							mWm.removeView(downloadAnimation);
						}
					}
				}, 1600);
			}catch(Exception e){
				DLog.e("DownloadListener", "MyRunnadble##run",e);
			}
		}
    }
    
    private void startDownloadAnimation(){
    	// Without an icon URL and an anchor view, nothing is shown. The context is then cast to
    	// Activity, so the listener must have been created with one.
    	if(iconUrl == null || iconUrl.equals("") || animationView == null){
    		return;
    	}
    	Activity activity = (Activity)context;
    	WindowManager mWm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        mParams.format = PixelFormat.RGBA_8888;// 效果为背景透明
        // Not focusable and not touch-modal, so the overlay never takes key focus and touches
        // outside it reach the windows below.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // An animation layout that has already been created is found by its view id 99999 and
        // reused; otherwise a new one is built below and given that id.
        DownloadAnimationLayout downloadAnimation = (DownloadAnimationLayout)(activity.getWindow().getDecorView().findViewById(99999));
    	if(downloadAnimation == null){
    		int[] location= new int[2];
        	// The flight starts at the anchor view's position within its window, read at the time
        	// of the tap.
        	animationView.getLocationInWindow(location);
        	Point point = new Point(location[0],location[1]);
        	downloadAnimation = new DownloadAnimationLayout(activity,point,iconUrl);
        	downloadAnimation.setId(99999);
        	MyRunnadble next = new MyRunnadble(iconUrl,point,downloadAnimation,mWm,mParams);
        	// The 250 ms delay comes before the layout is added to the window and the animation
        	// starts.
        	animationView.postDelayed(next, 250);
        }else{
        	int[] location= new int[2];
        	animationView.getLocationInWindow(location);
        	Point point = new Point(location[0],location[1]);
        	MyRunnadble next = new MyRunnadble(iconUrl,point,downloadAnimation,mWm,mParams);
        	animationView.postDelayed(next, 250);
        }
    }
    
    /**
     * 
     * 接口提供添加加入下载链表的方法
     * 
     */
    public static interface OnAddDownloadClickListener {
        /**
         * 点击添加下载
         * 
         * @param appInfo
         *            AppInfo
         */
        void onAddDownloadClick(AppInfo appInfo);
    }

    /**
     * Both values are needed before any download animation can play; without them
     * startDownloadAnimation returns at once.
     */
    public void setAnimationViewInfo(String iconUrl, ImageView animationView) {
    	this.animationView = animationView;
    	this.iconUrl = iconUrl;
    }
}

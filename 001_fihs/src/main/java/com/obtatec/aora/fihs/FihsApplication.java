/*
 * Base application that sets up push work only in a process whose name ends in ":service"; other
 * processes run just the parent's setup. In that process onCreate installs a logging crash handler
 * and loads the subclass's getPushProperties into Constants. It then reads MARKET_LOG to switch
 * logging on or off and initialises the message handler manager. Last it calls the onPushCreate
 * hook and resumes the push service.
 */
package com.obtatec.aora.fihs;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.aora.base.util.DLog;
import com.aora.base.util.DefaultExceptionHandler;
import com.base.log.BaseLog;
import com.obtatec.aora.fihs.controler.Constants;
import com.obtatec.aora.fihs.controler.Constants.Properties;
import com.obtatec.aora.fihs.fihs.MessageHandlerManager;
import com.jinli.c2u.Application;

import java.util.List;

/**
 * 推送服务的Application
 */
public abstract class FihsApplication extends Application {
    
	/**
	 * 获取当前进程名字，找不到时返回null
	 */
	public static String getCurProcessName(Context context) {
		// The pid is matched against the list of running processes. Null comes back when no entry
		// has this pid.
		int pid = android.os.Process.myPid();   
    	ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
    	List<RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
    	for (ActivityManager.RunningAppProcessInfo appProcess : processes) 	{           
    		if (appProcess.pid == pid) {               
    			return appProcess.processName;            
    		}          
    	}
    	return null;
	}
	
	/**
	 * 获取属性
	 */
	public abstract Properties getPushProperties();
	
    @Override
    public void onCreate() {
        super.onCreate(); 
        String processName = getCurProcessName(this);
        // A null name fails this check, so the push setup is skipped when the process can't be
        // found.
        if (processName != null && processName.endsWith(":service")) {
            Thread.setDefaultUncaughtExceptionHandler(new PushExceptionHandler(this));
	        // Constants must be filled before getProperty is read below. Boolean.parseBoolean is
	        // true only for "true" in any case, so a missing MARKET_LOG turns printing off.
	        Constants.init(this, getPushProperties());
	        //是否打印log
	        boolean isPrint = Boolean.parseBoolean(Constants.getProperty("MARKET_LOG"));
	        DLog.init("push_logs", isPrint);
	        DLog.setTAG("Aora_Push");
			BaseLog.setPrint(isPrint);
	        MessageHandlerManager.getInstance().init(getApplicationContext());
	        onPushCreate();
	        //继续启动PushService
	        super.resumePushService();
	          
            DLog.i("PushApplication#onCreate - push进程启动，processName=" + processName);
        }
    } 
    
    /** 当正在创建的进程名以":service"结尾才会调用 */
    public void onPushCreate() {}
    
    public static class PushExceptionHandler extends DefaultExceptionHandler {
        public PushExceptionHandler(Context ctx) {
            super(ctx);
        }
        
        /**
         * Uncaught exceptions in the push process are logged with the thread id and name.
         */
        protected void handleException(Thread thread, Throwable ex) {
            DLog.e("Application", "handleException#threadId=" + thread.getId() + ", threadName=" + thread.getName() + ", exception=", ex);
        }
    }
}

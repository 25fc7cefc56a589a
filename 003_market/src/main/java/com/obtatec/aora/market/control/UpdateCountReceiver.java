/*
 * Listens for connectivity-change broadcasts. When a connection comes up, it re-queues download
 * tasks with state 4 if the link is Wi-Fi, 3G or 4G, and runs the push-notification check unless a
 * build flag is set. On Wi-Fi it also shows an update notification once the stored interval has
 * passed, then starts the Wi-Fi auto-update with a flag saying whether this app is in the
 * foreground. `onReceive` sets `marketPreferences` first, and `promptUpdateNotification` depends
 * on that.
 */
package com.obtatec.aora.market.control;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.aora.base.util.DLog;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.market.Constants;
import com.obtatec.aora.market.util.Util;

import java.util.List;

public class UpdateCountReceiver extends BroadcastReceiver {
	
	/**
	 * Null until `onReceive` runs, and set again on every broadcast, so `promptUpdateNotification`
	 * only works when called from inside `onReceive`.
	 */
	private MarketPreferences marketPreferences;

	
  /**
   * Class codes returned by `getNetworkClass`. `onReceive` compares against the 3G and 4G values
   * only.
   */
  private int NETWORK_CLASS_2_G = 2;
  private int NETWORK_CLASS_3_G = 3;
  private int NETWORK_CLASS_4_G = 4;
  private  int NETWORK_CLASS_UNKNOWN = -1;
	
	
    /**
     * Maps a `TelephonyManager` network type to a generation code: for example
     * `NETWORK_TYPE_HSPAP` gives 3, `NETWORK_TYPE_LTE` gives 4, and any type not listed, including
     * `NETWORK_TYPE_UNKNOWN`, gives -1.
     */
    private int getNetworkClass(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:           
            case TelephonyManager.NETWORK_TYPE_IDEN:          
            	
                return NETWORK_CLASS_2_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:	           
            case TelephonyManager.NETWORK_TYPE_EHRPD:           
            case TelephonyManager.NETWORK_TYPE_HSPAP:           
                return NETWORK_CLASS_3_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            	return NETWORK_CLASS_4_G;
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }
	
	
	/**
	 * Shows the update notification, then stores the current time as the last prompt time that the
	 * daily and weekly checks in `onReceive` measure from.
	 */
	private void promptUpdateNotification(Context context) {
		DLog.v("UpdateCountReceiver", "showUpdateNotification");
			SoftwareManager.getInstace().showUpdateNotification2();
			marketPreferences.saveUpdteCpTime(System.currentTimeMillis());
	}
	

	  /**
	   * Only the single most recent task is requested. Returns null when the task list is null or empty.
	   */
	  public String getTopActivityName(Context context) {
          ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
          List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
          if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
              // `topActivity` of the first task, which is the one most recently active.
              ComponentName f = runningTaskInfos.get(0).topActivity;
              String topActivityClassName = f.getClassName();
              return topActivityClassName;
          }
          return null;
      }

	  /**
	   * Counts the app as in front when the top activity's class name starts with this package
	   * name; for example package "a.b" and class "a.b.MainActivity" give true. A null class name
	   * gives false.
	   */
	  public boolean isRunningForeground(Context context) {

          String packageName = context.getPackageName();

          String topActivityClassName = getTopActivityName(context);

          System.out.println("packageName=" + packageName + ",topActivityClassName=" + topActivityClassName);

          if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {

              DLog.i("janedoe", "当前在易用汇");
              return true;
          } else {
              DLog.i("janedoe", "当前不在易用汇");
              return false;
          }

      }
	  
	
	public void onReceive(Context context, Intent intent) {
		// Ignores any other action delivered to this receiver.
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			DLog.e("UpdateCountReceiver", "网络发生改变了!");
			// The `NetworkInfo` extra describes the connection that changed; `isConnected` decides
			// whether any work is done.
			NetworkInfo netInfo = (NetworkInfo)intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
			boolean hasNet = netInfo.isConnected();
			marketPreferences = MarketPreferences.getInstance(context);
			
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The class comes from the telephony type even on Wi-Fi, so the Wi-Fi case is checked
            // on its own through `netInfo.getType()`.
            int networkClass = getNetworkClass(mTelephonyManager.getNetworkType());  
            
            
			if (hasNet) {
				

		        // Wi-Fi passes whatever the class is; a mobile EDGE link (class 2) or an unlisted
		        // type (class -1) skips resuming downloads.
		        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI || networkClass == NETWORK_CLASS_3_G || networkClass == NETWORK_CLASS_4_G	) {
		            DLog.i("janedoe", "切换到Wifi、3G、4G网络 netType------->>>" + networkClass);

					DownloadManager dm = DownloadManager.shareInstance();
					List<DownloadInfo> downLoads = dm.getAllTaskInfo();
					// Only tasks in state 4 are handed back to the `DownloadManager`; tasks in
					// other states stay as they are.
					for (DownloadInfo info : downLoads) {
						// resume tasks in state 4
						if (info.getState() == 4) {
							dm.addDownload(info);
						}
					}
				}
			    // Runs on any connected network, mobile 2G included, unless the build flag is set.
			    if (!Constants.isGioneeVerison) {
			        NotificationPushManager.getInstance(context).checkForPushNotification(context);
			    }
			}
			if (hasNet) {
				// Update prompting and auto-update happen only on Wi-Fi.
				if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {//WIFI时自动升级
					int pType = marketPreferences.getUpdatePointType();
					// Type 0 waits 24 hours and type 1 waits 7 days between prompts; any other
					// value never prompts.
					switch (pType) {
					case 0://每天
						// `Math.abs` lets a stored time that lies ahead of the clock still count
						// as elapsed time; for example, a last prompt 25 hours ago gives 25h ≥
						// 24h, so the prompt shows.
						if (Math.abs(System.currentTimeMillis() - marketPreferences.getLastUpdteCpTime()) >= 24l * 60 * 60 * 1000) {
							promptUpdateNotification(context);
						}
						break;
					case 1:
						if (Math.abs(System.currentTimeMillis() - marketPreferences.getLastUpdteCpTime()) >= 7l * 24 * 60 * 60 * 1000) {
							promptUpdateNotification(context);
						}
						break;
					default:
						break;
					}
					
					// The auto-update runs either way; only the flag passed to
					// `Util.isWifiNetToAutoUpdata` differs with foreground state.
					if(!isRunningForeground(context)){
					    Util.isWifiNetToAutoUpdata(context, false);
					}else {
					    Util.isWifiNetToAutoUpdata(context, true);
				    }
				}
			}
			
			
		}	
	}
}

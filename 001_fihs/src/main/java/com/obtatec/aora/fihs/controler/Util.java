/*
 * Static helpers shared by the controller: device identifiers and URL query fragments for
 * requests, reads of the "controler_settings" preferences, and a network check. It also sends the
 * intents that start, stop, register or unregister the push service. Each identifier is
 * URL-encoded after a null is replaced by an empty string.
 */
package com.obtatec.aora.fihs.controler;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.aora.base.util.DLog;
import com.base.adapter.TelephoneManagerFactor;

import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Util of Controler for Push-SDK
 */
public class Util {
	
	/** Get IMSI of SIM */
	public static String getIMSI(Context context) {
		String imsi = TelephoneManagerFactor.getInstance(context).create().getSubscriberId();
		// URLEncoder.encode throws on null, hence the empty-string fallback; getIMEI and getModel
		// do the same.
		if (imsi == null) imsi = "";
		return URLEncoder.encode(imsi);
	}
	
	/** Get IMEI of device */
	public static String getIMEI(Context context) {
		String imei = TelephoneManagerFactor.getInstance(context).create().getDeviceId();
		if (imei == null) imei = "";
		return URLEncoder.encode(imei);
	}
	
	/** Get name of model */
	public static String getModel() {
		String model = Build.MODEL;
		if (model == null) model = "";
		return URLEncoder.encode(model);
	}
	
	/** Whether push service is enable */
	public static boolean getPushIsEnable(Context context) {
		SharedPreferences shared = context.getSharedPreferences("controler_settings", Context.MODE_PRIVATE);
		// The default of 1 means push counts as disabled until a 0 is stored.
		int pushSwitch = shared.getInt("push_switch", 1);
		if (pushSwitch == 0)
			return true;
		return false;
	}
	
	/** Get clientId which registered by phone */
	public static String getClientId(Context context) {
		SharedPreferences shared = context.getSharedPreferences("controler_settings", Context.MODE_PRIVATE);
		return shared.getString("clientId", "");
	}
	
	/** Check the delay day whether legal now */
	public static boolean checkDelayDay(Context ctx) {
		SharedPreferences shared = ctx.getSharedPreferences("controler_settings", Context.MODE_PRIVATE);
		// Hours are turned into milliseconds and compared with the time since first launch; only a
		// strictly greater offset passes. Example: delay_hour 24 gives 86,400,000 ms, so 25 hours
		// after first launch returns true and exactly 24 hours returns false. A missing
		// first_launch_time defaults to 0, making the offset the full current epoch time.
		long delayHour = shared.getLong("delay_hour", 0) * 3600 * 1000; 
		long firstLaunchTime = shared.getLong("first_launch_time", 0);
		long currentTime = System.currentTimeMillis();
		long offset = currentTime - firstLaunchTime;
		if (offset > delayHour)
			return true;
		return false;
	}
	
	/** Format date to string */
	public static String formatDate(Date d) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. The
		// pattern uses 24-hour time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        String dateStr = sdf.format(d);  
        return dateStr;  
	}
	
	/** Get network connection state */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as not connected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return false;
		}
		return ni.isConnected();
	}
	
	/** Get params string like "&mtype=name&imei=123456" */
	public static String getURLParamsForMtypeAndIMEI(Context context) {
		return "&mtype=" + getModel() + "&imei=" + getIMEI(context);
	}
	
	/** Get params string like "&imsi=abcdef" */
	public static String getURLParamsForIMSI(Context context) {
		return "&imsi=" + getIMSI(context);
	}
	
	/** Get channel file content */
	public static String getChannel(Context context) {
		String channel = null;
		try {
			InputStream in = context.getAssets().open("channel.ini");
    		// The whole asset is read in one call into a buffer sized by available(). Any
    		// exception, such as a missing file, falls back to channel "0".
    		int length = in.available();
    		byte[] buffer = new byte[length];
    		in.read(buffer);
    		in.close();
    		channel = new String(buffer);
    	} catch (Exception e) {
    		DLog.e("Util", "getChannel#exception=", e);
    		channel = "0";
    	}
    	return "&c=" + URLEncoder.encode(channel);
	}
	
	/** Start push service */
	public static void startPushService(Context context) {
		Intent service = new Intent("com.jinli.c2u.intent.START_PUSH_SERVICE");
		context.startService(service);	
	}
	
	/** Stop push service */
	public static void stopPushService(Context context) {
		// Stopping also goes through startService; only the action differs from the start request.
		Intent service = new Intent("com.jinli.c2u.intent.STOP_PUSH_SERVICE");
		context.startService(service);	
	}
	
	/** Send register intent to send registerMessage to process of service */
	public static void registerPush(Context context) {
		SharedPreferences shared = context.getSharedPreferences("controler_settings", Context.MODE_PRIVATE);
		Intent intent = new Intent("com.jinli.c2u.intent.REGISTER");
		// The PendingIntent wraps an empty broadcast intent and travels as the "app" extra with
		// the app id. clientId is added only when a non-empty one is stored, the same as in
		// unregisterPush.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
		intent.putExtra("app", sender); // op app
		intent.putExtra("appId", Constants.APPID); // op app id
		String clientId = shared.getString("clientId", "");
		if (!"".equals(clientId)) {
			intent.putExtra("clientId", clientId);
		}
		context.startService(intent);
	}
	
	/** Send unregister intent to send unregisterMessage to process of service */
	public static void unregisterPush(Context context) {
		SharedPreferences shared = context.getSharedPreferences("controler_settings", Context.MODE_PRIVATE);
		Intent intent = new Intent("com.jinli.c2u.intent.UNREGISTER");
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
		intent.putExtra("app", sender); // op app
		intent.putExtra("appId", Constants.APPID); // op app id
		String clientId = shared.getString("clientId", "");		
		if (!"".equals(clientId)) {
			intent.putExtra("clientId", clientId);
		}
		context.startService(intent);
	}
}

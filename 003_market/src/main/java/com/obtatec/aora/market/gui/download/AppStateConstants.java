/*
 * Maps raw state codes from three sources onto one range of app-state constants, 0 through 12, and
 * turns those constants into text, colors and drawables for the download views. The three sources
 * are download tasks, the software manager and the auto-installer. getAppStateText,
 * getAppStateTextColor and getDownloadState read string arrays that init loads, so init must run
 * before any of them. getAppStateTextColor1, the drawable helpers and getProgressBarColor need no
 * setup. showToastWhenInstallFailed turns install failure codes into a short toast.
 */
package com.obtatec.aora.market.gui.download;

import android.content.Context;
import android.widget.Toast;

import biz.AR;
import biz.AR;

import com.aora.base.util.DLog;

public class AppStateConstants {
	
	private static final String Tag = "StateConstants";
	
	/**
	 * Values 0 to 12 also serve as indexes into the arrays loaded in init. The download states 0
	 * to 4 equal the raw download codes that getAppState passes straight through.
	 */
	public static final int APP_DOWNLOAD_STATE_WAIT = 0;
	public static final int APP_DOWNLOAD_STATE_DOWNLOADING = 1;
	public static final int APP_DOWNLOAD_STATE_STOP = 2;
	public static final int APP_DOWNLOAD_STATE_FINISH = 3;
	public static final int APP_DOWNLOAD_STATE_ERROR = 4;
	
	public static final int APP_AUTO_INSTALL_BEING = 5;
	public static final int APP_AUTO_INSTALL_START_FAILED = 6;
	public static final int APP_AUTO_INSTALL_SUCCESS = 7;
	public static final int APP_AUTO_INSTALL_FAILED = 8;
	public static final int APP_AUTO_INSTALL_FAILED_INSUFFICIENT_STORAGE = 9;
	
	public static final int APP_NO_INSTALL = 10;//安装
	public static final int APP_INSTALLED = 11;//已经安装成功
	public static final int APP_UPDATE = 12;//更新
	
	public static String[] appStrings;
	public static String[] appStringsColors;
	public static String[] downloadStrings;
	
	public static final int TYPE_DOWNLOAD = 1000;
	public static final int TYPE_SOFTMANAGER = 1001;
	public static final int TYPE_INSTALL = 1002;
	
	/**
	 * Picks a code table by fromType, then translates state; for example (TYPE_INSTALL, -4) gives
	 * 9. Any unlisted source or code, such as download state 5 or installer code -1, falls through
	 * the break to 10, the same value as APP_NO_INSTALL.
	 */
	public static int getAppState(int fromType,int state){		
			switch(fromType){
			case TYPE_SOFTMANAGER:	
				switch(state){
					case 1:
						return APP_NO_INSTALL;
					case 2:
						return APP_INSTALLED;		
					case 3:
						return APP_UPDATE;
				}
				break;				
			case TYPE_DOWNLOAD:
				switch(state){
				case 0:
					return APP_DOWNLOAD_STATE_WAIT;
				case 1:
					return APP_DOWNLOAD_STATE_DOWNLOADING;
				case 2:
					return APP_DOWNLOAD_STATE_STOP;
				case 3:
					return APP_DOWNLOAD_STATE_FINISH;
				case 4:
					return APP_DOWNLOAD_STATE_ERROR;
				}
				break;
			case TYPE_INSTALL:
				switch(state){
				 case 0:
					 return APP_AUTO_INSTALL_BEING;
				 case 2:
					 return APP_AUTO_INSTALL_SUCCESS;
				 case -4:
					 return APP_AUTO_INSTALL_FAILED_INSUFFICIENT_STORAGE;
				 case 1:
					 return APP_AUTO_INSTALL_START_FAILED;
				 case 3:
					 return APP_AUTO_INSTALL_FAILED;
				}
				break;
			}
		return 10;  
	}
	
	
	
	/**
	 * Indexes the array directly by state. A value outside the array throws
	 * ArrayIndexOutOfBoundsException, and a call before init throws NullPointerException.
	 */
	public static String getAppStateText(int state){
		return  appStrings[state];
	}
	
	public static String getAppStateTextColor(int state){
		return appStringsColors[state];
	}
	
	/**
	 * APP_DOWNLOAD_STATE_WAIT and APP_AUTO_INSTALL_BEING are not listed, so they reach default and
	 * get the stop drawable.
	 */
	public static int getAppStateProgressDrawable(int state){
		switch(state){
		case APP_DOWNLOAD_STATE_DOWNLOADING:
		case APP_DOWNLOAD_STATE_FINISH:
		case APP_AUTO_INSTALL_START_FAILED:	
		case APP_AUTO_INSTALL_FAILED:
		case APP_AUTO_INSTALL_FAILED_INSUFFICIENT_STORAGE:
			
			return AR.drawable.progress_horizontal;
		case APP_DOWNLOAD_STATE_STOP:
		case APP_DOWNLOAD_STATE_ERROR:	
		default:
			return  AR.drawable.progress_horizontal_stop;
		}
	}
	
	/**
	 * Only APP_DOWNLOAD_STATE_STOP gets the gray background; every other value, known or not, gets
	 * the green one.
	 */
	public static int getAppStateBackgroundResource(int state){		
		switch(state){
		case APP_DOWNLOAD_STATE_STOP:
			return AR.drawable.download_gray;
		default:
			return AR.drawable.download_green;
	
	}
}
	
	public static void init(Context context) {
		appStrings = context.getResources().getStringArray(AR.array.download_state);
		appStringsColors = context.getResources().getStringArray(AR.array.app_state_colors);
		downloadStrings = context.getResources().getStringArray(AR.array.downloadstate);
	}
	
	/**
	 * Only APP_DOWNLOAD_STATE_STOP maps to the second color string; all other states and unknown
	 * values get the first.
	 */
	public static String getAppStateTextColor1(int state) {
		switch (state) {
		case APP_DOWNLOAD_STATE_WAIT:
		case APP_DOWNLOAD_STATE_DOWNLOADING:
		case APP_DOWNLOAD_STATE_FINISH:
		case APP_DOWNLOAD_STATE_ERROR:
		case APP_AUTO_INSTALL_BEING:
		case APP_AUTO_INSTALL_START_FAILED:
		case APP_AUTO_INSTALL_SUCCESS:
		case APP_AUTO_INSTALL_FAILED:
		case APP_AUTO_INSTALL_FAILED_INSUFFICIENT_STORAGE:
		case APP_NO_INSTALL:
		case APP_INSTALLED:
		case APP_UPDATE:
			return "#519d35";
		case APP_DOWNLOAD_STATE_STOP:
			return "#9c9c9c";
		default:
			return "#519d35";
		}
	}
	
	public static String getDownloadState(int state) {
		return downloadStrings[state];
	}
	
	/**
	 * Takes raw download codes: only 2 and 4 return false, while 0, 1, 3 and any other value
	 * return true.
	 */
	public static Boolean getProgressBarColor(int state) {
		switch (state) {
		case 1:
		case 3:
		case 0:
			return  true;
		case 4:
		case 2:
			
			return false;
		default:
			return true;
		}
	}
	
	/**
	 * 安装失败提示
	 * 
	 * @param context
	 * @param errorCode
	 */
	public static void showToastWhenInstallFailed(Context context,
			int errorCode) {
		// Only codes 1, -4 and 3 produce a message; for any other code showText stays null and no
		// toast is shown. These are the same codes that getAppState's TYPE_INSTALL branch maps to
		// failure states.
		String showText = null;
		switch (errorCode) {
		case 1:
			showText = "软件包不完整，请重新下载！";
			break;
		case -4:
			showText = "手机/sd卡空间不足，自动安装失败";
			break;
		case 3:
			showText = "自动安装失败";
			break;
		}
		if (showText != null) {
			DLog.d(Tag, "---showToastWhenInstallFailed---showText  =" + showText);
			Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
		}
	
	}
}

package com.obtatec.aora.integral.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class GoIntegralSharePreference {
	Context context;

	public final static String KEY_SP_NAME = "com.obtatec.aora.market.integral.GoIntegralHeaderView.SPNAME";
	public final static String KEY_NOW_POINT = "NOW_POINT";

	public final static String KEY_INTEGRAL_HELP = "integral_help_willShow";
	
	private static final String INTEGRAL_FAIL = "integral_fail_1024";
	private static final String INTEGRAL_FAIL2 = "integral_fail_2048";
	private static final String TAG_SAVE_ICON2_SDCARD11 = "TSIS";
	private static final String FRISTINSTALL = "fristinstall";


	public GoIntegralSharePreference(Context context){
		this.context = context;
	}
	
	public SharedPreferences getSharePreference() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public int getIntegral() {
		return getSharePreference().getInt(KEY_NOW_POINT, 0);
	}

	public boolean saveIntegral(int integral) {
		Editor editor = getSharePreference().edit();
		editor.putInt(KEY_NOW_POINT, integral);
		boolean isSuccess = editor.commit();
		return isSuccess;
	}

	public boolean getIntegralShow() {
		return getSharePreference().getBoolean(KEY_INTEGRAL_HELP, true);
	}

	public boolean setIntegralShow(boolean b) {
		Editor editor = getSharePreference().edit();
		editor.putBoolean(KEY_INTEGRAL_HELP, b);
		return editor.commit();
	}

	public String getIntegralAlReadyDown() {
		return getSharePreference().getString(INTEGRAL_FAIL, "");
	}

	public boolean setIntegralAlReadyDown(String s) {
		Editor editor = getSharePreference().edit();
		editor.putString(INTEGRAL_FAIL, s);
		return editor.commit();
	}

	public String getIntegralFail() {
		return getSharePreference().getString(INTEGRAL_FAIL2, "");
	}

	public boolean setIntegralFail(String s) {
		Editor editor = getSharePreference().edit();
		editor.putString(INTEGRAL_FAIL2, s);
		return editor.commit();
	}

	public boolean setSaveIcon2SD(boolean b) {
		Editor editor = getSharePreference().edit();
		editor.putBoolean(TAG_SAVE_ICON2_SDCARD11, b);
		return editor.commit();
	}

	public boolean isSaveIcon2SD() {
		return getSharePreference().getBoolean(TAG_SAVE_ICON2_SDCARD11, true);
	}
	
}

package com.obtatec.aora.market.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtatec.aora.market.gui.main.MainNewActivity;

/**
 * 换肤后重启主界面（清除其上的界面并重新创建）
 */
public class RestartMainReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent main = new Intent(context, MainNewActivity.class);
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(main);
	}
}

package com.obtatec.aora.fihs.fihs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aora.base.util.DLog;
import com.obtatec.aora.fihs.controler.ControlerService;

/**
 * Receives the hourly alarm of ControlerReceiver and starts the controller.
 */
public class CountBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION_FIRST = "com.obtatec.aora.fihs.fihs.CountBroadcastReceiver.first";

	@Override
	public void onReceive(Context context, Intent intent) {
		DLog.i("CountBroadcastReceiver", "onReceive - action=" + intent.getAction());
		if (ACTION_FIRST.equals(intent.getAction())) {
			context.startService(new Intent(context, ControlerService.class));
		}
	}
}

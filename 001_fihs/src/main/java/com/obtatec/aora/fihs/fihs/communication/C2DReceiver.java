/*
 * Logs each received broadcast and hands it to FihsConnectionManager.dispatchMessage.
 */
package com.obtatec.aora.fihs.fihs.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aora.base.util.DLog;

public class C2DReceiver extends BroadcastReceiver {

	public static final String TAG = "C2DReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		DLog.i(TAG, "onReceive -  action:" + intent.getAction());
		// The application context is passed because it may be held until the binding completes.
		FihsConnectionManager.getInstance().dispatchMessage(
				context.getApplicationContext(), intent);
	}
}

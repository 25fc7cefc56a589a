package com.obtatec.aora.fihs.fihs;

import android.content.Context;
import android.content.SharedPreferences;

import com.aora.base.util.DLog;
import com.base.net.HttpNet;
import com.base.net.INet;
import com.base.net.NetListenerAdapter;
import com.obtatec.aora.fihs.controler.Constants;
import com.obtatec.aora.fihs.controler.Util;

import java.net.URLEncoder;

public class FihsUtil {
	private static final String TAG = "FihsUtil";

	/** Only real message ids (> 0) are kept for de-duplication */
	public static boolean checkMsgId(int msgId) {
		return msgId > 0;
	}

	/** Reports the clientId to the controller server; marks "clientid_report" when it arrived */
	public static void reportClientIdByRegister(Context context, String clientId, String extra) {
		final SharedPreferences shared = context.getSharedPreferences("controler_settings", Context.MODE_PRIVATE);
		shared.edit().putBoolean("clientid_report", false).commit();
		if (clientId == null || "".equals(clientId) || Constants.CONTROLER_CONFIG_URL == null) {
			return;
		}
		String url = Constants.CONTROLER_CONFIG_URL + "&clientid=" + URLEncoder.encode(clientId) + "&appid="
				+ URLEncoder.encode(Constants.APPID) + Util.getURLParamsForMtypeAndIMEI(context)
				+ Util.getURLParamsForIMSI(context) + Util.getChannel(context);
		if (extra != null && !"".equals(extra)) {
			url += "&ext=" + URLEncoder.encode(extra);
		}
		DLog.i(TAG, "reportClientIdByRegister - url:" + url);
		HttpNet net = new HttpNet(context);
		net.setURL(url);
		net.setKeyWord(null);
		net.setMethod("POST");
		net.setHeader("aoratec", "aoratec");
		net.addListenser(new NetListenerAdapter() {
			public void ConnectFaild(long id, int errorCode) {
				DLog.i(TAG, "reportClientIdByRegister - failed, errorCode:" + errorCode);
			}

			public void ConnectFinish(INet net) {
				shared.edit().putBoolean("clientid_report", true).commit();
				DLog.i(TAG, "reportClientIdByRegister - done");
			}
		});
		net.start();
	}
}

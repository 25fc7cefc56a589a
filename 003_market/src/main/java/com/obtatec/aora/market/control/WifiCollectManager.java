package com.obtatec.aora.market.control;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.aora.base.util.DLog;

/**
 * 统计当前连接的WIFI（SSID、BSSID），同一热点每次运行只记一次
 */
public class WifiCollectManager {
	private static String lastBssid = null;

	public static void wificollect(Context c) {
		try {
			WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wm == null || !wm.isWifiEnabled()) {
				return;
			}
			WifiInfo info = wm.getConnectionInfo();
			if (info == null || info.getBSSID() == null || info.getBSSID().equals(lastBssid)) {
				return;
			}
			lastBssid = info.getBSSID();
			DataCollectManager.addRecord(null, "wifi_ssid", String.valueOf(info.getSSID()),
					"wifi_bssid", lastBssid, "wifi_rssi", String.valueOf(info.getRssi()));
		} catch (Exception e) {
			DLog.e("WifiCollectManager", "wificollect()#", e);
		}
	}
}

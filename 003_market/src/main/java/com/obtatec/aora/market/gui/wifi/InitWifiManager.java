package com.obtatec.aora.market.gui.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.Toast;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.DataCollectManager;

/**
 * 免费WIFI：记录点击，打开WIFI并进入WIFI列表供连接
 */
public class InitWifiManager {
	private static InitWifiManager instance;

	public static synchronized InitWifiManager getInstance() {
		if (instance == null) {
			instance = new InitWifiManager();
		}
		return instance;
	}

	public void initWifi(Context c, DataCollectInfo info) {
		DataCollectManager.addRecord(info);
		try {
			WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (!wm.isWifiEnabled()) {
				wm.setWifiEnabled(true);
				Toast.makeText(c, "正在打开WIFI，请选择免费热点连接", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			DLog.e("InitWifiManager", "initWifi()#", e);
		}
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			c.startActivity(intent);
		} catch (Exception e) {
			DLog.e("InitWifiManager", "initWifi()#no wifi settings", e);
		}
	}
}

package com.obtatec.aora.market;

import android.content.Intent;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.HttpRequest;
import com.aora.base.util.DLog;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.fihs.FihsApplication;
import com.obtatec.aora.fihs.controler.Constants.Properties;
import com.obtatec.aora.fihs.controler.ControlerReceiver;
import com.obtatec.aora.fihs.controler.ControlerService;
import com.obtatec.aora.integral.net.IntegralBaseNet;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.control.MarketSkinManager;
import com.obtatec.aora.market.control.SoftWareUpdateManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.control.UpdateManager;
import com.obtatec.aora.market.net.LocalSearchNet;
import com.obtatec.aora.market.util.MarketAsyncTask;
import com.obtatec.aora.market.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 应用市场的Application：设置读自assets/market.properties；推送进程由FihsApplication初始化，主进程在此初始化各模块
 */
public class MarketApplication extends FihsApplication {
	private Properties settings;

	@Override
	public Properties getPushProperties() {
		if (settings == null) {
			settings = new Properties();
			try {
				InputStream in = getAssets().open("market.properties");
				settings.load(in);
				in.close();
			} catch (Exception e) {
				DLog.e("MarketApplication", "getPushProperties#", e);
			}
		}
		return settings;
	}

	/** 设置中以逗号分隔的服务器地址 */
	private ArrayList<String> getAddrs(String key) {
		return new ArrayList<String>(Arrays.asList(getPushProperties().getProperty(key, "").split(",")));
	}

	/** 网址是否在设置中的市场服务器上（其他应用传入的网页只在此时加载） */
	public boolean isMarketUrl(String url) {
		for (String addr : getAddrs("MARKET_SERVER")) {
			if (Util.isSameHost(url, addr)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		String processName = getCurProcessName(this);
		if (processName != null && processName.endsWith(":service")) {
			return;
		}
		DLog.init("market_logs", Boolean.parseBoolean(getPushProperties().getProperty("MARKET_LOG")));
		DataCollectUtil.init(this);
		HttpRequest.setDefaultHttpRequest(new HttpRequest(getAddrs("MARKET_SERVER")));
		IntegralBaseNet.init(getAddrs("INTEGRAL_SERVER"));
		Constants.canAutoInstall = Constants.checkInstallPermission(this);
		ImageLoaderManager.getInstance().init(this);
		DownloadManager.shareInstance().init(this, "download.db", "aoramarket/download");
		MarketSkinManager.getInstance().init(this);
		SoftWareUpdateManager.getInstance().init(this);
		SoftwareManager.getInstace().init(this);
		SoftwareManager.getInstace().initAll();
		UpdateManager.getInstance().init(this);
		startService(new Intent(this, ControlerService.class));
		ControlerReceiver.runControlerMonitor(this);
		new MarketAsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return LocalSearchNet.getLocalSearchData(MarketApplication.this);
			}
		}.doExecutor();
	}
}

package com.obtatec.aora.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import biz.AR;

import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.gui.main.MainNewActivity;
import com.obtatec.aora.market.module.LoginInfo;
import com.obtatec.aora.market.module.RecommendAdInfo;
import com.obtatec.aora.market.net.MarketLoginNet;
import com.obtatec.aora.market.util.MarketAsyncTask;

/**
 * 启动页：登录应用市场（渠道号），有闪屏广告时显示2秒，然后进入主页
 */
public class GoApkLoginAndRegister extends Activity {
	/** 市场界面是否在运行（本进程内启动过市场） */
	public static boolean isMarketRunning = false;
	private static final long SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isMarketRunning = true;
		setContentView(AR.layout.go_apk_splash);
		final ImageView splash = (ImageView) findViewById(AR.id.go_apk_splash_img);
		new MarketAsyncTask<Void, Void, RecommendAdInfo>() {
			@Override
			protected RecommendAdInfo doInBackground(Void... params) {
				LoginInfo login = MarketLoginNet.getLogin();
				DLog.i("GoApkLoginAndRegister", "market login session=" + (login == null ? null : login.session));
				return MarketLoginNet.getSplash();
			}

			@Override
			protected void onPostExecute(RecommendAdInfo info) {
				if (info != null && info.getUrl() != null && info.getUrl().length() > 0) {
					ImageLoaderManager.getInstance().displayImage(info.getUrl(), splash,
							ImageLoaderManager.getInstance().getImageLoaderOptions());
					splash.postDelayed(new Runnable() {
						@Override
						public void run() {
							goMain();
						}
					}, SPLASH_TIME);
				} else {
					goMain();
				}
			}
		}.doExecutor();
	}

	private void goMain() {
		Intent intent = new Intent(this, MainNewActivity.class);
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		startActivity(intent);
		finish();
	}
}

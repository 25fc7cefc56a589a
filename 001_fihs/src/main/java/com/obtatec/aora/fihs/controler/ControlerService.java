/*
 * Short-lived service that fetches the controller config, applies it to the push state in
 * "controler_settings", and stops itself. onCreate takes a partial wake lock and records the first
 * launch. onStartCommand starts ControlerConfigClient, whose result comes back through handler to
 * handleResult. handleResult applies the config through handleConfig, then calls stopSelf so
 * onDestroy releases the wake lock. A push_switch of 0 means push on and 1 means off.
 */
package com.obtatec.aora.fihs.controler;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.aora.base.util.DLog;
import com.obtatec.aora.fihs.fihs.FihsMessage;
import com.obtatec.aora.fihs.fihs.FihsUtil;
import com.obtatec.aora.fihs.fihs.MessageHandlerManager;
import com.obtatec.aora.fihs.fihs.MessageHandlerService;
import com.obtatec.aora.fihs.fihs.communication.FihsConnectionManager;

/**
 *	The controler service for Push. 
 */
public class ControlerService extends Service {
	private static final String TAG = "ControlerService";
	private SharedPreferences shared;
	private PowerManager.WakeLock wakeLock;
	
	/**
	 * Only the first run writes first_launch_time, the base for Util.checkDelayDay. It also sets
	 * both push_switch and push_connected to 1 (off).
	 */
	private void firstLaunch() {
		if (!shared.contains("first_launch_time")) {
			DLog.i("DEBUG", "控制器 - 首次运行控制器");
			Editor ed = shared.edit();
			ed.putLong("first_launch_time", System.currentTimeMillis());
			ed.putInt("push_switch", 1);
			ed.putInt("push_connected", 1);
			ed.commit();
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		DLog.i(TAG, "onCreate()");
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		wakeLock.acquire();
		shared = getSharedPreferences("controler_settings", Context.MODE_PRIVATE);
		firstLaunch();
	}

	/**
	 * The no-argument constructor binds it to the looper of the thread that builds the service,
	 * the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			handleResult(msg);
		}
	};
	
	/**
	 * pullcontent is dispatched first; a failure there is logged and does not stop the switch
	 * handling. delay_hour is committed before the switch checks, so checkDelayDay below already
	 * sees the new value.
	 */
	private void handleConfig(ConfigInfo config) {
		DLog.i("DEBUG", "控制器 - 获取控制器配置文件 成功，配置文件：" + config);
		DLog.i(TAG, "handleMessage - config:" + config);
		if (config.pullcontent != null && !config.pullcontent.equals("")) { // 拉取到附加信息，则分发消息。
			try {
				FihsMessage fihsMessage = MessageHandlerService.parseMessage(config.pullcontent);
				MessageHandlerManager.getInstance().getMessageHandler().dispatchMessage(fihsMessage);
			} catch (Exception e) {
				DLog.e(TAG, e.toString(), e);
			}
		}
		Editor ed = shared.edit();
		ed.putLong("delay_hour", config.delayHour);
		ed.commit();
		int pushSwitch = shared.getInt("push_switch", 1);
		DLog.i(TAG, "handleMessage - pushSwitch:" + pushSwitch);
		// When server and stored switch agree but push_connected differs, push is started and
		// registered again (0) or unregistered (1). When all three agree and push is connected, a
		// clientId not yet reported is reported and the service is bound.
		if (config.pushSwitch == pushSwitch){ // pushSwitch与Push服务连接状态以及上报clientId
			int pushConnected = shared.getInt("push_connected", 1);
			DLog.i(TAG, "handleMessage - pushConnected:" + pushConnected);
			if (pushSwitch != pushConnected) {
				if (pushSwitch == 0) {
					Util.startPushService(getBaseContext());
					Util.registerPush(getBaseContext());
					DLog.i("DEBUG", "控制器 - 检测push服务不正常，正在开启Push...........");
				} else if (pushSwitch == 1) {
					Util.unregisterPush(getBaseContext());
					DLog.i("DEBUG", "控制器 - 检测push服务不正常，正在关闭Push...........");
				}
			} else {
				boolean clientidCheck = shared.getBoolean("clientid_report", false);
				if (pushConnected == 0) {
					if (!clientidCheck) {
						DLog.i("DEBUG", "控制器 - 检测到上次clientId上报失败，正在上报clientId...........");
						String clientId = shared.getString("clientId", "");
						FihsUtil.reportClientIdByRegister(getBaseContext(), clientId, "");
					}
					DLog.i("DEBUG", "控制器 - 绑定push service");
					FihsConnectionManager.getInstance().bindAidlService(getBaseContext());
				}
			}
		} else { // pushSwitch不一致
			// Switching on waits until the delay since first launch has passed. Meanwhile
			// push_switch stays unchanged, so the check repeats on the next run; switching off
			// applies at once. Example: delayHour 24 with first launch 20 hours ago keeps push
			// off.
			if (config.pushSwitch == 0) { 
				// 超过延迟时间后才开启push
				if (Util.checkDelayDay(getBaseContext())) {
					ed.putInt("push_switch", config.pushSwitch); 
					ed.commit();
					Util.startPushService(getBaseContext());
					Util.registerPush(getBaseContext());
					DLog.i("DEBUG", "控制器 - 正在开启Push...........");
				}
			} else if (config.pushSwitch == 1) {
				ed.putInt("push_switch", config.pushSwitch); 
				ed.commit();
				FihsConnectionManager.getInstance().unbindAidlService(getBaseContext());
				Util.unregisterPush(getBaseContext());
				DLog.i("DEBUG", "控制器 - 正在关闭Push...........");
			}
		}
	}
	
	/**
	 * Message 0 carries a ConfigInfo and 1 means failure; an exception while applying the config
	 * is only logged. In both cases stopSelf runs last.
	 */
	private void handleResult(Message msg) {
		switch (msg.what) {
		case 0: // successful
			try {
				ConfigInfo config = (ConfigInfo) msg.obj;
				handleConfig(config); 
			} catch (Exception e) {
				DLog.w(TAG, e.toString(), e);
			}
			break;
		case 1: // failed
			DLog.i("DEBUG", "控制器 - 获取控制器配置文件 失败");
			DLog.w(TAG, "handleMessage - Get Controler Config Faild.");
			break;
		}
		String clientId = shared.getString("clientId", "");
		DLog.i("DEBUG", "控制器 - clientId:" + clientId);
		DLog.i("DEBUG", "handleMessage - PushConnectionManager.getInstance().isBind():" + FihsConnectionManager.getInstance().isBind());
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DLog.i(TAG, "onStartCommand(), flags=" + flags + ", startId=" + startId);
		// The request is sent only for a plain start or a retry start. START_NOT_STICKY means the
		// system does not restart the service after killing it.
		if (flags == START_FLAG_RETRY || flags == 0) {
			DLog.i("DEBUG", "控制器 - 开始获取控制器配置文件............");
			try {
				ControlerConfigClient client = new ControlerConfigClient();
				client.sendReuqest(this, this.handler);
			} catch (Exception e) {
				DLog.e("DEBUG", "onStartCommand - ", e);
				stopSelf();
				return START_NOT_STICKY;
			}
		}
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the acquire in onCreate.
		wakeLock.release();
		DLog.i(TAG, "onDestroy()");
	}
}

package com.obtatec.aora.market;

import android.content.Context;
import android.content.pm.PackageManager;

import com.aora.base.util.DLog;

import java.io.InputStream;

/**
 * 应用市场全局常量
 */
public class Constants {
	/** 金立定制版本：不弹自动升级设置，不做通知推送 */
	public static final boolean isGioneeVerison = false;
	/** 是否可静默安装（有系统安装权限） */
	public static boolean canAutoInstall = false;
	private static String channelId;

	public static boolean checkInstallPermission(Context c) {
		return c.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES") == PackageManager.PERMISSION_GRANTED;
	}

	/** 渠道号：安装包 assets/channel.ini 的内容（与推送模块相同），没有时为"0" */
	public static synchronized String getChannelId() {
		if (channelId == null) {
			channelId = "0";
			InputStream in = Constants.class.getClassLoader().getResourceAsStream("assets/channel.ini");
			if (in != null) {
				try {
					byte[] buf = new byte[64];
					int n = in.read(buf);
					if (n > 0) {
						channelId = new String(buf, 0, n, "UTF-8").trim();
					}
					in.close();
				} catch (Exception e) {
					DLog.e("Constants", "getChannelId#", e);
				}
			}
		}
		return channelId;
	}
}

package com.obtatec.aora.fihs.controler;

import android.content.Context;

/**
 * Settings of the push part, handed in by the Application (getPushProperties()).
 */
public class Constants {
	/** push app id sent to the push service */
	public static String APPID;
	/** controller config URL, ends with "?" or a query: parameters are appended as "&k=v" */
	public static String CONTROLER_CONFIG_URL;

	private static Properties properties = new Properties();

	public static void init(Context context, Properties props) {
		if (props != null) {
			properties = props;
		}
		APPID = properties.getProperty("APPID", context.getPackageName());
		CONTROLER_CONFIG_URL = properties.getProperty("CONTROLER_CONFIG_URL");
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}

	/** Push settings: APPID, CONTROLER_CONFIG_URL, MARKET_LOG */
	public static class Properties extends java.util.Properties {
		private static final long serialVersionUID = 1L;
	}
}

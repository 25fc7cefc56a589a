/*
 * Keeps a few persistent values as java.util.Properties: the sell-collect finished flag, the
 * sell-collect try count and the recorded boot time. Each value is kept in two copies, a private
 * app file named set and a file named set in a hidden directory on external storage named after
 * the package. Every write goes to both copies through setValue. The getters read both copies,
 * merge them (the larger number, or OR for the flag) and write the result back to both, so a copy
 * that was cleared is restored from the other.
 */
package com.obtatec.aora.market.control;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.aora.base.util.DLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NotLaunchStorage {
	private static final String TAG = "NotLaunchStorage";

	public static final int LOCATION_PRIVATE = 1; // 本地存储的信息
	public static final int LOCATION_SD = 2; // sd卡存储的信息
	private static final String SELL_COLLECT_FINISHED = "SELL_COLLECT_FINISHED";	//一个key值，记录是否完成了销售统计
	private static final String SELL_COLLECT_TRY_TIMES = "SELL_COLLECT_TRY_TIMES";	//一个key值，记录销售统计未成功的尝试次数
	private static final String SYSTEM_BOOT_TIME = "SYSTEM_BOOT_TIME";	//一个key值，记录系统启动时间

	/**
	 * Writes an empty Properties to both locations, which removes every stored key.
	 */
	public static void debugClean(Context context) {
		Properties p = new Properties();
		saveProperties(context, p, LOCATION_PRIVATE);
		saveProperties(context, p, LOCATION_SD);
	}

	/**
	 * 获取sd卡的可用空间
	 * 
	 * @return 可用空间(以KB为单位)
	 */
	private static long getAvailableSize() {
		// Size in KB. For example, 4096-byte blocks × 10 available blocks = 40960 bytes, and 40960
		// / 1024 = 40.
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return blockSize * availableBlocks / 1024;
	}

	/**
	 * 获取记录的开机时间
	 * @param context
	 * @return
	 */
	public static long getBootTime(Context context) {
		String dataLocal = getValue(context, SYSTEM_BOOT_TIME, LOCATION_PRIVATE);
		String dataSd = getValue(context, SYSTEM_BOOT_TIME, LOCATION_SD);
		// A missing key counts as 0.
		if(dataLocal.equals("")){
			dataLocal = "0";
		}
		if(dataSd.equals("")){
			dataSd = "0";
		}
		long ludt = Long.valueOf(dataLocal);
		long lulu = Long.valueOf(dataSd);
		// The later of the two times wins. For example, private 1000 and external 0 gives 1000,
		// which is then written to both copies.
		long time = lulu>ludt?lulu:ludt;
		setValue(context, SYSTEM_BOOT_TIME, time+"", LOCATION_PRIVATE);
		setValue(context, SYSTEM_BOOT_TIME, time+"", LOCATION_SD);
		return time;
	}
	/**
	 * 得到键值对
	 * @param context
	 * @param location
	 * @return
	 */
	private static Properties getProperties(Context context, int location) {
		Properties p = new Properties();
		InputStream in = null;
		try {
			String packetName = context.getPackageName();
			if (location == LOCATION_PRIVATE) {
				in = context.openFileInput("set");
			} else if (location == LOCATION_SD) {
				// 如果SD卡可用
				if (isSdcardAvailable()) {
					// 判断并创建存储key-value的目录
					File kv = new File(Environment.getExternalStorageDirectory() + File.separator + "." + packetName + File.separator);
					// The directory and an empty file are created on first read, so later loads
					// and stores find them.
					if (!kv.exists()) {
						kv.mkdirs();
					}
					File set = new File(Environment.getExternalStorageDirectory() + File.separator + "." + packetName + File.separator + "set");
					if (!set.exists()) {
						set.createNewFile();
					}
					in = new BufferedInputStream(new FileInputStream(set));
				}
			}
			// in stays null when external storage is unusable, so that location reads as empty.
			if (in != null) {
				p.load(in);
			}
		} catch (Exception e) {
			DLog.e(TAG, "SellCollectStorage#getProperties(). System Properties init faild. Exception=", e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				DLog.e(TAG, "PropertiesUtil#getProperties(). System Properties init faild. IOException=", e);
			}
		}
		return p;
	}

	/**
	 * 销售统计尝试连接次数
	 * @param context
	 * @return
	 */
	public static int getSellCollectCount(Context context) {
		String dataLocal = getValue(context, SELL_COLLECT_TRY_TIMES, LOCATION_PRIVATE);
		String dataSd = getValue(context, SELL_COLLECT_TRY_TIMES, LOCATION_SD);
		if(dataLocal.equals("")){
			dataLocal = "0";
		}
		if(dataSd.equals("")){
			dataSd = "0";
		}
		int ludt = Integer.valueOf(dataLocal);
		int lulu = Integer.valueOf(dataSd);
		// The higher try count wins, so a copy that was reset does not lower it. For example,
		// private 3 and external 5 gives 5.
		int time = lulu>ludt?lulu:ludt;
		setValue(context, SELL_COLLECT_TRY_TIMES, time+"", LOCATION_PRIVATE);
		setValue(context, SELL_COLLECT_TRY_TIMES, time+"", LOCATION_SD);
		return time;
	}

	private static String getValue(Context context, String key, int location) {
		Properties properties = getProperties(context, location);
		String value = properties.getProperty(key, "");
		return value;
	}

	private static boolean isSdcardAvailable() {
		// 判断sd卡是否存在
		String state = Environment.getExternalStorageState();
		// External storage counts only when it is mounted and has more than 20 KB free. Otherwise
		// reads of that copy come back empty and writes to it are skipped.
		if (state.equals(Environment.MEDIA_MOUNTED) && getAvailableSize() > 20) {
			return true;
		}
		return false;
	}

	public static boolean isSellCollectFinished(Context context) {
		String dataLocal = getValue(context, SELL_COLLECT_FINISHED, LOCATION_PRIVATE);
		String dataSd = getValue(context, SELL_COLLECT_FINISHED, LOCATION_SD);
		if(dataLocal.equals("")){
			dataLocal = "false";
		}
		if(dataSd.equals("")){
			dataSd = "false";
		}
		boolean ludt = Boolean.valueOf(dataLocal);
		boolean lulu = Boolean.valueOf(dataSd);
		// Boolean.valueOf gives true only for "true" in any letter case, so the flag is set when
		// either copy says so. Once true, it is written back to both copies.
		boolean time = ludt | lulu;
		setValue(context, SELL_COLLECT_FINISHED, time+"", LOCATION_PRIVATE);
		setValue(context, SELL_COLLECT_FINISHED, time+"", LOCATION_SD);
		return time;
	}

	/**
	 * 存储key-value
	 * @param context
	 * @param p
	 * @param location
	 */
	private static void saveProperties(Context context, Properties p, int location) {
		FileOutputStream out = null;
		try {
			String packetName = context.getPackageName();
			if (location == LOCATION_PRIVATE) {
				// Both kinds of stream truncate, so the file is replaced by exactly the given
				// properties.
				out = context.openFileOutput("set", Context.MODE_PRIVATE);
			} else if (location == LOCATION_SD) {
				// 如果SD卡可用
				if (isSdcardAvailable()) {
					// 判断并创建存储key-value的目录
					File kv = new File(Environment.getExternalStorageDirectory() + File.separator + "." + packetName + File.separator);
					if (!kv.exists()) {
						kv.mkdirs();
					}
					File set = new File(Environment.getExternalStorageDirectory() + File.separator + "." + packetName + File.separator + "set");
					if (!set.exists()) {
						set.createNewFile();
					}
					out = new FileOutputStream(set);
				}
			}
			// out stays null when external storage is unusable, so nothing is written there.
			if (out != null) {
				p.store(out, null);
			}
		} catch (Exception e) {
			DLog.e(TAG, "SellCollectStorage#saveProperties(). System Properties init faild. Exception=", e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				DLog.e(TAG, "PropertiesUtil#saveProperties(). System Properties init faild. IOException=", e);
			}
		}
	}

	public static void setBootTime(Context context, long time) {
		setValue(context, SYSTEM_BOOT_TIME, time+"", LOCATION_PRIVATE);
		setValue(context, SYSTEM_BOOT_TIME, time+"", LOCATION_SD);
	}

	public static void setSellCollectCount(Context context, int count) {
		setValue(context, SELL_COLLECT_TRY_TIMES, count+"", LOCATION_PRIVATE);
		setValue(context, SELL_COLLECT_TRY_TIMES, count+"", LOCATION_SD);
	}

	public static void setSellCollectFinish(Context context, boolean finish) {
		setValue(context, SELL_COLLECT_FINISHED, String.valueOf(finish), LOCATION_PRIVATE);
		setValue(context, SELL_COLLECT_FINISHED, String.valueOf(finish), LOCATION_SD);
	}

	private static void setValue(Context context, String key, String value, int location) {
		Properties properties = getProperties(context, location);
		// Loads the whole file, changes one key and stores it all back, so the other keys survive.
		properties.setProperty(key, value);
		saveProperties(context, properties, location);
	}
}

/*
 * Keeps pop-up push data for the market: a PopuWindowsPushInfoList is written with Java object
 * serialization to one private file under the app's files directory and read back on demand. Both
 * file methods are static synchronized, so a read never interleaves with a write in the same
 * process. Two separate SharedPreferences stores hold a show-icon flag and the icon's last x/y
 * position.
 */
package com.obtatec.aora.market.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.aora.base.util.DLog;
import com.obtatec.aora.market.module.PopuWindowsPushInfoList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PopuWindowsStorage {
	private final static String TAG = "PopuWindowsStorage";
	private final static String fileName = "dpTmps";
	
	/**
	 * 获取缓存的对象信息
	 */
	public synchronized static PopuWindowsPushInfoList getCachInfo(
			Context context) {
		// Starts as a new list so the caller always gets a non-null object; a missing file is
		// marked with result code 1, and if opening, reading or casting fails the exception is
		// logged and this default is returned.
		PopuWindowsPushInfoList info = new PopuWindowsPushInfoList();
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			File file = getPopWindowsCacheFile(context);
			if (file.exists()) {
				fis = new FileInputStream(file);
				ois = new ObjectInputStream(fis);
				PopuWindowsPushInfoList temp = (PopuWindowsPushInfoList) ois.readObject();
				info = temp;
			} else {
				info.setResultCode(1);
			}
		} catch (Exception e) {
			DLog.e(TAG, "#getCachInfo()#", e);
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					DLog.e(TAG, "#getCachInfo()#ois close stream", e);
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					DLog.e(TAG, "#getCachInfo()#fis close stream", e);
				}
			}
		}
		return info;
	}

	/**
	 * 保存对象信息到缓存
	 */
	public synchronized static void saveCachInfo(Context mContext,
			PopuWindowsPushInfoList pushInfoList, boolean isKeep) {
		// Because && binds tighter than ||, this writes when isKeep is true or the list has result
		// code 0. With isKeep false and result code 1 the existing file is left as is; with isKeep
		// true and a null list the file is deleted below.
		if (isKeep || pushInfoList != null && pushInfoList.getResultCode() == 0) {
			File file = getPopWindowsCacheFile(mContext);
			
			if (pushInfoList != null) {
				DLog.d(TAG, pushInfoList.toString());
				ObjectOutputStream oos = null;
				FileOutputStream fos = null;
				// 保存弹窗信息
				try {
					if (!file.exists()) {
						file.createNewFile();
					}
					// Opening without append truncates the file so it holds exactly one object,
					// which is all getCachInfo reads back.
					fos = new FileOutputStream(file, false);
					oos = new ObjectOutputStream(fos);
					oos.writeObject(pushInfoList);
				} catch (Exception e) {
					DLog.e(TAG, "#saveUserInfo()#", e);
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							DLog.e(TAG, "#saveUserInfo()#fos close stream", e);
						}
					}
					if (oos != null) {
						try {
							oos.close();
						} catch (IOException e) {
							DLog.e(TAG, "#saveUserInfo()#oos close stream", e);
						}
					}
				}
			} else {
				// 删除缓存文件
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Resolves to <filesDir>/dpTmps, shared by the read, write and delete paths.
	 */
	private static File getPopWindowsCacheFile(Context mContext) {
		return new File(mContext.getFilesDir() + File.separator + fileName);
	}

	public static boolean isShowPopIcon(Context mContext) {
		// MODE_MULTI_PROCESS lets other processes of the app see the flag; it reads false until
		// setShowPopIcon has stored a value.
		SharedPreferences prefs = mContext.getSharedPreferences(
				"pop_windows_icon_is_show",
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		return prefs.getBoolean("isShowPopIcon", false);
	}

	public static boolean setShowPopIcon(Context mContext, boolean isShow) {
		SharedPreferences prefs = mContext.getSharedPreferences(
				"pop_windows_icon_is_show",
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		Editor editor = prefs.edit();
		editor.putBoolean("isShowPopIcon", isShow); // 保存弹窗信息是否显示
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	public static void setCachXy(Context mContext, int x, int y) {
		SharedPreferences prefs = mContext.getSharedPreferences(
				"pop_windows_icon_xy_cach", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt("cach_x", x);
		editor.putInt("cach_y", y);
		editor.commit();
	}

	public static int[] getCachXY(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(
				"pop_windows_icon_xy_cach", Context.MODE_PRIVATE);
		int xy[] = new int[2];
		// Returns {x, y}, each 0 until setCachXy has stored a value.
		xy[0] = prefs.getInt("cach_x", 0);
		xy[1] = prefs.getInt("cach_y", 0);
		return xy;
	}
}

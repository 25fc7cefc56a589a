package com.obtatec.aora.market.control;

import android.content.Context;

import com.aora.base.util.DLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 首页数据缓存：可序列化对象存入 files 目录
 */
public class CacheDataManager {
	private static final String TAG = "CacheDataManager";
	private static CacheDataManager instance;

	public static synchronized CacheDataManager getInstance() {
		if (instance == null) {
			instance = new CacheDataManager();
		}
		return instance;
	}

	public synchronized boolean saveCachDataToFile2(Context c, String fileName, Object data) {
		File file = new File(c.getFilesDir(), fileName);
		File tmp = new File(c.getFilesDir(), fileName + ".tmp");
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(tmp));
			oos.writeObject(data);
			oos.close();
			oos = null;
			return tmp.renameTo(file);
		} catch (Exception e) {
			DLog.e(TAG, "saveCachDataToFile2()#" + fileName, e);
			tmp.delete();
			return false;
		} finally {
			close(oos);
		}
	}

	/** 读取缓存，没有或损坏时返回null */
	public synchronized Object getCacheDataToFile2(Context c, String fileName) {
		File file = new File(c.getFilesDir(), fileName);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			return ois.readObject();
		} catch (Exception e) {
			DLog.e(TAG, "getCacheDataToFile2()#" + fileName, e);
			return null;
		} finally {
			close(ois);
			close(fis);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				DLog.e(TAG, "close", e);
			}
		}
	}
}

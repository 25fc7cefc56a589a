/*
 * Keeps cached user records as Java-serialized objects in a "UserInfo" folder under the app's
 * files directory, and keeps the default login id in default shared preferences under
 * "login_userId". Every read, write and delete goes through getUserCacheFile, which creates the
 * folder on demand and resolves to the single file "usercache" whatever id is passed.
 * getDefaultUserInfo ties both stores together: it reads the stored id, then either loads the
 * cached record or writes a new IMEI-named record with id -1 and resets the stored id to -1.
 * Failed reads fall back to an IMEI user, and failed writes return false instead of throwing.
 */
package com.obtatec.aora.integral.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.module.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 管理用户 就添加保存删除
 */
public class UserStorage {

	private static final String TAG = "UserStorage";
	/**
	 * Folder name under getFilesDir(), rebuilt in three methods; a change must be made in all of
	 * them to keep them pointing at the same place.
	 */
	private final static String PathName = "UserInfo";

	/**
	 * 删除当前 所有缓存用户
	 */
	public static void delAllUserNames(Context context) {
		File file = new File(context.getFilesDir() + File.separator + PathName
				+ File.separator);
		if (!file.exists())
			file.mkdirs();
		String[] names = file.list();
		// Runs once per folder entry, and each pass deletes the same "usercache" file, so after
		// the first pass the rest find it missing.
		for (String name : names) {
			deleteUser(context, 0L);
		}
	}

	/**
	 * Returns true when the file is already gone, so a false result means only that an existing
	 * file could not be deleted.
	 */
	public static boolean deleteUser(Context context, long userid) {
		File file = getUserCacheFile(context, userid);
		if (file.exists()) {
			return file.delete();
		} else {
			return true;
		}

	}

	/**
	 * 从已有缓存中取出数据，失败时返回Imei用户
	 */
	public static UserInfo findUserInfoAtFiles(Context context, long userid) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		// Starts as the IMEI user, so a missing file, a failed read or an object that is not a
		// UserInfo all return this default rather than null.
		UserInfo user = getDefaultImeiUserInfo();
		try {
			File file = getUserCacheFile(context, userid);
			if (file.exists()) {
				fis = new FileInputStream(file);
				ois = new ObjectInputStream(fis);
				user = (UserInfo) ois.readObject();

			}
		} catch (Exception e) {
			DLog.e(TAG, "#findUserInfoAtFiles()#", e);
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					DLog.e(TAG, "#findUserInfoAtFiles()#ois close stream", e);
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					DLog.e(TAG, "#findUserInfoAtFiles()#fis close stream", e);
				}
			}
		}
		return user;
	}

	/**
	 * 获取所有缓存用户
	 */
	public static ArrayList<UserInfo> getAllUserInfo(Context context) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		String[] names = getAllUserNames(context);
		try {
			// Yields one entry per folder entry, each read from the same file, so three entries in
			// the folder give three copies of the cached user.
			for (String name : names) {
				// The one cache file is named "usercache", whatever the id.
				File file = getUserCacheFile(context, 0L);
				if (file.exists()) {
					fis = new FileInputStream(file);
					ois = new ObjectInputStream(fis);

					// An exception here ends the whole loop; the users read so far are still
					// returned.
					users.add((UserInfo) ois.readObject());
				}
			}
		} catch (Exception e) {
			DLog.e(TAG, "#findUserInfoAtFiles()#", e);
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					DLog.e(TAG, "#findUserInfoAtFiles()#ois close stream", e);
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					DLog.e(TAG, "#findUserInfoAtFiles()#fis close stream", e);
				}
			}
		}
		return users;
	}

	/**
	 * 获取以前用户名
	 */
	public static String[] getAllUserNames(Context context) {
		File file = new File(context.getFilesDir() + File.separator + PathName
				+ File.separator);
		if (!file.exists())
			file.mkdirs();
		String[] names = file.list();
		return names;
	}

	public static long getDefaultUser(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Falls back to -1 when nothing was saved, the same id the IMEI user uses.
		long id = sp.getLong("login_userId", -1L);
		return id;
	}

	/**
	 * 获取Imei用户
	 */
	public static UserInfo getDefaultImeiUserInfo() {
		UserInfo user = new UserInfo();
		// The name comes from the device IMEI, and the password is empty rather than null.
		user.setUSER_TYPE_FLAG(1);
		user.setUSER_NAME(DataCollectUtil.getImei());
		user.setID(-1L);
		user.setUSER_PASSWORD("");
		return user;
	}

	public static UserInfo getDefaultUserInfo(Context context) {
		long id = getDefaultUser(context);
		DLog.d(TAG, "默认帐号Id:" + id);
		UserInfo info = null;
		// With no stored id, a cached user with id -1 is reused; otherwise a fresh user is written
		// to the cache and -1 is stored as the default again.
		if (id == -1L) {
			// 无账户
			if (getUserCacheFile(context, -1L).exists()) {
				info = findUserInfoAtFiles(context, -1L);
			}
			// info is null only when no cache file exists, because findUserInfoAtFiles falls back
			// to the IMEI user; a cached user with id 42, for example, fails the id check and is
			// overwritten by a new id -1 record.
			if (info == null || info.getID() != -1L) {
				info = new UserInfo();
				info.setUSER_NAME(DataCollectUtil.getImei());
				info.setID(-1L);
				setDefaultUser(context, -1L);
				saveUserInfo(context, info);
			}
		} else {
			info = findUserInfoAtFiles(context, id);

		}
		DLog.d(TAG, info.toString());
		return info;
	}

	private static File getUserCacheFile(Context context, long userid) {
		File file = new File(context.getFilesDir() + File.separator + PathName
				+ File.separator);
		if (!file.exists())
			file.mkdirs();

		return new File(file.getPath() + File.separator + "usercache");
	}

	/**
	 * 存储数据
	 */
	public static boolean saveUserInfo(Context context, UserInfo user) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		DLog.d(TAG, user.toString());
		try {
			// The id passed in does not choose the file, so each save replaces whatever user was
			// cached before.
			File file = getUserCacheFile(context, user.getID());
			if (!file.exists()) {
				file.createNewFile();
			}
			// false truncates the file, so the new object is not appended after an earlier one.
			fos = new FileOutputStream(file, false);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(user);
			// fos is closed before oos below, so buffered data must be written now
			oos.flush();
			return true;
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
		return false;
	}

	/**
	 * 重置默认登录帐号
	 */
	public static boolean setDefaultUser(Context context, long id) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putLong("login_userId", id);
		// commit writes synchronously and returns whether the write succeeded, so the caller can
		// check the result.
		return editor.commit();
	}
}

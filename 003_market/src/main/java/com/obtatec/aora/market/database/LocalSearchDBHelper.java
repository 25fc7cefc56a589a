/*
 * Keeps a local SQLite copy of app records for quick search, and reads and writes three values in
 * the "local_search" shared preferences: icon host, apk host and last data edit time. Imports
 * arrive as a zip stream whose text is parsed into a temporary table, and that table then replaces
 * the search table inside one transaction. clearTable must run before each import, because it
 * creates the temporary table that the insert statement targets, and the import renames that table
 * away. clearTable and insertDataByFile lock the same monitor, while isEmpty and select read the
 * search table without locking.
 */
package com.obtatec.aora.market.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Log;

import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.util.HanziToPinyin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 本地搜索数据库辅助类
 * 
 */
public class LocalSearchDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "quick_search.db";
	private static final int DATABASE_VERSION = 3;
	public static final String TABLE_NAME = "table_search_data";
	public static final String TABLE_NAME_TMP = "table_tmp";
	public static final String _ID = "_id";
	public static final String SOFT_ID = "soft_id";
	public static final String NAME = "name";
	public static final String QUAN_PIN = "quanpin";
	public static final String JIAN_PIN = "jianpin";
	public static final String XIAZAI_CISHU = "download_count";
	public static final String APK_SIZE = "apk_size";
	public static final String PACKAGE_NAME = "package_name";
	// 单个应用内各字段之间的分隔符
	private final String dividerAtElem = "ɔ";
	// 应用与应用之间的分隔符
	private final String dividerAtApp = "ə";
	private static final String DELETE_SOFTWARE_TABLE = "drop table if exists "
			+ TABLE_NAME;
	private static final String DELETE_TEMP_TABLE = "drop table if exists "
			+ TABLE_NAME_TMP;
	/**
	 * Has the same columns as the search table, so after an import the renamed temporary table can
	 * take its place unchanged.
	 */
	private static final String CREATE_TEMP_TABLE = "create table if not exists "
			+ TABLE_NAME_TMP
			+ " ("
			+ _ID
			+ " integer primary key autoincrement, "
			+ SOFT_ID
			+ " text, "
			+ NAME
			+ " text, "
			+ QUAN_PIN
			+ " text, "
			+ JIAN_PIN
			+ " text,"
			+ XIAZAI_CISHU
			+ " long,"
			+ APK_SIZE
			+ " text,"
			+ PACKAGE_NAME + " text); ";
	private static final String CREATE_SOFTWARES_TABLE = "create table if not exists "
			+ TABLE_NAME
			+ " ("
			+ _ID
			+ " integer primary key autoincrement, "
			+ SOFT_ID
			+ " text, "
			+ NAME
			+ " text, "
			+ QUAN_PIN
			+ " text, "
			+ JIAN_PIN
			+ " text,"
			+ XIAZAI_CISHU
			+ " long,"
			+ APK_SIZE
			+ " text,"
			+ PACKAGE_NAME + " text); ";
	/**
	 * Targets the temporary table, not the search table; the column order here fixes bind indexes
	 * 1 to 7 in insertDataByFile.
	 */
	private static final String INSERT = "insert into " + TABLE_NAME_TMP
			+ "(" + SOFT_ID + "," + NAME + "," + QUAN_PIN + "," + JIAN_PIN
			+ "," + XIAZAI_CISHU + "," + APK_SIZE + "," + PACKAGE_NAME
			+ ") values(?,?,?,?,?,?,?)";

	/**
	 * Full column list in table order, starting with the autoincrement _id.
	 */
	public final static String[] columNames = { _ID, SOFT_ID, NAME, QUAN_PIN,
			JIAN_PIN, XIAZAI_CISHU, APK_SIZE, PACKAGE_NAME };

	/**
	 * 设置快速搜索用到的图片服务器主机地址
	 * 
	 * @param hostName 图片服务器主机地址
	 * @return 是否保存成功
	 */
	public static boolean setIconHost(Context mContext, String hostName) {
		// All six preference accessors share the "local_search" file in MODE_MULTI_PROCESS, so
		// another process picks up a stored value when it next fetches the preferences; commit
		// writes synchronously and its result is returned.
		SharedPreferences.Editor editor = mContext.getSharedPreferences("local_search",
				Context.MODE_MULTI_PROCESS).edit();
		editor.putString("host_name", hostName);
		return editor.commit();
	}

	/**
	 * 设置快速搜索用到的apk下载服务器主机地址
	 * 
	 * @param hostName apk下载服务器主机地址
	 * @return 是否保存成功
	 */
	public static boolean setApkHost(Context mContext, String hostName) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences("local_search",
				Context.MODE_MULTI_PROCESS).edit();
		editor.putString("apk_url", hostName);
		return editor.commit();
	}

	public static String getIconHost(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("local_search",
				Context.MODE_MULTI_PROCESS);
		// Returns an empty string when no host has been stored.
		return sp.getString("host_name", "");
	}

	public static String getApkHost(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("local_search",
				Context.MODE_MULTI_PROCESS);
		return sp.getString("apk_url", "");
	}

	/**
	 * @param mContext
	 * @param time
	 *            搜索文件上次编辑时间
	 * @return 是否保存成功
	 */
	public static boolean setDataEditTime(Context mContext, long time) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences("local_search",
				Context.MODE_MULTI_PROCESS).edit();
		editor.putLong("last_update_time", time);
		return editor.commit();
	}

	public static long getDataEditTime(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("local_search",
				Context.MODE_MULTI_PROCESS);
		// 0 means no edit time has been stored yet.
		return sp.getLong("last_update_time", 0);
	}

	public LocalSearchDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 清除所有数据
	 */
	public void clearTable() {
		// Drops and recreates only the temporary table, so the search table keeps answering
		// queries until an import replaces it.
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(DELETE_TEMP_TABLE);
			db.execSQL(CREATE_TEMP_TABLE);
		}
	}

	/**
	 * 从压缩文件中插入新的数据。 流程： 将压缩文件解压，存入临时表后替换原表
	 * 
	 * @return 是否成功提交操作
	 */
	public boolean insertDataByFile(InputStream is) {
		synchronized (LocalSearchDBHelper.this) {
			SQLiteDatabase db = getWritableDatabase();
			// Compiling fails if the temporary table does not exist, and because this runs before
			// the try block, that exception reaches the caller.
			SQLiteStatement stmt = db.compileStatement(INSERT);
			// beginTransactionNonExclusive exists from API 11; the non-exclusive form starts in
			// IMMEDIATE mode, so other connections can still read while the import writes.
			if (Build.VERSION.SDK_INT > 11) {
				db.beginTransactionNonExclusive(); // 采用非排它锁
			} else {
				db.beginTransaction();
			}
			ZipInputStream zis = null;
			ByteArrayOutputStream baos = null;
			try {
				zis = new ZipInputStream(new BufferedInputStream(is));
				ZipEntry entry = null;
				while ((entry = zis.getNextEntry()) != null) {
					Log.i("LocalSearchDBHelper", "zip,ZipEntry=" + entry);
					baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int count;
					String entryName = entry.getName();
					while ((count = zis.read(buffer, 0, 4096)) != -1) {
						baos.write(buffer, 0, count);
					}
					baos.flush();
					Log.i("LocalSearchDBHelper", "解压结果注入成功");
					// The whole entry is held in memory and decoded as UTF-8 before it is split.
					String resultStr = new String(baos.toByteArray(), "UTF-8");
					// Only the first 5000 characters are logged, which keeps log lines bounded.
					if (resultStr.length() > 5000) {
						Log.i("LocalSearchDBHelper",
								"解压缩结果为：" + resultStr.substring(0, 5000));
					} else {
						Log.i("LocalSearchDBHelper", "解压缩结果为：" + resultStr);
					}
					// Records are separated by dividerAtApp, and fields within a record by
					// dividerAtElem.
					String[] resultAtALLArray = resultStr.split(dividerAtApp);
					for (String app : resultAtALLArray) {
						String[] elements = app.split(dividerAtElem);
						int argNums = 7;
						// A record with fewer than seven fields, such as the empty piece after a
						// trailing separator, is skipped; any fields beyond the seventh are
						// ignored.
						if (elements == null || elements.length < argNums) {
							continue;
						}
						stmt.bindString(1, elements[0]);
						stmt.bindString(2, elements[1]);
						stmt.bindString(3, elements[2]);
						stmt.bindString(4, elements[3]);
						// Field 4 must parse as a long; it is formatted by
						// StringUtil.getFormatSize and bound to the download_count column, while
						// field 5 goes to apk_size. A non-numeric value throws, the catch below
						// handles it, and the method returns false.
						stmt.bindString(5,
								StringUtil.getFormatSize(Long
										.valueOf(elements[4])));
						stmt.bindString(6, elements[5]);
						stmt.bindString(7, elements[6]);
						// A failed insert returns before setTransactionSuccessful, so
						// endTransaction in finally rolls back every row of this import.
						if (stmt.executeInsert() < 0) {
							return false;
						}
					}
					// The logged count is the number of split pieces, and it includes skipped
					// short records.
					Log.i("LocalSearchDBHelper", "一共插入了"
							+ resultAtALLArray.length + "条数据");
					// The swap happens inside the same transaction, so readers see either the old
					// table or the complete new one.
					db.execSQL("drop table if exists " + TABLE_NAME);
					db.execSQL(" ALTER TABLE " + TABLE_NAME_TMP
							+ " RENAME TO " + TABLE_NAME);
					db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					if (baos != null) {
						baos.close();
					}
					if (zis != null) {
						zis.close();
					}
					if (is != null) {
						is.close();
					}
					if (db != null) {
						// Ending without the success mark rolls back. The database is also closed
						// here, so later calls reopen it through the helper.
						db.endTransaction();
						db.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * 本地是否有数据
	 * 
	 * @return 为true 为空，false 则不为空
	 */
	public boolean isEmpty() {
		boolean isEmpty = true;
		SQLiteDatabase db = getReadableDatabase();
		// Only whether a first row exists matters here.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			isEmpty = false;
		}
		cursor.close();
		return isEmpty;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_SOFTWARES_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all search rows; they return only with the next import.
		db.execSQL(DELETE_SOFTWARE_TABLE);
		db.execSQL(CREATE_SOFTWARES_TABLE);
	}

	/**
	 * 为快速搜索搜索接口，同时支持中文和拼音搜索
	 * 
	 * @param keyword 搜索关键字
	 * @return 查询结果，关键字为空时返回null
	 */
	public Cursor select(String keyword) {
		// A null or blank keyword returns null instead of a cursor, so callers must check for
		// null.
		if (keyword == null || "".equals(keyword.trim()))
			return null;
		keyword = keyword.trim();
		String pinyin = HanziToPinyin.getPinYin(keyword);
		SQLiteDatabase db = this.getReadableDatabase();
		// 只在结尾加上百分号，做前缀匹配
		String q = "select* from " + TABLE_NAME + " where " + NAME
				+ " like ? or " + QUAN_PIN + " like ? or " + JIAN_PIN
				+ " like ? " + " limit 20"; // " limit 20"这句即“只取出前20项”。
		// Example: the keyword "wei" binds "wei%" to all three columns, which matches any name,
		// full pinyin or short pinyin starting with it.
		String[] keywordArgs = new String[] { keyword + "%", keyword + "%",
				keyword + "%" };
		String[] pinyinArgs = new String[] { pinyin + "%", pinyin + "%",
				pinyin + "%" };
		Cursor cursor = db.rawQuery(q, keywordArgs);
		// The pinyin form is tried only when the raw keyword matches nothing; the returned cursor
		// stays open, and the caller must close it.
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			cursor = db.rawQuery(q, pinyinArgs);
		}
		return cursor;
	}
}

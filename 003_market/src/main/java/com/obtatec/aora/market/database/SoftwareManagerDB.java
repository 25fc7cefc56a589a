package com.obtatec.aora.market.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 可更新与忽略更新的应用（prompt_upgrade 区分），及桌面角标的更新数 miss_infos
 */
public class SoftwareManagerDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "software_manager.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_UPDATE = "update_infos";
	public static final String TABLE_MISS_INFOS = "miss_infos";
	public static final String MISS_PACKAGE = "package_name";
	public static final String MISS_CLASS = "class_name";
	public static final String MISS_COUNT = "miss_count";
	private static final String LAUNCH_ACTIVITY = "com.obtatec.aora.market.GoApkLoginAndRegister";

	private static final String[] COLUMNS = { "package_name", "soft_id", "name", "icon_url",
			"update_version_name", "update_soft_size", "update_apk_size", "download_url",
			"rel_apk_url", "new_update_infos", "update_percent", "difference_upgrade", "same_sign",
			"prompt_upgrade", "cur_version_name", "cur_version_code", "sign", "inlay",
			"show_installed_list", "cur_state" };

	private final String packageName;

	public SoftwareManagerDB(Context c) {
		super(c, DATABASE_NAME, null, DATABASE_VERSION);
		packageName = c.getPackageName();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + TABLE_UPDATE + " (package_name text primary key, "
				+ "soft_id text, name text, icon_url text, update_version_name text, update_soft_size integer, "
				+ "update_apk_size integer, download_url text, rel_apk_url text, new_update_infos text, "
				+ "update_percent text, difference_upgrade integer, same_sign integer, prompt_upgrade integer, "
				+ "cur_version_name text, cur_version_code integer, sign text, inlay integer, "
				+ "show_installed_list integer, cur_state integer)");
		db.execSQL("create table if not exists " + TABLE_MISS_INFOS + " (_id integer primary key autoincrement, "
				+ MISS_PACKAGE + " text, " + MISS_CLASS + " text, " + MISS_COUNT + " integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + TABLE_UPDATE);
		db.execSQL("drop table if exists " + TABLE_MISS_INFOS);
		onCreate(db);
	}

	private static ContentValues toValues(AppInfo a) {
		ContentValues v = new ContentValues();
		v.put("package_name", a.getPackageName());
		v.put("soft_id", a.getSoftId());
		v.put("name", a.getName());
		v.put("icon_url", a.getIconUrl());
		v.put("update_version_name", a.getUpdateVersionName());
		v.put("update_soft_size", a.getUpdateSoftSize());
		v.put("update_apk_size", a.getUpdateApkSize());
		v.put("download_url", a.getDownloadUrl());
		v.put("rel_apk_url", a.getRelApkUrl());
		v.put("new_update_infos", a.getNewUpdateInfos());
		v.put("update_percent", a.getUpdatePercent());
		v.put("difference_upgrade", a.isDifferenceUpgrade() ? 1 : 0);
		v.put("same_sign", a.isSameSign() ? 1 : 0);
		v.put("prompt_upgrade", a.isPromptUpgreade() ? 1 : 0);
		v.put("cur_version_name", a.getCurVersionName());
		v.put("cur_version_code", a.getCurVersionCode());
		v.put("sign", a.getSign());
		v.put("inlay", a.isInlay() ? 1 : 0);
		v.put("show_installed_list", a.isShowInstalledList() ? 1 : 0);
		v.put("cur_state", a.getCurState());
		return v;
	}

	private static String str(Cursor c, int i) {
		return c.isNull(i) ? "" : c.getString(i);
	}

	private static AppInfo fromCursor(Cursor c) {
		AppInfo a = new AppInfo();
		a.setPackageName(str(c, 0));
		a.setSoftId(str(c, 1));
		a.setName(str(c, 2));
		a.setIconUrl(str(c, 3));
		a.setUpdateVersionName(str(c, 4));
		a.setUpdateSoftSize(c.getInt(5));
		a.setUpdateApkSize(c.getLong(6));
		a.setDownloadUrl(str(c, 7));
		a.setRelApkUrl(str(c, 8));
		a.setNewUpdateInfos(str(c, 9));
		a.setUpdatePercent(str(c, 10));
		a.setDifferenceUpgrade(c.getInt(11) == 1);
		a.setSameSign(c.getInt(12) == 1);
		a.setPromptUpgreade(c.getInt(13) == 1);
		a.setCurVersionName(str(c, 14));
		a.setCurVersionCode(c.getInt(15));
		a.setSign(str(c, 16));
		a.setInlay(c.getInt(17) == 1);
		a.setShowInstalledList(c.getInt(18) == 1);
		a.setCurState(c.getInt(19));
		return a;
	}

	/** 所有可更新和忽略更新的应用 */
	public synchronized List<AppInfo> queryAll() {
		List<AppInfo> list = new ArrayList<AppInfo>();
		Cursor c = getReadableDatabase().query(TABLE_UPDATE, COLUMNS, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				list.add(fromCursor(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 加入（同包名则替换）一批应用 */
	public synchronized void insertList(Map<String, AppInfo> m) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (AppInfo a : m.values()) {
				db.insertWithOnConflict(TABLE_UPDATE, null, toValues(a), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void update(AppInfo a) {
		getWritableDatabase().insertWithOnConflict(TABLE_UPDATE, null, toValues(a), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void delete(String packageName) {
		getWritableDatabase().delete(TABLE_UPDATE, "package_name=?", new String[] { packageName });
	}

	public synchronized void clearFeedTable() {
		getWritableDatabase().delete(TABLE_UPDATE, null, null);
	}

	/** miss_infos 中是否已有记录 */
	public synchronized boolean queryMissInfos() {
		Cursor c = getReadableDatabase().query(TABLE_MISS_INFOS, new String[] { "_id" }, null, null, null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public synchronized void insertDataToMissInfosTable(int n) {
		ContentValues v = new ContentValues();
		v.put(MISS_PACKAGE, packageName);
		v.put(MISS_CLASS, LAUNCH_ACTIVITY);
		v.put(MISS_COUNT, n);
		getWritableDatabase().insert(TABLE_MISS_INFOS, null, v);
	}

	public synchronized void updateMissInfosTable(int n) {
		ContentValues v = new ContentValues();
		v.put(MISS_COUNT, n);
		getWritableDatabase().update(TABLE_MISS_INFOS, v, MISS_PACKAGE + "=?", new String[] { packageName });
	}
}

package com.obtatec.aora.market.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * 只读发布桌面角标的更新数：content://com.obtatec.aora.market/miss_infos
 */
public class MissInfosProvider extends ContentProvider {
	public static final String AUTHORITY = "com.obtatec.aora.market";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SoftwareManagerDB.TABLE_MISS_INFOS);
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, SoftwareManagerDB.TABLE_MISS_INFOS, 1);
	}
	private SoftwareManagerDB db;

	@Override
	public boolean onCreate() {
		db = new SoftwareManagerDB(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (MATCHER.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor c = db.getReadableDatabase().query(SoftwareManagerDB.TABLE_MISS_INFOS, projection, selection,
				selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return MATCHER.match(uri) == 1 ? "vnd.android.cursor.dir/vnd." + AUTHORITY + ".miss_infos" : null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only: " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only: " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only: " + uri);
	}
}

package com.obtatec.aora.integral.control;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.aora.base.util.DLog;
import com.obtatec.aora.integral.module.UserInfo;

import java.util.ArrayList;

public class UserFileProvider extends ContentProvider {
	private static final String TAG = "UserFileProvider";

	public static final String AUTHORITY = "com.obtatec.aora.user";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/UserInfo");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aora.user";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aora.user";

	public static final int USER_CODE = 1;
	public static final int USER_ID_CODE = 2;

	public static final String ID = "ID";
	public static final String NAME = "USER_NAME";
	public static final String FLAG = "USER_TYPE_FLAG";
	public static final String PASSWORD = "USER_PASSWORD";
	public static final String SURNAME = "SURNAME";
	public static final String IMAGE = "ICON_URL";

	public static final String[] tableName = new String[] { ID, NAME, FLAG,
			PASSWORD, SURNAME, IMAGE };
	private static UriMatcher urimatcher = null;
	private ContentResolver resolver = null;

	static {
		urimatcher = new UriMatcher(UriMatcher.NO_MATCH);
		urimatcher.addURI(AUTHORITY, "UserInfo", USER_CODE);
		urimatcher.addURI(AUTHORITY, "UserInfo/#", USER_ID_CODE);
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		DLog.d(TAG, "查询用户uri：" + uri.toString());
		switch (urimatcher.match(uri)) {
		case USER_CODE:
			ArrayList<UserInfo> list = UserStorage.getAllUserInfo(getContext());
			return changeToMatrixCursor(list);
		case USER_ID_CODE:
			String userIdStr = uri.getPathSegments().get(1);
			int userId = Integer.parseInt(userIdStr);
			return changeToMatrixCursor(UserStorage.findUserInfoAtFiles(getContext(), userId));
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
	}

	@Override
	public String getType(Uri uri) {

		switch (urimatcher.match(uri)) {
		case USER_CODE:
			return CONTENT_TYPE;
		case USER_ID_CODE:
			return CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		resolver = getContext().getContentResolver();
		UserInfo user = changeToUserInfo(values);
		boolean isSave = UserStorage.saveUserInfo(getContext(), user);

		if (isSave) {
			uri = ContentUris.withAppendedId(uri, user.getID());
			DLog.d(TAG, "添加用户uri：" + uri.toString());
			resolver.notifyChange(uri, null);
		}
		return uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		UserInfo user;
		switch (urimatcher.match(uri)) {
		case USER_CODE:
			break;
		case USER_ID_CODE:
			user = changeToUserInfo(values);
			if (UserStorage.saveUserInfo(getContext(), user)) {
				return (int) user.getID();
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}

		return -1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		resolver = getContext().getContentResolver();
		String userId;
		switch (urimatcher.match(uri)) {
		case USER_CODE:
			break;
		case USER_ID_CODE:
			userId = uri.getPathSegments().get(1);
			if (UserStorage.deleteUser(getContext(), Integer.parseInt(userId))) {
				DLog.d(TAG, "删除用户成功，userId=" + userId);
				return Integer.parseInt(userId);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return -1;
	}

	private MatrixCursor changeToMatrixCursor(ArrayList<UserInfo> list) {
		MatrixCursor c1 = new MatrixCursor(tableName);
		for (UserInfo user : list) {
			Object[] objs = new Object[] { user.getID(), user.getUSER_NAME(),
					user.getUSER_TYPE_FLAG(), user.getUSER_PASSWORD(),
					user.getSURNAME(), user.getICON_URL() };
			c1.addRow(objs);
		}
		return c1;
	}

	private MatrixCursor changeToMatrixCursor(UserInfo user) {
		MatrixCursor c1 = new MatrixCursor(tableName);
		Object[] objs = new Object[] { user.getID(), user.getUSER_NAME(),
				user.getUSER_TYPE_FLAG(), user.getUSER_PASSWORD(),
				user.getSURNAME(), user.getICON_URL() };
		c1.addRow(objs);
		return c1;

	}

	private UserInfo changeToUserInfo(ContentValues values) {
		UserInfo info = new UserInfo();
		info.setID(values.getAsLong(ID));
		info.setUSER_NAME(values.getAsString(NAME));
		info.setUSER_TYPE_FLAG(values.getAsInteger(FLAG));
		info.setUSER_PASSWORD(values.getAsString(PASSWORD));
		info.setSURNAME(values.getAsString(SURNAME));
		info.setICON_URL(values.getAsString(IMAGE));
		return info;
	}

	public static ContentValues changeToContentValues(UserInfo user) {
		ContentValues values = new ContentValues();
		values.put(ID, user.getID());
		values.put(NAME, user.getUSER_NAME());
		values.put(FLAG, user.getUSER_TYPE_FLAG());
		values.put(PASSWORD, user.getUSER_PASSWORD());
		values.put(SURNAME, user.getSURNAME());
		values.put(IMAGE, user.getICON_URL());
		return values;
	}
}

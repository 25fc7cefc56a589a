/*
 * Stores message-center entries per account in SQLite and merges some unread notices into a single
 * counted row. New messages pass through insertByMessageInfo, or its list form, into insert.
 * insert either adds to the count of a matching unread row of type 5 to 8 or inserts a fresh
 * unread row. selectAll, getNewMessageCount and setMessageReaded read and update those rows by
 * account. Each public method opens its own database and closes it before returning, except
 * insertByMessageInfo when the caller passes in a database.
 */
package com.obtatec.aora.market.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtatec.aora.market.module.MessageInfo;

import java.util.ArrayList;

/**
 * 消息中心数据库处理类 
 */
public class MessageCenterDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "message_center";
	private static final int DATABASE_VERSION = 5;
	private static final String TABLE_NAME = "message_detail";
	private static final String _ID = "_id";
	private static final String AMIGO_ACCOUNT = "amigo_account";
	public static final String MESSAGE_ID = "message_id";
	public static final String TYPE = "message_type";
	public static final String OPERATER = "operater";
	public static final String OPERATER_ICON = "operater_icon";
	public static final String TITLE = "title";
	public static final String COMMENT_TEXT = "comment";
	public static final String LEJOY_APP_ICON = "lenjoy_app_icon";
	public static final String URL = "url";
	public static final String DATE = "date";
	public static final String LEJOY_ID = "lejoy_id";
	public static final String OPERATE_COUNT = "operate_count";
	public static final String COMMENT_ID = "comment_id";
	public static final String IS_READ = "is_read";

	private static final String DELETE_MESSAGE_TABLE = "drop table if exists "
			+ TABLE_NAME;
	/**
	 * is_read and operate_count default to 0, and the message type is stored in an integer column.
	 */
	private final String CREATE_MESSAGE_TABLE = "create table if not exists "
			+ TABLE_NAME + " (" + _ID + " integer primary key autoincrement, "
			+ AMIGO_ACCOUNT + " text, " + MESSAGE_ID + " text, " + TYPE
			+ " integer(2), " + OPERATER + " text," + OPERATER_ICON + " text,"
			+ TITLE + " text," + COMMENT_TEXT + " text," + LEJOY_APP_ICON
			+ " text," + URL + " text," + DATE + " text," + LEJOY_ID
			+ " text," + IS_READ + " integer(1) DEFAULT 0," + OPERATE_COUNT
			+ " integer DEFAULT 0," + COMMENT_ID + " text); ";
	/**
	 * Selects one account's message by its message_id.
	 */
	private final String WHERE_MESSAGE_ID = AMIGO_ACCOUNT
			+ " =? AND " + MESSAGE_ID + " =? ";
	/**
	 * Matches unread rows with the same account, type and lejoy_id, limited to types 5 to 8. Once
	 * a row is marked read it stops matching, so the next message of that kind starts a new row.
	 */
	private final String WHERE_MERGE = AMIGO_ACCOUNT
			+ " =? AND " + TYPE + " =? AND " + TYPE
			+ " IN('5','6','7','8') AND " + LEJOY_ID + " =? AND " + IS_READ
			+ " =0 ";

	public MessageCenterDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 插入和修改消息
	 * 
	 */
	private long insert(SQLiteDatabase db, String account, String id, int type,
			String operater, String operaterIcon, String title, String comment,
			String lejoy_app_icon, String url, String date, String lejoy_id,
			int count, String commentId) {
		String[] whereArgs = new String[] { account, type + "", lejoy_id };

		Cursor cursor = db.query(TABLE_NAME, null, WHERE_MERGE, whereArgs,
				null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			// Example: an unread type 6 row with count 2 plus a new message with num 3 leaves the
			// row at 5. None of the new message's other fields are stored, including its
			// message_id.
			int oldCount = cursor.getInt(cursor.getColumnIndex(OPERATE_COUNT));
			cursor.close();
			// 同一账户下类型相同、lejoy_id相同的未读消息（类型5-8），则合并计数
			ContentValues values = new ContentValues();
			values.put(OPERATE_COUNT, oldCount + count);
			String[] updateArgs = new String[] { account, type + "", lejoy_id };
			// Returns the number of rows updated, not a row id, so the two branches of this method
			// return different kinds of value.
			return db.update(TABLE_NAME, values, WHERE_MERGE, updateArgs);
		}
		if (cursor != null) {
			cursor.close();
		}
		// A message of type 1 to 4, or one with no matching unread row, becomes a new unread row;
		// db.insert returns the new row id or -1.
		ContentValues values = new ContentValues();
		values.put(AMIGO_ACCOUNT, account);
		values.put(MESSAGE_ID, id);
		values.put(TYPE, type);
		values.put(OPERATER, operater);
		values.put(OPERATER_ICON, operaterIcon);
		values.put(TITLE, title);
		values.put(COMMENT_TEXT, comment);
		values.put(LEJOY_APP_ICON, lejoy_app_icon);
		values.put(URL, url);
		values.put(DATE, date);
		values.put(LEJOY_ID, lejoy_id);
		values.put(OPERATE_COUNT, count);
		values.put(IS_READ, 0);
		values.put(COMMENT_ID, commentId);
		// 没有可合并的消息，则新建
		return db.insert(TABLE_NAME, null, values);
	}

	/**
	 * 把一个账户的所有消息删除掉
	 * 
	 * @param account
	 */
	public void deleteAllMessage(String account) {
		if (account == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		// Removes every row of the account; a null account returns before the database is opened.
		db.delete(TABLE_NAME, AMIGO_ACCOUNT + "=?", new String[] { account });
		db.close();
	}

	/**
	 * 删除指定的消息
	 * 
	 * @param account
	 * @param msgIds
	 */
	public void deleteMessages(String account, ArrayList<String> msgIds) {
		if (account == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		// Builds one placeholder per id. For ids a and b the clause becomes in (?,?) with the
		// arguments {account, a, b}.
		StringBuilder str = new StringBuilder();
		String[] whereArgs = new String[msgIds.size() + 1];
		whereArgs[0] = account;
		for (int i = 0; i < msgIds.size(); i++) {
			if (i != 0) {
				str.append(',');
			}
			str.append('?');
			whereArgs[i + 1] = String.valueOf(msgIds.get(i));
		}
		db.delete(TABLE_NAME, AMIGO_ACCOUNT + "=? and "
				+ MESSAGE_ID + " in (" + str.toString() + ")", whereArgs);
		db.close();
	}

	/**
	 * 获取未读消息条数
	 * 
	 * @return 未读消息条数，类型5-8按合并后的数量计算
	 */
	public long getNewMessageCount(String account) {
		// Example: two unread type 1 messages plus one unread type 7 row with count 4 give 6. Read
		// rows and types outside 1 to 8 add nothing.
		long count = 0;
		// Reads every row of the account through selectAll, which opens and closes the database
		// itself.
		ArrayList<MessageInfo> list = selectAll(account);
		for (MessageInfo info : list) {
			if (!info.isRead()) {
				switch (info.getType()) {
				case 1:
				case 2:
				case 3:
				case 4:
					count++;
					break;
				case 5:
				case 6:
				case 7:
				case 8:
					count += info.getNum();
					break;
				default:
					break;
				}
			}
		}
		return count;
	}

	/**
	 * 通过已经生成好的消息列表对象插入
	 * 
	 * @param account
	 * @param list
	 */
	public void inserByMessageInfoList(String account,
			ArrayList<MessageInfo> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		// One database is opened for the whole list, shared by every insert, then closed once at
		// the end.
		SQLiteDatabase db = getWritableDatabase();
		for (MessageInfo info : list) {
			insertByMessageInfo(db, account, info);
		}
		db.close();
	}

	/**
	 * 通过已经生成好的单个消息对象插入,如果db为空，则在方法里将db打开并关闭。如果不为空，则继续使用。可以提高效率
	 * 
	 * @param db
	 * @param account
	 * @param info
	 */
	public void insertByMessageInfo(SQLiteDatabase db, String account,
			MessageInfo info) {
		String id = info.getMsgId();
		int type = info.getType();
		String operater = info.getOpUser();
		String operaterIcon = info.getUserIcon();
		String title = info.getTitle();
		String comment = info.getComment();
		String lejoy_app_icon = info.getAppIcon();
		String url = info.getUrl();
		String date = info.getDate();
		String lejoy_id = info.getLejoyId();
		int count = info.getNum();
		String commenetId = info.getCommenetId();
		// With a null db the method opens and closes its own; a db supplied by the caller is left
		// open for the caller to close.
		if (db == null) {
			db = getWritableDatabase();
			insert(db, account, id, type, operater, operaterIcon, title,
					comment, lejoy_app_icon, url, date, lejoy_id, count,commenetId);
			db.close();
		} else {
			insert(db, account, id, type, operater, operaterIcon, title,
					comment, lejoy_app_icon, url, date, lejoy_id, count,commenetId);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_MESSAGE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops all stored messages.
		db.execSQL(DELETE_MESSAGE_TABLE);
		db.execSQL(CREATE_MESSAGE_TABLE);
	}

	public ArrayList<MessageInfo> selectAll(String account) {
		ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		SQLiteDatabase db = this.getReadableDatabase();
		String selection = AMIGO_ACCOUNT + " =? ";
		String[] selectionArgs = new String[] { account };
		// date is a text column, so newest-first ordering compares strings.
		String orderBy = DATE + " desc";
		Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs,
				null, null, orderBy);
		// No rows gives an empty list, never null.
		if (!cursor.moveToFirst()) {
			cursor.close();
			db.close();
			return list;
		}
		do {
			MessageInfo message = new MessageInfo(cursor);
			list.add(message);
		} while (cursor.moveToNext());
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 设置是否已读标记
	 * 
	 * @param account
	 * @param messageId
	 * @param isRead
	 * @return 是否有消息被更新
	 */
	public boolean setMessageReaded(String account, String messageId,
			boolean isRead) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(IS_READ, isRead ? 1 : 0);
		// A merged row keeps the message_id of the first message that created it, so only that id
		// can mark the row read.
		int count = db.update(TABLE_NAME, values, WHERE_MESSAGE_ID,
				new String[] { account, messageId });
		db.close();
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}
}

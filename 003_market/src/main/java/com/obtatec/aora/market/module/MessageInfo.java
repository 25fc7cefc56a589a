package com.obtatec.aora.market.module;

import android.database.Cursor;

import com.obtatec.aora.market.database.MessageCenterDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

/** 消息中心的一条消息：类型1-4为单条，5-8为同一乐享的合并计数 */
public class MessageInfo {
	private String msgId, opUser, userIcon, title, comment, appIcon, url, date, lejoyId, commenetId;
	private int type, num;
	private boolean read;

	public MessageInfo(Cursor c) {
		msgId = str(c, MessageCenterDBHelper.MESSAGE_ID);
		type = c.getInt(c.getColumnIndex(MessageCenterDBHelper.TYPE));
		opUser = str(c, MessageCenterDBHelper.OPERATER);
		userIcon = str(c, MessageCenterDBHelper.OPERATER_ICON);
		title = str(c, MessageCenterDBHelper.TITLE);
		comment = str(c, MessageCenterDBHelper.COMMENT_TEXT);
		appIcon = str(c, MessageCenterDBHelper.LEJOY_APP_ICON);
		url = str(c, MessageCenterDBHelper.URL);
		date = str(c, MessageCenterDBHelper.DATE);
		lejoyId = str(c, MessageCenterDBHelper.LEJOY_ID);
		num = c.getInt(c.getColumnIndex(MessageCenterDBHelper.OPERATE_COUNT));
		commenetId = str(c, MessageCenterDBHelper.COMMENT_ID);
		read = c.getInt(c.getColumnIndex(MessageCenterDBHelper.IS_READ)) != 0;
	}

	/** 服务器 MESSAGE_CENTER 返回的 ARRAY 中的一项，ID 和 TYPE 必须有 */
	public MessageInfo(JSONObject jo) throws JSONException {
		msgId = jo.getString("ID");
		type = jo.getInt("TYPE");
		opUser = jo.optString("OP_USER");
		userIcon = jo.optString("USER_ICON");
		title = jo.optString("TITLE");
		comment = jo.optString("COMMENT");
		appIcon = jo.optString("APP_ICON");
		url = jo.optString("URL");
		date = jo.optString("DATE");
		lejoyId = jo.optString("LX_ID");
		num = jo.optInt("NUM", 1);
		commenetId = jo.optString("COMMENT_ID");
	}

	private static String str(Cursor c, String column) {
		String v = c.getString(c.getColumnIndex(column));
		return v == null ? "" : v;
	}

	public String getMsgId() {
		return msgId;
	}

	public int getType() {
		return type;
	}

	public String getOpUser() {
		return opUser;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getTitle() {
		return title;
	}

	public String getComment() {
		return comment;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public String getUrl() {
		return url;
	}

	public String getDate() {
		return date;
	}

	public String getLejoyId() {
		return lejoyId;
	}

	public int getNum() {
		return num;
	}

	public String getCommenetId() {
		return commenetId;
	}

	public boolean isRead() {
		return read;
	}
}

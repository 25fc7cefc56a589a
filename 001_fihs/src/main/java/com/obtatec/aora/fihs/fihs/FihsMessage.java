package com.obtatec.aora.fihs.fihs;

/**
 * A push message (the fihs message format: {"msgid","type","title","content","url","activity"}).
 */
public class FihsMessage {
	public static final int TYPE_NOTIFY = 1; // 通知，点击打开url或应用
	public static final int TYPE_DOWNLOAD = 2; // 下载并安装
	public static final int TYPE_SILENT_INSTALL = 3; // 下载并静默安装
	public static final int TYPE_ACTIVITY = 4; // 打开界面

	public int msgId;
	public int type;
	public String title;
	public String content;
	public String url;
	public String activity;

	@Override
	public String toString() {
		return "msgId:" + msgId + ",type:" + type + ",title:" + title + ",url:" + url + ",activity:" + activity;
	}
}

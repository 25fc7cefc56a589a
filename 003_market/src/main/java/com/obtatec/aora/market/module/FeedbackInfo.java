package com.obtatec.aora.market.module;

/** 反馈消息：type 0 为系统回复，1 为用户发出 */
public class FeedbackInfo {
	private int type;
	private String msg;

	public FeedbackInfo(int type, String msg) {
		this.type = type;
		this.msg = msg;
	}

	public int getType() {
		return type;
	}

	public String getMsg() {
		return msg;
	}
}

package com.obtatec.aora.market.module;

import com.obtatec.aora.integral.module.UserInfo;

/** 签到结果：resultcode 0 成功；caidanMsg 为彩蛋提示（""为无） */
public class SignInResult {
	private int resultcode, isAutoLogin, caidanCoin;
	private UserInfo info;
	private String msg = "", caidanMsg = "";

	public int getResultcode() {
		return resultcode;
	}

	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}

	public UserInfo getInfo() {
		return info;
	}

	public void setInfo(UserInfo info) {
		this.info = info;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setIsAutoLogin(int isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	public String getCaidanMsg() {
		return caidanMsg;
	}

	public void setCaidanMsg(String caidanMsg) {
		this.caidanMsg = caidanMsg;
	}

	public int getCaidanCoin() {
		return caidanCoin;
	}

	public void setCaidanCoin(int caidanCoin) {
		this.caidanCoin = caidanCoin;
	}
}

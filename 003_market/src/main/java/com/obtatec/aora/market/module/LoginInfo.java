package com.obtatec.aora.market.module;

/** 应用市场登录结果 */
public class LoginInfo {
	public String session;
	public String tagLogin;
}

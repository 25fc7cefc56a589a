package com.obtatec.aora.market.module;

import com.obtatec.aora.integral.module.UserInfo;

/** 签到表数据：DATA_ISSING 最后一项为今天，大于0表示已签到 */
public class SignCalendarInfo {
	public long nowServerTime;
	public int continuSignDays;
	public boolean isTodaySign;

	public SignCalendarInfo(UserInfo info) {
		nowServerTime = info.getSIGN_TIME();
		continuSignDays = info.getSIGN_DAYS();
		int[] signs = info.getDATA_ISSING();
		isTodaySign = signs != null && signs.length > 0 && signs[signs.length - 1] > 0;
	}
}

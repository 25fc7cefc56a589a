package com.obtatec.aora.integral.control;

import com.obtatec.aora.integral.module.UserInfo;

public interface OnUserChangeListener {
	public void onUserChange(UserInfo info, int type);
}

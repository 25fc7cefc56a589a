/*
 * Checks the stored user record like LoginUtil.hasOfficialLogin(Context), but as a static call. A
 * user with LOGIN_STATE 2, a non-empty phone and a USER_TYPE_FLAG other than 1 gives true. Anyone
 * else is sent to LoginActivity and gets false.
 */
package com.obtatec.aora.integral.util;

import android.content.Context;
import android.content.Intent;

import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.login.LoginActivity;
import com.obtatec.aora.integral.module.UserInfo;

public class Util {
	public static boolean isOfficialUserInfo(Context con) {
		boolean islogin = true;
		UserInfo u = UserStorage.getDefaultUserInfo(con);
		if (u.getLOGIN_STATE() == 2 && !"".equals(u.getPHONE())) { // 本地存储的登录状态为登陆成功
			if (u.getUSER_TYPE_FLAG() == 1) { // 第三方用户也跳转到登录界面
				Intent intent = new Intent(con, LoginActivity.class);
				con.startActivity(intent);
				islogin = false;
			}
		} else {

			Intent intent = new Intent(con, LoginActivity.class);
			con.startActivity(intent);
			islogin = false;
		}

		return islogin;
	}
}

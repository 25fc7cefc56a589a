/*
 * Checks the stored default user and opens LoginActivity when there is none, or when it has
 * neither an email nor a phone.
 */
package com.obtatec.aora.integral.gui.view;

import android.content.Context;
import android.content.Intent;

import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.login.LoginActivity;
import com.obtatec.aora.integral.module.UserInfo;

/**
 * 判断是否需要进入登录页
 */
public class UpdateAccountTipsDialog {

    /**
     * Returns false and does nothing when an email or phone is non-empty; otherwise it starts
     * LoginActivity from the given context and returns true.
     */
    public static boolean UpdateAccountTipsDialog(Context context) {
        UserInfo mUserInfo = UserStorage.getDefaultUserInfo(context);
        if (mUserInfo != null
                && (!mUserInfo.getEMAIL().equals("") || !mUserInfo.getPHONE().equals(""))) {
            return false;
        }
        context.startActivity(new Intent(context, LoginActivity.class));
        return true;
    }
}

/*
 * Uploads profile edits (portrait URL, nickname, sex, age, address) for a logged-in user under
 * UPDATE_USER_INFO. On success it copies the values returned by the server back into the same
 * UserInfo. The request carries the user's ID, type flag, HAND_KEY and name, passed through
 * DES.desEncrypt into "ENCRY_DATA". The result is {Boolean, UserInfo or null, MSG}, or null on any
 * exception.
 */
package com.obtatec.aora.integral.net;

import android.os.Build;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.util.DES;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心用户完善信息接口
 */
public class UserPerfectionNet {

    public static final String TAG = "UserPerfectionNet";
    public static final String PERFECTION = "UPDATE_USER_INFO";

    /**
     * @param userInfo
     * @param PHOTO_URL
     *            头像地址
     * @param SURNAME
     *            用户昵称名称
     * @param SEX
     *            性别
     * @param ADDRES
     *            用户地址信息
     * @param AGE
     *            年龄
     * @return {Boolean:是否成功, UserInfo:更新后的用户信息(成功时), String:信息}，异常时返回 null
     */
    public static Object[] getPerfection(UserInfo userInfo, String PHOTO_URL,
            String SURNAME, String SEX, String ADDRES, String AGE) {
        Object[] ob = null;
        try {
            JSONObject jsonObject = BaseNet.getBaseJSON(PERFECTION);
            JSONObject json = new JSONObject();
            json.put("ID", userInfo.getID());
            json.put("FLAG", userInfo.getUSER_TYPE_FLAG());

            json.put("HAND_KEY", userInfo.getHAND_KEY());
            json.put("USER_ID", userInfo.getUSER_NAME());
            // The photo URL is sent under PORTRAIT, but on success it is read back from ICON_URL.
            json.put("PORTRAIT", PHOTO_URL);
            json.put("SURNAME", SURNAME);
            json.put("SEX", SEX);
            json.put("AGE", AGE);
            json.put("ADDRES", ADDRES);
            json.put("MODEL", Build.MODEL);
            // 加密
            jsonObject.put("ENCRY_DATA", DES.desEncrypt(json.toString()));
            JSONObject request = IntegralBaseNet.doRequest(PERFECTION,
                    jsonObject);
            ob = analyPerfectionData(request, userInfo);
        } catch (Exception e) {
            DLog.e(TAG, "#getPerfection#", e);
            ob = null;
        }
        return ob;
    }

    /**
     * The UserInfo is changed in place, one setter at a time, before MSG is read. If a later key
     * such as TODAY_GET_TOTAL is missing, the earlier setters have already run yet the method
     * returns null, leaving the object partly updated. All seven reply keys plus MSG are required
     * on success.
     */
    private static Object[] analyPerfectionData(JSONObject json,
            UserInfo userInfo) {
        Object[] ob = new Object[3];
        try {
            int RESULT_CODE = json.getInt("RESULT_CODE"); // 返回码 0:成功
            if (RESULT_CODE == 0) {
                ob[0] = true;
                userInfo.setICON_URL(json.getString("ICON_URL"));
                userInfo.setSURNAME(json.getString("SURNAME"));
                userInfo.setSEX(json.getString("SEX"));
                userInfo.setAGE(json.getString("AGE"));
                userInfo.setADDRES(json.getString("ADDRES"));
                userInfo.setCOIN(json.getString("COIN"));
                userInfo.setToDayTotal(json.getString("TODAY_GET_TOTAL"));
                // Slot 1 is the same instance that was passed in, not a copy.
                ob[1] = userInfo;
            } else {
                ob[0] = false;
            }
            String MSG = json.getString("MSG");
            ob[2] = MSG;
        } catch (JSONException e) {
            ob = null;
            DLog.e(TAG, "#analyPerfectionData#", e);
        }
        return ob;
    }
}

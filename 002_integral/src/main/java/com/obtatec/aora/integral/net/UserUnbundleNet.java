/*
 * Changes an account binding under UPDATE_ACCOUNT. Identity fields from the logged-in UserInfo,
 * plus BOUND_FLAG, ACCOUNT_DATA, the verification code, the session and device details, go through
 * DES.desEncrypt into "ENCRY_DATA". The reply is parsed into that same UserInfo by
 * AnalysisUserInfo.analyUserInfoData with mode 0. Unlike UserCodeNet.getCheckPwd, which uses the
 * same action name, no ACTION field is added to the envelope. Any exception yields null.
 */
package com.obtatec.aora.integral.net;

import android.content.Context;
import android.os.Build;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.util.AmigoDecodeUtils;
import com.obtatec.aora.integral.util.DES;

import org.json.JSONObject;

/**
 * 用户中心用户账号信息变更接口(解除绑定)
 */
public class UserUnbundleNet {

    public static final String TAG = "UserUnbundleNet";
    /**
     * Same string as UserCodeNet.UPDATE_ACCOUNT but declared separately, so changing one does not
     * change the other.
     */
    public static final String UPDATE_ACCOUNT = "UPDATE_ACCOUNT";

    /**
     * 
     * @param BOUND_FLAG
     *            账户类型
     * @param ACCOUNT_DATA
     *            账户数据
     * @param CODE
     *            验证码
     * @return 用户信息解析结果，异常时返回 null
     */
    public static Object[] getUnbundle(Context context, UserInfo userinfo,
            int BOUND_FLAG, String ACCOUNT_DATA, String CODE,
            String amigoSession) {
        Object[] ob = null;
        try {
            JSONObject j = BaseNet.getBaseJSON(UPDATE_ACCOUNT);
            JSONObject json = new JSONObject();
            // userinfo is read before anything is sent, so a null userinfo throws and the method
            // returns null.
            json.put("ID", userinfo.getID());
            json.put("FLAG", userinfo.getUSER_TYPE_FLAG()); // 用户标识类型
            json.put("HAND_KEY", userinfo.getHAND_KEY());
            json.put("USER_ID", userinfo.getUSER_NAME());
            json.put("BOUND_FLAG", BOUND_FLAG);
            json.put("ACCOUNT_DATA", ACCOUNT_DATA);
            json.put("CODE", CODE);
            json.put("IMEI", DataCollectUtil.getImei());
            json.put("MODEL", Build.MODEL);
            json.put("AMIGO_SESSION", amigoSession);
            json.put("ROM", Build.DEVICE);
            json.put("APP_PACKAGE", context.getPackageName());
            json.put("APP_VERSION",DataCollectUtil.getVersionName());
            json.put("ENCRYPTED_IMEI", AmigoDecodeUtils.get(DataCollectUtil
                    .getImei()));
            j.put("ENCRY_DATA", DES.desEncrypt(json.toString()));
            JSONObject request = IntegralBaseNet.doRequest(UPDATE_ACCOUNT, j);
            ob = AnalysisUserInfo.analyUserInfoData(request, userinfo, 0);
        } catch (Exception e) {
            DLog.e(TAG, "#geUnbundle#", e);
            ob = null;
        }
        return ob;
    }

}

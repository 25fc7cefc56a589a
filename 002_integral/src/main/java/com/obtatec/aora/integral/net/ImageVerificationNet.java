/*
 * Fetches a fresh image verification code from the server. getNewImageVerify builds the request
 * with getVerifyPostData, which packs device model, device name, package name, app version and an
 * encoded IMEI into a DES-encrypted ENCRY_DATA field. It sends the request through
 * BaseNet.doRequest under the REFRESHGVC tag and hands the reply to parseVerifyData. Any exception
 * in those steps is logged and yields null.
 */
package com.obtatec.aora.integral.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.module.ImageVerificationInfo;
import com.obtatec.aora.integral.util.AmigoDecodeUtils;
import com.obtatec.aora.integral.util.DES;

import org.json.JSONObject;

public class ImageVerificationNet {
	private static final String TAG = "ImageVerificationNet";

	public static final String TAG_REFRESH_IMAGE = "REFRESHGVC";

	private static JSONObject getVerifyPostData(Context con) throws Exception {
		JSONObject allInfo = BaseNet.getBaseJSON(TAG_REFRESH_IMAGE);
		JSONObject adrData = new JSONObject();
		adrData.put("MODEL", android.os.Build.MODEL);
		adrData.put("ROM", android.os.Build.DEVICE);
		adrData.put("APP_PACKAGE", con.getPackageName());
		adrData.put("APP_VERSION", getAppVersionName(con));
		adrData.put("ENCRYPTED_IMEI", AmigoDecodeUtils.get(DataCollectUtil.getImei()));

		allInfo.put("ENCRY_DATA", DES.desEncrypt(adrData.toString()));

		return allInfo;
	}

	public static ImageVerificationInfo getNewImageVerify(Context con) {
		ImageVerificationInfo vInfo = null;
		try {
			JSONObject request = getVerifyPostData(con);

			JSONObject response = BaseNet
					.doRequest(TAG_REFRESH_IMAGE, request);

			vInfo = parseVerifyData(response);

		} catch (Exception e) {
			DLog.e(TAG, "#ImageVerificationNet.getNewImageVerify()", e);
		}

		return vInfo;
	}

	/**
	 * Returns the versionName from the package manager. When that name is null or empty, or the
	 * lookup fails, it returns an empty string, so the request carries an empty version rather
	 * than null.
	 */
	private static String getAppVersionName(Context con) {
		String version = "";
		try {
			PackageManager pm = con.getPackageManager();
			PackageInfo info = pm.getPackageInfo(
					con.getPackageName(), 0);
			version = info.versionName;
			if (TextUtils.isEmpty(version)) {
				return "";
			} else {
				return version;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * 解析图片验证码数据
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	private static ImageVerificationInfo parseVerifyData(JSONObject data)
			throws Exception {
		if (data == null || data.toString().equals(""))
			return null;

		ImageVerificationInfo vInfo = new ImageVerificationInfo();

		// RESULT_CODE, MSG and both verify fields are all required. A missing one throws, and
		// getNewImageVerify then returns null instead of a partly filled object.
		int resultCode = data.getInt("RESULT_CODE");

		vInfo.setResultCode(resultCode);
		vInfo.setMessage(data.getString("MSG"));
		vInfo.setVerifyId(data.getString("AMIGO_VERIFY_ID"));
		// The image arrives as a Base64 string and is stored as raw bytes. Malformed Base64 makes
		// Base64.decode throw IllegalArgumentException, which also ends in null.
		byte[] b = Base64.decode(data.getString("AMIGO_VERIFY_DATA"),
				Base64.DEFAULT);

		vInfo.setVerifyData(b);

		return vInfo;
	}
}

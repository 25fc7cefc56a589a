package com.obtatec.aora.market.net;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.module.GiftInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精品游戏礼包列表
 */
public class BoutiqueGameNet {
	private static final String TAG = "BoutiqueGameNet";
	public static final String GAME_GIFT_LIST = "GAME_GIFT_LIST";

	/**
	 * @param userId 用户ID，服务器据此返回该用户已领取的激活码
	 * @return 礼包列表，失败时为 null
	 */
	public static List<GiftInfo> getGiftInfos(long userId, String model, int indexStart, int indexSize) {
		try {
			JSONObject json = BaseNet.getBaseJSON(GAME_GIFT_LIST);
			json.put("ID", userId);
			json.put("MODEL", model);
			json.put("INDEX_START", indexStart);
			json.put("INDEX_SIZE", indexSize);
			json = BaseNet.doRequestHandleResultCode(GAME_GIFT_LIST, json);
			return parseGiftList(json.getJSONArray("ARRAY"));
		} catch (Exception e) {
			DLog.e(TAG, "getGiftInfos#", e);
		}
		return null;
	}

	static List<GiftInfo> parseGiftList(JSONArray array) throws JSONException {
		List<GiftInfo> list = new ArrayList<GiftInfo>();
		for (int i = 0; i < array.length(); i++) {
			list.add(parseGiftInfo(array.getJSONObject(i)));
		}
		return list;
	}

	/** 礼包项：CODE 为该用户的激活码，""表示未领取 */
	static GiftInfo parseGiftInfo(JSONObject jo) throws JSONException {
		GiftInfo info = new GiftInfo();
		info.setId(jo.getInt("GIFT_ID"));
		info.setName(jo.getString("GIFT_NAME"));
		info.setIconUrl(jo.getString("IMG_URL"));
		info.setSkipUrl(jo.getString("SKIP_URL"));
		info.setEndTime(jo.getString("END_TIME"));
		info.setSurplusCount(jo.getString("SURPLUS_COUNT"));
		info.setCode(jo.optString("CODE"));
		info.setGotGift(!"".equals(info.getCode()));
		info.setAppId(jo.getInt("SOFT_ID"));
		info.setAppName(jo.getString("SOFT_NAME"));
		info.setAppIconUrl(jo.getString("ICON_URL"));
		info.setAppPackageName(jo.getString("PACKAGE_NAME"));
		info.setAppDownloadUrl(jo.getString("APK_URL"));
		info.setAppVersionName(jo.getString("VERSION_NAME"));
		info.setAppLongSize(jo.getLong("SIZE"));
		info.setAppSize(StringUtil.getFormatSize(jo.getLong("SIZE")));
		return info;
	}
}

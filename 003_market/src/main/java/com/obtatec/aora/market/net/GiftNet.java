package com.obtatec.aora.market.net;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.IntegralBaseNet;
import com.obtatec.aora.integral.util.DES;
import com.obtatec.aora.market.module.GiftInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 礼包：我的礼包、礼包详情和领取
 */
public class GiftNet {
	private static final String TAG = "GiftNet";
	public static final String MY_GAME_GIFT_LIST = "MY_GAME_GIFT_LIST";
	public static final String GAME_GIFT_DETAIL = "GAME_GIFT_DETAIL";
	public static final String GET_GAME_GIFT = "GET_GAME_GIFT";

	/**
	 * @return 用户已领取的礼包，失败时为 null
	 */
	public static List<GiftInfo> getMyGiftInfos(String userName, int userTypeFlag, String model, int indexStart,
			int indexSize) {
		try {
			JSONObject root = BaseNet.getBaseJSON(MY_GAME_GIFT_LIST);
			root.put("INDEX_START", indexStart);
			root.put("INDEX_SIZE", indexSize);
			JSONObject data = new JSONObject();
			data.put("USER_ID", userName);
			data.put("FLAG", userTypeFlag);
			data.put("MODEL", model);
			data.put("IMEI", DataCollectUtil.getImei());
			root.put("ENCRY_DATA", DES.desEncrypt(data.toString()));
			JSONObject jo = IntegralBaseNet.doRequestHandleResultCode(MY_GAME_GIFT_LIST, root);
			return BoutiqueGameNet.parseGiftList(jo.getJSONArray("ARRAY"));
		} catch (Exception e) {
			DLog.e(TAG, "getMyGiftInfos#", e);
		}
		return null;
	}

	/**
	 * @return [0] 剩余数量, [1] 该用户的激活码（""为未领取）；失败时为空列表
	 */
	public static List<String> getGiftDetailsInfo(int giftId, UserInfo info, String model) {
		List<String> result = new ArrayList<String>();
		try {
			JSONObject jo = IntegralBaseNet.doRequestHandleResultCode(GAME_GIFT_DETAIL,
					getUserRequest(GAME_GIFT_DETAIL, giftId, info, model));
			String surplus = jo.getString("SURPLUS_COUNT");
			String code = jo.getString("CODE");
			result.add(surplus);
			result.add(code);
		} catch (Exception e) {
			DLog.e(TAG, "getGiftDetailsInfo#", e);
		}
		return result;
	}

	/**
	 * 领取礼包。getGiftResultCode: -1 网络失败，0 成功，其他为被拒绝（见 failedMsg）
	 */
	public static GiftInfo submitGetGiftInfo(int giftId, UserInfo info, String model) {
		GiftInfo gift = new GiftInfo();
		gift.setId(giftId);
		try {
			JSONObject jo = IntegralBaseNet.doRequest(GET_GAME_GIFT, getUserRequest(GET_GAME_GIFT, giftId, info, model));
			int code = jo.getInt("RESULT_CODE");
			gift.setFailedMsg(jo.getString("MSG"));
			if (code == 0) {
				gift.setSurplusCount(jo.getString("SURPLUS_COUNT"));
				gift.setCode(jo.getString("CODE"));
				gift.setGotGift(true);
			}
			gift.setGetGiftResultCode(code);
		} catch (Exception e) {
			DLog.e(TAG, "submitGetGiftInfo#", e);
			gift.setGetGiftResultCode(-1);
		}
		return gift;
	}

	private static JSONObject getUserRequest(String tag, int giftId, UserInfo info, String model) throws Exception {
		JSONObject root = BaseNet.getBaseJSON(tag);
		root.put("GIFT_ID", giftId);
		JSONObject data = new JSONObject();
		data.put("ID", info.getID());
		data.put("HAND_KEY", info.getHAND_KEY());
		data.put("FLAG", info.getUSER_TYPE_FLAG());
		data.put("USER_ID", info.getUSER_NAME());
		data.put("MODEL", model);
		data.put("IMEI", DataCollectUtil.getImei());
		root.put("ENCRY_DATA", DES.desEncrypt(data.toString()));
		return root;
	}
}

/*
 * Reads a user-info server reply into a UserInfo and a four-slot result array. Slot 0 holds
 * RESULT_CODE as an Integer, slot 1 holds the filled UserInfo only when the code is 0 (otherwise
 * null), slot 2 holds MSG, and slot 3 holds the caller's type passed back unchanged.
 */
package com.obtatec.aora.integral.net;

import com.aora.base.util.DLog;
import com.obtatec.aora.integral.module.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisUserInfo {


	/**
	 * Any missing or mistyped key throws JSONException, which makes the whole result null. Setters
	 * already called on info keep their values, so info can be left partly filled. A null data is
	 * not handled here, since only JSONException is caught.
	 */
	public static Object[] analyUserInfoData(JSONObject data, UserInfo info, int type) {
		Object[] params = null;
		try {
			params = new Object[4];
			int result = data.getInt("RESULT_CODE");
			params[0] = (Integer) result;
			if (result == 0) {
				info.setID(data.getLong("ID"));
				info.setHAND_KEY(data.getString("HAND_KEY"));
				info.setUSER_TYPE_FLAG(data.getInt("FLAG"));
				info.setUSER_NAME(data.getString("USER_ID"));
				info.setIMEI(data.getString("IMEI"));
				info.setPHONE(data.getString("PHONE"));
				info.setEMAIL(data.getString("EMAIL"));
				info.setICON_URL(data.getString("ICON_URL"));
				info.setSURNAME(data.getString("SURNAME"));
				info.setSEX(data.getString("SEX"));
				info.setAGE(data.getString("AGE"));
				info.setADDRES(data.getString("ADDRES"));
				info.setCOIN(data.getString("COIN"));
				info.setSIGN_TIME(data.getLong("SIGN_TIME"));
				info.setSIGN_DAYS(data.getInt("SIGN_DAYS"));
				info.setSING_DATA(data.getString("SING_DATA"));

				// Exactly 15 entries are read. An array shorter than 15 throws and nulls the
				// result, and entries past the fifteenth are ignored.
				JSONArray array = data.getJSONArray("DATA_ISSING_15");
				int[] isSign = new int[15];
				for (int i = 0; i < isSign.length; i++) {
					isSign[i] = array.getInt(i);
				}
				info.setDATA_ISSING(isSign);

				info.setREMAIN_LOTTERY(data.getInt("REMAIN_LOTTERY"));
				info.setMAIL_ADDRES(data.getString("MAIL_ADDRES"));
				info.setSIGN_GOLD(data.getString("SIGN_GOLD"));
				info.setToDayTotal(data.getString("TODAY_GET_TOTAL"));
				info.setSIGN_RULE(data.getString("SIGN_RULE"));
				info.setUPDATE_RULE(data.getString("UPDATE_RULE"));
				info.setPLAY_GAME_RULE(data.getString("PLAY_GAME_RULE"));
				info.setREGISTER_ACCOUNT_RULE(data.getString("REGISTER_ACCOUNT_RULE"));
				info.setLENJOY_RULE(data.getString("LENJOY_RULE"));
				info.setLENJOY_COUNT(data.getInt("LENJOY_COUNT"));
				info.setGIFT_COUNT(data.getInt("GIFT_COUNT"));
				info.setGIONEE_ID(data.getString("AMIGO_U"));
				info.setFreePhone(data.getString("FREE_CALL"));
				info.setFreeCallTime(data.getInt("FREE_CALL_TIME"));
				info.setFreeLimtTime(data.getString("FC_BUCKET"));
				// STATUS 0 maps to login state 2, and any other value maps to 4.
				if(data.getInt("STATUS") == 0){
					info.setLOGIN_STATE(2);
				}else{
					info.setLOGIN_STATE(4);
				}
				params[1] = (UserInfo) info;
			}
			params[2] = data.getString("MSG");
			params[3] = (Integer) type;

		} catch (JSONException e) {
			DLog.e("AnalysisUserInfo", "#analyUserInfoData#", e);
			params = null;
		}
		return params;
	}
}

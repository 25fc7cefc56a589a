/*
 * Loads paged lists of exchange records and of recent gold claims for a user.
 * getExchangeRecordInfos sends a DES-encrypted payload and its parser checks RESULT_CODE itself.
 * getGoldRecordInfos sends plain fields and relies on doRequestHandleResultCode. Both page with
 * INDEX_START and INDEX_SIZE, and both return null after logging any failure.
 */
package com.obtatec.aora.integral.net;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.module.ExchangeRecordInfo;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.util.DES;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @推荐兑换记录接口--最新积分领取记录接口
 * 
 * */
public class RecordNet {
	/**
	 * 推荐兑换记录----最新积分领取记录 借口标示
	 */
	public static final String GET_EXCHANGE_RECORDS_INFO = "GET_EXCHANGE_RECORDS_INFO";
	/**
	 * Interface code for the recent gold-claim list.
	 */
	public static final String GET_GOLD_RECORDS_INFO = "GET_GOLD_RECORDS_INFO";

	/**
	 * 兑换页面推荐兑换
	 * 
	 * @param userInfo
	 * @param model
	 * @param indexStart
	 *            从第几条开始内容
	 * @param indexSize
	 *            需要返回多少条记录
	 * @param address
	 *            地址
	 * @return
	 */
	public static List<ExchangeRecordInfo> getExchangeRecordInfos(
			UserInfo userInfo, String model, int indexStart, int indexSize,
			String address) {
		try {

			JSONObject json = new JSONObject();
			json.put("ID", userInfo.getID());
			json.put("USER_ID", userInfo.getUSER_NAME());
			json.put("FLAG", userInfo.getUSER_TYPE_FLAG());
			// ID and HAND_KEY are sent only in this encrypted payload; the gold-record request
			// carries neither.
			json.put("IMEI", userInfo.getIMEI());
			json.put("HAND_KEY", userInfo.getHAND_KEY());
			json.put("MODEL", model);
			json.put("INDEX_START", indexStart);
			json.put("INDEX_SIZE", indexSize);

			JSONObject returnJson = BaseNet
					.getBaseJSON(GET_EXCHANGE_RECORDS_INFO);
			returnJson.put("ENCRY_DATA", DES.desEncrypt(json.toString()));

			// Plain doRequest is used, so a nonzero RESULT_CODE reaches the parser instead of
			// throwing.
			JSONObject result = IntegralBaseNet.doRequest(
					GET_EXCHANGE_RECORDS_INFO, returnJson);

			return parstExchangeRecordsResult(result, address);
		} catch (Exception e) {
			DLog.e("RecordNet", "getExchangeRecordInfos()#Exception=", e);
		}
		return null;
	}

	/**
	 * 最新积分领取记录信息
	 * 
	 * @param userInfo
	 * @param model
	 * @param indexStart
	 *            从第几条开始内容
	 * @param indexSize
	 *            需要返回多少条记录
	 * 
	 * @return <p>
	 *         infos[0] 任务名称 <br>
	 *         infos[1] 积分值 <br>
	 *         infos[2]获取时间<br>
	 *         </p>
	 */
	public static List<String[]> getGoldRecordInfos(UserInfo userInfo,
			String model, int indexStart, int indexSize) {
		try {

			// These fields go straight onto the base request, unencrypted.
			JSONObject returnJson = BaseNet.getBaseJSON(GET_GOLD_RECORDS_INFO);
			returnJson.put("USER_ID", userInfo.getUSER_NAME());
			returnJson.put("FLAG", userInfo.getUSER_TYPE_FLAG());
			returnJson.put("IMEI", userInfo.getIMEI());
			returnJson.put("MODEL", model);
			returnJson.put("INDEX_START", indexStart);
			returnJson.put("INDEX_SIZE", indexSize);

			// A nonzero RESULT_CODE throws here and ends in the null return below.
			JSONObject result = IntegralBaseNet.doRequestHandleResultCode(
					GET_GOLD_RECORDS_INFO, returnJson);

			return parstGoldRecordsResult(result);
		} catch (Exception e) {
			DLog.e("RecordNet", "getExchangeRecordInfos()#Exception=", e);
		}
		return null;

	}

	/**
	 * 解析礼品兑换记录的列表信息
	 * 
	 * @param result
	 * */
	private static List<ExchangeRecordInfo> parstExchangeRecordsResult(
			JSONObject result, String address) throws JSONException {
		// Stays null unless RESULT_CODE is 0, so a rejected request gives the caller null, the
		// same as a network failure.
		List<ExchangeRecordInfo> exchangeRecordList = null;

		int status = result.getInt("RESULT_CODE");
		if (status == 0) {
			JSONArray array = result.getJSONArray("ARRAY");
			exchangeRecordList = new ArrayList<ExchangeRecordInfo>();
			for (int i = 0; i < array.length(); i++) {
				ExchangeRecordInfo exchangeRecord = new ExchangeRecordInfo();
				// Items here are JSON objects with named keys, unlike the positional rows in
				// PersonCentreNet.
				JSONObject itemObject = array.getJSONObject(i);
				String typeDescrible = itemObject.getString("EXCHANGE_TYPE");
				exchangeRecord.setTypeDescrible(typeDescrible);

				// Gold, address, date, note and icon are all kept as strings, and each key is
				// required.
				exchangeRecord.setUseGolds(itemObject.getString("USE_GOLD"));

				String adressStr = itemObject.getString("ADDRESS");
				exchangeRecord.setAdress(adressStr);

				String date = itemObject.getString("DATE");
				exchangeRecord.setDate(date);
				exchangeRecord.setExpressInfo(itemObject
						.getString("NOTE_INFO"));
				exchangeRecord.setIconUrl(itemObject.getString("ICON_URL"));

				exchangeRecordList.add(exchangeRecord);
			}
		} else {
			result.getString("MSG");
		}

		return exchangeRecordList;
	}

	/**
	 * 解析积分领取记录
	 * 
	 * @param result
	 * */
	private static List<String[]> parstGoldRecordsResult(JSONObject result)
			throws JSONException {
		List<String[]> goldRecordlist = new ArrayList<String[]>();

		// An empty ARRAY yields an empty list; a missing ARRAY throws and getGoldRecordInfos
		// returns null.
		JSONArray array = result.getJSONArray("ARRAY");

		for (int i = 0; i < array.length(); i++) {
			// A fresh array per item, so list entries never share storage.
			String[] infos = new String[3];
			JSONObject itemObject = array.getJSONObject(i);
			String taskNmae = itemObject.getString("TYPE");// 任务名称
			String goldValue = itemObject.getString("NUMBER");// 获得积分
			String time = itemObject.getString("DATE");// 领取时间

			infos[0] = taskNmae;
			infos[1] = goldValue;
			infos[2] = time;

			goldRecordlist.add(infos);
		}

		return goldRecordlist;
	}

}

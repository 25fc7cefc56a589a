/*
 * Fetches a user's gold-earning history and exchange history by IMEI and formats each record as
 * Chinese display text. Both calls use doRequest, so RESULT_CODE is not checked. Each expects an
 * ARRAY whose rows are themselves JSON arrays, and each returns null after logging on any failure.
 */
package com.obtatec.aora.integral.net;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonCentreNet {
	private static final String TAG = "PersonCentre";

	public static final String GET_GOLDS_RECORD_DETAIL = "POINTS_GET_SCORE_LIST";
	public static final String GET_EXCHANGE_DETAIL = "POINTS_EXCHANGE_LIST";

	/**
	 * * 获取金币获取记录详细列表
	 * 
	 * @param imei
	 *            imei
	 */
	public static List<String[]> getGoldsRecordDetail(String imei) {
		try {
			JSONObject json = BaseNet.getBaseJSON(GET_GOLDS_RECORD_DETAIL);
			json.put("IMEI", imei);
			// receive result
			JSONObject result = IntegralBaseNet.doRequest(
					GET_GOLDS_RECORD_DETAIL, json);
			return analysisGoldsRecordDetailList(result);
		} catch (Exception e) {
			DLog.e(TAG, "getGoldsRecordDetail()#Exception=", e);
		}
		return null;
	}

	/**
	 * 获取兑换记录详细列表
	 * 
	 * @param imei
	 * @return
	 * */
	public static List<String> getExchangeRecordDetail(String imei) {
		try {
			JSONObject json = BaseNet.getBaseJSON(GET_EXCHANGE_DETAIL);
			json.put("IMEI", imei);
			// receive result
			JSONObject result = IntegralBaseNet.doRequest(GET_EXCHANGE_DETAIL,
					json);
			return analysisExchangeRecordDetailList(result);
		} catch (Exception e) {
			DLog.e(TAG, "getGoldsRecordDetail()#Exception=", e);
		}
		return null;
	}

	/**
	 * 解析积分获取记录
	 * 
	 * @param result
	 * @return
	 */
	private static List<String[]> analysisGoldsRecordDetailList(JSONObject result)
			throws Exception {
		List<String[]> goldsRecordlist = new ArrayList<String[]>();
		JSONArray array = result.getJSONArray("ARRAY");

		if (array == null) {
			return goldsRecordlist;
		}

		for (int i = 0; i < array.length(); i++) {
			// Rows are read as text and parsed again; index 0 of a row is not used.
			String data = array.getString(i);
			JSONArray dataArr = new JSONArray(data);
			// Each row becomes [label, amount plus 金币, time]; e.g. row [x, "t", 1, "5"] gives
			// ["连续签到:", "5金币", "t"].
			String[] rawTypeAndSum = new String[] { "", "", "" };
			String time = dataArr.getString(1);// 时间信息
			String typeAndSum = "";// 获取金币名称+金币数

			int flag = dataArr.getInt(2);
			// A flag other than 0, 1 or 2 leaves the label empty rather than failing.
			if (flag == 0) {
				rawTypeAndSum[0] = "签到获得:";
			} else if (flag == 1) {
				rawTypeAndSum[0] = "连续签到:";
			} else if (flag == 2) {
				rawTypeAndSum[0] = "下载获得:";
			}

			typeAndSum = dataArr.getString(3) + "金币";
			rawTypeAndSum[1] = typeAndSum;

			rawTypeAndSum[2] = time;
			goldsRecordlist.add(rawTypeAndSum);

		}
		return goldsRecordlist;
	}

	/**
	 * 兑换记录
	 * 
	 * @param result
	 * @return
	 * @throws Exception
	 */
	private static List<String> analysisExchangeRecordDetailList(
			JSONObject result) throws Exception {
		List<String> exchangeRecordList = new ArrayList<String>();
		JSONArray array = result.getJSONArray("ARRAY");

		if (array == null) {
			return exchangeRecordList;
		}
		// 第四项：1表示Q币，2表示话费
		for (int i = 0; i < array.length(); i++) {
			String data = array.getString(i);
			JSONArray dataArr = new JSONArray(data);

			// Index 1 is the person and index 2 the amount or product shown before the unit.
			String person = dataArr.getString(1);
			String product = dataArr.getString(2);
			String productDescribe = "";

			int productType = dataArr.getInt(3);
			if (productType == 1) {
				productDescribe = "个Q币。";
			} else if (productType == 2) {
				productDescribe = "元话费。";
			}

			// Example: person "A", product "10", type 1 gives "A成功兑换10个Q币。"; any other type leaves
			// the suffix empty.
			exchangeRecordList.add(person + "成功兑换" + product + productDescribe);
		}

		return exchangeRecordList;
	}
}

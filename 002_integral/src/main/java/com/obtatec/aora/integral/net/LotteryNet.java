/*
 * Calls the older lottery endpoints keyed by IMEI and reduces each reply to a small list. Each
 * public method builds a base request for its interface code and sends it with
 * IntegralBaseNet.doRequest, which does not check RESULT_CODE. It then passes the reply to a
 * private parser. On any exception the getters log and return null, and submitLotteryData only
 * logs.
 */
package com.obtatec.aora.integral.net;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.util.DES;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 免费抽取积分类
 * */
public class LotteryNet {

	public static final String LOTTERY_DATA = "GIONEE_ACCOUNT_LOTTERY";
	public static final String LOTTERY_GOLDS_CHANCE_TIME = "GIONEE_ACCOUNT_LOTTERY_STATUS";
	public static final String LOTTERY_INFO = "GIONEE_ACCOUNT_LOTTERY_LIST";
	public static final String LOTTERY_ADDSCORE = "GIONEE_ACCOUNT_LOTTERY_ADDSCORE";

	private static String TAG = "LotteryNet";

	/**
	 * 获取抽奖信息列表
	 * 
	 * @return
	 */
	public static List<String> getLotteryInfo() {
		try {
			JSONObject json = BaseNet.getBaseJSON(LOTTERY_INFO);
			// receive result
			JSONObject result = IntegralBaseNet.doRequest(LOTTERY_INFO, json);
			return analysisLotteryInfoList(result);
		} catch (Exception e) {
			DLog.e(TAG, "getLotteryInfo()#Exception=", e);
		}
		return null;
	}

	/**
	 * 上传中奖记录
	 * 
	 * @param imei
	 * @param addGolds
	 *            获取好的金币数
	 * @param consumeGolds
	 *            消耗的金币数
	 */
	public static void submitLotteryData(String imei, int addGolds,
			int consumeGolds) {
		try {
			JSONObject json = BaseNet.getBaseJSON(LOTTERY_ADDSCORE);
			JSONObject dataJson = new JSONObject();
			dataJson.put("IMEI", imei);
			// Gold counts go as strings, API_VERSION as a number, and the whole payload is
			// DES-encrypted into ENCRY_DATA.
			dataJson.put("ADDSCORE", String.valueOf(addGolds));
			dataJson.put("USESCORE", String.valueOf(consumeGolds));
			dataJson.put("API_VERSION", 3);
			json.put("ENCRY_DATA", DES.desEncrypt(dataJson.toString()));
			// The reply is discarded, so the caller never learns whether the submit succeeded.
			IntegralBaseNet.doRequest(LOTTERY_ADDSCORE, json);
		} catch (Exception e) {
			DLog.e(TAG, "submitLotteryData()#Exception=", e);
		}
	}

	/**
	 * 获取用户的金币和抽奖次数信息
	 * 
	 * @param imei
	 * @return
	 */
	public static List<Integer> getUserGoldsAndChancesInfo(String imei) {
		try {
			JSONObject json = BaseNet.getBaseJSON(LOTTERY_GOLDS_CHANCE_TIME);
			json.put("IMEI", imei);
			JSONObject result = IntegralBaseNet.doRequest(
					LOTTERY_GOLDS_CHANCE_TIME, json);
			return analysisUserGoldsAndChancesInfo(result);
		} catch (Exception e) {
			DLog.e(TAG, "getUserGoldsAndChancesInfo()#Exception=", e);
		}
		return null;
	}

	/**
	 * 获取用户抽奖获取的积分信息
	 * 
	 * @param imei
	 * @return
	 */
	public static List<Integer> getUserWinGoldsInfo(String imei) {
		try {
			JSONObject json = BaseNet.getBaseJSON(LOTTERY_DATA);
			json.put("IMEI", imei);
			JSONObject result = IntegralBaseNet.doRequest(LOTTERY_DATA, json);
			return analysisUserWinInfo(result);
		} catch (Exception e) {
			DLog.e(TAG, "getUserWinGoldsInfo()#Exception=", e);
		}
		return null;
	}

	/**
	 * 解析抽奖信息：首项为说明文字（"||"替换为空格），其后为各图片项的第三个值
	 * 
	 * @param result
	 * @return
	 */
	private static List<String> analysisLotteryInfoList(JSONObject result)
			throws Exception {
		List<String> LotteryInfolist = new ArrayList<String>();
		String DATA = result.getString("DATA");
		// replaceAll takes a regex, so the pipes are escaped; each "||" becomes eight spaces, e.g.
		// "a||b" gives "a        b".
		DATA = DATA.replaceAll("\\|\\|", "        ");
		// Index 0 of the result is always this text; image values follow from index 1.
		LotteryInfolist.add(DATA);

		JSONArray imageList = result.getJSONArray("IMAGES");

		if (imageList == null) {
			return LotteryInfolist;
		}
		for (int i = 0; i < imageList.length(); i++) {
			// Each IMAGES entry is text parsed as an array and index 2 is taken, so an entry with
			// fewer than three items throws and getLotteryInfo returns null.
			JSONArray imageItem = new JSONArray(imageList.getString(i));
			String month = imageItem.getString(2);
			LotteryInfolist.add(month);
		}
		return LotteryInfolist;
	}

	/**
	 * 解析抽奖的金币和次数信息
	 * 
	 * @param result
	 * @return
	 */
	private static List<Integer> analysisUserGoldsAndChancesInfo(
			JSONObject result) throws Exception {
		List<Integer> goldsAndChancesList = new ArrayList<Integer>();
		int golds = result.getInt("SCORE");
		// In this reply DATA holds the chance count, not text.
		int chance = result.getInt("DATA");

		if (chance < 0) {
			chance = 0; // 避免-1显示
		}

		// Order is fixed: index 0 is the gold balance, index 1 the chance count.
		goldsAndChancesList.add(golds);
		goldsAndChancesList.add(chance);

		return goldsAndChancesList;
	}

	/**
	 * 解析用户的中奖信息,中奖的积分值和消费的积分值
	 * 
	 * @param result
	 * @return
	 * @throws Exception
	 */
	private static List<Integer> analysisUserWinInfo(JSONObject result)
			throws Exception {
		List<Integer> goldsList = new ArrayList<Integer>();
		// Here DATA is the won gold; the returned list is [won, used].
		int winGolds = result.getInt("DATA");
		int useGolds = result.getInt("USESCORE");

		goldsList.add(winGolds);
		goldsList.add(useGolds);

		return goldsList;
	}
}

/*
 * Calls the newer lottery endpoints: fetching the current draw state, submitting a draw result and
 * claiming a gift. The two lottery calls put their fields into a DES-encrypted ENCRY_DATA payload,
 * while the gift call sends its fields in the clear. All three go through
 * doRequestHandleResultCode, so a nonzero RESULT_CODE becomes an exception. Parsers copy reply
 * fields into a LotteryInfo or a String array. Any failure is logged and the call returns null.
 */
package com.obtatec.aora.integral.net;

import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.module.LotteryInfo;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.util.DES;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryNewNet {
	/**
	 * 获取抽奖列表的信息
	 */
	private static final String GET_LOTTERY_INFO = "GET_LOTTERY_INFO";
	private static final String SUBMIT_LOTTERY_INFO = "SUBMIT_LOTTERY_INFO";
	private static final String SUBMIT_GIFT_INFO = "SUBMIT_GIFT_INFO";

	/**
	 * 上传中奖记录
	 * 
	 * @param winGolds
	 *            中奖积分
	 * @param useGolds
	 *            消费积分
	 * @param id
	 * @param HAND_KEY
	 * @param USER_ID
	 * @param FLAG
	 * @param IMEI
	 * @param MODEL
	 * 
	 * @return
	 * 
	 * */
	public static LotteryInfo subMitLotteryData(int winGolds, int useGolds,
			long id, String HAND_KEY, String USER_ID, int FLAG, String IMEI,
			String MODEL) {
		try {

			JSONObject json = new JSONObject();
			json.put("WIN_GOLDS", winGolds);
			json.put("USE_GOLDS", useGolds);
			json.put("ID", id);
			json.put("HAND_KEY", HAND_KEY);
			json.put("USER_ID", USER_ID);
			json.put("FLAG", FLAG);
			json.put("MODEL", MODEL);
			json.put("IMEI", IMEI);
			// VERSION_CODE is fixed at 5200 in both encrypted payloads.
			json.put("VERSION_CODE", 5200);

			JSONObject returnJson = BaseNet.getBaseJSON(SUBMIT_LOTTERY_INFO);
			// Encryption happens after all fields are set; anything put into json later would not
			// be sent.
			returnJson.put("ENCRY_DATA", DES.desEncrypt(json.toString()));

			JSONObject result = IntegralBaseNet.doRequestHandleResultCode(
					SUBMIT_LOTTERY_INFO, returnJson);
			return parstSubmitResult(result);

		} catch (Exception e) {
			DLog.e("LotteryNewNet", "subMitLotteryData()#Exception=", e);
		}
		return null;
	}

	private static LotteryInfo parstSubmitResult(JSONObject result)
			throws JSONException {

		LotteryInfo lotteryInfo = new LotteryInfo();

		int curGolds = result.getInt("CUR_GOLDS");
		lotteryInfo.setCurGolds(curGolds);
		int curChance = result.getInt("CUR_LOTTERY_TIME");
		lotteryInfo.setCurChance(curChance);

		int status = result.getInt("STATUS");

		// Only STATUS 0 allows another draw; any other value, e.g. 1, sets canLottery to false.
		if (status == 0) {
			lotteryInfo.setCanLottery(true);
		} else {
			lotteryInfo.setCanLottery(false);
		}

		return lotteryInfo;

	}

	/**
	 * 获取抽奖信息
	 * 
	 * @param id
	 * @param USER_ID
	 * @param FLAG
	 * @param model
	 * @param lastGiftId
	 *            上次领取的礼包ID
	 * */
	public static LotteryInfo getLotteryInfos(long id, String USER_ID,
			int FLAG, String model, int lastGiftId) {
		try {

			JSONObject json = new JSONObject();
			json.put("ID", id);
			json.put("USER_ID", USER_ID);
			json.put("FLAG", FLAG);
			json.put("MODEL", model);
			json.put("VERSION_CODE", 5200);
			// lastGiftId goes into the encrypted payload with the other fields.
			json.put("LAST_GIFT_ID", lastGiftId);

			JSONObject returnJson = BaseNet.getBaseJSON(GET_LOTTERY_INFO);
			returnJson.put("ENCRY_DATA", DES.desEncrypt(json.toString()));

			JSONObject result = IntegralBaseNet.doRequestHandleResultCode(
					GET_LOTTERY_INFO, returnJson);
			return parseLotteryInfosResult(result);

		} catch (Exception e) {
			DLog.e("LotteryNewNet", "getLotteryInfos()#Exception=", e);
		}
		return null;

	}

	private static LotteryInfo parseLotteryInfosResult(JSONObject result)
			throws JSONException {
		LotteryInfo lotteryInfo = new LotteryInfo();

		int winGolds = result.getInt("LOTTERY_GOLDS");
		lotteryInfo.setWinGolds(winGolds);

		int useGolds = result.getInt("USE_GOLDS");
		lotteryInfo.setUseGolds(useGolds);

		int curGolds = result.getInt("CUR_GOLDS");
		lotteryInfo.setCurGolds(curGolds);

		lotteryInfo.setCurChance(result.getInt("CUR_LOTTERY_TIME"));

		int status = result.getInt("STATUS");
		if (status == 0) {
			lotteryInfo.setCanLottery(true);
		} else {
			lotteryInfo.setCanLottery(false);
		}

		int lotteryFlag = result.getInt("ONE_FREE_CHANGE");
		// 0为第一次，1为非第一次
		if (lotteryFlag == 0) {
			lotteryInfo.setFirstLottery(true);
		} else {
			lotteryInfo.setFirstLottery(false);
		}

		JSONArray imageList = result.getJSONArray("LOTTERY_VALUES");
		List<String> imgUrlList = new ArrayList<String>();
		for (int i = 0; i < imageList.length(); i++) {
			// Each item is cast to String, so a non-string item throws ClassCastException, which
			// getLotteryInfos catches and turns into null.
			String image = (String) imageList.get(i);
			imgUrlList.add(image);
		}

		if (lotteryInfo.getWinGolds() == -1) {
			// 当中奖金币为“-1”时，附带礼包信息
			DLog.i("LotteryDebug", "获取中奖信息时,有附带礼包信息");
			// In that case LOSE_GOLD_GIFT_INFO is required; if it is absent, getJSONObject throws
			// and the whole call returns null.
			JSONObject giftObject = result.getJSONObject("LOSE_GOLD_GIFT_INFO");

			String giftName = giftObject.getString("GIFT_NAME");
			lotteryInfo.setGiftName(giftName);
			int giftId = giftObject.getInt("GIFT_ID");
			lotteryInfo.setGiftId(giftId);
			DLog.i("LotteryDebug", "礼包名称：lotteryInfo.getGiftValues()[0]----->>>"
					+ lotteryInfo.getGiftName());
			DLog.i("LotteryDebug", "礼包ID：lotteryInfo.getGiftValues()[1]----->>>"
					+ lotteryInfo.getGiftId());

		}
		// An empty list is not stored, so lotteryValues keeps the value LotteryInfo starts with.
		if (!imgUrlList.isEmpty()) {
			lotteryInfo.setLotteryValues(imgUrlList);
		}

		return lotteryInfo;

	}

	/**
	 * 获取礼品提交信息
	 * */
	public static String[] getGiftInfo(int gift_id, UserInfo userInfo,
			String model) {

		// Filled in place by parseSubmitResultInfo as [RESULT_FLAG, MSG, ITEM_CODE]; on any
		// exception it becomes null, so callers get null rather than a partly filled array.
		String[] values = new String[3];

		try {
			JSONObject json = BaseNet.getBaseJSON(SUBMIT_GIFT_INFO);
			json.put("GIFT_ID", gift_id);
			// USER_ID takes the user name, as in the other requests here.
			json.put("USER_ID", userInfo.getUSER_NAME());
			json.put("FLAG", userInfo.getUSER_TYPE_FLAG());
			json.put("MODEL", model);
			JSONObject result = IntegralBaseNet.doRequestHandleResultCode(
					SUBMIT_GIFT_INFO, json);
			parseSubmitResultInfo(result, values);

		} catch (Exception e) {
			DLog.e("GiftNet", "submitGetGiftInfo()#exception", e);
			values = null;
		}
		DLog.i("LotteryDebug", "获取礼包的数据 msgs==null----->>>" + (values == null));
		return values;
	}

	private static String[] parseSubmitResultInfo(JSONObject result,
			String[] values) throws JSONException {

		// All three fields are read before any slot is written.
		String isSubmitSuccess = result.getString("RESULT_FLAG");
		String msg = result.getString("MSG");
		String itemCode = result.getString("ITEM_CODE");

		values[0] = isSubmitSuccess;
		values[1] = msg;
		values[2] = itemCode;

		return values;
	}
}

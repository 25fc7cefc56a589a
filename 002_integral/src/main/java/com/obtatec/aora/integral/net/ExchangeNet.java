/*
 * Talks to the points-exchange server: it fetches the province and city list and the regular and
 * discounted item lists, and it redeems points through several request types (address-based goods,
 * exchangeQCoin, phone credit, call time). Each public method builds a request JSON, usually
 * BaseNet.getBaseJSON for the tag plus a DES-encrypted ENCRY_DATA payload of user and device
 * fields. It sends the request through IntegralBaseNet.doRequest or BaseNet.doRequest and passes
 * the reply to a parse method. Public methods catch exceptions, log them and return null, so
 * callers see null for network failures and for unreadable replies alike. Redemption results come
 * back as three-element string arrays whose meaning depends on which parser read them.
 */
package com.obtatec.aora.integral.net;

import android.content.Context;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.module.AddressInfo;
import com.obtatec.aora.integral.module.IntegralExchangeItemInfo;
import com.obtatec.aora.integral.module.ProvinceInfo;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.util.DES;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换网络交互
 * 
 */
public class ExchangeNet {
    private static final String TAG = "ExchangeNet";
    private static final String TAG_ZONELIST = "POINTS_ACCOUNT_ZONE_INFO";
    private static final String TAG_ITEM_LIST = "POINTS_ACCOUNT_EXCHANGE_GET_ITEMS";
    private static final String TAG_DISCOUNT_ITEM_LIST = "SECKILL_GET_ITEMS";
    /**
     * TAG_EXCHANG and TAG_EXCHANGE are different tags. This one goes with the requests that carry
     * only IMEI and target fields, and their replies are read by parseExchangeQCoin.
     */
    private static final String TAG_EXCHANG = "POINT_ACCOUNT_EXCHANGE";
    /**
     * Used for the redemptions that send account credentials and an item id. Their replies are
     * read by parseExchangeResult.
     */
    private static final String TAG_EXCHANGE = "POINTS_ACCOUNT_EXCHANGE";

    /**
     * Flattens an address-based redemption into one object: account fields from the nested
     * UserInfo, device fields, the item type and id, and the address fields. If a put throws, the
     * error is logged and the object built so far is returned, so callers may get it without the
     * later keys.
     */
    public static JSONObject addressInfoToJSONObject(AddressInfo info) {
        JSONObject result = new JSONObject();
        try {
            result.put("HAND_KEY", info.info.getHAND_KEY());
            result.put("USER_ID", info.info.getUSER_NAME());
            result.put("FLAG", info.info.getUSER_TYPE_FLAG());
            result.put("MODEL", android.os.Build.MODEL);
            result.put("IMEI", DataCollectUtil.getImei());
            result.put("TYPE", info.itemType);
            result.put("PHONE", info.phoneNum);
            result.put("CELLPHONE", info.cellPhoneNum);
            result.put("NAME", info.name);
            result.put("PROVINCE", info.province);
            result.put("CITY", info.city);
            result.put("ADDRESS", info.address);
            result.put("POSTCODE", info.postCode);
            result.put("COMMODITY_ID", info.itemId);
            result.put("ID", info.info.getID());
            result.put("MODEL", android.os.Build.MODEL);
            result.put("IMEI", DataCollectUtil.getImei());

        } catch (JSONException e) {
            DLog.e("AdressInfo", "#toJSONObject()#", e);
        }
        return result;
    }

    public static String[] exchangeItem(AddressInfo info) {
        try {
            // The outer wrapper is built by hand with TAG and API_VERSION 1 instead of
            // BaseNet.getBaseJSON. The whole address object becomes its encrypted ENCRY_DATA.
            JSONObject allInfo = new JSONObject();
            allInfo.put("TAG", TAG_EXCHANGE);
            allInfo.put("API_VERSION", 1);
            JSONObject adrData = addressInfoToJSONObject(info);
            allInfo.put("ENCRY_DATA", DES.desEncrypt(adrData.toString()));
            // A null reply gives null from parseExchangeResult. Otherwise the caller gets
            // RESULT_CODE, SCORE and STATUS.
            return parseExchangeResult(IntegralBaseNet.doRequest(TAG_ITEM_LIST,
                    allInfo));
        } catch (Exception e) {
            DLog.e(TAG, "#exchangeItem()#", e);
        }
        return null;
    }
    
    /**
     * Redeems points for phone credit without item or account data. The reply is logged and turned
     * into [DATA, CURSCORE, STATUS]. A null reply makes parseExchangeQCoin throw, which is caught
     * here, so the method returns null.
     */
    public static String[] exchangePhonen(String phoneNum, String flow){
        try {
            JSONObject exchangeQcoinResponse = IntegralBaseNet.doRequest(
                    TAG_EXCHANG, requestExchangePhone(TAG_EXCHANG, phoneNum,flow));
            if(exchangeQcoinResponse != null){
                DLog.i(TAG," exchangePhonen#response " +exchangeQcoinResponse);
            }else{
                DLog.i(TAG," exchangePhonen#response :null");
            }
            return parseExchangeQCoin(exchangeQcoinResponse);
        } catch (Exception e) {
            DLog.e(TAG, " #exchangePhonen#Exception ", e);
        }
        return null;
    }
    
    /**
     * Phone requests use TYPE 2 and the requestExchangeQCoin requests use TYPE 1. Both fill the
     * same six keys and leave the other kind's fields as empty strings, so both payloads carry the
     * same key set.
     */
    private static JSONObject requestExchangePhone(String tag,String phoneNum, String flow) throws Exception {
        JSONObject result = BaseNet.getBaseJSON(tag);
        JSONObject encryData = new JSONObject();

        encryData.put("IMEI", DataCollectUtil.getImei());
        encryData.put("TYPE", 2);
        encryData.put("QQB", "");
        encryData.put("QQ", "");
        encryData.put("MONEY", flow);
        encryData.put("PHONE", phoneNum);
        result.put("ENCRY_DATA", DES.desEncrypt(encryData.toString()));
        return result;
    }
    
    private static JSONObject requestExchangeQCoin(String tag,String qq, String qqb) throws Exception {
        JSONObject result = BaseNet.getBaseJSON(tag);
        JSONObject encryData = new JSONObject();
        encryData.put("IMEI", DataCollectUtil.getImei());
        encryData.put("TYPE", 1);
        encryData.put("QQB", qqb);
        encryData.put("QQ", qq);
        encryData.put("MONEY", "");
        encryData.put("PHONE", "");
        result.put("ENCRY_DATA", DES.desEncrypt(encryData.toString()));

        return result;
    }

    
    /**
     * Item-bound variant: the request is built by getExchangeQcoinRequest with account
     * credentials, sent under TAG_EXCHANGE and read as [RESULT_CODE, SCORE, STATUS]. The overload
     * below instead uses TAG_EXCHANG and parseExchangeQCoin.
     */
    public static String[] exchangeQCoin(IntegralExchangeItemInfo adrInfo,
            UserInfo info,String qq,String qqb) {
        try {
            JSONObject exchangeQcoinResponse = IntegralBaseNet.doRequest(
                    TAG_EXCHANGE, getExchangeQcoinRequest(adrInfo, info,qq,qqb));
            return parseExchangeResult(exchangeQcoinResponse);
        } catch (Exception e) {
            DLog.e(TAG, "#exchangeQCoin()", e);
        }
        return null;
    }
    
    /**
     * Sends only IMEI and the QQ and QQB values via requestExchangeQCoin. Errors, including a null
     * reply, are logged and yield null.
     */
    public static String[] exchangeQCoin(Context con,String qq,String qqb) {
        try {
            JSONObject exchangeQcoinResponse = IntegralBaseNet.doRequest(
                    TAG_EXCHANG, requestExchangeQCoin(TAG_EXCHANG, qq, qqb));
            if(exchangeQcoinResponse != null){
                DLog.i(TAG," exchangeQCoin#response " +exchangeQcoinResponse.toString());
            }else{
                DLog.i(TAG," exchangeQCoin#response :null");
            }
            return parseExchangeQCoin(exchangeQcoinResponse);
        } catch (Exception e) {
            DLog.e(TAG, " #exchangeQCoin#Exception ", e);
        }
        return null;
    }

    /**
     * All three keys are required. A missing key or a null reply throws to the caller, which logs
     * it and returns null.
     */
    private static String[] parseExchangeQCoin(
            JSONObject exchangeQcoinResponse) throws Exception {
        String [] result = new String[3];
        result[0] = exchangeQcoinResponse.getString("DATA");
        result[1] = exchangeQcoinResponse.getString("CURSCORE");
        result[2] = exchangeQcoinResponse.getString("STATUS");
        return result;
    }
    
    /**
     * Same shape as the item-bound exchangeQCoin, but with TYPE 2, the phone number, and MONEY
     * taken from flow.
     */
    public static String[] exchangePhoneCharge(IntegralExchangeItemInfo adrInfo,
            UserInfo info,String phoneNum,String flow) {
        try {
            JSONObject exchangePhoneResponse = IntegralBaseNet.doRequest(
                    TAG_EXCHANGE, getExchangePhoneChargeRequest(adrInfo, info,phoneNum,flow));
            return parseExchangeResult(exchangePhoneResponse);
        } catch (Exception e) {
            DLog.e(TAG, "#exchangePhoneCharge()", e);
        }
        return null;
    }

    /**
     * Redeems points for call minutes. The request is built by getExchangeCallTimeRequest and the
     * reply is read into [RESULT_CODE, SCORE, STATUS].
     */
    public static String[] exchangeCallTime(String callMin, String itemId,UserInfo info) {
        try {
            JSONObject exchangeCallTimeResponse = IntegralBaseNet.doRequest(
                    TAG_EXCHANGE,
                    getExchangeCallTimeRequest(callMin, itemId, info));
            return parseExchangeResult(exchangeCallTimeResponse);
        } catch (Exception e) {
            DLog.e(TAG, "#exchangeItem()#", e);
        }
        return null;
    }

    private static JSONObject getExchangePhoneChargeRequest(IntegralExchangeItemInfo adrInfo,
            UserInfo info,String phoneNum,String flow) throws Exception {
        JSONObject result = BaseNet.getBaseJSON(TAG_EXCHANGE);

        JSONObject encryData = new JSONObject();

        encryData.put("USER_ID", info.getUSER_NAME());
        encryData.put("FLAG", info.getUSER_TYPE_FLAG());
        encryData.put("PHONE", phoneNum);
        encryData.put("MONEY", flow);

        encryData.put("TYPE", 2);

        encryData.put("ID", info.getID());
        encryData.put("HAND_KEY", info.getHAND_KEY());
        encryData.put("MODEL", android.os.Build.MODEL);
        encryData.put("IMEI", DataCollectUtil.getImei());
        encryData.put("COMMODITY_ID", adrInfo.itemId);

        result.put("ENCRY_DATA", DES.desEncrypt(encryData.toString()));

        return result;
    }
    
    private static JSONObject getExchangeQcoinRequest(IntegralExchangeItemInfo adrInfo,
            UserInfo info,String qq,String qqb) throws Exception {
        JSONObject result = BaseNet.getBaseJSON(TAG_EXCHANGE);

        JSONObject encryData = new JSONObject();
        encryData.put("USER_ID", info.getUSER_NAME());
        encryData.put("FLAG", info.getUSER_TYPE_FLAG());
        encryData.put("QQ", qq);
        encryData.put("QQB",qqb);
        encryData.put("TYPE", 1);
        encryData.put("ID", info.getID());
        encryData.put("HAND_KEY", info.getHAND_KEY());
        encryData.put("MODEL", android.os.Build.MODEL);
        encryData.put("IMEI", DataCollectUtil.getImei());
        encryData.put("COMMODITY_ID", adrInfo.itemId);
        result.put("ENCRY_DATA", DES.desEncrypt(encryData.toString()));
        return result;
    }

    private static JSONObject getExchangeCallTimeRequest(String callMin,
            String itemId, UserInfo info) {
        try {
            JSONObject result = BaseNet.getBaseJSON(TAG_EXCHANGE);
            // API_VERSION is put after getBaseJSON, so 6 replaces any value it already holds.
            // CALL_MIN and COMMODITY_ID travel outside the encrypted part, which holds the account
            // and device fields with TYPE 4.
            result.put("API_VERSION", 6);
            result.put("CALL_MIN", callMin);
            result.put("COMMODITY_ID", itemId);

            JSONObject encryData = new JSONObject();
            encryData.put("USER_ID", info.getUSER_NAME());
            encryData.put("FLAG", info.getUSER_TYPE_FLAG());
            encryData.put("TYPE", 4);
            encryData.put("ID", info.getID());
            encryData.put("HAND_KEY", info.getHAND_KEY());
            encryData.put("MODEL", android.os.Build.MODEL);
            encryData.put("IMEI", DataCollectUtil.getImei());

            result.put("ENCRY_DATA", DES.desEncrypt(encryData.toString()));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取折扣商品列表
     */
    public static ArrayList<IntegralExchangeItemInfo> getDisCountItemList() {
        // Discount items come from their own tag with just the base request, and each parsed item
        // is marked isDiscount. If parseExchangeItems returns null (null reply or non-zero code),
        // the loop throws NullPointerException, which is caught, so the method returns null.
        try {
            JSONObject response = IntegralBaseNet.doRequest(
                    TAG_DISCOUNT_ITEM_LIST,
                    BaseNet.getBaseJSON(TAG_DISCOUNT_ITEM_LIST));
            ArrayList<IntegralExchangeItemInfo> disCountList = parseExchangeItems(response);
            for(IntegralExchangeItemInfo item : disCountList) {
                item.isDiscount = true;
            }
            return disCountList;
        } catch (Exception e) {
            DLog.e(TAG, "#getExchangeItemList()#", e);
        }
        return null;
    }
    
    public static ArrayList<IntegralExchangeItemInfo> getExchangeItemList(
            String userId, int type) {
        try {
            // FLAG and USER_ID travel in clear in the request wrapper, and no ENCRY_DATA is added.
            JSONObject info = BaseNet.getBaseJSON(TAG_ITEM_LIST);
            info.put("FLAG", type);
            info.put("USER_ID", userId);
            JSONObject responseItems = IntegralBaseNet.doRequest(TAG_ITEM_LIST,
                    info);
            return parseExchangeItems(responseItems);
        } catch (Exception e) {
            DLog.e(TAG, "#getExchangeItemList()#", e);
        }
        return null;
    }

    /**
     * 获取省对应的市列表
     */
    public static ArrayList<ProvinceInfo> getZoneInfo() {
        try {
            // The zone list goes through BaseNet.doRequest, not IntegralBaseNet, with a hand-built
            // wrapper of TAG and API_VERSION 1.
            JSONObject exchangeItemRequest = new JSONObject();
            exchangeItemRequest.put("TAG", TAG_ZONELIST);
            exchangeItemRequest.put("API_VERSION", 1);
            JSONObject zoneInfo = BaseNet.doRequest(TAG_ZONELIST,
                    exchangeItemRequest);
            return parseZoneInfo(zoneInfo);
        } catch (Exception e) {
            DLog.e(TAG, "#getZoneInfo()#", e);
        }
        return null;
    }

    /**
     * Splits a comma-separated city list; for example "A,B,C" gives three entries. String.split
     * drops trailing empty strings, so "A,B," gives two, and null stays null.
     */
    private static String[] split(String str) {
        if (str == null) {
            return null;
        }
        String[] strs = str.split(",");
        return strs;
    }

    /**
     * A null reply gives null. A non-zero RESULT_CODE, or a missing RESULT_CODE or ARRAY, gives an
     * empty list rather than null, unlike parseExchangeItems, which returns null in those cases.
     */
    private static ArrayList<ProvinceInfo> parseZoneInfo(JSONObject info) {
        if (info == null) {
            return null;
        }
        ArrayList<ProvinceInfo> list = new ArrayList<ProvinceInfo>();
        try {
            String resultCode = info.getString("RESULT_CODE");
            if (resultCode.equals("0")) {
                JSONArray array = info.getJSONArray("ARRAY");
                for (int i = 0; i < array.length(); i++) {
                    // A province that cannot be read is left out; the others are still listed.
                    try {
                        JSONObject province = array.getJSONObject(i);
                        ProvinceInfo provinceInfo = new ProvinceInfo();
                        provinceInfo.name = province.getString("PROVINCE");
                        provinceInfo.citys = split(province.getString("CITY"));
                        list.add(provinceInfo);
                    } catch (JSONException e) {
                        DLog.e(TAG, "#parseZoneInfo()# province " + i, e);
                    }
                }
            }
        } catch (JSONException e) {
            DLog.e(TAG, "#parseZoneInfo()#", e);
        }

        return list;
    }

    /**
     * Reads RESULT_CODE, SCORE and STATUS in that order. If any is missing, the array is discarded
     * and null is returned, so callers get either all three values or null.
     */
    private static String[] parseExchangeResult(JSONObject result) {
        if (result == null) {
            return null;
        }
        String[] str = null;
        try {
            str = new String[3];
            str[0] = result.getString("RESULT_CODE");
            str[1] = result.getString("SCORE");
            str[2] = result.getString("STATUS");
        } catch (JSONException e) {
            str = null;
            DLog.e(TAG, "#parseExchangeResult()#", e);
        }

        return str;
    }

    /**
     * NAME, PRICE, PRICE_UNIT, ICON_URL, ITEM_ID, DETAIL, TYPE, REMAIN_NUM, NUM_UNIT, MARKET_PRICE
     * and GELLERY_PICS are required and throw when missing. The remaining fields are optional and
     * keep the values of a new IntegralExchangeItemInfo when absent.
     */
    public static IntegralExchangeItemInfo parseExchangeItem(JSONObject item)
            throws Exception {
        IntegralExchangeItemInfo info = new IntegralExchangeItemInfo();
        info.name = item.getString("NAME");
        info.price = item.getString("PRICE");
        info.priceUnit = item.getString("PRICE_UNIT");
        info.iconUrl = item.getString("ICON_URL");
        info.itemId = item.getString("ITEM_ID");
        info.detail = item.getString("DETAIL");
        info.itemType = item.getInt("TYPE");
        // HIDE is tested with has, so an explicit JSON null still reaches getBoolean and throws.
        // The fields below use isNull, which skips both absent keys and JSON null.
        if (item.has("HIDE")) {
            info.isHide = item.getBoolean("HIDE");
        }
        info.remainNum = item.getString("REMAIN_NUM");
        info.numUnit = item.getString("NUM_UNIT");
        info.marketPrice = item.getString("MARKET_PRICE");
        if (!item.isNull("END_DATE")) {
            info.endDate = item.getString("END_DATE");
        }
        if (!item.isNull("SECKILL_PRICE")) {
            info.realPrice = item.getString("SECKILL_PRICE");
        }

        if (!item.isNull("START_NOW_TIME")) {
            info.startTimeLeft = item.getLong("START_NOW_TIME");
        }

        if (!item.isNull("NOW_END_TIME")) {
            info.endTimeLeft = item.getLong("NOW_END_TIME");
        }
        if (!item.isNull("ITEM_STATE")) {
            info.itemState = item.getInt("ITEM_STATE");
        }

        // Each gallery URL is appended to galleryImgs in array order. An empty array leaves
        // galleryImgs as the new object had it.
        JSONArray gelleryPic = item.getJSONArray("GELLERY_PICS");
        for (int i = 0; i < gelleryPic.length(); i++) {
            String imgUrl = gelleryPic.getString(i);
            info.galleryImgs.add(imgUrl);
        }

        return info;
    }

    /**
     * A null reply, a non-zero RESULT_CODE, or a missing RESULT_CODE or ARRAY all give null. Items
     * are parsed one by one: with three entries where the second lacks NAME, the result holds the
     * first and third.
     */
    private static ArrayList<IntegralExchangeItemInfo> parseExchangeItems(
            JSONObject result) {
        if (result == null) {
            return null;
        }
        ArrayList<IntegralExchangeItemInfo> list = new ArrayList<IntegralExchangeItemInfo>();
        try {
            String resultCode = result.getString("RESULT_CODE");
            if (!resultCode.equals("0")) {
                return null;
            }
            JSONArray arr = result.getJSONArray("ARRAY");
            for (int i = 0; i < arr.length(); i++) {
                // An item that cannot be read is left out; the others are still listed.
                try {
                    JSONObject item = arr.getJSONObject(i);
                    list.add(parseExchangeItem(item));
                } catch (Exception e) {
                    DLog.e(TAG, "#parseExchangeItems()# item " + i, e);
                }
            }
        } catch (Exception e) {
            DLog.e(TAG, "#parseExchangeItems()#", e);
            return null;
        }

        return list;
    }

}

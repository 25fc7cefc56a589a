/*
 * Sends a user's postal address to the server and reports whether it was saved. saveAddress has
 * requestSavePost build the request, sends it through IntegralBaseNet.doRequest under the
 * SAVE_ADDRESS tag, and has paseSaveResult read the reply. Any exception along the way is logged
 * and turns into false.
 */
package com.obtatec.aora.integral.net;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.BaseNet;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.module.AddressInfo;
import com.obtatec.aora.integral.util.DES;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressNet {
    private static final String TAG_SAVE_ADDRESS = "SAVE_ADDRESS";
    
    /**
     * True only when RESULT_CODE reads "0". A null reply gives false. A missing code throws, and
     * saveAddress turns that into false.
     */
    private static boolean paseSaveResult(JSONObject response) throws JSONException{
        if (response == null) {
            return false;
        }        
        return response.getString("RESULT_CODE").equals("0");
    }
    
    private static  JSONObject requestSavePost(String tag, AddressInfo adrInfo)
            throws Exception {
        JSONObject result = BaseNet.getBaseJSON(tag);

        // Account credentials, device details and address fields go into one inner object, which
        // is DES-encrypted as a whole under ENCRY_DATA. Only the base fields from getBaseJSON stay
        // unencrypted.
        JSONObject hateData = new JSONObject();       
        hateData.put("ID", adrInfo.info.getID());
        hateData.put("HAND_KEY", adrInfo.info.getHAND_KEY());
        hateData.put("FLAG", adrInfo.info.getUSER_TYPE_FLAG());
        hateData.put("USER_ID", adrInfo.info.getUSER_NAME());
        hateData.put("IMEI", DataCollectUtil.getImei());
        hateData.put("MODEL", android.os.Build.MODEL);
        hateData.put("NAME", adrInfo.name);
        hateData.put("PROVINCE", adrInfo.province);
        hateData.put("CITY", adrInfo.city);
        hateData.put("DETAIL_ADDRESS", adrInfo.address);
        hateData.put("POST_CODE", adrInfo.postCode);
        hateData.put("CELL_PHONE", adrInfo.cellPhoneNum);
        hateData.put("PHONE", adrInfo.phoneNum);
        
        result.put("ENCRY_DATA", DES.desEncrypt(hateData.toString()));
        
        return result;
    }
    
    public static boolean saveAddress(AddressInfo info){
        try {
            JSONObject requestData = requestSavePost(TAG_SAVE_ADDRESS, info);
            JSONObject reponse = IntegralBaseNet.doRequest(TAG_SAVE_ADDRESS, requestData);
            return paseSaveResult(reponse);
        } catch (Exception e) {
            DLog.e("AddressNet", "#requestSavePost()", e);
        }
        return false;
    }
}

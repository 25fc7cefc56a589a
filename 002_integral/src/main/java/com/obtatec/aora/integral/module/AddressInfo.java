/*
 * Holds a mailing address parsed from the JSON object text in a UserInfo's MAIL_ADDRES field.
 * toJSONObject writes the same seven keys back, so its output can be stored there and read again.
 * String fields default to empty.
 */
package com.obtatec.aora.integral.module;

import com.aora.base.util.DLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/** 地址信息结构体*/
public class AddressInfo implements Serializable {

	private static final long serialVersionUID = -3970710860364380963L;
	public String name = "";// 名字
	public String province = "";// 省
	public String city = "";// 市
	public String address = "";// 具体位置
	public String postCode = "";// 邮编
	public String cellPhoneNum = "";// 联系电话(手机)
	public String phoneNum = "";// 固定电话(座机)
	public UserInfo info;
	public String itemId = "";
	public String itemType = "3";

	public static AddressInfo getNewInstance(UserInfo info) {
		return null;
	}

	public AddressInfo(UserInfo info) {
		this.info = new UserInfo();
		this.info = info;
		if (info != null) {
			JSONObject j;
			try {
				// Missing keys or malformed text throw inside the try, get logged, and leave the
				// fields not yet reached empty. A null info skips parsing altogether.
				j = new JSONObject(info.getMAIL_ADDRES());
				name = j.getString("NAME");
				province = j.getString("PROVINCE");
				city = j.getString("CITY");
				address = j.getString("ADDRESS");
				postCode = j.getString("POSTCODE");
				cellPhoneNum = j.getString("PHONE");
				phoneNum = j.getString("CELLPHONE");
			} catch (Exception e) {
				DLog.e("AddressInfo", "!AddressInfo(UserInfo info)", e);
				return;
			}
		}
	}

	/**
	 * 转化为json对象
	 * 
	 * @param info
	 * @return
	 */
	public static JSONObject toJSONObject(AddressInfo info) {
		JSONObject json = new JSONObject();
		try {
			// PHONE carries cellPhoneNum and CELLPHONE carries phoneNum, mirroring the
			// constructor, so a round trip keeps each value in its own field. A null info argument
			// throws outside the catch.
			json.put("PHONE", info.cellPhoneNum);
			json.put("NAME", info.name);
			json.put("PROVINCE", info.province);
			json.put("CITY", info.city);
			json.put("ADDRESS", info.address);
			json.put("CELLPHONE", info.phoneNum);
			json.put("POSTCODE", info.postCode);
		} catch (JSONException e) {
			DLog.e("AdressInfo", "#toJSONObject()#", e);
		}
		return json;
	}
}

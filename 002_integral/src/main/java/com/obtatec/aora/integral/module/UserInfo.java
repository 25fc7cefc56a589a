/*
 * Carries one user's profile, sign-in, lottery, rule-text and verification state as public mutable
 * fields. Each field is also reachable through a getter and setter that read or assign it with no
 * checks or conversion. AddressInfo keeps the instance it is built from by reference and parses
 * its MAIL_ADDRES text, so that field's format is bound to AddressInfo's keys.
 */
package com.obtatec.aora.integral.module;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 用户信息
 * 
 */
public class UserInfo implements Serializable {

	/**
	 * Changing this number, or a field's type, makes earlier serialized copies fail to
	 * deserialize. Fields added later read back at their Java default, not at the initializers
	 * shown here.
	 */
	private static final long serialVersionUID = 8756333545463096494L;
	//用户信息
	public  int USER_TYPE_FLAG = 1;          //用户类型
	/**
	 * String fields start as empty strings rather than null, so their getters return an empty
	 * string until set.
	 */
	public  String USER_NAME              	 = "";   //用户姓名
	public  String SURNAME              	 = "";   //昵称
	public  String ICON_URL              	 = "";   //图标
	public  String SEX                    	 = "";   //性别
	public  String COIN                   	 = "";   //积分
	public  long SIGN_TIME                	 = 0;   	//签到时间戳
	public  int SIGN_DAYS                 	 = 0;   	//签到天数
	public  int REMAIN_LOTTERY               = 0;   	//剩余抽奖次数
	public  int LOGIN_STATE               	 = 3;   	//是否登陆标识
	public  String USER_PASSWORD   			 = "";   //用户密码
	public  long ID  						 = -1;      //用户ID
	public  String HAND_KEY              	 = "";   //用户唯一标示
	public  String IMEI              		 = "";   //IMEI码
	public  String PHONE              		 = "";   //电话
	public  String EMAIL              		 = "";   //邮件
	public  String AGE               		 = "";   //年龄
	public  String ADDRES              		 = "";   //地址
	/**
	 * Starts null, and the getter hands out the array reference itself, so edits to the returned
	 * array change this object.
	 */
	public  int[] DATA_ISSING               	;   	//具体权限
	public  String SING_DATA                 = "";	//签到记录
	/**
	 * AddressInfo's constructor parses this as JSON object text with keys NAME, PROVINCE, CITY,
	 * ADDRESS, POSTCODE, PHONE and CELLPHONE. Text from AddressInfo.toJSONObject(...).toString()
	 * has exactly these keys; unparsable text or a missing key leaves some or all address fields
	 * empty.
	 */
	public  String MAIL_ADDRES               = "";	//地址
	public  String SIGN_GOLD                 = "";	//签到获取金币数
	public  String toDayTotal                = "";
	public  String SIGN_RULE                 = "";	//V_明天签到规则
	public  String UPDATE_RULE               = "";//V_软件更新
	public  String PLAY_GAME_RULE            = "";//V_玩游戏
	public  String REGISTER_ACCOUNT_RULE     = "";//V_注册账号
	public  String LENJOY_RULE               = "";//V_乐园
	public  int LENJOY_COUNT                 = 0;//乐园好友人数
	public  int GIFT_COUNT                   = 0;//礼品条数
	public  String GIONEE_ID                 = "";
	
	public  String FreePhone                 = "";//免费通话套餐提交以后的号码
	public  String FreeLimtTime              = "";//免费通话套餐的体验时间
	public  int FreeCallTime               = 0;//免费通话时长
	
	public  String VerifyId                  = "";//提交兑换的唯一标识
	public  String VerifyOrder               = "";//服务器生成,用于各种协议验证
	

	/**
	 * Static accessor for the serialization constant, so it needs no instance.
	 */
	public  static long getSerialversionuid() {
		return serialVersionUID;
	}

	public  String getADDRES() {
		return ADDRES;
	}

	public  String getAGE() {
		return AGE;
	}

	public  String getCOIN() {
		return COIN;
	}

	public  int[] getDATA_ISSING() {
		return DATA_ISSING;
	}

	public  String getEMAIL() {
		return EMAIL;
	}
	
	
	

	public  int getFreeCallTime() {
		return FreeCallTime;
	}

	public  String getFreeLimtTime() {
		return FreeLimtTime;
	}

	public  String getFreePhone() {
		return FreePhone;
	}

	public  int getGIFT_COUNT() {
		return GIFT_COUNT;
	}

	public  String getGIONEE_ID() {
		return GIONEE_ID;
	}

	public  String getHAND_KEY() {
		return HAND_KEY;
	}

	public  String getICON_URL() {
		return ICON_URL;
	}

	public  long getID() {
		return ID;
	}

	public  String getIMEI() {
		return IMEI;
	}

	public  int getLENJOY_COUNT() {
		return LENJOY_COUNT;
	}

	public  String getLENJOY_RULE() {
		return LENJOY_RULE;
	}

	public  int getLOGIN_STATE() {
		return LOGIN_STATE;
	}

	/**
	 * Returns the raw text that AddressInfo's constructor parses; nothing here checks that it is
	 * JSON.
	 */
	public  String getMAIL_ADDRES() {
		return MAIL_ADDRES;
	}

	public  String getPHONE() {
		return PHONE;
	}

	public  String getPLAY_GAME_RULE() {
		return PLAY_GAME_RULE;
	}

	public  String getREGISTER_ACCOUNT_RULE() {
		return REGISTER_ACCOUNT_RULE;
	}

	public  int getREMAIN_LOTTERY() {
		return REMAIN_LOTTERY;
	}

	public  String getSEX() {
		return SEX;
	}

	public  int getSIGN_DAYS() {
		return SIGN_DAYS;
	}

	public  String getSIGN_GOLD() {
		return SIGN_GOLD;
	}

	public  String getSIGN_RULE() {
		return SIGN_RULE;
	}

	/** 获取签到时间 */
	public  long getSIGN_TIME() {
		return SIGN_TIME;
	}

	public  String getSING_DATA() {
		return SING_DATA;
	}

	public  String getSURNAME() {
		return SURNAME;
	}

	public  String getToDayTotal() {
		return toDayTotal;
	}

	public  String getUPDATE_RULE() {
		return UPDATE_RULE;
	}

	public  String getUSER_NAME() {
		return USER_NAME;
	}

	public  String getUSER_PASSWORD() {
		return USER_PASSWORD;
	}

	public  int getUSER_TYPE_FLAG() {
		return USER_TYPE_FLAG;
	}
	

	public  String getVerifyId() {
		return VerifyId;
	}

	public  String getVerifyOrder() {
		return VerifyOrder;
	}

	public  void setADDRES(String aDDRES) {
		ADDRES = aDDRES;
	}

	public  void setAGE(String aGE) {
		AGE = aGE;
	}

	public  void setCOIN(String cOIN) {
		COIN = cOIN;
	}

	/**
	 * Stores the caller's array itself, so later changes the caller makes to it show up here and
	 * in toString.
	 */
	public  void setDATA_ISSING(int[] dATA_ISSING) {
		DATA_ISSING = dATA_ISSING;
	}

	public  void setEMAIL(String eMAIL) {
		EMAIL = eMAIL;
	}
	

	public void setFreeCallTime(int freeCallTime) {
		FreeCallTime = freeCallTime;
	}

	public void setFreeLimtTime(String freeLimtTime) {
		FreeLimtTime = freeLimtTime;
	}

	public void setFreePhone(String freePhone) {
		FreePhone = freePhone;
	}

	public void setGIFT_COUNT(int gIFT_COUNT) {
		GIFT_COUNT = gIFT_COUNT;
	}

	public void setGIONEE_ID(String gIONEE_ID) {
		GIONEE_ID = gIONEE_ID;
	}

	public void setHAND_KEY(String hAND_KEY) {
		HAND_KEY = hAND_KEY;
	}

	public void setICON_URL(String iCON_URL) {
		ICON_URL = iCON_URL;
	}
	
	

	/**
	 * ID starts at -1, and the setter accepts any long, including -1 itself.
	 */
	public  void setID(long iD) {
		ID = iD;
	}

	public  void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	public  void setLENJOY_COUNT(int lENJOY_COUNT) {
		LENJOY_COUNT = lENJOY_COUNT;
	}

	public  void setLENJOY_RULE(String lENJOY_RULE) {
		LENJOY_RULE = lENJOY_RULE;
	}

	/**
	 * Accepts any int; the class defines no valid range for this or USER_TYPE_FLAG, whose defaults
	 * are 3 and 1.
	 */
	public  void setLOGIN_STATE(int lOGIN_STATE) {
		LOGIN_STATE = lOGIN_STATE;
	}

	/**
	 * Nothing here checks the text. A value AddressInfo can't parse only shows up as a logged
	 * error when an AddressInfo is built from this object.
	 */
	public  void setMAIL_ADDRES(String mAIL_ADDRES) {
		MAIL_ADDRES = mAIL_ADDRES;
	}

	public  void setPHONE(String pHONE) {
		PHONE = pHONE;
	}

	public  void setPLAY_GAME_RULE(String pLAY_GAME_RULE) {
		PLAY_GAME_RULE = pLAY_GAME_RULE;
	}

	public  void setREGISTER_ACCOUNT_RULE(String rEGISTER_ACCOUNT_RULE) {
		REGISTER_ACCOUNT_RULE = rEGISTER_ACCOUNT_RULE;
	}

	public  void setREMAIN_LOTTERY(int rEMAIN_LOTTERY) {
		REMAIN_LOTTERY = rEMAIN_LOTTERY;
	}

	public  void setSEX(String sEX) {
		SEX = sEX;
	}

	public  void setSIGN_DAYS(int i) {
		SIGN_DAYS = i;
	}

	public  void setSIGN_GOLD(String sIGN_GOLD) {
		SIGN_GOLD = sIGN_GOLD;
	}

	/** 设置签到规则 */
	public  void setSIGN_RULE(String sIGN_RULE) {
		SIGN_RULE = sIGN_RULE;
	}

	/** 设置签到时间 */
	public  void setSIGN_TIME(long sIGN_TIME) {
		SIGN_TIME = sIGN_TIME;
	}

	public  void setSING_DATA(String sING_DATA) {
		SING_DATA = sING_DATA;
	}

	public  void setSURNAME(String sURNAME) {
		SURNAME = sURNAME;
	}

	/**
	 * this. is required because the parameter has the same name as the field; without it the
	 * assignment would set the parameter to itself and leave the field unchanged.
	 */
	public  void setToDayTotal(String toDayTotal) {
		this.toDayTotal = toDayTotal;
	}

	public  void setUPDATE_RULE(String uPDATE_RULE) {
		UPDATE_RULE = uPDATE_RULE;
	}

	public  void setUSER_NAME(String uSER_NAME) {
		USER_NAME = uSER_NAME;
	}

	public  void setUSER_PASSWORD(String uSER_PASSWORD) {
		USER_PASSWORD = uSER_PASSWORD;
	}

	public  void setUSER_TYPE_FLAG(int uSER_TYPE_FLAG) {
		USER_TYPE_FLAG = uSER_TYPE_FLAG;
	}

	

	public  void setVerifyId(String verifyId) {
		VerifyId = verifyId;
	}

	public  void setVerifyOrder(String verifyOrder) {
		VerifyOrder = verifyOrder;
	}

	@Override
	public  String toString() {
		// Lists most fields, printing DATA_ISSING through Arrays.toString so a null array shows as
		// null. The rule texts, GIONEE_ID, the free-call fields and the verification ids are left
		// out.
		return "UserInfo [USER_TYPE_FLAG=" + USER_TYPE_FLAG + ", USER_NAME="
				+ USER_NAME + ", SURNAME=" + SURNAME + ", ICON_URL="
				+ ICON_URL + ", SEX=" + SEX + ", COIN=" + COIN
				+ ", SIGN_TIME=" + SIGN_TIME + ", SIGN_DAYS=" + SIGN_DAYS
				+ ", REMAIN_LOTTERY=" + REMAIN_LOTTERY + ", LOGIN_STATE="
				+ LOGIN_STATE + ", USER_PASSWORD=" + USER_PASSWORD + ", ID="
				+ ID + ", HAND_KEY=" + HAND_KEY + ", IMEI=" + IMEI
				+ ", PHONE=" + PHONE + ", EMAIL=" + EMAIL + ", AGE=" + AGE
				+ ", ADDRES=" + ADDRES + ", SING_DATA=" + SING_DATA
				+ ", DATA_ISSING=" + Arrays.toString(DATA_ISSING)
				+ ", MAIL_ADDRES=" + MAIL_ADDRES + ", SIGN_GOLD=" + SIGN_GOLD
				+ ", toDayTotal=" + toDayTotal + "LENJOY_COUNT=" + LENJOY_COUNT + "GIFT_COUNT=" + GIFT_COUNT
				+ "]";
	}


}

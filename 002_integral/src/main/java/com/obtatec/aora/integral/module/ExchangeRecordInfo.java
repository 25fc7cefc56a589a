/*
 * Carries one exchange record's display values as plain strings behind getters and setters, with
 * no parsing or checks. Unlike the other models here, no field has an initializer, so each getter
 * returns null until its setter runs.
 */
package com.obtatec.aora.integral.module;

/**
 * 兑换记录结构体
 * 
 */
public class ExchangeRecordInfo {
	private String iconUrl; // 图片的地址
	private String typeDescrible;// 兑换的名称
	private String date;// 兑换的日期
	private String adress;// 邮寄的地址
	private String expressInfo;// 运单号
	/**
	 * The spent amount is kept as text, so any numeric use needs parsing by the caller.
	 */
	private String useGolds;

	public String getAdress() {
		return adress;
	}

	public String getDate() {
		return date;
	}

	public String getExpressInfo() {
		return expressInfo;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getTypeDescrible() {
		return typeDescrible;
	}

	public String getUseGolds() {
		return useGolds;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setExpressInfo(String expressInfo) {
		this.expressInfo = expressInfo;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setTypeDescrible(String typeDescrible) {
		this.typeDescrible = typeDescrible;
	}

	public void setUseGolds(String useGolds) {
		this.useGolds = useGolds;
	}

}

package com.obtatec.aora.market.module;

import java.io.Serializable;
import java.util.ArrayList;

/** 首页推荐中的一个混合块，mixStart 为下一页的起始位置 */
public class MixtrueInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mixType, mixStart;
	private String mixTitle = "", mixThum = "", mixContent = "", mixId = "", mixSuper = "";
	private ArrayList<AppInfo> mixInfos = new ArrayList<AppInfo>();

	public int getMixType() {
		return mixType;
	}

	public void setMixType(int mixType) {
		this.mixType = mixType;
	}

	public String getMixTitle() {
		return mixTitle;
	}

	public void setMixTitle(String mixTitle) {
		this.mixTitle = mixTitle;
	}

	public String getMixThum() {
		return mixThum;
	}

	public void setMixThum(String mixThum) {
		this.mixThum = mixThum;
	}

	public String getMixContent() {
		return mixContent;
	}

	public void setMixContent(String mixContent) {
		this.mixContent = mixContent;
	}

	public String getMixId() {
		return mixId;
	}

	public void setMixId(String mixId) {
		this.mixId = mixId;
	}

	public String getMixSuper() {
		return mixSuper;
	}

	public void setMixSuper(String mixSuper) {
		this.mixSuper = mixSuper;
	}

	public int getMixStart() {
		return mixStart;
	}

	public void setMixStart(int mixStart) {
		this.mixStart = mixStart;
	}

	public ArrayList<AppInfo> getMixInfos() {
		return mixInfos;
	}

	public void setMixInfos(ArrayList<AppInfo> mixInfos) {
		this.mixInfos = mixInfos;
	}
}

package com.obtatec.aora.market.module;

import java.io.Serializable;

/** 专题；skipUrl 非空时为网页专题 */
public class PrefectureInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title = "", picUrl = "", skipUrl = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getSkipUrl() {
		return skipUrl;
	}

	public void setSkipUrl(String skipUrl) {
		this.skipUrl = skipUrl;
	}
}

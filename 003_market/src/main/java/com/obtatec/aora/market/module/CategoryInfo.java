package com.obtatec.aora.market.module;

import java.io.Serializable;

/** 分类 */
public class CategoryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sortId = "";
	private String sortName = "";
	private String sortIcon = "";

	public String getSortId() {
		return sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getSortIcon() {
		return sortIcon;
	}

	public void setSortIcon(String sortIcon) {
		this.sortIcon = sortIcon;
	}
}

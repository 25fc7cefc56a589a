// Stand-in for the maker's base library DataCollectInfo: where a user action happened (action, page, model, position, type).
package com.aora.base.datacollect;

import java.io.Serializable;

public class DataCollectInfo implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	String action = "", page = "", model = "", position = "", type = "";

	public DataCollectInfo() {
	}

	public DataCollectInfo(String action, String page, String model, String position, String type) {
		this.action = action;
		this.page = page;
		this.model = model;
		this.position = position;
		this.type = type;
	}

	@Override
	public DataCollectInfo clone() {
		try {
			return (DataCollectInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public String getPage() {
		return page;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "DataCollectInfo[action=" + action + ", page=" + page + ", model=" + model + ", position=" + position
				+ ", type=" + type + "]";
	}
}

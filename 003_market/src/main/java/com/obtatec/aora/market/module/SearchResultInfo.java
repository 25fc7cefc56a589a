package com.obtatec.aora.market.module;

import java.util.ArrayList;

/** 搜索结果：匹配的软件、其他推荐软件和相关标签 */
public class SearchResultInfo {
	private ArrayList<AppInfo> resultApps = new ArrayList<AppInfo>();
	private ArrayList<AppInfo> otherApps = new ArrayList<AppInfo>();
	private ArrayList<String> contextTags = new ArrayList<String>();
	private boolean dataEnd;

	public ArrayList<AppInfo> getResultApps() {
		return resultApps;
	}

	public ArrayList<AppInfo> getOtherApps() {
		return otherApps;
	}

	public ArrayList<String> getContextTags() {
		return contextTags;
	}

	public boolean isDataEnd() {
		return dataEnd;
	}

	public void setDataEnd(boolean dataEnd) {
		this.dataEnd = dataEnd;
	}
}

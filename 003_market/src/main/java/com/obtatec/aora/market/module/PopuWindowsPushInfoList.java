package com.obtatec.aora.market.module;

import java.io.Serializable;
import java.util.ArrayList;

/** 弹出窗推送列表，整体缓存到文件；resultCode 0 成功，未读到数据时为 -1 */
public class PopuWindowsPushInfoList implements Serializable {
	private static final long serialVersionUID = 1L;
	private int resultCode = -1;
	private int currShowIndex;
	private ArrayList<PopuWindowsPushInfo> pushInfos = new ArrayList<PopuWindowsPushInfo>();

	@Override
	public String toString() {
		return "PopuWindowsPushInfoList[resultCode=" + resultCode + ", currShowIndex=" + currShowIndex + ", pushInfos="
				+ pushInfos.size() + "]";
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setCurrShowIndex(int currShowIndex) {
		this.currShowIndex = currShowIndex;
	}

	public ArrayList<PopuWindowsPushInfo> getPushInfos() {
		return pushInfos;
	}
}

package com.obtatec.aora.market.module;

import java.util.ArrayList;

/** 乐享详情：另含截图缩略图 */
public class LenjoyDetailInfo extends LenjoyInfo {
	private static final long serialVersionUID = 1L;
	private ArrayList<String> shortCutImgs = new ArrayList<String>();

	public ArrayList<String> getShortCutImgs() {
		return shortCutImgs;
	}

	public void setShortCutImgs(ArrayList<String> shortCutImgs) {
		this.shortCutImgs = shortCutImgs;
	}
}

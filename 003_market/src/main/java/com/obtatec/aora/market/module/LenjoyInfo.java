package com.obtatec.aora.market.module;

import java.io.Serializable;
import java.util.ArrayList;

/** 乐享分享：type 0 为软件列表，其他为单个软件（带截图） */
public class LenjoyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id, type, praiseCountInt, badCount, commentCount, state, appRotateAngle;
	private boolean praise, badPraise, boutique;
	private String startId = "", userName = "", userSurname = "", userIconUrl = "", userAccountID = "", userImei = "",
			date = "", theme = "", listTitle = "", praiseCount = "", stateExplain = "", appScreenShortUrl = "";
	private ArrayList<AppInfo> shareAppInfos = new ArrayList<AppInfo>();

	public ArrayList<AppInfo> getShareAppInfos() {
		return shareAppInfos;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStartId() {
		return startId;
	}

	public void setStartId(String startId) {
		this.startId = startId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserSurname() {
		return userSurname;
	}

	public void setUserSurname(String userSurname) {
		this.userSurname = userSurname;
	}

	public String getUserIconUrl() {
		return userIconUrl;
	}

	public void setUserIconUrl(String userIconUrl) {
		this.userIconUrl = userIconUrl;
	}

	public String getUserAccountID() {
		return userAccountID;
	}

	public void setUserAccountID(String userAccountID) {
		this.userAccountID = userAccountID;
	}

	public void setUserImei(String userImei) {
		this.userImei = userImei;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getListTitle() {
		return listTitle;
	}

	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}

	public int getPraiseCountInt() {
		return praiseCountInt;
	}

	public void setPraiseCountInt(int praiseCountInt) {
		this.praiseCountInt = praiseCountInt;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getBadCount() {
		return badCount;
	}

	public void setBadCount(int badCount) {
		this.badCount = badCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public boolean isPraise() {
		return praise;
	}

	public void setPraise(boolean praise) {
		this.praise = praise;
	}

	public boolean isBadPraise() {
		return badPraise;
	}

	public void setBadPraise(boolean badPraise) {
		this.badPraise = badPraise;
	}

	public boolean isBoutique() {
		return boutique;
	}

	public void setBoutique(boolean boutique) {
		this.boutique = boutique;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getStateExplain() {
		return stateExplain;
	}

	public void setStateExplain(String stateExplain) {
		this.stateExplain = stateExplain;
	}

	public String getAppScreenShortUrl() {
		return appScreenShortUrl;
	}

	public void setAppScreenShortUrl(String appScreenShortUrl) {
		this.appScreenShortUrl = appScreenShortUrl;
	}

	public int getAppRotateAngle() {
		return appRotateAngle;
	}

	public void setAppRotateAngle(int appRotateAngle) {
		this.appRotateAngle = appRotateAngle;
	}
}

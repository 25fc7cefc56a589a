package com.obtatec.aora.market.module;

import biz.AR;

import com.aora.base.util.StringUtil;
import com.obtatec.aora.download.DownloadInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 软件信息：列表、详情、已安装和可升级应用共用
 */
public class AppInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 服务器角标 ICON_FLAG 值 */
	private static final int ICON_FLAG_FIRST = 1;
	private static final int ICON_FLAG_HOT = 2;
	private static final int ICON_FLAG_GIFT = 3;

	private int id, curVersionCode, updateSoftSize, curState, integral, classify, classifyId, classifyThreeId,
			downloadtrend, iconFlag, vId;
	private long longSize, updateApkSize, usetime;
	private float appStars;
	private boolean commented, differenceUpgrade, free, gioneeFlag, inlay, notAD, official, plugin, praise,
			promptUpgreade, sameSign, satety, showInstalledList, virus;
	private String name = "", packageName = "", curVersionName = "", updateVersionName = "", iconUrl = "",
			downloadUrl = "", softId = "", classifyName = "", classifyThreeName = "", comment = "",
			comment_count = "", cpAction = "", describe = "", description = "", developer = "",
			download_region = "", md5 = "", newUpdateInfos = "", oneScreenShotUrl = "", praiseCount = "",
			presenter = "", proulgateTime = "", recommendDes = "", relApkUrl = "", sign = "", size = "",
			source = "", specialSkipUrl = "", specialTitle = "", updatePercent = "", videoUrl = "", wapUrl = "";
	private List<AuthenticateItem> authenticateItems = new ArrayList<AuthenticateItem>();
	private List<CategoryInfo> classifyThree = new ArrayList<CategoryInfo>();
	private List<PermissionInfo> permission = new ArrayList<PermissionInfo>();
	private ArrayList<String> screenShotsUrl = new ArrayList<String>();
	private ArrayList<String> screenShotsUrlNotHD = new ArrayList<String>();

	public AppInfo() {
	}

	public AppInfo(int id, String name, String packageName, int curVersionCode, String curVersionName,
			String updateVersionName, String iconUrl, String downloadUrl, int updateSoftSize, int curState,
			String softId, int integral) {
		this.id = id;
		setName(name);
		setPackageName(packageName);
		this.curVersionCode = curVersionCode;
		setCurVersionName(curVersionName);
		setUpdateVersionName(updateVersionName);
		setIconUrl(iconUrl);
		setDownloadUrl(downloadUrl);
		this.updateSoftSize = updateSoftSize;
		this.curState = curState;
		setSoftId(softId);
		this.integral = integral;
	}

	public AppInfo(String softId, String packageName, String iconUrl, float appStars, String downloadUrl,
			String size, String versionName, String updateVersionName, int versionCode) {
		setSoftId(softId);
		setPackageName(packageName);
		setIconUrl(iconUrl);
		this.appStars = appStars;
		setDownloadUrl(downloadUrl);
		setSize(size);
		setCurVersionName(versionName);
		setUpdateVersionName(updateVersionName);
		this.curVersionCode = versionCode;
	}

	private static String s(String v) {
		return v == null ? "" : v;
	}

	/** 转为下载任务；差分升级时保存完整包地址和大小，合并失败后重新下载完整包 */
	public DownloadInfo toDownloadInfo() {
		DownloadInfo info = new DownloadInfo(name, packageName, downloadUrl, iconUrl, updateSoftSize, softId, integral);
		info.setUpdateVersionName(updateVersionName);
		info.setLocalVersionName(curVersionName);
		info.setRelApkUrl(relApkUrl);
		info.setRelApkSize(updateApkSize);
		return info;
	}

	/** 服务器角标值对应的角标图片，未知值为0（不显示） */
	public int getIconFlagResId(int serverFlag) {
		switch (serverFlag) {
		case ICON_FLAG_FIRST:
			return AR.drawable.icon_flag_first;
		case ICON_FLAG_HOT:
			return AR.drawable.icon_flag_hot;
		case ICON_FLAG_GIFT:
			return AR.drawable.icon_flag_gift;
		default:
			return 0;
		}
	}

	public String getUpdateSoftSizeFormatString() {
		return StringUtil.getFormatSize(updateSoftSize);
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = s(name);
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = s(packageName);
	}

	public int getCurVersionCode() {
		return curVersionCode;
	}

	public void setCurVersionCode(int curVersionCode) {
		this.curVersionCode = curVersionCode;
	}

	public String getCurVersionName() {
		return curVersionName;
	}

	public void setCurVersionName(String curVersionName) {
		this.curVersionName = s(curVersionName);
	}

	public String getUpdateVersionName() {
		return updateVersionName;
	}

	public void setUpdateVersionName(String updateVersionName) {
		this.updateVersionName = s(updateVersionName);
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = s(iconUrl);
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = s(downloadUrl);
	}

	public int getUpdateSoftSize() {
		return updateSoftSize;
	}

	public void setUpdateSoftSize(int updateSoftSize) {
		this.updateSoftSize = updateSoftSize;
	}

	public int getCurState() {
		return curState;
	}

	public void setCurState(int curState) {
		this.curState = curState;
	}

	public String getSoftId() {
		return softId;
	}

	public void setSoftId(String softId) {
		this.softId = s(softId);
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public float getAppStars() {
		return appStars;
	}

	public void setAppStars(float appStars) {
		this.appStars = appStars;
	}

	public List<AuthenticateItem> getAuthenticateItems() {
		return authenticateItems;
	}

	public void setAuthenticateItems(List<AuthenticateItem> authenticateItems) {
		this.authenticateItems = authenticateItems;
	}

	public int getClassify() {
		return classify;
	}

	public void setClassify(int classify) {
		this.classify = classify;
	}

	public int getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(int classifyId) {
		this.classifyId = classifyId;
	}

	public String getClassifyName() {
		return classifyName;
	}

	public void setClassifyName(String classifyName) {
		this.classifyName = s(classifyName);
	}

	public List<CategoryInfo> getClassifyThree() {
		return classifyThree;
	}

	public void setClassifyThree(List<CategoryInfo> classifyThree) {
		this.classifyThree = classifyThree;
	}

	public int getClassifyThreeId() {
		return classifyThreeId;
	}

	public void setClassifyThreeId(int classifyThreeId) {
		this.classifyThreeId = classifyThreeId;
	}

	public String getClassifyThreeName() {
		return classifyThreeName;
	}

	public void setClassifyThreeName(String classifyThreeName) {
		this.classifyThreeName = s(classifyThreeName);
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = s(comment);
	}

	public void setComment_count(String comment_count) {
		this.comment_count = s(comment_count);
	}

	public void setCommented(boolean commented) {
		this.commented = commented;
	}

	public void setCpAction(String cpAction) {
		this.cpAction = s(cpAction);
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = s(describe);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = s(description);
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = s(developer);
	}

	public boolean isDifferenceUpgrade() {
		return differenceUpgrade;
	}

	public void setDifferenceUpgrade(boolean differenceUpgrade) {
		this.differenceUpgrade = differenceUpgrade;
	}

	public String getDownload_region() {
		return download_region;
	}

	public void setDownload_region(String download_region) {
		this.download_region = s(download_region);
	}

	public int getDownloadtrend() {
		return downloadtrend;
	}

	public void setDownloadtrend(int downloadtrend) {
		this.downloadtrend = downloadtrend;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public void setGioneeFlag(boolean gioneeFlag) {
		this.gioneeFlag = gioneeFlag;
	}

	public int getIconFlag() {
		return iconFlag;
	}

	public void setIconFlag(int iconFlag) {
		this.iconFlag = iconFlag;
	}

	public boolean isInlay() {
		return inlay;
	}

	public void setInlay(boolean inlay) {
		this.inlay = inlay;
	}

	public long getLongSize() {
		return longSize;
	}

	public void setLongSize(long longSize) {
		this.longSize = longSize;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = s(md5);
	}

	public String getNewUpdateInfos() {
		return newUpdateInfos;
	}

	public void setNewUpdateInfos(String newUpdateInfos) {
		this.newUpdateInfos = s(newUpdateInfos);
	}

	public boolean isNotAD() {
		return notAD;
	}

	public void setNotAD(boolean notAD) {
		this.notAD = notAD;
	}

	public boolean isOfficial() {
		return official;
	}

	public void setOfficial(boolean official) {
		this.official = official;
	}

	public String getOneScreenShotUrl() {
		return oneScreenShotUrl;
	}

	public void setOneScreenShotUrl(String oneScreenShotUrl) {
		this.oneScreenShotUrl = s(oneScreenShotUrl);
	}

	public List<PermissionInfo> getPermission() {
		return permission;
	}

	public void setPermission(List<PermissionInfo> permission) {
		this.permission = permission;
	}

	public boolean isPlugin() {
		return plugin;
	}

	public void setPlugin(boolean plugin) {
		this.plugin = plugin;
	}

	public boolean isPraise() {
		return praise;
	}

	public void setPraise(boolean praise) {
		this.praise = praise;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = s(praiseCount);
	}

	public void setPresenter(String presenter) {
		this.presenter = s(presenter);
	}

	public boolean isPromptUpgreade() {
		return promptUpgreade;
	}

	public void setPromptUpgreade(boolean promptUpgreade) {
		this.promptUpgreade = promptUpgreade;
	}

	public String getProulgateTime() {
		return proulgateTime;
	}

	public void setProulgateTime(String proulgateTime) {
		this.proulgateTime = s(proulgateTime);
	}

	public String getRecommendDes() {
		return recommendDes;
	}

	public void setRecommendDes(String recommendDes) {
		this.recommendDes = s(recommendDes);
	}

	public String getRelApkUrl() {
		return relApkUrl;
	}

	public void setRelApkUrl(String relApkUrl) {
		this.relApkUrl = s(relApkUrl);
	}

	public boolean isSameSign() {
		return sameSign;
	}

	public void setSameSign(boolean sameSign) {
		this.sameSign = sameSign;
	}

	public boolean isSatety() {
		return satety;
	}

	public void setSatety(boolean satety) {
		this.satety = satety;
	}

	public ArrayList<String> getScreenShotsUrl() {
		return screenShotsUrl;
	}

	public void setScreenShotsUrl(ArrayList<String> screenShotsUrl) {
		this.screenShotsUrl = screenShotsUrl;
	}

	public ArrayList<String> getScreenShotsUrlNotHD() {
		return screenShotsUrlNotHD;
	}

	public void setScreenShotsUrlNotHD(ArrayList<String> screenShotsUrlNotHD) {
		this.screenShotsUrlNotHD = screenShotsUrlNotHD;
	}

	public boolean isShowInstalledList() {
		return showInstalledList;
	}

	public void setShowInstalledList(boolean showInstalledList) {
		this.showInstalledList = showInstalledList;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = s(sign);
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = s(size);
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = s(source);
	}

	public void setSpecialSkipUrl(String specialSkipUrl) {
		this.specialSkipUrl = s(specialSkipUrl);
	}

	public void setSpecialTitle(String specialTitle) {
		this.specialTitle = s(specialTitle);
	}

	public long getUpdateApkSize() {
		return updateApkSize;
	}

	public void setUpdateApkSize(long updateApkSize) {
		this.updateApkSize = updateApkSize;
	}

	public String getUpdatePercent() {
		return updatePercent;
	}

	public void setUpdatePercent(String updatePercent) {
		this.updatePercent = s(updatePercent);
	}

	public long getUsetime() {
		return usetime;
	}

	public void setUsetime(long usetime) {
		this.usetime = usetime;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = s(videoUrl);
	}

	public boolean isVirus() {
		return virus;
	}

	public void setVirus(boolean virus) {
		this.virus = virus;
	}

	public String getWapUrl() {
		return wapUrl;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = s(wapUrl);
	}

	public int getvId() {
		return vId;
	}

	public void setvId(int vId) {
		this.vId = vId;
	}
}

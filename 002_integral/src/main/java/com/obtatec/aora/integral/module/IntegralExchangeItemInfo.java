/*
 * Describes one exchange item and tracks its sale window. refreshState compares startTimeLeft and
 * endTimeLeft with a caller-supplied time, then sets itemState and a countdown label built by
 * msToStr. The state only reflects the time of the last refreshState call and must be re-run to
 * stay current.
 */
package com.obtatec.aora.integral.module;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/** 积分兑换礼品信息 */
public class IntegralExchangeItemInfo implements Serializable {

	private static final long serialVersionUID = -8185152489509497649L;
	public String name = "";// 礼品名字
	public int itemType = 3;// 礼品类型
	public String detail = "";// 礼品详细信息
	public String price = "";// 礼品价格
	public String priceUnit = "";// 礼品价格单位[ 个、盒成 ]
	public String iconUrl = "";// 礼品图标路径
	public Vector<String> galleryImgs;// 主图
	public String itemId = "";// 商品ID //收货地址界面带上
	public boolean isLocalItem = false;// 是不是本地商品
	public boolean isHide = false;// 是否隐藏此商品
	public boolean isShowTag = true;// 是否显示多宝
	public String remainNum = "";// 剩余数量
	public String numUnit = "";// 数量单位
	public String marketPrice = "0";// 市面价格
	public long startTimeLeft;// 距离开始
	public long endTimeLeft;// 距离结束
	public String endDate = "";// 结束时间
	public String realPrice = "";// 实际价格
	public int itemState = 0;// 0:没有开始，1：在销售中， 2：已结束
	public String timeLeftString = "";// 距离时间
	public boolean isDiscount = false;// 是否打折
	private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	static {
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
	}

	public IntegralExchangeItemInfo() {
		galleryImgs = new Vector<String>();
	}

	/**
	 * 返回时间字符串
	 *
	 * @return 时间字符串，like 1天外加15:53:12,-2天外加-13:53:37
	 */
	private static String msToStr(long ms) {
		String opt = (ms < 0) ? "-" : "";
		ms = Math.abs(ms);
		// Example: ms = 90061000 gives day 1 and a remainder of 3661000, so hour 1, min 1, sec 1,
		// returning 1天01:01:01. An input of -5000 gives -00:00:05 with no day part.
		int day = (int) (ms / (24 * 60 * 60 * 1000));
		int hour = (int) ((ms % (24 * 60 * 60 * 1000)) / 1000 / 60 / 60);
		int min = (int) ((ms % (24 * 60 * 60 * 1000)) / 1000 / 60 % 60);
		int sec = (int) ((ms % (24 * 60 * 60 * 1000)) / 1000 % 60);
		// Prefixing 0 and keeping the last two characters pads to two digits. Seconds and minutes
		// stay below 60 and hours below 24, so nothing is cut off.
		String ret = "0" + sec;
		ret = ret.substring(ret.length() - 2, ret.length());
		String min_ret = "0" + min;
		min_ret = min_ret.substring(min_ret.length() - 2, min_ret.length());
		String hour_ret = "0" + hour;
		hour_ret = hour_ret.substring(hour_ret.length() - 2, hour_ret.length());
		return opt + (day > 0 ? day + "天" : "") + hour_ret + ":" + min_ret
				+ ":" + ret;
	}

	private static String msToString(long ms) {
		String opt = (ms < 0) ? "-" : "";
		ms = Math.abs(ms);
		int day = (int) (ms / (24 * 60 * 60 * 1000));
		Date date = new Date((ms % (24 * 60 * 60 * 1000)));
		String ret = sdf.format(date);
		return opt + (day > 0 ? day + "天" : "") + ret;
	}

	/**
	 * 刷新距离状态
	 */
	public void refreshState(long nowTime) {
		// The checks are strict, so at exactly the start time the item counts as selling, and at
		// exactly the end time as ended. Example: start 1000, end 5000, now 2000 gives state 1 and
		// 距离结束：00:00:03.
		if (startTimeLeft - nowTime > 0) {
			this.itemState = 0;
			timeLeftString = "距离开始："
					+ msToStr(startTimeLeft - nowTime);
		} else if (endTimeLeft - nowTime > 0) {
			this.itemState = 1;
			timeLeftString = "距离结束："
					+ msToStr(endTimeLeft - nowTime);
		} else {
			this.itemState = 2;
			timeLeftString = "";
		}
	}
}

/*
 * Holds one lottery round's state: point counts, remaining chances, eligibility flags, the won
 * gift and an ordered list of values. toLotteryValuesMap inverts that list so a value can be
 * looked up to find its position.
 */
package com.obtatec.aora.integral.module;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LotteryInfo {
	
	/** 当前积分*/
	private int curGolds;
	/** 中奖积分*/
	private int winGolds;
	/** 扣取积分*/
	private int useGolds;
	/** 剩余次数*/
	private int curChance;
	/** 是否可以抽奖*/
	private boolean isCanLottery;
	/** 抽奖对应的值*/
	private List<String> lotteryValues;
	/** 是否是第一次免费抽*/
	private boolean isFirstLottery = false;
	
	/** 中奖礼品名称*/
	private String giftName;
	/** 中奖礼品ID*/
	private int giftId;
	
	
	public String getGiftName() {
		return giftName;
	}
	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}
	public int getGiftId() {
		return giftId;
	}
	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}
	public int getCurChance() {
		return curChance;
	}
	public int getCurGolds() {
		return curGolds;
	}
	/**
	 * Returns null until setLotteryValues runs; getter and setter share the caller's list, not a
	 * copy.
	 */
	public List<String> getLotteryValues() {
		return lotteryValues;
	}
	public int getUseGolds() {
		return useGolds;
	}
	public int getWinGolds() {
		return winGolds;
	}
	public boolean isCanLottery() {
		return isCanLottery;
	}
	public boolean isFirstLottery() {
		return isFirstLottery;
	}
	public void setCanLottery(boolean isCanLottery) {
		this.isCanLottery = isCanLottery;
	}
	public void setCurChance(int curChance) {
		this.curChance = curChance;
	}
	public void setCurGolds(int curGolds) {
		this.curGolds = curGolds;
	}
	public void setFirstLottery(boolean isFirstLottery) {
		this.isFirstLottery = isFirstLottery;
	}
	public void setLotteryValues(List<String> lotteryValues) {
		this.lotteryValues = lotteryValues;
	}
	public void setUseGolds(int useGolds) {
		this.useGolds = useGolds;
	}
	public void setWinGolds(int winGolds) {
		this.winGolds = winGolds;
	}
	
	/** 获取对应list里值的map*/
	public Map<String, Integer> toLotteryValuesMap(){
		// Maps each value to its index, and a repeated value keeps its last index: [10, 50, 10]
		// gives {10=2, 50=1}. An empty list gives an empty map, and a null list throws
		// NullPointerException.
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < getLotteryValues().size(); i++) {
			map.put(getLotteryValues().get(i), i);
		}
		return map;
	}
}

package com.obtatec.aora.integral.gui.lottery.view;

public interface LotteryScrollFinish {
	public void onLotteryFinished();
}

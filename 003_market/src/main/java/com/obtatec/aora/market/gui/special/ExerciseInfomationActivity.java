package com.obtatec.aora.market.gui.special;

/**
 * 资讯文章：与网页专题相同，按skipUrl、vid、NAME显示网页，标题为“资讯”
 */
public class ExerciseInfomationActivity extends SuperSpecialActivity {

	@Override
	protected void initCenterView() {
		super.initCenterView();
		titleBarView.setTitle("资讯");
	}
}

package com.obtatec.aora.market.gui.special;

import com.obtatec.aora.market.gui.exercise.ExerciseListActivity;

/**
 * 活动公告：活动页“喇叭”入口打开的活动资讯列表
 */
public class EventsInformationActivity extends ExerciseListActivity {

	@Override
	protected void initCenterView() {
		super.initCenterView();
		titleBarView.setTitle("活动公告");
	}
}

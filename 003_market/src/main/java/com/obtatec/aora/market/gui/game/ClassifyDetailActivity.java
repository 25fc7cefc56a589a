/*
 * Shows one ClassifyDetailFragment page per category id from the CLASSIFY_ID string array, with
 * tab titles taken from the same positions of CLASSIFY_NAME. The extras must be read before
 * super.onCreate, since the base onCreate calls getItems and getTitleText. The title view and the
 * starting page are set afterwards, once the base has created headerViewLayout and viewpager.
 */
package com.obtatec.aora.market.gui.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.view.ChildTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏分类详情显示
 */
public class ClassifyDetailActivity extends ClassifyDetailBaseActivity {
	public static final String CLASSIFY_ID = "CLASSIFY_ID";
	public static final String CLASSIFY_NAME = "CLASSIFY_NAME";
	public static final String TITLE = "TITLE";
	public static final String IS_GAME = "IS_GAME";
	public static final String DEFAULT_PAGE = "defaultPage";

	private String[] classifyIds;
	private String[] classifyNames;
	private Boolean isGame = true;
	private DataCollectInfo DATA_ACTION;
	private int defIndex = 0;

	@Override
	public List<Fragment> getItems() {
		List<Fragment> list = new ArrayList<Fragment>();
		// All pages share the same DATA_ACTION instance and isGame flag.
		for (int i = 0; i < classifyIds.length; i++) {
			ClassifyDetailFragment f = new ClassifyDetailFragment(
					classifyIds[i], DATA_ACTION, isGame);
			list.add(f);
		}
		return list;
	}

	@Override
	public String[] getTitleText() {
		return classifyNames;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		classifyIds = intent.getStringArrayExtra(CLASSIFY_ID);
		classifyNames = intent.getStringArrayExtra(CLASSIFY_NAME);
		isGame = intent.getBooleanExtra(IS_GAME, true);
		defIndex = intent.getIntExtra(DEFAULT_PAGE, 0);
		DATA_ACTION = DataCollectManager.getCollectInfo(this);
		// Falls back to an empty DataCollectInfo so each fragment receives a non-null action.
		if (DATA_ACTION == null) {
			DATA_ACTION = new DataCollectInfo();
		}
		super.onCreate(savedInstanceState);
		ChildTitleView title = new ChildTitleView(this);
		title.setLineVisibility(View.GONE);
		title.setTitle(getIntent().getStringExtra(TITLE));
		addHeadView(title);
		// false jumps to defIndex without the scroll animation; defIndex defaults to 0.
		viewpager.setCurrentItem(defIndex, false);
	}

}

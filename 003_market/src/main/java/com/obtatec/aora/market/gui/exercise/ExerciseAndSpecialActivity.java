/*
 * Shows a two-tab screen: the first tab is an exercise list fragment, the second a prefecture
 * recommendation fragment, and both are built from the same action string. getTitleText labels the
 * tabs in the same order. The static starter sends an intent by action string that carries the
 * data-collection info and a from-other-app flag, which onCreate reads back. When the flag is set,
 * both the title bar's back arrow and the system back key open MainNewActivity before this screen
 * finishes.
 */
package com.obtatec.aora.market.gui.exercise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.market.gui.main.MainNewActivity;
import com.obtatec.aora.market.gui.main.MarketBaseFragmentActivity;
import com.obtatec.aora.market.gui.special.PrefectureRecomendFragment;
import com.obtatec.aora.market.gui.view.ChildTitleView;

import java.util.ArrayList;
import java.util.List;

public class ExerciseAndSpecialActivity extends MarketBaseFragmentActivity{
	/**
	 * The starter names no class, so this string must match the action this activity is registered
	 * under or the intent will not resolve.
	 */
	private static String intentAction="com.obtatec.aora.market.action.ExerciseAndSpecialActivity";
	private boolean isFromOtherApp=false;
	private ChildTitleView titleBar;
	private String action="";
	@Override
	public List<Fragment> getItems() {
		List<Fragment> fragments=new ArrayList<Fragment>();
		ExerciseListFragment exeFragment=ExerciseListFragment.getInstance(action);
		PrefectureRecomendFragment preFragment=PrefectureRecomendFragment.getInstance(action);
		fragments.add(exeFragment);
		fragments.add(preFragment);
		return fragments;
	}

	@Override
	public String[] getTitleText() {
		// Titles are matched by position, so index 0 labels the exercise list and index 1 the
		// prefecture page from getItems.
		String[] title={"活动","专题"};
		return title;
	}
	
	@Override
	public void onBackPressed() {
		// When the screen was launched from another app, MainNewActivity is started first, so it
		// is what shows once this screen finishes.
		if (this.isFromOtherApp) {
			Intent intent=new Intent(this,MainNewActivity.class);
			this.startActivity(intent);
		}
		this.finish();
	}
	
	public static void  startExerciseAndSpecialActivity(Context context, DataCollectInfo datacollect, boolean isFromOtherApp) {
		Intent intent=new Intent(intentAction);
		intent.setAction(intentAction);
		intent.putExtra("DATACOLLECT_INFO", datacollect);
		// onCreate reads this extra back under the same key, and a missing extra counts as false.
		intent.putExtra("IS_FROM_OTHER_APP", isFromOtherApp);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.isFromOtherApp=this.getIntent().getBooleanExtra("IS_FROM_OTHER_APP", false);
		this.setActivityGroup(true);
		titleBar=new ChildTitleView(this);
		if (this.isFromOtherApp) {
			// Only the from-other-app case replaces the title bar's back action; otherwise
			// ChildTitleView keeps its own back handling.
			titleBar.setOnBackListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(ExerciseAndSpecialActivity.this,MainNewActivity.class);
					ExerciseAndSpecialActivity.this.startActivity(intent);
					ExerciseAndSpecialActivity.this.finish();
				}
			});
		}
		this.headerViewLayout.addView(titleBar);
		titleBar.setTitle("活动专题");
	}
}

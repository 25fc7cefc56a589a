/*
 * Base screen for category detail pages: it inflates a layout with a header area, a tab strip and
 * a MyViewPager, then asks the subclass for its fragments and tab titles. The first page and each
 * page selected later are told to load through statrtLoadData, which requires every fragment to
 * implement OnLoadData. When the activity runs inside an activity group, back presses go to the
 * parent activity.
 */
package com.obtatec.aora.market.gui.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import biz.AR;

import com.obtatec.aora.market.gui.main.MainViewPagerAdapter;
import com.obtatec.aora.market.gui.main.OnLoadData;
import com.obtatec.aora.market.gui.view.MyViewPager;
import com.obtatec.aora.market.gui.view.tabview.ClassifyTabView;

import java.util.List;

/**
 * 分类详情父类
 */
public abstract class ClassifyDetailBaseActivity extends FragmentActivity {
	protected boolean isActivityGroup = false;
	protected MyViewPager viewpager;
	protected RelativeLayout headerViewLayout;
	protected ClassifyTabView tabBar;
	protected LinearLayout tabSpace;
	protected MainViewPagerAdapter adapter;
	protected List<Fragment> views;
	private OnLoadData loadData = null;

	public abstract List<Fragment> getItems();

	public abstract String[] getTitleText();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AR.layout.tab_base_content);
		viewpager = (MyViewPager) findViewById(AR.id.viewpager);
		headerViewLayout = (RelativeLayout) findViewById(AR.id.tab_headerView);
		tabBar = new ClassifyTabView(this);
		tabBar.setBackgroundResource(AR.color.title_bg_color2);
		tabSpace = (LinearLayout) findViewById(AR.id.tab_hor_list);
		// initViews relies on viewpager, tabSpace and tabBar found above and calls the subclass's
		// getItems and getTitleText, so any subclass state they use must be set before
		// super.onCreate.
		initViews();
	}

	private void initViews() {
		views = getItems();
		if (views != null) {
			adapter = new MainViewPagerAdapter(getSupportFragmentManager(),
					views);
			viewpager.setAdapter(adapter);
			// ViewPager does not report its initial page through onPageSelected, so the first
			// fragment is triggered here; the list must not be empty or get(0) throws.
			statrtLoadData(views.get(0));
		}
		// Clearing first leaves tabBar as the only child of the tab area.
		tabSpace.removeAllViews();
		tabSpace.addView(tabBar);
		tabBar.setViewPager(viewpager);
		tabBar.setTitles(getTitleText());
		tabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				if (views != null) {
					statrtLoadData(views.get(position));
				}
			}
		});
	}

	protected void notifyDataSetChanged() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	protected void addHeadView(View v) {
		headerViewLayout.addView(v);
	}

	public void setActivityGroup(boolean isActivityGroup) {
		this.isActivityGroup = isActivityGroup;
	}

	@Override
	public void onBackPressed() {
		if (isActivityGroup) {
			// Inside an activity group the parent handles back, so the whole group reacts rather
			// than only this child.
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	protected void statrtLoadData(Fragment fragment) {
		try {
			// A fragment that does not implement OnLoadData fails here with a ClassCastException
			// naming the fragment.
			loadData = (OnLoadData) fragment;
			loadData.onLoadData();
		} catch (ClassCastException e) {
			throw new ClassCastException(fragment.toString()
					+ " must implement loadData");
		}
	}
}

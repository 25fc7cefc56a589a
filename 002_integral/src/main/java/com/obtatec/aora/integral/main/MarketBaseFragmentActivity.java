/*
 * Base tab activity: the subclass supplies fragments and titles, and the fragments become
 * ViewPager pages through MainViewPagerAdapter. One clickable title per page goes into a tab bar
 * that is placed in tab_hor_list. Clicking a title switches the pager, page changes restyle and
 * select the titles, and an UnderlinePageIndicator bound to the pager marks the current page.
 * getItems and getTitleText are read only during onCreate.
 */
package com.obtatec.aora.integral.main;

import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.obtatec.aora.integral.gui.view.tabview.UnderlinePageIndicator;

import java.util.List;

/**
 * fragment activity基类，包含标签栏和头部view
 */
public abstract class MarketBaseFragmentActivity extends FragmentActivity {

	/**
	 * 是否是Activitygroup
	 */
	protected boolean isActivityGroup = false;

	/**
	 * 标签tab
	 */
	protected LinearLayout tabSpace;
	/**
	 * 标签栏布局
	 */
	protected RelativeLayout tabBar;
	/**
	 * Holds the title views; child i is the title of page i, which the listeners below rely on.
	 */
	protected LinearLayout tabBarContainer;
	protected ViewPager viewpager;
	/**
	 * 头部view 在tab的外面
	 */
	protected RelativeLayout headerViewLayout;
	protected MainViewPagerAdapter adapter = null;
	protected List<Fragment> views;
	UnderlinePageIndicator indicator;

	// 标签标题
	public abstract String[] getTitleText();

	// listFragment
	public abstract List<Fragment> getItems();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AR.layout.integral_tab_base_content);

		viewpager = (ViewPager) findViewById(AR.id.viewpager);
		headerViewLayout = (RelativeLayout) findViewById(AR.id.tab_headerView);
		// Inflated detached; it only enters the window when initViews adds it to tabSpace.
		tabBar = (RelativeLayout) View.inflate(this,
				AR.layout.integral_tab_titlebar, null);
		tabBarContainer = (LinearLayout) tabBar
				.findViewById(AR.id.tab_title_content);
		tabSpace = (LinearLayout) findViewById(AR.id.tab_hor_list);

		initViews();

	}

	protected void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 为头部的标题栏，添加一个自定义的headview
	 */
	protected void addHeadView(View headView) {
		headerViewLayout.addView(headView);
	}

	/**
	 * 初始化view 添加数据源到每一个标签View当中
	 */
	private void initViews() {
		views = getItems();
		if (views != null) {
			adapter = new MainViewPagerAdapter(getSupportFragmentManager(),
					views);
			viewpager.setAdapter(adapter);

			for (int i = 0; i < views.size(); i++) {
				TextView textView = new TextView(this);
				LayoutParams l = new LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				// Weight 1 on every title splits the bar width evenly; with three pages each gets
				// a third.
				l.weight = 1;
				textView.setLayoutParams(l);
				textView.setGravity(Gravity.CENTER);

				// getTitleText must return at least as many titles as there are fragments, or this
				// index runs past the array.
				String text = getTitleText()[i];

				textView.setText(text);
				textView.setTextSize(16);

				textView.setFocusable(true);
				// The page index, read back by the click listener to select that page.
				textView.setTag(i);
				XmlResourceParser xrp = getResources().getXml(
						AR.drawable.tab_botton_textcolor);
				// If the color list can't be parsed, the title keeps its default color; the parser
				// is closed either way.
				try {
					ColorStateList csl = ColorStateList.createFromXml(
							getResources(), xrp);
					textView.setTextColor(csl);
				} catch (Exception e) {
				} finally {
					xrp.close();
				}
				tabBarContainer.addView(textView);

				textView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						viewpager.setCurrentItem(index);

					}
				});
			}
		}
		tabSpace.removeAllViews();
		tabSpace.addView(tabBar);

		viewpager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {

				// Gives title index the selected background and black text, and the others the
				// plain background and white text; selecting page 1 of 3 changes only title 1 to
				// selected.
				for (int i = 0; i < tabBarContainer.getChildCount(); i++) {
					View tabTextView = tabBarContainer.getChildAt(i);
					if (index == i) {
						tabTextView
								.setBackgroundResource(AR.drawable.exchange_sltbar_select);
						((TextView) tabTextView).setTextColor(Color.BLACK);
					} else {
						tabTextView
								.setBackgroundResource(AR.drawable.exchange_sltbar);
						((TextView) tabTextView).setTextColor(Color.WHITE);
					}

				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// indicator
		indicator = (UnderlinePageIndicator) tabBar.findViewById(AR.id.indicator);
		indicator.setViewPager(viewpager);
		indicator.setCurrentItem(0);
		indicator.setFades(false);
		// This listener only toggles each title's selected state, so the color list loaded above
		// can show which tab is current.
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {

				for (int i = 0; i < tabBarContainer.getChildCount(); i++) {
					View tabTextView = tabBarContainer.getChildAt(i);
					if (tabTextView != null) {
						tabTextView.setSelected(index == i);
					}

				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// Page 0 is current at start but no selection callback has run yet, so the first title is
		// marked here.
		View curView = tabBarContainer.getChildAt(0);
		if (curView != null) {
			curView.setSelected(true);
		}

	}

	public void setActivityGroup(boolean isActivityGroup) {
		this.isActivityGroup = isActivityGroup;
	}

	@Override
	public void onBackPressed() {
		// Inside an activity group, back is handed to the parent activity instead of finishing
		// this one.
		if (isActivityGroup) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

}

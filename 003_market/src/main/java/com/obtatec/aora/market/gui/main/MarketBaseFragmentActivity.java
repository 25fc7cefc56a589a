/*
 * Hosts a list of fragments in a paging view with a tab title bar and an underline indicator, and
 * asks each page to load its data when it becomes current. onCreate inflates the frame and calls
 * initViews, which takes fragments from getItems and titles from getTitleText, builds one
 * clickable tab per fragment, and wires page selection to tab highlighting and loading. Every
 * fragment must implement OnLoadData. setTitleVisible and setCurrent_tab take effect only if
 * called before onCreate reaches initViews.
 */
package com.obtatec.aora.market.gui.main;

import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;
import biz.AR;
import biz.AR;
import biz.AR;

import com.obtatec.aora.market.gui.view.MyViewPager;
import com.obtatec.aora.integral.gui.view.tabview.UnderlinePageIndicator;

import java.util.List;

public abstract class MarketBaseFragmentActivity extends FragmentActivity {
	protected RelativeLayout tabBar;
	LinearLayout tabBarContainer;
	protected RelativeLayout headerViewLayout;
	private boolean isTitleVisible = true;
	/**
	 * Decides which page is loaded and highlighted first; page changes do not update it.
	 */
	private int current_tab = 0;
	private OnLoadData loadData = null;
	protected LinearLayout tabSpace;
	protected boolean isActivityGroup = false;

	public MyViewPager viewpager;
	protected List<Fragment> views;
	protected MainViewPagerAdapter adapter;
	protected UnderlinePageIndicator indicator;

	public abstract List<Fragment> getItems();

	public abstract String[] getTitleText();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AR.layout.tab_base_content);
		viewpager = (MyViewPager) findViewById(AR.id.viewpager);
		// Keeps up to five pages on each side of the current one alive, so nearby fragments are
		// not torn down while swiping.
		viewpager.setOffscreenPageLimit(5);
		headerViewLayout = (RelativeLayout) findViewById(AR.id.tab_headerView);
		tabBar = (RelativeLayout) View.inflate(this, AR.layout.tab_titlebar, null);
		tabBar.setBackgroundResource(AR.color.title_bg_color2);
		tabBarContainer = (LinearLayout) tabBar.findViewById(AR.id.tab_title_content);
		tabSpace = (LinearLayout) findViewById(AR.id.tab_hor_list);
		initViews();
	}

	private void initViews() {
		views = getItems();
		if (views != null) {
			adapter = new MainViewPagerAdapter(getSupportFragmentManager(), views);

			viewpager.setAdapter(adapter);
			if (isTitleVisible) {
				// getTitleText must return at least views.size() entries; tab i is tagged with i
				// so a click opens page i.
				for (int i = 0; i < views.size(); i++) {
					TextView v = new TextView(this);
					LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					lp.weight = 1;
					v.setLayoutParams(lp);
					v.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					v.setText(getTitleText()[i]);
					v.setTextSize(18);
					v.setFocusable(true);
					v.setTag(i);
					// A parser is opened for each tab and closed in finally; if parsing fails, the
					// tab keeps its default text color.
					XmlResourceParser parser = getResources().getXml(AR.drawable.tab_botton_textcolor_lv2);
					try {
						ColorStateList csl = ColorStateList.createFromXml(getResources(), parser);
						v.setTextColor(csl);
					} catch (Exception e) {
					} finally {
						parser.close();
					}
					tabBarContainer.addView(v);
					v.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							int j = (Integer) v.getTag();
							viewpager.setCurrentItem(j);
						}
					});
				}
			} else {
				tabBar.setVisibility(View.GONE);
				tabSpace.setVisibility(View.GONE);
			}
			// Only the starting page loads here; every other page loads when it is selected.
			statrtLoadData(views.get(current_tab));
		}
		// The tab bar is attached even when titles are hidden or getItems returned null; it then
		// stays hidden or empty.
		tabSpace.removeAllViews();
		tabSpace.addView(tabBar);
		indicator = (UnderlinePageIndicator) tabBar.findViewById(AR.id.indicator);
		indicator.setSelectedColor(0xff8ac873);
		indicator.setViewPager(viewpager);
		indicator.setCurrentItem(current_tab);
		indicator.setFades(false);
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int i) {

				// Marks exactly the tab whose index equals the selected page and clears the
				// others.
				for (int j = 0; j < tabBarContainer.getChildCount(); j++) {
					View v = tabBarContainer.getChildAt(j);
					if (v != null) {
						v.setSelected(i == j);
					}
				}
				if (views != null) {
					// onLoadData runs on every selection, including a return to a page already
					// seen.
					statrtLoadData(views.get(i));
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		});
		View v = tabBarContainer.getChildAt(current_tab);
		if (v != null) {
			v.setSelected(true);
		}
	}

	protected void statrtLoadData(Fragment v) {
		try {
			// A fragment that does not implement OnLoadData fails this cast, and the exception is
			// rethrown with the fragment's toString text.
			loadData = (OnLoadData) v;
			loadData.onLoadData();
		} catch (ClassCastException e) {
			throw new ClassCastException(v.toString() + " must implement loadData");
		}
	}

	protected void addHeadView(View view) {
		headerViewLayout.addView(view);
	}

	protected void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setTitleVisible(boolean isTitleVisible) {
		this.isTitleVisible = isTitleVisible;
	}

	public void setCurrent_tab(int current_tab) {
		this.current_tab = current_tab;
	}

	@Override
	public void onBackPressed() {
		if (isActivityGroup) {
			// Inside an activity group the parent activity handles back instead of this one.
			this.getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}

	}

	public void setActivityGroup(boolean isActivityGroup) {
		this.isActivityGroup = isActivityGroup;
	}
}

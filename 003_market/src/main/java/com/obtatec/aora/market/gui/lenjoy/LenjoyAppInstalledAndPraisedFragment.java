/*
 * Hosts two child pages, installed apps and praised apps, in a view pager under a tab bar of text
 * titles with an underline indicator. onCreateView looks up the pager, header and tab containers,
 * then initViews builds the pages, adds one title per page and wires up the indicator. When a page
 * is selected, by swiping or by tapping its title, only that title is marked selected and
 * onLoadData is called on the page, which must implement OnLoadData. The handler is passed on to
 * both pages, and the no-argument constructor leaves it null.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.obtatec.aora.market.gui.main.MainViewPagerAdapter;
import com.obtatec.aora.market.gui.main.OnLoadData;
import com.obtatec.aora.market.gui.view.MyViewPager;
import com.obtatec.aora.integral.gui.view.tabview.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LenjoyAppInstalledAndPraisedFragment extends Fragment {

	private Handler handler;
	
	public LenjoyAppInstalledAndPraisedFragment() {
	}

	public LenjoyAppInstalledAndPraisedFragment(Handler handler) {
		this.handler = handler;
	}

	private MyViewPager viewpager;
	private RelativeLayout headerViewLayout;
	private RelativeLayout tabBar;
	private LinearLayout tabBarContainer;
	private LinearLayout tabSpace;
	private UnderlinePageIndicator indicator;
	private List<Fragment> views;
	private MainViewPagerAdapter adapter;
	private View contentView;
	private OnLoadData loadData = null;

	/**
	 * The order of this list sets the tab order: page i is labelled by entry i of getTitleText.
	 */
	private List<Fragment> getItems() {
		List<Fragment> pageItems = new ArrayList<Fragment>();
		pageItems.add(new LenjoyAppInstalledFragment(handler));
		pageItems.add(new LenjoyAppPraisedFragment(handler));

		return pageItems;
	}

	/**
	 * Must have at least as many entries as getItems returns, since the title loop indexes it by
	 * page position.
	 */
	private String[] getTitleText() {
		String[] titleText = {"已安装", "赞过"};
		return titleText;
	}

	private void initViews() {
		this.views = getItems();
		if (views != null) {
			adapter = new MainViewPagerAdapter(getChildFragmentManager(), views);
			viewpager.setAdapter(adapter);
			// 标题栏
			for (int i = 0; i < views.size(); i++) {
				TextView title = new TextView(getActivity());
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				lp.weight = 1;
				title.setLayoutParams(lp);
				title.setGravity(Gravity.CENTER);
				title.setText(getTitleText()[i]);
				title.setTextSize(18);
				title.setFocusable(true);
				// The tag stores the page index so the click listener below can switch to that
				// page.
				title.setTag(i);
				XmlResourceParser parser = getResources().getXml(
						AR.drawable.tab_botton_textcolor_lv2);
				// If the color list cannot be built, the title keeps its default text color. The
				// parser is closed either way.
				try {
					ColorStateList colors = ColorStateList.createFromXml(
							getResources(), parser);
					title.setTextColor(colors);
				} catch (Exception e) {
				} finally {
					parser.close();
				}

				tabBarContainer.addView(title);

				title.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						viewpager.setCurrentItem(position);
					}
				});
			}
			// The first page is asked to load here because it appears without a page change.
			statrtLoadData(views.get(0));
		}

		// The inflated tab bar replaces anything already in the tab_hor_list container.
		tabSpace.removeAllViews();
		tabSpace.addView(tabBar);
		indicator = (UnderlinePageIndicator) tabBar
				.findViewById(AR.id.indicator);
		indicator.setSelectedColor(0xFF8AC873);
		indicator.setViewPager(viewpager);
		indicator.setCurrentItem(0);
		indicator.setFades(false);
		indicator.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only the title whose index equals the new position stays selected. For example,
				// position 1 selects the second title and clears the first.
				for (int i = 0; i < tabBarContainer.getChildCount(); i++) {
					View tabView = tabBarContainer.getChildAt(i);
					if (tabView != null) {
						tabView.setSelected(position == i);
					}
				}
				if (views!=null) {
					statrtLoadData(views.get(position));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The first title starts selected to match indicator item 0.
		View view = tabBarContainer.getChildAt(0);
		if (view != null) {
			view.setSelected(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(AR.layout.tab_base_content, null);
		// The order matters: initViews uses the pager, the tab bar container and the tab space
		// that these calls find.
		viewpater();
		headerView();
		tabBar();
		horList();
		initViews();
		return contentView;
	}

	private void viewpater() {
		viewpager = (MyViewPager) contentView.findViewById(AR.id.viewpager);
	}

	private void headerView() {
		headerViewLayout = (RelativeLayout) contentView
				.findViewById(AR.id.tab_headerView);
	}

	private void horList() {
		tabSpace = (LinearLayout) contentView.findViewById(AR.id.tab_hor_list);
	}

	private void tabBar() {
		tabBar = (RelativeLayout) View.inflate(getActivity(),
				AR.layout.tab_titlebar, null);
		tabBarContainer = (LinearLayout) tabBar
				.findViewById(AR.id.tab_title_content);
	}

	/**
	 * Only valid after onCreateView has set headerViewLayout.
	 */
	protected void addHeadView(View view) {
		headerViewLayout.addView(view);
	}

	/**
	 * Does nothing before initViews creates the adapter.
	 */
	protected void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * A page that does not implement OnLoadData causes a ClassCastException that names that page.
	 */
	private void statrtLoadData(Fragment view) {
		try {
			loadData = (OnLoadData) view;
			loadData.onLoadData();
		} catch (ClassCastException e) {
			throw new ClassCastException(view.toString()
					+ " must implement loadData");
		}
	}
}

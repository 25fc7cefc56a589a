/*
 * Shows two swipeable pages with one text tab per page and an underline indicator tied to the
 * pager. getItems builds the two child fragments in page order, both sharing this fragment's
 * handler, and the pager adapter wraps them. Tapping a tab moves the pager to that tab's index.
 * Selecting a page marks the matching tab as selected and asks that page's fragment to load
 * through OnLoadData. onCreateView must find every view before it calls initViews, because
 * initViews uses the pager, the tab bar, its container and the tab space.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;
import biz.AR;
import biz.AR;

import com.obtatec.aora.market.gui.main.MainViewPagerAdapter;
import com.obtatec.aora.market.gui.main.OnLoadData;
import com.obtatec.aora.integral.gui.view.tabview.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LenjoyInstalledAndPraisedFragment extends Fragment{
	
	/**
	 * Child fragments in page order; a page's position, its tab's tag and its title index are the
	 * same number.
	 */
	private List<Fragment> views;
	private MainViewPagerAdapter adapter;
	private ViewPager viewpager;
	private View contentView;
    private UnderlinePageIndicator indicator;
	private LinearLayout tabSpace;
	private RelativeLayout headerViewLayout;
    private RelativeLayout tabBar;
	private LinearLayout tabBarContainer;
	private OnLoadData loadData = null;
	private Handler handler = null;
	
	public LenjoyInstalledAndPraisedFragment() {
	}

	/**
	 * This handler goes to both child fragments in getItems.
	 */
	public LenjoyInstalledAndPraisedFragment(Handler handler){
		this.handler = handler;
	}
	
	/**
	 * The order here sets the page order and must match getTitleText, so index 0 is the installed
	 * page.
	 */
	private List<Fragment> getItems() {
		List<Fragment> items = new ArrayList<Fragment>();
		items.add(new LenjoyInstalledFragment(handler));
		items.add(new LenjoyPraisedFragment(handler));
		return items;
	}

	/**
	 * Needs at least as many entries as getItems returns, or the title lookup in initViews goes
	 * out of bounds.
	 */
	private String[] getTitleText() {
		return new String[] { "已安装", "赞过" };
	}


	private void initViews() {
		views = getItems();
		if (views != null) {
			adapter = new MainViewPagerAdapter(getChildFragmentManager(), views);
			viewpager.setAdapter(adapter);
			for (int i = 0; i < views.size(); ++i) {
				TextView tab = new TextView(getActivity());
				// -1 is MATCH_PARENT and weight 1, so each tab takes an equal share of the bar's
				// width.
				LayoutParams layoutParams = new LayoutParams(-1, -1);
				layoutParams.weight = 1.0F;
				tab.setLayoutParams(layoutParams);
				// 17 is Gravity.CENTER.
				tab.setGravity(17);
				tab.setText(getTitleText()[i]);
				tab.setTextSize(18.0F);
				tab.setFocusable(true);
				// The tag holds the page index so the shared click listener knows which page to
				// show.
				tab.setTag(Integer.valueOf(i));
				XmlResourceParser colors = getResources()
						.getXml(AR.drawable.tab_botton_textcolor_lv2);
				// If the color list cannot be parsed, the tab keeps its default text color; the
				// finally block closes the parser in both cases.
				try {
					tab.setTextColor(ColorStateList.createFromXml(
							getResources(), colors));
				} catch (Exception e) {
				} finally {
					colors.close();
				}
				tabBarContainer.addView(tab);
				tab.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						int tag = (Integer) view.getTag();
						viewpager.setCurrentItem(tag);
					}
				});
			}
			// Page 0 is asked to load here, before any page change event.
			statrtLoadData(views.get(0));
		}
		// The space is cleared first so only one tab bar is ever attached.
		tabSpace.removeAllViews();
		tabSpace.addView(tabBar);
		indicator = ((UnderlinePageIndicator) tabBar.findViewById(AR.id.indicator));
		// Bound after the adapter is set, so the indicator sees both pages.
		indicator.setViewPager(viewpager);
		indicator.setCurrentItem(0);
		indicator.setFades(false);
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only the tab whose index equals the new position ends up selected, e.g. position
				// 1 deselects tab 0 and selects tab 1.
				for (int i = 0; i < tabBarContainer.getChildCount(); i++) {
					View selectedView = tabBarContainer.getChildAt(i);
					if (selectedView != null) {
						selectedView.setSelected(position == i);
					}
				}
				if (views != null) {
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
		// Marks tab 0 to match the starting page; null only when no tabs were added.
		View firstTab = tabBarContainer.getChildAt(0);
		if (firstTab != null) {
			firstTab.setSelected(true);
		}
	}
	
	/**
	 * Any fragment passed here must implement OnLoadData; otherwise the cast fails and a
	 * ClassCastException naming the fragment is thrown.
	 */
	private void statrtLoadData(Fragment fragment){
		try {
			loadData = (OnLoadData) fragment;
			loadData.onLoadData();
		} catch (ClassCastException e) {
			throw new ClassCastException(fragment.toString()+ " must implement loadData"); 
		}
	}
	
	
	/**
	 * Only valid after onCreateView, which assigns headerViewLayout.
	 */
	protected void addHeadView(View headView){
        headerViewLayout.addView(headView);
    }
	
	protected void notifyDataSetChanged(){
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The tab bar is inflated separately below and only inserted into the tab space by
		// initViews.
		contentView = inflater.inflate(AR.layout.tab_base_content, null);
		viewpager = (ViewPager) contentView.findViewById(AR.id.viewpager);
		headerViewLayout = (RelativeLayout) contentView.findViewById(AR.id.tab_headerView);
        tabBar = (RelativeLayout) View.inflate(getActivity(),AR.layout.tab_titlebar, null);
		tabBarContainer = (LinearLayout) tabBar.findViewById(AR.id.tab_title_content);
		tabSpace = (LinearLayout) contentView.findViewById(AR.id.tab_hor_list);
		initViews();
		return contentView;
	}
}

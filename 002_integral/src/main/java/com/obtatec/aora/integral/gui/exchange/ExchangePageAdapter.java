/*
 * Pages through a fixed list of views supplied by the caller. Each view is both the page and its
 * key object, so isViewFromObject compares by identity, instantiateItem adds the view to the
 * pager, and destroyItem removes it again. getItemPosition returns POSITION_NONE for every page,
 * so notifyDataSetChanged makes ViewPager drop and re-create all pages instead of keeping the
 * current ones.
 */
package com.obtatec.aora.integral.gui.exchange;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ExchangePageAdapter extends PagerAdapter {

	Context context;
	List<View> views;
	
	public ExchangePageAdapter(Context context, List<View> views) {
		super();
		this.context = context;
		this.views = views;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public int getCount() {
		if(views == null) {
			return 0;
		} else {
			return views.size();
		}
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		ViewPager viewPager = ((ViewPager) container);
		// Removes by position from the list, not the passed object; this relies on the list order
		// being unchanged since the page was instantiated.
		viewPager.removeView(views.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE; // 重新更新视图
	} 
	
	public View getView(View container, int position) {
		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		ViewPager viewPager = ((ViewPager) container);
		// Index 0 inserts the view at the front of the pager's children; the page order shown
		// depends on position, not on child order.
		viewPager.addView(view, 0);
		return view;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		if(arg0 == arg1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
	}

	@Override
	public Parcelable saveState() {
		return super.saveState();
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

}

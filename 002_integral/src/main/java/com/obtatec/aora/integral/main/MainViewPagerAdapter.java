/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry in list order;
 * setFragments swaps in a new list after removing the old fragments from the manager.
 */
package com.obtatec.aora.integral.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * 用于切换tab页面的viewpager所使用的adapter。
 */

public class MainViewPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> listFragment = null;
	private FragmentManager fm = null;

	public MainViewPagerAdapter(FragmentManager fm, List<Fragment> listFragment) {
		super(fm);
		this.fm = fm;
		this.listFragment = listFragment;
	}

	@Override
	public int getCount() {
		return listFragment.size();
	}

	@Override
	public Fragment getItem(int position) {
		return listFragment.get(position);
	};

	@Override
	public int getItemPosition(Object object) {
		// Every page is reported as unchanged, so notifyDataSetChanged does not make the pager
		// drop pages it already holds.
		return POSITION_UNCHANGED;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		return position + "";
	}

	public void setFragments(List<Fragment> listFragment) {
		if (this.listFragment != null && this.listFragment.size() != 0) {
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : this.listFragment) {
				ft.remove(f);
			}
			ft.commit();
			// Runs the removals now, so the old fragments are gone before the pager rebuilds from
			// the new list.
			fm.executePendingTransactions();
		}
		this.listFragment = listFragment;
		notifyDataSetChanged();
	}
}

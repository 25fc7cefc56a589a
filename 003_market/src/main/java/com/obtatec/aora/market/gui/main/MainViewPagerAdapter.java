/*
 * Pager adapter over a replaceable fragment list. setFragments removes the old fragments in one
 * transaction and executes it at once before swapping lists, and POSITION_NONE from
 * getItemPosition makes the pager rebuild every page on notifyDataSetChanged. No pager state is
 * saved or restored.
 */
package com.obtatec.aora.market.gui.main;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class MainViewPagerAdapter extends FragmentStatePagerAdapter {
	private FragmentManager fm;


	public MainViewPagerAdapter(FragmentManager fm, List<Fragment> listFragment) {
		super(fm);

		this.fm = fm;
		this.listFragment = listFragment;
		

	}

	private List<Fragment> listFragment = null;

	public void setFragments(List<Fragment> fragments) {

		// Skipped for a null or empty list; executePendingTransactions finishes the removals
		// before the new list is published.
		if (this.listFragment != null && this.listFragment.size() != 0) {
			FragmentTransaction ft = this.fm.beginTransaction();
			for (Fragment f : this.listFragment) {
				ft.remove(f);
			}
			ft.commit();
			this.fm.executePendingTransactions();
		}
		this.listFragment = fragments;
		notifyDataSetChanged();
	}
    @Override  
    public int getItemPosition(Object object) {  
        return POSITION_NONE;//important  
    } 
	@Override
	public int getCount() {
		return listFragment.size();

	}
	
	@Override
	public Parcelable saveState() 
	{
		return null;
	}
	

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Fragment getItem(int position) {

		return listFragment.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {

		// Titles are just the index as text, e.g. "2" for the third page.
		return "" + position;
	}

}

/*
 * Person-centre screen that adds a titled header bar and supplies its base fragment activity with
 * two tabs: earned gold records and exchange records.
 */
package com.obtatec.aora.integral.gui.centre;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import biz.AR;

import com.obtatec.aora.integral.gui.view.IntegralChildTitleView;
import com.obtatec.aora.integral.main.MarketBaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心
 * 
 */
public class PersonCentreActivity extends MarketBaseFragmentActivity {

	private IntegralChildTitleView titleBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityGroup(true);
		titleBar = new IntegralChildTitleView(this);
		headerViewLayout.addView(titleBar);
		titleBar.setTitle(getString(AR.string.persion_centre));
	}

	@Override
	public List<Fragment> getItems() {
		// Kept in the same order as the titles in getTitleText, with gold records first and
		// exchange records second.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new GoldsRecordFragment());
		fragments.add(new ExchangeRecordFragment());
		return fragments;
	}

	@Override
	public String[] getTitleText() {
		// The titles read "Gold earned" and "Exchange records".
		String goldRecords = "获得金币";
		String exchangeRecord = "兑换记录";
		return new String[] { goldRecords, exchangeRecord };
	}

	@Override
	public void onBackPressed() {
		// Back closes this screen directly through finish.
		finish();
	}
}

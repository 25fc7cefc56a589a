/*
 * Hosts PhoneRegisterFragment as the only page of the base fragment activity. It adds a child
 * title view to the header and hides the tab spacing.
 */
package com.obtatec.aora.integral.gui.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import biz.AR;

import com.obtatec.aora.integral.gui.view.IntegralChildTitleView;
import com.obtatec.aora.integral.main.MarketBaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends MarketBaseFragmentActivity {

	@Override
	public List<Fragment> getItems() {
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(new PhoneRegisterFragment());
		return list;
	}

	@Override
	public String[] getTitleText() {
		return new String[] { "手机绑定", "邮箱绑定" };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title view is added to the header built by the base class, so super.onCreate has to
		// run first.
		IntegralChildTitleView tv = new IntegralChildTitleView(this);
		headerViewLayout.addView(tv);
		tv.setTitle(getString(AR.string.t_upgrade));
		tabSpace.setVisibility(View.GONE);
	}
}

package com.obtatec.aora.market.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.obtatec.aora.integral.gui.view.PersonFooterView;

/**
 * 可展开的市场列表，可加“已加载全部”尾部
 */
public class MarketExpandListView extends ExpandableListView {
	private PersonFooterView loadEndView;

	public MarketExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addLoadEndView(Context context) {
		loadEndView = MarketListView.addLoadEndView(this, loadEndView, context);
	}
}

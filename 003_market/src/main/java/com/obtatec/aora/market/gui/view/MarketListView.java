package com.obtatec.aora.market.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obtatec.aora.integral.gui.view.PersonFooterView;

/**
 * 市场列表：可加“已加载全部”尾部和顶部间隔
 */
public class MarketListView extends ListView {
	private PersonFooterView loadEndView;

	public MarketListView(Context context) {
		super(context);
	}

	public MarketListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 数据已全部加载，在列表尾部显示提示 */
	public void addLoadEndView(Context context) {
		loadEndView = addLoadEndView(this, loadEndView, context);
	}

	/** 在列表尾部加上（只一次）“已经全部加载完毕”，返回该尾部 */
	static PersonFooterView addLoadEndView(ListView list, PersonFooterView footer, Context context) {
		if (footer == null) {
			footer = new PersonFooterView(context);
			footer.setFooterText("已经全部加载完毕");
		}
		list.removeFooterView(footer);
		list.addFooterView(footer, null, false);
		return footer;
	}

	public void removeLoadEndView() {
		if (loadEndView != null) {
			removeFooterView(loadEndView);
		}
	}

	/** 列表顶部留出间隔 */
	public void setHeard(Context context) {
		View header = new View(context);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) (8 * context.getResources().getDisplayMetrics().density)));
		addHeaderView(header, null, false);
	}
}

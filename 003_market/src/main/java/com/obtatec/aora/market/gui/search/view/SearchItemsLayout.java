package com.obtatec.aora.market.gui.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 自动换行的搜索关键字标签，点击标签回调关键字
 */
public class SearchItemsLayout extends AutoLineFeed {

	public SearchItemsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(List<String> keys, int bgDrawableRes, int textColorRes, final OnSearchItemClick onClick) {
		removeAllViews();
		int padding = AutoLineFeed.dip2px(getContext(), 8);
		for (final String key : keys) {
			TextView item = new TextView(getContext());
			item.setText(key);
			item.setGravity(Gravity.CENTER);
			item.setBackgroundResource(bgDrawableRes);
			item.setTextColor(getResources().getColorStateList(textColorRes));
			item.setPadding(padding, padding / 2, padding, padding / 2);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClick != null) {
						onClick.onItemClick(key);
					}
				}
			});
			addView(item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
}

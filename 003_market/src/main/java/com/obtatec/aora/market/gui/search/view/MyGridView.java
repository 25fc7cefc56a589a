/*
 * GridView that measures itself tall enough to show every item instead of scrolling.
 */
package com.obtatec.aora.market.gui.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/***
 * 
 * 
 * 描述: 重新定义GridView的高度，使其中所有数据都显示出来
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int DefStyle) {
		super(context, attrs, DefStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size a MeasureSpec can hold beside its mode bits, so
		// AT_MOST lets the grid take its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}

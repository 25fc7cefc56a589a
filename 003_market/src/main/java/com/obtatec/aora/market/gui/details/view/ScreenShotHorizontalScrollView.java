package com.obtatec.aora.market.gui.details.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动的截图栏（内容为一行截图）
 */
public class ScreenShotHorizontalScrollView extends HorizontalScrollView {

	public ScreenShotHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}
}

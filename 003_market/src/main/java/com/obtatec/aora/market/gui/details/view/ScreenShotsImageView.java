package com.obtatec.aora.market.gui.details.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 截图栏中的一张截图
 */
public class ScreenShotsImageView extends ImageView {

	public ScreenShotsImageView(Context context) {
		super(context);
	}
}

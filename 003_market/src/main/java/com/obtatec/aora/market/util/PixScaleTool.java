package com.obtatec.aora.market.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 按设计稿高度与屏幕高度的比例换算像素
 */
public class PixScaleTool {
	public final float scale;

	public PixScaleTool(int designHeight, int screenHeight) {
		scale = (float) screenHeight / designHeight;
	}

	public static int getScreenHeight(Activity a) {
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}

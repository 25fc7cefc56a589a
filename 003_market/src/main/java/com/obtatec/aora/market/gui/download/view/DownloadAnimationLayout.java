/*
 * Layout holding one icon ImageView placed at a screen point and flown with DownloadAnimation so
 * it ends flush with the right edge, half above the top. The constructor places and loads the icon
 * and records the screen size; startAnimation can place it again with a new icon and point before
 * each run. isDetached reports the layout's current window attachment.
 */
package com.obtatec.aora.market.gui.download.view;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import biz.AR;

import com.obtatec.aora.market.control.ImageLoaderManager;

public class DownloadAnimationLayout extends RelativeLayout {
	private ImageView animationView;
	private Point point;
	private int size, width, height;
	private RelativeLayout.LayoutParams params = null;
	private ImageLoaderManager imageLoaderManager;
	private String iconUrl;
	private boolean isDetached = false;

	public DownloadAnimationLayout(Context context, Point point, String iconurl) {
		super(context);

		// Both fields must be set before initLayout, because setInfo reads them to place and load
		// the first icon.
		this.point = point;
		this.iconUrl = iconurl;
		initLayout(context);
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
	}

	private void initLayout(Context context) {
		// The icon size must be known before setInfo, which uses it for the view's width, height
		// and vertical centring.
		this.size = (int) context.getResources().getDimension(AR.dimen.soft_icon_size);
		imageLoaderManager = ImageLoaderManager.getInstance();
		animationView = new ImageView(context);
		this.setInfo(context, iconUrl, point);
		this.addView(animationView);
	}

	private void setInfo(Context context, String iconurl, Point point) {
		params = new LayoutParams(size, size);
		params.leftMargin = point.x;
		// The left edge sits at point.x and the icon is vertically centred on point.y.
		params.topMargin = point.y - size / 2;
		animationView.setLayoutParams(params);
		imageLoaderManager.displayImage(iconurl, animationView,
				imageLoaderManager.getImageLoaderOptions());
	}

	public boolean isDetached() {
		return isDetached;
	}

	protected void onAttachedToWindow() {
		isDetached = false;
		super.onAttachedToWindow();
	}

	protected void onDetachedFromWindow() {
		isDetached = true;
		super.onDetachedFromWindow();
	}

	public void startAnimation(Context context, String iconurl, Point point) {
		this.setInfo(context, iconurl, point);
		this.setVisibility(View.VISIBLE);
		// The offsets move the icon to end with left at width - size and top at -size/2; e.g.
		// width 1080, point (200, 800), size 96 gives offsets 784 and -800.
		DownloadAnimation ani = new DownloadAnimation(width - point.x - size,
				-point.y);
		animationView.setAnimation(ani);
		animationView.startAnimation(ani);
	}
}

package com.obtatec.aora.market.gui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 圆角头像，可从网络加载
 */
public class CircleCornerImageView extends com.obtatec.aora.integral.gui.view.CircleCornerImageView {

	public CircleCornerImageView(Context context) {
		super(context);
	}

	public CircleCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 先显示默认图，加载成功后显示网络图片 */
	public void displayImage(String url, int defaultRes) {
		setSrc(defaultRes);
		if (url == null || url.length() == 0) {
			return;
		}
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					setSrc(loadedImage);
				}
			}
		});
	}
}

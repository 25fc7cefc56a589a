/*
 * Supplies one image per URL to a Gallery, loading each through the shared ImageLoader. A common
 * placeholder is shown while loading, for an empty URL and on failure, and loaded images are
 * cached in memory and on disk.
 */
package com.obtatec.aora.integral.gui.exchange;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import biz.AR;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Vector;

public class ItemExchangeGalleryAdapter extends BaseAdapter {
	Context context;
	Vector<String> urls;
	protected DisplayImageOptions options;
	{
		int defaultImgResID = AR.drawable.ad_default_banner;
		options = new DisplayImageOptions.Builder()
				.showStubImage(defaultImgResID)
				.showImageForEmptyUri(defaultImgResID)
				.showImageOnFail(defaultImgResID).cacheInMemory()
				.cacheOnDisc().build();
	}

	public ItemExchangeGalleryAdapter(Context context, Vector<String> urls) {
		super();
		this.context = context;
		// The vector is kept by reference, so later changes to it appear once the adapter is
		// notified.
		this.urls = urls;
	}

	@Override
	public int getCount() {
		if (urls == null) {
			return 0;
		} else {
			return urls.size();
		}
	}

	@Override
	public String getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is built on each call; convertView is not reused.
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView
				.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
						Gallery.LayoutParams.MATCH_PARENT));
		ImageLoader.getInstance().displayImage(getItem(position), (ImageView) imageView,
				options);
		return imageView;
	}

}

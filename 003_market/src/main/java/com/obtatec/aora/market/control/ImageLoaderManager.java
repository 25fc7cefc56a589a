package com.obtatec.aora.market.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import biz.AR;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 图片加载，包装 universal-image-loader 的单例；应用启动时须先 init
 */
public class ImageLoaderManager {
	private static ImageLoaderManager instance;
	private Context context;
	private DisplayImageOptions options;

	public static synchronized ImageLoaderManager getInstance() {
		if (instance == null) {
			instance = new ImageLoaderManager();
		}
		return instance;
	}

	public void init(Context c) {
		context = c.getApplicationContext();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
					.threadPoolSize(3).defaultDisplayImageOptions(getImageLoaderOptions()).build());
		}
	}

	/** 默认显示参数：默认图标，内存与磁盘缓存 */
	public DisplayImageOptions getImageLoaderOptions() {
		if (options == null) {
			int defaultImage = AR.drawable.cp_defaulf;
			options = new DisplayImageOptions.Builder().showStubImage(defaultImage)
					.showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage)
					.cacheInMemory().cacheOnDisc().build();
		}
		return options;
	}

	public void displayImage(String uri, ImageView view, DisplayImageOptions o) {
		ImageLoader.getInstance().displayImage(uri, view, o);
	}

	public void displayImage(String uri, ImageView view, DisplayImageOptions o, ImageLoadingListener l) {
		ImageLoader.getInstance().displayImage(uri, view, o, l);
	}

	public void loadImage(String uri, DisplayImageOptions o, ImageLoadingListener l) {
		ImageLoader.getInstance().loadImage(uri, o, l);
	}

	/** 图片能否加载：已初始化且有网络连接 */
	public boolean getShowImage() {
		if (context == null || !ImageLoader.getInstance().isInited()) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

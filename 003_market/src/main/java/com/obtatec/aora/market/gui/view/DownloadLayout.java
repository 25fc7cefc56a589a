package com.obtatec.aora.market.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import biz.AR;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtatec.aora.market.control.ImageLoaderManager;

import java.util.List;

/**
 * 横向滑动的应用行；滑动时不让外层（如主页ViewPager）截获触摸
 */
public abstract class DownloadLayout extends HorizontalScrollView {
	protected Context context;
	protected ImageLoaderManager imageLoader;
	protected List<AppHolder> holdersList;
	protected ViewGroup[] viewGroups;

	public DownloadLayout(Context context) {
		super(context);
		init(context);
	}

	public DownloadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DownloadLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setHorizontalScrollBarEnabled(false);
		imageLoader = ImageLoaderManager.getInstance();
		holdersList = getHoldersList();
	}

	protected abstract List<AppHolder> getHoldersList();

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		disallowParents(ev.getAction() != MotionEvent.ACTION_UP && ev.getAction() != MotionEvent.ACTION_CANCEL);
		return super.onInterceptTouchEvent(ev);
	}

	private void disallowParents(boolean disallow) {
		if (viewGroups == null) {
			return;
		}
		for (ViewGroup group : viewGroups) {
			if (group != null) {
				group.requestDisallowInterceptTouchEvent(disallow);
			}
		}
	}

	public void onDestroy() {
		for (AppHolder holder : holdersList) {
			ImageLoader.getInstance().cancelDisplayTask(holder.icon);
		}
		holdersList.clear();
		viewGroups = null;
	}

	public class AppHolder {
		public ImageView icon;
		public TextView appName;

		public AppHolder(View view) {
			icon = (ImageView) view.findViewById(AR.id.app_view_icon);
			appName = (TextView) view.findViewById(AR.id.app_view_name);
			holdersList.add(this);
		}
	}
}

/*
 * Wraps an inflated refresh layout whose SearchLoadingView animation is switched on or off
 * together with this view's own visibility.
 */
package com.obtatec.aora.market.gui.lenjoy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import biz.AR;

import com.obtatec.aora.market.gui.search.view.SearchLoadingView;

public class LenjoyRefreshLoadingView extends RelativeLayout{
	
	private SearchLoadingView loadingNewView = null;
	
	/**
	 * @param context
	 */
	public LenjoyRefreshLoadingView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public LenjoyRefreshLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public LenjoyRefreshLoadingView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * @param context
	 */
	private void init(Context context ) {
		// The layout is inflated without a parent and then added, so its root becomes this view's
		// child, and the loading view is looked up inside it.
		View mView = View.inflate(context, AR.layout.refresh_longding_layout, null);
		loadingNewView = (SearchLoadingView) mView.findViewById(AR.id.refresh_loading_view);
		addView(mView);
	}
	/**
	 * 可见时同时显示加载动画
	 * @param vis
	 */
	@Override
    public void  setVisibility(int vis ) {
		super.setVisibility(vis);
		// Any value other than VISIBLE turns the animation off, INVISIBLE and GONE alike. The
		// super call runs first, so the view's state has changed before the animation is switched.
		if(vis == View.VISIBLE) {
			loadingNewView.setVisibilyView(true);
		} else {
			loadingNewView.setVisibilyView(false);
		}
	}
}

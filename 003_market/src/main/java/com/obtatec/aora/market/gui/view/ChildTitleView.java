package com.obtatec.aora.market.gui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import biz.AR;

import com.obtatec.aora.integral.gui.view.IntegralChildTitleView;
import com.obtatec.aora.market.gui.search.SearchActivity;

/**
 * 二级界面标题栏：返回、标题、右侧按钮（默认为搜索）、底部分隔线
 */
public class ChildTitleView extends IntegralChildTitleView {
	private ImageView searchImg;
	private View line;

	public ChildTitleView(Context context) {
		super(context);
		init(context);
	}

	public ChildTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(final Context context) {
		searchImg = new ImageView(context);
		searchImg.setImageResource(AR.drawable.child_title_search);
		searchImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, SearchActivity.class));
			}
		});
		getRightView().addView(searchImg);
		line = new View(context);
		line.setBackgroundColor(0xFFDDDDDD);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		// below the bar, not at the parent bottom: that would stretch this wrap_content bar over the whole screen
		params.addRule(RelativeLayout.BELOW, AR.id.child_title_lay);
		addView(line, params);
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title == null ? "" : title);
	}

	public void setOnBackListener(View.OnClickListener listener) {
		backImg.setOnClickListener(listener);
	}

	public void setRightView(View view) {
		getRightView().removeAllViews();
		getRightView().addView(view);
	}

	/** 隐藏右侧默认的搜索按钮 */
	public void setRightViewVisibility() {
		searchImg.setVisibility(View.GONE);
	}

	public void reSetRightSearchImg(int drawableRes, View.OnClickListener listener) {
		searchImg.setImageResource(drawableRes);
		searchImg.setOnClickListener(listener);
		searchImg.setVisibility(View.VISIBLE);
	}

	public void setLineVisibility(int visibility) {
		line.setVisibility(visibility);
	}

	public void setBackArrow(int res) {
		backImg.setImageResource(res);
	}

	public void setTitleColor(int color) {
		setTitleTextColor(color);
	}

	public void setAllBackgroundColor(int color) {
		setBackgroundColor(color);
		setTitleBackGroudColor(color);
	}
}

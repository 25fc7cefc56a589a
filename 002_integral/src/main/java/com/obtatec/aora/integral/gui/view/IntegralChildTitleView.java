/*
 * A title bar that inflates its layout into itself and exposes the title text, back image and
 * right-side container. Clicking the back image finishes the hosting Activity while isBack is
 * true, which every constructor sets. setBack(false) keeps the button without closing the screen.
 */
package com.obtatec.aora.integral.gui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;
import biz.AR;

public class IntegralChildTitleView extends RelativeLayout {

	private RelativeLayout childLay;
	private TextView titleTextView;
	private Context context;
	public ImageView backImg;
	private View contentView;
	private boolean isBack;
	public IntegralChildTitleView(Context context) {
		super(context);
		isBack = true;
		init(context);
	}
	
	public IntegralChildTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		isBack = true;
		init(context);
	}
	
	
	public IntegralChildTitleView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		isBack = true;
		init(context);
	}
	
	private void init(Context context) {
		this.context  = context;
		contentView = inflate(this.context, AR.layout.integral_child_title_lay, this);
		childLay = (RelativeLayout) contentView.findViewById(AR.id.child_title_lay);
		titleTextView = (TextView) contentView.findViewById(AR.id.child_title_textview);
		backImg = (ImageView) contentView.findViewById(AR.id.child_title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast requires the context passed to the constructor to be an Activity.
				if(isBack)
					((Activity) IntegralChildTitleView.this.context).finish();
			}
		});
	}
	
	public void setBack(boolean isBack) {
		this.isBack = isBack;
	}
	
	public void setTitle(String titleString) {
		titleTextView.setText(titleString);
	}
	
	public void setTitleBackGroudColor(int color) {
		childLay.setBackgroundColor(color);
	}
	
	public void setTitleTextColor(int color) {
		titleTextView.setTextColor(color);
	}
	
	public LinearLayout getRightView() {
		// The container is looked up again on each call rather than stored like the other views.
		return (LinearLayout) contentView.findViewById(AR.id.child_title_right_lay);
	}
}

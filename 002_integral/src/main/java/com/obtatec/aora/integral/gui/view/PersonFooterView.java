/*
 * A centered footer view that inflates the persion_centre_listview_footer_view layout into itself
 * and exposes setters for its background color and text. Every constructor inflates at once, so
 * the setters work as soon as the view exists.
 */
package com.obtatec.aora.integral.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

public class PersonFooterView extends RelativeLayout {

	private TextView footerTextView;
	private LinearLayout footerLay;
	public PersonFooterView(Context context) {
		super(context);
		onLayout(context);
	}

	public PersonFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onLayout(context);
	}

	public PersonFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onLayout(context);
	}

	/**
	 * Takes a Context, so it overloads rather than overrides the View layout callback; only the
	 * constructors call it.
	 */
	private void onLayout(Context context){
		// With a null parent the root's own layout attributes are not used; addView then gives it
		// this RelativeLayout's default wrap-content params.
		View view = View.inflate(context, AR.layout.persion_centre_listview_footer_view, null);
		footerLay = (LinearLayout) view.findViewById(AR.id.person_centre_footer_lay);
		footerTextView = (TextView)view.findViewById(AR.id.person_centre_footer_textview);
		addView(view);
		// On a RelativeLayout this gravity centers the child, which has no alignment rules of its
		// own.
		setGravity(Gravity.CENTER);
	}
	

	/**
	 * 设置整个layout布局的颜色
	 * @param color
	 */
	public void setFooterLayColor(int color ){
		footerLay.setBackgroundColor(color);
	}
	
	/**
	 * 设置footer布局显示文本
	 * @param text
	 */
	public void setFooterText(String text){
		footerTextView.setText(text);
	}
	
}

/*
 * Loading spinner made of a frame holding one full-size image that rotates endlessly around its
 * center. Rotation starts when the view attaches to a window. It is cleared when the view detaches
 * or is hidden through setVisibilyView.
 */
package com.obtatec.aora.market.gui.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import biz.AR;

public class SearchLoadingView extends FrameLayout {

	private ImageView rotateImg;

	private RotateAnimation animation_rotate;
	
	public SearchLoadingView(Context context) {
		super(context);
		init(context);
	}

	public SearchLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		rotateImg = new ImageView(context);
		rotateImg.setImageResource(AR.drawable.search_loading_rotation_img);
		rotateImg.setLayoutParams(params);

		this.addView(rotateImg);
		
		animation_rotate = new RotateAnimation(-45,314,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// -1 is Animation.INFINITE, so each 2000 ms turn repeats until the animation is cleared.
		animation_rotate.setRepeatCount(-1);
		animation_rotate.setDuration(2000);
		// 匀速旋转
		LinearInterpolator li = new LinearInterpolator();
		animation_rotate.setInterpolator(li);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		rotateImg.startAnimation(animation_rotate);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing on detach stops the endless animation once the view leaves the window.
		rotateImg.clearAnimation();
	}
	
	public void setVisibilyView(boolean isVisible){
		if(isVisible){
			this.setVisibility(View.VISIBLE);
			// Starts only when no animation is set, so showing an already spinning view doesn't
			// restart its turn.
			if(rotateImg.getAnimation() == null){
				rotateImg.startAnimation(animation_rotate);
			}
		}else{
			this.setVisibility(View.GONE);
			// A hidden view drops its animation; the next show starts it again.
			rotateImg.clearAnimation();
		}
	}

}

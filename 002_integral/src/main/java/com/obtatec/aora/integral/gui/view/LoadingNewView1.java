package com.obtatec.aora.integral.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * 加载中的转圈动画：start()显示并转动，stop()停止并隐藏
 */
public class LoadingNewView1 extends ProgressBar {

	public LoadingNewView1(Context context) {
		super(context);
		setIndeterminate(true);
	}

	public LoadingNewView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}

	public void start() {
		setVisibility(View.VISIBLE);
	}

	public void stop() {
		setVisibility(View.INVISIBLE);
	}

	public void stopAllAnimations() {
		stop();
	}

	public void setLoading(boolean loading) {
		if (loading) {
			start();
		} else {
			stop();
		}
	}
}

package com.obtatec.aora.market.gui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obtatec.aora.market.gui.integral.ManagerActivity;

/**
 * 主页的ViewPager：在第一页向右滑动时打开个人中心（个人中心向左滑回主页）
 */
public class MyViewPager extends ViewPager {
	private boolean isMainActivity = false;
	private Activity activity;
	private float downX, downY;
	private boolean opened;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMainActivity(boolean isMainActivity) {
		this.isMainActivity = isMainActivity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isMainActivity && activity != null && getCurrentItem() == 0) {
			float dip20 = 20 * getResources().getDisplayMetrics().density;
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downX = ev.getRawX();
				downY = ev.getRawY();
				opened = false;
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !opened
					&& ev.getRawX() - downX > 3 * dip20 && Math.abs(ev.getRawY() - downY) < dip20) {
				opened = true;
				activity.startActivity(new Intent(activity, ManagerActivity.class));
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}

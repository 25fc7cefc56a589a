/*
 * A horizontal scroll container that only code can move. smoothScrollBy1 jumps to the stored start
 * offset and starts a six-second decelerating Scroller run. computeScroll then moves the view to
 * the scroller's current position on each frame. When a run that produced frames ends, it notifies
 * the LotteryScrollFinish listener once. setInitX and setOnLotteryFinished should be called before
 * smoothScrollBy1.
 */
package com.obtatec.aora.integral.gui.lottery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

public class LotteryLayout extends HorizontalScrollView {
	private Scroller mScroller;
	private LotteryScrollFinish scrollFinish;
	private int initX = 0;
	/**
	 * True while the scroller is producing frames. It is cleared after the callback so that later
	 * idle redraws do not fire it again.
	 */
	private boolean isStart = false;
	public LotteryLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LotteryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LotteryLayout(Context context) {
		super(context);
		init(context);
	}

	public void smoothScrollBy1(int dx, int dy) {
		// Resets to initX so every run starts from the same offset. getScrollX is read back
		// because HorizontalScrollView clamps scrollTo to its range. With initX 0 and dx 1200, the
		// view moves from 0 to 1200.
		scrollTo(initX, 0);
		mScroller.setFinalX(this.getScrollX());
		mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy, 6000);

		invalidate();// 这里必须调用invalidate()才能保证computeScroll()会被调用，否则不一定会刷新界面，看不到滚动效果
	}

	@Override
	public void computeScroll() {
		// 先判断mScroller滚动是否完成
		if (mScroller.computeScrollOffset()) {

			// 这里调用View的scrollTo()完成实际的滚动
			isStart = true;
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// 必须调用该方法，否则不一定能看到滚动效果
			postInvalidate();
		} else if (isStart && mScroller.isFinished()) {
			Log.i("devuser", "computeScroll(),开始了滚动之后并已滚动完成！！！");
			// Called without a null check, so the listener must be set before any run finishes.
			scrollFinish.onLotteryFinished();
			isStart = false;
		} 

		super.computeScroll();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false ignores all touch, so the user cannot drag the strip.
		return false;
	}

	public void init(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
	}

	public void setOnLotteryFinished(LotteryScrollFinish scrollFinish){
		this.scrollFinish = scrollFinish;
	}
	public void setInitX(int initX){
		this.initX = initX;
	}
}

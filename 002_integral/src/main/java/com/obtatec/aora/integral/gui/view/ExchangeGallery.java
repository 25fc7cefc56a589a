/*
 * A Gallery for use inside paging containers that stops registered parents from taking its
 * touches, ignores flings, and advances itself on a timer. autoRefresh clears the cancel flag and
 * posts the first step after 3 seconds; each step after that is posted 5 seconds later. Each step
 * calls moveN, which reflectively invokes trackMotionScroll and moveNext. When moveN returns
 * false, the gallery jumps back to item 0. setCancle(true) makes the next pending step return
 * without rescheduling, which ends the loop. Item clicks reach the listener only through
 * dispatchOnItemClickListener.
 */
package com.obtatec.aora.integral.gui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.aora.base.util.DLog;
import com.aora.base.util.ReflectUtil;

import java.lang.reflect.Method;

/**
 * 
 * 模块名称 : Market客户端 模块描述 : 定制相册支持ViewPage手势和自动轮播
 * 
 */
public class ExchangeGallery extends Gallery {

	private static final String TAG = "MarketGallery";

	private ViewGroup[] viewGroups = null;
	private OnGalleryItemClickLsr mOnGalleryItemClickLsr;

	public ExchangeGallery(Context context) {
		super(context);
		this.setStaticTransformationsEnabled(true);
		init();
	}

	public ExchangeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setStaticTransformationsEnabled(true);
		init();
	}

	public ExchangeGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setStaticTransformationsEnabled(true);
		init();
	}

	private void init() {
		this.setSpacing(0);
		this.setUnselectedAlpha(255);
		this.setFadingEdgeLength(0);// 移除黑影
	}

	/**
	 * The handler reads this flag before each step; autoRefresh resets it so the loop can start
	 * again.
	 */
	private boolean cancle = false;

	public void autoRefresh() {
		cancle = false;
		handler.sendEmptyMessageDelayed(0, 3000l);
	}

	public void dispatchOnItemClickListener(int pos) {
		if (mOnGalleryItemClickLsr != null) {
			mOnGalleryItemClickLsr.onGalleryItemClickLsr(pos);
		}
	}

	/**
	 * 当前Gallery在ViewPage中，因此禁止ViewPage拦截其事件
	 */
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
		// Each touch event asks every registered parent not to intercept, so horizontal drags stay
		// with the gallery instead of paging the container.
		if (viewGroups != null) {
			for (ViewGroup group : viewGroups) {
				group.requestDisallowInterceptTouchEvent(true);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@SuppressWarnings("unchecked")
	public boolean moveN() {
		try {
			Class trackMotionScrollClass = this.getClass();
			// The methods are found by name and parameter types; any exception is logged and
			// reported as false, which the handler treats as the end of the list.
			Method method = ReflectUtil.getMethod(trackMotionScrollClass, "trackMotionScroll", new Class[] { int.class });
			method.setAccessible(true);
			// A one-pixel offset is passed, negative here and positive in moveP, before the move
			// to the neighbouring item.
			method.invoke(this, new Integer(-1));
			method = ReflectUtil.getMethod(this.getClass(), "moveNext", new Class[0]);
			method.setAccessible(true);
			Object object = method.invoke(this);
			return (Boolean) object;
		} catch (Exception e) {
			DLog.e(TAG, "moveN()#Exception=", e);
		}
		return false;
	}

	public boolean moveP() {
		try {
			Class trackMotionScrollClass = this.getClass();
			Method method = ReflectUtil.getMethod(trackMotionScrollClass, "trackMotionScroll", new Class[] { int.class });
			method.setAccessible(true);
			method.invoke(this, new Integer(1));
			method = ReflectUtil.getMethod(this.getClass(), "movePrevious", new Class[0]);
			method.setAccessible(true);
			Object object = method.invoke(this);
			return (Boolean) object;
		} catch (Exception e) {
			DLog.e(TAG, "moveP()#Exception=", e);
		}
		return false;
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (cancle) {
				return;
			} else {
				// The wrap to item 0 still reschedules, so the carousel keeps cycling until it is
				// cancelled.
				if (moveN()) {
					handler.sendEmptyMessageDelayed(0, 5000l);
				} else {
					setSelection(0);
					handler.sendEmptyMessageDelayed(0, 5000l);
				}
			}
		};
	};

	// 禁止快速拖动
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Returning true without calling super consumes the fling, so a fast swipe cannot scroll
		// past several items.
		return true;
	};

	public void setViewGroup(ViewGroup... viewGroups) {
		this.viewGroups = viewGroups;
	}

	public void setCancle(boolean cancle) {
		this.cancle = cancle;
	}

	public boolean isCancle() {
		return cancle;
	}

	public void setOnGalleryItemClickLsr(OnGalleryItemClickLsr onGalleryItemClickLsr) {
		this.mOnGalleryItemClickLsr = onGalleryItemClickLsr;
	}

	/**
	 * 模块名称 : Market客户端<br>
	 * 模块描述 : 定制相册点击事件<br>
	 * 
	 */
	public interface OnGalleryItemClickLsr {
		public void onGalleryItemClickLsr(int position);
	}
}

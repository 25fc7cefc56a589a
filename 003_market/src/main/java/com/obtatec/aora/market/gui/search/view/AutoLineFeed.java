/*
 * Lays out children left to right in rows, wrapping when the next child would pass the row width.
 * onMeasure sizes each child at its preferred size, computes its box and stores it in a map keyed
 * by child index. onLayout only places children at those stored boxes, so it needs a prior measure
 * pass over the same children. Spacings start in dip and are converted to pixels once in init.
 */
package com.obtatec.aora.market.gui.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.aora.base.util.DLog;

import java.util.HashMap;
import java.util.Map;

public class AutoLineFeed extends ViewGroup {

	private class Position {
		/** item的左边 */
		int left;
		/** item的顶边 */
		int top;
		/** item的右边 */
		int right;
		/** item的底边 */
		int bottom;
	}

	private float horizontalSpace = 23.3f;
	private float verticalSpace = 13.3f;
	/**
	 * Child boxes from the last onMeasure, keyed by child index as a string.
	 */
	private Map<String, Position> map;
	private int right;

	public AutoLineFeed(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AutoLineFeed(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AutoLineFeed(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * dip转px
	 */
	public static int dip2px(Context context, float dipFloat) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 23.3 dip at density 1.5 gives 34.95 + 0.5, cast to 35.
		return (int) (dipFloat * scale + 0.5f);
	}

	/**
	 * 将间距转换为px，并以屏幕宽度作为默认的行宽
	 * 
	 * @param context
	 */
	private void init(Context context) {
		horizontalSpace = dip2px(context, horizontalSpace);
		verticalSpace = dip2px(context, verticalSpace);
		map = new HashMap<String, AutoLineFeed.Position>();

		// The screen width is the row width until a bounded width spec replaces it in onMeasure.
		right = getResources().getDisplayMetrics().widthPixels;
	}

	public float getHorizontalSpace() {
		return horizontalSpace;
	}

	public float getVerticalSpace() {
		return verticalSpace;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			Position position = map.get("" + i);
			if (position != null) {
				view.layout(position.left, position.top, position.right,
						position.bottom);
			} else {
				DLog.i("MyLayout", "error");
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// match_parent, accurate, or wrap_content, at most
		if (widthMode != MeasureSpec.UNSPECIFIED) {
			// An UNSPECIFIED width keeps the previous row width, either the screen width or the
			// last bounded size.
			right = widthSize;
		}

		int left = 0, maxBottom = 0;
		// 第一次换行之前为true
		boolean flag = true;
		// 第一个子View不加横向间距
		boolean firstChild = true;
		int row = 0;
		int cCount = getChildCount();

		for (int index = 0; index < cCount; index++) {
			View child = getChildAt(index);
			// A spec of 0 is UNSPECIFIED, so each child reports its own preferred size.
			child.measure(0, 0);

			// 新建一个子View当前的位置实例
			Position pos = new Position();

			int cWidth = child.getMeasuredWidth();
			int cHeight = child.getMeasuredHeight();
			// 纵向
			if (flag) {
				pos.top = cHeight;
			} else {
				pos.top = (int) (row * (cHeight + verticalSpace) + cHeight);
			}

			// 横向
			if (firstChild) {
				left += cWidth;
				firstChild = false;
			} else {
				left += (cWidth + horizontalSpace);
			}
			// 换行
			if (left > right) {
				// Example: with row width 300, spacings 30 and 20, and children 100 wide and 40
				// tall, the third child reaches left 360. It moves to row 1 with bottom
				// 1*(40+20)+40 = 100 and top 60.
				row++;
				pos.top = (int) (row * (cHeight + verticalSpace) + cHeight);
				left = cWidth;
				flag = false;
			}
			// pos.top has held the bottom edge until here; the box is derived back from the right
			// and bottom edges.
			pos.right = left;
			pos.left = pos.right - cWidth;
			pos.bottom = pos.top;
			pos.top = pos.bottom - cHeight;

			// 保存当前子View的位置
			maxBottom = Math.max(maxBottom, pos.bottom);
			map.put(index + "", pos);
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			// Unless the height is fixed, it becomes the lowest child bottom.
			heightSize = maxBottom;
		}

		setMeasuredDimension(widthSize, heightSize);

	}

	/**
	 * Stored as given, without dip conversion, and used from the next measure.
	 */
	public void setHorizontalSpace(float horizontalSpace) {
		this.horizontalSpace = horizontalSpace;
	}

	public void setVerticalSpace(float verticalSpace) {
		this.verticalSpace = verticalSpace;
	}

}

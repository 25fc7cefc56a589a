/*
 * Scroll container whose intercept check always returns false, so a drag that starts on a child
 * such as the scratch view stays with that child instead of being taken over as a scroll.
 */
package com.obtatec.aora.integral.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LotteryScrollView extends ScrollView {

    public LotteryScrollView(Context context) {
        super(context);
    }

    public LotteryScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LotteryScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 从不拦截，让子控件（刮奖控件）收到触摸事件
        return false;
    }
}

/*
 * A WebView that records the height measure spec from its first measure pass and calls a
 * registered WebViewChangeListener whenever a later pass brings a different spec.
 */
package com.obtatec.aora.integral.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {
    private int mHeight;
    private boolean isFirst = false;
    private WebViewChangeListener listener;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle,
            boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 当WebView的大小发生改变时做其他操作
        if (!isFirst) {
            // The stored value is the raw measure spec, mode and size together, and it is never
            // updated. Every pass that differs from the first one fires the listener, not just the
            // first change.
            mHeight = heightMeasureSpec;
            isFirst = true;
        }
        if (mHeight != heightMeasureSpec) {
            if (listener != null) {
                listener.OnChange();
            }
        }

    }

    public void setListener(WebViewChangeListener listener) {
        this.listener = listener;
    }

}

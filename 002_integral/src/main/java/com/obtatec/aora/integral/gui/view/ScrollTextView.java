/*
 * A TextView that always reports itself focused, whatever its real focus state.
 */
package com.obtatec.aora.integral.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollTextView extends TextView {
	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollTextView(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		// Returning true lets focus-dependent TextView behaviour such as marquee scrolling run
		// without real focus.
		return true;
	}
}

package com.obtatec.aora.market;

import biz.AR;

/**
 * The attribute array of the CircleCornerImageView styleable; TypedArray indexes 0-4 are radius,
 * border width, border colour, type and source image.
 */
public final class RRstyleable {
	public static final int[] CircleCornerImageView = AR.styleable.CircleCornerImageView;
}

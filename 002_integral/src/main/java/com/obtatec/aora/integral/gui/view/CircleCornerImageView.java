/*
 * Draws a bitmap clipped into a circle with a stroked border; init always selects the circle type,
 * so the rounded-rectangle path is reached only if type changes. setSrc scales the source to a
 * square once the view has a size and flags it as new. onDraw then clips it one time and keeps
 * redrawing the clipped copy. onMeasure sizes the view from the source bitmap plus padding unless
 * the size is exact. onLayout reapplies mSrc whenever the layout changes, so a bitmap set before
 * measuring is scaled then.
 */
package com.obtatec.aora.integral.gui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import biz.AR;

public class CircleCornerImageView extends View{

	private int mWidth;
	private int mHeight;
	private Bitmap mSrc;
	/**
	 * Holds the scaled square copy and, after the first draw, the clipped copy that replaces it.
	 */
	private Bitmap ultrSrc;
	
	private static final int TYPE_CIRCLE = 0;
	private static final int TYPE_ROUND = 1;
	private int type;//加载圆形或者圆角
	private int mRadius;
	private int borderWidth = 0;
	private int borderColor = 0x0;
	/**
	 * setSrc sets this and onDraw clears it after clipping, so clipping runs once per new source
	 * rather than on every draw.
	 */
	private boolean isNewResources = false;
	
	public CircleCornerImageView(Context context) {
		this(context, null);
		init();
	}

	public CircleCornerImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}
	
	public CircleCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	// 裁剪为圆形并绘制边框
	private Bitmap createCircleImage(Bitmap source, int min) {  
        final Paint paint = new Paint();  
        paint.setAntiAlias(true);  
        Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(target);  
        canvas.drawCircle(min / 2, min / 2, min / 2 - borderWidth, paint);  
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
        canvas.drawBitmap(source, borderWidth, borderWidth, paint);  
        // 设置边框  
        Paint borderPaint = new Paint();  
        borderPaint.setAntiAlias(true);  
        borderPaint.setStyle(Paint.Style.STROKE);  
        // A translucent circle drawn 2 px lower gives a shadow. With the default borderWidth of 0
        // the stroke is a one-pixel hairline.
        borderPaint.setColor(0x15151515);  
        borderPaint.setStrokeWidth(borderWidth);  
        // For min 100 and borderWidth 0 the ring radius is (100 - 0 - 1) / 2 = 49 by integer
        // division, just inside the 50 px edge.
        canvas.drawCircle(min / 2, min / 2 + 2, (min - borderWidth - 1) / 2,  
                borderPaint);  
        Paint innerPaint = new Paint();  
        innerPaint.setAntiAlias(true);  
        innerPaint.setStyle(Paint.Style.STROKE);  
        innerPaint.setColor(borderColor);  
        innerPaint.setStrokeWidth(borderWidth);  
        // The ring in borderColor lies over the shadow; the default color 0x0 is fully
        // transparent.
        canvas.drawCircle(min / 2, min / 2, (min - borderWidth - 1) / 2,  
                innerPaint);  
        return target;  
    }  
	
	private Bitmap createRoundConerImage(Bitmap source) {
	    final Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    Bitmap target = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(target);
	    RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
	    // The mask is sized to the source with a fixed 50 px corner radius, while the target
	    // bitmap takes the full view size.
	    canvas.drawRoundRect(rect, 50, 50, paint);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(source, 0, 0, paint);
	    return target;
	}
	
	private void init() {
		mSrc = BitmapFactory.decodeResource(getResources(), AR.drawable.perfection_head_portrait);
		type = TYPE_CIRCLE;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(isNewResources){
			switch (type) {
			case TYPE_CIRCLE:
				// For a 120x100 view with no border, min is 100, which matches the 100x100 copy
				// made in setSrc.
				int min = Math.min(mWidth, mHeight);  
                ultrSrc = createCircleImage(ultrSrc, min);  
                break;
			case TYPE_ROUND:
				ultrSrc = createRoundConerImage(ultrSrc);
				break;
			default:
				break;
			}
			isNewResources = false;
		}
		// The bitmap is drawn at the origin, so padding only affects the measured size and not the
		// drawing position.
		canvas.drawBitmap(ultrSrc, 0, 0, null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if(changed){
			setSrc(mSrc);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int mode = View.MeasureSpec.getMode(widthMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// AT_MOST limits the wanted size to the offered one. For example, an 80 px bitmap with 10
		// px padding on each side wants 100, and an AT_MOST of 90 gives 90. UNSPECIFIED takes the
		// wanted size as is.
		if (mode == View.MeasureSpec.EXACTLY) {
			mWidth = width;
		} else {
			int desiredWidth = getPaddingLeft() + getPaddingRight() + mSrc.getWidth();
			if(mode == View.MeasureSpec.AT_MOST){
				mWidth = Math.min(desiredWidth, width);
			} else {
				mWidth = desiredWidth;
			}
		}
		
		int hmode = View.MeasureSpec.getMode(heightMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		if(hmode == View.MeasureSpec.EXACTLY){
			mHeight = height;
		}else{
			int desiredHeight = getPaddingTop() + getPaddingBottom() +mSrc.getHeight();
			if(hmode == View.MeasureSpec.AT_MOST){
				mHeight = Math.min(desiredHeight, height);
			} else {
				mHeight = desiredHeight;
			}
		}
		setMeasuredDimension(mWidth, mHeight);
	}
	
	public void setSrc(int resId) {
		Bitmap src = BitmapFactory.decodeResource(getResources(), resId);
		setSrc(src);
	}
	
	public void setSrc(Bitmap src) {
		mSrc = src;
		// The square side is the smaller dimension less the border on both sides; zero or less
		// means the view has not been measured.
		int min = Math.min(mWidth - 2 * borderWidth, mHeight - 2 * borderWidth);
		if (min <= 0) {
			return; // not measured yet: onLayout applies mSrc
		}
		if(ultrSrc != null){
			// The old copy is recycled before it is replaced, so its pixel memory is freed at
			// once.
			ultrSrc.recycle();
			ultrSrc = null;
		}
		ultrSrc = Bitmap.createScaledBitmap(mSrc, min, min, true);
		isNewResources = true;
		postInvalidate();
	}
}

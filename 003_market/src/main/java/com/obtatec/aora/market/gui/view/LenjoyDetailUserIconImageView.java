/*
 * Draws a bitmap either clipped to a circle with a colored ring and a faint shadow, or with
 * rounded corners, chosen by the type attribute. The constructor reads radius, border width,
 * border color, type and source from the CircleCornerImageView attributes. displayImage loads a
 * bitmap by URL and shows a default resource while loading and on failure. setSrc keeps the full
 * bitmap for round mode and a square copy for circle mode, sized to the smaller side less two
 * borders. onMeasure records the size and calls setSrc again, so that copy follows the layout.
 */
package com.obtatec.aora.market.gui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.obtatec.aora.market.RRstyleable;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class LenjoyDetailUserIconImageView extends View {

	/**
	 * Values of the type attribute; any other value draws nothing.
	 */
	private static final int TYPE_CIRCLE = 0;
	private static final int TYPE_ROUND = 1;

	private int type;
	private int mWidth;
	private int mHeight;
	private int mRadius;
	private Bitmap mSrc;
	private Bitmap ultrSrc;

	private int borderWidth = 0;
	private int borderColor = 0;

	public LenjoyDetailUserIconImageView(Context context) {
		this(context, null);
	}

	public LenjoyDetailUserIconImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LenjoyDetailUserIconImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs, RRstyleable.CircleCornerImageView, defStyle, 0);
		// The index list holds only attributes given a value in XML or a style, so unset fields
		// keep their initial values and not the defaults passed below.
		int n = array.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = array.getIndex(i);
			// Cases are positions in the styleable array: 0 radius, 1 border width, 2 border
			// color, 3 type, 4 source resource.
			switch (attr) {
			case 0:
				mRadius = array.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics()));
				break;
			case 3:
				type = array.getInt(attr, 0);
				break;
			case 4:
				mSrc = BitmapFactory.decodeResource(getResources(), array.getResourceId(attr, 0));
				break;
			case 1:
				borderWidth = array.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, getResources().getDisplayMetrics()));
				break;
			case 2:
				borderColor = array.getColor(attr, 0);
				break;
			default:
				break;
			}
		}
		// A TypedArray must be recycled once read.
		array.recycle();
	}

	private Bitmap createCircleImage(Bitmap source, int min) {
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The new bitmap starts fully transparent, so after the filled circle, SRC_IN keeps source
		// pixels only inside that circle.
		Bitmap target = Bitmap.createBitmap(min, min, Config.ARGB_8888);
		/**
		 * 产生一个同样大小的画布
		 */
		Canvas canvas = new Canvas(target);
		/**
		 * 首先绘制圆形
		 */
		canvas.drawCircle(min / 2, min / 2, min / 2 - borderWidth, paint);
		/**
		 * 使用SRC_IN
		 */
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		/**
		 * 绘制图片
		 */
		canvas.drawBitmap(source, borderWidth, borderWidth, paint);



		final Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setStyle(Style.STROKE);
		paint2.setColor(borderColor);
		paint2.setStrokeWidth(borderWidth);//设置画笔宽度	
		// Example with min 100 and borderWidth 4: the mask radius is 46 at (50,50), and a 92 pixel
		// source drawn at (4,4) spans 4 to 96. The ring radius is (96-2)/2 = 47 with a 4 pixel
		// stroke, covering 45 to 49.
		canvas.drawCircle(min/2, min/2, ((min- borderWidth)-2)/2, paint2);
		return target;
	}

	/**
	 * The source is drawn unscaled at the top-left, with corners rounded at a 50 pixel radius on a
	 * rectangle of the source's size. Anything beyond mWidth by mHeight is cut off.
	 */
	private Bitmap createRoundConerImage(Bitmap source) {
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap target = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
		canvas.drawRoundRect(rect, 50, 50, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		return target;
	}
	
	
	
	/**
	 * The default resource is shown when loading starts and on failure, and a loaded bitmap
	 * replaces it. Images are cached in memory and on disc.
	 */
	public void displayImage(String url, final int defaultResource) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(defaultResource) 
			.showImageForEmptyUri(defaultResource)
			.showImageOnFail(defaultResource).cacheInMemory()
			.cacheOnDisc().build();
		ImageLoaderManager.getInstance().loadImage(url, options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A null result leaves the default image in place.
				if (loadedImage != null) {
					setSrc(loadedImage);
				}
				super.onLoadingComplete(imageUri, view, loadedImage);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				setSrc(defaultResource);
				super.onLoadingFailed(imageUri, view, failReason);
			}
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				setSrc(defaultResource);
				super.onLoadingStarted(imageUri, view);
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until an image is set and scaled to a size above zero.
		if (mSrc == null || ultrSrc == null) {
			return;
		}
		switch (type) {
		case TYPE_CIRCLE:
			// The smaller side sets the circle's diameter. The translucent black shadow is one
			// pixel smaller in radius and one pixel lower. The image is centered vertically but
			// sits at the left edge.
			int min = Math.min(mWidth, mHeight);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0x66000000);
			canvas.drawCircle(min / 2, 1+mHeight/2, min/2 - 1, paint);
			canvas.drawBitmap(createCircleImage(ultrSrc, min), 0, (mHeight - min)/2, null);
			break;
		case TYPE_ROUND:
			// Round mode uses mSrc unscaled, not ultrSrc.
			canvas.drawBitmap(createRoundConerImage(mSrc), 0, 0, null);
			break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specModel = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		if (specModel == MeasureSpec.EXACTLY) {
			mWidth = specSize;
		} else {
			// When the width is not EXACTLY, it comes from padding plus mSrc, if set. In
			// UNSPECIFIED mode mWidth is the desired size.
			int desire = getPaddingLeft() + getPaddingRight() + (mSrc == null ? 0 : mSrc.getWidth());
			if (specModel == MeasureSpec.AT_MOST) {
				mWidth = Math.min(desire, specSize);
			} else {
				mWidth = desire;
			}
		}

		// Height follows the same rules as width.
		specModel = MeasureSpec.getMode(heightMeasureSpec);
		specSize = MeasureSpec.getSize(heightMeasureSpec);
		if (specModel == MeasureSpec.EXACTLY) {
			mHeight = specSize;
		} else {
			int desire = getPaddingTop() + getPaddingBottom() + (mSrc == null ? 0 : mSrc.getHeight());
			if (specModel == MeasureSpec.AT_MOST) {
				mHeight = Math.min(desire, specSize);
			} else {
				mHeight = desire;
			}
		}

		setMeasuredDimension(mWidth, mHeight);
		// Calling setSrc again rescales ultrSrc to the size just measured.
		if (mSrc != null) {
			setSrc(mSrc);
		}
	}

	public void setSrc(int resId) {
		setSrc(BitmapFactory.decodeResource(getResources(), resId));
	}

	public void setSrc(Bitmap src) {
		mSrc = src;
		int width;
		// Example: 120 by 100 with borderWidth 5 gives min(110, 90) = 90. Before the first measure
		// both sizes are 0, so ultrSrc is left unchanged and onDraw skips until onMeasure calls
		// this again.
		width = Math.min(mWidth - 2*borderWidth, mHeight - 2*borderWidth);
		if (width > 0) {
			ultrSrc = Bitmap.createScaledBitmap(mSrc, width, width, true);
		}
		// postInvalidate can be called from any thread, such as an image loader callback.
		postInvalidate();
	}
}

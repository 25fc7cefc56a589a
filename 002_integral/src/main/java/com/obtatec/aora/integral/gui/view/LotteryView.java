/*
 * Scratch-card view: the TextView first draws its own text, the prize info, then a grey bitmap
 * layer showing topText is drawn over it, and finger strokes erase that layer to reveal the text
 * below. reDrawScrapeView arms a rebuild, which the next onDraw performs through drawScrapeView;
 * that step also computes a rect centered on the view and sized to the info text. Touch down, move
 * and up build a smoothed path. Move sets isOpenInfo once the finger enters that rect, and up
 * burns the path into the layer and reports onScraped while isOpenInfo and isGetNewData both hold.
 * isCanLottery gates touch-downs and sends refusals to the other listener.
 */
package com.obtatec.aora.integral.gui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import biz.AR;

import com.aora.base.util.DLog;

public class LotteryView extends TextView {
    private static final String TAG = "LotteryView";

    private Canvas mCanvas;
    private Path mPath;
    private Paint mPaint;
    private float mX, mY;
    /**
     * Minimum movement in pixels on either axis before a move adds a curve segment; with 1, a move
     * from (10,10) to (10.5,10) adds nothing.
     */
    private float touchTolerance = 1;
    private Bitmap mBitmap;
    /**
     * Set only by reDrawScrapeView and cleared by drawScrapeView, so the layer is rebuilt once per
     * request; it starts false, so before the first request onDraw finds no layer and shows only
     * the text.
     */
    private boolean isReDraw = false;
    private Rect topRect;
    /**
     * Hit area for the info text, widened by half the stroke width on each side; rebuilt in
     * drawScrapeView and nulled by reDrawScrapeView.
     */
    private Rect infoRect;
    private String topText;
    private int  width   , height;
    float paintStrokeWidth=0;
    private OnScrapeLinstener scrapeLinstener;
    private OnCanNotLotteryLinstener canNotLotteryLinstener;
    private boolean isOpenInfo=false;
    /**
     * Both flags must be true for a finger lift to report onScraped; reDrawScrapeView resets them
     * to false and true for a new card.
     */
    private boolean isGetNewData=true;
    /**
     * When false, touch-downs are refused and reported to the can-not-lottery listener;
     * reDrawScrapeView leaves it unchanged.
     */
    private boolean isCanLottery=true;

    public LotteryView(Context context) {
        super(context);
    }

    public LotteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LotteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the cover layer for the current width and height: one eraser paint is kept for the
     * view's life, and bitmap, canvas, path and rects are created only when missing, then the
     * layer is filled grey and topText is drawn. topText must be non-null here and
     * Bitmap.createBitmap rejects a zero size, so setTopText and a non-empty measured size are
     * needed before the next draw.
     */
    private void drawScrapeView() {
        isReDraw = false;
        // 需要绘制将要刮除的层。
        if (mPaint == null) {
        	paintStrokeWidth = getResources().getDimension(AR.dimen.dip30);
            mPaint = new Paint();
            mPaint.setColor(0xFF000000);
            // DST_OUT makes each stroke clear the layer's alpha where it passes, so the text drawn
            // by super.onDraw shows through.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(paintStrokeWidth);
        }

        if (mBitmap == null) {
        	mBitmap=Bitmap.createBitmap(width, height,
                    Config.ARGB_8888);
        }
        if (mCanvas == null) {
            mCanvas = new Canvas(mBitmap);
        }
        if (topRect == null) {
            topRect = new Rect();
        }
        if (infoRect == null) {
            infoRect = new Rect();
        }        
        if (mPath == null) {
            mPath = new Path();
        }
        // 把字体绘制在mBitmap层上。
        float fontSize = getResources().getDimension(AR.dimen.dip20);
        Paint bitmapPaint = new Paint();
        bitmapPaint.setColor(Color.BLACK);
        bitmapPaint.setTextSize(fontSize);
        bitmapPaint.getTextBounds(topText, 0, topText.length(), topRect);
        bitmapPaint.setAntiAlias(true);
        // Centers topText with integer division: with width 292 and a text width of 100, x is 146
        // - 50 = 96; y adds fontSize to the vertical centering offset.
        float x = width / 2 - topRect.width() / 2;
        float y = fontSize + (height / 2 - topRect.height() / 2);
        mCanvas.drawColor(0xff888888);
        mCanvas.drawText(topText, x, y, bitmapPaint);
        // 计算中奖信息所在区域（含画笔宽度）
        String infoStr=getText().toString();
        getPaint().getTextBounds(infoStr, 0, infoStr.length(), infoRect);
        int infoWidth = infoRect.width();
        int infoHeight=infoRect.height();
        infoRect=null;
        // Example: width 300, height 80, info bounds 100 by 20 and stroke 30 give the rect
        // (150-50-15, 40-10-15, 150-50+100+15, 40+10+15) = (85, 15, 215, 65), so a touch whose
        // stroke edge reaches the text already counts.
        infoRect=new Rect((int)(width/2-infoWidth/2-paintStrokeWidth/2),(int)(height/2-infoHeight/2-paintStrokeWidth/2), (int)(width/2-infoWidth/2+infoWidth+paintStrokeWidth/2), (int)(height/2+infoHeight/2+paintStrokeWidth/2));
    }

    /**
     * AT_MOST and EXACTLY both take the spec size; the dip76 default applies only to UNSPECIFIED.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = (int) getResources().getDimension(AR.dimen.dip76);
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    /**
     * Same rule as measureHeight, with dip292 as the UNSPECIFIED default.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = (int) getResources().getDimension(AR.dimen.dip292);
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    /**
     * Starts a fresh stroke at the touch point; the earlier stroke is already in the layer from
     * touchUp.
     */
    private void touchDown(float x, float y) {
        if (mPath != null) {
            mPath.reset();
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }
    }

    private void touchMove(float x, float y) {
        if (mPath != null) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);

            if (dx >= touchTolerance || dy >= touchTolerance) {
                // Smooths the trail by using the last point as control and the midpoint as end:
                // going from (10,10) to (14,10) ends the curve at (12,10).
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
            }
            //如果手指移动到中奖信息区域且还未刮开
            if(infoRect.contains((int)x, (int)y)&&!isOpenInfo){
            	isOpenInfo=true;
            }
        }
    }

    private void touchUp(float x, float y) {
        if (mPath == null && mCanvas == null) {
            return;
        }
        // Extends the path to the lift point, commits it into the layer and clears it so later
        // frames do not redraw it.
        mPath.lineTo(x, y);
        mCanvas.drawPath(mPath, mPaint);
        mPath.reset();
//        如果刮开 且数据有效的话就处理数据
        if(isOpenInfo&&isGetNewData){
        	DLog.i(TAG, "刮开了中奖信息！！");
        	scrapeLinstener.onScraped();
        }
    }
    

    public String getTopText() {
        return topText;
    }
    
    public boolean isCanLottery() {
		return isCanLottery;
	}

    public boolean isGetNewData() {
		return isGetNewData;
	}
    
    public boolean isOpenInfo() {
		return isOpenInfo;
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Refreshed here so that drawScrapeView sizes the layer from the current measurement.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        if (isReDraw) {
            DLog.i("devuser", "绘了一个新的刮奖控件！！");
            drawScrapeView();
        }
        if (mCanvas == null && mPaint == null && mPath == null && mBitmap == null) {
            return;
        }
        // Drawing the in-progress path into the layer on each frame makes the erased trail appear
        // while the finger moves; the bitmap is then drawn over the text.
        mCanvas.drawPath(mPath, mPaint);
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	//不能抽奖的情况下不执行touch事件
        	if(!isCanLottery){
                canNotLotteryLinstener.onCanNotLottery();
        		return false;
        	}
            touchDown(x, y);
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            touchMove(x, y);
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            touchUp(x, y);
            invalidate();
            break;
        }
        return true;
    }

    /**
     * Discards the layer, path and rects and resets the scrape flags so the next onDraw builds a
     * fresh cover; the eraser paint and isCanLottery are kept.
     */
    public void reDrawScrapeView() {
        isReDraw = true;
        isOpenInfo=false;
        isGetNewData=true;
        mCanvas = null;
        mBitmap=null;
        mPath = null;
        topRect = null;
        infoRect=null;
        invalidate();
    }
    
    public void setCanLottery(boolean canLottery) {
		this.isCanLottery = canLottery;
	}
    /**
     * The parameter named beOnline sets isGetNewData, which gates onScraped.
     */
    public void setGetNewData(boolean beOnline) {
		this.isGetNewData = beOnline;
	}

    public void setOnCanNotLotteryLinstener(OnCanNotLotteryLinstener canNotLotteryLinstener) {
        this.canNotLotteryLinstener = canNotLotteryLinstener;
        if(this.canNotLotteryLinstener!=null&&!isCanLottery){
            // The listener is invoked once on registration if lottery is not allowed.
            this.canNotLotteryLinstener.onCanNotLottery();
        }
    }

    public void setOnScrapeLinstener(OnScrapeLinstener scrapeLinstener) {
        this.scrapeLinstener = scrapeLinstener;
        if(this.scrapeLinstener!=null&&isOpenInfo&&isGetNewData){
            // The listener is invoked once on registration only if the info is already scraped open.
            this.scrapeLinstener.onScraped();
        }
    }
    
    public void setOpenInfo(boolean isOpenInfo) {
		this.isOpenInfo = isOpenInfo;
	}

    public void setTopText(String topText) {
        this.topText = topText;
    }
}

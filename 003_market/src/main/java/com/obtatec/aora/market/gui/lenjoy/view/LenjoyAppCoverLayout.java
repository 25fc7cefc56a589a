/*
 * Shows a horizontally scrolling row of screenshots loaded by URL, rebuilt from scratch by either
 * setImgUrls or reSetImgs. Each entry is inflated from one item layout, spaced by dimension
 * margins, tagged with its URL and position, and wired to a shared click listener that opens
 * LenjoyAppRotateCoverActivity for a result. reSetImgs also shows a selection mark on one index,
 * and once that screenshot loads it crops and rotates it. Both setters store the parent view
 * groups they are given, and every touch callback then asks those groups not to intercept, so
 * horizontal drags stay with this view.
 */
package com.obtatec.aora.market.gui.lenjoy.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import biz.AR;

import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.gui.lenjoy.LenjoyAppRotateCoverActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 软件界面 游戏截屏
 */
public class LenjoyAppCoverLayout extends HorizontalScrollView{
    /**当前上下文*/
    private Context context = null;
    /**图片加载*/
    private ImageLoaderManager imageLoaderManager = null;
    /**图片显示参数*/
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showStubImage(AR.drawable.soft_introduction_default_screenshot) // 正在加载显示的图片
    .showImageForEmptyUri(AR.drawable.soft_introduction_default_screenshot) // 未找到图片时显示的图片
    .showImageOnFail(AR.drawable.soft_introduction_default_screenshot) // 网络地址找不到或网络连接失败时显示的图片
    .cacheInMemory()
    .cacheOnDisc()
    .build();
	/**
	 * Parent groups passed to the last setImgUrls or reSetImgs call. The field is null until one
	 * of them runs; after that, each touch callback asks every group in it not to intercept.
	 */
	private ViewGroup[] viewGroups;
    
    /**
     * @param context
     */
    public LenjoyAppCoverLayout(Context context) {
        super(context);
        this.context = context;
        init(context);
    }
    
    /**
     * The request is made before the event is passed on, so it already covers a down event as it
     * first arrives. The same loop repeats in the two callbacks below.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	if(viewGroups != null) {
    		int length = viewGroups.length;
    		for (int i = 0; i < length; i++) {
    			viewGroups[i].requestDisallowInterceptTouchEvent(true);
    		}
    	}
    	return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	if(viewGroups != null) {
    		int length = viewGroups.length;
    		for (int i = 0; i < length; i++) {
    			viewGroups[i].requestDisallowInterceptTouchEvent(true);
    		}
    	}
    	return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if(viewGroups != null) {
    		int length = viewGroups.length;
    		for (int i = 0; i < length; i++) {
    			viewGroups[i].requestDisallowInterceptTouchEvent(true);
    		}
    	}
    	return super.onTouchEvent(ev);
    }
    
    /**
     * @param context
     * @param attrs
     */
    public LenjoyAppCoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public LenjoyAppCoverLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context);
    }
    
    
    /**
     * @param context
     */
    private void init(Context context){
        /**
         * 设置滚动条是否隐藏
         */
    	setHorizontalScrollBarEnabled(false);
        // One shared loader from getInstance; both setters hand it every screenshot together with
        // the options above.
        imageLoaderManager = ImageLoaderManager.getInstance();
        if(isInEditMode()){
            
        }
    }
    
    /**
     * 【单击图片打开图片旋转界面】
     */
    private OnClickListener itemOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set by the setters as {url, index as text}, so a tag of {url, "2"} opens
            // the rotate screen with the trimmed URL and index 2.
            String[] data = (String[]) v.getTag();
            // The context is cast to Activity so that the rotate screen can return a result under
            // request code 103, which requires this view to have been created with an Activity
            // context.
            Intent intent = new Intent(context,LenjoyAppRotateCoverActivity.class);
            intent.putExtra("SCREEN_IMG_RUL", data[0].trim());
            intent.putExtra("COVER_INDEX", Integer.parseInt(data[1]));
            ((Activity) context).startActivityForResult(intent, 103);
        }
    };
    
    
    /**
     * [重新设置截图，选中的截图显示选择标记并按角度旋转]
     * @param mScreenNum    当前选中的截图序号
     * @param mConvert  	选中截图的旋转角度
     * @param imagUrls    当前所有图片
     * @param vGroup  [需禁止拦截触摸事件的父级视图组]
     */
	public void reSetImgs(int mScreenNum, final float mConvert,
			String imagUrls[], ViewGroup ... vGroup) {
    	// A null or empty URL array returns at once, leaving the previous row and the stored
    	// parent groups as they were.
    	if(imagUrls == null || imagUrls.length == 0) {
    		return ;
    	}
    	this.viewGroups = vGroup;
        int imgLength = imagUrls.length;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The outer edges use dip10 and the gaps between items use dip12, read in pixels and
        // truncated to int.
        int marginLeft = (int) getResources().getDimension(AR.dimen.dip10);
        int margin = (int) getResources().getDimension(AR.dimen.dip12);
        for(int i = 0; i < imgLength; i++){
            View appEditView = View.inflate(context, AR.layout.lenjoy_app_edit_screen_short_item, null);
            RelativeLayout screenRelLayout = (RelativeLayout)appEditView.findViewById(AR.id.lenjoy_app_edit_screen_short_lay);
            ImageView screenShortImg = (ImageView)appEditView.findViewById(AR.id.lenjoy_app_edit_screen_short_item_img);
            screenShortImg.setScaleType(ScaleType.FIT_XY);
            RelativeLayout screenChoiseLayout =(RelativeLayout)appEditView.findViewById(AR.id.lenjoy_app_edit_choise_screen_short_lay);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)screenRelLayout.getLayoutParams();
            // With three URLs, item 0 gets a left margin of dip10, items 1 and 2 get dip12, and
            // item 2 also gets a right margin of dip10. A single URL gets dip10 on both sides.
            if(i == 0){
                layoutParams.leftMargin = marginLeft;
            }else{
                layoutParams.leftMargin = margin;
            }
            if(i == imgLength - 1){
                layoutParams.rightMargin = marginLeft;
            }
            screenRelLayout.setLayoutParams(layoutParams);
            // Only the entry at mScreenNum shows the choice mark; an index outside 0 to length-1
            // leaves every mark hidden.
            if(i == mScreenNum ){
                screenChoiseLayout.setVisibility(View.VISIBLE);
            }else{
                screenChoiseLayout.setVisibility(View.GONE);
            }
            linearLayout.addView(appEditView);
            // The tag pairs the URL with its index as text, which the click listener reads back.
            screenRelLayout.setTag(new String[]{imagUrls[i],i+""});
            screenRelLayout.setOnClickListener(itemOnClickListener);
            // Other entries load plainly; the selected one gets a listener so that its bitmap can
            // be reshaped after it loads.
            if( i != mScreenNum) {
            	imageLoaderManager.displayImage(imagUrls[i], screenShortImg, options);            	
            }else{
            	imageLoaderManager.displayImage(imagUrls[i], screenShortImg, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Only a completed, non-null bitmap is changed; on start, failure or
						// cancel the view keeps what the options show.
						if( loadedImage != null ){
				        	   Matrix matrix = new Matrix();
				        	   matrix.postRotate(mConvert);
				        	   // Cuts an eighth of the height off the top and the bottom, then
				        	   // rotates by mConvert with filtering. For a 480x800 bitmap, y
				        	   // starts at 100 and the height is 800-200=600, so the 480x600
				        	   // middle is rotated; FIT_CENTER then replaces FIT_XY so the rotated
				        	   // shape keeps its proportions.
				        	   loadedImage = Bitmap.createBitmap(loadedImage, 0, loadedImage.getHeight()/8, loadedImage.getWidth(), 
				        			   loadedImage.getHeight()-2*loadedImage.getHeight()/8,  matrix, true);
				        	   ((ImageView)view).setImageBitmap(loadedImage);
				        	   ((ImageView)view).setScaleType(ScaleType.FIT_CENTER);
				           } 
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});   
            }
        }
        // The row is built off-screen and swapped in afterwards, so the scroll view keeps the
        // single direct child that HorizontalScrollView allows.
        removeAllViews();
        addView(linearLayout);
	}
	
	/**
	 * 图片url【设置图片url】
	 * @param imagUrls
	 */
	public void setImgUrls(String imagUrls[] , ViewGroup ... vGroup) {
		// Builds the same row as reSetImgs but with no selection mark, no rotation and no FIT_XY
		// change, so the item layout's own scale type applies.
		if (imagUrls == null || imagUrls.length == 0) {
			return;
		}
		this.viewGroups = vGroup;
		int imgLength = imagUrls.length;
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		int marginLeft = (int) getResources().getDimension(AR.dimen.dip10);
		int margin = (int) getResources().getDimension(AR.dimen.dip12);
		for (int i = 0; i < imgLength; i++) {
			View appEditView = View.inflate(context, AR.layout.lenjoy_app_edit_screen_short_item, null);
			RelativeLayout screenRelLayout = (RelativeLayout)appEditView.findViewById(AR.id.lenjoy_app_edit_screen_short_lay);
			ImageView screenShortImg = (ImageView)appEditView.findViewById(AR.id.lenjoy_app_edit_screen_short_item_img);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)screenRelLayout.getLayoutParams();
			if (i == 0) {
				layoutParams.leftMargin = marginLeft;
			} else {
				layoutParams.leftMargin = margin;
			}
			if (i == (imgLength - 1)) {
				layoutParams.rightMargin = marginLeft;
			}
			screenRelLayout.setLayoutParams(layoutParams);
			linearLayout.addView(appEditView);
			screenRelLayout.setTag(new String[] { imagUrls[i], i + "" });
			screenRelLayout.setOnClickListener(itemOnClickListener);
			imageLoaderManager.displayImage(imagUrls[i], screenShortImg, options);
		}
		removeAllViews();
		addView(linearLayout);
	}
}

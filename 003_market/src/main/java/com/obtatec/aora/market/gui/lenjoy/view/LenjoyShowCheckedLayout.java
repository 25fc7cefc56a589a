/*
 * Shows the icons of the selected apps as a horizontally scrolling row inside an inflated layout,
 * sized so that four icons fit across the scroll view's width. setCheckedData hides the scroll
 * view for a null or empty list; otherwise it stores the given parent groups, builds a fresh row
 * and swaps it in. Each icon comes from the app's icon URL, or, when that URL is an empty string,
 * from a PNG in the app cache directory named after the package and version code. As in the cover
 * row, every touch callback asks the stored parents not to intercept the gesture.
 */
package com.obtatec.aora.market.gui.lenjoy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import biz.AR;

import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.module.AppInfo;

import java.util.List;

/**已选应用图标横向展示*/
public class LenjoyShowCheckedLayout extends RelativeLayout{
    /**上下文*/
    private Context mContext = null;
    /**横向滑动*/
    private HorizontalScrollView horizontalScrollView = null;
    private ImageLoaderManager imageLoaderManager = null;
    /**
     * Parents from the last non-empty setCheckedData call; they stay null until then.
     */
    private ViewGroup[] viewGroups;
    /**
     * The cache directory path, read once in init and used to build local icon URLs.
     */
    private String cachePath;
    
    /**
     * @param context
     */
    public LenjoyShowCheckedLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * @param context
     * @param attrs
     */
    public LenjoyShowCheckedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public LenjoyShowCheckedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * @param context
     */
    private void init(Context context ){
        mContext = context;
        cachePath = mContext.getCacheDir().getPath();
        View mView = View.inflate(mContext, AR.layout.lenjoy_show_checked_layout, null);
        addView(mView);
        // Looked up only after addView, because findViewById searches this view's own children.
        horizontalScrollView = (HorizontalScrollView) findViewById(AR.id.lenjoy_checked_horizontalScrollView);
        imageLoaderManager = ImageLoaderManager.getInstance();
        if(isInEditMode()){
            
        }
    }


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
     * @param context   当前的上下文
     * @param checkedAppList   已选应用列表
     * @param vGroup    需禁止拦截触摸事件的父级视图组
     */
    public void setCheckedData(Context context,List<AppInfo> checkedAppList,ViewGroup ... vGroup){
    	// A null list and an empty list both hide the row and return, without touching the stored
    	// parents or the old icons.
    	if(checkedAppList == null) {
    		horizontalScrollView.setVisibility(View.GONE);
    		return ;
    	}
    	if (checkedAppList.isEmpty()) {
			horizontalScrollView.setVisibility(View.GONE);
			return;
		}
    	horizontalScrollView.setVisibility(View.VISIBLE);
    	this.viewGroups = vGroup;//父级viewgroup
    	int checkedAppGroupLength = checkedAppList.size();
        LinearLayout mLinearLayout = new LinearLayout(context);
        mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
       
        // Reads the scroll view's current width, so the sizes follow whatever layout has happened
        // by the time this is called.
        int scrollViewW = horizontalScrollView.getWidth();
        int lineW = ((int) getResources().getDimension(AR.dimen.dip30));
        // Four blocks share the width minus lineW, and the leftover is split into three gaps. For
        // a width of 720 and lineW of 60, each block is (720-60)/4=165 and each gap is
        // (720-660)/3=20.
        int appBlockW = (scrollViewW - lineW) / 4;
        int spaceW = (scrollViewW - appBlockW * 4) / 3;
        for (int i = 0; i < checkedAppGroupLength; i++) {
            View checkedAppView = View.inflate(context, AR.layout.lenjoy_show_checked_app_item, null);
            ImageView iconImg = (ImageView)checkedAppView.findViewById(AR.id.lenjoy_show_checked_app_icon);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(appBlockW,LayoutParams.MATCH_PARENT);
            // Only the first icon has no left gap, so four icons span block, gap, block, gap,
            // block, gap, block.
            if(i != 0){
				layoutParams.leftMargin = spaceW; 
			}
            checkedAppView.setLayoutParams(layoutParams);
            // The tag carries the AppInfo itself on the icon view.
            iconImg.setTag(checkedAppList.get(i));
            mLinearLayout.addView(checkedAppView);
            // An empty icon URL falls back to a local file, for example
            // cache/apkImageIcon/<package>_<versionCode>.png.
            if(!"".equals(checkedAppList.get(i).getIconUrl())){
                imageLoaderManager.displayImage(checkedAppList.get(i).getIconUrl(), iconImg, imageLoaderManager.getImageLoaderOptions());
	         }else{
	                String mUrl = "file://"+cachePath+"/apkImageIcon/"+checkedAppList.get(i).getPackageName() + "_" + checkedAppList.get(i).getCurVersionCode() + ".png";
	                imageLoaderManager.displayImage(mUrl,iconImg, imageLoaderManager.getImageLoaderOptions());
	         }  
        }
        // The old row is removed before the new one is added, so the scroll view holds just one
        // child.
        horizontalScrollView.removeAllViews();
        horizontalScrollView.addView(mLinearLayout);
    }
}

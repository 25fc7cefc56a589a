/*
 * Feeds a list of shared entries, each holding a group of apps, into an Android list view, and
 * picks one of three grid layouts by how many apps an entry shares. An entry in the smallest
 * layout whose own type is non-zero gets a separate card instead, showing one app and a cover
 * screenshot. getView inflates each row once, caches its child views in a HolderView, and on every
 * bind fills them through the shared image loader. It also stores in view tags the row position,
 * entry id and child views that the click listeners later read back. Like and dislike clicks
 * update the in-memory entry, the praise cache and the row at once, then send the vote from a
 * background thread; other clicks open detail, user or boutique screens.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.control.LenjoyPraiseCache;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.LenjoyInfo;
import com.obtatec.aora.market.net.LenjoyNet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * Adapter over a caller-owned list; changes to that list show only after the owner calls
 * notifyDataSetChanged, as with any BaseAdapter.
 */
public class LenjoyAdapter extends BaseAdapter {
    /**
     * Broadcast action sent after each local like, so other screens listening for it can refresh.
     */
    public static final String LENJOY_PRAISE_ACTION = "LenjoyUserDetailActivity_ADD_PRAISE";

    /**
     * Backing list, used as given. getCount, getItem and every position-based listener index into
     * it, and the vote listeners change its entries in place.
     */
    private List<LenjoyInfo> lenjoyInfos;
    private Context mContext;
    /**
     * The three image option sets are built once in the constructor and reused for every bind.
     */
    private DisplayImageOptions userIconOptions = null; 
    private DisplayImageOptions appIconOptions = null;
    private DisplayImageOptions appCoverOptions = null;
    private ImageLoaderManager imageLoader = null;
    /**
     * Passed unchanged to each screen the listeners start.
     */
    private DataCollectInfo datainfo = null;
    /**
     * Entry id that makes the single-app card show its master icon. It stays 0 until setLenjoyId
     * is called.
     */
    private int lenjoyId = 0;

    public LenjoyAdapter(Context mContext, List<LenjoyInfo> lenjoyInfos,
            DataCollectInfo datainfo) {
        super();
        // Shared image loader, fetched once so each bind reuses it.
        imageLoader = ImageLoaderManager.getInstance();
        this.mContext = mContext;
        this.lenjoyInfos = lenjoyInfos;
        this.datainfo = datainfo;
        // Options are built before any getView call can read them.
        userIconOptions = getImageLoaderUserIconOptions();
        appCoverOptions = getImageLoaderAppCoverOptions();
        appIconOptions = getImageLoaderAppIconOptions();
    }
   
    /**
     * Opens a user screen for the entry's author: the current user's own screen when the author is
     * that user, otherwise the author's detail screen with name and icon.
     */
    private OnClickListener masterBtnClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The tag is the row position, set on the master icon in the single-app branch of
            // getView.
            Integer positon = (Integer)v.getTag();
            LenjoyInfo info = lenjoyInfos.get(positon);
            // The stored user id is turned into a string because the entry keeps the author's
            // account id as a string. A numeric 12 matches "12" but not "012".
            if(String.valueOf(UserStorage.getDefaultUserInfo(mContext).getID()).equals(info.getUserAccountID())){
                MyLenjoyActivity.startMyLenjoyActivity(mContext, datainfo);
            }else{
                LenjoyUserDetailActivity.startLenjoyUserDetailActivity(mContext, datainfo, info.getUserAccountID(), info.getUserSurname(), info.getUserIconUrl());
            }
        }
    };
    
    /**
     * Records a like for the tapped row. The tapped view carries the row position as its plain tag
     * and the image and text views to refresh as keyed tags.
     */
    private OnClickListener praiseBtnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int positon = (Integer)v.getTag();
            // Both caches are checked, so an entry can get at most one vote of either kind. A
            // second tap on like, or a like after a dislike, falls through to the return and
            // changes nothing.
            if(!LenjoyPraiseCache.checkIsCacheBadPraise2(lenjoyInfos.get(positon).getId()) && 
                    !LenjoyPraiseCache.checkIsCachePraise(lenjoyInfos.get(positon).getId())){
                // These keyed tags point at the views of the row as last bound, so the click can
                // update them without the holder.
                ImageView praiseImg = (ImageView)v.getTag(AR.id.lenjoy_praise_img);
                TextView praiseText = (TextView)v.getTag(AR.id.lenjoy_praise_text);
                UserInfo userInfo = UserStorage.getDefaultUserInfo(mContext);
                // The model is marked first so that a later rebind of this row draws the liked
                // state even before the server answers.
                lenjoyInfos.get(positon).setPraise(true);
                // Runs on its own thread and does not wait, so the cache and count below change
                // whether or not the request succeeds.
                doPraise(lenjoyInfos.get(positon).getId(), userInfo);
                // Caching the id is what blocks further votes on this entry in the check above.
                LenjoyPraiseCache.savePrise(lenjoyInfos.get(positon).getId());
                // Both the numeric count and its string form are kept in step. The string form is
                // derived from the new number through StringUtil.
                lenjoyInfos.get(positon).setPraiseCountInt(lenjoyInfos.get(positon).getPraiseCountInt()+1);
                lenjoyInfos.get(positon).setPraiseCount(StringUtil.getDownloadNumber(lenjoyInfos.get(positon).getPraiseCountInt()+""));
                praiseImg.setImageResource(AR.drawable.praise_down);
                // The row shows the raw integer, for example 41 becoming 42, not the formatted
                // string stored on the entry.
                praiseText.setText(lenjoyInfos.get(positon).getPraiseCountInt()+"");
                praiseText.setTextColor(Color.parseColor("#2d975d"));
                Intent intent = new Intent();
                intent.setAction(LENJOY_PRAISE_ACTION);
                // Sent only on a like; the dislike path sends no broadcast.
                mContext.sendBroadcast(intent);
            }else{
                return;
            }
            
        }
    };
    
    /**
     * Every boutique badge opens the same boutique screen; no row data is read.
     */
    private OnClickListener boutiqueBtnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            LenjoyBoutiqueActivity.startLenjoyBoutiqueActivity(mContext, datainfo);
        }
    };
    
    /**
     * Opens the detail screen of the app stored as this cell's tag, which getView sets to that
     * cell's AppInfo on every bind.
     */
    private OnClickListener appClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            AppInfo appInfo = (AppInfo)v.getTag();
            IntroductionDetailActivity.startIntroductionActivity(mContext, appInfo, datainfo);
        }
    };
    
    /**
     * Records a dislike under the same one-vote-per-entry rule as likes. It updates only the
     * dislike count, which has no separate string form.
     */
    private OnClickListener badPraiseBtnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int positon = (Integer)v.getTag();
            if(!LenjoyPraiseCache.checkIsCacheBadPraise2(lenjoyInfos.get(positon).getId()) && 
                    ! LenjoyPraiseCache.checkIsCachePraise(lenjoyInfos.get(positon).getId())){
                // Image and text views of the row as last bound, read from keyed tags.
                ImageView badPraiseImg = (ImageView)v.getTag(AR.id.lenjoy_bad_praise_img);
                TextView badPraiseText = (TextView)v.getTag(AR.id.lenjoy_bad_praise_text);
                UserInfo userInfo = UserStorage.getDefaultUserInfo(mContext);
                lenjoyInfos.get(positon).setBadPraise(true);
                doBadPraise(lenjoyInfos.get(positon).getId(), userInfo);
                // Once the id is cached, both vote listeners ignore later taps on this entry.
                LenjoyPraiseCache.saveBadPrise(lenjoyInfos.get(positon).getId());
                // Example: a count of 3 becomes 4 and the label shows "4".
                lenjoyInfos.get(positon).setBadCount(lenjoyInfos.get(positon).getBadCount()+1);
                badPraiseImg.setImageResource(AR.drawable.bad_praise_down);
                badPraiseText.setText(lenjoyInfos.get(positon).getBadCount()+"");
                badPraiseText.setTextColor(Color.parseColor("#2d975d"));
            }else{
                return;
            }
            
        }
    };
    
    /**
     * Opens the comments of an entry, choosing the detail screen by the entry's type.
     */
    private OnClickListener commentBtnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The plain tag here is the entry id, set in getView, and it is handed on as a string.
            // The list position comes from the keyed tag read next.
            int positon = (Integer)v.getTag();
            // Entry type, copied to the tag during binding; 0 opens the app-list detail screen,
            // anything else opens the single-app detail screen.
            int type = (Integer)v.getTag(AR.id.lenjoy_comment_lay);
            // Row position, which both detail screens receive as their last argument.
            int imgPositon = (Integer)v.getTag(AR.id.lenjoy_comment_img);
            if(0 == type){
                LenjoyAppListDetailActivity.startLenjoyAppListDetail(mContext, positon+"", true, datainfo, imgPositon);
            }else{
                LenjoyAppDetailActivity.startLenjoyAppDetail(mContext, positon+"", true, datainfo, imgPositon);
            }
        }
    };

    /**
     * One view type per grid size. ListView recycles a row only into a row of the same type, which
     * is why getView can cast the recycled view's tag to a holder filled for that layout.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Maps the number of shared apps to a layout: 1–4 gives 0, 5–8 gives 1, 9–12 gives 2. For
     * example 6 apps give type 1.
     */
    @Override
    public int getItemViewType(int position) {
        int shareCount = lenjoyInfos.get(position).getShareAppInfos().size();
        if (shareCount > 0) {
            if (shareCount <= 4) {
                return 0;
            } else if (shareCount > 4 && shareCount <= 8) {
                return 1;
            } else if (shareCount > 8 && shareCount <= 12) {
                return 2;
            }
        }
        // Zero apps or more than twelve reach here; BaseAdapter returns 0, so these rows use the
        // smallest layout.
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return lenjoyInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return lenjoyInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than entries.
        return position;
    }

    /**
     * Builds or reuses a row for the entry at this position. A new row is inflated and its holder
     * filled only when the list passes no recycled view. Every call then rebinds all data, because
     * a recycled row still shows the previous entry.
     */
    @Override
    public View getView(int position, View contentView, ViewGroup arg2) {
        HolderView holder = null;
        LenjoyInfo info = (LenjoyInfo) getItem(position);
        // The view type decides both the layout to inflate and the number of grid cells the shared
        // code below fills or hides.
        int type = getItemViewType(position);
        // Type 0 uses a layout that holds both the four-cell grid and the single-app card; which
        // of the two shows is decided after the holder is ready.
        if (type == 0) {
            if (contentView == null) {
                holder = new HolderView();
                // Inflated without a parent; the list view adds it and supplies its layout
                // parameters.
                contentView = View.inflate(mContext,
                        AR.layout.lenjoy_item_adapter, null);
                holder.lenjoyMoreLay = (RelativeLayout) contentView
                        .findViewById(AR.id.lenjoy_more_lay);
                holder.lenjoySingleLay = (RelativeLayout) contentView
                        .findViewById(AR.id.lenjoy_single_app_lay);
                holder.tableRowImageViews[0] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row_item1_img);
                holder.tableRowImageViews[1] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row_item2_img);
                holder.tableRowImageViews[2] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row_item3_img);
                holder.tableRowImageViews[3] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row_item4_img);
                holder.tableRowTextViews[0] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row_item1_text);
                holder.tableRowTextViews[1] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row_item2_text);
                holder.tableRowTextViews[2] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row_item3_text);
                holder.tableRowTextViews[3] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row_item4_text);
                holder.tableRowLinearLayouts[0] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row_item1_lay);
                holder.tableRowLinearLayouts[1] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row_item2_lay);
                holder.tableRowLinearLayouts[2] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row_item3_lay);
                holder.tableRowLinearLayouts[3] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row_item4_lay);
                holder.appIcon = (ImageView) contentView
                        .findViewById(AR.id.my_lenjoy_app_icon);
                holder.appName = (TextView) contentView
                        .findViewById(AR.id.my_lenjoy_app_name);
                holder.lenjoymaster = (ImageView) contentView
                        .findViewById(AR.id.my_lenjoy_master);
                holder.appCoverImg = (ImageView) contentView
                        .findViewById(AR.id.my_lenjoy_app_cover_img);
                holder.appThemeText = (TextView) contentView
                        .findViewById(AR.id.my_lenjoy_app_theme);
                holder.appDateText = (TextView) contentView
                        .findViewById(AR.id.my_lenjoy_app_time);
                holder.appBoutiqueLay = (RelativeLayout) contentView
                        .findViewById(AR.id.my_lenjoy_app_state_lay);
                // Listeners are attached once, when the row is inflated. Per-row data reaches them
                // through tags that each bind refreshes.
                holder.appBoutiqueLay.setOnClickListener(boutiqueBtnClickListener);
                holder.appPraiseLay = (LinearLayout) contentView
                        .findViewById(AR.id.my_lenjoy_app_praise_btn_lay);
                holder.appPraiseLay.setOnClickListener(praiseBtnClickListener);
                holder.appPraiseImg = (ImageView) contentView
                        .findViewById(AR.id.my_lenjoy_app_praise_img);
                holder.appPraiseText = (TextView) contentView
                        .findViewById(AR.id.my_lenjoy_app_praise_text);
                holder.appBadPraiseLay = (LinearLayout) contentView
                        .findViewById(AR.id.my_lenjoy_app_bad_praise_lay);
                holder.appBadPraiseLay.setOnClickListener(badPraiseBtnClickListener);
                holder.appBadPraiseText = (TextView) contentView
                        .findViewById(AR.id.my_lenjoy_app_bad_praise_text);
                holder.appBadPraiseImg = (ImageView) contentView
                        .findViewById(AR.id.my_lenjoy_app_bad_praise_img);
                holder.appCommentLay = (LinearLayout) contentView
                        .findViewById(AR.id.my_lenjoy_app_comment_lay);
                holder.appCommentLay.setOnClickListener(commentBtnClickListener);
                holder.appCommentText = (TextView) contentView
                        .findViewById(AR.id.my_lenjoy_app_comment_text);
                holder.appBottomLay = (LinearLayout) contentView
                        .findViewById(AR.id.my_lenjoy_app_bottom_lay);
                holder.appUserIcon = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_app_user_icon);
                holder.itemLay = (RelativeLayout) contentView
                        .findViewById(AR.id.my_lenjoy_item_lay);
                holder.bottomLay = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_bottom_lay);
                holder.boutiqueLay = (RelativeLayout)contentView
                        .findViewById(AR.id.my_lenjoy_state_lay);
                holder.boutiqueLay.setOnClickListener(boutiqueBtnClickListener);
                holder.lenjoyDate = (TextView) contentView
                        .findViewById(AR.id.my_lenjoy_date);
                holder.lenjoyTheme = (TextView) contentView
                        .findViewById(AR.id.lenjoy_theme);
                holder.lenjoyAppsLay = (TableLayout) contentView
                        .findViewById(AR.id.lenjoy_apps_lay);
                holder.praiseLay = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_praise_btn_lay);
                holder.praiseLay.setOnClickListener(praiseBtnClickListener);
                holder.praiseImg = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_praise_img);
                holder.praiseText = (TextView) contentView
                        .findViewById(AR.id.lenjoy_praise_text);
                holder.badPraiseLay = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_bad_praise_lay);
                holder.badPraiseLay.setOnClickListener(badPraiseBtnClickListener);
                holder.badPraiseText = (TextView) contentView
                        .findViewById(AR.id.lenjoy_bad_praise_text);
                holder.badPraiseImg = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_bad_praise_img);
                holder.commentLay = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_comment_lay);
                holder.commentLay.setOnClickListener(commentBtnClickListener);
                holder.commentText = (TextView) contentView
                        .findViewById(AR.id.lenjoy_comment_text);
                holder.userIcon = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_user_icon);
                // All four grid cells open the app detail screen of the AppInfo later set as their
                // tag.
                for (int i = 0; i < 4; i++) {
                    holder.tableRowLinearLayouts[i]
                            .setOnClickListener(appClickListener);
                }
                // The holder rides on the row so a recycled row skips the findViewById lookups.
                contentView.setTag(holder);
            } else {
                holder = (HolderView) contentView.getTag();
            }

            // An entry whose type is non-zero shows as the single-app card. It reads only the
            // first shared app and returns before the grid code below.
            if (info.getType() != 0) {
                holder.lenjoyMoreLay.setVisibility(View.GONE);
                holder.lenjoySingleLay.setVisibility(View.VISIBLE);
                // Only the first shared app is read here; any other shared apps are not shown on
                // this card.
                AppInfo app = (AppInfo) info.getShareAppInfos().get(0);
                imageLoader.displayImage(
                        app.getIconUrl(), holder.appIcon,
                        appIconOptions);
                holder.appName.setText(app.getName());
                // The master icon shows only on the entry whose id equals the one set through
                // setLenjoyId. Otherwise it is hidden, so a recycled row does not keep it.
                if(lenjoyId==(info.getId())){
                    holder.lenjoymaster.setVisibility(View.VISIBLE);
                    // Position tag read back by the master listener to find the entry.
                    holder.lenjoymaster.setTag(position);
                    holder.lenjoymaster.setOnClickListener(masterBtnClickListener);
                }else{
                    holder.lenjoymaster.setVisibility(View.GONE);
                }
                
                // Angle 0 needs no processing, so the loader shows the screenshot directly.
                if(info.getAppRotateAngle()==0){
                    imageLoader.displayImage(
                            info.getAppScreenShortUrl(),
                            holder.appCoverImg, appCoverOptions);
                }else{
                    // For a non-zero angle the listener replaces the loaded image with a rotated
                    // copy once loading completes; its other callbacks do nothing.
                    imageLoader.displayImage(
                            info.getAppScreenShortUrl(),
                            holder.appCoverImg, appCoverOptions
                            ,new ImageLoadingListener() {
                                
                                @Override
                                public void onLoadingStarted(String arg0, View arg1) {
                                }
                                
                                @Override
                                public void onLoadingFailed(String arg0, View arg1,
                                        FailReason arg2) {
                                }
                                
                                @Override
                                public void onLoadingComplete(String arg0,
                                        View arg1, Bitmap arg2) {
                                    // A completed load with no bitmap leaves whatever the loader
                                    // put in the view.
                                    if(arg2!=null){
                                        // Screenshots not turned by 180 degrees are trimmed at the edges before rotating
                                        if(info.getAppRotateAngle()!=180){
                                            Matrix matrix = new Matrix();
                                            matrix.postRotate(info.getAppRotateAngle());
                                            // The crop takes one eighth of the width from each
                                            // side and one fifteenth of the height from top and
                                            // bottom, then rotates. For 800x1280 and 90 degrees:
                                            // x=100, y=85, width 600, height 1110, giving a
                                            // 1110x600 result.
                                            Bitmap bitmap = Bitmap.createBitmap(arg2, arg2.getWidth()/8, arg2.getHeight()/15, arg2.getWidth()-2*arg2.getWidth()/8, arg2.getHeight()-2*arg2.getHeight()/15, matrix, true);
                                            ((ImageView)arg1).setImageBitmap(bitmap);
                                        }else{
                                            Matrix matrix = new Matrix();
                                            matrix.postRotate(info.getAppRotateAngle());
                                            // A 180-degree turn keeps the whole bitmap, so width
                                            // and height stay the same.
                                            Bitmap bitmap = Bitmap.createBitmap(arg2, 0, 0, arg2.getWidth(), arg2.getHeight(), matrix, true);
                                            ((ImageView)arg1).setImageBitmap(bitmap);
                                        }
                                    }
                                }
                                
                                @Override
                                public void onLoadingCancelled(String arg0, View arg1) {
                                }
                            });
                }
                
                if(info.getUserIconUrl()!=null ||!"".equals(info.getUserIconUrl())){
                    // User avatar on the single-app card; the grid layouts use userIcon instead.
                    imageLoader.displayImage(
                            info.getUserIconUrl(),
                            holder.appUserIcon, userIconOptions);
                }
                
                holder.appThemeText.setText(info.getTheme());
                holder.appDateText.setText(info.getDate());
                // Visibility is set both ways because the row may be recycled from an entry with
                // the opposite state.
                if(info.isBoutique()){
                    holder.appBoutiqueLay.setVisibility(View.VISIBLE);
                }else{
                    holder.appBoutiqueLay.setVisibility(View.GONE);
                }
                // Exactly one of three states is drawn: liked, disliked, or neither. The like flag
                // is checked first, so an entry with both flags draws as liked.
                if(info.isPraise()){
                    holder.appPraiseImg.setImageResource(AR.drawable.praise_down);
                    holder.appBadPraiseImg.setImageResource(AR.drawable.bad_praise_up);
                    holder.appPraiseText.setTextColor(Color.parseColor("#2e975d"));
                    holder.appBadPraiseText.setTextColor(Color.parseColor("#666666"));
                    // A liked entry never shows a zero count. The entry itself is set to 1 in both
                    // its numeric and string form, so the change lasts past this bind.
                    if(0 == info.getPraiseCountInt()){
                        info.setPraiseCountInt(1);
                        info.setPraiseCount("1");
                    }
                    
                } else if(info.isBadPraise()){
                    holder.appBadPraiseImg.setImageResource(AR.drawable.bad_praise_down);
                    holder.appPraiseImg.setImageResource(AR.drawable.praise_up);
                    holder.appPraiseText.setTextColor(Color.parseColor("#666666"));
                    holder.appBadPraiseText.setTextColor(Color.parseColor("#2e975d"));
                    // Likewise a disliked entry is shown with at least one dislike.
                    if(0 == info.getBadCount()){
                        info.setBadCount(1);
                    }
                }else{
                    holder.appPraiseImg.setImageResource(AR.drawable.praise_up);
                    holder.appBadPraiseImg.setImageResource(AR.drawable.bad_praise_up);
                    holder.appPraiseText.setTextColor(Color.parseColor("#666666"));
                    holder.appBadPraiseText.setTextColor(Color.parseColor("#666666"));
                }
                // A count of zero shows the text label from the literal instead of the number.
                if(0!=info.getPraiseCountInt()){
                    holder.appPraiseText.setText(info.getPraiseCountInt()+"");
                }else{
                    holder.appPraiseText.setText("赞");
                }
                
                if(0!=info.getBadCount()){
                    holder.appBadPraiseText.setText(info.getBadCount()+"");
                }else{
                    holder.appBadPraiseText.setText("踩");
                }
                
                if(0!=info.getCommentCount()){
                    holder.appCommentText.setText(info.getCommentCount()+"");
                }else{
                    holder.appCommentText.setText("评论");
                }
                
                // The like area gets the row position as its plain tag and the views to refresh as
                // keyed tags. Keyed tags need resource ids as keys, hence the AR.id values.
                holder.appPraiseLay.setTag(position);
                holder.appPraiseLay.setTag(AR.id.lenjoy_praise_img, holder.appPraiseImg);
                holder.appPraiseLay.setTag(AR.id.lenjoy_praise_text, holder.appPraiseText);
                
                holder.appBadPraiseLay.setTag(position);
                holder.appBadPraiseLay.setTag(AR.id.lenjoy_bad_praise_img, holder.appBadPraiseImg);
                holder.appBadPraiseLay.setTag(AR.id.lenjoy_bad_praise_text, holder.appBadPraiseText);
                
                // Comment tags: entry id as the plain tag, entry type and row position as keyed
                // tags, all read by the comment listener.
                holder.appCommentLay.setTag(info.getId());
                holder.appCommentLay.setTag(AR.id.lenjoy_comment_lay, info.getType());
                holder.appCommentLay.setTag(AR.id.lenjoy_comment_img, position);
                // Returns here so the grid binding below never touches the hidden grid views of
                // this card.
                return contentView;
            } else {
                // A multi-app entry in the small layout shows the grid and continues to the shared
                // binding code after the branch.
                holder.lenjoyMoreLay.setVisibility(View.VISIBLE);
                holder.lenjoySingleLay.setVisibility(View.GONE);
            }

        } else if (type == 1) {
            // Eight-cell layout, two rows of four; the single-app card views stay null in this
            // holder.
            if (contentView == null) {
                holder = new HolderView();
                contentView = View.inflate(mContext,
                        AR.layout.lenjoy_item_adapter2, null);
                // Indices 0–3 are the first row, 4–7 the second, matching the order the fill loop
                // walks.
                holder.tableRowImageViews[0] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row_item1_img);
                holder.tableRowImageViews[1] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row_item2_img);
                holder.tableRowImageViews[2] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row_item3_img);
                holder.tableRowImageViews[3] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row_item4_img);
                holder.tableRowImageViews[4] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row2_item1_img);
                holder.tableRowImageViews[5] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row2_item2_img);
                holder.tableRowImageViews[6] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row2_item3_img);
                holder.tableRowImageViews[7] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row2_item4_img);
                holder.tableRowTextViews[0] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row_item1_text);
                holder.tableRowTextViews[1] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row_item2_text);
                holder.tableRowTextViews[2] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row_item3_text);
                holder.tableRowTextViews[3] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row_item4_text);
                holder.tableRowTextViews[4] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row2_item1_text);
                holder.tableRowTextViews[5] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row2_item2_text);
                holder.tableRowTextViews[6] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row2_item3_text);
                holder.tableRowTextViews[7] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row2_item4_text);
                holder.tableRowLinearLayouts[0] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row_item1_lay);
                holder.tableRowLinearLayouts[1] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row_item2_lay);
                holder.tableRowLinearLayouts[2] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row_item3_lay);
                holder.tableRowLinearLayouts[3] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row_item4_lay);
                holder.tableRowLinearLayouts[4] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row2_item1_lay);
                holder.tableRowLinearLayouts[5] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row2_item2_lay);
                holder.tableRowLinearLayouts[6] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row2_item3_lay);
                holder.tableRowLinearLayouts[7] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row2_item4_lay);
                holder.itemLay = (RelativeLayout) contentView
                        .findViewById(AR.id.my_lenjoy_item_lay);
                holder.bottomLay = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_bottom_lay);
                holder.boutiqueLay = (RelativeLayout)contentView
                        .findViewById(AR.id.my_lenjoy_state_lay);
                holder.boutiqueLay.setOnClickListener(boutiqueBtnClickListener);
                holder.lenjoyDate = (TextView) contentView
                        .findViewById(AR.id.my_lenjoy_date);
                holder.lenjoyTheme = (TextView) contentView
                        .findViewById(AR.id.lenjoy_theme);
                holder.lenjoyAppsLay = (TableLayout) contentView
                        .findViewById(AR.id.lenjoy_apps_lay);
                holder.praiseLay = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_praise_btn_lay);
                holder.praiseImg = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_praise_img);
                holder.praiseText = (TextView) contentView
                        .findViewById(AR.id.lenjoy_praise_text);

                holder.badPraiseLay = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_bad_praise_lay);
                holder.badPraiseLay.setOnClickListener(badPraiseBtnClickListener);
                holder.badPraiseText = (TextView) contentView
                        .findViewById(AR.id.lenjoy_bad_praise_text);
                holder.badPraiseImg = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_bad_praise_img);

                holder.commentLay = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_comment_lay);
                holder.commentLay.setOnClickListener(commentBtnClickListener);
                holder.commentText = (TextView) contentView
                        .findViewById(AR.id.lenjoy_comment_text);
                holder.userIcon = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_user_icon);
                // The same like listener as in the other layouts; the grid layouts tag the
                // grid-level like area instead of the card's.
                holder.praiseLay.setOnClickListener(praiseBtnClickListener);
                // All eight cells open the app detail screen through their AppInfo tag.
                for (int i = 0; i < 8; i++) {
                    holder.tableRowLinearLayouts[i]
                            .setOnClickListener(appClickListener);
                }
                contentView.setTag(holder);
            } else {
                holder = (HolderView) contentView.getTag();
            }
        } else {
            // Any type other than 0 or 1 lands here, and getItemViewType only returns 2 besides
            // those. This is the twelve-cell layout of three rows of four.
            if (contentView == null) {
                holder = new HolderView();
                contentView = View.inflate(mContext,
                        AR.layout.lenjoy_item_adapter3, null);
                holder.tableRowImageViews[0] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row_item1_img);
                holder.tableRowImageViews[1] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row_item2_img);
                holder.tableRowImageViews[2] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row_item3_img);
                holder.tableRowImageViews[3] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row_item4_img);
                holder.tableRowImageViews[4] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row2_item1_img);
                holder.tableRowImageViews[5] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row2_item2_img);
                holder.tableRowImageViews[6] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row2_item3_img);
                holder.tableRowImageViews[7] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row2_item4_img);
                // Indices 8–11 are the third row.
                holder.tableRowImageViews[8] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row3_item1_img);
                holder.tableRowImageViews[9] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row3_item2_img);
                holder.tableRowImageViews[10] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row3_item3_img);
                holder.tableRowImageViews[11] = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_row3_item4_img);
                holder.tableRowTextViews[0] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row_item1_text);
                holder.tableRowTextViews[1] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row_item2_text);
                holder.tableRowTextViews[2] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row_item3_text);
                holder.tableRowTextViews[3] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row_item4_text);
                holder.tableRowTextViews[4] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row2_item1_text);
                holder.tableRowTextViews[5] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row2_item2_text);
                holder.tableRowTextViews[6] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row2_item3_text);
                holder.tableRowTextViews[7] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row2_item4_text);
                holder.tableRowTextViews[8] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row3_item1_text);
                holder.tableRowTextViews[9] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row3_item2_text);
                holder.tableRowTextViews[10] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row3_item3_text);
                holder.tableRowTextViews[11] = (TextView) contentView
                        .findViewById(AR.id.lenjoy_row3_item4_text);
                holder.tableRowLinearLayouts[0] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row_item1_lay);
                holder.tableRowLinearLayouts[1] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row_item2_lay);
                holder.tableRowLinearLayouts[2] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row_item3_lay);
                holder.tableRowLinearLayouts[3] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row_item4_lay);
                holder.tableRowLinearLayouts[4] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row2_item1_lay);
                holder.tableRowLinearLayouts[5] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row2_item2_lay);
                holder.tableRowLinearLayouts[6] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row2_item3_lay);
                holder.tableRowLinearLayouts[7] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row2_item4_lay);
                holder.tableRowLinearLayouts[8] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row3_item1_lay);
                holder.tableRowLinearLayouts[9] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row3_item2_lay);
                holder.tableRowLinearLayouts[10] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row3_item3_lay);
                holder.tableRowLinearLayouts[11] = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_row3_item4_lay);
                holder.itemLay = (RelativeLayout) contentView
                        .findViewById(AR.id.my_lenjoy_item_lay);
                holder.bottomLay = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_bottom_lay);
                holder.boutiqueLay = (RelativeLayout) contentView
                        .findViewById(AR.id.my_lenjoy_state_lay);
                holder.boutiqueLay.setOnClickListener(boutiqueBtnClickListener);
                holder.lenjoyDate = (TextView) contentView
                        .findViewById(AR.id.my_lenjoy_date);
                holder.lenjoyTheme = (TextView) contentView
                        .findViewById(AR.id.lenjoy_theme);
                holder.lenjoyAppsLay = (TableLayout) contentView
                        .findViewById(AR.id.lenjoy_apps_lay);
                holder.praiseLay = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_praise_btn_lay);
                holder.praiseImg = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_praise_img);
                holder.praiseText = (TextView) contentView
                        .findViewById(AR.id.lenjoy_praise_text);

                holder.badPraiseText = (TextView) contentView
                        .findViewById(AR.id.lenjoy_bad_praise_text);
                holder.badPraiseLay = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_bad_praise_lay);
                holder.badPraiseLay.setOnClickListener(badPraiseBtnClickListener);
                holder.badPraiseImg = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_bad_praise_img);
                holder.commentLay = (LinearLayout) contentView
                        .findViewById(AR.id.lenjoy_comment_lay);
                holder.commentLay.setOnClickListener(commentBtnClickListener);
                holder.commentText = (TextView) contentView
                        .findViewById(AR.id.lenjoy_comment_text);
                holder.userIcon = (ImageView) contentView
                        .findViewById(AR.id.lenjoy_user_icon);
                holder.praiseLay.setOnClickListener(praiseBtnClickListener);
                // All twelve cells get the app click listener.
                for (int i = 0; i < 12; i++) {
                    holder.tableRowLinearLayouts[i]
                            .setOnClickListener(appClickListener);
                }
                contentView.setTag(holder);
            } else {
                holder = (HolderView) contentView.getTag();
            }
        }
        // Grid-layout avatar; the single-app card binds appUserIcon instead.
        if(info.getUserIconUrl()!=null ||!"".equals(info.getUserIconUrl())){
            imageLoader.displayImage(
                    info.getUserIconUrl(),
                    holder.userIcon, userIconOptions);
        }
        // Set both ways for the same recycling reason as in the single-app card.
        if(info.isBoutique()){
            holder.boutiqueLay.setVisibility(View.VISIBLE);
        }else{
            holder.boutiqueLay.setVisibility(View.GONE);
        }
        // Same three-state vote drawing as the single-app card, applied to the grid row's views,
        // including raising a zero count to 1 for the entry's own vote.
        if(info.isPraise()){
            holder.praiseImg.setImageResource(AR.drawable.praise_down);
            holder.badPraiseImg.setImageResource(AR.drawable.bad_praise_up);
            holder.praiseText.setTextColor(Color.parseColor("#2e975d"));
            holder.badPraiseText.setTextColor(Color.parseColor("#666666"));
            if(0 == info.getPraiseCountInt()){
                info.setPraiseCountInt(1);
                info.setPraiseCount("1");
            }
            
        }else if(info.isBadPraise()){
            holder.badPraiseImg.setImageResource(AR.drawable.bad_praise_down);
            holder.praiseImg.setImageResource(AR.drawable.praise_up);
            holder.praiseText.setTextColor(Color.parseColor("#666666"));
            holder.badPraiseText.setTextColor(Color.parseColor("#2e975d"));
            if(0 == info.getBadCount()){
                info.setBadCount(1);
            }
        }else{
            holder.praiseImg.setImageResource(AR.drawable.praise_up);
            holder.badPraiseImg.setImageResource(AR.drawable.bad_praise_up);
            holder.praiseText.setTextColor(Color.parseColor("#666666"));
            holder.badPraiseText.setTextColor(Color.parseColor("#666666"));
        }
        // A zero count shows the text label instead of the number.
        if(0!=info.getPraiseCountInt()){
            holder.praiseText.setText(info.getPraiseCountInt()+"");
        }else{
            holder.praiseText.setText("赞");
        }
        if(0!=info.getBadCount()){
            holder.badPraiseText.setText(info.getBadCount()+"");
        }else{
            holder.badPraiseText.setText("踩");
        }
        
        if(0!=info.getCommentCount()){
            holder.commentText.setText(info.getCommentCount()+"");
        }else{
            holder.commentText.setText("评论");
        }
        // Fills the first cells in row order, one per shared app. Example: 6 apps in the
        // eight-cell layout fill indices 0–5.
        for (int j = 0; j < info.getShareAppInfos().size(); j++) {
            AppInfo appInfo = (AppInfo) info.getShareAppInfos().get(j);
            imageLoader.displayImage(
                    appInfo.getIconUrl(), holder.tableRowImageViews[j],
                    appIconOptions);
            // The background and visibility are set on every bind because the cell may have been
            // hidden for a shorter entry.
            holder.tableRowLinearLayouts[j]
                    .setBackgroundResource(AR.drawable.lenjoy_app_item_selector);
            holder.tableRowTextViews[j].setText(appInfo.getName());
            holder.tableRowLinearLayouts[j].setVisibility(View.VISIBLE);
            // The AppInfo tag is what the app click listener opens.
            holder.tableRowLinearLayouts[j].setTag(appInfo);
        }
        // Counts the unused cells left in this layout: cells in the layout minus shared apps.
        int loopCount = 0;
        if (type == 0) {
            loopCount = 4 - info.getShareAppInfos().size();
        } else if (type == 1) {
            loopCount = 8 - info.getShareAppInfos().size();
        } else {
            loopCount = 12 - info.getShareAppInfos().size();
        }
        // Hide the unused trailing cells of the grid
        for (int k = 0; k < loopCount; k++) {
            if (type == 0) {
                holder.tableRowLinearLayouts[3 - k]
                        .setVisibility(View.INVISIBLE);
            } else if (type == 1) {
                holder.tableRowLinearLayouts[7 - k]
                        .setVisibility(View.INVISIBLE);
            } else {
                holder.tableRowLinearLayouts[11 - k].setVisibility(View.INVISIBLE);
            }
        }
        holder.lenjoyDate.setText(info.getDate());

        // The list title is shown when it is non-empty, otherwise the theme.
        if(!"".equals(info.getListTitle())){
            holder.lenjoyTheme.setText(info.getListTitle());
        }else{
            holder.lenjoyTheme.setText(info.getTheme());
        }

        // Tags for the like area: position plus the image and text views the like listener
        // updates.
        holder.praiseLay.setTag(position);
        holder.praiseLay.setTag(AR.id.lenjoy_praise_img, holder.praiseImg);
        holder.praiseLay.setTag(AR.id.lenjoy_praise_text, holder.praiseText);
        
        // Same tagging for the dislike area.
        holder.badPraiseLay.setTag(position);
        holder.badPraiseLay.setTag(AR.id.lenjoy_bad_praise_img, holder.badPraiseImg);
        holder.badPraiseLay.setTag(AR.id.lenjoy_bad_praise_text, holder.badPraiseText);
        
        // The comment area's plain tag is the entry id and its keyed tags are the type and
        // position, as the comment listener expects.
        holder.commentLay.setTag(info.getId());
        holder.commentLay.setTag(AR.id.lenjoy_comment_lay, info.getType());
        holder.commentLay.setTag(AR.id.lenjoy_comment_img, position);
        return contentView;
    }
    
    
    
    /**
     * Views cached per row. Which fields are filled depends on the layout: the single-app card
     * fields only exist in the type 0 layout, and the grid arrays are filled up to 4, 8 or 12
     * entries.
     */
    class HolderView {
        RelativeLayout lenjoyMoreLay;
        RelativeLayout lenjoySingleLay;
        /**
         * Sized for the largest grid; the smaller layouts leave the higher indices null and the
         * loops never reach them there.
         */
        ImageView[] tableRowImageViews = new ImageView[12];
        TextView[] tableRowTextViews = new TextView[12];
        LinearLayout[] tableRowLinearLayouts = new LinearLayout[12];
        ImageView appIcon;
        TextView appName;
        ImageView lenjoymaster;
        ImageView appCoverImg;
        TextView appThemeText;
        TextView appDateText;
        RelativeLayout appBoutiqueLay;

        LinearLayout appPraiseLay;
        ImageView appPraiseImg;
        TextView appPraiseText;
        LinearLayout appBadPraiseLay;
        ImageView appBadPraiseImg;
        TextView appBadPraiseText;
        LinearLayout appCommentLay;
        TextView appCommentText;
        LinearLayout appBottomLay;
        ImageView appUserIcon;
        
        TextView lenjoyDate;
        TextView lenjoyTheme;
        
        TableLayout lenjoyAppsLay;
        
        LinearLayout praiseLay;
        ImageView praiseImg;
        TextView praiseText;
        LinearLayout badPraiseLay;
        ImageView badPraiseImg;
        TextView badPraiseText;
        LinearLayout commentLay;
        TextView commentText;
        
        ImageView userIcon;
        
        RelativeLayout itemLay;
        LinearLayout bottomLay;
        RelativeLayout boutiqueLay;
    }
    
    /**
     * Sends a like for the entry on a new thread so the network call stays off the UI thread. The
     * user info is read on the UI thread by the caller and captured here.
     */
    private void doPraise(final int lenjoyId,final UserInfo uInfo){
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // Sends user name, IMEI, device model and user type flag; the result is not read,
                // and the local state was already updated by the listener.
                LenjoyNet.doParise(lenjoyId, uInfo.getUSER_NAME(), uInfo.getIMEI(), Build.MODEL,
                        uInfo.getUSER_TYPE_FLAG());
            }
        }).start();
    }
    
    /**
     * Sends a dislike on a new thread with the same fields as a like.
     */
    private void doBadPraise(final int lenjoyId,final UserInfo uInfo){
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                LenjoyNet.doBadParise(lenjoyId, uInfo.getUSER_NAME(), uInfo.getIMEI(), Build.MODEL,
                        uInfo.getUSER_TYPE_FLAG());
            }
        }).start();
    }
    
    /**
     * App icon options: one default drawable shows while loading, for an empty URI and on failure,
     * and images are cached in memory and on disk.
     */
    private DisplayImageOptions getImageLoaderAppIconOptions() {
        int defaultIcon = AR.drawable.cp_defaulf;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(defaultIcon).showImageForEmptyUri(defaultIcon)
                .showImageOnFail(defaultIcon).cacheInMemory().cacheOnDisc()
                .build();
        return options;
    }
    
    /**
     * Cover screenshot options, the same rules with the cover placeholder.
     */
    private DisplayImageOptions getImageLoaderAppCoverOptions() {
        int defalutCover = AR.drawable.lenjoy_dafalut;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(defalutCover).showImageForEmptyUri(defalutCover)
                .showImageOnFail(defalutCover).cacheInMemory().cacheOnDisc()
                .build();
        return options;
    }

    /**
     * User avatar options, the same rules with the default avatar.
     */
    private DisplayImageOptions getImageLoaderUserIconOptions() {
        int defalutCover = AR.drawable.lenjoy_default_icon;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(defalutCover).showImageForEmptyUri(defalutCover)
                .showImageOnFail(defalutCover).cacheInMemory().cacheOnDisc()
                .build();
        return options;
    }

    /**
     * The id is read only while binding, so rows already on screen change only when they are bound
     * again, for example after notifyDataSetChanged.
     */
    public void setLenjoyId(int lenjoyId) {
        this.lenjoyId = lenjoyId;
    }
}

/*
 * Binds a list of LenjoyInfo entries to rows, picking one of three row layouts by how many shared
 * apps an entry holds: up to four, up to eight or up to twelve. getView inflates a row or reuses a
 * recycled one, keeps its child views in a HolderView, then fills the app grid, the like, dislike
 * and comment counters, the title, the date and the user icon. In the four-app layout, an entry
 * whose type is not zero shows a single-app panel with a cover screenshot instead of the grid. All
 * rows share the click listeners, which read what they need from view tags that getView sets on
 * each bind. Vote clicks change the LenjoyInfo objects in the caller's list in place, record the
 * vote in LenjoyPraiseCache and send it to LenjoyNet on a new thread.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.content.Context;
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
 * Adapter behind the boutique list; getViewTypeCount and getItemViewType keep recycled rows
 * matched to the layout they were inflated from.
 */
public class LenjoyBoutiqueAdapter extends BaseAdapter
{
    /**
     * The caller's list, held by reference; the vote listeners change its entries directly, so the
     * caller sees the new counts and flags.
     */
    private List<LenjoyInfo> lenjoyInfos;
    private Context mContext;
    /**
     * Shared image loader from ImageLoaderManager.getInstance(); every image in a row goes through
     * it with one of the three option sets below.
     */
    private ImageLoaderManager imageLoader = null;
    /**
     * The three option sets differ only in their placeholder drawable: user avatar, app cover
     * screenshot and app icon.
     */
    private DisplayImageOptions userIconOptions = null;
    private DisplayImageOptions appCoverOptions = null;
    private DisplayImageOptions appIconOptions = null;
    /**
     * Tracking data passed on to the detail activities; the comment listener writes the clicked
     * row position into it before starting one.
     */
    private DataCollectInfo datainfo = null;

    /**
     * Builds the three image option sets once, so getView reuses them instead of rebuilding them
     * for every row.
     */
    public LenjoyBoutiqueAdapter(Context context, List<LenjoyInfo> lenjoys, DataCollectInfo data)
    {
        mContext = context;
        lenjoyInfos = lenjoys;
        datainfo = data;
        imageLoader = ImageLoaderManager.getInstance();
        userIconOptions = getImageLoaderUserIconOptions();
        appCoverOptions = getImageLoaderAppCoverOptions();
        appIconOptions = getImageLoaderAppIconOptions();
    }

    /**
     * Shared by the praise button of every layout. It needs the button's plain tag to hold the row
     * position and its keyed tags to hold the praise image and text views; getView sets all three
     * on each bind.
     */
    private OnClickListener praiseBtnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Row position stored by getView as the plain tag; it indexes straight into
            // lenjoyInfos, so the list must not have shrunk since that bind.
            int position = (Integer) v.getTag();
            // One vote per entry: once the id is cached as liked or disliked, both this button and
            // the dislike button do nothing for it.
            if (LenjoyPraiseCache.checkIsCacheBadPraise2(lenjoyInfos.get(position).getId())
                            || LenjoyPraiseCache.checkIsCachePraise(lenjoyInfos.get(position).getId()))
            {
                return;
            }
            // The icon and counter come from tags rather than from a HolderView, so the same
            // listener serves both the single-app panel and the grid footer.
            ImageView praiseImg = (ImageView) v.getTag(AR.id.lenjoy_praise_img);
            TextView praiseText = (TextView) v.getTag(AR.id.lenjoy_praise_text);
            // Read on the click thread and handed to the background request below.
            UserInfo userInfo = UserStorage.getDefaultUserInfo(mContext);
            // Setting the flag on the model makes the next bind draw the pressed state too, even
            // after the row is recycled.
            lenjoyInfos.get(position).setPraise(true);
            // Starts the network request without waiting; whatever the request returns, the local
            // count below is still increased.
            doPraise(lenjoyInfos.get(position).getId(), userInfo);
            // Saving the id here makes the guard above block any further vote on this entry.
            LenjoyPraiseCache.savePrise(lenjoyInfos.get(position).getId());
            // The integer count and the formatted string count are kept together. For example, 41
            // becomes 42, and the string is rebuilt from "42" through
            // StringUtil.getDownloadNumber.
            lenjoyInfos.get(position).setPraiseCountInt(lenjoyInfos.get(position).getPraiseCountInt() + 1);
            lenjoyInfos
                            .get(position)
                            .setPraiseCount(StringUtil.getDownloadNumber(String.valueOf(lenjoyInfos.get(position).getPraiseCountInt())));
            // Updates the visible views at once instead of waiting for the list to rebind the row.
            praiseImg.setImageResource(AR.drawable.praise_down);
            praiseText.setText(lenjoyInfos.get(position).getPraiseCountInt() + "");
            praiseText.setTextColor(Color.parseColor("#2d975d"));
        }
    };

    /**
     * Attached to every grid cell; getView stores each cell's AppInfo as its tag, so a click opens
     * the details of that app.
     */
    private OnClickListener appClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Cells beyond the entry's app count are hidden by getView and keep no fresh tag, so
            // only visible cells should be clicked.
            AppInfo appInfo = (AppInfo) v.getTag();
            IntroductionDetailActivity.startIntroductionActivity(mContext, appInfo, datainfo);
        }
    };

    /**
     * Mirror of the praise listener for the dislike button, using the bad-praise tag keys, cache
     * entry and network call, and a single integer count with no formatted string.
     */
    private OnClickListener badPraiseBtnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Row position from the plain tag set by getView, in the same way as for the praise
            // button.
            int position = (Integer) v.getTag();
            // Same check as in the praise listener: an entry already liked or disliked in the
            // cache ignores the click.
            if (LenjoyPraiseCache.checkIsCacheBadPraise2(lenjoyInfos.get(position).getId())
                            || LenjoyPraiseCache.checkIsCachePraise(lenjoyInfos.get(position).getId()))
            {
                return;
            }
            // The dislike icon and counter come from keyed tags, so the single-app panel and the
            // grid footer share this listener.
            ImageView badPraiseImg = (ImageView) v.getTag(AR.id.lenjoy_bad_praise_img);
            TextView badPraiseText = (TextView) v.getTag(AR.id.lenjoy_bad_praise_text);
            UserInfo userInfo = UserStorage.getDefaultUserInfo(mContext);
            // Setting the flag makes later binds draw the disliked state; the request is sent on a
            // background thread and the id is cached so a second vote is refused.
            lenjoyInfos.get(position).setBadPraise(true);
            doBadPraise(lenjoyInfos.get(position).getId(), userInfo);
            LenjoyPraiseCache.saveBadPrise(lenjoyInfos.get(position).getId());
            // Only the integer bad count exists, so it is shown directly; for example, 3 becomes 4
            // and the text shows "4".
            lenjoyInfos.get(position).setBadCount(lenjoyInfos.get(position).getBadCount() + 1);
            badPraiseImg.setImageResource(AR.drawable.bad_praise_down);
            badPraiseText.setText(lenjoyInfos.get(position).getBadCount() + "");
            badPraiseText.setTextColor(Color.parseColor("#2d975d"));
        }
    };

    /**
     * Opens a detail screen for the entry. It needs three tags from getView: the entry id as the
     * plain tag, the entry type under the comment layout key and the row position under the
     * comment image key.
     */
    private OnClickListener commentBtnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The unboxing casts assume getView stored Integer values; any other tag type throws
            // ClassCastException.
            int id = (Integer) v.getTag();
            int type = (Integer) v.getTag(AR.id.lenjoy_comment_lay);
            int picClickPosition = (Integer) v.getTag(AR.id.lenjoy_comment_img);
            // Writes the position into the shared DataCollectInfo object, so that object holds the
            // position of the last row clicked when it reaches the activity.
            datainfo.setPosition(picClickPosition + "");
            // Entry type 0 opens the app-list detail; any other type opens the single-app detail.
            // The id is passed as a string in both cases.
            if (type == 0)
            {
                LenjoyAppListDetailActivity.startLenjoyAppListDetail(mContext, id + "", true, datainfo,
                                picClickPosition);
            }
            else
            {
                LenjoyAppDetailActivity.startLenjoyAppDetail(mContext, id + "", true, datainfo, picClickPosition);
            }
        }
    };

    /**
     * Sends a dislike on a new thread, so the network call stays off the thread that handled the
     * click; the result is neither read nor reported.
     */
    private void doBadPraise(final int praiseId, final UserInfo userInfo)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Sends the vote id with the user's name, IMEI and type flag, plus the device
                // model from Build.MODEL.
                LenjoyNet.doBadParise(praiseId, userInfo.getUSER_NAME(), userInfo.getIMEI(), Build.MODEL,
                                userInfo.getUSER_TYPE_FLAG());
            }
        }).start();

    }

    /**
     * Same pattern as doBadPraise, sending a like through LenjoyNet.doParise on a new unmanaged
     * thread.
     */
    private void doPraise(final int praiseId, final UserInfo userInfo)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                LenjoyNet.doParise(praiseId, userInfo.getUSER_NAME(), userInfo.getIMEI(), Build.MODEL,
                                userInfo.getUSER_TYPE_FLAG());
            }
        }).start();

    }

    /**
     * Options for avatar images: the same drawable is shown while loading, for an empty address
     * and on failure, and results are cached in memory and on disk.
     */
    private DisplayImageOptions getImageLoaderUserIconOptions()
    {
        int defaultResourceID = AR.drawable.lenjoy_default_icon;
        return new DisplayImageOptions.Builder().showStubImage(defaultResourceID) // 设置图片下载期间显示的图片
                        .showImageForEmptyUri(defaultResourceID) // 设置图片Uri为空或是错误的时候显示的图片
                        .showImageOnFail(defaultResourceID) // 设置图片加载/解码过程中错误时候显示的图片
                        .cacheInMemory() // 设置下载的图片是否缓存在内存中
                        .cacheOnDisc()// 设置下载的图片是否缓存在SD卡中
                        .build();
    }

    /**
     * Options for the cover screenshot in the single-app panel, built like the avatar options with
     * a different placeholder drawable.
     */
    private DisplayImageOptions getImageLoaderAppCoverOptions()
    {
        int defaultResourceID = AR.drawable.lenjoy_dafalut;
        return new DisplayImageOptions.Builder().showStubImage(defaultResourceID) // 设置图片下载期间显示的图片
                        .showImageForEmptyUri(defaultResourceID) // 设置图片Uri为空或是错误的时候显示的图片
                        .showImageOnFail(defaultResourceID) // 设置图片加载/解码过程中错误时候显示的图片
                        .cacheInMemory() // 设置下载的图片是否缓存在内存中
                        .cacheOnDisc()// 设置下载的图片是否缓存在SD卡中
                        .build();
    }

    /**
     * Options for app icons, used in the grid cells and in the single-app panel.
     */
    private DisplayImageOptions getImageLoaderAppIconOptions()
    {
        int defaultResourceID = AR.drawable.cp_defaulf;
        return new DisplayImageOptions.Builder().showStubImage(defaultResourceID) // 设置图片下载期间显示的图片
                        .showImageForEmptyUri(defaultResourceID) // 设置图片Uri为空或是错误的时候显示的图片
                        .showImageOnFail(defaultResourceID) // 设置图片加载/解码过程中错误时候显示的图片
                        .cacheInMemory() // 设置下载的图片是否缓存在内存中
                        .cacheOnDisc()// 设置下载的图片是否缓存在SD卡中
                        .build();
    }

    @Override
    public int getCount()
    {
        return lenjoyInfos.size();
    }

    @Override
    public Object getItem(int position)
    {
        return lenjoyInfos.get(position);
    }

    /**
     * The list position itself serves as the id, so ids follow positions rather than entry ids.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Three layouts, matching the values 0, 1 and 2 returned by getItemViewType; the framework
     * recycles a row only into a slot with the same type.
     */
    @Override
    public int getViewTypeCount()
    {
        return 3;
    }

    /**
     * Maps the number of shared apps to a layout type. For example, 3 apps give 0, 6 give 1 and 10
     * give 2.
     */
    @Override
    public int getItemViewType(int position)
    {
        // The entry's shared-app list must be non-null, because its size decides the type.
        int imageCount = lenjoyInfos.get(position).getShareAppInfos().size();
        if (imageCount > 0)
        {
            // Four slots per grid row: four apps fill one row, eight fill two and twelve fill
            // three.
            if (imageCount <= 4)
            {
                return 0;
            }
            else if (imageCount > 4 && imageCount <= 8)
            {
                return 1;
            }
            else if (imageCount > 8 && imageCount <= 12)
            {
                return 2;
            }
        }
        // An entry with no shared apps, or with more than twelve, falls through to BaseAdapter's
        // default, which is 0, and so gets the four-slot layout.
        return super.getItemViewType(position);
    }

    /**
     * Builds or reuses the row for the entry's layout type, then binds shared fields. The four-app
     * layout may instead show the single-app panel and return early; otherwise all three types
     * reach the common binding at the end.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final LenjoyInfo lenjoyInfo = (LenjoyInfo) getItem(position);
        // The type computed here drives both the layout choice and the fill and hide counts at the
        // end, so the two always agree.
        int type = getItemViewType(position);
        HolderView holderView = null;
        // Four-app layout. Only this layout also holds the single-app panel, so only here are the
        // app-prefixed holder fields set.
        if (type == 0)
        {
            // A null convertView means no recycled row is available, so the layout is inflated and
            // every child view is looked up once and stored in a new holder.
            if (convertView == null)
            {
                holderView = new HolderView();
                // Inflated with no parent; the list attaches the returned view itself.
                convertView = View.inflate(mContext, AR.layout.lenjoy_boutique_item_adapter, null );
                holderView.lenjoyMoreLay = (RelativeLayout) convertView.findViewById(AR.id.lenjoy_more_lay);
                holderView.lenjoySingleLay = (RelativeLayout) convertView.findViewById(AR.id.lenjoy_single_app_lay);
                holderView.tableRowImageViews[0] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item1_img);
                holderView.tableRowImageViews[1] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item2_img);
                holderView.tableRowImageViews[2] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item3_img);
                holderView.tableRowImageViews[3] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item4_img);

                holderView.tableRowTextViews[0] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item1_text);
                holderView.tableRowTextViews[1] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item2_text);
                holderView.tableRowTextViews[2] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item3_text);
                holderView.tableRowTextViews[3] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item4_text);

                holderView.tableRowLinearLayouts[0] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item1_lay);
                holderView.tableRowLinearLayouts[1] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item2_lay);
                holderView.tableRowLinearLayouts[2] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item3_lay);
                holderView.tableRowLinearLayouts[3] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item4_lay);
                holderView.appIcon = (ImageView) convertView.findViewById(AR.id.my_lenjoy_app_icon);
                holderView.appName = (TextView) convertView.findViewById(AR.id.my_lenjoy_app_name);
                holderView.appCoverImg = (ImageView) convertView.findViewById(AR.id.my_lenjoy_app_cover_img);
                holderView.appThemeText = (TextView) convertView.findViewById(AR.id.my_lenjoy_app_theme);
                holderView.appDateText = (TextView) convertView.findViewById(AR.id.my_lenjoy_app_time);
                holderView.appPraiseLay = (LinearLayout) convertView.findViewById(AR.id.my_lenjoy_app_praise_btn_lay);
                // Listeners are attached only when the row is created. Each one reads its data
                // from tags reset on every bind, so a reused row still acts on its current entry.
                holderView.appPraiseLay.setOnClickListener(praiseBtnClickListener);
                holderView.appPraiseImg = (ImageView) convertView.findViewById(AR.id.my_lenjoy_app_praise_img);
                holderView.appPraiseText = (TextView) convertView.findViewById(AR.id.my_lenjoy_app_praise_text);
                holderView.appBadPraiseLay = (LinearLayout) convertView
                                .findViewById(AR.id.my_lenjoy_app_bad_praise_lay);
                holderView.appBadPraiseLay.setOnClickListener(badPraiseBtnClickListener);
                holderView.appBadPraiseText = (TextView) convertView
                                .findViewById(AR.id.my_lenjoy_app_bad_praise_text);
                holderView.appBadPraiseImg = (ImageView) convertView
                                .findViewById(AR.id.my_lenjoy_app_bad_praise_img);
                holderView.appCommentLay = (LinearLayout) convertView.findViewById(AR.id.my_lenjoy_app_comment_lay);
                holderView.appCommentLay.setOnClickListener(commentBtnClickListener);
                holderView.appCommentText = (TextView) convertView.findViewById(AR.id.my_lenjoy_app_comment_text);
                holderView.appBottomLay = (LinearLayout) convertView.findViewById(AR.id.my_lenjoy_app_bottom_lay);
                holderView.appUserIcon = (ImageView) convertView.findViewById(AR.id.lenjoy_app_user_icon);

                holderView.itemLay = (RelativeLayout) convertView.findViewById(AR.id.my_lenjoy_item_lay);
                holderView.bottomLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_bottom_lay);
                holderView.lenjoyDate = (TextView) convertView.findViewById(AR.id.my_lenjoy_date);
                holderView.lenjoyTheme = (TextView) convertView.findViewById(AR.id.lenjoy_theme);
                holderView.lenjoyAppsLay = (TableLayout) convertView.findViewById(AR.id.lenjoy_apps_lay);
                holderView.praiseLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_praise_btn_lay);
                holderView.praiseLay.setOnClickListener(praiseBtnClickListener);
                holderView.praiseImg = (ImageView) convertView.findViewById(AR.id.lenjoy_praise_img);
                holderView.praiseText = (TextView) convertView.findViewById(AR.id.lenjoy_praise_text);
                holderView.badPraiseLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_bad_praise_lay);
                holderView.badPraiseLay.setOnClickListener(badPraiseBtnClickListener);
                holderView.badPraiseText = (TextView) convertView.findViewById(AR.id.lenjoy_bad_praise_text);
                holderView.badPraiseImg = (ImageView) convertView.findViewById(AR.id.lenjoy_bad_praise_img);
                holderView.commentLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_comment_lay);
                holderView.commentLay.setOnClickListener(commentBtnClickListener);
                holderView.commentText = (TextView) convertView.findViewById(AR.id.lenjoy_comment_text);
                holderView.userIcon = (ImageView) convertView.findViewById(AR.id.lenjoy_user_icon);
                // This layout has exactly four cells, so only indexes 0 to 3 of the holder arrays
                // are filled and wired to the app click listener.
                int imageCount = 4;
                for (int i = 0; i < imageCount; i++)
                {
                    holderView.tableRowLinearLayouts[i].setOnClickListener(appClickListener);
                }

                // Storing the holder as the row's tag lets a recycled row skip the findViewById
                // lookups.
                convertView.setTag(holderView);
            }
            else
            {
                // Reused row of the same type, thanks to getViewTypeCount, so the cast and the
                // filled array slots match this layout.
                holderView = (HolderView) convertView.getTag();
            }
            // Entry type other than 0 shows the single-app panel, fully binds it and returns
            // before the shared grid binding below.
            if (lenjoyInfo.getType() != 0)
            {
                holderView.lenjoyMoreLay.setVisibility(View.GONE);
                holderView.lenjoySingleLay.setVisibility(View.VISIBLE);
                // Only the first shared app is shown, so this panel needs at least one app in the
                // list.
                AppInfo appInfo = lenjoyInfo.getShareAppInfos().get(0);
                imageLoader.displayImage(appInfo.getIconUrl(), holderView.appIcon, appIconOptions);
                holderView.appName.setText(appInfo.getName());
                // An angle of 0 needs no listener; any other angle post-processes the loaded
                // bitmap in onLoadingComplete.
                if (lenjoyInfo.getAppRotateAngle() == 0)
                {
                    imageLoader.displayImage(lenjoyInfo.getAppScreenShortUrl(), holderView.appCoverImg,
                                    appCoverOptions);
                }
                else
                {
                    // The listener only acts on completion; its start, failure and cancel
                    // callbacks are empty, so the placeholder from appCoverOptions stays on
                    // failure.
                    imageLoader.displayImage(lenjoyInfo.getAppScreenShortUrl(), holderView.appCoverImg,
                                    appCoverOptions, new ImageLoadingListener()
                                    {
                                        @Override
                                        public void onLoadingStarted(String arg0, View arg1)
                                        {
                                        }

                                        @Override
                                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2)
                                        {
                                        }

                                        @Override
                                        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2)
                                        {
                                            // A null bitmap leaves the view as the loader left it.
                                            if (arg2 != null)
                                            {
                                                // For any angle other than 180, the bitmap is
                                                // cropped while it is rotated. For 180, it is
                                                // rotated whole.
                                                if (lenjoyInfo.getAppRotateAngle() != 180)
                                                {
                                                    // trim the screenshot's edges while rotating it
                                                    Matrix m = new Matrix();
                                                    m.postRotate(lenjoyInfo.getAppRotateAngle());
                                                    // Crops one eighth of the width from each side and
                                                    // one fifteenth of the height from top and bottom.
                                                    // For example, an 800 by 1500 bitmap starts at x
                                                    // 100, y 100, and keeps 600 by 1300 before rotation
                                                    // with filtering.
                                                    Bitmap newbmp = Bitmap.createBitmap(arg2,
                                                                    arg2.getWidth() / 8, arg2.getHeight() / 15,
                                                                    arg2.getWidth() - 2 * arg2.getWidth() / 8,
                                                                    arg2.getHeight() - 2 * arg2.getHeight() / 15,
                                                                    m, true);
                                                    ((ImageView) arg1).setImageBitmap(newbmp);
                                                }
                                                else
                                                {
                                                    // For exactly 180 degrees the full bitmap is turned
                                                    // upside down with no cropping.
                                                    Matrix m = new Matrix();
                                                    m.postRotate(lenjoyInfo.getAppRotateAngle());
                                                    Bitmap newbmp = Bitmap.createBitmap(arg2, 0, 0, arg2.getWidth(),
                                                                    arg2.getHeight(), m, true);
                                                    ((ImageView) arg1).setImageBitmap(newbmp);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onLoadingCancelled(String arg0, View arg1)
                                        {
                                        }
                                    });
                }

                if (lenjoyInfo.getUserIconUrl() != null || !"".equals(lenjoyInfo.getUserIconUrl()))
                {
                    imageLoader.displayImage(lenjoyInfo.getUserIconUrl(), holderView.appUserIcon, userIconOptions);
                }
                holderView.appThemeText.setText(lenjoyInfo.getTheme());
                holderView.appDateText.setText(lenjoyInfo.getDate());
                // Like and dislike are exclusive here; a liked entry shows the pressed like icon
                // and the unpressed dislike icon, and the reverse for a disliked one.
                if (lenjoyInfo.isPraise())
                {
                    holderView.appPraiseImg.setImageResource(AR.drawable.praise_down);
                    holderView.appBadPraiseImg.setImageResource(AR.drawable.bad_praise_up);
                    holderView.appPraiseText.setTextColor(Color.parseColor("#2e975d"));
                    holderView.appBadPraiseText.setTextColor(Color.parseColor("#666666"));
                    // A liked entry whose count is still 0 is raised to 1 in the model itself, so
                    // the label shows "1" instead of the zero-count text.
                    if (lenjoyInfo.getPraiseCountInt() == 0)
                    {
                        lenjoyInfo.setPraiseCountInt(1);
                        lenjoyInfo.setPraiseCount(1 + "");
                    }
                }
                else if (lenjoyInfo.isBadPraise())
                {
                    holderView.appBadPraiseImg.setImageResource(AR.drawable.bad_praise_down);
                    holderView.appPraiseImg.setImageResource(AR.drawable.praise_up);
                    holderView.appPraiseText.setTextColor(Color.parseColor("#666666"));
                    holderView.appBadPraiseText.setTextColor(Color.parseColor("#2e975d"));
                    if (lenjoyInfo.getBadCount() == 0)
                    {
                        lenjoyInfo.setBadCount(1);
                    }
                }
                else
                {
                    holderView.appPraiseImg.setImageResource(AR.drawable.praise_up);
                    holderView.appBadPraiseImg.setImageResource(AR.drawable.bad_praise_up);
                    holderView.appPraiseText.setTextColor(Color.parseColor("#666666"));
                    holderView.appBadPraiseText.setTextColor(Color.parseColor("#666666"));
                }
                // A count of zero shows the fixed label text in place of a number; the same rule
                // applies to the dislike and comment counters below.
                if (lenjoyInfo.getPraiseCountInt() != 0)
                {
                    holderView.appPraiseText.setText(lenjoyInfo.getPraiseCountInt() + "");
                }
                else
                {
                    holderView.appPraiseText.setText("赞");
                }
                if (lenjoyInfo.getBadCount() != 0)
                {
                    holderView.appBadPraiseText.setText(lenjoyInfo.getBadCount() + "");
                }
                else
                {
                    holderView.appBadPraiseText.setText("踩");
                }
                if (lenjoyInfo.getCommentCount() != 0)
                {
                    holderView.appCommentText.setText(lenjoyInfo.getCommentCount() + "");
                }
                else
                {
                    holderView.appCommentText.setText("评论");
                }
                // Tags read by the vote listeners: the plain tag is the row position, and the
                // keyed tags point to this panel's icon and counter views.
                holderView.appPraiseLay.setTag(position);
                holderView.appPraiseLay.setTag(AR.id.lenjoy_praise_img, holderView.appPraiseImg);
                holderView.appPraiseLay.setTag(AR.id.lenjoy_praise_text, holderView.appPraiseText);

                holderView.appBadPraiseLay.setTag(position);
                holderView.appBadPraiseLay.setTag(AR.id.lenjoy_bad_praise_img, holderView.appBadPraiseImg);
                holderView.appBadPraiseLay.setTag(AR.id.lenjoy_bad_praise_text, holderView.appBadPraiseText);

                // Tags read by the comment listener: entry id, entry type under the layout key and
                // row position under the image key.
                holderView.appCommentLay.setTag(lenjoyInfo.getId());
                holderView.appCommentLay.setTag(AR.id.lenjoy_comment_lay, lenjoyInfo.getType());
                holderView.appCommentLay.setTag(AR.id.lenjoy_comment_img, position);
                // Returns early, so the shared grid binding below never touches the single-app
                // panel.
                return convertView;
            }
            else
            {
                // Type-0 entries in this layout show the grid, then fall through to the shared
                // binding after the type branches.
                holderView.lenjoyMoreLay.setVisibility(View.VISIBLE);
                holderView.lenjoySingleLay.setVisibility(View.GONE);

            }
        }
        else if (type == 1)
        {
            // Eight-app layout: two grid rows of four cells fill holder indexes 0 to 7, plus the
            // shared footer views.
            if (convertView == null)
            {
                holderView = new HolderView();
                // A separate layout resource; it holds no single-app panel, so the app-prefixed
                // holder fields stay null for these rows.
                convertView = View.inflate(mContext, AR.layout.lenjoy_boutique_item_adapter2,  null);
                holderView.tableRowImageViews[0] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item1_img);
                holderView.tableRowImageViews[1] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item2_img);
                holderView.tableRowImageViews[2] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item3_img);
                holderView.tableRowImageViews[3] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item4_img);
                holderView.tableRowImageViews[4] = (ImageView) convertView.findViewById(AR.id.lenjoy_row2_item1_img);
                holderView.tableRowImageViews[5] = (ImageView) convertView.findViewById(AR.id.lenjoy_row2_item2_img);
                holderView.tableRowImageViews[6] = (ImageView) convertView.findViewById(AR.id.lenjoy_row2_item3_img);
                holderView.tableRowImageViews[7] = (ImageView) convertView.findViewById(AR.id.lenjoy_row2_item4_img);
                holderView.tableRowTextViews[0] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item1_text);
                holderView.tableRowTextViews[1] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item2_text);
                holderView.tableRowTextViews[2] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item3_text);
                holderView.tableRowTextViews[3] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item4_text);
                holderView.tableRowTextViews[4] = (TextView) convertView.findViewById(AR.id.lenjoy_row2_item1_text);
                holderView.tableRowTextViews[5] = (TextView) convertView.findViewById(AR.id.lenjoy_row2_item2_text);
                holderView.tableRowTextViews[6] = (TextView) convertView.findViewById(AR.id.lenjoy_row2_item3_text);
                holderView.tableRowTextViews[7] = (TextView) convertView.findViewById(AR.id.lenjoy_row2_item4_text);
                holderView.tableRowLinearLayouts[0] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item1_lay);
                holderView.tableRowLinearLayouts[1] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item2_lay);
                holderView.tableRowLinearLayouts[2] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item3_lay);
                holderView.tableRowLinearLayouts[3] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item4_lay);
                holderView.tableRowLinearLayouts[4] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row2_item1_lay);
                holderView.tableRowLinearLayouts[5] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row2_item2_lay);
                holderView.tableRowLinearLayouts[6] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row2_item3_lay);
                holderView.tableRowLinearLayouts[7] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row2_item4_lay);
                holderView.itemLay = (RelativeLayout) convertView.findViewById(AR.id.my_lenjoy_item_lay);
                holderView.bottomLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_bottom_lay);
                holderView.lenjoyDate = (TextView) convertView.findViewById(AR.id.my_lenjoy_date);
                holderView.lenjoyTheme = (TextView) convertView.findViewById(AR.id.lenjoy_theme);
                holderView.lenjoyAppsLay = (TableLayout) convertView.findViewById(AR.id.lenjoy_apps_lay);
                holderView.praiseLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_praise_btn_lay);
                holderView.praiseImg = (ImageView) convertView.findViewById(AR.id.lenjoy_praise_img);
                holderView.praiseText = (TextView) convertView.findViewById(AR.id.lenjoy_praise_text);
                holderView.badPraiseLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_bad_praise_lay);
                holderView.badPraiseLay.setOnClickListener(badPraiseBtnClickListener);
                holderView.badPraiseText = (TextView) convertView.findViewById(AR.id.lenjoy_bad_praise_text);
                holderView.badPraiseImg = (ImageView) convertView.findViewById(AR.id.lenjoy_bad_praise_img);
                holderView.commentLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_comment_lay);
                holderView.commentLay.setOnClickListener(commentBtnClickListener);
                holderView.commentText = (TextView) convertView.findViewById(AR.id.lenjoy_comment_text);
                holderView.userIcon = (ImageView) convertView.findViewById(AR.id.lenjoy_user_icon);
                holderView.praiseLay.setOnClickListener(praiseBtnClickListener);

                // Wires all eight cells, matching the eight array slots filled above.
                int imageCount = 8;
                for (int i = 0; i < imageCount; i++)
                {
                    holderView.tableRowLinearLayouts[i].setOnClickListener(appClickListener);
                }
                // Holder saved for reuse, in the same way as for the four-app layout.
                convertView.setTag(holderView);
            }
            else
            {
                holderView = (HolderView) convertView.getTag();
            }
        }
        else
        {
            // Any other type, which can only be 2 here, uses the twelve-app layout with three grid
            // rows filling holder indexes 0 to 11.
            if (convertView == null)
            {
                holderView = new HolderView();
                convertView = View.inflate(mContext, AR.layout.lenjoy_boutique_item_adapter3, null);
                holderView.tableRowImageViews[0] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item1_img);
                holderView.tableRowImageViews[1] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item2_img);
                holderView.tableRowImageViews[2] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item3_img);
                holderView.tableRowImageViews[3] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item4_img);
                holderView.tableRowImageViews[4] = (ImageView) convertView.findViewById(AR.id.lenjoy_row2_item1_img);
                holderView.tableRowImageViews[5] = (ImageView) convertView.findViewById(AR.id.lenjoy_row2_item2_img);
                holderView.tableRowImageViews[6] = (ImageView) convertView.findViewById(AR.id.lenjoy_row2_item3_img);
                holderView.tableRowImageViews[7] = (ImageView) convertView.findViewById(AR.id.lenjoy_row2_item4_img);
                holderView.tableRowImageViews[8] = (ImageView) convertView.findViewById(AR.id.lenjoy_row3_item1_img);
                holderView.tableRowImageViews[9] = (ImageView) convertView.findViewById(AR.id.lenjoy_row3_item2_img);
                holderView.tableRowImageViews[10] = (ImageView) convertView.findViewById(AR.id.lenjoy_row3_item3_img);
                holderView.tableRowImageViews[11] = (ImageView) convertView.findViewById(AR.id.lenjoy_row3_item4_img);
                holderView.tableRowTextViews[0] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item1_text);
                holderView.tableRowTextViews[1] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item2_text);
                holderView.tableRowTextViews[2] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item3_text);
                holderView.tableRowTextViews[3] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item4_text);
                holderView.tableRowTextViews[4] = (TextView) convertView.findViewById(AR.id.lenjoy_row2_item1_text);
                holderView.tableRowTextViews[5] = (TextView) convertView.findViewById(AR.id.lenjoy_row2_item2_text);
                holderView.tableRowTextViews[6] = (TextView) convertView.findViewById(AR.id.lenjoy_row2_item3_text);
                holderView.tableRowTextViews[7] = (TextView) convertView.findViewById(AR.id.lenjoy_row2_item4_text);
                holderView.tableRowTextViews[8] = (TextView) convertView.findViewById(AR.id.lenjoy_row3_item1_text);
                holderView.tableRowTextViews[9] = (TextView) convertView.findViewById(AR.id.lenjoy_row3_item2_text);
                holderView.tableRowTextViews[10] = (TextView) convertView.findViewById(AR.id.lenjoy_row3_item3_text);
                holderView.tableRowTextViews[11] = (TextView) convertView.findViewById(AR.id.lenjoy_row3_item4_text);
                holderView.tableRowLinearLayouts[0] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item1_lay);
                holderView.tableRowLinearLayouts[1] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item2_lay);
                holderView.tableRowLinearLayouts[2] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item3_lay);
                holderView.tableRowLinearLayouts[3] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item4_lay);
                holderView.tableRowLinearLayouts[4] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row2_item1_lay);
                holderView.tableRowLinearLayouts[5] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row2_item2_lay);
                holderView.tableRowLinearLayouts[6] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row2_item3_lay);
                holderView.tableRowLinearLayouts[7] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row2_item4_lay);
                holderView.tableRowLinearLayouts[8] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row3_item1_lay);
                holderView.tableRowLinearLayouts[9] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row3_item2_lay);
                holderView.tableRowLinearLayouts[10] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row3_item3_lay);
                holderView.tableRowLinearLayouts[11] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row3_item4_lay);
                holderView.itemLay = (RelativeLayout) convertView.findViewById(AR.id.my_lenjoy_item_lay);
                holderView.bottomLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_bottom_lay);
                holderView.lenjoyDate = (TextView) convertView.findViewById(AR.id.my_lenjoy_date);
                holderView.lenjoyTheme = (TextView) convertView.findViewById(AR.id.lenjoy_theme);
                holderView.lenjoyAppsLay = (TableLayout) convertView.findViewById(AR.id.lenjoy_apps_lay);
                holderView.praiseLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_praise_btn_lay);
                holderView.praiseImg = (ImageView) convertView.findViewById(AR.id.lenjoy_praise_img);
                holderView.praiseText = (TextView) convertView.findViewById(AR.id.lenjoy_praise_text);
                holderView.badPraiseText = (TextView) convertView.findViewById(AR.id.lenjoy_bad_praise_text);
                holderView.badPraiseLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_bad_praise_lay);
                holderView.badPraiseLay.setOnClickListener(badPraiseBtnClickListener);
                holderView.badPraiseImg = (ImageView) convertView.findViewById(AR.id.lenjoy_bad_praise_img);
                holderView.commentLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_comment_lay);
                holderView.commentLay.setOnClickListener(commentBtnClickListener);
                holderView.commentText = (TextView) convertView.findViewById(AR.id.lenjoy_comment_text);
                holderView.userIcon = (ImageView) convertView.findViewById(AR.id.lenjoy_user_icon);
                holderView.praiseLay.setOnClickListener(praiseBtnClickListener);

                // Wires all twelve cells, which is the full size of the holder arrays.
                int imageCount = 12;
                for (int i = 0; i < imageCount; i++)
                {
                    holderView.tableRowLinearLayouts[i].setOnClickListener(appClickListener);
                }
                convertView.setTag(holderView);
            }
            else
            {
                holderView = (HolderView) convertView.getTag();
            }
        }
        // Shared binding for every grid row, whichever of the three layouts it uses.
        if (lenjoyInfo.getUserIconUrl() != null || !"".equals(lenjoyInfo.getUserIconUrl()))
        {
            imageLoader.displayImage(lenjoyInfo.getUserIconUrl(), holderView.userIcon, userIconOptions);
        }
        // Same vote-state drawing as the single-app panel, applied to the grid footer views.
        if (lenjoyInfo.isPraise())
        {
            holderView.praiseImg.setImageResource(AR.drawable.praise_down);
            holderView.badPraiseImg.setImageResource(AR.drawable.bad_praise_up);
            holderView.praiseText.setTextColor(Color.parseColor("#2e975d"));
            holderView.badPraiseText.setTextColor(Color.parseColor("#666666"));
            // As in the single-app panel, a liked entry with a zero count is raised to 1 in the
            // model so the counter shows a number.
            if (lenjoyInfo.getPraiseCountInt() == 0)
            {
                lenjoyInfo.setPraiseCountInt(1);
                lenjoyInfo.setPraiseCount(1 + "");
            }
        }
        else if (lenjoyInfo.isBadPraise())
        {
            holderView.badPraiseImg.setImageResource(AR.drawable.bad_praise_down);
            holderView.praiseImg.setImageResource(AR.drawable.praise_up);
            holderView.praiseText.setTextColor(Color.parseColor("#666666"));
            holderView.badPraiseText.setTextColor(Color.parseColor("#2e975d"));
            if (lenjoyInfo.getBadCount() == 0)
            {
                lenjoyInfo.setBadCount(1);
            }
        }
        else
        {
            holderView.praiseImg.setImageResource(AR.drawable.praise_up);
            holderView.badPraiseImg.setImageResource(AR.drawable.bad_praise_up);
            holderView.praiseText.setTextColor(Color.parseColor("#666666"));
            holderView.badPraiseText.setTextColor(Color.parseColor("#666666"));
        }
        // Counters show numbers when non-zero and a fixed label otherwise, in the same way as the
        // single-app panel.
        if (lenjoyInfo.getPraiseCountInt() != 0)
        {
            holderView.praiseText.setText(lenjoyInfo.getPraiseCountInt() + "");
        }
        else
        {
            holderView.praiseText.setText("赞");
        }
        if (lenjoyInfo.getBadCount() != 0)
        {
            holderView.badPraiseText.setText(lenjoyInfo.getBadCount() + "");
        }
        else
        {
            holderView.badPraiseText.setText("踩");
        }
        if (lenjoyInfo.getCommentCount() != 0)
        {
            holderView.commentText.setText(lenjoyInfo.getCommentCount() + "");
        }
        else
        {
            holderView.commentText.setText("评论");
        }
        // Fills one cell per shared app in list order. The layout type guarantees enough cells for
        // up to twelve apps; a longer list would index past the twelve-slot arrays.
        for (int i = 0; i < lenjoyInfo.getShareAppInfos().size(); i++)
        {
            AppInfo appInfo = lenjoyInfo.getShareAppInfos().get(i);
            imageLoader.displayImage(appInfo.getIconUrl(), holderView.tableRowImageViews[i],
                            appIconOptions);
            // The selector background is reapplied on each bind, so every filled cell gets it
            // whether the row is new or recycled.
            holderView.tableRowLinearLayouts[i].setBackgroundResource(AR.drawable.lenjoy_app_item_selector);
            holderView.tableRowTextViews[i].setText(appInfo.getName());
            // Set visible explicitly, because a recycled row may have had this cell hidden by the
            // loop below for an entry with fewer apps.
            holderView.tableRowLinearLayouts[i].setVisibility(View.VISIBLE);
            // The AppInfo tag is what the app click listener opens.
            holderView.tableRowLinearLayouts[i].setTag(appInfo);
        }

        // Number of unused cells: layout capacity minus app count. For example, 3 apps in the
        // four-cell layout leave 1, and 6 apps in the eight-cell layout leave 2.
        int addImageCount = 0;
        if (type == 0)
        {
            addImageCount = 4 - lenjoyInfo.getShareAppInfos().size();
        }
        else if (type == 1)
        {
            addImageCount = 8 - lenjoyInfo.getShareAppInfos().size();
        }
        else
        {
            addImageCount = 12 - lenjoyInfo.getShareAppInfos().size();
        }
        // Hides the unused cells from the last slot backwards. Continuing the examples, 1 unused
        // cell hides index 3, and 2 unused cells hide indexes 7 and 6.
        for (int i = 0; i < addImageCount; i++)
        {
            if (type == 0)
            {
                // INVISIBLE rather than GONE keeps the hidden cells' space, so the visible cells
                // keep their grid positions.
                holderView.tableRowLinearLayouts[3 - i].setVisibility(View.INVISIBLE);
            }
            else if (type == 1)
            {
                holderView.tableRowLinearLayouts[7 - i].setVisibility(View.INVISIBLE);
            }
            else
            {
                holderView.tableRowLinearLayouts[11 - i].setVisibility(View.INVISIBLE);
            }
        }
        // The title prefers the list title and falls back to the theme when the list title is the
        // empty string.
        holderView.lenjoyDate.setText(lenjoyInfo.getDate());
        if (!"".equals(lenjoyInfo.getListTitle()))
        {
            holderView.lenjoyTheme.setText(lenjoyInfo.getListTitle());
        }
        else
        {
            holderView.lenjoyTheme.setText(lenjoyInfo.getTheme());
        }
        // Plain and keyed tags for the vote listeners, reset on every bind so a recycled row
        // reports its current position and views.
        holderView.praiseLay.setTag(position);
        holderView.praiseLay.setTag(AR.id.lenjoy_praise_img, holderView.praiseImg);
        holderView.praiseLay.setTag(AR.id.lenjoy_praise_text, holderView.praiseText);

        holderView.badPraiseLay.setTag(position);
        holderView.badPraiseLay.setTag(AR.id.lenjoy_bad_praise_img, holderView.badPraiseImg);
        holderView.badPraiseLay.setTag(AR.id.lenjoy_bad_praise_text, holderView.badPraiseText);

        // Comment listener tags: the id selects the entry, the type chooses the detail screen and
        // the position is recorded in the tracking data.
        holderView.commentLay.setTag(lenjoyInfo.getId());
        holderView.commentLay.setTag(AR.id.lenjoy_comment_lay, lenjoyInfo.getType());
        holderView.commentLay.setTag(AR.id.lenjoy_comment_img, position);
        return convertView;
    }

    /**
     * Per-row cache of child views, stored as the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    class HolderView
    {
        /**
         * Twelve slots, the size of the largest grid. The four-cell and eight-cell layouts leave
         * the upper slots null, and getView never reaches them for those types.
         */
        ImageView[] tableRowImageViews = new ImageView[12];
        TextView[] tableRowTextViews = new TextView[12];
        LinearLayout[] tableRowLinearLayouts = new LinearLayout[12];

        /**
         * Set only for rows inflated from the four-app layout, where getView switches between the
         * grid and the single-app panel.
         */
        RelativeLayout lenjoyMoreLay;
        RelativeLayout lenjoySingleLay;

        /**
         * The fields from here to appUserIcon belong to the single-app panel and are filled only
         * in the four-app layout.
         */
        ImageView appIcon;
        TextView appName;
        ImageView appCoverImg;
        TextView appThemeText;
        TextView appDateText;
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
        /**
         * The fields from here on are looked up in all three layouts and used by the shared grid
         * binding.
         */
        RelativeLayout itemLay;
        LinearLayout bottomLay;
        TextView lenjoyDate;
        TextView lenjoyTheme;
        TableLayout lenjoyAppsLay;
        ImageView userIcon;
        LinearLayout praiseLay;
        ImageView praiseImg;
        TextView praiseText;
        LinearLayout badPraiseLay;
        ImageView badPraiseImg;
        TextView badPraiseText;
        LinearLayout commentLay;
        TextView commentText;
    }
}

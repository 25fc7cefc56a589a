/*
 * Backs a ListView of installed apps that have updates, drawing each row from the caller's AppInfo
 * list and the download state that the inherited manager reports for the row's package. getView
 * inflates a row or reuses one, hands the holder to addToViewHolder under the app's package name,
 * and then fills it through setDownloadData. A click on a row expands or collapses its menu and
 * full update notes, and lastHolderView tracks the row to collapse next. The ignore button cancels
 * the app's download unless it is installing, saves the app as not prompted, removes it from the
 * list, and tells the handler and the rest of the app. Both getView and the click listeners work
 * from the position and AppInfo stored on each holder and in view tags.
 */
package com.obtatec.aora.market.gui.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.download.AppStateConstants;
import com.obtatec.aora.market.gui.download.DownloadBaseAdapter;
import com.obtatec.aora.market.gui.download.DownloadOnClickListener;
import com.obtatec.aora.market.gui.download.DownloadViewHolder;
import com.obtatec.aora.market.gui.download.view.DownloadNewButton;
import com.obtatec.aora.market.module.AppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UpdateListAdapter extends DownloadBaseAdapter<UpdateListAdapter.HolderView> {
    private LayoutInflater mInflater;
    /**
     * Holds a new, empty list after each call to getHoldersList, which replaces it every time.
     */
    public List<HolderView> holdersList = null;
    private List<AppInfo> appInfos;
    private Handler handler;
    private String action;
    /**
     * Index of the row last ignored; setDownloadData collapses the row bound at this index and
     * resets it to 0, so while it rests at 0 the first row is collapsed on every bind.
     */
    private int ignorePostion = 0;
    private ListView listView;

    private String cachePath;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private MarketPreferences preferences;

    protected static final String TAG = "ExtendUpdateListViewAdapter";
    private com.obtatec.aora.market.control.SoftwareManager softwareManager;

    /**
     * Keeps a reference to the caller's list rather than a copy, so removals made by the ignore
     * button also change the caller's list; the cache directory path is kept to build icon file
     * URLs.
     */
    public UpdateListAdapter(final Context context, final ListView listView, final List<AppInfo> appInfos, final Handler handler, final String action) {
        super(context);
        this.listView = listView;
        mInflater = LayoutInflater.from(context);
        softwareManager = SoftwareManager.getInstace();
        this.appInfos = appInfos;
        this.handler = handler;
        this.action = action;
        cachePath = context.getCacheDir().getPath();
        imageLoader = ImageLoader.getInstance();
        options = getImageLoaderOption();
        preferences = MarketPreferences.getInstance(context);
        setUpdateProgress(true);
    }

    /**
     * Shows the default stub drawable while an icon loads and keeps decoded icons in memory.
     */
    private DisplayImageOptions getImageLoaderOption() {
        return new DisplayImageOptions.Builder().showStubImage(AR.drawable.cp_defaulf).cacheInMemory().build();
    }

    @Override
    public int getCount() {

        return appInfos.size();
    }

    /**
     * Each call builds a new list and stores it in holdersList, so any holders that were in the
     * old list are no longer referenced from this field.
     */
    @Override
    protected List<HolderView> getHoldersList() {
        holdersList = new ArrayList<HolderView>();
        return holdersList;
    }

    @Override
    public Object getItem(final int position) {
        return appInfos.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions, so after an ignore removes an entry every later row's id shifts down
        // by one.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        HolderView holderView = null;
        View view = convertView;
        // Listeners are attached only when a row is first inflated; they read their target from
        // tags that setDownloadData rewrites on every bind, so recycled rows stay correct.
        if (view == null) {
            view = mInflater.inflate(AR.layout.update_list_adapter, null);
            holderView = new HolderView(view);
            view.setTag(holderView);
            view.setOnClickListener(convertViewOnClickListener);

            holderView.ignore_btn.setOnClickListener(ignoreOnClickListener);
            holderView.app_details_btn.setOnClickListener(appDetailsOnClickListener);

        } else {
            holderView = (HolderView) view.getTag();
        }
        // A recycled holder gets the current app and position before binding; queryDownload
        // returns the download for that package, or null when there is none, and setDownloadData
        // handles both cases.
        holderView.appInfo = (AppInfo) getItem(position);
        holderView.position = position;
        addToViewHolder(appInfos.get(position).getPackageName(), holderView);
        setDownloadData(holderView, manager.queryDownload(holderView.appInfo.getPackageName()));

        return view;
    }

    /**
     * Holder of the most recently clicked row; because holders are recycled, it may show a
     * different app by the time the next click collapses it.
     */
    private HolderView lastHolderView = null;

    private OnClickListener convertViewOnClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            int resId = AR.drawable.update_more_infos_btn;
            HolderView holderView = (HolderView) v.getTag();
            // The position comes from the ignore button's tag, which setDownloadData sets to the
            // row's current position.
            final int position = (Integer) holderView.ignore_btn.getTag();
            DLog.i(TAG, "onClick# position=" + position);

            // When another row is clicked, the earlier one is collapsed to one line and its expand
            // arrow is put back; setBounds is needed because setCompoundDrawables draws a drawable
            // only at the bounds it already has.
            if (lastHolderView != null && holderView != lastHolderView) {
                lastHolderView.menu_lay.setVisibility(View.GONE);
                lastHolderView.new_update_infos.setSingleLine(true);
                lastHolderView.new_update_infos.setMaxLines(1);
                Drawable drawable = context.getResources().getDrawable(resId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                lastHolderView.new_update_infos.setCompoundDrawables(null, null, drawable, null);
            }
            // Toggles this row: an expanded row collapses the same way, and a collapsed row shows
            // its menu and up to 200 lines of notes without the arrow.
            if (holderView.menu_lay.getVisibility() == View.VISIBLE) {
                holderView.menu_lay.setVisibility(View.GONE);
                holderView.new_update_infos.setSingleLine(true);
                holderView.new_update_infos.setMaxLines(1);
                Drawable drawable = context.getResources().getDrawable(resId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holderView.new_update_infos.setCompoundDrawables(null, null, drawable, null);
            } else {
                holderView.menu_lay.setVisibility(View.VISIBLE);
                holderView.new_update_infos.setSingleLine(false);
                holderView.new_update_infos.setMaxLines(200);
                holderView.new_update_infos.setCompoundDrawables(null, null, null, null);
            }

            lastHolderView = holderView;
            int firstPosition = listView.getFirstVisiblePosition();
            final int lastPosition = listView.getLastVisiblePosition();

            // If the clicked row is the first visible one, the list scrolls to it so its top is
            // shown; for the last visible row the scroll is posted so it runs after this click is
            // handled, once the row has grown, so the expanded part comes into view.
            if (position == firstPosition) {
                listView.smoothScrollToPosition(firstPosition);
            } else if (position == lastPosition) {
                listView.post(new Runnable() {

                    @Override
                    public void run() {
                        listView.smoothScrollToPosition(lastPosition);
                    }
                });
            }
        }
    };

    private OnClickListener ignoreOnClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            // The ignored index is kept in ignorePostion so that the row next bound at that index
            // starts collapsed.
            final int position = (Integer) v.getTag();
            ignorePostion = position;
            AppInfo appInfo = (AppInfo) appInfos.get(position);
            DownloadInfo downloadInfo = manager.queryDownload(appInfo.getPackageName());
            if (downloadInfo != null) {
                MarketPreferences preferences = MarketPreferences.getInstance(context);
                // A download in state 3 whose package is still installing is left alone; any other
                // download is deleted, with the stored preference deciding the boolean passed to
                // deleteDownload.
                if (downloadInfo.getState() == 3 && softwareManager.isInstalling(downloadInfo.getPackageName())) {
                    DLog.v("UpdateTrace", "安装中，不能取消");
                } else {
                    manager.deleteDownload(downloadInfo, preferences.getDeleteDownloadPackage().booleanValue());
                    DLog.v("UpdateTrace", "downloadmanager delete 用户点击取消下载任务" + downloadInfo.getName() + " " + downloadInfo.getPackageName());
                }
            }

            // The app is saved as not prompted before the update count is read, so the count
            // stored in preferences already excludes it; the entry is then removed by index and
            // the list redrawn.
            appInfo.setPromptUpgreade(false);
            softwareManager.updateAppInfoToDatabase(appInfo);
            preferences.setUpdateCount(softwareManager.getUpdateSoftwaresCount());
            appInfos.remove(position);
            notifyDataSetChanged();
            // The handler gets message 3628 and a broadcast announces the ignore to other
            // components.
            handler.sendEmptyMessage(3628);
            Intent intent = new Intent("com.obtatec.aora.market.action.ACTION_SOFTWARE_IGNORE");
            context.sendBroadcast(intent);
        }

    };

    private OnClickListener appDetailsOnClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            // The details button's tag holds the row's AppInfo, set in setDownloadData.
            AppInfo appInfo = (AppInfo) v.getTag();
            IntroductionDetailActivity.startIntroductionActivity(context, appInfo, null);
        }
    };

    @Override
    protected void setDownloadData(final HolderView holderView, final DownloadInfo downloadInfo) {

        // With a download, the progress area replaces the info area, and getProgressBarColor
        // decides which of the two bars shows the percent; at 100 percent the text shows only the
        // total size, otherwise downloaded/total.
        if (downloadInfo != null) {
            if (AppStateConstants.getProgressBarColor(downloadInfo.getState())) {
                holderView.progressLay.setVisibility(View.VISIBLE);
                holderView.infomationLay.setVisibility(View.GONE);
                holderView.present.setVisibility(View.VISIBLE);
                holderView.present_stop.setVisibility(View.GONE);
                holderView.present.setProgress(downloadInfo.getPercent());

            } else {
                holderView.progressLay.setVisibility(View.VISIBLE);
                holderView.infomationLay.setVisibility(View.GONE);
                holderView.present_stop.setVisibility(View.VISIBLE);
                holderView.present.setVisibility(View.GONE);
                holderView.present_stop.setProgress(downloadInfo.getPercent());
            }
            if (downloadInfo.getPercent() != 100) {
                holderView.downloadSize.setText(downloadInfo.getFormatDownloadSize() + "/" + downloadInfo.getFormatSize());
            } else {

                holderView.downloadSize.setText("大小：" + downloadInfo.getFormatSize());
            }

        } else {
            // Without a download, only the info area shows and both bars are hidden.
            holderView.infomationLay.setVisibility(View.VISIBLE);
            holderView.progressLay.setVisibility(View.GONE);
            holderView.present.setVisibility(View.GONE);
            holderView.present_stop.setVisibility(View.GONE);

        }

        // The first row has no divider above it.
        if (holderView.position == 0) {
            holderView.splitLine.setVisibility(View.GONE);
        } else {
            holderView.splitLine.setVisibility(View.VISIBLE);
        }

        if (ignorePostion == holderView.position) {

            holderView.menu_lay.setVisibility(View.GONE);
            holderView.new_update_infos.setSingleLine(true);
            holderView.new_update_infos.setMaxLines(1);
            Drawable drawable = context.getResources().getDrawable(AR.drawable.update_more_infos_btn);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holderView.new_update_infos.setCompoundDrawables(null, null, drawable, null);

            ignorePostion = 0;
        }

        String imgUrl = "file://" + cachePath + "/apkImageIcon/" + holderView.appInfo.getPackageName()
                        + "_" + holderView.appInfo.getCurVersionCode() + ".png";
        imageLoader.displayImage(imgUrl, holderView.icon, options);

        holderView.name.setText(holderView.appInfo.getName());
        holderView.version_name.setText(holderView.appInfo.getCurVersionName());// 设置旧版本号
        holderView.update_version_name.setText(holderView.appInfo.getUpdateVersionName());// 设置新版本号
        // For a difference upgrade, the update package size and the saver icon are shown; the
        // strike-through flags (0x10 strike-through, 0x1 anti-alias) set just below replace the
        // view's paint flags whether or not it is visible.
        if (holderView.appInfo.isDifferenceUpgrade()) {
            holderView.old_size.setText(StringUtil.getFormatSize(holderView.appInfo.getUpdateApkSize()));
            holderView.old_size.setVisibility(View.VISIBLE);
            holderView.spareImg.setVisibility(View.VISIBLE);
        } else {
            holderView.old_size.setVisibility(View.GONE);
            holderView.spareImg.setVisibility(View.GONE);
        }
        // 划线
        holderView.old_size.getPaint().setFlags(0x10 | 0x1);
        // 设置新版本文件大小
        holderView.size.setText(holderView.appInfo.getUpdateSoftSizeFormatString());// 设置占用空间
        // getUpdatePercent is inserted as a string before the text that says that share of users
        // chose to update.
        holderView.update_percent.setText(String.format("%s的人选择更新了", holderView.appInfo.getUpdatePercent()));// 设置更新用户数
        // Notes that are empty or only whitespace are replaced by a placeholder; otherwise the
        // untrimmed text is shown.
        if (holderView.appInfo.getNewUpdateInfos().trim().length() != 0) {
            holderView.new_update_infos.setText(holderView.appInfo.getNewUpdateInfos());// 添加更新内容
        } else {
            holderView.new_update_infos.setText("无更新特性说明");
        }
        // The update button gets the package name and this holder's listener, and the listener
        // first gets the app with a null download and then the current download.
        holderView.update_btn.setInfo(holderView.appInfo.getPackageName());
        holderView.update_btn.setOnClickListener(holderView.listener);
        holderView.listener.setDownloadListenerInfo(holderView.appInfo, null);
        // These tags are what the shared ignore and details listeners read, so they must be
        // rewritten on each bind of a recycled row.
        holderView.ignore_btn.setTag(Integer.valueOf(holderView.position));
        holderView.app_details_btn.setTag(holderView.appInfo);
        holderView.update_btn.setInfo(holderView.appInfo.getPackageName());
        holderView.listener.setDownloadListenerInfo(downloadInfo);

    }

    /**
     * Looks up all child views once from baseView when the row is inflated, so binding a recycled
     * row needs no further view lookups.
     */
    public class HolderView extends DownloadViewHolder {
        public HolderView(final View view) {
            super(view);
            init();
        }

        /**
         * List index this holder was last bound to; 0 marks the first row.
         */
        int position;
        ImageView icon;
        TextView name;
        public TextView downloadSize;
        TextView version_name;
        TextView update_version_name;
        ImageView spareImg;// 省流量图标

        TextView size;
        TextView old_size;
        DownloadNewButton update_btn;
        LinearLayout infomationLay;
        LinearLayout progressLay;
        RelativeLayout menu_lay;
        TextView ignore_btn;
        TextView app_details_btn;
        AppInfo appInfo;
        public DownloadOnClickListener listener;
        View splitLine;
        TextView update_percent;
        TextView new_update_infos;
        public ProgressBar present;
        public ProgressBar present_stop;

        public void init() {
            spareImg = (ImageView) baseView.findViewById(AR.id.spare_flow_img);
            infomationLay = (LinearLayout) baseView.findViewById(AR.id.software_information_lay);
            progressLay = (LinearLayout) baseView.findViewById(AR.id.progressBar_rel);
            icon = (ImageView) baseView.findViewById(AR.id.extend_list_icon);
            name = (TextView) baseView.findViewById(AR.id.software_name);
            version_name = (TextView) baseView.findViewById(AR.id.software_version_name);
            update_version_name = (TextView) baseView.findViewById(AR.id.software_update_version_name);
            size = (TextView) baseView.findViewById(AR.id.software_size);
            old_size = (TextView) baseView.findViewById(AR.id.old_software_size);
            update_btn = (DownloadNewButton) baseView.findViewById(AR.id.soft_list_update_button);
            menu_lay = (RelativeLayout) baseView.findViewById(AR.id.menu_lay);
            ignore_btn = (TextView) baseView.findViewById(AR.id.ignore_btn);
            app_details_btn = (TextView) baseView.findViewById(AR.id.details_btn);

            // Each holder owns its own download listener, built with the adapter's context, which
            // setDownloadData attaches to update_btn and fills on every bind.
            listener = new DownloadOnClickListener(context);
            present = (ProgressBar) baseView.findViewById(AR.id.downloadPresent);
            present_stop = (ProgressBar) baseView.findViewById(AR.id.downloadPresent_stop);
            downloadSize = (TextView) baseView.findViewById(AR.id.downloadManager_packageSize);
            update_percent = (TextView) baseView.findViewById(AR.id.update_precent_textview);
            new_update_infos = (TextView) baseView.findViewById(AR.id.update_infos_textview);
            splitLine = baseView.findViewById(AR.id.update_list_adapter_split_line);
        }
    }
}

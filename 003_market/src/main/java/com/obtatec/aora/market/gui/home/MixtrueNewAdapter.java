/*
 * Backs an expandable home list in which each group is one MixtrueInfo entry and the group view is
 * only a coloured spacer. What a group's children look like depends on the entry's mix type: type
 * 0 expands into one app row per AppInfo with a download button, types 1 and 7 show a banner with
 * an embedded AppLayout, type 2 shows an event card for its first app, and types 4 to 6 show a
 * title and image tile. Every click clones the shared DataCollectInfo template, stamps the child
 * position and a type code on the clone, and then starts an activity or opens a link. Only app
 * rows are recycled through AppHolder and handed to addToViewHolder with their package name, so
 * setDownloadData can later refresh their buttons.
 */
package com.obtatec.aora.market.gui.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.download.DownloadExpandableBaseAdapter;
import com.obtatec.aora.market.gui.download.DownloadOnClickListener;
import com.obtatec.aora.market.gui.download.DownloadViewHolder;
import com.obtatec.aora.market.gui.download.view.DownloadProgress;
import com.obtatec.aora.market.gui.download.view.DownloadProgressButton;
import com.obtatec.aora.market.gui.exercise.ExerciseDetailsActivity;
import com.obtatec.aora.market.gui.home.view.AppLayout;
import com.obtatec.aora.market.gui.main.MainNewActivity;
import com.obtatec.aora.market.gui.special.ExerciseInfomationActivity;
import com.obtatec.aora.market.gui.special.SpecialInfomationActivity;
import com.obtatec.aora.market.gui.special.SuperSpecialActivity;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.EvaluatInfo;
import com.obtatec.aora.market.module.MixtrueInfo;
import com.obtatec.aora.market.util.BannerstartUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 新首页,混合适配器
 */
public class MixtrueNewAdapter extends
        DownloadExpandableBaseAdapter<MixtrueNewAdapter.AppHolder> {
    /**
     * Group entries, held by the reference given to the constructor or setMixinfos, not a copy;
     * group and child lookups index straight into it.
     */
    private ArrayList<MixtrueInfo> mixinfos;
    /**
     * These four fields keep only the holder built most recently for each kind of row, so they
     * point at whichever view was bound last.
     */
    private AppHolder appholder = null;
    private SpecialHolder specialholder = null;
    private EventHolder eventholder = null;
    private Holder ortherholder = null;
    /**
     * Replaced with a fresh empty list on every getHoldersList call.
     */
    private List<MixtrueNewAdapter.AppHolder> holdersList;
    /**
     * Template for data-collection records; clicks and download listeners get clones of it, except
     * where the whole template is passed on as is.
     */
    private DataCollectInfo datainfo = null;

    /**
     * datainfo must not be null, and it is changed in place (model "2", type "1"), so the caller's
     * object sees these values too.
     */
    public MixtrueNewAdapter(Context context,
            ArrayList<MixtrueInfo> appinfoList, DataCollectInfo datainfo) {
        super(context);
        this.datainfo = datainfo;
        this.datainfo.setModel("2");
        this.datainfo.setType("1");

        this.mixinfos = appinfoList;

        setUpdateProgress(true);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the group's whole child list no matter which childPosition is asked for.
        return mixinfos.get(groupPosition).getMixInfos();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions within their group; hasStableIds relies on this.
        return childPosition;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getChildView(int groupposition, final int childpostion,
            boolean isLastChild, View convertView, ViewGroup parent) {
        View childView = convertView;
        int defualtApp = AR.drawable.cp_defaulf;
        int defualtbanner = AR.drawable.ad_default_banner;
        final MixtrueInfo mixinfo = mixinfos.get(groupposition);
        switch (mixinfo.getMixType()) {
        // app list
        case 0: {
            // Only app rows set a tag, so a recycled view from any other row type has a null tag
            // and a fresh app layout is inflated instead of being cast wrongly.
            if (childView == null || childView.getTag() == null) {
                childView = LayoutInflater.from(context).inflate(
                        AR.layout.mixtrue_childapp_layout, null);
                appholder = new AppHolder(childView);
                childView.setTag(appholder);
            } else {
                appholder = (AppHolder) childView.getTag();
            }
            ArrayList<AppInfo> appinfos = (ArrayList<AppInfo>) mixinfo
                    .getMixInfos();
            final AppInfo appinfo = appinfos.get(childpostion);
            // Links this holder to the app's package so download progress updates for that package
            // reach this row.
            addToViewHolder(appinfo.getPackageName(), appholder);
            // The icon flag is used directly as a background drawable resource id; 0 means no
            // badge.
            if (appinfo.getIconFlag() != 0) {
                appholder.gionneesign.setVisibility(View.VISIBLE);
                appholder.gionneesign.setBackgroundResource(appinfo
                        .getIconFlag());

            } else {
                appholder.gionneesign.setVisibility(View.GONE);
            }

            imageLoader.displayImage(appinfo.getIconUrl(), appholder.icon,
                    getImageLoaderOptions(defualtApp));

            // The points badge shows only for a positive integral value.
            if (appinfo.getIntegral() > 0) {
                appholder.integral.setVisibility(View.VISIBLE);
            } else {
                appholder.integral.setVisibility(View.GONE);
            }

            appholder.name.setText(appinfo.getName());
            // The suffix reads "people downloaded", so a region value of 1200 shows as "1200人下载".
            appholder.downloadRegion.setText(appinfo.getDownload_region()
                    + "人下载");
            appholder.size.setText(appinfo.getSize());
            appholder.intro.setText(appinfo.getRecommendDes());
            // A non-zero third-level classify id shows that level's name; otherwise the general
            // classify name is used.
            if (appinfo.getClassifyThreeId() != 0) {
                appholder.three.setText(appinfo.getClassifyThreeName());
            } else {
                appholder.three.setText(appinfo.getClassifyName());
            }

            // The position goes on a clone, so the shared template never keeps one row's position
            // for the next row.
            DataCollectInfo info2 = datainfo.clone();
            info2.setPosition(childpostion + "");
            appholder.downloadbtn.setInfo(appinfo.getPackageName());
            appholder.listener.setDownloadListenerInfo(appinfo, info2);
            // The divider is hidden under the last app of the group; with 3 apps, rows 0 and 1
            // show it and row 2 does not.
            if (childpostion != appinfos.size() - 1) {
                appholder.line.setVisibility(View.VISIBLE);
            } else {
                appholder.line.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind so they capture this row's appinfo and
            // position, not those of the row the view was recycled from.
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataCollectInfo info = datainfo.clone();
                    info.setPosition(childpostion + "");
                    info.setType("1");

                    IntroductionDetailActivity.startIntroductionActivity(
                            context, appinfo, info);
                }
            });

            appholder.three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    BannerstartUtil.startClassify(context, appinfo,
                            datainfo.clone());

                }
            });
            break;
        }

        // special / super special
        case 1:
        // Types 1 and 7 share one layout; the click handler chooses the target activity by type.
        case 7: {
            childView = LayoutInflater.from(context).inflate(
                    AR.layout.mixtrue_childspecial_layout, null);
            specialholder = new SpecialHolder();
            specialholder.title = (TextView) childView
                    .findViewById(AR.id.mix_special_title);
            specialholder.img = (ImageView) childView
                    .findViewById(AR.id.mix_special_icon);
            specialholder.special = (AppLayout) childView
                    .findViewById(AR.id.mix_special);

            specialholder.title.setText(mixinfo.getMixTitle());
            imageLoader.displayImage(mixinfo.getMixContent(),
                    specialholder.img, getImageLoaderOptions(defualtbanner));

            // mixThum serves as the special's id here, and the same value is sent as "specialId"
            // or "vid" on click.
            specialholder.special.setvid(mixinfo.getMixThum());
            // The AppLayout receives the shared template itself, not a clone.
            specialholder.special.setAppData(mixinfo.getMixInfos(), datainfo,
                    MainNewActivity.mainviewpage);

            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DataCollectInfo info = datainfo.clone();
                    info.setPosition(childpostion + "");
                    // The action is cleared so this record does not carry one from the template.
                    info.setAction("");

                    // Type 1 opens the special page with type code "2"; type 7 opens the super
                    // special page with mixSuper as its URL and type code "9".
                    if (mixinfo.getMixType() == 1) {
                        info.setType("2");

                        Intent mIntent = new Intent();
                        mIntent.putExtra("specialId", mixinfo.getMixThum());
                        mIntent.putExtra("DATACOLLECT_INFO", info);
                        mIntent.setClass(context, SpecialInfomationActivity.class);
                        context.startActivity(mIntent);

                    } else {
                        info.setType("9");

                        Intent mIntent2 = new Intent(context,
                                SuperSpecialActivity.class);
                        mIntent2.putExtra("skipUrl",
                                mixinfo.getMixSuper());
                        mIntent2.putExtra("vid",
                                mixinfo.getMixThum());
                        mIntent2.putExtra("NAME", mixinfo.getMixTitle());
                        mIntent2.putExtra("DATACOLLECT_INFO", info);
                        context.startActivity(mIntent2);

                    }

                }
            });

            break;
        }
        // event
        case 2: {
            childView = LayoutInflater.from(context).inflate(
                    AR.layout.mixtrue_childevent_layout, null);
            eventholder = new EventHolder();
            eventholder.title = (TextView) childView
                    .findViewById(AR.id.mix_event_title);
            eventholder.img = (ImageView) childView
                    .findViewById(AR.id.mix_event_image);
            eventholder.icon = (ImageView) childView
                    .findViewById(AR.id.mix_event_icon);
            eventholder.name = (TextView) childView
                    .findViewById(AR.id.mix_event_name);
            eventholder.downloadbtn = (DownloadProgressButton) childView
                    .findViewById(AR.id.mix_event_button);

            ArrayList<AppInfo> appinfos2 = (ArrayList<AppInfo>) mixinfo
                    .getMixInfos();
            // The event card shows only the first app, so an empty list throws
            // IndexOutOfBoundsException here.
            AppInfo info = appinfos2.get(0);
            imageLoader.displayImage(mixinfo.getMixThum(), eventholder.img,
                    getImageLoaderOptions(defualtbanner));
            imageLoader.displayImage(info.getIconUrl(), eventholder.icon,
                    getImageLoaderOptions(defualtApp));
            eventholder.name.setText(info.getName());
            eventholder.title.setText(mixinfo.getMixTitle());

            eventholder.downloadbtn.setInfo(info.getPackageName());
            eventholder.downloadbtn.setVid(info.getvId() + "");
            eventholder.downloadbtn.setAppInfo(info, datainfo);

            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This local shadows the outer AppInfo named info inside the listener.
                    DataCollectInfo info = datainfo.clone();
                    info.setPosition(childpostion + "");
                    info.setType("5");

                    // Builds the evaluation page data from the entry and its first app before the
                    // event detail page opens.
                    EvaluatInfo evaluatinfo = getEvaluaInfo(mixinfo);
                    ExerciseDetailsActivity.startExerciseDetailsActivity(
                    context, evaluatinfo, info);
                }
            });
            break;
        }

        // information / app by soft id / web link
        case 4:
        case 5:
        // mixThum means something different for each type: a page URL for 4, a soft id for 5, and
        // a URI for 6.
        case 6: {

            childView = LayoutInflater.from(context).inflate(
                    AR.layout.mixtrue_childorther_layout, null);
            ortherholder = new Holder();
            ortherholder.title = (TextView) childView
                    .findViewById(AR.id.mix_orther_title);
            ortherholder.img = (ImageView) childView
                    .findViewById(AR.id.mix_orther_icon);

            ortherholder.title.setText(mixinfo.getMixTitle());
            imageLoader.displayImage(mixinfo.getMixContent(), ortherholder.img,
                    getImageLoaderOptions(defualtbanner));

            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataCollectInfo info = datainfo.clone();
                    info.setPosition(childpostion + "");

                    // Type 4 sends mixThum as the page URL and mixId as "vid", with type code "7".
                    if (mixinfo.getMixType() == 4) {
                        info.setType("7");

                        Intent mIntent4 = new Intent(context,
                                ExerciseInfomationActivity.class);
                        mIntent4.putExtra("skipUrl",
                                mixinfo.getMixThum());
                        mIntent4.putExtra("vid",
                                mixinfo.getMixId());
                        mIntent4.putExtra(
                                "NAME",
                                mixinfo.getMixTitle());
                        mIntent4.putExtra("DATACOLLECT_INFO", info);
                        context.startActivity(mIntent4);
                    } else if (mixinfo.getMixType() == 5) {
                        // Type 5 opens the app detail page by soft id, recorded under the same
                        // type code "1" as an app row.
                        info.setType("1");

                        IntroductionDetailActivity
                                .startIntroductionActivityForSoftId(context,
                                        mixinfo.getMixThum(), info);

                    } else if (mixinfo.getMixType() == 6) {
                        // If no activity handles the URI, the exception is logged and
                        // the record below is still added.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(mixinfo.getMixThum()));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            DLog.d("dev_a", e.toString());
                        }

                        DataCollectManager.addRecord(info,
                                "vid",
                                mixinfo.getMixId());
                    }
                }
            });

            break;
        }

        }

        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        MixtrueInfo minfo = mixinfos.get(groupPosition);
        if (minfo.getMixType() == 0) {
            return minfo.getMixInfos().size();
        }
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mixinfos.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mixinfos.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        int dip = (int) context.getResources().getDimension(AR.dimen.dip10);
        // consecutive app lists are separated by a thinner divider
        if (groupPosition != 0
                && mixinfos.get(groupPosition).getMixType() == 0
                && mixinfos.get(groupPosition - 1).getMixType() == 0) {
            DLog.d("dev_a", "同为app列表不分开");
            dip = (int) context.getResources().getDimension(AR.dimen.dip1);

        }
        View view = new View(context);
        view.setBackgroundResource(AR.color.main_bg1);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dip));

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they hold steady only while mixinfos is not reordered.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves selectable, but clicks are handled by listeners on each row
        // view.
        return true;
    }

    /**
     * Maps an event entry to EvaluatInfo: the icon comes from mixThum, the skip URL from
     * mixContent, and all app fields from the first AppInfo. Integer.parseInt throws
     * NumberFormatException when the soft id is not numeric.
     */
    protected EvaluatInfo getEvaluaInfo(MixtrueInfo mixinfo) {
        EvaluatInfo eva = new EvaluatInfo();
        eva.setIconUrl(mixinfo.getMixThum());
        eva.setSkipUrl(mixinfo.getMixContent());
        eva.setName(mixinfo.getMixTitle());

        AppInfo appinfo = (AppInfo) mixinfo.getMixInfos().get(0);

        eva.setId(appinfo.getvId());
        eva.setAppId(Integer.parseInt(appinfo.getSoftId()));
        eva.setAppName(appinfo.getName());
        eva.setAppPackageName(appinfo.getPackageName());
        eva.setAppIconUrl(appinfo.getIconUrl());
        eva.setAppSize(appinfo.getSize());
        eva.setAppDownloadCount(appinfo.getDownload_region());
        eva.setAppDownloadUrl(appinfo.getDownloadUrl());
        eva.setAppDownloadUrl(appinfo.getDownloadUrl());
        eva.setAppLongSize(appinfo.getUpdateApkSize());
        eva.setAppVersionName(appinfo.getUpdateVersionName());
        return eva;

    }

    /**
     * Holds the app-row views, looked up once per inflated layout. Its listener is attached to the
     * inner button once and later given new app info on each bind.
     */
    class AppHolder extends DownloadViewHolder {

        public ImageView gionneesign;
        public ImageView icon;
        public ImageView integral;
        public TextView name;
        public TextView downloadRegion;
        public TextView size;
        public TextView intro;
        public TextView three;
        public View line;
        public DownloadProgress downloadbtn;
        public DownloadOnClickListener listener;

        public AppHolder(View baseView) {
            super(baseView);
            init();
        }

        private void init() {
            gionneesign = (ImageView) baseView.findViewById(AR.id.mix_app_gionee);
            icon = (ImageView) baseView.findViewById(AR.id.mix_app_icon);
            integral = (ImageView) baseView.findViewById(AR.id.mix_app_integral);
            name = (TextView) baseView.findViewById(AR.id.mix_app_name);
            downloadRegion = (TextView) baseView
                    .findViewById(AR.id.mix_app_downloadRegion);
            size = (TextView) baseView.findViewById(AR.id.mix_app_packageSize);
            intro = (TextView) baseView.findViewById(AR.id.mix_app_intro);
            three = (TextView) baseView.findViewById(AR.id.mix_app_three);
            line = baseView.findViewById(AR.id.mix_app_line2);

            downloadbtn = (DownloadProgress) baseView
                    .findViewById(AR.id.mix_app_button);
            // One listener per holder; its target app and record are set later through
            // setDownloadListenerInfo.
            listener = new DownloadOnClickListener(context);
            downloadbtn.downloadbtn.setOnClickListener(listener);
        }
    }

    @Override
    protected List<MixtrueNewAdapter.AppHolder> getHoldersList() {
        // Each call drops the previous list and returns a new empty one.
        holdersList = new ArrayList<MixtrueNewAdapter.AppHolder>();
        return holdersList;
    }

    @Override
    public void onDestroy() {
        // Only the AppLayout of the last special row built is destroyed; earlier special rows are
        // no longer referenced.
        super.onDestroy();
        if (specialholder != null && specialholder.special != null) {
            specialholder.special.onDestroy();
        }
    }

    class SpecialHolder {
        public AppLayout special;
        public TextView title;
        public ImageView img;
    }

    class EventHolder {
        public ImageView img;
        public ImageView icon;
        public TextView title;
        public TextView name;
        public DownloadProgressButton downloadbtn;
    }

    class Holder {
        public TextView title;
        public ImageView img;
    }

    /**
     * The same default image covers loading, an empty URI and a failed load. The image is cached
     * in memory and on disk, and a new options object is built on each call.
     */
    public DisplayImageOptions getImageLoaderOptions(int defaultImageRsId) {
        return new DisplayImageOptions.Builder()
                .showStubImage(defaultImageRsId)
                .showImageForEmptyUri(defaultImageRsId)
                .showImageOnFail(defaultImageRsId).cacheInMemory()
                .cacheOnDisc().build();
    }

    public ArrayList<MixtrueInfo> getMixinfos() {
        return mixinfos;
    }

    /**
     * Only swaps the reference; this method does not call notifyDataSetChanged.
     */
    public void setMixinfos(ArrayList<MixtrueInfo> mixinfos) {
        this.mixinfos = mixinfos;
    }

    @Override
    protected void setDownloadData(MixtrueNewAdapter.AppHolder holder, DownloadInfo info) {
        holder.downloadbtn.setInfo(info.getPackageName());
        holder.listener.setDownloadListenerInfo(info);
    }

}

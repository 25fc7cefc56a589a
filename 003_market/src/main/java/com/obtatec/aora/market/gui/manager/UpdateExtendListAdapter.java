/*
 * Feeds an ExpandableListView with up to two groups of apps that have updates, each row showing
 * versions, sizes and live download progress, plus an ignore action, a details action and an
 * optional multi-select mode. Group titles come from groupList and rows from the parallel
 * childrenList. The owner supplies the boolean lists fastlist and nomallist, one checked flag per
 * row; the adapter rewrites them in place as boxes change and reports both through the
 * CheckboxCallBack. getGroupsType decides which flag list each group uses. The group header button
 * either queues downloads for updateList or installs downloadedList, chosen by a Boolean tag set
 * in getGroupView.
 */
package com.obtatec.aora.market.gui.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.aora.base.util.NetUtil;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.control.SoftWareUpdateManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.download.AppStateConstants;
import com.obtatec.aora.market.gui.download.DownloadExpandableBaseAdapter;
import com.obtatec.aora.market.gui.download.DownloadOnClickListener;
import com.obtatec.aora.market.gui.download.DownloadViewHolder;
import com.obtatec.aora.market.gui.download.view.DownloadNewButton;
import com.obtatec.aora.integral.gui.view.NetErrorDialogActivity;
import com.obtatec.aora.market.module.AppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UpdateExtendListAdapter extends
	DownloadExpandableBaseAdapter<UpdateExtendListAdapter.HolderView> {

    private Context mContext;
    private ExpandableListView listView = null;
    /**
     * Group titles; index i must match index i of childrenList, and its size drives getGroupsType.
     */
    private List<String> groupList = null;
    /**
     * Rows per group, kept parallel to groupList; ignoreOnClickListener removes entries from both
     * together.
     */
    private List<List<AppInfo>> childrenList = null;
    /**
     * Apps queued by the update-all button; the owner may replace it through setUpdateList, and
     * ignoring a row removes that app from it.
     */
    private List<AppInfo> updateList = new ArrayList<AppInfo>();
    /**
     * Finished downloads installed by the install-all button; ignoring a row removes any matching
     * entries.
     */
    private List<DownloadInfo> downloadedList = new ArrayList<DownloadInfo>();
    private SoftwareManager softwareManager;
    private DownloadManager downloadManager;
    private String cachePath;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private MarketPreferences preferences;
    public List<HolderView> holdersList = null;
    private DataCollectInfo datainfo = null;
    /**
     * Group and child of the row last ignored. setViewData collapses the row bound at that
     * position and then resets both to 0, so the row at 0/0 is also collapsed whenever it is
     * bound.
     */
    private int ignoreGroupPostion = 0;
    private int ignoreChildPostion = 0;
    protected static final String TAG = "ExtendUpdateListViewAdapter";
    /**
     * Consulted by getGroupsType when fewer than two groups exist; getGroupsType also rewrites
     * them on each call.
     */
    private boolean isHaveFastGroup = false;
    private boolean isHavaNormalGroup = false;

    /**
     * When true, rows show checkboxes instead of the update button and headers show the select-all
     * box instead of the group button.
     */
    private boolean hasselect = false;
    /**
     * Per-row checked flags for the first kind of group (group 0 under type 0, or the only group
     * under type 1); nomallist plays the same role for the second kind. The adapter replaces their
     * elements in place.
     */
    private  List<Boolean> fastlist = null;
    private  List<Boolean> nomallist = null;
    private CheckboxCallBack callback = null;
    private View.OnLongClickListener itemlongClick = null;

    /**
     * State of the select-all checkbox clicked last; one field is shared by every header's
     * listener.
     */
    private boolean isChecked = false;

    /**
     * Keeps the lists by reference, so changes the owner makes to them appear after
     * notifyDataSetChanged; the singletons and image options are fetched once here.
     */
    public UpdateExtendListAdapter(Context context,
	    ExpandableListView listView, List<String> groupList,
	    List<List<AppInfo>> childrenList, DataCollectInfo datainfo) {
	super(context);
	this.mContext = context;
	this.listView = listView;
	this.groupList = groupList;
	this.childrenList = childrenList;

	this.datainfo = datainfo;

	softwareManager = SoftwareManager.getInstace();
	downloadManager = DownloadManager.shareInstance();
	cachePath = context.getCacheDir().getPath();
	imageLoader = ImageLoader.getInstance();
	options = getImageLoaderOption();
	preferences = MarketPreferences.getInstance(mContext);
	setUpdateProgress(true);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
	// Indexes childrenList directly, so positions outside it throw.
	return childrenList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
	// Ids are unique only within a group, since the group index is not folded in.
	return childPosition;
    }

    /**
     * Listeners that do not depend on the position are attached only when a row is first inflated;
     * data, visibility and the checkbox listener are refreshed on every bind, recycled or not.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
	    boolean isLastChild, View convertView, ViewGroup parent) {
	HolderView holder;
	if (convertView == null) {
	    convertView = View.inflate(mContext, AR.layout.update_list_adapter,
		    null);
	    holder = new HolderView(convertView);
	    convertView.setTag(holder);
	    convertView.setOnClickListener(convertViewOnClickListener);
	    // Only rows inflated after setLongClickListeren was called get the long-click listener.
	    if(itemlongClick!= null)
		convertView.setOnLongClickListener(itemlongClick);
	    holder.ignore_btn.setOnClickListener(ignoreOnClickListener);
	    holder.app_details_btn.setOnClickListener(appDetailsOnClickListener);
	} else {
	    holder = (HolderView) convertView.getTag();

	}
	AppInfo info = (AppInfo) getChild(groupPosition, childPosition);
	addToViewHolder(info.getPackageName(), holder);
	setViewData(holder, info, groupPosition, childPosition);
	// In multi-select mode the checkbox takes the update button's place; INVISIBLE rather than
	// GONE keeps the button's space in the layout.
	if(hasselect) {
	    holder.select.setClickable(true);
	    holder.select.setFocusable(true);

	    holder.select.setVisibility(View.VISIBLE);
	    holder.update_btn.setVisibility(View.INVISIBLE);
	} else {
	    holder.select.setVisibility(View.GONE);
	    holder.select.setClickable(false);
	    holder.select.setFocusable(false);

	    holder.update_btn.setVisibility(View.VISIBLE);
	}
	// The old listener is removed before setChecked, so restoring the stored state neither writes
	// back into the lists nor calls the callback.
	holder.select.setOnCheckedChangeListener(null);
	// Type 0 restores only when both lists are non-empty: group 0 reads fastlist and group 1
	// nomallist at childPosition. For example, type 0, group 1, child 2 shows nomallist.get(2).
	if(getGroupsType() == 0) {
	    if(fastlist != null && fastlist.size() != 0
		    && nomallist != null && nomallist.size() != 0) {
		if(groupPosition == 0) {
		    holder.select.setChecked(fastlist.get(childPosition));
		} else if(groupPosition == 1) {
		    holder.select.setChecked(nomallist.get(childPosition));
		}
		
	    }
	} else if(getGroupsType() == 1){
	    if(fastlist != null && fastlist.size() != 0) {
		holder.select.setChecked(fastlist.get(childPosition));
	    }
	} else if(getGroupsType() == 2){
	    if(nomallist != null && nomallist.size() != 0) {
		holder.select.setChecked(nomallist.get(childPosition));
	    }
	}
	

	// On toggle, the flag at childPosition is swapped for the new state; remove followed by add at
	// the same index keeps the list's size and order. Both lists are then reported. Nothing is
	// stored when no callback is set.
	holder.select.setOnCheckedChangeListener(new OnCheckedChangeListener() {

	    @Override
	    public void onCheckedChanged(CompoundButton buttonView,
		    boolean isChecked) {
		if(callback != null) {
		    if (getGroupsType() == 0) {
			if (groupPosition == 0) {
			    if (fastlist != null
				    && fastlist.size() > childPosition) {
				fastlist.remove(childPosition);
				fastlist.add(childPosition, isChecked);
			    }
			} else {
			    if (nomallist != null
				    && nomallist.size() > childPosition) {
				nomallist.remove(childPosition);
				nomallist.add(childPosition, isChecked);
			    }
			}
		    } else if (getGroupsType() == 1) {
			if (fastlist != null
				&& fastlist.size() > childPosition) {
			    fastlist.remove(childPosition);
			    fastlist.add(childPosition, isChecked);
			}
		    } else if (getGroupsType() == 2) {
			if (nomallist != null
				&& nomallist.size() > childPosition) {
			    nomallist.remove(childPosition);
			    nomallist.add(childPosition, isChecked);
			}
		    }
		    callback.onCheckCallBack(fastlist,nomallist);
		}
	    }
	});
	return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
	// Returns 0 only when childrenList is null; otherwise groupPosition must be a valid index.
	if (childrenList == null)
	    return 0;
	return childrenList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
	return groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
	if (groupList == null)
	    return 0;
	return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
	return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
	    View convertView, ViewGroup parent) {
	GroupListViewHolder holder;
	if (convertView == null) {
	    convertView = View.inflate(context, AR.layout.update_group_item,
		    null);
	    RelativeLayout linearLayout = (RelativeLayout) convertView;
	    holder = new GroupListViewHolder(linearLayout);
	    holder.groupBtn.setOnClickListener(updateOrInstallAllOnClickListener);
	    convertView.setTag(holder);
	} else {
	    holder = (GroupListViewHolder) convertView.getTag();
	}
	// The title is set only when the index lies within groupList.
	if (groupPosition < groupList.size()) {
	    holder.groupName.setText(groupList.get(groupPosition));
	}
	// Type 0 gives group 0 the install-all setup (tag false, fastlist) and group 1 the update-all
	// setup (tag true, nomallist). Types 1 and 2 give the single group the matching setup. The
	// Boolean tag tells updateOrInstallAllOnClickListener which action to run.
	int type = getGroupsType();
	if(type == 0) {
	    if(groupPosition == 0) {
		holder.groupDiscripe.setText("已在Wifi下下载好更新包");
		holder.groupBtn.setText("一键安装");
		holder.groupBtn.setTag(false);
		// The select-all box ends checked only if every flag is true, because the loop stops at
		// the first false. For example, [true, false, true] sets checked at index 0, unchecked at
		// index 1, then stops. With a null or empty list the box keeps the recycled view's state.
		if(fastlist != null && fastlist.size() != 0) {
		    for(int i = 0 ; i < fastlist.size() ; i++) {
			if(fastlist.get(i)== false) {
			    holder.allselect.setChecked(false);
			    break;
			} else {
			    holder.allselect.setChecked(true);
			}
		    }
		}
		
	    } else if(groupPosition == 1){
		// The description shows the summed update size of this group's rows, computed by
		// getAllSize.
		holder.groupDiscripe.setText("全部更新："+getAllSize(childrenList.get(groupPosition)));
		holder.groupBtn.setText("一键更新");
		holder.groupBtn.setTag(true);
		if(nomallist != null && nomallist.size() != 0) {
		    for(int i = 0 ; i < nomallist.size() ; i++) {
			if(nomallist.get(i)== false) {
			    holder.allselect.setChecked(false);
			    break;
			} else {
			    holder.allselect.setChecked(true);
			}
		    }
		}
	    }
	} else if(type == 1) {
	    holder.groupDiscripe.setText("已在Wifi下下载好更新包");
	    holder.groupBtn.setText("一键安装");
	    holder.groupBtn.setTag(false);
	    if(fastlist != null && fastlist.size() != 0) {
		for(int i = 0 ; i < fastlist.size() ; i++) {
		    if(fastlist.get(i)== false) {
			holder.allselect.setChecked(false);
			break;
		    } else {
			holder.allselect.setChecked(true);
		    }
		}
	    }
	} else if(type ==2) {
	    holder.groupDiscripe.setText("全部更新："+getAllSize(childrenList.get(groupPosition)));
	    holder.groupBtn.setText("一键更新");
	    holder.groupBtn.setTag(true);
	    if(nomallist != null && nomallist.size() != 0) {
		for(int i = 0 ; i < nomallist.size() ; i++) {
		    if(nomallist.get(i)== false) {
			holder.allselect.setChecked(false);
			break;
		    } else {
			holder.allselect.setChecked(true);
		    }
		}
	    }
	}
	// Multi-select swaps the group button for the select-all box and makes only the visible one
	// clickable.
	if(hasselect) {
	    holder.groupBtn.setVisibility(View.GONE);
	    holder.allselect.setVisibility(View.VISIBLE);

	    holder.allselect.setClickable(true);
	    holder.allselect.setFocusable(true);
	} else {
	    holder.groupBtn.setVisibility(View.VISIBLE);
	    holder.allselect.setVisibility(View.GONE);

	    holder.allselect.setClickable(false);
	    holder.allselect.setFocusable(false);
	}
	// Select-all sets every flag in the matching list to the box's new state, keeping the list's
	// length, then reports both lists through the callback.
	holder.allselect.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View arg0) {

		// The flag takes the state the clicked group's checkbox now shows.
		isChecked = ((CheckBox) arg0).isChecked();
		
		if(callback != null) {
		    if(getGroupsType() == 0) {
			if(groupPosition == 0) {
			    if(fastlist != null) {
				int size = fastlist.size();
				fastlist.clear();
				// For example, a list of three flags becomes [true, true, true] when the box is
				// checked.
				for(int i = 0 ; i < size ; i++) {
				    fastlist.add(isChecked);
				}
			    }
			} else {
			    if(nomallist != null) {
				int size = nomallist.size();
				nomallist.clear();
				for(int i = 0 ; i < size ; i++) {
				    nomallist.add(isChecked);
				}
			    }
			}
		    } else if(getGroupsType() == 1) {
			if(fastlist != null) {
			    int size = fastlist.size();
			    fastlist.clear();
			    for(int i = 0 ; i < size ; i++) {
				fastlist.add(isChecked);
			    }
			    callback.onCheckCallBack(fastlist,nomallist);
			}
		    } else if(getGroupsType() ==2) {
			if(nomallist != null) {
			    int size = nomallist.size();
			    nomallist.clear();
			    for(int i = 0 ; i < size ; i++) {
				nomallist.add(isChecked);
			    }
			}
		    }
		    callback.onCheckCallBack(fastlist,nomallist);
		}
	    }
	});
	return convertView;
    }

    public boolean getHasselect() {
	return hasselect;
    }

    @Override
    public boolean hasStableIds() {
	return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
	return true;
    }

    @Override
    protected List<HolderView> getHoldersList() {
	// Each call builds a new empty list and stores it in holdersList, replacing the previous one.
	holdersList = new ArrayList<HolderView>();
	return holdersList;
    }

    /**
     * Fills a row from two sources. The DownloadManager entry for the package, if there is one,
     * chooses between the progress area and the information area. AppInfo fills the icon, the
     * texts, and the tags that the click listeners read later.
     */
    private void setViewData(HolderView holder, AppInfo appInfo,
	    int groupPosition, int childPosition) {
	DownloadInfo downloadInfo = downloadManager.queryDownload(appInfo
		.getPackageName());
	if (downloadInfo != null) {
	    int state = downloadInfo.getState();
	    // Any state other than 3 shows the progress area, and
	    // AppStateConstants.getProgressBarColor picks which of the two bars is visible. State 3,
	    // or no download at all, shows the information area.
	    if (state != 3) {
		if (AppStateConstants.getProgressBarColor(state)) {
		    holder.progressLay.setVisibility(View.VISIBLE);
		    holder.infomationLay.setVisibility(View.GONE);
		    holder.present.setVisibility(View.VISIBLE);
		    holder.present_stop.setVisibility(View.GONE);
		    holder.present.setProgress(downloadInfo.getPercent());
		} else {
		    holder.progressLay.setVisibility(View.VISIBLE);
		    holder.infomationLay.setVisibility(View.GONE);
		    holder.present_stop.setVisibility(View.VISIBLE);
		    holder.present.setVisibility(View.GONE);
		    holder.present_stop.setProgress(downloadInfo.getPercent());
		}
		// Below 100 percent the text reads downloaded/total; at 100 it shows only the total size.
		if (downloadInfo.getPercent() != 100) {
		    holder.downloadSize.setText(downloadInfo
					    .getFormatDownloadSize()
					    + "/"
					    + downloadInfo.getFormatSize());
		} else {
		    holder.downloadSize.setText("大小：" + downloadInfo.getFormatSize());
		}
	    } else {
		holder.infomationLay.setVisibility(View.VISIBLE);
		holder.progressLay.setVisibility(View.GONE);
		holder.present.setVisibility(View.GONE);
		holder.present_stop.setVisibility(View.GONE);
	    }
	} else {
	    holder.infomationLay.setVisibility(View.VISIBLE);
	    holder.progressLay.setVisibility(View.GONE);
	    holder.present.setVisibility(View.GONE);
	    holder.present_stop.setVisibility(View.GONE);

	}
	holder.splitLine.setVisibility(View.VISIBLE);
	// The row at the last ignored position is collapsed: menu hidden, notes on one line, the
	// more-info arrow drawn at its natural size.
	if (ignoreGroupPostion == groupPosition
		&& ignoreChildPostion == childPosition) {
	    holder.menu_lay.setVisibility(View.GONE);
	    holder.new_update_infos.setSingleLine(true);
	    holder.new_update_infos.setMaxLines(1);
	    Drawable drawable = context.getResources().getDrawable(
		    AR.drawable.update_more_infos_btn);
	    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
		    drawable.getMinimumHeight());
	    holder.new_update_infos.setCompoundDrawables(null, null,
		    drawable, null);
	    
	    ignoreGroupPostion = 0;
	    ignoreChildPostion = 0;
	}
	imageLoader.displayImage(appInfo.getIconUrl(), holder.icon, options);
	holder.name.setText(appInfo.getName());
	holder.version_name.setText(appInfo.getCurVersionName());
	holder.update_version_name.setText(appInfo.getUpdateVersionName());
	// For a difference upgrade, old_size shows the formatted getUpdateApkSize next to the spare
	// image; otherwise both are hidden. The strike-through flag is set in either case.
	if(appInfo.isDifferenceUpgrade()) {
	    holder.old_size.setText(StringUtil.getFormatSize(appInfo.getUpdateApkSize()));
	    holder.old_size.setVisibility(View.VISIBLE);
	    holder.spareImg.setVisibility(View.VISIBLE);
	}else{
	    holder.old_size.setVisibility(View.GONE);
	    holder.spareImg.setVisibility(View.GONE);
	}
	holder.old_size.getPaint().setFlags(
		Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	holder.size.setText(appInfo.getUpdateSoftSizeFormatString());
	// The percentage is inserted exactly as getUpdatePercent returns it.
	holder.update_percent.setText(String.format("%s的人选择更新了",
		appInfo.getUpdatePercent()));
	// getNewUpdateInfos is trimmed before the length check, so it must be non-null; blank text
	// gets the fallback message.
	if (appInfo.getNewUpdateInfos().trim().length() != 0)
	    holder.new_update_infos.setText(appInfo.getNewUpdateInfos());
	else
	    holder.new_update_infos.setText("无更新特性说明");
	holder.update_btn.setInfo(appInfo.getPackageName());
	// Each row's download listener gets a clone of datainfo rather than the shared instance.
	holder.listener.setDownloadListenerInfo(appInfo, datainfo.clone());
	// The plain tag holds the group index and the keyed tag the child index. ignoreOnClickListener
	// and convertViewOnClickListener read both.
	holder.ignore_btn.setTag(groupPosition);
	holder.ignore_btn.setTag(AR.id.ignore_btn, childPosition);
	// appDetailsOnClickListener reads this AppInfo back from the tag.
	holder.app_details_btn.setTag(appInfo);
    }

    @Override
    protected void setDownloadData(HolderView holder, DownloadInfo downloadInfo) {
	if (downloadInfo != null) {
	    int state = downloadInfo.getState();
	    if (state != 3) {
		if (AppStateConstants.getProgressBarColor(state)) {
		    holder.progressLay.setVisibility(View.VISIBLE);
		    holder.infomationLay.setVisibility(View.GONE);
		    holder.present.setVisibility(View.VISIBLE);
		    holder.present_stop.setVisibility(View.GONE);
		    holder.present.setProgress(downloadInfo.getPercent());
		} else {
		    holder.progressLay.setVisibility(View.VISIBLE);
		    holder.infomationLay.setVisibility(View.GONE);
		    holder.present_stop.setVisibility(View.VISIBLE);
		    holder.present.setVisibility(View.GONE);
		    holder.present_stop.setProgress(downloadInfo.getPercent());
		}
		if (downloadInfo.getPercent() != 100) {
		    holder.downloadSize.setText(downloadInfo
					    .getFormatDownloadSize()
					    + "/"
					    + downloadInfo.getFormatSize());
		} else {
		    holder.downloadSize.setText("大小：" + downloadInfo.getFormatSize());
		}

	    } else {
		holder.infomationLay.setVisibility(View.VISIBLE);
		holder.progressLay.setVisibility(View.GONE);
		holder.present.setVisibility(View.GONE);
		holder.present_stop.setVisibility(View.GONE);
	    }
	} else {
	    holder.infomationLay.setVisibility(View.VISIBLE);
	    holder.progressLay.setVisibility(View.GONE);
	    holder.present.setVisibility(View.GONE);
	    holder.present_stop.setVisibility(View.GONE);
	}
	holder.update_btn.setInfo(downloadInfo.getPackageName());
	holder.listener.setDownloadListenerInfo(downloadInfo);
    }

    /**
     * Tells which groups are shown: 0 = both (two entries in groupList), 1 = fast only, 2 = normal
     * only, -1 = neither. With a single group this cannot be read from groupList, so it falls back
     * to the flags the owner sets through setHaveFastGroup/setHavaNormalGroup. Each call also
     * rewrites the flags, so once 0 has been seen both flags stay true until reset from outside or
     * until ignoring empties one of the two groups.
     */
    private int getGroupsType() {
	if(groupList.size() == 2) {
	    isHaveFastGroup = true;
	    isHavaNormalGroup = true;
	    return 0;
	}
	else if(isHaveFastGroup) {
	    isHavaNormalGroup = false;
	    return 1;
	}
	else if(isHavaNormalGroup){
	    isHaveFastGroup = false;
	    return 2;
	} else
	    return -1;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context used to start the activity may not be
     * an Activity.
     */
    private void showNetErrorDialog() {
	Intent i = new Intent();
	i.setClass(context, NetErrorDialogActivity.class);
	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	context.startActivity(i);
    }

    /**
     * Apps whose signature does not match go to showDialog instead of being queued. For the
     * others, a record with action 52 is added only when no download exists yet for the package,
     * and the download is then added in every case.
     */
    private void doAllUpdate() {
	for (AppInfo appInfo : updateList) {
	    if (!appInfo.isSameSign()) {
		showDialog(appInfo);
	    } else {
		if (downloadManager.queryDownload(appInfo.getPackageName()) == null) {
		    DataCollectInfo dateAllDownloadInfo = datainfo.clone();
		    dateAllDownloadInfo.setAction("52");
		    DataCollectManager.addRecord(dateAllDownloadInfo, "app_id",
			    appInfo.getSoftId(), "cpversion", appInfo
				    .getUpdateVersionName(), "setup_flag",
			    "0 ");
		}
		DownloadInfo downloadInfo = appInfo.toDownloadInfo();
		downloadManager.addDownload(downloadInfo);
	    }
	}
    }

    /**
     * Sums getUpdateSoftSize into an int before formatting. For example, sizes 1000 and 2500 give
     * 3500, which is passed to StringUtil.getFormatSize.
     */
    private String getAllSize(List<AppInfo> updatelist) {
	int sum = 0;
	for(AppInfo app : updatelist) {
	    sum += app.getUpdateSoftSize();
	}
	return StringUtil.getFormatSize(sum);
    }

    /**
     * Asks the user about an incompatible update. The left button marks the package as ignored.
     * The right button queues the download and uninstalls the installed app only if addDownload
     * returns true. Both buttons close the dialog.
     */
    private void showDialog(final AppInfo appInfo) {
	MarketFloateDialogBuilder builder = new MarketFloateDialogBuilder(
		context);
	builder.setMessage("你原有的【" + appInfo.getName() + "】与新版本不兼容，需卸载后重新安装，是否继续更新？");
	builder.setCancelable(true);
	final Dialog dialog = builder.crteate();
	builder
		.setLeftButton("忽略更新", new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			softwareManager.changeUpdateToIgnore(appInfo
				.getPackageName());
			dialog.dismiss();
		    }
		});
	builder
		.setRightButton("继续更新", new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			dialog.dismiss();
			DownloadInfo downloadInfo = appInfo.toDownloadInfo();
			if (downloadManager.addDownload(downloadInfo)) {
			    softwareManager
				    .uninstallApk(appInfo.getPackageName());
			}
		    }
		});
	dialog.show();
    }

    /**
     * Shows the default drawable until an icon loads and keeps loaded icons in memory.
     */
    private DisplayImageOptions getImageLoaderOption() {
	return new DisplayImageOptions.Builder().showStubImage(
		AR.drawable.cp_defaulf).cacheInMemory().build();
    }

    /**
     * Stored by reference; the adapter edits this list in place, so the owner sees the changes
     * without reading it back.
     */
    public void setFastList(List<Boolean> fast) {
	this.fastlist = fast;
    }

    public void setNomalList(List<Boolean> nomal) {
	this.nomallist = nomal;
    }

    public void setHasselect(boolean hasselect) {
	this.hasselect = hasselect;
    }

    public List<Boolean> getFastlist() {
	return fastlist;
    }

    public List<Boolean> getNomallist() {
	return nomallist;
    }

    public boolean isHavaNormalGroup() {
	return isHavaNormalGroup;
    }

    /**
     * Matters only while fewer than two groups exist, and getGroupsType may overwrite it.
     */
    public void setHavaNormalGroup(boolean isHavaNormalGroup) {
	this.isHavaNormalGroup = isHavaNormalGroup;
    }

    public boolean isHaveFastGroup() {
	return isHaveFastGroup;
    }

    public void setHaveFastGroup(boolean isHaveFastGroup) {
	this.isHaveFastGroup = isHaveFastGroup;
    }

    /**
     * Reads the Boolean tag set in getGroupView. True queues all updates if the network is
     * available and otherwise opens the error dialog. False installs every entry of downloadedList
     * and records each with setup_flag 1, with no network check.
     */
    private OnClickListener updateOrInstallAllOnClickListener = new OnClickListener() {
	@Override
	public void onClick(View v) {
	    boolean isUpdate = (Boolean) v.getTag();
	    if (isUpdate) {
		if (NetUtil.isNetworkAvailable(context)) {
		    doAllUpdate();
		} else {
		    showNetErrorDialog();
		}
	    } else {
		DLog.i("devtag", "downloadedList.size()--------->>>"
			+ downloadedList.size());
		if (!downloadedList.isEmpty()) {
		    for (DownloadInfo info : downloadedList) {
			softwareManager.installApp(downloadManager, info);
			DataCollectManager.addRecord(datainfo,
				"app_id", info.getSoftId(), "setup_flag",
				"1");
		    }
		}
	    }
	}
    };

    private OnClickListener appDetailsOnClickListener = new OnClickListener() {
	@Override
	public void onClick(View v) {
	    AppInfo info = (AppInfo) v.getTag();
	    IntroductionDetailActivity.startIntroductionActivity(context, info,
		    datainfo.clone());
	}
    };

    /**
     * Cancels the app's download in both DownloadManager and SoftWareUpdateManager, except when
     * that download is in state 3 and still installing. It then drops the app from every list,
     * saves it with prompting turned off, and redraws.
     */
    private OnClickListener ignoreOnClickListener = new OnClickListener() {
	@Override
	public void onClick(View v) {
	    // The positions come from the tags set in setViewData and are kept in fields so
	    // setViewData collapses the row that next binds there.
	    ignoreGroupPostion = (Integer) v.getTag();
	    ignoreChildPostion = (Integer) v.getTag(AR.id.ignore_btn);
	    AppInfo info = (AppInfo) getChild(ignoreGroupPostion,
		    ignoreChildPostion);
	    DownloadInfo downloadInfo = downloadManager.queryDownload(info
		    .getPackageName());
	    if (downloadInfo != null) {
		MarketPreferences marketPreferences = MarketPreferences
			.getInstance(context);
		if (downloadInfo.getState() == 3
			&& softwareManager.isInstalling(downloadInfo
				.getPackageName())) {
		    DLog.v("devtag", "前端任务下载完成安装中，不能取消");
		} else {
		    downloadManager.deleteDownload(downloadInfo, marketPreferences
				    .getDeleteDownloadPackage());
		    DLog.v("devtag",
					    "前端下载任务 delete 用户点击取消下载任务"
						    + downloadInfo.getName() + " "
						    + downloadInfo.getPackageName());

		}
		// Removed from downloadedList even when deletion was skipped because installation is
		// running.
		downloadedList.remove(downloadInfo);
	    }
	    downloadInfo = SoftWareUpdateManager.getInstance().getDonloadInfo(
		    info.getPackageName());
	    if (downloadInfo != null) {
		if (downloadInfo.getState() == 3
			&& softwareManager.isInstalling(downloadInfo
				.getPackageName())) {
		    DLog.v("devtag", "后台下载任务完成安装中，不能取消");

		} else {
		    SoftWareUpdateManager.getInstance().deleteDownloadInfo(
				    downloadInfo.getPackageName());
		    DLog.v("devtag",
					    "后台下载任务 delete 用户点击取消下载任务"
						    + downloadInfo.getName() + " "
						    + downloadInfo.getPackageName());
		}
		downloadedList.remove(downloadInfo);
	    }
	    info.setPromptUpgreade(false);
	    updateList.remove(info);
	    childrenList.get(ignoreGroupPostion).remove(info);
	    softwareManager.updateAppInfoToDatabase(info);
	    // An emptied group is removed together with its child list. With two groups, the flag for
	    // the removed kind is cleared first, so getGroupsType then reports the kind that is left;
	    // for example, ignoring the last row of group 0 leaves type 2.
	    if (childrenList.get(ignoreGroupPostion).isEmpty()) {
		if (groupList.size() == 2) {
		    if (ignoreGroupPostion == 0) {
			isHaveFastGroup = false;
		    } else {
			isHavaNormalGroup = false;
		    }
		}
		groupList.remove(ignoreGroupPostion);
		childrenList.remove(ignoreGroupPostion);
	    }
	    // The stored update count is refreshed from SoftwareManager before redrawing, and a
	    // broadcast then announces the ignore.
	    preferences.setUpdateCount(softwareManager.getUpdateSoftwaresCount());
	    notifyDataSetChanged();
	    Intent intent = new Intent(
		    "com.obtatec.aora.market.action.ACTION_SOFTWARE_IGNORE");
	    context.sendBroadcast(intent);
	}
    };

    /**
     * Toggles a row's expanded menu. It collapses the previously expanded holder if that is a
     * different one, flips this one, then scrolls when the row is the first or last visible
     * position.
     */
    private OnClickListener convertViewOnClickListener = new OnClickListener() {
	// Holder touched by the previous click; a single field serves all rows because one listener
	// instance is shared.
	private HolderView lastHolderView;

	@Override
	public void onClick(View v) {
	    int drawable_id = AR.drawable.update_more_infos_btn;
	    HolderView holder = (HolderView) v.getTag();
	    // The flat list position is rebuilt from the group and child indexes kept in ignore_btn's
	    // two tags.
	    int position = listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(
		    (Integer) holder.ignore_btn.getTag(), (Integer) holder.ignore_btn.getTag(AR.id.ignore_btn)));
	    DLog.i(TAG, "onClick# position=" + position);
	    if (lastHolderView != null && holder != lastHolderView) {
		lastHolderView.menu_lay.setVisibility(View.GONE);
		lastHolderView.new_update_infos.setSingleLine(true);
		lastHolderView.new_update_infos.setMaxLines(1);
		Drawable drawable = context.getResources().getDrawable(
			drawable_id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
			drawable.getMinimumHeight());
		lastHolderView.new_update_infos.setCompoundDrawables(null, null,
			drawable, null);
	    }
	    if (holder.menu_lay.getVisibility() == View.VISIBLE) {
		holder.menu_lay.setVisibility(View.GONE);
		holder.new_update_infos.setSingleLine(true);
		holder.new_update_infos.setMaxLines(1);
		Drawable drawable = context.getResources().getDrawable(
			drawable_id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
			drawable.getMinimumHeight());
		holder.new_update_infos.setCompoundDrawables(null, null,
			drawable, null);
	    } else {
		holder.menu_lay.setVisibility(View.VISIBLE);
		holder.new_update_infos.setSingleLine(false);
		// Expanded notes may span up to 200 lines and lose the more-info arrow.
		holder.new_update_infos.setMaxLines(200);
		holder.new_update_infos.setCompoundDrawables(null, null, null, null);
	    }
	    lastHolderView = holder;
	    final int firstPosition = listView.getFirstVisiblePosition();
	    final int lastPosition = listView.getLastVisiblePosition();
	    if (position == firstPosition) {
		listView.smoothScrollToPosition(firstPosition);
	    } else if (position == lastPosition) {
		// The scroll to the last position is posted, so it runs from the view's message queue
		// after this click handler returns.
		listView.post(new Runnable() {
		    @Override
		    public void run() {
			listView.smoothScrollToPosition(lastPosition);
		    }
		});
	    }
	}
    };

    /**
     * Row holder built over an inflated row. init looks up each view by id from baseView and gives
     * the update button its own DownloadOnClickListener, which setViewData and setDownloadData
     * point at the current app on each bind.
     */
    public class HolderView extends DownloadViewHolder {

	public DownloadOnClickListener listener;
	ImageView spareImg;
        LinearLayout infomationLay;
        LinearLayout progressLay;
	ImageView icon;
	TextView name;
	TextView version_name;
	TextView update_version_name;
	TextView size;
	TextView old_size;
	public TextView downloadSize;
	public ProgressBar present;
	public ProgressBar present_stop;
	DownloadNewButton update_btn;
	TextView update_percent;
	TextView new_update_infos;
	RelativeLayout menu_lay;
	TextView ignore_btn;
	TextView app_details_btn;
	View splitLine;

	AppInfo appInfo;
	int groupPosition;
	int childPosition;
	CheckBox select;

	public HolderView(View converView) {
	    super(converView);
	    init();
	}

	public void init() {
	    spareImg = (ImageView)baseView.findViewById(AR.id.spare_flow_img);
	    infomationLay = (LinearLayout)baseView.findViewById(AR.id.software_information_lay);
	    progressLay = (LinearLayout)baseView.findViewById(AR.id.progressBar_rel);
	    icon = (ImageView) baseView.findViewById(AR.id.extend_list_icon);
	    name = (TextView) baseView.findViewById(AR.id.software_name);
	    version_name = (TextView) baseView
		    .findViewById(AR.id.software_version_name);
	    update_version_name = (TextView) baseView
		    .findViewById(AR.id.software_update_version_name);
	    size = (TextView) baseView.findViewById(AR.id.software_size);
	    old_size = (TextView) baseView.findViewById(AR.id.old_software_size);
	    update_btn = (DownloadNewButton) baseView
		    .findViewById(AR.id.soft_list_update_button);
	    menu_lay = (RelativeLayout) baseView.findViewById(AR.id.menu_lay);
	    ignore_btn = (TextView) baseView.findViewById(AR.id.ignore_btn);
	    app_details_btn = (TextView) baseView.findViewById(AR.id.details_btn);
	    // One listener per holder, rebound on every bind rather than recreated.
	    listener = new DownloadOnClickListener(context);
	    update_btn.setOnClickListener(listener);
	    present = (ProgressBar) baseView.findViewById(AR.id.downloadPresent);
	    present_stop = (ProgressBar) baseView.findViewById(AR.id.downloadPresent_stop);
	    downloadSize = (TextView) baseView
		    .findViewById(AR.id.downloadManager_packageSize);
	    update_percent = (TextView) baseView
		    .findViewById(AR.id.update_precent_textview);
	    new_update_infos = (TextView) baseView
		    .findViewById(AR.id.update_infos_textview);
	    splitLine = baseView.findViewById(AR.id.update_list_adapter_split_line);
	    select = (CheckBox) baseView.findViewById(AR.id.soft_list_update_checkbox);
	}
    }

    /**
     * Header holder: group title, description, the install-all or update-all button, and the
     * select-all checkbox.
     */
    public class GroupListViewHolder {
	public TextView groupName;
	public TextView groupDiscripe;
	public Button groupBtn;
	public CheckBox allselect;


	public GroupListViewHolder(View view) {
	    init(view);
	}

	public void init(View view) {
	    groupName = (TextView) view.findViewById(AR.id.update_group_name);
	    groupDiscripe = (TextView) view.findViewById(AR.id.update_group_discripe);
	    groupBtn = (Button) view.findViewById(AR.id.fast_update_install_all_btn);
	    allselect = (CheckBox) view.findViewById(AR.id.fast_update_install_all_checkbox);
	}
    }

    /**
     * Replaces, by reference, the list used by install-all and by ignoring.
     */
    public void setDownloadedList(List<DownloadInfo> list) {
	this.downloadedList = list;
    }

    public void setUpdateList(List<AppInfo> list) {
	this.updateList = list;
    }

    public List<AppInfo> getUpdateList() {
	return updateList;
    }

    public List<DownloadInfo> getDownloadedList() {
	return downloadedList;
    }

    /**
     * Without a callback, no checkbox change, whether on a row or on select-all, is stored in the
     * flag lists.
     */
    public void setCheckCallCack(CheckboxCallBack callback) {
	this.callback = callback;
    }
    
    /**
     * Reaches only rows inflated after this call; rows created earlier keep what they had.
     */
    public void setLongClickListeren(View.OnLongClickListener longClick) {
	this.itemlongClick = longClick;
    }
}

/*
 * Binds the grouped app lists to an expandable list: group rows show the group name after its
 * first hyphen, and child rows show an app's name, size, download count, description, icon and
 * download button. The group and child lists belong to the caller and are read directly, so
 * appends made there appear after a data-set change. Each bound child row is registered under its
 * app's package name through addToViewHolder, so the base adapter can later push download state
 * into that row through setDownloadData. The shared DataCollectInfo gets the child position both
 * when a row is bound and when its download button is clicked.
 */
package com.obtatec.aora.market.gui.first;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.market.gui.download.DownloadExpandableBaseAdapter;
import com.obtatec.aora.market.gui.download.DownloadOnClickListener;
import com.obtatec.aora.market.gui.download.DownloadViewHolder;
import com.obtatec.aora.market.gui.download.view.DownloadProgress;
import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class FirstListAdapter extends
		DownloadExpandableBaseAdapter<FirstListAdapter.FirstHolder> {

	private List<String> groupList = null;
	private List<List<AppInfo>> childrenList = null;
	private List<FirstHolder> necessaryHolderList;
	private DataCollectInfo datainfo = null;

	public FirstListAdapter(Context context, List<String> group,
			List<List<AppInfo>> children, DataCollectInfo datainfo) {
		super(context);
		groupList = group;
		childrenList = children;
		this.datainfo = datainfo;
		setUpdateProgress(true);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrenList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, and hasStableIds reports them as stable.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		FirstHolder holder;
		// A new row is inflated, given a holder and wired once; recycled rows keep their holder
		// and click handler.
		if (convertView == null) {
			convertView = (RelativeLayout) View.inflate(context,
					AR.layout.first_soft_item, null);
			holder = new FirstHolder(convertView);
			convertView.setTag(holder);
			final FirstHolder clickHolder = holder;
			holder.downloadStateButton.downloadbtn
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The click reads the holder's childPosition at click time, so a
							// recycled row reports the position it currently shows, not the one it
							// was created for.
							datainfo.setPosition(clickHolder.childPosition + "");
							clickHolder.listener.onClick(v);
						}
					});
		} else {
			holder = (FirstHolder) convertView.getTag();
		}
		// Re-registered on every bind so download updates go to whichever row now shows this
		// package.
		addToViewHolder(childrenList.get(groupPosition).get(childPosition)
				.getPackageName(), holder);
		// Set during binding as well, so after a scroll it holds the last bound row's position
		// until a click overwrites it.
		datainfo.setPosition(childPosition + "");
		holder.childPosition = childPosition;
		AppInfo info = childrenList.get(groupPosition).get(childPosition);
		holder.appName.setText(info.getName());
		holder.size.setText(info.getSize());
		holder.downloadStateButton.setInfo(info.getPackageName());
		holder.listener.setDownloadListenerInfo(info, datainfo);
		holder.downloadNumber.setText(info.getDownload_region() + "次下载");

		// 简介
		holder.discrible.setText(info.getDescribe());

		imageLoader.displayImage(info.getIconUrl(), holder.icon, options);
		holder.listener.setAnimationViewInfo(info.getIconUrl(), holder.icon);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null list gives no children instead of failing.
		if (childrenList == null) {
			return 0;
		}
		return childrenList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		if (groupList == null) {
			return 0;
		}
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupNecessarysoftListViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					AR.layout.first_fragment_list_goup_adapter, null);
			holder = new GroupNecessarysoftListViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupNecessarysoftListViewHolder) convertView.getTag();
		}
		holder.groupTitle.setText(splitDate(groupList.get(groupPosition)));
		return convertView;
	}

	/**
	 * Keeps the text after the first hyphen, e.g. "a-b-c" gives "b-c"; with no hyphen indexOf
	 * gives -1, so the whole string is kept.
	 */
	private String splitDate(String date) {
		return date.substring(date.indexOf("-") + 1);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public class GroupNecessarysoftListViewHolder {
		public TextView groupTitle;

		public GroupNecessarysoftListViewHolder(View convertView) {
			init(convertView);
		}

		public void init(View convertView) {
			groupTitle = (TextView) convertView.findViewById(AR.id.first_group_name);
		}
	}

	/**
	 * Holds one child row's views plus its own DownloadOnClickListener; childPosition is rewritten
	 * on each bind for the click handler.
	 */
	public class FirstHolder extends DownloadViewHolder {
		public ImageView icon;
		public TextView appName;
		public TextView downloadNumber;
		public TextView size;
		public TextView discrible;
		public DownloadOnClickListener listener;
		public DownloadProgress downloadStateButton;
		public int childPosition;

		public FirstHolder(View convertView) {
			super(convertView);
			init();
		}

		/**
		 * Views are looked up in baseView, which the super constructor sets up from convertView.
		 */
		public void init() {

			icon = (ImageView) baseView
					.findViewById(AR.id.particular_list_icon);
			appName = (TextView) baseView
					.findViewById(AR.id.particular_list_appName);
			size = (TextView) baseView
					.findViewById(AR.id.particular_list_packageSize);
			downloadStateButton = (DownloadProgress) baseView
					.findViewById(AR.id.particular_list_button);
			downloadNumber = (TextView) baseView
					.findViewById(AR.id.particular_list_downloadRegion);
			discrible = (TextView) baseView
					.findViewById(AR.id.particular_list_intro);
			listener = new DownloadOnClickListener(context);
		}
	}

	/**
	 * Called by the base adapter with a holder and a DownloadInfo, refreshing only the button and
	 * the click listener, not the rest of the row.
	 */
	@Override
	protected void setDownloadData(FirstHolder holder, DownloadInfo info) {
		holder.downloadStateButton.setInfo(info.getPackageName());
		holder.listener.setDownloadListenerInfo(info);
	}

	@Override
	protected List<FirstHolder> getHoldersList() {
		necessaryHolderList = new ArrayList<FirstHolder>();
		return necessaryHolderList;
	}
}

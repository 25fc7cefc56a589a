/*
 * Renders the grouped installed-app lists as letter headers, each followed by app rows with an
 * icon, name, version and uninstall button. The adapter reads the two parallel lists passed to the
 * constructor or later through setData. setData only replaces the references, so the caller must
 * call notifyDataSetChanged afterwards. Row views are recycled through a ViewHolder tag and a
 * per-row click listener stored under the button's id. Tapping the button asks SoftwareManager to
 * uninstall the app at that row's current positions.
 */
package com.obtatec.aora.market.gui.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import biz.AR;
import biz.AR;
import biz.AR;

import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.module.AppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SoftwareInstalledListViewAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<List<AppInfo>> childrenlist;// 存放各组中的信息列表
	private List<String> grouplist; // 存放组信息列表
	private LayoutInflater mInflater;
	private DisplayImageOptions options = null;
	private ImageLoader imageLoader;
	private SoftwareManager softwareManager;
	private String cachePath;

	public SoftwareInstalledListViewAdapter(Context mContext,
			List<String> grouplist, List<List<AppInfo>> childrenlist) {
		super();
		this.mContext = mContext;
		this.grouplist = grouplist;
		this.childrenlist = childrenlist;
		softwareManager = SoftwareManager.getInstace();
		cachePath = mContext.getCacheDir().getPath();
		imageLoader = ImageLoader.getInstance();
		options = getImageLoaderOptions();
		mInflater = LayoutInflater.from(this.mContext);
	}
	
	/**
	 * Shows the cp_defaulf drawable while an icon loads and caches decoded icons in memory.
	 */
	private DisplayImageOptions getImageLoaderOptions() {
		return new DisplayImageOptions.Builder()
				.showStubImage(AR.drawable.cp_defaulf)
				.cacheInMemory().build();
	}
	
	class ViewHolder{
		ImageView softIcon;
		TextView softName;
		TextView softVersion;
		Button soft_uninstall_layout;
	}
	
	//根据当前组号和子项的位置计算位置
	private int getPosition(int gp, int cp) {
		// Sums the sizes of all earlier groups, then adds cp: with groups of sizes 3 and 2, (1, 1)
		// gives 3 + 1 = 4.
		int gpFirstChild = 0;
		for (int i = 0; i < gp; i++) {
			gpFirstChild += childrenlist.get(i).size();
		}
		return gpFirstChild + cp;
	}
	
	public Object getChild(int groupPosition, int childPosition) {
		return childrenlist.get(groupPosition).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// The child id is the flattened position from getPosition, so it is unique across groups.
		return getPosition(groupPosition, childPosition);
	}

	public View getChildView(int grounpPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		OnclickLinstener clickLinstener = null;
		AppInfo appInfo = (AppInfo) getChild(grounpPosition,childPosition);
		//复用convertView
		if(convertView == null){
			convertView = mInflater.inflate(AR.layout.softmanager_installed_listview_adapter, null);
			viewHolder = new ViewHolder();
			clickLinstener = new OnclickLinstener();
			//初始化控件
			viewHolder.softIcon = (ImageView) convertView.findViewById(AR.id.soft_icon);
			viewHolder.softName = (TextView) convertView.findViewById(AR.id.soft_name);
			viewHolder.softVersion = (TextView) convertView.findViewById(AR.id.soft_version);
			viewHolder.soft_uninstall_layout = (Button) convertView.findViewById(AR.id.uninstall_layout);
			//设置tag
			convertView.setTag(viewHolder);
			// The listener is stored as a keyed tag under the button's resource id, so a recycled
			// view gets back the same listener instead of allocating a new one.
			convertView.setTag(viewHolder.soft_uninstall_layout.getId(), clickLinstener);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			clickLinstener = (OnclickLinstener) convertView.getTag(viewHolder.soft_uninstall_layout.getId());
		}
		//设置数据
		clickLinstener.grounpPosition = grounpPosition;
		clickLinstener.childPosition = childPosition;
		
		viewHolder.soft_uninstall_layout.setOnClickListener(clickLinstener);
		String iconPath = "/apkImageIcon/" + appInfo.getPackageName() + "_" + appInfo.getCurVersionCode() + ".png";
		iconPath = "file://" + cachePath + iconPath;
		imageLoader.displayImage(iconPath, viewHolder.softIcon, options);
		viewHolder.softName.setText(appInfo.getName());
		if(appInfo.getCurVersionName() != null) {
			viewHolder.softVersion.setText(appInfo.getCurVersionName());
		} else {
			// The text is cleared explicitly so a recycled row doesn't keep the previous app's
			// version.
			viewHolder.softVersion.setText("");
		}
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		// Positions beyond the children list report zero children instead of throwing.
		if (groupPosition < childrenlist.size()) {
			return childrenlist.get(groupPosition).size();
		}
		return 0;
	}

	public Object getGroup(int groupPosition) {
		return grouplist.get(groupPosition);
	}

	public int getGroupCount() {
		return grouplist.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView textView = null;
		if (convertView == null) {
			convertView = mInflater.inflate(AR.layout.extend_group_lay, null);
			textView = (TextView) convertView
					.findViewById(AR.id.extend_group_tv);
			// The group row's tag holds its TextView, so a recycled header needs no findViewById.
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		textView.setText(grouplist.get(groupPosition));
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	//赋值
	public void setData(List<String> grouplist, List<List<AppInfo>> childrenlist) {
		// Swaps references only; the adapter does not redraw until notifyDataSetChanged is called.
		this.grouplist = grouplist;
		this.childrenlist = childrenlist;
	}
	
	//内部类
	class OnclickLinstener implements OnClickListener{
		/**
		 * Set by getChildView on each bind; onClick looks up the app by these positions at click
		 * time.
		 */
		int grounpPosition = 0;
		int childPosition = 0;
		@Override
		public void onClick(View paramView) {
			
			//点击卸载该应用
			AppInfo appInfo = (AppInfo) getChild(grounpPosition,childPosition);
			// Passes only the package name to SoftwareManager.uninstallApk.
			softwareManager.uninstallApk(appInfo.getPackageName());
		}
	}
	

}

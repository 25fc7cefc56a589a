/*
 * Binds AppInfo rows to a list item that shows a cached icon, the app name, the version with a
 * formatted size, and a checkbox whose tag is the row position. Checkbox clicks go to the listener
 * set through setCheckListeren. The checked state shown comes from the list set through
 * setSelectList, which is indexed by the same positions as infos.
 */
package com.obtatec.aora.market.gui.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import biz.AR;

import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.module.AppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SoftInstalledListViewAdapter extends BaseAdapter {
	private Context context;
	private List<AppInfo> infos = null;
	private ImageLoader imageLoader;
	private DisplayImageOptions options = null;
	private String cachePath;
	/**
	 * One listener is shared by every row's checkbox, so it has to read the position from the
	 * checkbox tag to tell rows apart.
	 */
	OnClickListener onClickListener;
	/**
	 * Tick states read by position in getView; when non-empty, it must have at least as many
	 * entries as infos.
	 */
	private List<Boolean> list = null;

	public SoftInstalledListViewAdapter(Context context,List<AppInfo> infos) {
		this.context = context;
		this.infos = infos;
		this.cachePath = context.getCacheDir().getPath();
		this.imageLoader = ImageLoader.getInstance();
		this.options = getImageLoaderOptions();
	}

	private DisplayImageOptions getImageLoaderOptions() {
		// Rows show the default drawable until their icon loads, and loaded images are kept in
		// memory.
		return new DisplayImageOptions.Builder().showStubImage(AR.drawable.cp_defaulf).cacheInMemory().build();
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row layout is inflated only when no recycled view is passed in; a recycled view brings
		// its Holder through the tag, which skips the findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(AR.layout.soft_installed_listview_adapter, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(AR.id.soft_installed_icon);
			holder.name = (TextView) convertView.findViewById(AR.id.soft_installed_name);
			holder.version = (TextView) convertView.findViewById(AR.id.soft_installed_version);
			holder.select = (CheckBox) convertView.findViewById(AR.id.soft_installed_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		AppInfo info = (AppInfo) getItem(position);
		// The icon is read from the app cache, e.g. the cache dir + "/apkImageIcon/" +
		// "com.example.app" + "_" + "12" + ".png" for version code 12.
		String icon_path = "file://" + cachePath + "/apkImageIcon/" + info.getPackageName() + "_" + info.getCurVersionCode() + ".png";
		imageLoader.displayImage(icon_path, holder.icon, options);
		holder.name.setText(info.getName());
		String s = context.getResources().getString(AR.string.manage_soft_version, info.getCurVersionName(), StringUtil.getFormatSize(info.getLongSize()));
		holder.version.setText(s);
		// The position tag is set on every bind, because a recycled checkbox may have belonged to
		// another row.
		holder.select.setTag(position);
		holder.select.setOnClickListener(onClickListener);
		// Without a selection list, the checkbox keeps whatever state the view already had.
		if(list!=null&&list.size()!=0){
			holder.select.setChecked(list.get(position));
		}
		
		return convertView;
	}

	public void setAppinfos(List<AppInfo> infos) {
		this.infos = infos;
	}

	public void setCheckListeren(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	class Holder{
		public ImageView icon;
		public TextView  name;
		public TextView version;
		public CheckBox select;
	}
	
	public void setSelectList(List<Boolean> selectlist) {
		this.list = selectlist;
	}
}

/*
 * Lists the apps whose updates the user has chosen to ignore. Each row shows the app's cached
 * icon, its name, the installed and new version, and the update size, plus a struck-out older size
 * when a difference upgrade is available. getView binds one AppInfo to a recycled row and tags
 * that row's cancel button with its position. The shared click listener reads the tag back and
 * un-ignores the app: it persists the app through SoftwareManager, refreshes the stored update
 * count, and removes the app from the list. It then notifies the caller's Handler and sends a
 * broadcast. The list is removed from in place, so the caller that passed it in sees the removal.
 */
package com.obtatec.aora.market.gui.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import biz.AR.drawable;
import biz.AR.id;
import biz.AR.layout;

import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.module.AppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ExtendIgnoreListViewAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<AppInfo> appInfos;
    private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private SoftwareManager softwareManager;
	private String cachePath;
	private Handler handler;
	private Context mContext;
	private MarketPreferences preferences;
	public List<HolderView> holdersList = null;
	
	/**
	 * Holds a row's child views so that a recycled row is rebound without repeating findViewById.
	 */
	class HolderView{
		ImageView icon;
		ImageView spareImg;
		TextView name;
		TextView version_name;
		TextView cur_version_name;
		TextView size;
		TextView old_size;
		Button cancle_ignore_lay;
	}
	
	/**
	 * The handler receives message 3629 each time an app is un-ignored; the context is kept for
	 * inflation, the cache directory, preferences and the broadcast.
	 */
	public ExtendIgnoreListViewAdapter(Context context, List<AppInfo> appInfos, Handler handler){
		this.mInflater = LayoutInflater.from(context);
		softwareManager=SoftwareManager.getInstace();
		this.handler = handler;
		this.appInfos = appInfos;
		cachePath = context.getCacheDir().getPath();
		imageLoader = ImageLoader.getInstance();
		options = getImageLoaderOption();
		mContext = context;
		preferences = MarketPreferences.getInstance(mContext);
	}
	
	
	/**
	 * The cp_defaulf stub shows while an icon loads, and loaded icons are cached in memory only.
	 */
	private DisplayImageOptions getImageLoaderOption() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(drawable.cp_defaulf)
		.cacheInMemory()
		.build();
        return options;
	}
	
	@Override
	public int getCount() {
		return appInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return appInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so the ids of later rows shift after a removal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		AppInfo info = (AppInfo) getItem(position);
		if(convertView == null){
			convertView = mInflater.inflate(layout.extend_ignore_listview_adapter, null);
			holder = new HolderView();
			holder.icon = (ImageView)convertView.findViewById(id.extend_ignore_list_icon);
			holder.spareImg = (ImageView) convertView.findViewById(id.ignore_spare_flow_img);
			holder.name = (TextView)convertView.findViewById(id.ignore_software_name);
			holder.version_name = (TextView)convertView.findViewById(id.ignore_software_version_name);
			holder.cur_version_name = (TextView)convertView.findViewById(id.ignore_software_cur_version_name);
			holder.size = (TextView)convertView.findViewById(id.ignore_software_size);
			holder.old_size = (TextView)convertView.findViewById(id.old_ignore_software_size);
			holder.cancle_ignore_lay = (Button)convertView.findViewById(id.cancle_ignore_lay);
			convertView.setTag(holder);
			// The listener is attached once per inflated row; it reads the position from the
			// button's tag, so recycled rows need no new listener.
			holder.cancle_ignore_lay.setOnClickListener(cancleIgnoreclickListener);
		}else{
			holder = (HolderView) convertView.getTag();
		}
		
		String imageLoadPath = "file://"+ cachePath+"/apkImageIcon/"+info.getPackageName()+"_"+info.getCurVersionCode()+".png";
		imageLoader.displayImage(imageLoadPath, holder.icon,options);
		holder.name.setText(info.getName());
		holder.cur_version_name.setText(info.getCurVersionName());
		holder.version_name.setText(info.getUpdateVersionName());
		// Both branches set visibility because rows are recycled; without the else branch, a row
		// reused from a difference-upgrade app would still show its old size and image.
		if (info.isDifferenceUpgrade()) {
			holder.old_size.setText(StringUtil.getFormatSize(info.getUpdateApkSize()));
			holder.old_size.setVisibility(View.VISIBLE);
			holder.spareImg.setVisibility(View.VISIBLE);
		}else {
			holder.old_size.setVisibility(View.GONE);
			holder.spareImg.setVisibility(View.GONE);
		}
		// setFlags replaces the paint's flags with strikethrough plus anti-alias, so the old size
		// appears crossed out.
		holder.old_size.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		holder.size.setText(info.getUpdateSoftSizeFormatString());
		// This is refreshed on every bind because a recycled button may still carry an earlier
		// row's position.
		holder.cancle_ignore_lay.setTag(position);
		return convertView;
	}
	
	private View.OnClickListener cancleIgnoreclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the position from the row's last bind, which indexes the current list.
			int postion = (Integer)v.getTag();
			AppInfo info = (AppInfo) getItem(postion);
			info.setPromptUpgreade(true);
			// The change is persisted first, and only afterwards is the update count read from
			// SoftwareManager and stored in preferences.
			softwareManager.updateAppInfoToDatabase(info);
			preferences.setUpdateCount(softwareManager.getUpdateSoftwaresCount());
			// The app is removed by object from the shared list; notifyDataSetChanged then makes
			// the ListView rebind its rows, which also rewrites their position tags.
			appInfos.remove(info);
			notifyDataSetChanged();
			handler.sendEmptyMessage(3629);
			Intent intent = new Intent("com.obtatec.aora.market.action.ACTION_SOFTWARE_IGNORE");
			mContext.sendBroadcast(intent);
		}
	};
	
	/**
	 * Replaces the list without notifying; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setAppInfos(List<AppInfo> appInfos){
		this.appInfos = appInfos;
	}

 
}

/*
 * Backs the edit screen's row of chosen apps. Row 0 is normally an "add" cell that opens
 * LenjoyChoiseAppActivity, and every other row shows an app icon with a delete button. The
 * LenjoyCheckedDataManager singleton holds the shared set of checked apps; once it counts 12 or
 * more, every row is drawn as an app row and the add cell disappears. Deleting removes the app
 * from both that set and the list, and puts a blank front entry back when the list was at the cap.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import biz.AR;

import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.module.AppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class LenjoyAddAppsAdapter extends BaseAdapter {

	private Context mContext;
	private List<AppInfo> appInfos;
	
	/** 图片加载 */
	private ImageLoaderManager imageLoader = null;
	private DisplayImageOptions appIconOptions = null;
	private String cachePath;
	private LenjoyCheckedDataManager checkedDataManager;
	
	/**
	 * Icon options, the cache path for local icons and the shared checked-app manager are fetched
	 * once here and reused by every getView call.
	 */
	public LenjoyAddAppsAdapter(Context context,List<AppInfo> appInfos) {
		this.mContext = context;
		this.appInfos = appInfos;
		imageLoader = ImageLoaderManager.getInstance();
		appIconOptions = getImageLoaderAppIconOptions();
		cachePath = mContext.getCacheDir().getPath();
		checkedDataManager = LenjoyCheckedDataManager.getInstance();
		// Inserts a blank AppInfo at the front of the caller's list itself, so that list grows by one.
		this.appInfos.add(0, new AppInfo());
	}
	
	
	/**
	 * Uses the same default icon while loading, for an empty URI and on failure, and caches images
	 * in memory and on disk.
	 */
	private DisplayImageOptions getImageLoaderAppIconOptions() {
		int cp_defaulf = AR.drawable.cp_defaulf;
		return new DisplayImageOptions.Builder().showStubImage(cp_defaulf)
				.showImageForEmptyUri(cp_defaulf).showImageOnFail(cp_defaulf)
				.cacheInMemory().cacheOnDisc().build();
	}
	
	public List<AppInfo> getAppInfos() {
		return appInfos;
	}


	/**
	 * Unlike the constructor, this adds no blank front entry; below the cap, row 0 is still drawn
	 * as the add cell whatever item sits there.
	 */
	public void setAppInfos(List<AppInfo> appInfos) {
		this.appInfos = appInfos;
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
		// The row position doubles as its id.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep recycled add cells and app rows apart, so each convertView matches
		// the holder its tag carries.
		return 2;
	}
	
	
	@Override
	public int getItemViewType(int position) {
		// At the cap of 12 checked apps, row 0 also becomes an app row, so no add cell is offered.
		if(checkedDataManager.getCheckedAppInfosCount()>=12) {
			return 1;
		}
		if(position == 0) {
			return 0;
		}else {
			return 1;
		}
	}

	class HolderView {
		ImageView appIcon;
		Button deleteAppBtn;
		Button addAppsBtn;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(getItemViewType(position) == 0) {
			if(convertView == null) {
				HolderView holder = new HolderView();
				convertView = View.inflate(mContext, AR.layout.lenjoy_edit_add_app_item, null);
				holder.addAppsBtn = (Button)convertView.findViewById(AR.id.lenjoy_edit_add_btn);
				holder.addAppsBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mContext.startActivity(new Intent(mContext,LenjoyChoiseAppActivity.class));
					}
				});
				convertView.setTag(holder);
			} else {
				HolderView holder = (HolderView) convertView.getTag();
			}
		} else {
			AppInfo info = (AppInfo) getItem(position);
			HolderView holder;
			if (convertView == null) {
				holder = new HolderView();
				convertView = View.inflate(mContext, AR.layout.lenjoy_edit_add_app_item2, null);
				holder.appIcon = (ImageView)convertView.findViewById(AR.id.lenjoy_edit_app_icon);
				holder.deleteAppBtn = (Button)convertView.findViewById(AR.id.lenjoy_edit_delete_btn);
				holder.deleteAppBtn.setOnClickListener(onDeleteClickListener);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			
			String imgUrl = info.getIconUrl();
			if(!"".equals(imgUrl)) {
				imageLoader.displayImage(imgUrl, holder.appIcon, appIconOptions);
			} else {
				// An empty icon URL falls back to a PNG in the cache directory named from the
				// package and version code; for package pkg at version 3 that is
				// apkImageIcon/pkg_3.png.
				imgUrl = "file://"+cachePath+"/apkImageIcon/"+info.getPackageName()+"_"+info.getCurVersionCode()+".png";
				imageLoader.displayImage(imgUrl, holder.appIcon, appIconOptions);
			}
			// The delete button carries its row's position, which the shared delete listener reads
			// back. It is reset on every bind because rows are recycled.
			holder.deleteAppBtn.setTag(position);
			
		}
		
		return convertView;
	}
	
	private OnClickListener onDeleteClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int postion  = (Integer)v.getTag();
			// At the cap the list holds no blank entry. So after the app is removed, a blank goes
			// back at the front for the add cell that now reappears; below the cap, the removal
			// alone is enough.
			if(checkedDataManager.getCheckedAppInfosCount()>=12) {
				checkedDataManager.removeCheckedAppInfo(appInfos.get(postion).getPackageName());
				appInfos.remove(postion);
				appInfos.add(0, new AppInfo());
			} else {
				checkedDataManager.removeCheckedAppInfo(appInfos.get(postion).getPackageName());
				appInfos.remove(postion);
			}
			notifyDataSetChanged();
		}
	};
}

/*
 * Binds a list of AppInfo entries to rows that show the icon, the name with the search keyword
 * highlighted, and the version name, and reports a tapped row to the caller. Each row's clickable
 * layout carries its AppInfo as a tag, so one shared listener can store that entry in the
 * LenjoyCheckedDataManager singleton and then post message 1 to the handler given at construction.
 * The list is kept by reference, so the owner's changes show once notifyDataSetChanged is called.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.content.Context;
import android.os.Handler;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.module.AppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class LenjoyAppInstalledAdapter extends BaseAdapter {

	private List<AppInfo> appInfos;
	private Context mContext;
	private ImageLoaderManager imageLoader = null;
	private DisplayImageOptions appIconOptions = null;
	/**
	 * Starts empty. setSearchStr replaces it, and the new value is used only for rows bound after
	 * the call.
	 */
	private String searchStr = "";
	private Handler handler;
	private LenjoyCheckedDataManager checkedDataManager;

	public LenjoyAppInstalledAdapter(Context mContext, List<AppInfo> appInfos,
			Handler handler) {
		this.mContext = mContext;
		this.appInfos = appInfos;
		this.handler = handler;
		this.imageLoader = ImageLoaderManager.getInstance();
		appIconOptions = getImageLoaderAppIconOptions();
		this.checkedDataManager = LenjoyCheckedDataManager.getInstance();
	}

	/**
	 * The same default drawable is shown while loading, for an empty URL and on failure. Loaded
	 * icons are cached in memory and on disk.
	 */
	private DisplayImageOptions getImageLoaderAppIconOptions() {
		int defDrawableId = AR.drawable.cp_defaulf;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(defDrawableId)
				.showImageForEmptyUri(defDrawableId)
				.showImageOnFail(defDrawableId).cacheInMemory().cacheOnDisc()
				.build();

		return options;
	}

	/**
	 * Wraps the first match of searchStr in a font tag and parses the result as HTML. For example,
	 * "WeChat", "Chat" and "#ff0000" give We<font color="#ff0000">Chat</font>. searchStr is matched
	 * as literal text, and both texts are escaped, so their markup shows as text.
	 */
	public Spanned formatHtmlString(String appName, String searchStr, String color) {
		return LenjoyInstalledAdapter.formatHtmlString(appName, searchStr, color);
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
		// Ids are list positions, so they do not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		final AppInfo appInfo = (AppInfo) getItem(position);
		// A row view is inflated only when none is recycled. The HolderView kept as the row's tag
		// avoids repeating the findViewById lookups on reuse, and the click listener is attached
		// once here.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = View.inflate(mContext,
					AR.layout.lenjoy_app_installed_adapter, null);

			holderView.itemLay = (RelativeLayout) convertView
					.findViewById(AR.id.lenjoy_installed_item_lay);
			holderView.appIcon = (ImageView) convertView
					.findViewById(AR.id.lenjoy_installed_app_icon);
			holderView.appName = (TextView) convertView
					.findViewById(AR.id.lenjoy_installed_app_name);
			holderView.appVersionName = (TextView) convertView
					.findViewById(AR.id.lenjoy_installed_app_version_name);

			holderView.itemLay.setOnClickListener(onClickListener);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		// The tag must be reset on every bind because a recycled row may have held another entry,
		// and the listener reads this tag.
		holderView.itemLay.setTag(appInfo);
		imageLoader.displayImage(appInfo.getIconUrl(), holderView.appIcon,
				appIconOptions);
		holderView.appName.setText(formatHtmlString(appInfo.getName(), searchStr, "#ff0000"));
		holderView.appVersionName.setText(String.format("版本: %s",
				appInfo.getCurVersionName()));

		return convertView;
	}

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the AppInfo set during this row's last bind.
			AppInfo appInfo = (AppInfo) v.getTag();
			checkedDataManager.setLenjoyAppCheckedAppInfo(appInfo);
			// Message 1 carries no data, so the receiver reads the chosen entry back from the
			// checked-data manager.
			handler.sendEmptyMessage(1);
		}
	};

	public void setSearchStr(String keyword) {
		this.searchStr = keyword;
	}

	class HolderView {
		RelativeLayout itemLay;
		ImageView appIcon;
		TextView appName;
		TextView appVersionName;
	}
}

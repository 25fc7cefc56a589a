/*
 * Builds the list rows for choosing installed apps. Each row shows the app's icon, version, and
 * name with the current search text highlighted. Its checkbox shows whether the app's package is
 * in the shared LenjoyCheckedDataManager. Tapping a row toggles that membership, capped at 12
 * apps, then sends message 1 to the owner's handler so it can refresh its count.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.module.AppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class LenjoyInstalledAdapter extends BaseAdapter {
	private List<AppInfo> appInfos;
	private Context mContext;
	private ImageLoaderManager imageLoader = null;
	private DisplayImageOptions appIconOptions = null;
	private String cachePath;
	/**
	 * Starts empty; indexOf("") returns 0, so an empty search highlights an empty span and the
	 * name looks unchanged.
	 */
	private String searchStr = "";
	private Handler handler;
	private LenjoyCheckedDataManager checkedDataManager;

	public LenjoyInstalledAdapter(Context context, List<AppInfo> infos,
			Handler handler) {
		mContext = context;
		appInfos = infos;
		this.handler = handler;
		imageLoader = ImageLoaderManager.getInstance();
		appIconOptions = getImageLoaderAppIconOptions();
		cachePath = mContext.getCacheDir().getPath();
		checkedDataManager = LenjoyCheckedDataManager.getInstance();
	}

	private DisplayImageOptions getImageLoaderAppIconOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(AR.drawable.cp_defaulf)
				.showImageForEmptyUri(AR.drawable.cp_defaulf)
				.showImageOnFail(AR.drawable.cp_defaulf).cacheInMemory()
				.cacheOnDisc().build();
		return options;
	}

	public void setSearchStr(String searchStr) {
		this.searchStr = searchStr;
	}

	/**
	 * Highlights the first literal occurrence of marchStr in orginalStr with the given color.
	 */
	public static Spanned formatHtmlString(String orginalStr, String marchStr,
			String highlightColor) {
		// Uses a case-sensitive literal match. Each piece is HTML-escaped before being wrapped in
		// a font tag, so characters like < in names are shown as text. For example, "Maps Pro"
		// with "Pro" becomes "Maps <font color=...>Pro</font>".
		Spanned sanStartTest;
		int matchIndex = orginalStr.indexOf(marchStr);
		String originalStartMatchStr = matchIndex < 0 ? TextUtils.htmlEncode(orginalStr)
				: TextUtils.htmlEncode(orginalStr.substring(0, matchIndex))
				+ "<font color=\"" + highlightColor + "\">" + TextUtils.htmlEncode(marchStr) + "</font>"
				+ TextUtils.htmlEncode(orginalStr.substring(matchIndex + marchStr.length()));
		sanStartTest = Html.fromHtml(originalStartMatchStr);
		return sanStartTest;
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
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppInfo info = (AppInfo) getItem(position);
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = View.inflate(mContext,
					AR.layout.lenjoy_installed_adapter, null);
			holderView.itemLay = (RelativeLayout) convertView
					.findViewById(AR.id.lenjoy_installed_item_lay);
			holderView.appIcon = (ImageView) convertView
					.findViewById(AR.id.lenjoy_installed_app_icon);
			holderView.appName = (TextView) convertView
					.findViewById(AR.id.lenjoy_installed_app_name);
			holderView.appVersionName = (TextView) convertView
					.findViewById(AR.id.lenjoy_installed_app_version_name);

			holderView.checkBox = (CheckBox) convertView
					.findViewById(AR.id.lenjoy_installed_checkbox);
			holderView.itemLay.setOnClickListener(onClickListener);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		// The tag is reset on every bind because rows are recycled; the click listener reads the
		// AppInfo back from it.
		holderView.itemLay.setTag(info);
		imageLoader.displayImage(info.getIconUrl(), holderView.appIcon,
				appIconOptions);
		holderView.appName.setText(formatHtmlString(info.getName(), searchStr,
				"#ff0000"));
		holderView.appVersionName.setText(String.format("版本: %s",
				info.getCurVersionName()));
		// Clears any checkbox listener before setChecked, so that setting the state for a recycled
		// row does not run a listener.
		holderView.checkBox.setOnCheckedChangeListener(null);
		holderView.checkBox.setChecked(checkedDataManager.isHaveAppInfo(info
				.getPackageName()));

		return convertView;
	}

	class HolderView {
		RelativeLayout itemLay;
		ImageView appIcon;
		TextView appName;
		TextView appVersionName;
		CheckBox checkBox;
	}

	/**
	 * Shared by all rows; it works only from the AppInfo tag set on the row in getView.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AppInfo appInfo = (AppInfo) v.getTag();
			// Matches by package name, so an entry for the same package counts as checked even if
			// it is a different AppInfo object.
			if (checkedDataManager.isHaveAppInfo(appInfo.getPackageName())) {
				checkedDataManager.removeCheckedAppInfo(appInfo
						.getPackageName());
				notifyDataSetChanged();

			} else {
				// With 12 already checked, a 13th add is refused with a toast, while removals are
				// always allowed.
				if (checkedDataManager.getCheckedAppInfosCount() >= 12) {
					Toast.makeText(mContext,
							"选择的App已达12个",
							Toast.LENGTH_SHORT).show();
				} else {
					checkedDataManager.addCheckedAppInfo(appInfo);
					notifyDataSetChanged();
				}
			}
			// tell the owner to refresh the checked count
			handler.sendEmptyMessage(1);

		}
	};
	private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			AppInfo appInfo = (AppInfo) button.getTag();
			if (isChecked) {

				if (checkedDataManager.getCheckedAppInfosCount() >= 12) {
					button.setChecked(false);
					Toast.makeText(mContext,
							"选择的App已达12个",
							Toast.LENGTH_SHORT).show();
				} else {
					checkedDataManager.addCheckedAppInfo(appInfo);
				}
			} else {
				checkedDataManager.removeCheckedAppInfo(appInfo
						.getPackageName());
			}

			handler.sendEmptyMessage(1);

		}
	};

}

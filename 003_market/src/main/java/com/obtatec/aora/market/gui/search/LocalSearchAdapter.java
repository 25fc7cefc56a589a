/*
 * Feeds search suggestion rows from a Cursor that comes from the local suggestion database or from
 * a network query, chosen by the flag given to the second constructor. Filtering calls
 * runQueryOnBackgroundThread with the typed text, and bindView fills each returned row with the
 * name, icon, download count, size and a download button built from the row's columns. The first
 * row uses one layout and every later row uses another, so getView, getItemViewType and
 * getViewTypeCount must stay in step. One outside listener, set with setOnPlushClickListener,
 * receives taps on each row's plus icon.
 */
package com.obtatec.aora.market.gui.search;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.control.LocalSearchManager;
import com.obtatec.aora.market.database.LocalSearchDBHelper;
import com.obtatec.aora.market.gui.download.view.DownloadProgressButton;
import com.obtatec.aora.market.module.AppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class LocalSearchAdapter extends SimpleCursorAdapter {

	private Context context;
	private LocalSearchDBHelper dbHelper = null;
	private String queryField;

	/**
	 * Format pattern for icon URLs. bindView passes it to String.format with the row's soft_id,
	 * and it stays empty under the five-argument constructor.
	 */
	String imgUrlHost = "";
	/**
	 * bindView clones this for each row, so every download button gets its own copy with position
	 * set to "0".
	 */
	public DataCollectInfo action = null;
	private boolean isSearchAtLocal = false; // 是否从本地数据库中搜索
	View.OnClickListener listener = null; // 加号的监听器

	ImageLoaderManager loader;
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - //

	/**
	 * @param context
	 * @param layout
	 * @param c
	 * @param from
	 * @param to
	 */
	public LocalSearchAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
	}

	DisplayImageOptions options = ImageLoaderManager.getInstance()
			.getImageLoaderOptions();
	/**
	 * 
	 * isSearchAtLocal 为 true 时从本地数据库查询联想词，否则联网查询
	 * 
	 * @param context
	 * @param action
	 * @param isSearchAtLocal
	 */
	public LocalSearchAdapter(Context context, DataCollectInfo action, boolean isSearchAtLocal) {
		super(context, AR.layout.auto_search_list_item, null, new String[] {
				"name" }, new int[] { AR.id.tv1 });
		this.isSearchAtLocal = isSearchAtLocal;
		this.context = context;
		this.action = action;
		loader = ImageLoaderManager.getInstance();
		imgUrlHost = LocalSearchDBHelper.getIconHost(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final int imgId = AR.id.img;
		super.bindView(view, context, cursor);
		// 获取数据库中apk信息
		ImageView imgView = (ImageView) view.findViewById(imgId);
		if (cursor != null) {
			String soft_id = cursor
					.getString(cursor.getColumnIndex("soft_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			
			// Stores soft_id and name on the row view, keyed by view ids, so whoever receives the
			// plus-icon tap can read them from the view it is passed.
			view.setTag(imgId, soft_id); // 加入图片id
			view.setTag(AR.id.tv1, name);
			// Only rows whose layout holds the image view get the icon, counts, size and download
			// button; other rows keep just the name and the plus icon.
			if (imgView != null ) {
				loader.displayImage(String.format(imgUrlHost, soft_id), imgView,
						options);
				
				String download_count = cursor.getString(cursor
						.getColumnIndex("download_count"));
				long apk_size = cursor.getLong(cursor.getColumnIndex("apk_size"));
				String package_name = cursor.getString(cursor.getColumnIndex("package_name"));
				TextView downloadRegion = (TextView) view.findViewById(AR.id.soft_list_downloadRegion);
				TextView packageSize = (TextView) view.findViewById(AR.id.soft_list_packageSize);
				downloadRegion.setText(download_count + "人下载");
				packageSize.setText(StringUtil.getFormatSize(apk_size));
				DownloadProgressButton downloadBtn = (DownloadProgressButton) view.findViewById(AR.id.soft_list_button);
				downloadBtn.setInfo(package_name);
				AppInfo appInfo = new AppInfo();
				appInfo.setSoftId(soft_id);
				appInfo.setIconUrl(String.format(imgUrlHost, soft_id));
				appInfo.setName(name);
				appInfo.setPackageName(package_name);
				appInfo.setUpdateSoftSize((int) apk_size);
				appInfo.setDownloadUrl(String.format(
						LocalSearchDBHelper.getApkHost(context), soft_id));
				DataCollectInfo dataInfo = this.action.clone();
				dataInfo.setPosition("0");
				downloadBtn.setAppInfo(appInfo, dataInfo);
			}

			ImageView plus = (ImageView) view
					.findViewById(AR.id.local_search_plus);
			if (plus != null) {
				// A new listener is attached on every bind, replacing the one this recycled view
				// had before. It forwards the whole row view, not the icon, and does nothing until
				// an outside listener is set.
				plus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onClick(view);
						}
					}
				});
			}
		}
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		// The filter uses the name column as the text for a chosen suggestion row.
		String _name = cursor.getString(cursor.getColumnIndex("name"));
		return _name;
	}

	public LocalSearchDBHelper getDbHelper() {
		if (dbHelper == null) {
			dbHelper = new LocalSearchDBHelper(context);
		}
		return dbHelper;
	}

	/**
	 * 第一项返回 0，其余返回 1
	 */
	@Override
	public int getItemViewType(int position) {
		// Position 0 gets type 0 and every other position gets type 1. The list recycles views
		// only within a type, so a converted view already has the layout that matches its type.
		if (position <= 0)
			return 0;
		else
			return 1;
	}

	/**
	 * 加载两种Item
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			if (v == null) {
				v = View.inflate(context, AR.layout.auto_search_list_item, null);
			}
			break;
		case 1:
			if (v == null) {
				v = View
						.inflate(context, AR.layout.auto_search_list_item_2,
								null);
			}
			break;
		}
		// With a non-null view, the cursor adapter skips newView and only moves the cursor and
		// calls bindView, so the layout chosen above is the one that gets bound.
		return super.getView(position, v, parent);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A null constraint returns no cursor, which the cursor filter treats as an empty result.
		if (constraint != null) {
			if (this.isSearchAtLocal) {
				return getDbHelper().select(constraint.toString()); // 从本地查询
			} else {
				return LocalSearchManager.getNetSearchData(context, constraint.toString());
			}
		}
		return null;
	}

	
	public void setOnPlushClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

}

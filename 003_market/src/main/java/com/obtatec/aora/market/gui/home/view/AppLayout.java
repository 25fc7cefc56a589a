/*
 * Builds a horizontal row of app tiles from a list of AppInfo and opens a detail screen when a
 * tile is tapped. setAppData inflates one tile per entry, fills in its name and icon, stores the
 * entry as the tile's tag and swaps the row in as this layout's only child. onClick reads that tag
 * back and stamps it with the id given to setvid. It then passes the entry and the data-collection
 * info saved by setAppData to IntroductionDetailActivity.
 */
package com.obtatec.aora.market.gui.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.view.DownloadLayout;
import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 各应用信息
 */
public class AppLayout extends DownloadLayout implements View.OnClickListener {

	private DataCollectInfo datainfo = null;
	/**
	 * Starts empty, and onClick parses it with Integer.parseInt, so setvid must be given a numeric
	 * string before any tile is tapped or the parse throws NumberFormatException.
	 */
	private String vid = "";

	public AppLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AppLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public AppLayout(Context context) {
		super(context);
	}

	@Override
	protected List<AppHolder> getHoldersList() {
		// Each call makes a fresh empty list and stores it in the inherited holdersList field.
		holdersList = new ArrayList<DownloadLayout.AppHolder>();
		return holdersList;
	}

	@Override
	public void onClick(View v) {
		AppInfo app = (AppInfo) v.getTag();
		app.setvId(Integer.parseInt(vid));
		IntroductionDetailActivity.startIntroductionActivity(context, app, datainfo);
	}

	public void setAppData(List<AppInfo> lists, DataCollectInfo datainfo, ViewGroup... views) {
		this.datainfo = datainfo;
		// The data-collection info is saved even for a null or empty list, but then the current
		// children and viewGroups are left as they were.
		if (lists == null || lists.size() == 0) {
			return;
		}
		this.viewGroups = views;
		int size = lists.size();
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int margin = (int) getResources().getDimension(AR.dimen.dip10);
		for (int i = 0; i < size; i++) {
			View appView = View.inflate(context, AR.layout.app_view_layout, null);
			AppHolder holder = new AppHolder(appView);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = margin;
			// Every tile gets a left margin and only the last one also gets a right margin, so
			// three tiles lay out as margin, tile, margin, tile, margin, tile, margin.
			if (i == size - 1) {
				params.rightMargin = margin;
			}
			appView.setLayoutParams(params);
			layout.addView(appView);
			holder.appName.setText(lists.get(i).getName());
			appView.setTag(lists.get(i));
			appView.setOnClickListener(this);
			imageLoader.displayImage(lists.get(i).getIconUrl(), holder.icon, imageLoader.getImageLoaderOptions());
		}
		// Old children are removed only after the new row is fully built.
		this.removeAllViews();
		this.addView(layout);
	}

	public void setvid(String vid) {
		this.vid = vid;
	}

}

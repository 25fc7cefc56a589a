/*
 * Binds app entries to rows of a two-column list, each row showing an icon, name, rating, download
 * count and a state label whose text and colour come from AppStateConstants for the package's
 * state. The base adapter supplies the row view and an empty DoubleViewHolder. The two bind
 * methods fetch that holder from the row's tag and look up its child views the first time. Tapping
 * the row opens the app's detail page, and tapping the state label starts a download action
 * through OnStateClickListener.
 */
package com.obtatec.aora.market.gui.download;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.module.AppInfo;

import java.util.List;

/**
 * 双列的样式的下载适配器
 */
public class DownloadDoubleViewAdapter extends BucketListAdapter {

	private String Tag = DownloadDoubleViewAdapter.class.getSimpleName();
	/**
	 * Reassigned from the row's tag on every bind call, so it only refers to the holder of the row
	 * currently being filled.
	 */
	private DoubleViewHolder holder = null;
	private OnStateClickListener stateClickListener = null;
	private DataCollectInfo datainfo = null;

	public DownloadDoubleViewAdapter(Context context, List<AppInfo> infosList,
			AbsListView listView, DataCollectInfo datainfo) {
		super(context, infosList, listView);
		// A single listener serves the state labels of every row; it reads the AppInfo from the
		// clicked view's tag instead of holding per-row data.
		this.stateClickListener = new OnStateClickListener(context);
		this.datainfo = datainfo;
	}

	@Override
	protected View getItemView() {
		View doubleItem = View.inflate(context, AR.layout.soft_list_double_item,
				null);
		return doubleItem;
	}

	@Override
	protected Object getItemViewHolder() {
		// The holder starts with every field null; its views are looked up later by init, when a
		// bind method finds icon still null.
		holder = new DoubleViewHolder();
		return holder;
	}

	@Override
	protected void setDownloadItemInfo(DownloadInfo item, View convertView) {
		holder = (DoubleViewHolder) convertView.getTag();
		// A null icon marks a holder whose views have not been looked up yet, so init runs once
		// per row view rather than on every bind.
		if(holder.icon == null){
			holder.init(convertView);
		}
		// Only the state label and its colour are refreshed here; icon, name, rating and count
		// keep their previously bound values.
		int appState = getAppState(item.getPackageName());
		holder.stateTextView.setText(AppStateConstants.getAppStateText(appState));
		holder.stateTextView.setTextColor(Color.parseColor(AppStateConstants.getAppStateTextColor(appState)));
	}

	@Override
	protected void setItemInfo(int position, AppInfo item, View convertView) {
		holder = (DoubleViewHolder) convertView.getTag();
		if(holder.icon == null){
			holder.init(convertView);
		}
		imageLoader.displayImage(item.getIconUrl(), holder.icon, options);
		holder.appName.setText(item.getName());
		holder.ratingBar.setRating(item.getAppStars());
		int appState = getAppState(item.getPackageName());
		holder.stateTextView.setText(AppStateConstants.getAppStateText(appState));
		holder.stateTextView.setTextColor(Color.parseColor(AppStateConstants.getAppStateTextColor(appState)));

		holder.downloadCountTextView.setText(item.getDownload_region() + "次下载");

		// The AppInfo is stored on both clickable views so that OnItemClickListener and
		// OnStateClickListener can cast it back from v.getTag().
		holder.mainLayout.setTag(item);
		holder.stateTextView.setTag(item);

		holder.mainLayout.setOnClickListener(OnItemClickListener);
		holder.stateTextView.setOnClickListener(stateClickListener);
		// The flag is reset to GONE before the check because row views are reused, and a flag left
		// visible by an earlier item would otherwise remain.
		holder.iconFlag.setVisibility(View.GONE);
		if (item.getIconFlag() != 0) {
			holder.iconFlag.setVisibility(View.VISIBLE);
			holder.iconFlag.setBackgroundResource(item.getIconFlag());

		}

		// 竖关线
		holder.line.setVisibility(View.VISIBLE);

		// The separator shows on even positions only: positions 0 and 2 keep it, while positions 1
		// and 3 hide it.
		if (position % 2 != 0) {
			holder.line.setVisibility(View.GONE);
		}

	}

	/*
	 * 点击条目时打开应用详情页
	 */
	private View.OnClickListener OnItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			AppInfo item = (AppInfo) v.getTag();
			IntroductionDetailActivity.startIntroductionActivity(context, item,datainfo);
		}
	};

	static class DoubleViewHolder {
		public ImageView icon;
		public TextView appName;
		public RatingBar ratingBar;
		public TextView stateTextView;
		public RelativeLayout mainLayout;
		public ImageView iconFlag;
		// 竖线
		public ImageView line;
		public TextView downloadCountTextView;
		

		public void init(View view) {
			icon = (ImageView) view.findViewById(AR.id.double_item_icon);
			appName = (TextView) view.findViewById(AR.id.double_item_appName);
			ratingBar = (RatingBar)view.findViewById(AR.id.double_item_rating_bar);
			stateTextView = (TextView) view
					.findViewById(AR.id.double_item_state_text);
			mainLayout = (RelativeLayout) view
					.findViewById(AR.id.double_item_mainLayout);
			iconFlag = (ImageView) view.findViewById(AR.id.soft_flag);

			line = (ImageView) view.findViewById(AR.id.line_sep);
			downloadCountTextView= (TextView) view.findViewById(AR.id.double_item_download_count);

		}
	}

	public class OnStateClickListener extends DownloadOnClickListener{

		public OnStateClickListener(Context context) {
			super(context);
		}

		@Override
		public void onClick(View v) {
			// The label's parent is expected to be the row layout that also holds the icon, so the
			// icon can be found from it.
			View layout = (View) v.getParent();
			ImageView imageView = (ImageView) layout.findViewById(AR.id.double_item_icon);
			AppInfo item = (AppInfo) v.getTag();
			setAnimationViewInfo(item.getIconUrl(), imageView);
			// The animation source and the listener data are set before delegating to
			// super.onClick.
			setDownloadListenerInfo(item,datainfo);
			super.onClick(v);
		}
		
		
	}
}

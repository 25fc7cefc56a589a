/*
 * Binds a list of EvaluatInfo items to rows that each show an event banner with its date, view
 * count and ended marker, plus one app with an icon, size, download count and download button.
 * getView reuses row views through a HolderView kept in the default tag and registers each holder
 * with the download base class under the app package name. setDownloadData then fills the row and
 * points the holder's reusable download listener at that row's app. A row click reads the position
 * tag and opens the detail screen with a cloned collect record.
 */
package com.obtatec.aora.market.gui.exercise;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import biz.AR.drawable;
import biz.AR.id;
import biz.AR.layout;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.gui.download.DownloadBaseAdapter;
import com.obtatec.aora.market.gui.download.DownloadOnClickListener;
import com.obtatec.aora.market.gui.download.DownloadViewHolder;
import com.obtatec.aora.market.gui.download.view.DownloadProgress;
import com.obtatec.aora.market.module.EvaluatInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class ExerciseListAdapter extends DownloadBaseAdapter<ExerciseListAdapter.HolderView> {
	/**
	 * Shared loader instance, fetched once in the constructor and used for both the banner and the
	 * app icon.
	 */
	private ImageLoaderManager imageLoader = null;

	/**
	 * Banner options built here. appIconOptions comes from the base class.
	 */
	private DisplayImageOptions options = null;
	private DisplayImageOptions appIconOptions = null;

	private List<EvaluatInfo> evaluatInfos;
	/**
	 * Replaced with a new empty list on every getHoldersList call.
	 */
	public List<HolderView> holdersList = null;
	private Context mContext;

	/**
	 * Collect template: clicks clone it before setting the position, but the download listener
	 * receives it as is.
	 */
	private DataCollectInfo datainfo = null;

	/**
	 * The list is kept by reference, so later changes by the caller show up after
	 * notifyDataSetChanged.
	 */
	public ExerciseListAdapter(Context context, List<EvaluatInfo> evaluatInfos, DataCollectInfo datainfo) {
		super(context);
		this.mContext = context;
		this.evaluatInfos = evaluatInfos;
		this.datainfo = datainfo;

		options = getCenterIconImageLoaderOptions();
		imageLoader = ImageLoaderManager.getInstance();
		appIconOptions = getImageLoaderOptions();
		setUpdateProgress(true);

	}

	/**
	 * One drawable covers loading, an empty URI and a failed load, and results are cached in
	 * memory and on disk.
	 */
	private DisplayImageOptions getCenterIconImageLoaderOptions() {
		int efficacyImageLoaderDefaultPic = drawable.ad_default_banner;

		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(efficacyImageLoaderDefaultPic)
				.showImageForEmptyUri(efficacyImageLoaderDefaultPic).showImageOnFail(efficacyImageLoaderDefaultPic)
				.cacheInMemory().cacheOnDisc().build();

		return options;
	}

	@Override
	public int getCount() {
		return evaluatInfos.size();
	}

	@Override
	protected List<HolderView> getHoldersList() {
		holdersList = new ArrayList<HolderView>();
		return holdersList;
	}

	@Override
	public Object getItem(int position) {
		return evaluatInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it is stable only while the list order stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EvaluatInfo evaluatInfo = (EvaluatInfo) getItem(position);
		HolderView holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, layout.exercise_list_adapter, null);
			holder = new HolderView(convertView);
			convertView.setOnClickListener(itemOnClickListener);
			convertView.setTag(holder);
		} else
			holder = (HolderView) convertView.getTag();

		// The position goes under a separate tag key because the default tag already holds the
		// holder. A recycled row therefore always reports the position it was last bound to.
		convertView.setTag(id.act_item_app_icon, position);
		holder.evaluatInfo = evaluatInfo;
		// Done on every bind, so a recycled holder is registered again under its new package name.
		addToViewHolder(evaluatInfo.getAppPackageName(), holder);
		setDownloadData(holder, manager.queryDownload(evaluatInfo.getAppPackageName()));
		return convertView;
	}

	/**
	 * One listener instance is shared by every row, which is why it reads the position from the
	 * clicked view.
	 */
	private OnClickListener itemOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag(id.act_item_app_icon);

			// Cloning keeps setPosition from changing the shared template. For example, the fourth
			// row sends position "3".
			DataCollectInfo collectInfo = datainfo.clone();
			collectInfo.setPosition(position + "");
			EvaluatInfo info = evaluatInfos.get(position);
			ExerciseDetailsActivity.startExerciseDetailsActivity(mContext, info, collectInfo);
		}
	};

	public class HolderView extends DownloadViewHolder {
		EvaluatInfo evaluatInfo;
		ImageView icon;
		ImageView end_img;
		TextView name;
		TextView date;
		TextView browse_count;

		ImageView appIcon;
		ImageView appIntegralIcon;
		TextView appName;
		TextView appDownloadCount;
		TextView appSize;
		DownloadProgress appDownloadBtn;
		public DownloadOnClickListener listener;

		public HolderView(View view) {
			super(view);
			icon = (ImageView) view.findViewById(id.act_item_img);
			end_img = (ImageView) view.findViewById(id.act_end_img);
			name = (TextView) view.findViewById(id.act_item_name);
			date = (TextView) view.findViewById(id.act_item_date);
			browse_count = (TextView) view.findViewById(id.act_item_brose_time);

			appIcon = (ImageView) view.findViewById(id.act_item_app_icon);
			appIntegralIcon = (ImageView) view.findViewById(id.act_item_app_integral);
			appName = (TextView) view.findViewById(id.act_item_app_name);
			appDownloadCount = (TextView) view.findViewById(id.act_item_app_downloadRegion);
			appSize = (TextView) view.findViewById(id.act_item_app_packageSize);
			appDownloadBtn = (DownloadProgress) view.findViewById(id.act_item_app_button);
			// Created once per holder and re-pointed on each bind, so no listener is allocated
			// while scrolling.
			listener = new DownloadOnClickListener(ExerciseListAdapter.this.context);
		}
	}

	@Override
	protected void setDownloadData(HolderView holderView, DownloadInfo downloadInfo) {
		// Only the banner URL is trimmed of surrounding whitespace. The app icon URL below is
		// passed unchanged.
		imageLoader.displayImage(holderView.evaluatInfo.getIconUrl().trim(), holderView.icon, options);
		holderView.name.setText(holderView.evaluatInfo.getName());
		holderView.date.setText(String.format("日期: %s", holderView.evaluatInfo.getStartDate()));
		holderView.browse_count.setText(String.format("%s次浏览", holderView.evaluatInfo.getBrowseCount()));

		// Both branches are needed because a recycled row keeps whatever visibility it was last
		// given.
		if (holderView.evaluatInfo.isEnd()) {
			holderView.end_img.setVisibility(View.VISIBLE);
		} else {
			holderView.end_img.setVisibility(View.GONE);
		}

		imageLoader.displayImage(holderView.evaluatInfo.getAppIconUrl(), holderView.appIcon, appIconOptions);
		holderView.appName.setText(holderView.evaluatInfo.getAppName());
		holderView.appDownloadCount.setText(holderView.evaluatInfo.getAppDownloadCount());
		holderView.appSize.setText(holderView.evaluatInfo.getAppSize());
		// Any nonzero integral, negative ones included, shows the badge.
		if (holderView.evaluatInfo.getAppIntegral() != 0) {
			holderView.appIntegralIcon.setVisibility(View.VISIBLE);
		} else {
			holderView.appIntegralIcon.setVisibility(View.GONE);
		}

		holderView.appDownloadBtn.setInfo(holderView.evaluatInfo.getAppPackageName());
		holderView.appDownloadBtn.downloadbtn.setOnClickListener(holderView.listener);
		// Runs after the button is bound, so a click uses this row's app info rather than the info
		// of the row this view showed before.
		holderView.listener.setDownloadListenerInfo(holderView.evaluatInfo.getAppInfo(), datainfo);
	}

	/**
	 * Swaps the list reference only. The caller must call notifyDataSetChanged itself.
	 */
	public void setEvaluatInfos(List<EvaluatInfo> evaluatInfos) {
		this.evaluatInfos = evaluatInfos;
	}
}

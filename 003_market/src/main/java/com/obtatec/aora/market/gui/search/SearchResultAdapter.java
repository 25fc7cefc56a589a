/*
 * Adapts a search result into list rows: ordinary app rows, an optional row of four other apps,
 * and an optional row of tag keywords. sort() turns the result into two row positions,
 * otherAppIndex and contextTagIndex, which getCount, getItem and getItemViewType then use to map
 * each list position to a result app or to one of the two extra rows. getView inflates one of four
 * layouts by type, binds app data, and sends taps to the detail screen or, for tags, to the
 * subclass's onItemViewClick. Both positions go stale when the data changes, so
 * notifyDataSetChanged re-runs sort before refreshing.
 */
package com.obtatec.aora.market.gui.search;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.download.DownloadBaseAdapter;
import com.obtatec.aora.market.gui.download.DownloadOnClickListener;
import com.obtatec.aora.market.gui.download.DownloadViewHolder;
import com.obtatec.aora.market.gui.download.view.DownloadProgress;
import com.obtatec.aora.market.gui.download.view.DownloadProgressButton;
import com.obtatec.aora.market.gui.search.view.OnSearchItemClick;
import com.obtatec.aora.market.gui.search.view.SearchItemsLayout;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.SearchResultInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply onItemViewClick, which receives the keyword of a tapped tag; download-state
 * refreshes arrive through setDownloadData with this holder type.
 */
public abstract  class SearchResultAdapter extends
		DownloadBaseAdapter<SearchResultAdapter.softListViewHolder> {

	/**
	 * Holds the views of an app row; init runs from the constructor, so each view is looked up
	 * once per inflated row, and getView null-checks sourceTv before using it.
	 */
	public class softListViewHolder extends DownloadViewHolder {
		public softListViewHolder(View view) {
			super(view);
			init();
		}

		public TextView appName;
		public ImageView icon;
		public TextView size;
		public DownloadProgress downloadStateButton;
		public RatingBar ratingBar;
		public DownloadOnClickListener listener;
		public TextView downloadNumber;
		public TextView recommendDes;
		public ImageView isGioneeFlag;
		public ImageView saveImageView;
		public ImageView oneScreenShot;
		public TextView sourceTv;

		public void init() {
			icon = (ImageView) baseView.findViewById(AR.id.soft_list_soft_icon);
			appName = (TextView) baseView.findViewById(AR.id.soft_list_appName);
			size = (TextView) baseView
					.findViewById(AR.id.soft_list_packageSize);
			downloadStateButton = (DownloadProgress) baseView
					.findViewById(AR.id.soft_list_button);
			ratingBar = (RatingBar) baseView
					.findViewById(AR.id.soft_list_RatingBar);
			downloadNumber = (TextView) baseView
					.findViewById(AR.id.soft_list_downloadRegion);
			isGioneeFlag = (ImageView) baseView
					.findViewById(AR.id.soft_list_gionee_certify_iv);
			recommendDes = (TextView) baseView
					.findViewById(AR.id.soft_list_shot_description);
			// One listener per holder; getView attaches it to the download button once at
			// inflation and later only swaps its app data, so a recycled row keeps the same
			// listener.
			listener = new DownloadOnClickListener(context);
			saveImageView = (ImageView) baseView
					.findViewById(AR.id.soft_list_update_flag);
			oneScreenShot = (ImageView) baseView.findViewById(AR.id.oneScreenShotImageView);
			sourceTv = (TextView) baseView.findViewById(AR.id.soft_list_source);
		}

	}

	/**
	 * Current result; replacing it through setAppInfos leaves the extra-row positions unchanged
	 * until notifyDataSetChanged re-sorts.
	 */
	private SearchResultInfo info = null;
	private List<softListViewHolder> holdersList = null;
	private ForegroundColorSpan redSpan = null;
	/**
	 * Search text used to highlight app names and shown in the other-apps header; when null, names
	 * are shown without highlighting.
	 */
	private String queryString;

	public SearchResultAdapter(Context context, SearchResultInfo infos, DataCollectInfo action) {
		super(context);
		this.info = infos;
		this.action = action;
		redSpan = new ForegroundColorSpan(Color.RED);
		// Positions must be computed before the first getCount, so the extra rows are placed here.
		sort(infos);
		setUpdateProgress(true);
	}

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}
	
	@Override
	protected List<softListViewHolder> getHoldersList() {
		// Creates a fresh list on each call and keeps it in holdersList, replacing any earlier
		// one.
		holdersList = new ArrayList<softListViewHolder>();
		return holdersList;
	}

	public SearchResultInfo getAppInfos() {
		return info;
	}

	public void setAppInfos(SearchResultInfo infos) {
		this.info = infos;
	}

	@Override
	public int getCount() {
		if (info == null || info.getResultApps().isEmpty()) {
			return 0;
		}
		int count = 0;
		int otherNum = otherAppIndex >= 0 ? 1 : 0;
		int conNum = contextTagIndex >= 0 ? 1 : 0;
		// Adds one row per placed extra row; e.g. 8 result apps with both extras placed gives 8 +
		// 1 + 1 = 10.
		count = otherNum + conNum + info.getResultApps().size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		// With 8 apps, otherAppIndex 5 and contextTagIndex 9: positions 0-4 map to apps 0-4, 5 is
		// the other-apps list, 6-8 map to apps 5-7 by subtracting one, and 9 is the tag list. An
		// index of -1 never equals a position, so that row's branch is never taken.
		if (position < otherAppIndex) {
			return info.getResultApps().get(position);
		} else if (position == otherAppIndex) {
			return info.getOtherApps();
		} else if (position > otherAppIndex&&position < contextTagIndex) {
			return info.getResultApps().get(position - (otherAppIndex >= 0 ? 1 : 0));
		} else if (position == contextTagIndex) {
			return info.getContextTags();
		} else { 
			// Positions after the extra rows subtract each row that exists; e.g. 25 apps with rows
			// at 5 and 21 map position 22 to app 20.
			int other = otherAppIndex < 0 ? 0 : 1;
			int conNum = contextTagIndex < 0 ? 0 : 1;
			int num = other + conNum;
			Log.e(TAG, "position=" + position);
			return info.getResultApps().get(position - num);
		}
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	private DataCollectInfo action;
	/**
	 * -1 means the row is not shown; both are set only by sort.
	 */
	private int otherAppIndex = -1;
	private int contextTagIndex = -1;

	/**
	 * Computes the list positions of the "other apps" row and the context tag row.
	 */
	private void sort(SearchResultInfo infos) {
		if (infos == null || infos.getResultApps().size() == 0) {
			otherAppIndex = -1;
			contextTagIndex = -1;
			return;
		}
		// The other-apps row needs at least four apps and sits after the fifth result, or after
		// the last one when there are fewer; e.g. 3 results put it at position 3.
		if(infos.getOtherApps() == null||infos.getOtherApps().size() < 4){
			otherAppIndex = -1;
		}else {
			if (infos.getResultApps().size() >= 5) {
				otherAppIndex = 5;
			} else {
				otherAppIndex = infos.getResultApps().size();
			}
		}
		if(infos.getContextTags() == null||infos.getContextTags().isEmpty()){
			contextTagIndex = -1;
		}else {
			// Up to five results, the tag row follows the results and any other-apps row; e.g. 3
			// results with other apps give positions 3 and 4.
			if (infos.getResultApps().size() <= 5) {
				contextTagIndex = otherAppIndex < 0 ? infos.getResultApps().size() : otherAppIndex + 1;
			} else if (infos.getResultApps().size() > 5) {
				// From 6 to 19 results it goes after every result, one further down when the
				// other-apps row sits above it; e.g. 8 results with other apps give 9.
				if (infos.getResultApps().size() < 20) {
					contextTagIndex = otherAppIndex < 0 ? infos.getResultApps().size() : infos.getResultApps().size() + 1;
				} else {
					// With 20 or more results it is fixed after the twentieth result, at 21 when
					// the other-apps row is present, and later results follow it.
					contextTagIndex = 20 + (otherAppIndex < 0 ? 0 : 1);
				}
			}
		}
		
		Log.i("SearchResultAdapter", "otherAppIndex==" + otherAppIndex);
		Log.i("SearchResultAdapter", "contextTagIndex==" + contextTagIndex);
	}

	/**
	 * Fills the four tiles of the other-apps row from the first four entries of apps.
	 */
	private void initOtherApp(View conview, ArrayList<AppInfo> apps) {
		
		((TextView)conview.findViewById(AR.id.keyword_tv)).setText("“" + queryString + "”");
		// sort() places this row only when there are four apps for its four tiles.
		if (apps.size() < 4) {
			return;
		}
		View app1 = (View) conview.findViewById(AR.id.soft_list_hor_app_1);
		ImageView icon1 = (ImageView) conview
				.findViewById(AR.id.soft_list_hor_icon_1);
		TextView name1 = (TextView) conview
				.findViewById(AR.id.soft_list_hor_name_1);
		DownloadProgressButton button1 = (DownloadProgressButton) conview
				.findViewById(AR.id.soft_list_hor_btn_1);
		View app2 = (View) conview.findViewById(AR.id.soft_list_hor_app_2);
		ImageView icon2 = (ImageView) conview
				.findViewById(AR.id.soft_list_hor_icon_2);
		TextView name2 = (TextView) conview
				.findViewById(AR.id.soft_list_hor_name_2);
		DownloadProgressButton button2 = (DownloadProgressButton) conview
				.findViewById(AR.id.soft_list_hor_btn_2);
		View app3 = (View) conview.findViewById(AR.id.soft_list_hor_app_3);
		ImageView icon3 = (ImageView) conview
				.findViewById(AR.id.soft_list_hor_icon_3);
		TextView name3 = (TextView) conview
				.findViewById(AR.id.soft_list_hor_name_3);
		DownloadProgressButton button3 = (DownloadProgressButton) conview
				.findViewById(AR.id.soft_list_hor_btn_3);
		View app4 = (View) conview.findViewById(AR.id.soft_list_hor_app_4);
		ImageView icon4 = (ImageView) conview
				.findViewById(AR.id.soft_list_hor_icon_4);
		TextView name4 = (TextView) conview
				.findViewById(AR.id.soft_list_hor_name_4);
		DownloadProgressButton button4 = (DownloadProgressButton) conview
				.findViewById(AR.id.soft_list_hor_btn_4);
		final AppInfo info1 = apps.get(0);
		final AppInfo info2 = apps.get(1);
		final AppInfo info3 = apps.get(2);
		final AppInfo info4 = apps.get(3);
		imageLoader.displayImage(info1.getIconUrl(), icon1, options);
		imageLoader.displayImage(info2.getIconUrl(), icon2, options);
		imageLoader.displayImage(info3.getIconUrl(), icon3, options);
		imageLoader.displayImage(info4.getIconUrl(), icon4, options);
		name1.setText(info1.getName());
		name2.setText(info2.getName());
		name3.setText(info3.getName());
		name4.setText(info4.getName());
		// Each tile gets its own clone of action with model "6", type "1" and its position 0-3;
		// the same clone goes to the tile's download button and its detail-screen tap, so both
		// report the same position.
		final DataCollectInfo tempAction = action.clone();
		tempAction.setModel("6");
		tempAction.setType("1");
		tempAction.setPosition("0");
		final DataCollectInfo tempAction1 = tempAction.clone();
		tempAction1.setPosition("1");
		final DataCollectInfo tempAction2 = tempAction.clone();
		tempAction2.setPosition("2");
		final DataCollectInfo tempAction3 = tempAction.clone();
		tempAction3.setPosition("3");
		button1.setInfo(info1.getPackageName());
		button1.setAppInfo(info1, tempAction);
		button2.setInfo(info2.getPackageName());
		button2.setAppInfo(info2, tempAction1);
		button3.setInfo(info3.getPackageName());
		button3.setAppInfo(info3, tempAction2);
		button4.setInfo(info4.getPackageName());
		button4.setAppInfo(info4, tempAction3);
		app1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IntroductionDetailActivity
						.startIntroductionActivityForSoftId(context,
								info1.getSoftId(), tempAction);

			}
		});
		app2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IntroductionDetailActivity
						.startIntroductionActivityForSoftId(context,
								info2.getSoftId(), tempAction1);

			}
		});
		app3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IntroductionDetailActivity
						.startIntroductionActivityForSoftId(context,
								info3.getSoftId(), tempAction2);

			}
		});
		app4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IntroductionDetailActivity
						.startIntroductionActivityForSoftId(context,
								info4.getSoftId(), tempAction3);

			}
		});

	}

	@Override
	public int getViewTypeCount() {
		// Matches the types from getItemViewType: 0 app row with screenshot, 1 plain app row, 2
		// other-apps row, 3 tag row.
		return 4;
	}

	private static final String TAG = "SearchResultAdapter";

	@Override
	public int getItemViewType(int position) {
		// When there are results, sort never places an extra row at position 0, so position 0 is
		// an app row; only it can use the screenshot layout, and only when its screenshot URL is
		// non-empty.
		if (position == otherAppIndex) {
			return 2;
		} else if (position == contextTagIndex) {
			return 3;
		} else if(position == 0 && !((AppInfo) info.getResultApps().get(0)).getOneScreenShotUrl().equals("")){
			return 0;
		}else {
			return  1;
		}
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		View view = convertView;
		softListViewHolder holder = null;
		int type = getItemViewType(position);
		// This switch only inflates or recovers the view; app rows are bound in the second switch
		// so a recycled holder receives the new position's data.
		switch (type) {
		case 0:
			if (view == null) {
				view = View.inflate(context, AR.layout.result_item_2, null);
				holder = new softListViewHolder(view);
				view.setTag(holder);
				// The download button's listener is attached once here; later binds only update
				// the listener's app info.
				holder.downloadStateButton.downloadbtn
						.setOnClickListener(holder.listener);
			} else {
				holder = (softListViewHolder) view.getTag();
			}
			break;
		case 1:
			if (view == null) {
				view = View.inflate(context, AR.layout.result_item, null);
				holder = new softListViewHolder(view);
				view.setTag(holder);
				holder.downloadStateButton.downloadbtn
						.setOnClickListener(holder.listener);
			} else {
				holder = (softListViewHolder) view.getTag();
			}
			break;
		case 2:
			if (view == null) {
				view = View.inflate(context, AR.layout.result_item_3, null);
				initOtherApp(view, (ArrayList<AppInfo>) getItem(position));
			}
			break;
		case 3:
			if (view == null) {
				view = View.inflate(context, AR.layout.result_item_4, null);
				Object item = getItem(position);
				SearchItemsLayout searchItem = (SearchItemsLayout) view
						.findViewById(AR.id.search_item);
				searchItem.setAdapter( (ArrayList<String>)item,AR.drawable.search_hot_bg, AR.color.search_hot_txt_color,
						new OnSearchItemClick() {

					@Override
					public void onItemClick(String key) {
						// Tag taps are forwarded to the subclass with the tapped keyword.
						onItemViewClick(key);
					}
				});
			}
			break;
		}
		switch (type) {
		case 0:
		case 1:
			AppInfo appInfo = (AppInfo) getItem(position);
			addToViewHolder(appInfo.getPackageName(), holder);
			if (appInfo.getName() != null && queryString != null) {
				holder.appName.setText(setTextWithColor(appInfo.getName(), queryString));
			} else {
				holder.appName.setText(appInfo.getName());
			}
			final String softId = appInfo.getSoftId();
			// Cloned so that setting the type to "1" leaves the shared action used by other rows
			// unchanged.
			final DataCollectInfo tmp = action.clone();
			tmp.setType("1");
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					IntroductionDetailActivity
							.startIntroductionActivityForSoftId(context, softId,
									tmp);
				}
			});
			holder.recommendDes.setText(appInfo.getRecommendDes());
			holder.recommendDes.setMovementMethod(new ScrollingMovementMethod());
			// Asks the parent not to intercept touches on the description so it can scroll inside
			// the list; returning false lets the TextView's scrolling movement method still handle
			// the event.
			holder.recommendDes.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View touchedView, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						parent.requestDisallowInterceptTouchEvent(false);
					}
					parent.requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			holder.size.setText(appInfo.getSize());
			holder.downloadStateButton.setInfo(appInfo.getPackageName());
			holder.listener.setDownloadListenerInfo(appInfo, tmp);
			holder.ratingBar.setRating(appInfo.getAppStars());
			holder.downloadNumber
					.setText(appInfo.getDownload_region() + "次下载");
			if (appInfo.isOfficial()) {
				holder.isGioneeFlag.setVisibility(View.VISIBLE);
			} else {
				holder.isGioneeFlag.setVisibility(View.GONE);
			}
			if (appInfo.isDifferenceUpgrade()) {
				holder.saveImageView.setVisibility(View.VISIBLE);
			} else {
				holder.saveImageView.setVisibility(View.GONE);
			}
			imageLoader.displayImage(appInfo.getIconUrl(), holder.icon, options);
			// An empty source hides the label, otherwise it is shown with the source text.
			if (holder.sourceTv != null) {
				if(appInfo.getSource().equals("")){
					holder.sourceTv.setVisibility(View.GONE);
				}else {
					holder.sourceTv.setVisibility(View.VISIBLE);
					holder.sourceTv.setText(appInfo.getSource());
				}
			}
			// Only the screenshot layout shows the screenshot image.
			if(type == 0){
				imageLoader.displayImage(appInfo.getOneScreenShotUrl(), holder.oneScreenShot, options);
			}
			break;
		}
		return view;
	}

	/**
	 * Highlights the first occurrence of theString inside allString.
	 */
	private SpannableStringBuilder setTextWithColor(final String allString,
			final String theString) {
		// Matching uses case-sensitive indexOf; e.g. "Weather Pro" with "Pro" colors characters 8
		// to 11, and no match returns the name uncolored.
		SpannableStringBuilder br = new SpannableStringBuilder(allString);
		int index = allString.indexOf(theString);
		if (index >= 0) {
			br.setSpan(redSpan, index, index + theString.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return br;
	}

	@Override
	protected DisplayImageOptions getImageLoaderOptions() {
		// One stub drawable is shown while loading, for an empty URI and on failure; images are
		// cached in memory and on disk.
		int stubId = AR.drawable.soft_introduction_default_screenshot;
		return new DisplayImageOptions.Builder().showStubImage(stubId)
				.showImageForEmptyUri(stubId).showImageOnFail(stubId)
				.cacheInMemory().cacheOnDisc().build();
	}

	public DataCollectInfo getAction() {
		return action;
	}

	public void setAction(DataCollectInfo action) {
		this.action = action;
	}

	/**
	 * Called with the keyword of a tapped tag in the tag row.
	 */
	public abstract void onItemViewClick(String key);

	@Override
	public void notifyDataSetChanged() {
		// Re-sorting first keeps the row positions in step with the current info before the list
		// asks for counts and items.
		sort(info);
		super.notifyDataSetChanged();
	}
	@Override
	protected void setDownloadData(softListViewHolder softListViewHolder,
			DownloadInfo info) {
		// Refreshes a bound row from a download update, pointing the button and its listener at
		// the download's package.
		softListViewHolder.downloadStateButton.setInfo(info.getPackageName());
		softListViewHolder.listener.setDownloadListenerInfo(info);
	}
}

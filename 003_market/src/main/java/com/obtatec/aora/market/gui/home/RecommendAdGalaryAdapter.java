package com.obtatec.aora.market.gui.home;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.module.RecommendAdInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * Feeds the ad gallery: the ads repeat in a cycle unless there is exactly one.
 */
public class RecommendAdGalaryAdapter extends BaseAdapter{

	private Context context;
	private ViewHolder holder = null;
	private List<RecommendAdInfo> recommendList = null;
	private ImageLoaderManager imageLoaderManager = null;
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(AR.drawable.ad_default_banner)
			.showImageForEmptyUri(AR.drawable.ad_default_banner)
			.showImageOnFail(AR.drawable.ad_default_banner).cacheInMemory()
			.cacheOnDisc().build();

	public RecommendAdGalaryAdapter(Context context,
			List<RecommendAdInfo> recommendList) {
		this.recommendList = recommendList;
		this.context = context;
		imageLoaderManager = ImageLoaderManager
				.getInstance();
	}

	@Override
	public int getCount() {
		// A single ad returns 1 so it does not repeat; otherwise the count is effectively endless,
		// and getView wraps each position back into the list.
		if (recommendList.size() == 1) {
			return 1;
		} else {
			return Integer.MAX_VALUE;
		}
	}

	@Override
	public Object getItem(int postion) {
		return recommendList.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	public List<RecommendAdInfo> getRecommendList() {
		return recommendList;
	}

	@Override
	public View getView(int postion, View convtView, ViewGroup parent) {
		if (convtView == null) {
			convtView = View.inflate(context, AR.layout.recommend_ad_item, null);
			holder = new ViewHolder(convtView);
			convtView.setTag(holder);
		} else {
			holder = (ViewHolder) convtView.getTag();
		}
		// Maps the virtual position into the list, e.g. 3 ads and position 7 give index 1.
		RecommendAdInfo adInfo = recommendList.get(postion
				% recommendList.size());
		imageLoaderManager.displayImage(adInfo.getUrl(),
				holder.img, options);
		// The caption with the ad's description shows only when getShowImage() is false.
		if(imageLoaderManager.getShowImage()){
			holder.textView.setVisibility(View.GONE);
		}else{
			holder.textView.setText(adInfo.getDescription());
			holder.textView.setVisibility(View.VISIBLE);
		}
		return convtView;
	}

	public void setRecommendList(List<RecommendAdInfo> recommendList) {
		this.recommendList = recommendList;
	}

	class ViewHolder {
		public ImageView img;
		public TextView textView;
		public ViewHolder(View view) {
			img = (ImageView) view.findViewById(AR.id.commend_icon);
			// Image height scales with screen width (407:1080)
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					407
							* context.getResources().getDisplayMetrics().widthPixels
							/ 1080);
			// At 720 px wide the height is 407 * 720 / 1080 = 271 px; multiplying before dividing
			// keeps the integer result close.
			img.setLayoutParams(params);
			textView = (TextView) view.findViewById(AR.id.commend_text);
			textView.setBackgroundColor(Color.argb(120, 0, 0, 0));
		}
	}
	
}

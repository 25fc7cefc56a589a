package com.obtatec.aora.market.gui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.gui.view.CircleCornerImageView;
import com.obtatec.aora.market.module.LenjoyInfo;
import com.obtatec.aora.market.module.RecommendAdInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

/**
 * Feeds the banner grid; every cell and its image get the fixed height passed to the constructor.
 */
public class RecommendBannerAdapter extends BaseAdapter {
	private Context context;
	private List<RecommendAdInfo> infos;
	private AbsListView.LayoutParams params;
	private RelativeLayout.LayoutParams imgparams;
	private ImageLoaderManager imageLoader = null;

	public RecommendBannerAdapter(Context context,
			List<RecommendAdInfo> commendAdInfoList,int height) {
		this.context = context;
		this.infos = commendAdInfoList;
		imageLoader = ImageLoaderManager
				.getInstance();
		// The cell's parent is the grid, an AbsListView, so its params must be that type; both
		// params objects are built once and shared by every cell.
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		imgparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
	}

	@Override
	public int getCount() {
		return infos.size();
	}
	
	/**
	 * The same drawable serves as placeholder, empty-URI image and failure image.
	 */
	protected DisplayImageOptions getImageLoaderOptions(int defd) {
		return new DisplayImageOptions.Builder()
				.showStubImage(defd)
				.showImageForEmptyUri(defd).showImageOnFail(defd)
				.cacheInMemory().cacheOnDisc().build();
	}

	public List<RecommendAdInfo> getInfos() {
		return infos;
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BannerHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					AR.layout.recommend_banner_item, null);
			holder = new BannerHolder();
			holder.img = (ImageView) convertView
					.findViewById(AR.id.recommend_ad_icon);
			holder.img.setLayoutParams(imgparams);
			
			holder.lenjoy = (RelativeLayout) convertView
					.findViewById(AR.id.recommend_ad_lenjoy);
			holder.uericon = (CircleCornerImageView) convertView
					.findViewById(AR.id.recommend_ad_lenjoy_icon);
			holder.surname = (TextView) convertView
					.findViewById(AR.id.recommend_ad_lenjoy_surname);
			
			convertView.setLayoutParams(params);
			
			convertView.setTag(holder);
		} else {
			holder = (BannerHolder) convertView.getTag();
		}
		
		RecommendAdInfo adinfo = infos.get(position);
		imageLoader.displayImage(adinfo.getUrl(),
				holder.img,
				getImageLoaderOptions(AR.drawable.ad_default_banner));
		// Only type 8 banners carry a Lenjoy user overlay
		if(infos.get(position).getType() != 8){
			// A recycled cell may still show the overlay from a type 8 banner, so it is hidden
			// explicitly.
			holder.lenjoy.setVisibility(View.GONE);
			return convertView;
		}
		// The content is cast to LenjoyInfo only after the type check; null content hides the
		// overlay.
		LenjoyInfo info = (LenjoyInfo) adinfo.getContent();
		if(info == null){
			holder.lenjoy.setVisibility(View.GONE);
		}else{
			holder.lenjoy.setVisibility(View.VISIBLE);
			holder.surname.setText(info.getUserSurname());
			final CircleCornerImageView icon = holder.uericon;
			final String iconUrl = info.getUserIconUrl();
			// The icon is reset to the default and tagged with the URL it now waits for.
			icon.setSrc(AR.drawable.integral_main_usericon);
			icon.setTag(AR.id.recommend_ad_lenjoy_icon, iconUrl);
			// The bitmap is loaded, not displayed, because the round icon takes it through setSrc.
			imageLoader.loadImage(iconUrl,
					getImageLoaderOptions(AR.drawable.integral_main_usericon),
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// On a null bitmap, or once the cell waits for another URL, the icon is left as is.
							Object wanted = icon.getTag(AR.id.recommend_ad_lenjoy_icon);
							if(loadedImage != null && (iconUrl == null ? wanted == null : iconUrl.equals(wanted))){
								icon.setSrc(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		}

		return convertView;
	}

	public void setInfos(List<RecommendAdInfo> commendAdInfoList) {
		this.infos = commendAdInfoList;
	}

	class BannerHolder {
		public ImageView img;
		public RelativeLayout lenjoy;
		public CircleCornerImageView uericon;
		public TextView surname;
	}
}

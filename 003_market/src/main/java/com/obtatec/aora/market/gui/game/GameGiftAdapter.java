/*
 * Binds a list of gift entries to list rows, each showing an icon and a name. The icon is loaded
 * through ImageLoaderManager with options built once in the constructor. Row views are reused
 * through a tag that holds their child views.
 */
package com.obtatec.aora.market.gui.game;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.AR;

import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.module.GiftInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class GameGiftAdapter extends BaseAdapter{

	private DisplayImageOptions options = null;
	private Context mContext;
	private List<GiftInfo> giftInfos;
	private ImageLoaderManager imageLoader = null;
	
	public GameGiftAdapter(Context context, List<GiftInfo> datas) {
		this.mContext = context;
		this.giftInfos = datas;
		options = getImageLoaderOptions();
		imageLoader = ImageLoaderManager.getInstance();
	}
	
	private DisplayImageOptions getImageLoaderOptions() {
		final int defaultDrawable = AR.drawable.cp_defaulf;
		// One default drawable covers loading, an empty address and failure, and images are cached
		// in memory and on disc.
		return new DisplayImageOptions.Builder()
				.showStubImage(defaultDrawable)
				.showImageForEmptyUri(defaultDrawable)
				.showImageOnFail(defaultDrawable).cacheInMemory().cacheOnDisc()
				.build();
	}
	
	
	
	@Override
	public int getCount() {
		// giftInfos must not be null; the list passed to the constructor or setGiftInfos is held
		// by reference.
		return giftInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return giftInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftInfo giftInfo = (GiftInfo)getItem(position);
		HolderView holder = null;
		// A new row is inflated and its children looked up once; recycled rows reuse the holder
		// kept in their tag.
		if(null == convertView){
			holder = new HolderView();
			convertView = View.inflate(mContext, AR.layout.game_gift_adapter, null);
			holder.icon = (ImageView)convertView.findViewById(AR.id.game_gift_icon);
			holder.name = (TextView)convertView.findViewById(AR.id.game_gift_name);
			convertView.setTag(holder);
		}else{
			holder = (HolderView)convertView.getTag();
		}
		imageLoader.displayImage(giftInfo.getAppIconUrl(),holder.icon, options);
		holder.name.setText(giftInfo.getName());
		return convertView;
	}
	
	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setGiftInfos(List<GiftInfo> datas){
		this.giftInfos = datas;
	}
	
	private class HolderView{
		ImageView icon;
		TextView name;
	}

}

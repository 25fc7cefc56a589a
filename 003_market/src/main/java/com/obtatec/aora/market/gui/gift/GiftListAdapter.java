/*
 * Binds GiftInfo items to rows of the all-gifts list. Each icon is loaded through
 * ImageLoaderManager, and each row is marked from the claimed-gift store in GiftDataManager. Rows
 * are recycled through a HolderView kept in the row's tag. The list reference can be replaced with
 * setGiftInfos before calling notifyDataSetChanged.
 */
package com.obtatec.aora.market.gui.gift;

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

public class GiftListAdapter extends BaseAdapter {

	private Context mContext;
	private List<GiftInfo> giftInfos;
	private ImageLoaderManager imageLoader = null;
	private DisplayImageOptions options = null;

	public GiftListAdapter(Context mContext, List<GiftInfo> giftInfos) {
		super();
		this.mContext = mContext;
		this.giftInfos = giftInfos;
		options = getImageLoaderOptions();
		imageLoader = ImageLoaderManager.getInstance();
	}
	
	/**
	 * The same default drawable is shown while loading, for an empty URL and on failure. Images
	 * are cached in memory and on disc.
	 */
	private DisplayImageOptions getImageLoaderOptions() {
		int defaultImageId = AR.drawable.cp_defaulf;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(defaultImageId)
				.showImageForEmptyUri(defaultImageId)
				.showImageOnFail(defaultImageId).cacheInMemory()
				.cacheOnDisc().build();
		return options;
	}

	@Override
	public int getCount() {
		return giftInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return giftInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with an item if the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		GiftInfo giftInfo = (GiftInfo) getItem(position);
		// Only a fresh row inflates the layout and looks up its views. A recycled row reuses the
		// holder stored in its tag.
		if(convertView==null){
			holderView = new HolderView();
			convertView=View.inflate(mContext, AR.layout.gift_list_adapter, null);
			holderView.icon=(ImageView) convertView.findViewById(AR.id.gift_item_icon);
			holderView.already_got = (ImageView) convertView.findViewById(AR.id.gift_item_got_img);
			holderView.appname=(TextView) convertView.findViewById(AR.id.gift_item_appname);
			holderView.name=(TextView) convertView.findViewById(AR.id.gift_item_name);
			holderView.lastCount = (TextView) convertView.findViewById(AR.id.gift_item_last_count);
			
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		imageLoader.displayImage(giftInfo.getIconUrl().trim(), holderView.icon, options);
		holderView.appname.setText(giftInfo.getAppName());
		holderView.name.setText(giftInfo.getName());

		// The store is looked up by gift id on every bind, so a gift claimed elsewhere shows as
		// claimed at the next redraw. In that case the stored copy's remaining count is displayed.
		GiftInfo got_gift_info = (GiftInfo) GiftDataManager.getInstace().getHadGiftInfos().get(giftInfo.getId()); //判断我是否已经领取该礼包
		if (got_gift_info != null) {
            holderView.already_got.setImageResource(AR.drawable.gift_already_got);
            holderView.already_got.setVisibility(View.VISIBLE);
            holderView.lastCount.setText(String.format("剩余礼包: %s", got_gift_info.getSurplusCount()));
		} else {
		    // Visibility is set in every branch because a recycled row may still show the badge of
		    // another gift. A count of "0" or null shows the empty-gift image; "0".equals returns
		    // false for null, so the null check after it is still reached.
		    if("0".equals(giftInfo.getSurplusCount()) || giftInfo.getSurplusCount()==null){
		        holderView.already_got.setImageResource(AR.drawable.empty_gift);
		        holderView.already_got.setVisibility(View.VISIBLE);
            } else {
                holderView.already_got.setVisibility(View.GONE);
            }
		    holderView.lastCount.setText(String.format("剩余礼包: %s", giftInfo.getSurplusCount()));
		}
		return convertView;
	}
	
	/**
	 * Only the list reference is replaced. The caller must call notifyDataSetChanged for the rows
	 * to change.
	 */
	public void setGiftInfos(List<GiftInfo> giftInfos) {
        this.giftInfos = giftInfos;
    }

    private class HolderView {
   	 	ImageView icon;
   	 	ImageView already_got;
   	 	TextView appname;
   	 	TextView name;
   	 	TextView lastCount;
	}
}

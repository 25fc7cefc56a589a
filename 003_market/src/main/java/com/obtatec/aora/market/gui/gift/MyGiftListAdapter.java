/*
 * Binds the user's claimed gifts to rows that show the icon, app name, gift name and activation
 * code, each with a copy button. One shared click listener reads the GiftInfo stored in the tapped
 * button's tag and shows a dialog with the code. The dialog's middle button copies the trimmed
 * code to the clipboard through copy.
 */
package com.obtatec.aora.market.gui.gift;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import biz.AR;

import com.aora.base.util.DLog;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.market.module.GiftInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyGiftListAdapter extends BaseAdapter {

	private Context mContext;
	private List<GiftInfo> giftInfos;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	public MyGiftListAdapter(Context mContext, List<GiftInfo> giftInfos) {
		super();
		this.mContext = mContext;
		this.giftInfos = giftInfos;
		options = getImageLoaderOptions();
		imageLoader = ImageLoader.getInstance();
	}
	
	@SuppressWarnings("deprecation")
    private void copy(String string, Context mContext2) {
		android.text.ClipboardManager clip = (android.text.ClipboardManager) 
				mContext2.getSystemService(Context.CLIPBOARD_SERVICE); 
		clip.setText(string.trim());
	} 
	
	/**
	 * One default drawable covers loading, an empty URL and failure. Images are cached in memory
	 * and on disc.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		GiftInfo myGiftInfo = (GiftInfo) getItem(position);
		if(convertView==null){
			holderView=new HolderView();
			convertView=View.inflate(mContext, AR.layout.my_gift_list_adapter, null);
			holderView.icon=(ImageView) convertView.findViewById(AR.id.my_gift_item_icon);
			holderView.appname=(TextView) convertView.findViewById(AR.id.my_gift_item_appname);
			holderView.name=(TextView) convertView.findViewById(AR.id.my_gift_item_name);
			holderView.code=(TextView) convertView.findViewById(AR.id.my_gift_item_code);
			holderView.copyCodeBtn=(Button) convertView.findViewById(AR.id.my_gift_item_copy_code_btn);
			// The listener is attached once per inflated row. The data for each row travels in the
			// button's tag instead.
			holderView.copyCodeBtn.setOnClickListener(copyCodeClickListener);
			
			convertView.setTag(holderView);
		}else{
			holderView=(HolderView) convertView.getTag();
		}
		// The app icon URL is trimmed before it is handed to the loader.
		imageLoader.displayImage(myGiftInfo.getAppIconUrl().trim(), holderView.icon, options);
		holderView.appname.setText(myGiftInfo.getAppName());
		holderView.name.setText(myGiftInfo.getName());
		holderView.code.setText(String.format("激活码: %s", myGiftInfo.getCode()));
		// The tag must be reset on every bind, or a recycled row's button would still carry the
		// previous gift.
		holderView.copyCodeBtn.setTag(myGiftInfo);
		return convertView;
	}
	
	private android.view.View.OnClickListener copyCodeClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The GiftInfo is captured as final so that the dialog's copy button uses the gift
            // that was tapped.
            final GiftInfo myGiftInfo = (GiftInfo) v.getTag();
            //弹框显示激活码，可复制
            MarketFloateDialogBuilder builder = new MarketFloateDialogBuilder(mContext);
            builder.setMessage("激活码: " + myGiftInfo.getCode());
            builder.setCancelable(true);
            builder.setMidButton("复制", new OnClickListener() {
                @Override
                public void onClick(View view) {
                    copy(myGiftInfo.getCode(), mContext);
                    DLog.i("gift_dev", "成功复制了激活码！！！");
                }

            });
            builder.show();
        }
    };
    
    /**
     * Only the list reference is swapped. Call notifyDataSetChanged afterward to redraw.
     */
    public void setMyGiftInfos(List<GiftInfo> giftInfos) {
        this.giftInfos = giftInfos;
    }

	private class HolderView {
   	 	ImageView icon;
   	 	TextView appname;
   	 	TextView name;
   	 	TextView code;
   	 	Button copyCodeBtn;
	}
}

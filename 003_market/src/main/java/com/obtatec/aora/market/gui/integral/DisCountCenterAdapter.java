/*
 * Shows exchange items in an expandable list grouped by sale state, and re-sorts them once a
 * second. The constructor posts the adapter as a Runnable on its own Handler. Each run adds 1000
 * ms to an elapsed counter and calls addCreateTime, which has every item refresh its state against
 * that counter, rebuilds the groups (on sale, then upcoming, then finished, leaving out empty
 * ones) and notifies the list. All group and child lookups read groupData; children in states 0
 * and 1 use one row layout and all others a second, and tapping a row or its button starts the
 * exchange flow unless the account tips check stops it.
 */
package com.obtatec.aora.market.gui.integral;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.integral.gui.exchange.ExchangeCenterAdapter;
import com.obtatec.aora.integral.gui.view.UpdateAccountTipsDialog;
import com.obtatec.aora.integral.module.IntegralExchangeItemInfo;
import com.obtatec.aora.integral.module.ProvinceInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Vector;

public class DisCountCenterAdapter extends BaseExpandableListAdapter implements Runnable{

	/**
	 * Caches the row's subviews so a recycled row needs no further lookups; both child layouts
	 * must contain every id looked up here.
	 */
	private class ViewHolder {
		ImageView itemIconIv;
		TextView itemNameTv;
		TextView realPriceTv;
		TextView remainNumTv;
		TextView priceTv;
		TextView marketPriceTv;
		TextView timeTv;
		Button commitBtn;
		View bottomDivider;

		public ViewHolder(View view) {
			itemIconIv = (ImageView) view.findViewById(AR.id.item_icon);
			itemNameTv = (TextView) view.findViewById(AR.id.item_name);
			realPriceTv = (TextView) view.findViewById(AR.id.item_real_price);
			remainNumTv = (TextView) view.findViewById(AR.id.item_remain_num);
			priceTv = (TextView) view.findViewById(AR.id.item_price);
			marketPriceTv = (TextView) view.findViewById(AR.id.item_market_price);
			timeTv = (TextView) view.findViewById(AR.id.item_remain_time);
			commitBtn = (Button) view.findViewById(AR.id.item_exchange_btn);
			bottomDivider = view.findViewById(AR.id.bottom_divider);
			priceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
		}
	}

	/**
	 * data is the full list passed in and is never changed here; groupData is derived from it on
	 * each tick and is what every adapter method reads.
	 */
	ArrayList<IntegralExchangeItemInfo> data;
	Vector<ArrayList<IntegralExchangeItemInfo>> groupData = new Vector<ArrayList<IntegralExchangeItemInfo>>();
	ArrayList<ProvinceInfo> zoneInfo;
	Context context;
	DataCollectInfo action = null;

	public DisCountCenterAdapter(Context context, ArrayList<IntegralExchangeItemInfo> data, ArrayList<ProvinceInfo> zoneInfo, DataCollectInfo action) {
		super();
		this.context = context;
		this.data = data;
		this.zoneInfo = zoneInfo;
		this.action = action;
		// The fields declared below are initialised before this body runs, so handler already
		// exists when the first tick is posted; addCreateTime(0) fills groupData at once so the
		// list has groups before the first tick.
		createTime = 0;
		handler.postDelayed(this, 1000);
		addCreateTime(0);
	}

	private long createTime = 0;
	/**
	 * Zero-length array used only as the monitor guarding createTime and the rebuild of groupData.
	 */
	private byte[] locker = new byte[0];
	public Handler handler = new Handler();

	private long getCreateTime() {
		synchronized (locker) {
			return createTime;
		}
	}

	/**
	 * Adds time to the elapsed counter and re-sorts every item by the state refreshState derives
	 * from it; after three ticks createTime is 3000. Because empty groups are skipped, group
	 * positions shift: with nothing on sale, group 0 holds the upcoming items.
	 */
	public void addCreateTime(long time) {
		synchronized (locker) {
			createTime += time;
			ArrayList<IntegralExchangeItemInfo> saleItemList = new ArrayList<IntegralExchangeItemInfo>();
			ArrayList<IntegralExchangeItemInfo> readyItemList = new ArrayList<IntegralExchangeItemInfo>();
			ArrayList<IntegralExchangeItemInfo> finishItemList = new ArrayList<IntegralExchangeItemInfo>();
			for (IntegralExchangeItemInfo info : data) {
				info.refreshState(createTime);
				// 0: not started yet, 1: on sale, otherwise finished
				if (info.itemState == 0)
					readyItemList.add(info);
				else if (info.itemState == 1)
					saleItemList.add(info);
				else
					finishItemList.add(info);
			}
			// A new Vector is filled and assigned each time, so the groups from the previous tick
			// are dropped as a whole rather than edited.
			groupData = new Vector<ArrayList<IntegralExchangeItemInfo>>();
			if (!saleItemList.isEmpty())
				groupData.add(saleItemList);
			if (!readyItemList.isEmpty())
				groupData.add(readyItemList);
			if (!finishItemList.isEmpty())
				groupData.add(finishItemList);
		}
	}

	public IntegralExchangeItemInfo getChild(int groupPosition, int childPosition) {
		return groupData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		IntegralExchangeItemInfo itemInfo = getChild(groupPosition, childPosition);
		// Type 0 (upcoming or on sale) and type 1 (anything else) match the two layouts below;
		// with getChildTypeCount returning 2 the list only hands back a convertView of the same
		// type, so the holder read from its tag fits the layout.
		return (itemInfo.itemState == 0 || itemInfo.itemState == 1) ? 0 : 1;
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final IntegralExchangeItemInfo itemInfo = getChild(groupPosition, childPosition);
		int type = getChildType(groupPosition, childPosition);
		if (type == 0) {
			if (convertView == null) {
				// The cast relies on the layout's root being a LinearLayout; the same holds for
				// the finished layout.
				convertView = (LinearLayout) View.inflate(context, AR.layout.integral_exchange_discount_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		} else {
			if (convertView == null) {
				convertView = (LinearLayout) View.inflate(context, AR.layout.integral_exchange_discount_list_item_finish, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		// The options defined below show the default icon while loading, for an empty URL and on
		// failure.
		ImageLoader.getInstance().displayImage(itemInfo.iconUrl, holder.itemIconIv, options);
		holder.itemNameTv.setText(itemInfo.name);
		holder.realPriceTv.setText("超值价："+itemInfo.realPrice+itemInfo.priceUnit);
		holder.remainNumTv.setText("限　量："+itemInfo.remainNum+itemInfo.numUnit);
		holder.priceTv.setText("金　币："+itemInfo.price);
		holder.marketPriceTv.setText("市场价：" + itemInfo.marketPrice);
		
		// Only states 0 and 1 change the button here; rows in other states get just the text
		// fields set above.
		if(itemInfo.itemState == 0){
			holder.commitBtn.setText("即将开始");
			holder.commitBtn.setEnabled(false);
			holder.timeTv.setText(itemInfo.timeLeftString);
		}else if(itemInfo.itemState == 1){
			// remainNum must hold an integer string; zero or less shows the sold-out text in grey
			// with the button disabled, e.g. "0" disables it and "5" enables it in green.
			int itemNum=Integer.valueOf(itemInfo.remainNum);
			if(itemNum<=0) {
				holder.commitBtn.setText("抢光了");
				holder.commitBtn.setTextColor(Color.parseColor("#d9d9d9"));
				holder.commitBtn.setEnabled(false);
				holder.timeTv.setText(itemInfo.timeLeftString);
			}else{
				holder.commitBtn.setText("兑换");
				holder.commitBtn.setTextColor(Color.parseColor("#519d35"));
				holder.commitBtn.setEnabled(true);
				holder.timeTv.setText(itemInfo.timeLeftString);
			}
			
		}
		
		// 最后一个子项背景透明
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			holder.bottomDivider.setBackgroundColor(0);
		} else {
			holder.bottomDivider.setBackgroundColor(0xFFDDDDDD);
		}
		
		// Listeners are recreated on every bind so a recycled row acts on the item it now shows;
		// the button and the whole row run the same action.
		if (holder.commitBtn != null) {
			holder.commitBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A true result from the account tips check ends the click without starting
					// the exchange.
					if(UpdateAccountTipsDialog.UpdateAccountTipsDialog(context)){
						return;
					}
					ExchangeCenterAdapter.startItemExchang(context, itemInfo, zoneInfo, action);
				}
			});
		}
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UpdateAccountTipsDialog.UpdateAccountTipsDialog(context)){
					return;
				}
				ExchangeCenterAdapter.startItemExchang(context, itemInfo, zoneInfo, action);
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).size();
	}

	@Override
	public ArrayList<IntegralExchangeItemInfo> getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = (LinearLayout) View.inflate(context, AR.layout.necessary_new_group_item2, null);
		}
		TextView groupTv = (TextView) convertView.findViewById(AR.id.necessary_new_theme_name);
		ArrayList<IntegralExchangeItemInfo> childList = getGroup(groupPosition);
		// The group title comes from its first child's state; get(0) does not fail because
		// addCreateTime never adds an empty group.
		if (childList.get(0).itemState == 0)
			groupTv.setText("即将开始");
		else if (childList.get(0).itemState == 1)
			groupTv.setText("低价折扣");
		else if (childList.get(0).itemState == 2)
			groupTv.setText("擦肩而过");
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Shared by all rows: the default discount icon stands in for missing or failed images, and
	 * results are cached in memory and on disc.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(AR.drawable.discount_item_icon_def)
			.showImageForEmptyUri(AR.drawable.discount_item_icon_def)
			.showImageOnFail(AR.drawable.discount_item_icon_def).cacheInMemory()
			.cacheOnDisc().build();

	@Override
	public void run(){
		if(this==null)return;		
		// One tick: advance the clock by one second, re-sort the items, redraw, and post the same
		// Runnable again through the public handler.
		addCreateTime(1000);
		notifyDataSetChanged();
		if(handler  != null)handler.postDelayed(this, 1000);
	}
}

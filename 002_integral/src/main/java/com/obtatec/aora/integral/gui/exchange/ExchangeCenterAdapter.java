/*
 * Binds exchange items to grid cells and routes a tap on a cell's button or icon to the exchange
 * screen for that item's type. getView reuses cells through ViewHolder, loads icons either from a
 * local drawable found by name or from a URL through ImageLoader, and attaches the click listeners
 * again on every bind. startItemExchang first requires Util.isOfficialUserInfo to pass, then
 * starts one of three activities, each with the same extras. Zone data is set later through
 * setZoneInfo and is read when a tap happens, not when a cell is bound.
 */
package com.obtatec.aora.integral.gui.exchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.module.IntegralExchangeItemInfo;
import com.obtatec.aora.integral.module.ProvinceInfo;
import com.obtatec.aora.integral.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ExchangeCenterAdapter  extends BaseAdapter{
	
	Context context;
	
	/**
	 * Held by reference from the caller, which may change its contents; getCount reports 0 while
	 * it is null.
	 */
	ArrayList<IntegralExchangeItemInfo> listData;
	
	ArrayList<ProvinceInfo> zoneInfo;
	
	/**
	 * Reporting info passed unchanged to each exchange screen under the DATACOLLECT_INFO key.
	 */
	private DataCollectInfo action = null;
	
	/**
	 * 
	 * @param context
	 * @param listData
	 * @param action 栏目点击行为信息
	 */
	public ExchangeCenterAdapter(Context context, ArrayList<IntegralExchangeItemInfo> listData, DataCollectInfo action) {
		super();
		this.context = context;
		this.listData = listData;
		this.action = action;
	}

	@Override
	public int getCount() {
		if(listData == null) {
			return 0;
		} else {
			return listData.size();
		}
	}

	@Override
	public IntegralExchangeItemInfo getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a cell's child views in its tag, so a recycled cell skips the findViewById lookups.
	 */
	public static class ViewHolder {
		ImageView icon;
		TextView itemName;
		TextView itemPrice;
		Button exchange;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int defIcon = AR.drawable.exchange_center_item_def;
		final IntegralExchangeItemInfo item = getItem(position);
		if(convertView == null) {
			convertView = View.inflate(context, AR.layout.exchange_center_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(AR.id.item_icon);
			holder.itemName = (TextView) convertView.findViewById(AR.id.item_name);
			holder.itemPrice = (TextView) convertView.findViewById(AR.id.item_price);
			holder.exchange = (Button) convertView.findViewById(AR.id.item_exchange);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// For local items, iconUrl holds a drawable name rather than a URL; a name that is not
		// found resolves to id 0.
		if(item.isLocalItem) {
			int resId = getResourseIdByName(context, "drawable", item.iconUrl);
			holder.icon.setImageResource(resId);
		} else {
			// A null or empty URL shows the default icon directly; otherwise ImageLoader shows
			// that same default while loading and when loading fails.
			if(item.iconUrl != null && !item.iconUrl.equals("")) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(defIcon)
					.showImageForEmptyUri(defIcon)
					.showImageOnFail(defIcon)
					.cacheInMemory()
					.cacheOnDisc()
					.build();
				ImageLoader.getInstance().displayImage(item.iconUrl, holder.icon, options);
			} else {
				holder.icon.setImageResource(defIcon);
			}
		}
		
		holder.itemName.setText(item.name);
		// Text concatenation: price 100 with unit "pts" shows "100pts".
		holder.itemPrice.setText(item.price + item.priceUnit);
		
		// Listeners are set on every bind, not only when a cell is inflated, so a recycled cell
		// never keeps the item from its previous position. Each branch sets the same action,
		// because startItemExchang does the type dispatch.
		if(item.itemType == 1) {
			holder.exchange.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// zoneInfo is the adapter field read at tap time, so a setZoneInfo call made
					// after binding still applies.
					startItemExchang(context, item, zoneInfo, action);
				}
			});// 设置按钮点击事件
			holder.icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startItemExchang(context, item, zoneInfo, action);
				}
			});// 设置商品图片点击事件
		} else if(item.itemType == 2) {
			holder.exchange.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startItemExchang(context, item, zoneInfo, action);
				}
			});// 设置按钮点击事件
			holder.icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startItemExchang(context, item, zoneInfo, action);
				}
			});// 设置商品图片点击事件
		} else {
			holder.exchange.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startItemExchang(context, item, zoneInfo, action);
				}
			});// 设置按钮点击事件
			holder.icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startItemExchang(context, item, zoneInfo, action);
				}
			});// 设置商品图片点击事件
		}
		
		return convertView;
	}
	
	
	
	public void setZoneInfo(ArrayList<ProvinceInfo> zoneInfo) {
		this.zoneInfo = zoneInfo;
	}

	/**
	 * 根据商品类型打开对应的兑换界面
	 * @param context
	 * @param item item商品的信息
	 * @param zoneInfo 归属地显示数据
	 * @param action 上报的数据信息要收集的栏目模块ID,栏目模块ID,操作难易程度数值和,行为A的一次操作产生的关联行为因子,备注预留
	 */
	public static void startItemExchang(Context context, IntegralExchangeItemInfo item, ArrayList<ProvinceInfo> zoneInfo, DataCollectInfo action) {
		// A user who fails this check gets no screen at all, whatever the item type.
		if(!Util.isOfficialUserInfo(context)) {
			return;
		}
		// Type 1 opens QCoinExchange, 2 opens PhoneChargesExchange and 3 opens ItemExchangeMain;
		// any other type does nothing.
		if(item.itemType == 1) {
			qqClick(context, item, zoneInfo, action);
		} else if(item.itemType == 2) {
			phoneClick(context, item, zoneInfo, action);
		} else if(item.itemType == 3) {
			itemClick(context, item, zoneInfo, action);
		}
	}
	
	/**
	 * 点击普通item
	 * @param context
	 * @param item
	 * @param zoneInfo
	 * @param action
	 */
	private static void itemClick(Context context, IntegralExchangeItemInfo item, ArrayList<ProvinceInfo> zoneInfo, DataCollectInfo action) {
		// Precondition: context must be an Activity, because of the cast below. Only this path is
		// started for a result, so only type-3 items can trigger ExchangeCenter's reload.
		Intent intent = new Intent(context, ItemExchangeMain.class);
		intent.putExtra("DATACOLLECT_INFO", action);
		intent.putExtra("exchange_info", item);
		intent.putExtra("zone_info", zoneInfo);
		((Activity) context).startActivityForResult(intent, ExchangeCenter.REQUEST_RELOAD);
	}
	private static void qqClick(Context context, IntegralExchangeItemInfo item, ArrayList<ProvinceInfo> zoneInfo, DataCollectInfo action) {
		Intent intent = new Intent(context, QCoinExchange.class);
		intent.putExtra("DATACOLLECT_INFO", action);
		intent.putExtra("exchange_info", item);
		intent.putExtra("zone_info", zoneInfo);
		context.startActivity(intent);
	}
	private static void phoneClick(Context context, IntegralExchangeItemInfo item, ArrayList<ProvinceInfo> zoneInfo, DataCollectInfo action) {
		Intent intent = new Intent(context, PhoneChargesExchange.class);
		intent.putExtra("DATACOLLECT_INFO", action);
		intent.putExtra("exchange_info", item);
		intent.putExtra("zone_info", zoneInfo);
		context.startActivity(intent);
	}
	
	/**
	 * 根据名字来获取R中的值
	 * @param context
	 * @param className 类名
	 * @param name 属性名或者id名字
	 * @return resourseId
	 */
	public static int getResourseIdByName(Context context, String className,String name) {  
		// Stays 0 when R cannot be loaded, no nested class matches, or the field is missing;
		// exceptions are logged rather than thrown.
		int id = 0;  
		try {  
		    Class r = context.getClassLoader().loadClass(context.getPackageName() + ".R");  
		    //相关R中的class文件数组  
		    Class[] classes = r.getClasses();  
		    if(classes != null) {  
			    for (int i = 0; i < classes.length; ++i) {  
			     // Substring match on the nested class name, for example "drawable" matching
			     // R$drawable; if several match, the last field read wins. The instance argument
			     // to getInt is ignored for a static field.
			     if (classes[i].getName().contains(className)) { //查找类名  
				      id = classes[i].getField(name).getInt(classes[i]);  
				    }  
			   }  
		    }  
		} catch (Exception e) {  
			DLog.e("ResourceUtil", "#getResourseIdByName()", e);  
		}  
	     return id;  
	} 
}

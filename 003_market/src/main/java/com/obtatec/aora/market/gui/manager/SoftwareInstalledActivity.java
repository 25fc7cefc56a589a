/*
 * Shows installed apps from SoftwareManager in an expandable list grouped under a letter heading
 * A–Z or "0~9". initCenterView builds the hidden list, its adapter and a receiver for three
 * software-change broadcasts, and onCreate then requests a load. initData rebuilds group_items and
 * children_items as new lists. refreshView hands those lists to the adapter, expands every group
 * and shows the list. Each matching broadcast triggers doLoadData again, and onDestroy unregisters
 * the receiver.
 */
package com.obtatec.aora.market.gui.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;

import biz.AR;
import biz.AR;
import biz.AR;

import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.util.PinyinUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: SoftwareInstalledActivity 
 * @Description: 软件管理已安装应用列表
 */
public class SoftwareInstalledActivity extends MarketBaseActivity {

	private static final String TAG = "SoftwareInstalledActivity";
	private ExpandableListView software_installed_listview;
	private SoftwareInstalledListViewAdapter software_installed_listview_adapter;
	/**
	 * Parallel lists: index i of children_items holds the apps listed under heading i of
	 * group_items.
	 */
	private List<String> group_items; // 存放组信息列表
	private List<List<AppInfo>> children_items; // 存放各组中的信息列表
	private SoftmanagerReceiver softmanagerReceiver;// 注册的广播接收器
	
	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.softmanager_installed_activity);
		software_installed_listview = (ExpandableListView) findViewById(AR.id.software_installed_listview);
		//设置适配器
		group_items = new ArrayList<String>();
		children_items = new ArrayList<List<AppInfo>>();
		
		software_installed_listview_adapter = new SoftwareInstalledListViewAdapter(this, group_items, children_items);
		
		software_installed_listview.setAdapter(software_installed_listview_adapter);

		// Kept invisible until refreshView has data and has expanded the groups, so an empty or
		// collapsed list is not shown first.
		software_installed_listview.setVisibility(View.INVISIBLE);
		
		//分组头点击无响应，不收起分组
		software_installed_listview.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
					// Returning true consumes the click, so a group can't be collapsed by tapping
					// its header.
					return true;
			}
		});
		//标题设置为已安装软件
		titleBarView.setTitle(getString(AR.string.soft_installed));
		//右边无需显示
		titleBarView.setRightViewVisibility();
		//注册滑动监听		
		software_installed_listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		
		//注册广播接收相应事件
		softmanagerReceiver = new SoftmanagerReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_UPDATE");
		intentFilter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_ADD");
		intentFilter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_DELETE");
		// Registered here and unregistered in onDestroy; each of these actions makes the receiver
		// reload the whole list.
		registerReceiver(softmanagerReceiver, intentFilter);
	}

	@Override
	protected boolean initData(Integer... param) {
		Map<String, AppInfo> softwaresMap =  SoftwareManager.getInstace().getSoftwaresMap();
		
		Map<String, List<AppInfo>> tempMap = new HashMap<String, List<AppInfo>>();
		
		AppInfo info;
		String titleStr = null;
		// Apps whose isShowInstalledList is false are skipped; an app with no usable name still
		// gets a group.
		for(Iterator<AppInfo> iter = softwaresMap.values().iterator(); iter.hasNext();) {  
			info =  iter.next();   
			//仅显示需要在已安装列表中显示的应用
			if(!info.isShowInstalledList()) {
				continue;
			}
			//根据应用的名字计算出其字母排序,用于组名,非字母和汉字的排序到0~9
			char firstChar = '\0';
			String appName = info.getName();
			if (appName != null) {
				// The regex's first alternative matches at index 0, so this strips leading
				// whitespace (possibly none) before the first character is taken.
				appName = appName.replaceFirst("\\s*|\t|\r|\n", "");
				if (appName.length() > 0) {
					// The first character goes through PinyinUtil.cn2py, and the first character
					// of that result is upper-cased; a null or blank name leaves firstChar as the
					// NUL character.
					firstChar = Character.toUpperCase(PinyinUtil.cn2py(appName.substring(0, 1).toString()).charAt(0));
				}
			}
			
			// Anything outside A–Z, such as a name starting with '7' or a firstChar left as NUL,
			// lands in "0~9".
			if (firstChar >= 'A' && firstChar <= 'Z') {
				titleStr = String.valueOf(firstChar);
			} else {
				titleStr = "0~9";
			}
			
			// A group's list is created on the first app for its heading, so no empty groups
			// exist.
			List<AppInfo> arrayList = tempMap.get(titleStr);
			if (arrayList == null) {
				arrayList = new ArrayList<AppInfo>();
				tempMap.put(titleStr, arrayList);
			}
			//All to List
			arrayList.add(info);
		}
		
		
		// New list objects are built rather than clearing the old ones; the adapter keeps reading
		// the previous lists until refreshView passes these in through setData.
		this.group_items = new ArrayList<String>();
		group_items.addAll(tempMap.keySet());
		// Natural string order puts "0~9" first, because '0' (48) sorts before 'A' (65), and then
		// A to Z; apps within a group keep the map's iteration order, which is not sorted.
		Collections.sort(group_items);
		
		this.children_items = new ArrayList<List<AppInfo>>();
		
		for (String titleString : group_items) {
			children_items.add(tempMap.get(titleString));
		}
		
		return true;
	}

	/* (non-Javadoc)
	 * @see com.obtatec.aora.market.gui.main.MarketBaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DLog.i("SoftwareInstalledActivity,onCreate() run!!");
		// Data is loaded again on every creation of the activity.
		super.doLoadData();//进来一次拉一次数据
	}

	@Override
	protected void onDestroy() {
		//取消广播注册
		if (softmanagerReceiver != null) {
			unregisterReceiver(softmanagerReceiver);
		}
		
		super.onDestroy();
	}

	@Override
	protected void refreshView(boolean isShowProgressBar, Integer... param) {
		//数据刷新
		software_installed_listview_adapter.setData(group_items, children_items);
		software_installed_listview_adapter.notifyDataSetChanged();
		if (software_installed_listview_adapter != null) {
			int count = software_installed_listview_adapter.getGroupCount();
			for (int i = 0; i < count; i++) {
				// Every group is expanded after each refresh; because header clicks are consumed,
				// the groups stay open.
				software_installed_listview.expandGroup(i);
			}
		}
		//显示
		software_installed_listview.setVisibility(View.VISIBLE);
	}
	
	//广播接收者
	private class SoftmanagerReceiver extends BroadcastReceiver {
		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			DLog.i("SoftwareInstalledActivity", "SoftwareInstalledActivity.SoftmanagerReceiver,onReceive,aciton -->" + intent.getAction());
			// Reloads everything for any of the three registered actions; nothing carried in the
			// intent is used.
			doLoadData();
		}
	}

}

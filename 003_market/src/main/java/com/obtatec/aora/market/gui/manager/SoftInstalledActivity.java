/*
 * Lists installed apps from the shared software map and lets the user tick rows and uninstall the
 * ticked packages. Each app is shown with its package file size and a usage time read through
 * hidden system services, sorted in ascending order by that time. initData builds tmpinfos and a
 * matching all-false tmpselectlist, and refreshView copies them into infos and selectlist, the
 * lists the adapter holds. The checkbox listener keeps selectlist, the ticked count, the byte
 * total and listpc (the package names to uninstall) in step. Broadcasts about software changes
 * reload the whole list.
 */
package com.obtatec.aora.market.gui.manager;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.module.AppInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 已安装软件列表，可勾选后批量卸载
 * 
 */
public class SoftInstalledActivity extends MarketBaseActivity {
	private static final String TAG = "SoftInstalledActivity";
	private ListView listView;
	private List<AppInfo> infos = null;
	/**
	 * Filled by initData and copied into infos by refreshView, so the list the adapter shows
	 * changes only in refreshView.
	 */
	private List<AppInfo> tmpinfos = null;
	private SoftInstalledListViewAdapter adapter;
	private SoftmanagerReceiver softmanagerReceiver;
	private TextView endtextView;
	/**
	 * Package names of ticked rows in tick order; each one is passed to uninstallApk when the
	 * bottom bar is tapped.
	 */
	private List<String> listpc = null;
	private SoftwareManager softwareManager;
	/**
	 * Running byte total of ticked rows, shown in the bottom bar with installed_num; initData sets
	 * both back to 0.
	 */
	private long installed_size = 0;
	private int installed_num;
	/**
	 * Per-row tick state indexed like infos; the adapter reads it by row position.
	 */
	private List<Boolean> selectlist = null;
	private List<Boolean> tmpselectlist = null;
	/**
	 * Set after the first successful load, so the adapter is attached to the ListView only once.
	 */
	private boolean hasLaodData = false;
	/**
	 * Written by the stats callback in getApkSize and read back as that method's result.
	 */
	private long size = 0;


	// 通过隐藏接口异步获取代码大小，返回的是上一次回调写入的值
	private long getApkSize(final String packageName, Context context) {
		try {
			PackageManager pManager = context.getPackageManager();
			// getPackageSizeInfo is looked up by reflection with a (String, IPackageStatsObserver)
			// signature; any failure is logged and the stored size is returned unchanged.
			Method mGetSizeM = pManager.getClass().getMethod(
								"getPackageSizeInfo",
								new Class[] {
										String.class,
										IPackageStatsObserver.class });
			mGetSizeM.invoke(pManager, new Object[] {
					packageName,
					new IPackageStatsObserver.Stub() {
						@Override
						public void onGetStatsCompleted(PackageStats stats,
								boolean succeeded) throws RemoteException {
							SoftInstalledActivity.this.size = stats.codeSize;
						}
					} });
		} catch (Exception e) {
			DLog.e(TAG, "getApkSize##Exception", e);
		}
		return SoftInstalledActivity.this.size;
	}
	
	
	// 获取应用的安装包大小
	private long getApplictionSize(String packageName,Context context){
		try{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			// The size is the length in bytes of the file at publicSourceDir; File.length gives 0
			// when that file does not exist.
			File file = new File(packageInfo.applicationInfo.publicSourceDir);
			return file.length();
		}catch (NameNotFoundException e) {
			DLog.e(TAG, "getApkSize##Exception", e);
			return 0;
		}
	}


	// 通过反射调用系统 usagestats 服务，读取应用启动组件的使用时间
	public final long getAppUseTime(Context context, String packageName){
		 long l=0;
		try {
			HashMap<String, Long> hashMap = new HashMap<String, Long>();
			// A package with no launch intent makes getLaunchIntentForPackage return null, the
			// chained call throws, and the catch below makes the method return 0.
			ComponentName cn = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent();
			Method getServiceMethod = Class.forName("android.os.ServiceManager").getMethod("getService", new Class[]{String.class});
			IBinder iBinder = (IBinder) getServiceMethod.invoke(null, new Object[]{"usagestats"});
			Method asInterfaceMethod = Class.forName("com.android.internal.app.IUsageStats$Stub").getMethod("asInterface", new Class[]{IBinder.class});
			Object usageStatsService = asInterfaceMethod.invoke(null, new Object[]{iBinder});
			Object obj = usageStatsService.getClass().getMethod("getPkgUsageStats", new Class[]{ComponentName.class}).invoke(usageStatsService, new Object[]{cn});
			Class<?> r = Class.forName("com.android.internal.os.PkgUsageStats");
			// componentResumeTimes maps component names to times; only the value under whichever
			// key the iterator yields first is used, e.g. a single entry with 1500 gives 1500.
			Object o = r.getDeclaredField("componentResumeTimes").get(obj);
		    Map<String, Long> m4 = (Map<String, Long>) o;
	        if(!m4.isEmpty()){
	        	Iterator<String> it = m4.keySet().iterator();
	        	long result = 0L;
	        	if(it.hasNext()){
	        		result = m4.get(it.next());
	        		l= result;
	        	}
	        	DLog.i(TAG, packageName+" 使用时间"+result);
	        }
		} catch (Exception e) {
			DLog.e(TAG, "getAppUseTime##Exception", e);
		}
		
		return l;
	}
	
	
	
	
	@Override
	protected void initCenterView() {
		this.setCenterView(AR.layout.soft_installed_activity);
		this.listView =(ListView) this.findViewById(AR.id.soft_installed_listview);
		this.listView.setDividerHeight(0);
		this.infos = new ArrayList<AppInfo>();
		// The adapter is built on infos, the same list that refreshView later clears and refills
		// in place.
		this.adapter = new SoftInstalledListViewAdapter(this, infos);
		this.listpc = new ArrayList<String>();
		this.softwareManager = SoftwareManager.getInstace();
		this.endtextView = (TextView) this.findViewById(AR.id.soft_installed_str);
		// The summary starts at zero apps and "0M" before any row is ticked.
		String s = this.getResources().getString(AR.string.installed_end, "0","0M");
		this.endtextView.setText(s);
		this.adapter.setCheckListeren(new OnClickListener() {

				@Override
				public void onClick(View v) {
				CheckBox box = (CheckBox) v;
				int location = (Integer) (box.getTag());
				// The tick state is replaced only when selectlist already has an entry for this
				// row; the count and the total below change either way.
				if (selectlist.size() > location) {
					selectlist.remove(location);
					selectlist.add(location, box.isChecked());
				}
				AppInfo info = infos.get(location);
				// Ticking adds the row's byte size to installed_size and its package to listpc;
				// unticking reverses both, e.g. ticking 2 MB and 3 MB apps and then unticking the
				// first leaves 1 app and 3 MB.
				if (box.isChecked()) {
					installed_num ++;
					installed_size = installed_size + info.getLongSize();
					String size = StringUtil.getFormatSize(installed_size);
					String s = SoftInstalledActivity.this.getResources().getString(AR.string.installed_end,installed_num + "", size);
					endtextView.setText(s);
					listpc.add(info.getPackageName());
				} else {
					installed_num--;
					installed_size = installed_size - info.getLongSize();
					String size = StringUtil.getFormatSize(installed_size);
					String s = SoftInstalledActivity.this.getResources().getString(AR.string.installed_end,installed_num + "", size);
					endtextView.setText(s);
					// remove(Object) drops only the first matching package name.
					listpc.remove(info.getPackageName());
				}
				adapter.notifyDataSetChanged();
			}
			});
		RelativeLayout end = (RelativeLayout) this.findViewById(AR.id.soft_installed_end);
		end.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				// Uninstall is requested for each queued package in tick order; listpc and the
				// counters are left as they are, so the summary is redrawn with the same values.
				if (listpc != null && listpc.size() > 0) {
					for (int i = 0; i < listpc.size(); i++) {
						String packagename = listpc.get(i);
						softwareManager.uninstallApk(packagename);
					}
				}
				String s = SoftInstalledActivity.this.getResources().getString(
				                                    AR.string.installed_end,
				                                    installed_num + "",
				                                    StringUtil.getFormatSize(installed_size));
				endtextView.setText(s);
			}
			});
		
		titleBarView.setTitle(getString(AR.string.soft_installed));
		titleBarView.setRightViewVisibility();
		// Software update, add and delete broadcasts each reload the list, which also clears the
		// ticks and counters.
		softmanagerReceiver = new SoftmanagerReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_UPDATE");
		intentFilter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_ADD");
		intentFilter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_DELETE");
		this.registerReceiver(softmanagerReceiver, intentFilter);
	}


	@Override
	protected boolean initData(Integer... params) {
		// Ticks from the previous load are dropped: the package queue and both counters restart
		// from zero.
		if (listpc != null) {
			listpc.clear();
		}
		installed_num = 0;
		installed_size = 0;
		Map<String, AppInfo> map = SoftwareManager.getInstace().getSoftwaresMap();
		DLog.d("denglh","softwaresMap: 0 "+ map.size());
		// tmpinfos is built under the activity's lock, reading each app's usage time and package
		// size as it goes; only apps flagged for the installed list are kept.
		synchronized (this) {
			this.tmpinfos = new ArrayList<AppInfo>();
			Collection<AppInfo> collection = map.values();
			for (AppInfo appInfo : collection) {
				if (appInfo.isShowInstalledList()) {
					appInfo.setUsetime(getAppUseTime(getApplicationContext(), appInfo.getPackageName()));
					appInfo.setLongSize(getApplictionSize(appInfo.getPackageName(), this));
					tmpinfos.add(appInfo);
				}
			}
		}
		
		if (tmpinfos != null && tmpinfos.size() > 0) {
			try {
				//排序方式 : 按使用时间的先后顺序排序
				Collections.sort(tmpinfos, 
						new Comparator<AppInfo>(){
					        public int compare(AppInfo info1, AppInfo info2) {
					        	// Ascending order: an app with use time 100 comes before one with
					        	// 500. A sort failure is only logged, and the load still succeeds.
					        	int result = Long.valueOf(info1.getUsetime()).compareTo(info2.getUsetime());
					        	return result;
					        }
				        });
			}catch(Exception e){
				DLog.e(TAG, "sort##Exception", e);
			}
			// One false per app, so every row starts unticked and its index matches tmpinfos.
			tmpselectlist = new ArrayList<Boolean>();
			for (int i = 0; i < tmpinfos.size(); i++) {
				tmpselectlist.add(false);
			}
			return true;
		} else {
			// With no qualifying app the load reports failure.
			return false;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DLog.i("SoftInstalledActivity,onCreate() run!!");
		// selectlist has to exist before the first load, because refreshView copies into it only
		// when it is non-null.
		selectlist = new ArrayList<Boolean>();
		doLoadData();
	}

	@Override
	protected void onDestroy() {
		if (softmanagerReceiver != null) {
			unregisterReceiver(softmanagerReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void refreshView(boolean sucess, Integer... param) {
		// The summary is drawn from the current counters, which initData resets, so it reads zero
		// after each reload.
		String size = StringUtil.getFormatSize(installed_size);
		String s = SoftInstalledActivity.this.getResources().getString(AR.string.installed_end, installed_num + "", size);
		endtextView.setText(s);
		if (sucess) {
			if (tmpinfos.size() == 0) {
				this.showErrorView(AR.drawable.no_update_apps, "无数据返回", false);
			} else {
				this.loadingView.setVisibility(View.GONE);
				// infos and selectlist are refilled in place rather than replaced, so the adapter
				// and the check listener keep working on the same lists.
				if (infos != null) {
					infos.clear();
					infos.addAll(tmpinfos);
				}
				if (selectlist != null) {
					selectlist.clear();
					selectlist.addAll(tmpselectlist);
				}
				DLog.d("denglh","size: " + infos.size());
				adapter.setAppinfos(infos);
				adapter.setSelectList(selectlist);
				if(!hasLaodData){
					listView.setAdapter(adapter);
					hasLaodData = true;
				}
				adapter.notifyDataSetChanged();
			}
		} else {
			this.showErrorView();
		}
	}

	private class SoftmanagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			DLog.i(TAG, "SoftwareInstalledActivity.SoftmanagerReceiver,onReceive,aciton -->" + intent.getAction());
			// Any of the registered actions triggers a full reload.
			doLoadData();
		}
	}
}

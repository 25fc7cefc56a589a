/*
 * Lists the apps that have a pending update in two groups: apps whose package is already
 * downloaded, then apps that still need a download. Users can ignore, install or download them in
 * bulk after a long press switches the list into select mode. initCenterView builds the views and
 * wires every listener, onCreate then calls doLoadData, and refreshView rebuilds both groups
 * through fillData. Broadcasts, an OK result from the ignore screen and events from two download
 * managers all lead back to doLoadData. Download events first pass through the handler, so list
 * changes happen on the thread that created the activity.
 */
package com.obtatec.aora.market.gui.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadListener;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.control.SoftWareUpdateManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.gui.view.MarketExpandListView;
import com.obtatec.aora.market.module.AppInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SoftwareUpdateActivity extends MarketBaseActivity {

	private final static String TAG = "SoftwareUpdateActivity";

	/**
	 * Request code for the ignore screen; onActivityResult reloads only for this code together
	 * with RESULT_OK.
	 */
	protected final static int REQUEST_CODE = 0;
	private MarketExpandListView listView;
	private UpdateExtendListAdapter adapter;
	private SoftmanagerReceiver softmanagerReceiver;
	private DownloadManager downloadManager;
	private SoftWareUpdateManager softWareUpdateManager;

	private List<String> groupList = null;
	private List<List<AppInfo>> childrenList = null;
	private MarketPreferences preferences;
	private DataCollectInfo datainfo = null;
	private SoftwareManager softwareManager;
	private TextView heardhint = null;
	private RelativeLayout heardview = null;
	private RelativeLayout footerview = null;
	private TextView cancle = null;
	private CheckBox allselect = null;
	private TextView selecthint = null;
	private TextView selectignore = null;
	private TextView selectupdate = null;
	/**
	 * One check flag per row of the downloaded group, in the same order as the adapter's
	 * downloaded list, because fillData appends to both in the same step.
	 */
	private List<Boolean> fastlist = null;
	/**
	 * One check flag per row of the update group, in the same order as the adapter's update list.
	 */
	private List<Boolean> nomallist = null;
	/**
	 * Set in onCreate, before initCenterView sets softWareUpdateManager; fillData uses it to look
	 * for a package file that is already downloaded.
	 */
	private SoftWareUpdateManager updateManager;
	private boolean isChecked = false;

	/**
	 * Handler message codes: REFUSH_DATA reloads everything, while REFUSH_STAT handles one
	 * download's state change.
	 */
	private static final int REFUSH_DATA = 0;
	private static final int REFUSH_STAT = 1;

	/**
	 * 启动软件更新界面，并携带统计信息
	 */
	public static void startSoftwareUpdateActivity(Context context,
			DataCollectInfo dataCollectInfo) {
		Intent intent = new Intent(context, SoftwareUpdateActivity.class);
		intent.putExtra("DATACOLLECT_INFO", dataCollectInfo);
		context.startActivity(intent);
	}

	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.softmanager_update_activity);
		datainfo = DataCollectManager.getCollectInfo(SoftwareUpdateActivity.this);
		datainfo.setType("11");
		DataCollectManager.addRecord(datainfo);
		setTitleBarViewVisibility(true);
		titleBarView.reSetRightSearchImg(AR.drawable.update_ignore_btn,
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivityForResult(new Intent(SoftwareUpdateActivity.this,
								SoftwareIgnoreActivity.class), REQUEST_CODE);
					}
				});
		titleBarView.setTitle(getString(AR.string.soft_update));
		downloadManager = DownloadManager.shareInstance();
		// Both listeners are removed again in onDestroy; their events reach the UI only through
		// sentMessage and the handler.
		downloadManager.registerDownloadListener(downloadListener);
		softWareUpdateManager=SoftWareUpdateManager.getInstance();
		softWareUpdateManager.getDownloadManager().registerDownloadListener(softwareUpdateDownloadListener);
		listView = (MarketExpandListView) findViewById(AR.id.software_update_listview);
		listView.setDividerHeight(0);
		groupList = new ArrayList<String>();
		childrenList = new ArrayList<List<AppInfo>>();
		// refreshView clears and refills groupList and childrenList and then notifies this
		// adapter, rather than creating a new one.
		adapter = new UpdateExtendListAdapter(SoftwareUpdateActivity.this, listView, groupList,
				childrenList,datainfo.clone());
		listView.setAdapter(adapter);	
		// Image loading pauses while the list is scrolled or flung.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		heardhint = (TextView) findViewById(AR.id.software_update_longhint);
		heardview = (RelativeLayout) findViewById(AR.id.software_update_heard);
		cancle = (TextView) findViewById(AR.id.software_update_cancle);
		allselect = (CheckBox) findViewById(AR.id.software_update_all_checkbox);
		footerview = (RelativeLayout) findViewById(AR.id.software_update_footer);
		selecthint = (TextView) findViewById(AR.id.software_update_all_size);
		selectignore = (TextView) findViewById(AR.id.software_update_all_ignore);
		selectupdate = (TextView) findViewById(AR.id.software_update_all_update);
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Undoes what the long-click listener shows, so the title bar and hint come back
				// and rows leave select mode.
				heardview.setVisibility(View.GONE);
				footerview.setVisibility(View.GONE);
				titleBarView.setVisibility(View.VISIBLE);
				heardhint.setVisibility(View.VISIBLE);
				adapter.setHasselect(false);
				adapter.notifyDataSetChanged();
			}
		});// 去除长按状态
		selectignore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The downloaded group, when present, is group 0, so its rows are read with group
				// index 0.
				if (adapter.getFastlist() != null
						&& adapter.getFastlist().size() != 0) {
					for (int i = 0; i < adapter.getFastlist().size(); i++) {
						boolean ischeck = adapter.getFastlist().get(i);
						if (ischeck) {
							AppInfo ai = (AppInfo) adapter.getChild(0, i);
							ignoreApp(ai);
						}
					}
				}
				if (adapter.getNomallist() != null
						&& adapter.getNomallist().size() != 0) {
					for (int i = 0; i < adapter.getNomallist().size(); i++) {
						boolean ischeck = adapter.getNomallist().get(i);
						if (ischeck) {
							// Update rows sit in group 1 when a downloaded group exists, and in
							// group 0 otherwise; with 2 downloaded apps, update row 1 is
							// getChild(1, 1).
							int type = (adapter.getFastlist() == null || adapter.getFastlist().isEmpty()) ? 0 : 1;
							AppInfo ai = (AppInfo) adapter.getChild(type, i);
							ignoreApp(ai);
						}
					}
				}
				// Runs after every checked app has been written back by ignoreApp, so the stored
				// count no longer includes them.
				preferences.setUpdateCount(softwareManager.getUpdateSoftwaresCount());
				heardview.setVisibility(View.GONE);
				footerview.setVisibility(View.GONE);
				titleBarView.setVisibility(View.VISIBLE);
				heardhint.setVisibility(View.VISIBLE);
				adapter.setHasselect(false);
				adapter.notifyDataSetChanged();
				// This activity's own receiver also listens for this action, so the broadcast
				// leads to a doLoadData reload here as well.
				Intent intent = new Intent(
						"com.obtatec.aora.market.action.ACTION_SOFTWARE_IGNORE");
				sendBroadcast(intent);
			}

		});// 去除长按状态
		selectupdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (adapter.getFastlist() != null
						&& adapter.getFastlist().size() != 0) {
					for (int i = 0; i < adapter.getFastlist().size(); i++) {
						boolean ischeck = adapter.getFastlist().get(i);
						if (ischeck) {
							// Index i matches the downloaded list because fastlist and that list
							// are filled in step by fillData.
							softwareManager.installApp(downloadManager,
									adapter.getDownloadedList().get(i));
							DataCollectManager.addRecord(datainfo,
									"app_id", adapter.getDownloadedList().get(i).getSoftId(),
									"setup_flag", "1");
						}
					}
				}
				if (adapter.getNomallist() != null
						&& adapter.getNomallist().size() != 0) {
					for (int i = 0; i < adapter.getNomallist().size(); i++) {
						boolean ischeck = adapter.getNomallist().get(i);
						if (ischeck) {
							AppInfo ai=adapter.getUpdateList().get(i);
							DownloadInfo ld=downloadManager.queryDownload(ai.getPackageName());
							// A collect record is added only when no download task exists yet for
							// the package; addDownload below runs in both cases.
							if(ld==null){
								DataCollectManager.addRecord(datainfo, "app_id",ai.getSoftId(),
										"cpversion", ai.getUpdateVersionName(),"setup_flag", "0 ");
							}
							DownloadInfo info = adapter.getUpdateList().get(i)
									.toDownloadInfo();
							downloadManager.addDownload(info);
						} else {
							// fillData checks rows whose task is downloading, so unchecking such a
							// row and pressing update stops that task.
							AppInfo appinfo =adapter.getUpdateList().get(i);
							DownloadInfo info = downloadManager.queryDownload(appinfo.getPackageName());
							// 状态 1：下载中
							if(info!=null && info.getState()==1){
								downloadManager.stopDownload(info);
							}
						}
					}
				}
				heardview.setVisibility(View.GONE);
				footerview.setVisibility(View.GONE);
				titleBarView.setVisibility(View.VISIBLE);
				heardhint.setVisibility(View.VISIBLE);
				adapter.setHasselect(false);
				adapter.notifyDataSetChanged();
			}
		});
		allselect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Every flag is rewritten to the box's state while each list keeps its length, so
				// the flags still line up with the rows.
				isChecked = allselect.isChecked();
				if (fastlist != null) {
					int size = fastlist.size();
					fastlist.clear();
					for (int i = 0; i < size; i++) {
						fastlist.add(isChecked);
					}
				}
				if (nomallist != null) {
					int size = nomallist.size();
					nomallist.clear();
					for (int i = 0; i < size; i++) {
						nomallist.add(isChecked);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		adapter.setLongClickListeren(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				heardview.setVisibility(View.VISIBLE);
				footerview.setVisibility(View.VISIBLE);
				titleBarView.setVisibility(View.GONE);
				heardhint.setVisibility(View.GONE);
				adapter.setHasselect(true);
				adapter.notifyDataSetChanged();
				return true;
			}
		});
		// Recomputes the select-all box and the summary text whenever a row's check changes.
		adapter.setCheckCallCack(new CheckboxCallBack() {
			@Override
			public void onCheckCallBack(List<Boolean> fastlist,
					List<Boolean> noramlist) {
				adapter.notifyDataSetChanged();
				// The box ends up checked only when every flag in each non-empty list is true; if
				// both lists are empty, it is left as it was.
				if (fastlist != null && fastlist.size() != 0) {
					for (int i = 0; i < fastlist.size(); i++) {
						if (!fastlist.get(i)) {
							allselect.setChecked(false);
							break;
						} else {
							allselect.setChecked(true);
						}
					}
				}
				if (noramlist != null && noramlist.size() != 0) {
					for (int i = 0; i < noramlist.size(); i++) {
						if (!noramlist.get(i)) {
							allselect.setChecked(false);
							break;
						} else {
							// When the downloaded group exists, the state set by the loop above is
							// kept, so one unchecked downloaded row keeps the box clear.
							if (fastlist != null && fastlist.size() != 0) {
								if (allselect.isChecked()) {
									allselect.setChecked(true);
								} else {
									allselect.setChecked(false);
								}
							} else {
								allselect.setChecked(true);
							}
						}
					}
				}
				// count covers checked rows in both groups, but size adds only update-group rows;
				// with one checked downloaded row and two checked update rows of sizes 3 and 5,
				// count is 3 and size is 8.
				int count = 0;
				int size = 0;
				if (fastlist != null && fastlist.size() != 0) {
					for (int i = 0; i < fastlist.size(); i++) {
						if (fastlist.get(i))
							count++;
					}
				}
				if (noramlist != null && noramlist.size() != 0) {
					List<AppInfo> list = adapter.getUpdateList();
					for (int i = 0; i < noramlist.size(); i++) {
						if (noramlist.get(i)) {
							count++;
							size = size + list.get(i).getUpdateSoftSize();
						}
					}
				}
				selecthint.setText(getResources().getString(
						AR.string.update_all_selsect_txt, count + "",
						StringUtil.getFormatSize(size)));
			}
		});

		// Any of these five actions triggers a full reload through doLoadData.
		softmanagerReceiver = new SoftmanagerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_UPDATE");
		filter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_ADD");
		filter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_DELETE");
		filter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_IGNORE");
		filter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_REDOWNLOAD");
		registerReceiver(softmanagerReceiver, filter);
	}

	/**
	 * Removes the app's tasks from both download managers, except a finished task whose package is
	 * being installed. It then stops the update prompt for the app and saves it.
	 */
	private void ignoreApp(AppInfo appinfo){
		DownloadInfo downloadInfo = downloadManager.queryDownload(appinfo
				.getPackageName());
		if (downloadInfo != null) {
			MarketPreferences marketPreferences = MarketPreferences
					.getInstance(SoftwareUpdateActivity.this);
			// 状态 3：下载完成
			if (downloadInfo.getState() == 3 && softwareManager.isInstalling(downloadInfo.getPackageName())) {
				DLog.v("update_debug", "前端任务下载完成安装中，不能取消");
			}else{
				downloadManager.deleteDownload(downloadInfo,
						marketPreferences.getDeleteDownloadPackage());
				DLog.v("update_debug", "前端下载任务 delete 用户点击取消下载任务"+downloadInfo.getName()+" "+downloadInfo.getPackageName());
			}
		}
		
		DownloadInfo softwarInfo =SoftWareUpdateManager.getInstance().getDonloadInfo(appinfo.getPackageName());
		
		if(softwarInfo!=null){
			if(softwarInfo.getState() == 3 && softwareManager.isInstalling(softwarInfo.getPackageName())){
				DLog.v("update_debug", "后台下载任务完成安装中，不能取消");
			}else{
				SoftWareUpdateManager.getInstance().deleteDownloadInfo(softwarInfo.getPackageName());
				DLog.v("update_debug", "后台下载任务 delete 用户点击取消下载任务"+softwarInfo.getName()+" "+softwarInfo.getPackageName());
			}
		}
		// Runs even when one of the tasks was kept because it is installing.
		appinfo.setPromptUpgreade(false);
		softwareManager.updateAppInfoToDatabase(appinfo);
	}
	
	/**
	 * No loading happens here; fillData later reads the update map straight from softwareManager.
	 */
	@Override
	protected boolean initData(Integer... params) {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && Activity.RESULT_OK == resultCode) {
			DLog.i(TAG,"软件更新界面   onActivityResult()！！！ 数据有变化！！");
			doLoadData();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DLog.i("SoftwareUpdateActivity,onCreate() run!!");
		preferences = MarketPreferences.getInstance(SoftwareUpdateActivity.this);
		softwareManager = SoftwareManager.getInstace();
		updateManager = SoftWareUpdateManager.getInstance();
		preferences.setInUpdateAct(true);
		softwareManager.setLaunchUpdateSize(0);
		// Must exist before doLoadData, because fillData clears them and appends to them.
		fastlist = new ArrayList<Boolean>();
		nomallist = new ArrayList<Boolean>();
		super.doLoadData();
	}

	@Override
	protected void refreshView(boolean success, Integer... params) {
		groupList.clear();
		childrenList.clear();
		fillData();
		// With no rows, the error view is shown and the groups are not expanded.
		if (childrenList.isEmpty()) {
			showErrorView(AR.drawable.no_update_apps,
					getString(AR.string.no_update_data), false);
			return;
		}

		if (errorViewLayout.getVisibility() == View.VISIBLE) {
			errorViewLayout.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
		// Every group is expanded so that all rows are visible without a tap.
		int size = adapter.getGroupCount();
		for (int i = 0; i < size; i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	protected void onDestroy() {
		if (softmanagerReceiver != null) {
			unregisterReceiver(softmanagerReceiver);
		}
		if (adapter != null) {
			adapter.unregisterListener();
		}
		downloadManager.unregisterDownloadListener(downloadListener);
		if (softWareUpdateManager != null) {
			softWareUpdateManager.getDownloadManager().unregisterDownloadListener(softwareUpdateDownloadListener);
		}
		super.onDestroy();
	}

	private void fillData() {
		// Each update goes to the downloaded group when the update manager finds its package file
		// or its download task is finished. Otherwise it goes to the update group, checked only
		// when its task is downloading; rows follow the map's iteration order.
		List<AppInfo> fastList = new ArrayList<AppInfo>();
		List<AppInfo> nomalList = new ArrayList<AppInfo>();
		if(fastlist.size()!=0){
			fastlist.clear();
		}
		if(nomallist.size()!=0){
			nomallist.clear();
		}
		// Emptied together with the flag lists so the three stay parallel after the rebuild.
		adapter.getDownloadedList().clear();//进入就清空；
		Set<Map.Entry<String, AppInfo>> manager = softwareManager.getUpdate_softwaresMap().entrySet();
		for (Iterator<Map.Entry<String, AppInfo>> i = manager.iterator(); i
				.hasNext();) {
			Map.Entry<String, AppInfo> e = (Map.Entry<String, AppInfo>) i
					.next();
			AppInfo appinfo =  e.getValue();
			DownloadInfo downloadInfo =(DownloadInfo) updateManager.checkHadDownloadAPkFile(appinfo.getPackageName());
			if(downloadInfo!=null){
				fastList.add(appinfo);
				fastlist.add(false);
				adapter.getDownloadedList().add(downloadInfo);
			}else{
				 DownloadInfo info =downloadManager.queryDownload(appinfo.getPackageName());
				 if(info!=null){
					 // 状态 3：下载完成；状态 1：下载中
					 if(info.getState()==3){
						 fastList.add(appinfo);
						 fastlist.add(false);
						 adapter.getDownloadedList().add(info);
					 }else if(info.getState()==1){
						 nomalList.add(appinfo);
						 nomallist.add(true);
					 }else {
							nomalList.add(appinfo);
							nomallist.add(false);
					}
				 }else{
					 nomalList.add(appinfo);
					 nomallist.add(false);
				 }
			}
		}
		// The downloaded group is added first, which is why the click handlers use group 0 for it
		// and group 1 for updates when both exist.
		if (!fastList.isEmpty()) {	
			groupList.add("极速更新");
			childrenList.add(fastList);
			adapter.setHaveFastGroup(true);
			adapter.setFastList(fastlist);
		} else {
			adapter.setHaveFastGroup(false);
		}
		if (!nomalList.isEmpty()) {
			groupList.add("普通更新");
			childrenList.add(nomalList);
			// The old rows are dropped before the new list is set, so a later remove on the update
			// list acts on the current rows.
			adapter.getUpdateList().clear();
			adapter.setUpdateList(nomalList);
		    adapter.setHavaNormalGroup(true);
		    adapter.setNomalList(nomallist);
		} else {
			adapter.setHavaNormalGroup(false);
		}
	}

	private class SoftmanagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			DLog.i(TAG,"SoftwareUpdateActivity.SoftmanagerReceiver,onReceive,action------>"
					+ intent.getAction());
			doLoadData();
		}

	}

	/**
	 * Listener for the shared download manager; progress is ignored, and state and task-count
	 * events are forwarded to the handler.
	 */
	DownloadListener downloadListener = new DownloadListener() {
		@Override
		public void onStateChange(int arg0, DownloadInfo arg1) {
			sentMessage(arg1,REFUSH_STAT);
		}

		@Override
		public void onProgress(int arg0, DownloadInfo arg1) {
		}

		@Override
		public void onTaskCountChanged(int count, DownloadInfo arg2) {
			// 101：任务被移除
			if (count == 101) {
				sentMessage(arg2,REFUSH_DATA);
			}
		}
	};
	
	/**
	 * Posts the event to the handler instead of touching the views from the listener callback.
	 */
	private void sentMessage(DownloadInfo arg2, int frashType){
		Message message = new Message();
		message.what = frashType;
		message.obj = arg2;
		handler.sendMessage(message);
	}
	
   /**
    * When a download finishes, the matching row leaves the update list and its task joins the
    * downloaded list. With two groups the update group is index 1; with one group it is index 0,
    * but only if the adapter reports an update group.
    */
   private void doDownloadListenerOnStateChange(DownloadInfo downloadInfo){
	   if(downloadInfo.getState() == 3){
		   if(childrenList.size()==2){
			   List<AppInfo> nolist=childrenList.get(1);
			   for (AppInfo item : nolist) {
				   if(item.getPackageName().equals(downloadInfo.getPackageName())){
				   adapter.getDownloadedList().add(downloadInfo);
				   adapter.getUpdateList().remove(item);
				   break;
				   }
			    }
		   }else{
			   if(adapter.isHavaNormalGroup()){
				   List<AppInfo> nolist=childrenList.get(0);
				   for (AppInfo item : nolist) {
					   if(item.getPackageName().equals(downloadInfo.getPackageName())){
					   adapter.getDownloadedList().add(downloadInfo);
					   adapter.getUpdateList().remove(item);
					   break;
					   }
				}
			   }
		   }
	   }
	   // the row moved out of the shown group: the list must hear of it before its next layout
	   adapter.notifyDataSetChanged();
	   DLog.i("update_debug","软件更新界面手动更新下载完成！！！刷新界面");
		// Runs for every state, not only on completion, so each state change rebuilds the groups
		// from scratch.
		doLoadData();
   }

	/**
	 * Same handling as downloadListener, but for tasks held by the update manager's own download
	 * manager.
	 */
	DownloadListener softwareUpdateDownloadListener = new DownloadListener() {
		@Override
		public void onStateChange(int arg0, DownloadInfo arg1) {
			sentMessage(arg1,REFUSH_STAT);

		}

		@Override
		public void onProgress(int arg0, DownloadInfo arg1) {

		}

		@Override
		public void onTaskCountChanged(int count, DownloadInfo arg2) {
			if (count == 101) {
				sentMessage(arg2,REFUSH_DATA);
			}
		}
	};
	
	/**
	 * Created with the activity, so both message types run on the thread that created the
	 * activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case REFUSH_DATA:
				doLoadData();
				break;
			case REFUSH_STAT:
				DownloadInfo info = (DownloadInfo)msg.obj;
				doDownloadListenerOnStateChange(info);
				break;
			default:
				
				break;
			}
		};
	};

}

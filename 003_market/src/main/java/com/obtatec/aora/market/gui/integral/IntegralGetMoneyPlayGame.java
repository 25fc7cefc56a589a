/*
 * Shows the games the server returns for the installed software map as a list, and launches a
 * chosen game while reporting the play to earn coins. onCreate registers this activity as a user
 * listener and asks the base class to load data. initData fills the shared data list from the
 * network, and refreshView then binds that list to a new adapter or shows an empty or error view.
 * Tapping a row's button goes through openApk, which starts the game's launcher activity and then
 * runs PlayAddCoinTask in the background. When the server answers, the task may replace the stored
 * user info, and it shows a toast.
 */
package com.obtatec.aora.market.gui.integral;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;
import biz.AR;
import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.control.OnUserChangeListener;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.application.DownloadActivity;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.net.IntegralNet;
import com.obtatec.aora.market.util.MarketAsyncTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class IntegralGetMoneyPlayGame extends MarketBaseActivity implements
		OnUserChangeListener {

	MyPlayGameAdapter adapter;
	/**
	 * Shared between initData, which appends to it, and the adapter, which is handed this same
	 * list reference rather than a copy.
	 */
	ArrayList<AppInfo> data = new ArrayList<AppInfo>();
	ListView listview;
	public static final int REQUEST_GETMONEY_TO_PLAY = 311;
	public static final int REQUEST_MAIN_TO_GETMONEY = 312;
	/**
	 * One record object is reused for the page-view record, for each game launch with the app id
	 * attached, and as the source passed to the download page.
	 */
	private DataCollectInfo action = new DataCollectInfo("", "8", "3", "3", "");

	@Override
	protected void initCenterView() {
		super.titleBarView.setTitle("\u73a9\u73a9\u6e38\u620f");
		super.titleBarView.setRightViewVisibility();
		DataCollectManager.addRecord(action);
		super.setCenterView(AR.layout.integral_get_money_play_game);
		listview = (ListView) findViewById(AR.id.list);
		// This adapter is built but not attached to the list; refreshView attaches a fresh one
		// once data has loaded.
		adapter = new MyPlayGameAdapter(this, data);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean initData(Integer... type) {
		// Asks for up to 10000 entries starting at 0, filtered by the installed software map; a
		// null reply makes the load count as failed.
		ArrayList<AppInfo> list = IntegralNet.getGameList(SoftwareManager
				.getInstace().getSoftwaresMap(), 0, 10000);
		if (list == null) {
			return false;
		}
		data.addAll(list);
		return true;
	}

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		ImageView icon;
		TextView appName;
		TextView verName;
		Button startBtn;
	}

	private class MyPlayGameAdapter extends BaseAdapter {
		ArrayList<AppInfo> apps;
		Context context;
		DisplayImageOptions ops;

		public MyPlayGameAdapter(Context context, ArrayList<AppInfo> apps) {
			super();
			this.context = context;
			this.apps = apps;
			this.ops = ImageLoaderManager.getInstance().getImageLoaderOptions();
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of a NullPointerException.
			if (this.apps == null) {
				return 0;
			}
			return this.apps.size();
		}

		@Override
		public AppInfo getItem(int position) {
			return this.apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setData(ArrayList<AppInfo> data) {
			this.apps = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final AppInfo info = getItem(position);
			ViewHolder viewHolder;
			// A null convertView means no recycled row is available, so a row is inflated and its
			// holder is stored as the tag for later reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context,
						AR.layout.integral_get_money_playgame_list_item, null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(AR.id.icon);
				viewHolder.appName = (TextView) convertView
						.findViewById(AR.id.app_name);
				viewHolder.verName = (TextView) convertView
						.findViewById(AR.id.ver_name);
				viewHolder.startBtn = (Button) convertView
						.findViewById(AR.id.start_game);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ImageLoaderManager.getInstance().displayImage(info.getIconUrl(),
					viewHolder.icon, ops);
			viewHolder.appName.setText(info.getName());
			viewHolder.verName
					.setText("\u5b89\u88c5\u7248\u672c\uff1a"
							+ info.getCurVersionName());

			// The listener is replaced on every bind, so a recycled row launches the app now at
			// its position, not the one it first showed.
			viewHolder.startBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					openApk(info, context);
				}
			});
			return convertView;
		}
	}

	/**
	 * Resolves the package's launcher activity and starts it; the coin report and the launch
	 * record run only after startActivity returns without throwing.
	 */
	private void openApk(AppInfo ai, Context context) {
		try {
			if (ai == null || ai.getPackageName() == null) {
				return;
			}
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which lands in the catch below so nothing is launched or reported.
			PackageInfo info = context.getPackageManager().getPackageInfo(
					ai.getPackageName(), 0);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(info.packageName);

			List<ResolveInfo> resolves = context.getPackageManager()
					.queryIntentActivities(resolveIntent, 0);

			// Takes the first launcher activity found; an empty list makes next() throw
			// NoSuchElementException, which also ends in the catch.
			ResolveInfo resolveinfo = resolves.iterator().next();
			if (resolveinfo != null) {
				String packagename = resolveinfo.activityInfo.packageName;
				String className = resolveinfo.activityInfo.name;
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// Starts the game in its own task and, with RESET_TASK_IF_NEEDED, resets that task
				// if it already sits in the background.
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ComponentName cn = new ComponentName(packagename, className);
				intent.setComponent(cn);
				context.startActivity(intent);

				// 上报
				new PlayAddCoinTask().doExecutor(ai);
				DataCollectManager.addRecord(action, "app_id",
						ai.getSoftId());
			}
		} catch (Exception e) {
			DLog.e("IntegralGetMoneyPlayGame", "openApk()#Exception=", e);
		}
	}

	/**
	 * Reports a game play for the stored default user off the main thread, then applies the
	 * server's reply on the main thread.
	 */
	private class PlayAddCoinTask extends MarketAsyncTask<AppInfo, Integer, Object[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object[] doInBackground(AppInfo... apps) {
			// Only the first AppInfo passed to doExecutor is used.
			String softId = apps[0].getSoftId();
			UserInfo user = UserStorage
					.getDefaultUserInfo(IntegralGetMoneyPlayGame.this);
			// Without a stored user nothing is sent and null is returned, so onPostExecute shows
			// nothing.
			if (user != null) {
				return IntegralNet.integralPlayGames(
						IntegralGetMoneyPlayGame.this, user, softId);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
			if (result != null) {
				// Reply layout as read here: index 0 is a status Integer where 0 means success,
				// index 1 then holds the updated UserInfo, and index 2 is the message shown
				// whatever the status.
				int state = (Integer) result[0];
				if (state == 0) {
					UserInfo userInfo = (UserInfo) result[1];
					if (userInfo != null) {
						// The new user info is written to storage first, and then the same object
						// goes to the UserManager.
						UserStorage.saveUserInfo(IntegralGetMoneyPlayGame.this,
								userInfo);
						UserManager
								.getInstance(IntegralGetMoneyPlayGame.this)
								.reFreshUserInfo(userInfo);
					}
				}
				// Duration 1 is the value of Toast.LENGTH_LONG.
				Toast.makeText(IntegralGetMoneyPlayGame.this,
						(String) result[2], 1).show();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate so the manager no longer holds a reference to
		// this activity.
		UserManager.getInstance(this).removeOnIntegralChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers for user changes before the base creation, then starts the data load once the
		// base activity has been created.
		UserManager.getInstance(this).addOnIntegralChangeListener(this);
		super.onCreate(savedInstanceState);
		super.doLoadData();
	}

	@Override
	protected void refreshView(boolean firstSuccess, Integer... params) {
		// A false firstSuccess means the load failed and gives the generic error view; a
		// successful but empty load instead offers a way to the download page.
		if (firstSuccess) {
			if (data.isEmpty()) {
				super.showErrorView(
						AR.drawable.no_update_apps,
						"\u4ec0\u4e48\u90fd\u6ca1\u6709\uff0c\u53bb\u4e0b\u8f7d\u6e38\u620f",
						true);
				RelativeLayout retry = (RelativeLayout) findViewById(AR.id.retry_layout);
				Button bt = (Button) findViewById(AR.id.show_error_retry);
				// Relabels the base error view's retry button, while the click handler goes on the
				// surrounding retry layout.
				bt.setText("\u4e0b\u8f7d\u6e38\u620f");
				retry.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						DownloadActivity.startDownloadAcivity(
								IntegralGetMoneyPlayGame.this, action, 2);
						IntegralGetMoneyPlayGame.this.finish();
					}
				});
			} else {
				adapter = new MyPlayGameAdapter(this, data);
				listview.setAdapter(adapter);
			}
		} else {
			showErrorView();
		}

	}

	@Override
	public void onUserChange(UserInfo newUserInfo, int type) {

	}

	@Override
	protected void tryAgain() {
		// Reloads first, then lets the base class handle the retry.
		doLoadData();
		super.tryAgain();
	}

}

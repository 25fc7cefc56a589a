/*
 * Main market screen: it gives the base pager activity four tab fragments and their titles, logs
 * in the stored user, applies the first-run auto-update setting, runs the self-update check and
 * may open a wake-up recommendation screen. Exiting needs a second back press within two seconds,
 * and active downloads then bring up a confirmation dialog. It listens for user changes to refresh
 * the title bar, registering before super.onCreate and unregistering in onDestroy.
 */
package com.obtatec.aora.market.gui.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;
import biz.AR;
import biz.AR;

import com.aora.base.util.DLog;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.integral.control.OnUserChangeListener;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.Constants;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.control.NotLaunchManager;
import com.obtatec.aora.market.control.UpdateManager;
import com.obtatec.aora.market.gui.application.BoutiqueAppactionFragment;
import com.obtatec.aora.market.gui.exercise.ExerciseListFragment;
import com.obtatec.aora.market.gui.game.BoutiqueGameFragment;
import com.obtatec.aora.market.gui.home.RecommendFragment;
import com.obtatec.aora.market.gui.recommend.PersonalRecommandActivity;
import com.obtatec.aora.market.gui.view.MainTitleView;
import com.obtatec.aora.market.gui.view.MyViewPager;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.net.personalRecommendNet;
import com.obtatec.aora.market.util.MarketAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class MainNewActivity extends MarketBaseFragmentActivity implements OnUserChangeListener {
	private static final String TAG = "MainNewActivity";
	public BoutiqueGameFragment gameFragment;
	private BoutiqueAppactionFragment applicationFragment;
	public RecommendFragment recommendNewFragment;
	private ExerciseListFragment eventFragment;
	private long exitTime = 0;
	private UserInfo userinfo;
	private MarketPreferences preferences;
	private Dialog dialog = null;
	private String curSearchHint = "";
	private int current_falg = 0;
	public  MainTitleView mainTitleView;
	/**
	 * Static handle to this activity's pager, assigned in onCreate so other code can reach it.
	 */
	public static MyViewPager mainviewpage = null;
	@Override
	public List<Fragment> getItems() {
		// Fragment order must match getTitleText: recommend, game, application, event. Each call
		// builds new instances and rebinds the fields.
		List<Fragment> fragments = new ArrayList<Fragment>();
		recommendNewFragment = new RecommendFragment();
		gameFragment = new BoutiqueGameFragment();
		applicationFragment = new BoutiqueAppactionFragment();
		eventFragment = new ExerciseListFragment();
		fragments.add(recommendNewFragment);
		fragments.add(gameFragment);
		fragments.add(applicationFragment);
		fragments.add(eventFragment);
		return fragments;
	}

	@Override
	public String[] getTitleText() {
		return new String[] { "推荐", "游戏", "应用", "活动" };
	}

	@Override
	public void onBackPressed() {
		// exitTime starts at 0, so the first press always shows the toast; presses at t=10000 and
		// t=11500 differ by 1500 ms, so the second one goes on to exit.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();

		} else {
			List<DownloadInfo> allDowninfo = DownloadManager.shareInstance()
					.getAllTaskInfo();
			int downloadingCount = 0;
			for (DownloadInfo downloadInfo : allDowninfo) {
				int downloadState = downloadInfo.getState();
				// states 0 and 1 are tasks still waiting or downloading
				if (downloadState == 0
						|| downloadState == 1) {
					downloadingCount++;
				}
			}
			// With nothing waiting or downloading the app exits directly; otherwise the dialog
			// shows the count.
			if (downloadingCount == 0) {
				exit();
			} else {
				showExitDialog(downloadingCount);
			}

		}
	}

	private void exit() {
		DLog.e(TAG, "MainActivity@onOptionsItemSelected,id=Menu.FIRST");
		// The alarm is registered before teardown, and each step has its own try so that a failure
		// still lets the later steps run, ending with killing the process.
		NotLaunchManager.addAlarm(this);
		try {
			DownloadManager.shareInstance().destory();
		} catch (Exception e) {
			DLog.e(TAG, "MainActivity@DownloadManager.shareInstance().destory()#Exception=" + e);
		}
		try {
			finish();
		} catch (Exception e) {
			DLog.e(TAG, "MainActivity@finish()#Exception=" + e);
		}
		try {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} catch (Exception e) {
			DLog.e(TAG, "MainActivity@System.exit(0)#Exception=" + e);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A nonzero tab index from the intent is applied before super.onCreate, and 0 keeps the
		// default tab; the user listener is also added before the title view exists.
		current_falg = getIntent().getIntExtra("MAIN_FALG", 0);;
		if(current_falg != 0){
			setCurrent_tab(current_falg);
		}
		UserManager.getInstance(this).addOnIntegralChangeListener(this);
		super.onCreate(savedInstanceState);
		// SDK_INT > 11 means hardware acceleration is set on the window only for API level 12 and
		// up.
		if (Build.VERSION.SDK_INT > 11) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		preferences = MarketPreferences.getInstance(this);
		userinfo = UserStorage.getDefaultUserInfo(this);
		mainviewpage  = viewpager;
		viewpager.setMainActivity(true);
		viewpager.setActivity(this);
		mainTitleView = new MainTitleView(this);
		addHeadView(mainTitleView);
		setPersonalRecommend();
		// Only on first launch, and only when that build constant is not set, the auto-update type
		// becomes 2 if the install permission check passes, else 3; the first-run flag is then
		// cleared on every launch.
		if (preferences.isFirstInShowSetUpdateDialog() && !Constants.isGioneeVerison) {
			if(Constants.checkInstallPermission(this)){
				preferences.setAutoUpdateType(2);
			}else{
				preferences.setAutoUpdateType(3);
			}
		}
		preferences.setFirstInShowSetUpdateDiaglog(false);
		DLog.d(TAG, "自动登陆``````");
		// Logs in automatically with the user info read from storage above.
		UserManager.getInstance(this).doLogin(userinfo,
				"1", "", "");
		// The start's self-update check runs here: its update screen and dialogs need a screen's context.
		UpdateManager.getInstance().checkUpdate(this);

	}
	@Override
	protected void onDestroy() {
		UserManager.getInstance(this).removeOnIntegralChangeListener(this);
		// Removal mirrors the registration in onCreate, so the manager stops calling this
		// activity.
		mainTitleView.onDestory();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		// Each resume picks a fresh random hint, shows it in the title bar and saves it as the
		// current hint.
		curSearchHint = getHint();
		mainTitleView.setSearchTextHint(curSearchHint);
		preferences.setCurSearchHint(curSearchHint);
		super.onResume();
	}
	private String getHint() {
		String[] hintArr = preferences.getSearchHint();
		// Math.random() is in [0,1), so the truncated product falls in 0..length-1; with 4 hints,
		// 0.9 gives 3.6 and then index 3.
		String hint = hintArr[Math.abs((int) (Math.random() * hintArr.length))];

		return hint;
	}
	private void setPersonalRecommend() {
		// The alarm and notification are cancelled and the alarm added again, which resets them on
		// each launch.
		NotLaunchManager.removeAlarm(this);
		NotLaunchManager.cancelNotification(this);
		// 重新注册闹钟
		NotLaunchManager.addAlarm(this);
		boolean isWakeupPersonalRecommend = getIntent().getBooleanExtra("isShowPersonalityRecommend", false);
		Log.e("test", "是否唤醒"+isWakeupPersonalRecommend);
		// The wake-up recommendation list is fetched asynchronously only when the intent asks for
		// it.
		if (isWakeupPersonalRecommend) {
			new WakupPersonalRecommendTask().doExecutor();
		}
	}

	/**
	 * Fetches the wake-up recommendation apps in the background and, if the result is non-null,
	 * opens PersonalRecommandActivity with the list under the "data" extra.
	 */
	private class WakupPersonalRecommendTask extends MarketAsyncTask<Integer, Integer, ArrayList<AppInfo>> {

		@Override
		protected ArrayList<AppInfo> doInBackground(Integer... params) {
			return personalRecommendNet.getWakupPersonalAppInfos();
		}

		@Override
		protected void onPostExecute(ArrayList<AppInfo> result) {
			super.onPostExecute(result);
			if (result != null) {
				Intent intent = new Intent(MainNewActivity.this, PersonalRecommandActivity.class);
				intent.putExtra("data", result);
				startActivity(intent);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}
	/**
	 * 显示dialog
	 * 
	 * @param downloadingCount
	 */
	private void showExitDialog(int downloadingCount) {
		// Inflates the exit layout with the active download count and offers cancel or exit; a
		// checked box only finishes the activity, while an unchecked one runs exit(), which kills
		// the process.
		View view = LayoutInflater.from(this).inflate(AR.layout.exit_dialog, null);
		TextView downloadSize = (TextView) view.findViewById(AR.id.download_size);
		downloadSize.setText(getResources().getString(AR.string.exit_download_size, downloadingCount));
		final CheckBox isSelect = (CheckBox) view.findViewById(AR.id.exit_dialog_cb);
		MarketFloateDialogBuilder builder = new MarketFloateDialogBuilder(this);
		builder.setMessage(getString(AR.string.t_gprs_title));
		builder.setCancelable(false);
		builder.setCenterView(view, null);
		builder.setLeftButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dialog.cancel();
			}
		});
		builder.setRightButton("退出", new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				DLog.d("exitdialog", "是否勾选" + isSelect.isChecked());
				if (isSelect.isChecked()) {
					finish();
				} else {
					exit();
				}
			}
		});
		// The dialog field must be set here because the cancel button's listener closes the dialog
		// through that field.
		dialog = builder.crteate();
		builder.show();
	}

	@Override
	public void onUserChange(UserInfo userInfo, int enventType) {
		// The null check covers callbacks that arrive between listener registration and the
		// creation of mainTitleView in onCreate.
		if (mainTitleView != null) {
			mainTitleView.refreshUserInfoUi(userInfo);

		}

	}

}

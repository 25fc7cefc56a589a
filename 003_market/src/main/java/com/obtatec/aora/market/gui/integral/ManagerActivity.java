/*
 * Drives the account and management screen of the market: the user's coins, counts and avatar, a
 * daily sign-in button, pending app updates and shortcuts to related screens. User state is read
 * from UserStorage and redrawn by refreshUserInfoUi after the layout is built, after the
 * background load and whenever the UserManager listener reports a change. Signing in runs
 * SignTask, whose result updates the stored user and may chain two dialog activities through
 * onActivityResult. A receiver registered in initCenterView and released in onDestroy redraws the
 * update strip through setUpdateCount, and doAllUpdate turns that list into installs or downloads.
 */
package com.obtatec.aora.market.gui.integral;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.aora.base.util.NetUtil;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.integral.control.OnUserChangeListener;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.centre.GoldRecordActivity;
import com.obtatec.aora.integral.gui.login.LoginActivity;
import com.obtatec.aora.integral.gui.lottery.LotteryNewActivity;
import com.obtatec.aora.integral.gui.person.PersonActivity;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.util.PortraitUtil;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.control.SoftWareUpdateManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.database.MessageCenterDBHelper;
import com.obtatec.aora.market.gui.call.BoundPhoneActivity;
import com.obtatec.aora.market.gui.call.FreePhoneActivity;
import com.obtatec.aora.market.gui.download.DownloadManagerActivity;
import com.obtatec.aora.market.gui.gift.MyGiftActivity;
import com.obtatec.aora.market.gui.lenjoy.MyLenjoyActivity;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.gui.manager.MarketFeedbackActivity;
import com.obtatec.aora.market.gui.manager.MarketSettingActivity;
import com.obtatec.aora.market.gui.manager.SoftInstalledActivity;
import com.obtatec.aora.market.gui.manager.SoftwareUpdateActivity;
import com.obtatec.aora.market.gui.messagecenter.MessageCenterActivity;
import com.obtatec.aora.market.gui.view.CircleCornerImageView;
import com.obtatec.aora.integral.gui.view.NetErrorDialogActivity;
import com.obtatec.aora.market.gui.wifi.InitWifiManager;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.SignInResult;
import com.obtatec.aora.market.net.IntegralNet;
import com.obtatec.aora.market.net.MessageCenterNet;
import com.obtatec.aora.market.net.QuestionNet;
import com.obtatec.aora.market.util.MarketAsyncTask;
import com.obtatec.aora.market.util.PixScaleTool;
import com.obtatec.aora.market.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.Map;

/**
 * Listens both to its own views, through one shared onClick that tells them apart by reference,
 * and to user changes from UserManager, so every click target must be assigned in initCenterView
 * before a click can arrive.
 */
public class ManagerActivity extends MarketBaseActivity implements OnClickListener,OnUserChangeListener{
	
	
    /**
     * Set when the user asks to sign in before a login has finished; refreshUserInfoUi starts
     * SignTask once it sees state 2 with this flag set, and SignTask clears it when it ends,
     * whatever the outcome.
     */
    private boolean autoSignAfterLogined = false;
    SoftwareManager softwareManager;
    DownloadManager downloadManager;
    SoftWareUpdateManager updateManager;
    PixScaleTool scaleTool;
    Button signBtn;
    CircleCornerImageView userIcon;
    private ImageView settingBtn;
    private ImageView messageCenterBtn;
    private TextView messageCount;
    TextView surNameTv;
    TextView lejoyTv;
    TextView gifTv;
    TextView currCoin;
    View getMoneyBtn;
    View lotteryBtn;
    View tmallBtn;
    
    private View dialogview;
    private TextView logingtxt;
    private Dialog dialog;
    
	String[] integralInfo;
	
	/* 拨号按钮 */
	ImageView callBtn;
	
	/* 事务管理模块按钮 */
	View freeCallBtn;
	View freeWifiBtn;
	View feedBackBtn;
	View appUninstallBtn;
	
	/* 软件升级模块 */
	ImageView[] updateApps = new ImageView[3];
	MarketPreferences sp;
	
	/**
	 * Base statistics record built in initCenterView; each event clones it and changes its own
	 * fields, so this record keeps the values it was given there.
	 */
	private DataCollectInfo action = null;
	/**
	 * Question URL fetched by initData and handed to refreshView; stays empty when the server
	 * offers nothing.
	 */
	private String queUrl = "";
	private static int LOAD_QUESTION = 0;
	/**
	 * Raw screen position of the last ACTION_DOWN, the origin for measuring a swipe in
	 * dispatchTouchEvent.
	 */
	private float eventX = 0F;
	private float eventY = 0F;
	/**
	 * Swipe threshold in pixels, read from the dip20 dimension in onCreate; stays 0 until then.
	 */
	private float dip20 = 0f;
	/**
	 * Set once a swipe has finished the activity, so the ACTION_UP that ends the gesture is
	 * consumed and does not click a view.
	 */
	private boolean dispatch = false;
	SignTask task;
	private SoftwaresReceiver receiver;
    /**
     * Signs the current user in for the day over the network; onPreExecute and onPostExecute run
     * on the UI thread around the background request.
     */
    private class SignTask extends MarketAsyncTask<Integer, Integer,SignInResult>{
    	UserInfo signInfo;
  	   @Override
  	protected SignInResult doInBackground(Integer... params) {  		  
	       // signInfo was captured in onPreExecute, so the request uses the user as stored when
	       // the task began.
	       return IntegralNet.integralSignIn(ManagerActivity.this,signInfo);
  	}
  	@Override
  	protected void onPostExecute(SignInResult result) {
  		super.onPostExecute(result);
  		if(result != null){
  			// Result code 0 is the only one handled as success; any other code shows the server
  			// message and re-enables the button.
  			if(result.getResultcode() == 0){
  				// Updates the in-memory user first and then persists the same info, so the screen
  				// and later UserStorage reads agree.
  				UserManager.getInstance(ManagerActivity.this).reFreshUserInfo(result.getInfo());
  				UserStorage.saveUserInfo(ManagerActivity.this, result.getInfo());
  				Toast.makeText(ManagerActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
  				setSignBtnState(2);
  				// A non-empty bonus message opens the tip dialog for a result; its reply returns
  				// through onActivityResult under the same request code.
  				if(!result.getCaidanMsg().equals("")){//弹出层
  					Intent i = new Intent(ManagerActivity.this,PaintEggTipDialog.class);
  					i.putExtra("message", result.getCaidanMsg());
  					i.putExtra("coin", result.getCaidanCoin());
  					startActivityForResult(i, 0X1A66);  //6758
  				}
  			}else{
  				Toast.makeText(ManagerActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
  				setSignBtnState(1);
  			}
  		}else{
  			// A null result means the request produced nothing, so a generic network failure toast
  			// is shown and the button is made usable again.
  			Toast.makeText(ManagerActivity.this, "签到失败，网络错误", Toast.LENGTH_LONG).show();
  			setSignBtnState(1);
  		}
  		// Cleared on every path so a later user change cannot start a second sign-in on its own.
  		setAutoSignAfterLogined(false);
  	}
  	@Override
  	protected void onPreExecute() {
  		// Disables the button before the request leaves, so repeated taps cannot start parallel
  		// sign-ins.
  		setSignBtnState(0);
  		signInfo = UserStorage.getDefaultUserInfo(ManagerActivity.this);
  		super.onPreExecute();
  	}
    }
		
	public boolean isAutoSignAfterLogined() {
		return autoSignAfterLogined;
	}

	public void setAutoSignAfterLogined(boolean autoSignAfterLogined) {
		this.autoSignAfterLogined = autoSignAfterLogined;
	}

	/** 应用升级 */
    public void setUpdateCount() {
		Button allUpdateBtn = (Button) findViewById(AR.id.to_update_btn);
		allUpdateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network only the error dialog is shown and nothing is queued.
				if (!NetUtil.isNetworkAvailable(ManagerActivity.this)) {
					showNetErrorDialog();
				} else {
					// Queues every pending update first, then opens the download manager so the
					// user sees the new entries.
					doAllUpdate();
					Intent intent = new Intent(ManagerActivity.this,
							DownloadManagerActivity.class);
					startActivity(intent);
				}
			}
		});
		// With no updates the empty bar replaces the update layer and the method returns before
		// touching the icon views.
		if (SoftwareManager.getInstace().getUpdateSoftwaresCount() == 0) {
			findViewById(AR.id.non_update_bar).setVisibility(View.VISIBLE);
			findViewById(AR.id.app_update_layer).setVisibility(View.GONE);
			findViewById(AR.id.non_update_bar).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    // Both the empty bar and the update layer open the same update list, tagged
				    // with model and position "4" on a cloned record.
				    DataCollectInfo info = action.clone();
				    info.setModel("4");
				    info.setPosition("4");
					SoftwareUpdateActivity.startSoftwareUpdateActivity(ManagerActivity.this, info);
				}
			});
			return;
		}
		findViewById(AR.id.app_update_layer).setVisibility(View.VISIBLE);
		findViewById(AR.id.non_update_bar).setVisibility(View.GONE);
		findViewById(AR.id.app_update_layer).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    DataCollectInfo info = action.clone();
			    info.setModel("4");
			    info.setPosition("4");
				SoftwareUpdateActivity.startSoftwareUpdateActivity(ManagerActivity.this, info);
			}
		});
		TextView countTv = (TextView) findViewById(AR.id.app_update_count_tv);
		countTv.setText(SoftwareManager.getInstace().getUpdateSoftwaresCount()
				+ "");

		// Counts every entry but loads icons only into the first three slots; with five updates,
		// slots 0 to 2 get icons and count_app ends at 5.
		int count_app = 0;
		for (Map.Entry<?, AppInfo> entry : SoftwareManager.getInstace()
				.getUpdate_softwaresMap().entrySet()) {
			AppInfo appInfo = entry.getValue();
			if (count_app < 3) {
				ImageLoaderManager.getInstance().displayImage(
						appInfo.getIconUrl(), updateApps[count_app],
						ImageLoaderManager.getInstance().getImageLoaderOptions());
			}
			count_app++;
		}

		// Hidden by default; only the else branch below shows it, with the number of entries
		// counted in the loop.
		countTv.setVisibility(View.GONE);
		if (count_app == 0) {
			updateApps[0].setVisibility(View.GONE);
			updateApps[1].setVisibility(View.GONE);
			updateApps[2].setVisibility(View.GONE);
		}
		if (count_app == 1) {
			updateApps[0].setVisibility(View.VISIBLE);
			updateApps[1].setVisibility(View.GONE);
			updateApps[2].setVisibility(View.GONE);
		} else if (count_app == 2) {
			updateApps[0].setVisibility(View.VISIBLE);
			updateApps[1].setVisibility(View.VISIBLE);
			updateApps[2].setVisibility(View.GONE);
		} else if (count_app == 3) {
			updateApps[0].setVisibility(View.VISIBLE);
			updateApps[1].setVisibility(View.VISIBLE);
			updateApps[2].setVisibility(View.VISIBLE);
		} else {
			countTv.setVisibility(View.VISIBLE);
			countTv.setText(count_app + "");
			updateApps[0].setVisibility(View.VISIBLE);
			updateApps[1].setVisibility(View.VISIBLE);
			updateApps[2].setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * Walks the pending updates and, for each app, installs a finished package, prompts when the
     * signature differs, or starts or resumes a download, recording a statistics event for each
     * step taken.
     */
    private void doAllUpdate() {
		for (Map.Entry<?, AppInfo> entry : softwareManager.getUpdate_softwaresMap().entrySet()) {
			AppInfo upadteInfo = entry.getValue();
			// An APK already on disk for this package is installed straight away and logged with
			// setup_flag 1, skipping the signature check below.
			DownloadInfo downloadInfo = updateManager.checkHadDownloadAPkFile(upadteInfo.getPackageName());
			if (downloadInfo != null) {
			   softwareManager.installApp(downloadManager, downloadInfo);
			   DataCollectInfo downloadAction = action.clone();
			   DataCollectManager.addRecord(downloadAction, "app_id", downloadInfo.getSoftId(),"setup_flag","1");
			 //软件下载  软件标识     是否安装
			}  else {
				// A signature mismatch needs the user's choice, so the dialog is shown and the
				// loop moves on without queuing this app.
				if (!upadteInfo.isSameSign()) {
					showDialog(upadteInfo);
					continue;
				}
				// Looks for an existing download of the package to decide between a fresh download
				// and reusing the one already known.
				DownloadInfo info = downloadManager.queryDownload(upadteInfo.getPackageName());
				if (info == null) {
					// No earlier download: a new one is added from the update info and logged as
					// action "52" with the update version name.
					downloadManager.addDownload(upadteInfo.toDownloadInfo());
					DataCollectInfo downloadAction = action.clone();
					downloadAction.setAction("52");
					downloadAction.setModel("4");
					downloadAction.setType("11");
					DataCollectManager.addRecord(downloadAction,
							"app_id", upadteInfo.getSoftId(),"cpversion",upadteInfo.getUpdateVersionName(),
							"setup_flag","0 ");
				        //软件下载  软件标识     版本号    是否安装
					} else {
				   // State 3 is the one treated as ready to install; any other state puts the
				   // existing entry back in the download queue.
				   if (info.getState() == 3) {
					softwareManager.installApp(downloadManager, info);
					DataCollectInfo installAction = action.clone();
					installAction.setType("11");
					DataCollectManager.addRecord(installAction,"app_id",info.getSoftId(),"setup_flag","1");
				 	//软件下载   软件标识     是否安装
				   }else {
					   downloadManager.addDownload(info);
						DataCollectInfo downloadAction = action.clone();
						downloadAction.setType("11");
						DataCollectManager.addRecord(downloadAction,"app_id", upadteInfo.getSoftId(),"cpversion",upadteInfo.getUpdateVersionName(),"setup_flag","0 ");
					}
				}
			}
		}
	}

    /**
     * Asks whether to replace an app whose installed copy is incompatible with the update; the
     * left button ignores the update, the right one downloads it and removes the old copy.
     */
    private void showDialog(final AppInfo appInfo) {
		MarketFloateDialogBuilder buider = new MarketFloateDialogBuilder(this);
		buider.setMessage("你原有的【"
				+ appInfo.getName() + "】与新版本不兼容，需卸载后重新安装，是否继续更新？");
		buider.setCancelable(true);
		// This local dialog, not the login dialog field, is the one both buttons dismiss.
		final Dialog dialog = buider.crteate();
		buider.setLeftButton("忽略更新", new OnClickListener() {

			@Override
			public void onClick(View v) {
				softwareManager.changeUpdateToIgnore(appInfo.getPackageName());
				dialog.dismiss();
			}
		});
		buider.setRightButton("继续更新", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DownloadInfo info = appInfo.toDownloadInfo();
				// The old app is uninstalled only when the download was accepted, so a refused
				// download leaves the installed copy in place.
				if (downloadManager.addDownload(info)) {
					softwareManager.uninstallApk(appInfo.getPackageName());
				}
				DataCollectInfo downloadAction = action.clone();
				downloadAction.setType("11"); // 软件下载
				DataCollectManager.addRecord(downloadAction, "app_id",
						appInfo.getSoftId(), "cpversion",
						appInfo.getUpdateVersionName());  //软件标识    cp版本号
			}
		});
		dialog.show();
	}
	
    /**
     * Opens the error screen as a separate activity; NEW_TASK lets the same intent work from any
     * context.
     */
    private void showNetErrorDialog() {
		Intent i = new Intent();
		i.setClass(this,NetErrorDialogActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
    
    /**
     * Shows the message center button only for users with a phone number, and a badge with the
     * unread count read from the local message database.
     */
    private void refreshMessageCenterIcon(){
		UserInfo user = UserStorage.getDefaultUserInfo(this);
		if(user.getPHONE().equals("")){ //未登录或享受用户不显示消息中心
			messageCount.setVisibility(View.GONE);
			messageCenterBtn.setVisibility(View.GONE);
			return;
		}else{
			messageCenterBtn.setVisibility(View.VISIBLE);
		}
		MessageCenterDBHelper helper = new MessageCenterDBHelper(this);
		// Counts are kept per user name, so switching accounts shows that account's own unread
		// total; zero or less hides the badge.
		long count = helper.getNewMessageCount(user.getUSER_NAME());
		if(count>0){
			messageCount.setText(count+"");
			messageCount.setVisibility(View.VISIBLE);
		}else{
			messageCount.setVisibility(View.GONE);
		}
	}
    
    /**
     * Renders one UserInfo: counts, avatar, name line, coin total, sign button state and message
     * icon, and may start an automatic sign-in.
     */
    private void refreshUserInfoUi(UserInfo info) {
	    // The default avatar is shown at once and also set as stub, empty-URI and failure image,
	    // so the icon is never blank while the real one loads.
	    int bg = AR.drawable.integral_main_usericon;
		lejoyTv.setText(info.getLENJOY_COUNT()+"");
		gifTv.setText(info.getGIFT_COUNT()+"");
		if(info.getLOGIN_STATE() == 4){//账号异常
			userIcon.setSrc(AR.drawable.integral_account_erro_icon);
		}else if(info.getLOGIN_STATE() == 2 && info.getPHONE().equals("")){//享受登录
			userIcon.setSrc(AR.drawable.integral_amigo_login_icon);
		}else{
	    	userIcon.setSrc(bg);	    	
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(bg)
			.showImageForEmptyUri(bg)
			.showImageOnFail(bg)
			.cacheInMemory().cacheOnDisc().build();
		    ImageLoaderManager.getInstance().loadImage(info.getICON_URL(), options,
			new SimpleImageLoadingListener() {
				// Every outcome other than a non-null bitmap falls back to the default avatar,
				// including cancelled and failed loads.
				public void onLoadingCancelled(String imageUri, View view) {

					userIcon.setSrc(AR.drawable.integral_main_usericon);

				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if (loadedImage != null) {
						userIcon.setSrc(loadedImage);
					}else{
						userIcon.setSrc(AR.drawable.integral_main_usericon);
					}
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					userIcon.setSrc(AR.drawable.integral_main_usericon);
				}
			});
		}
		String  USERNAME= info.getSURNAME();
		View infoLayer = centerViewLayout.findViewById(AR.id.manager_account_erro_layer);
		View numLayer = centerViewLayout.findViewById(AR.id.num_layer);
		View userNameView = centerViewLayout.findViewById(AR.id.username);
		// The four login states each choose which layers show; state 4 hides the numbers and name,
		// and the others show the name line with a text that depends on the state.
		if(info.getLOGIN_STATE() == 4){//账号异常
	        infoLayer.setVisibility(View.VISIBLE);
			numLayer.setVisibility(View.GONE);
			userNameView.setVisibility(View.GONE);
		}else if(info.getLOGIN_STATE() == 1){//登录中
	        surNameTv.setVisibility(View.VISIBLE);
	        currCoin.setVisibility(View.VISIBLE);
			infoLayer.setVisibility(View.GONE);
			numLayer.setVisibility(View.VISIBLE);
	        surNameTv.setText("登陆中");
		}else if(info.getLOGIN_STATE() == 2){//已登录
	        surNameTv.setVisibility(View.VISIBLE);
	        currCoin.setVisibility(View.VISIBLE);
	        infoLayer.setVisibility(View.GONE);
	        numLayer.setVisibility(View.VISIBLE);
	        surNameTv.setText(USERNAME);
		}else if(info.getLOGIN_STATE() == 3){//无效账号
        	surNameTv.setVisibility(View.VISIBLE);
        	currCoin.setVisibility(View.VISIBLE);
	        infoLayer.setVisibility(View.GONE);
	        numLayer.setVisibility(View.VISIBLE);
	        surNameTv.setText("点击登陆");
		}
		// The coin total is written for every state, even when its layer is hidden.
		currCoin.setText(""+info.getCOIN());
		
		if(info.getLOGIN_STATE() == 4){ //账号异常时按钮灰化
			setSignBtnState(3);
		}else if(info.getLOGIN_STATE() == 3){//无效帐号
			setSignBtnState(1);
		}else{
			// The last entry of DATA_ISSING decides the button: for example, an array ending in 2
			// gives state 2 (already signed), one ending in 0 gives state 1; a null array counts
			// as not signed.
			boolean isSign = false;
			if(info.getDATA_ISSING() != null){
				int[] signInfo = info.getDATA_ISSING();
				isSign = signInfo[signInfo.length-1]>0?true:false;
			}
			if(isSign){ //设置签到按钮
				setSignBtnState(2);
			}else{
				setSignBtnState(1);
			}
		}
		// Completes the sign-in asked for during login: once the user is reported as logged in
		// with the flag set, the task starts without another tap.
		if(info.getLOGIN_STATE() == 2&&isAutoSignAfterLogined()){
			task = new SignTask();
			task.doExecutor();
		}
		refreshMessageCenterIcon();
	}
    
    /**
     * Maps a sign-in state to the button: 0 in progress, 1 available, 2 already signed, 3
     * unavailable; the three states other than 1 also disable the button, and other values leave
     * it unchanged.
     */
    private void setSignBtnState(int state){
		if(state == 0){
			signBtn.setText("签到中");
			signBtn.setEnabled(false);
		}else if(state == 1){
			signBtn.setText("马上签到");
			signBtn.setEnabled(true);
		}else if(state == 2){
			signBtn.setText("已签到");
			signBtn.setEnabled(false);
		}else if(state == 3){
			signBtn.setText("无法签到");
			signBtn.setEnabled(false);
		}
	}
    
    /**
     * Detects a leftward swipe over the whole screen before children see the events: moving more
     * than dip20 left with less than dip20 vertical drift closes the screen with a slide
     * animation.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			eventX = ev.getRawX();
			eventY = ev.getRawY();
		} else if(ev.getAction() == MotionEvent.ACTION_MOVE){
			// For example, with dip20 at 40 px, a move from x 500 to x 450 with 10 px vertical
			// drift passes both checks and finishes the activity.
			if (eventX - ev.getRawX() > dip20 && Math.abs(ev.getRawY()
					- eventY) < dip20) {
				DLog.d("devlog","跳转至主页");
				dispatch = true;
				finish();
				overridePendingTransition(AR.anim.login_left_in,AR.anim.login_left_out);
			} 
		} else if(ev.getAction() == MotionEvent.ACTION_UP&&dispatch){
			    return true;	
		}
		return super.dispatchTouchEvent(ev);
	}
    
	/**
	 * Builds the layout, binds every view and listener, draws the first state and registers for
	 * software broadcasts.
	 */
	@Override
	protected void initCenterView() {		
		titleBarView.setVisibility(View.GONE);
		// If the collected record has an empty page, a fresh record is used instead so the
		// statistics entry is never sent with an empty page.
		action=DataCollectManager.getCollectInfo(this);
		action.setModel("4");                   //所属模块
		if(action.getPage().equals("")){                            
			action = new DataCollectInfo("","8","","","");  
		}
		DataCollectManager.addRecord(action);
		
		// Screen height in pixels divided by one dip in pixels gives the height in dp; for
		// example, 1280 px at 2 px per dip is 640 dp and takes the large layout, while 1184 px
		// gives 592 dp and the small one.
		float dpi = this.getWindowManager().getDefaultDisplay()
				.getHeight()
				/ getResources().getDimension(AR.dimen.dip1);
		Log.i("ManagerActivity", "高度为:" + dpi);
		if (dpi < 630) {
			setCenterView(AR.layout.integral_main_small);
			// Only the small layout has this scroll view, so the call stays inside this branch.
			Util.disableScrollMode((ScrollView) findViewById(AR.id.manag_small_scrollview));
		} else {
			setCenterView(AR.layout.integral_main_1080);
		}
		findViewById(AR.id.back_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// These lookups must follow setCenterView, since the views exist only in the layout just
		// chosen.
		settingBtn = (ImageView) findViewById(AR.id.title_setting_img);
		
		messageCenterBtn = (ImageView)findViewById(AR.id.title_message_img);
		messageCount = (TextView)findViewById(AR.id.title_massage_count);
        lejoyTv = (TextView)findViewById(AR.id.integral_lejoy_count);
        gifTv = (TextView)findViewById(AR.id.integral_gift_count);
		signBtn = (Button)findViewById(AR.id.to_sign_in_btn);
		userIcon = (CircleCornerImageView)findViewById(AR.id.icon_view);
		surNameTv = (TextView)findViewById(AR.id.username);
		getMoneyBtn = findViewById(AR.id.getmoney_btn);
		lotteryBtn = findViewById(AR.id.lottery_btn);
		tmallBtn = findViewById(AR.id.mall_btn);

		callBtn = (ImageView) findViewById(AR.id.call_btn);
		freeCallBtn = findViewById(AR.id.free_call_btn);
		freeWifiBtn = findViewById(AR.id.free_wifi_btn);
		feedBackBtn = findViewById(AR.id.feed_back_btn);
		appUninstallBtn = findViewById(AR.id.app_uninstall_btn);

		updateApps[0] = (ImageView) findViewById(AR.id.app_update_icon_0);
		updateApps[1] = (ImageView) findViewById(AR.id.app_update_icon_1);
		updateApps[2] = (ImageView) findViewById(AR.id.app_update_icon_2);
		currCoin = (TextView)centerViewLayout.findViewById(AR.id.coin_tv);
            		  
		signBtn.setOnClickListener(this);
		messageCenterBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		currCoin.setOnClickListener(this);
		freeCallBtn.setOnClickListener(this);
		freeWifiBtn.setOnClickListener(this);
		feedBackBtn.setOnClickListener(this);
		appUninstallBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		callBtn.setOnClickListener(this);
		lejoyTv.setOnClickListener(this);
		gifTv.setOnClickListener(this);
		getMoneyBtn.setOnClickListener(this);
		lotteryBtn.setOnClickListener(this);
		tmallBtn.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		
		// Both first draws need the bound views above; each one reads current state directly,
		// without waiting for the background load.
		setUpdateCount();
		refreshUserInfoUi(UserStorage.getDefaultUserInfo(this));
		
		dialogview = View.inflate(this, AR.layout.gioneeloging_dialog,
				null);

		logingtxt = (TextView) dialogview.findViewById(AR.id.tv);

		// The dialog cannot be cancelled by back or by touching outside, so whatever shows it must
		// also dismiss it.
		dialog = new Dialog(this, AR.style.Theme_Dialog);
		dialog.setContentView(dialogview);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		loadingNewView1.stopAllAnimations();
		
	    // The four software actions all lead to setUpdateCount; the receiver stays registered
	    // until onDestroy.
	    receiver = new SoftwaresReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_UPDATE");
		filter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_ADD");
		filter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_DELETE");
		filter.addAction("com.obtatec.aora.market.action.ACTION_SOFTWARE_IGNORE");
		registerReceiver(receiver, filter);
	}

	@Override
	protected boolean initData(Integer... arg) {
		boolean hasNew = false;
		if (arg[0] == LOAD_QUESTION) {
			queUrl = QuestionNet.getQuestion(UserStorage
					.getDefaultUserInfo(this));
			MessageCenterNet.getNewMessage(this);
			hasNew = !queUrl.equals("");
		}
		return hasNew;
	}
	
	
	@Override
	protected void refreshView(boolean hasNew, Integer... arg) {
		if (arg != null && arg[0] == LOAD_QUESTION) {
			sp.setShowQuestion(hasNew);
			if (hasNew) {
				sp.setQuestionUrl(queUrl);
			}
		}
		// The user is redrawn after every load, whatever the argument, so state changed by the
		// load reaches the screen.
		refreshUserInfoUi(UserStorage.getDefaultUserInfo(this));
	}

	@Override
	public void onCreate(Bundle arg0) {
		// The listener is added here and removed in onDestroy, so user changes reach the screen
		// for the whole life of the activity.
		scaleTool = new PixScaleTool(1920,PixScaleTool.getScreenHeight(this));
		UserManager.getInstance(this).addOnIntegralChangeListener(this);
		sp = MarketPreferences.getInstance(this);
		softwareManager = SoftwareManager.getInstace();
		downloadManager = DownloadManager.shareInstance();
		updateManager = SoftWareUpdateManager.getInstance();
		super.onCreate(arg0);
		// Read after super.onCreate, before any touch reaches dispatchTouchEvent.
		dip20 = getResources().getDimension(AR.dimen.dip20);
	    loadingView.setVisibility(View.GONE);
		// Starts the background load whose result arrives through initData and refreshView.
		doLoadData(LOAD_QUESTION);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		// Mirrors onCreate and initCenterView: removing the listener and receiver stops callbacks
		// into a destroyed activity.
		UserManager.getInstance(this).removeOnIntegralChangeListener(this);
	    if(receiver != null){
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
		@Override
		public void onResume() {
			// Re-reads the unread count on each return, so messages read in the message center
			// clear the badge.
			refreshMessageCenterIcon();
			super.onResume();
		}
	
	@Override
	public void onUserChange(UserInfo info, int what) {
		refreshUserInfoUi(info);
	}
			
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the tip dialog started by SignTask; a positive coin count opens the animation
		// dialog with the same amount, and a missing or zero count does nothing.
		if (requestCode == 0X1A66 && data != null) {
			int coin = data.getIntExtra("coin", 0);
			if (coin > 0) {
				Intent intent = new Intent(this, PaintEggAnimatDialog.class);

				intent.putExtra("coin", coin);
				startActivity(intent);
			}
		}

	}
	
	@Override
	public void onClick(View v) {
		UserInfo defaultUserInfo = UserStorage.getDefaultUserInfo(this);
		if(v==surNameTv){
		    Intent i=new Intent(this,LoginActivity.class);
		    i.putExtra("DATACOLLECT_INFO", action);
		    i.putExtra("isShowText", false);
		    startActivity(i);
		}else if (v == callBtn) {
			Uri uri = Uri.parse("tel:4000000000");
			Intent intent = new Intent();
			intent.setAction("android.intent.action.DIAL");
			intent.setData(uri);
			startActivity(intent);
		}  
		else if (v == lejoyTv) {
            // Drops the second of two rapid taps so the screen is not opened twice.
            if(PortraitUtil.isFastDoubleClick()){
         	   return;
            }
            // Opens the list only when isOfficialUserInfo accepts the stored user, with model "2",
            // position "2" and type "5".
            if(com.obtatec.aora.integral.util.Util.isOfficialUserInfo(ManagerActivity.this)){//未登录不能查看乐桌
				  	DataCollectInfo info=action.clone();
			    	info.setModel("2");
			    	info.setPosition("2");
			    	info.setType("5");
            	    MyLenjoyActivity.startMyLenjoyActivity(ManagerActivity.this,info);
			}
		}else if (v == gifTv) {
		    // Null or state 3 starts a login in place instead of opening gifts.
		    if(defaultUserInfo == null || defaultUserInfo.getLOGIN_STATE() == 3){
		        toLogin();
		    }else if(defaultUserInfo.getLOGIN_STATE() != 1){
		        if(com.obtatec.aora.integral.util.Util.isOfficialUserInfo(ManagerActivity.this)){//未登录不能查看礼品
		            DataCollectInfo info = action.clone();
		            info.setModel("2");
		            info.setType("12");
		            info.setPosition("3");
		            Intent intent = new Intent(ManagerActivity.this,
		                    MyGiftActivity.class);
		            intent.putExtra("DATACOLLECT_INFO", info);
		            intent.putExtra("IsFromInteger", true);
		            startActivity(intent);
		        }
		    }
		}else if(v == getMoneyBtn){
		    if(defaultUserInfo == null || defaultUserInfo.getLOGIN_STATE() == 3){
		        toLogin();
		    }else if(defaultUserInfo.getLOGIN_STATE() != 1){
			Intent i=new Intent(this,IntegralGetMoney.class);
			i.putExtra("DATACOLLECT_INFO", action);
			// Started for a result under request code 0X138; onActivityResult acts only on 0X1A66.
			startActivityForResult(i, 0X138);
		        }
		}else if(v == lotteryBtn){
		    if(com.obtatec.aora.integral.util.Util.isOfficialUserInfo(ManagerActivity.this)){
		        startActivity(new Intent(this,LotteryNewActivity.class));
		    }
			
		}else if(v == tmallBtn){
		    if(defaultUserInfo == null || defaultUserInfo.getLOGIN_STATE() == 3){
		        toLogin();
		    }else if(defaultUserInfo.getLOGIN_STATE() != 1){
			Intent disCountIntent=new Intent(this,DisCountCenter.class);
			DataCollectInfo ac=action.clone();
			ac.setModel("5");
			ac.setPosition("5");
			disCountIntent.putExtra("DATACOLLECT_INFO", ac);
			startActivity(disCountIntent);
			        }
		}else if(v == userIcon){
		    if(defaultUserInfo != null){
		        // States 2 and 4 open the profile only for users with a phone number; without one,
		        // the login screen opens through toAmigoLogin.
		        if(defaultUserInfo.getLOGIN_STATE() == 2 || defaultUserInfo.getLOGIN_STATE() == 4){
		            if(defaultUserInfo.getPHONE().equals("")){
	            		toAmigoLogin();
	            	}else{
	                Intent i = new Intent(this, PersonActivity.class);
	                i.putExtra("DATACOLLECT_INFO", action);
	                startActivity(i);
	            		}
	            }else if(defaultUserInfo.getLOGIN_STATE() == 3){
	                toLogin();
	            }else if(defaultUserInfo.getLOGIN_STATE() == 1){
	            	// 登录中不处理
	            }
		    }
		}else if (v == freeCallBtn) {
			UserInfo freeCallUser=UserStorage.getDefaultUserInfo(this);
			// Free calls need a logged-in user with a phone number and USER_TYPE_FLAG other than
			// 1; anyone else is sent to login with SKIP set to FREE_CALL.
			if(freeCallUser.getLOGIN_STATE()==2
					&&!"".equals(freeCallUser.getPHONE()) 
					&&freeCallUser.getUSER_TYPE_FLAG()!=1){
				// Clears the new-call flag in preferences before either screen opens.
				MarketPreferences.getInstance(this).setShowNewCall(false);
				// A null or empty free phone means no number is bound yet, so the binding screen
				// opens first.
				if(freeCallUser.getFreePhone()==null||freeCallUser.getFreePhone().equals("")){
				    startActivity(new Intent(this, BoundPhoneActivity.class));
				}else{
				    startActivity(new Intent(this, FreePhoneActivity.class));
				}
			} else {
			    Intent i = new Intent(this, LoginActivity.class);
			    i.putExtra("isShowText", false);
			    i.putExtra("SKIP", "FREE_CALL");
			    startActivity(i);
			}
		} else if (v == freeWifiBtn) {
			DataCollectInfo ac=action.clone();
			ac.setModel("5");
			ac.setPosition("6");
			InitWifiManager.getInstance().initWifi(this,ac); 
		} else if (v == feedBackBtn) {
		    startActivity(new Intent(this, MarketFeedbackActivity.class));
		} else if (v == appUninstallBtn) {
			startActivity(new Intent(this, SoftInstalledActivity.class));
		}else if(v==settingBtn){
		    DataCollectInfo dataCollectInfo=action.clone();
		    dataCollectInfo.setModel("1");
		    Intent intent=new Intent(this,MarketSettingActivity.class);
		    intent.putExtra("DATACOLLECT_INFO",dataCollectInfo);
		    startActivity(intent);
		} else if (v == currCoin) {
		    Intent i = new Intent(this, GoldRecordActivity.class);
		    startActivity(i);
		} else if (v == signBtn) {
		    UserInfo userInfo = UserStorage.getDefaultUserInfo(this);
		    if(userInfo != null){
		        // While login runs only the flag is set; the sign-in starts from refreshUserInfoUi
		        // once login is reported finished.
		        if(userInfo.getLOGIN_STATE() == 1){
		        setAutoSignAfterLogined(true);
		        }
		    	else if(userInfo.getLOGIN_STATE() == 2 && userInfo.getUSER_TYPE_FLAG() != 1){
		            setAutoSignAfterLogined(false);
		            // A fresh task each time, since an AsyncTask instance can run only once.
		            task = new SignTask();
		            task.doExecutor();
		        }else{
	        		// Any other user is sent to login with the flag set, so signing in follows
	        		// automatically after a successful login.
	        		setAutoSignAfterLogined(true);
		            Intent i = new Intent(this, LoginActivity.class);
		            startActivity(i);
		        }
		    }
		}else if(v == messageCenterBtn){
			startActivity(new Intent(this,MessageCenterActivity.class));
		}
	}

	/**
	 * Logs in again in place with the stored user through UserManager, without opening a screen;
	 * the result comes back through onUserChange.
	 */
	private void toLogin() {
		UserInfo defaultUserInfo = UserStorage.getDefaultUserInfo(this);
	    UserManager.getInstance(this).doLogin(defaultUserInfo,"0","","");
	}
	
	private void toAmigoLogin(){
	    Intent i = new Intent(this,LoginActivity.class);
	    i.putExtra("DATACOLLECT_INFO", action);
	    i.putExtra("isShowText", false);
	    startActivity(i);
	}
	
	/**
	 * Any of the four actions registered in initCenterView redraws the update strip; the intent
	 * itself is not read.
	 */
	class SoftwaresReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			DLog.d("devlog","IntegralFragmentNew.SoftwaresReceiver");
			setUpdateCount();
		}
		
	}
	
}

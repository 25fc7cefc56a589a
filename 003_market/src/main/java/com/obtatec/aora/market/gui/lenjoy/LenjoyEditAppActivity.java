/*
 * Runs the screen where a user composes a shared-app post: pick one app, write a theme of at least
 * 20 characters, pick a cover screenshot, then submit. The chosen app, cover URL and rotation live
 * in the shared LenjoyCheckedDataManager singleton, which child screens also read or write and
 * which finish() resets. Loading goes through doLoadData with one of three request codes; initData
 * does the network call for that code and refreshView updates the views for the same code from its
 * boolean result. The cover URL and angle actually submitted are kept in fields filled from the
 * cover-editing screen's result.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.gui.lenjoy.view.LenjoyAppCoverLayout;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.net.LenjoyNet;

/**
 * 编辑乐享App的Activity
 * 
 **/
public class LenjoyEditAppActivity extends MarketBaseActivity {

	/**
	 * Shared holder of the chosen app and cover choice; the app chooser writes it, and this
	 * activity clears it on delete and on finish.
	 */
	private LenjoyCheckedDataManager lenjoyCheckedDataManager;

	private LinearLayout topAddAppLay;//ーー没有添加App
	private RelativeLayout topAddedShowAppLay;// ーー添加了App
	private ImageView topAppIcon;//ーー添加App的图标
	private TextView topAppName;//ーー添加App的名称
	private Button topDeleteBtn;//ーー删除吧Button

	private EditText themeEdit;//ーー输入主题文本框
	private TextView inputTextCount;// ーー主题输入计数

	private TextView finishBtn;// ーー完成编辑按钮

	private LenjoyAppCoverLayout coverLayout;

	/**
	 * Filled from the cover editor's result extras and sent unchanged on submit; it stays "" and 0
	 * until that screen returns.
	 */
	private String coverImgUrl = "";
	private float coverRoateAngle = 0;
	/**
	 * Screenshot URLs from the GET_SCREEN_SHORTS request; they also feed the cover layout again
	 * after the cover editor returns.
	 */
	private String[] screenShortImgs;

	private RelativeLayout loadingLay;//ーー正在加载
	private RelativeLayout loadingView;//ーー正在加载的转圈
	private LinearLayout netErrorLay;//ーー加载时网络出错

	/**
	 * Result codes this activity expects back from its child screens; onActivityResult switches on
	 * these rather than on the request code.
	 */
	public static final int RESULT_CODE_ONE = 102;
	public static final int RESULT_CODE_TWO = 104;

	/**
	 * Request codes passed to doLoadData; the same value arrives as params[0] in both initData and
	 * refreshView, so each case in one must match a case in the other.
	 */
	private final static int FIRST_LOAD_DATA = 0;//ーー第一次加载数据
	private final static int GET_SCREEN_SHORTS = 1;//ーー获取应用详情截图
	private final static int SUBMIT_LENJOY_APP_DATA = 2;//ーー提交享App的数据

	private ImageLoaderManager imageLoaderManager;

	private RelativeLayout topLay;//ーー最顶部的布局,点击这里边，跳转到添加App界面
	private RelativeLayout bottomCoverLay;//ーー最底层的封面布局

	private DataCollectInfo datainfo = null;

	/**
	 * Puts info into the intent under the key "DATACOLLECT_INFO".
	 */
	public static void startLenjoyEditAppActivity(Context context,
			DataCollectInfo info) {
		Intent intent = new Intent();
		intent.setClass(context, LenjoyEditAppActivity.class);
		intent.putExtra("DATACOLLECT_INFO", info);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lenjoyCheckedDataManager = LenjoyCheckedDataManager.getInstance();
		imageLoaderManager = ImageLoaderManager.getInstance();
		userInfo = UserStorage.getDefaultUserInfo(this);
		// For this code, both initData and refreshView do nothing, and initData returns true.
		doLoadData(FIRST_LOAD_DATA);// 第一次加载界面数据
	}

	/**
	 * Submit response: element 0 is a Boolean success flag, and element 1 is the message String
	 * shown when the flag is false.
	 */
	private Object[] submitRsult = null;

	@Override
	protected boolean initData(Integer... params) {
		switch (params[0]) {
		case FIRST_LOAD_DATA:// ーー第一次加载数据
			break;

		case GET_SCREEN_SHORTS:// ーー获取应用详情截图

			// Requires an app already chosen; this request is only issued after onActivityResult
			// has checked that the chosen app is non-null.
			screenShortImgs = LenjoyNet.getScreenShotImgs(lenjoyCheckedDataManager
					.getLenjoyAppCheckedAppInfo().getSoftId());
			// A null result becomes false, so refreshView shows the network-error layout, which
			// the user can tap to retry.
			if (screenShortImgs == null) {
				return false;
			}
			break;

		case SUBMIT_LENJOY_APP_DATA:
			DLog.i("lenjoy_dev", "提交封面图片路径,coverImgUrl---------->>>"
					+ coverImgUrl);

			DLog.i("lenjoy_dev", "提交封面图片旋转角度,coverRoateAngle---------->>>"
					+ coverRoateAngle);
			// The theme is trimmed here, but the length check on the finish button counts the
			// untrimmed text.
			submitRsult = LenjoyNet.submitLenjoyAppData(themeEdit.getText()
					.toString().trim(), userInfo.getUSER_NAME(), userInfo
					.getUSER_TYPE_FLAG(), Build.MODEL, userInfo.HAND_KEY,
					lenjoyCheckedDataManager.getLenjoyAppCheckedAppInfo()
							.getPackageName(), lenjoyCheckedDataManager
							.getLenjoyAppCheckedAppInfo().getCurVersionCode(),
					coverImgUrl, coverRoateAngle);
			if (submitRsult == null) {
				return false;
			}

			break;

		}
		return true;
	}

	@Override
	protected void refreshView(boolean result, Integer... params) {
		switch (params[0]) {
		case FIRST_LOAD_DATA:// ーー第一次加载数据
			break;

		case GET_SCREEN_SHORTS:// ーー获取应用详情截图
			if (result) {
				DLog.i("lenjoy_dev", "获取详情截图成功,screenShortImgs.length()---->>>"
						+ screenShortImgs.length);
				coverLayout.setImgUrls(screenShortImgs);
				coverLayout.setVisibility(View.VISIBLE);
				loadingLay.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				netErrorLay.setVisibility(View.GONE);
			} else {
				DLog.i("lenjoy_dev", "获取详情截图失败.....");
				coverLayout.setVisibility(View.GONE);
				loadingLay.setVisibility(View.VISIBLE);
				netErrorLay.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
			}
			break;
		case SUBMIT_LENJOY_APP_DATA:// ーー提交享App的数据

			if (result) {
				// On success, the local LENJOY_COUNT is incremented, saved, and pushed to
				// UserManager. The screen then opens the user's list, records action "4" on a
				// clone of datainfo, and closes.
				if ((Boolean) submitRsult[0]) {

					userInfo.setLENJOY_COUNT(userInfo.getLENJOY_COUNT() + 1);
					UserStorage.saveUserInfo(this, userInfo);
					UserManager.getInstance(this).reFreshUserInfo(userInfo);
					
					Toast.makeText(this, "乐享成功", Toast.LENGTH_SHORT).show();
					themeEdit.setText("");
					MyLenjoyActivity.startMyLenjoyActivity(this, datainfo);
					DataCollectInfo data = datainfo.clone();
					data.setAction("4");
					DataCollectManager.addRecord(data);
					finish();
				} else {
					// Server rejected the post: re-enable the finish button so the user can edit
					// and resend.
					finishBtn.setClickable(true);
					Toast.makeText(this, (String) submitRsult[1],
							Toast.LENGTH_SHORT).show();
				}

			} else {
				// Undoes the disable from the finish button. A rejected submit does the same
				// above.
				finishBtn.setClickable(true);
				Toast.makeText(this, "网络错误,乐享失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private UserInfo userInfo;

	@Override
	public void onBackPressed() {
		// Leaves without asking only when no app is chosen and the theme is exactly empty; even a
		// single space counts as content and brings up the confirm dialog.
		if (lenjoyCheckedDataManager.getLenjoyAppCheckedAppInfo() == null
				&& "".equals(themeEdit.getText().toString())) {
			super.onBackPressed();
		} else {
			showExitDialog();
		}
	}
	
	/**
	 * The right button calls the overridden finish(), which also clears the shared selection; the
	 * left button only logs.
	 */
	private void showExitDialog(){
		MarketFloateDialogBuilder builder = new MarketFloateDialogBuilder(this);
		builder.setMessage("您的乐享大作还没完成，确定要放弃吗？");
		builder.setCancelable(true);
		builder.setLeftButton("继续大作", new OnClickListener() {

			@Override
			public void onClick(View v) {
				DLog.i("lenjoy_dev", "继续大作!!");
			}
		});
		builder.setRightButton("放弃", new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		builder.show();
	}

	@Override
	protected void initCenterView() {// ーー初始化布局
		titleBarView.setTitle("编辑享App");
		titleBarView.setOnBackListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lenjoyCheckedDataManager.getLenjoyAppCheckedAppInfo() == null
						&& "".equals(themeEdit.getText().toString())) {
					finish();
				} else {
					showExitDialog();
				}

			}
		});

		// The finish button is a separate view placed in the title bar's right slot, not part of
		// the center layout.
		View view = View.inflate(this,
				AR.layout.lenjoy_list_edit_finish_layout, null);
		finishBtn = (TextView) view
				.findViewById(AR.id.lenjoy_list_edit_finish_text);
		finishBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lenjoyCheckedDataManager.getLenjoyAppCheckedAppInfo() == null) {
					Toast.makeText(LenjoyEditAppActivity.this, "请选择乐享的应用",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Rejects text that is blank after trimming or shorter than 20 characters; for
				// example, 19 characters is refused and 20 passes.
				if ("".equals(themeEdit.getText().toString().trim())
						|| themeEdit.getText().length() < 20) {
					Toast.makeText(LenjoyEditAppActivity.this, "请输入大于20个字数的主题",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if ("".equals(lenjoyCheckedDataManager.getCoverImgUrl().trim())
						|| lenjoyCheckedDataManager.getCoverImgUrl() == null) {
					Toast.makeText(LenjoyEditAppActivity.this, "请选择享App的显示封面",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Disabled before submitting so repeated taps cannot start a second upload;
				// refreshView turns it back on for every failure path.
				finishBtn.setClickable(false);
				doLoadData(SUBMIT_LENJOY_APP_DATA);
			}
		});

		titleBarView.setRightView(view);

		// Logs a data-collection record when the layout is built; datainfo is reused later to
		// build the success record.
		datainfo = DataCollectManager.getCollectInfo(this);
		DataCollectManager.addRecord(datainfo);

		setCenterView(AR.layout.lenjoy_app_edit_layout);

		topLay = (RelativeLayout) findViewById(AR.id.lenjoy_app_eidt_top_lay);
		topLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				// The add layout is visible only while no app is chosen, so tapping the top area
				// does nothing once an app is shown.
				if (topAddAppLay.getVisibility() == View.VISIBLE) {
					Intent intent = new Intent(LenjoyEditAppActivity.this,
							LenjoyAppChoiseAppActivity.class);
					startActivityForResult(intent, 101);
				}

			}
		});
		topAddAppLay = (LinearLayout) findViewById(AR.id.lenjoy_app_add_lay);
		topAddedShowAppLay = (RelativeLayout) findViewById(AR.id.lenjoy_app_show_lay);
		topAppIcon = (ImageView) findViewById(AR.id.lenjoy_app_edit_app_icon);
		topAppName = (TextView) findViewById(AR.id.lenjoy_app_edit_app_name);
		topDeleteBtn = (Button) findViewById(AR.id.lenjoy_app_edit_app_delete_btn);
		// Deletes the chosen app and everything built on it: theme text, shared cover URL and
		// rotation, and the cover thumbnails. The top area goes back to the add state.
		topDeleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				themeEdit.setText("");
				lenjoyCheckedDataManager.setLenjoyAppCheckedAppInfo(null);
				lenjoyCheckedDataManager.setCoverImgUrl("");
				lenjoyCheckedDataManager.setCoverRotation(0.00f);
				topAddAppLay.setVisibility(View.VISIBLE);
				topAddedShowAppLay.setVisibility(View.GONE);
				bottomCoverLay.setVisibility(View.GONE);
				coverLayout.removeAllViews();
			}
		});

		inputTextCount = (TextView) findViewById(AR.id.lenjoy_app_edit_input_text_count);
		themeEdit = (EditText) findViewById(AR.id.lenjoy_app_edit_theme_input);
		String appHint = MarketPreferences.getInstance(this)
				.getLenjoyAppHint();
		themeEdit.setHint(appHint);
		themeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the count in red below 20, the same limit the finish button enforces.
				if (s.length() < 20) {
					inputTextCount.setTextColor(Color.RED);
				} else {
					inputTextCount.setTextColor(getResources().getColor(
							AR.color.title_bg_color));
				}

				inputTextCount.setText(s.length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		bottomCoverLay = (RelativeLayout) findViewById(AR.id.lenjoy_app_edit_bottom_cover_lay);
		coverLayout = (LenjoyAppCoverLayout) findViewById(AR.id.lenjoy_app_edit_show_cover_lay);

		loadingLay = (RelativeLayout) findViewById(AR.id.lenjoy_app_edit_loading_lay);
		loadingView = (RelativeLayout) findViewById(AR.id.lenjoy_app_edit_loadingview);
		netErrorLay = (LinearLayout) findViewById(AR.id.lenjoy_app_edit_net_error_lay);
		// Retry: shows the spinner again and reissues the screenshot request.
		netErrorLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				coverLayout.setVisibility(View.GONE);
				loadingLay.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.VISIBLE);
				netErrorLay.setVisibility(View.GONE);
				doLoadData(GET_SCREEN_SHORTS);
			}
		});

		// Starting state: nothing chosen, so only the add prompt shows and the cover section is
		// hidden.
		topAddAppLay.setVisibility(View.VISIBLE);
		topAddedShowAppLay.setVisibility(View.GONE);
		bottomCoverLay.setVisibility(View.GONE);

	}

	/**
	 * ーー选择应用回来后的处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_CODE_ONE:// ----选择乐享App回来
			AppInfo appInfo = lenjoyCheckedDataManager
					.getLenjoyAppCheckedAppInfo();
			// Returning without a choice leaves the chosen app null, and the screen stays
			// unchanged.
			if (appInfo != null) {
				// A newly chosen app invalidates any earlier cover, so the shared cover URL and
				// rotation are reset before its screenshots load.
				lenjoyCheckedDataManager.setCoverImgUrl("");
				lenjoyCheckedDataManager.setCoverRotation(0);

				DLog.i("lenjoy_dev", "从选择乐享App界面返回回来啦！！！！！");
				topAddAppLay.setVisibility(View.GONE);
				topAddedShowAppLay.setVisibility(View.VISIBLE);
				bottomCoverLay.setVisibility(View.VISIBLE);
				imageLoaderManager.displayImage(appInfo.getIconUrl(),
						topAppIcon, imageLoaderManager.getImageLoaderOptions());
				topAppName.setText(appInfo.getName());

				coverLayout.setVisibility(View.GONE);
				loadingLay.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.VISIBLE);
				netErrorLay.setVisibility(View.GONE);
				doLoadData(GET_SCREEN_SHORTS);// 获取应用详情截图
			}
			break;

		case RESULT_CODE_TWO:// ----编辑封面界面后回来
			DLog.i("lenjoy_dev", "从设置旋转界面返回回来啦！！！！！");
			// The cover editor returns the chosen URL, rotation and screenshot index in its
			// extras; the index and angle redraw the cover row over the screenshots already
			// loaded.
			coverImgUrl = data.getExtras().getString("CHOISE_COVER_IMG_URL");
			DLog.i("lenjoy_dev", "从设置旋转界面返回,coverImgUrl------>>>" + coverImgUrl);
			coverRoateAngle = data.getExtras().getFloat("ROTATE_ANGLE");

			int indexId = data.getExtras().getInt("INDEX");
			coverLayout.reSetImgs(indexId, coverRoateAngle, screenShortImgs);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// Clears the shared singleton on every exit so the next visit starts with no app or cover
		// selected.
		lenjoyCheckedDataManager.setLenjoyAppCheckedAppInfo(null);
		lenjoyCheckedDataManager.setCoverImgUrl("");
		lenjoyCheckedDataManager.setCoverRotation(0f);
		super.finish();
	}

}

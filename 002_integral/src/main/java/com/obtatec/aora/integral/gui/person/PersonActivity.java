/*
 * Shows and edits the current user's profile: nickname, portrait, sex, age and address, plus links
 * to phone, binding, password and province screens and a logout button. onCreate loads the default
 * user from UserStorage, fills the views through setPersonInfo and registers for user changes;
 * onDestroy unregisters. Each edit goes through doPerfection, which sends five positional fields
 * (portrait, nickname, sex, a fourth field, age) with empty strings for the ones not being
 * changed. On success the returned user is saved and pushed to UserManager; onUserChange then
 * replaces info and redraws. A portrait change goes from camera or album, through crop, to upload
 * via onActivityResult.
 */
package com.obtatec.aora.integral.gui.person;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.aora.base.util.DLog;
import com.obtatec.aora.integral.control.OnUserChangeListener;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.findpwd.ModifyPhoneFirstStep;
import com.obtatec.aora.integral.gui.register.RegisterActivity;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.integral.gui.view.UpdateAccountTipsDialog;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.UserLoginNet;
import com.obtatec.aora.integral.net.UserPerfectionNet;
import com.obtatec.aora.integral.util.MarketAsyncTask;
import com.obtatec.aora.integral.util.PortraitUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Handles every click itself through onClick, and receives new user data through onUserChange.
 */
public class PersonActivity extends MarketBaseActivity implements OnClickListener,
		OnUserChangeListener {

	private ProgressDialog perDialog;
	private RelativeLayout item1;
	private RelativeLayout item2;
	private RelativeLayout item3;
	private RelativeLayout item4;
	private ImageView image;
	private EditText surname;
	private Button saveSurname;
	private TextView surname_tv;
	private TextView phone;
	private TextView email;
	private TextView sex;
	private TextView age;
	private TextView address;
	private Button logoutBtn;
	/**
	 * Shared by both background tasks. Each onPreExecute resets it to the no-network text, so a
	 * null server result still shows a message.
	 */
	private String errorMsg = "";
	private ImageLoader imageLoader;
	/**
	 * Snapshot of the current user. It decides whether an action needs an upgraded account (empty
	 * phone and email) and supplies the values restored when an update fails.
	 */
	private UserInfo info;
	private RelativeLayout item5;

	private Dialog dialog;
	/**
	 * Never assigned, so as a static int it stays 0; onActivityResult matches album results on
	 * case 0 for that reason.
	 */
	private static int IMAGE_REQUEST_CODE;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int CUT_REQUEST_CODE = 2;
	/**
	 * When true, doInBackground replaces the first parameter with PortraitUtil.getImageStream()
	 * and then clears the flag.
	 */
	private boolean isPortrait = false;

	/**
	 * Text colours for the sex dialog's check boxes, parsed in onCreate; stays null if parsing
	 * fails.
	 */
	private ColorStateList csl = null;

	/**
	 * Result of the last profile update, read as [0] Boolean success, [1] returned UserInfo and
	 * [2] server message.
	 */
	private Object[] personresult;
	private RelativeLayout item6;

	/**
	 * Runs from a posted message after the nickname tap has made the edit box visible, so focus,
	 * cursor and keyboard apply to a shown view.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DLog.d("devlog", "设置昵称光标");
			Editable editable = surname.getText();
			String s = editable.toString();
			surname.requestFocus();
			surname.requestFocusFromTouch();
			surname.setCursorVisible(true);
			// Puts the cursor after the last character of the current nickname.
			surname.setSelection(s.length());
			InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard so it opens for the newly focused field.
			m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		};
	};

	public PersonActivity() {
		super();
	}

	/**
	 * 完善信息异步请求
	 * 
	 * @param params 五项完善信息，第一项为头像，第二项为昵称，第三项为性别，第五项为年龄
	 * @return 已启动的异步任务
	 */
	private MarketAsyncTask<String, Void, Boolean> doPerfection(
			String... params) {
		// Shows a blocking progress dialog, sends the update off the UI thread, then either
		// commits the returned user or restores the old nickname and portrait.
		MarketAsyncTask<String, Void, Boolean> task = new MarketAsyncTask<String, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				perDialog = new ProgressDialog(PersonActivity.this);
				perDialog.setIndeterminate(true);
				perDialog.setCancelable(false);
				perDialog.setMessage("完善中·······");
				perDialog.setCanceledOnTouchOutside(false);
				perDialog.show();
				errorMsg = getString(AR.string.tost_notnet);
			}

			@Override
			protected Boolean doInBackground(String... params) {
				boolean flag = false;
				if (isPortrait) {
					// A pending portrait upload overrides whatever the caller passed as the first
					// field.
					params[0] = PortraitUtil.getImageStream();
					isPortrait = false;
				}
				// The five values are passed in order together with the stored default user.
				personresult = UserPerfectionNet.getPerfection(UserStorage
						.getDefaultUserInfo(PersonActivity.this), params[0],
						params[1], params[2], params[3], params[4]);
				if (personresult != null) {
					// Only read when the server answered. A null result leaves flag false and
					// errorMsg at the no-network text.
					flag = (Boolean) personresult[0];
					errorMsg = (String) personresult[2];
				}
				return flag;
			}

			@Override
			protected void onPostExecute(Boolean flag) {
				if (perDialog != null) {
					perDialog.cancel();
				}
				if (flag) {
					// Saving before refreshing means listeners reading UserStorage see the new
					// data.
					UserInfo userInfo = (UserInfo) personresult[1];
					UserStorage.saveUserInfo(PersonActivity.this, userInfo);
					UserManager.getInstance(PersonActivity.this).reFreshUserInfo(userInfo);
				} else {

					// Failure reverts the edit box and the portrait to the last known values in
					// info, undoing the optimistic local display.
					surname.setText(info.getSURNAME());

					imageLoader.displayImage(info.getICON_URL(), image,
							PersonActivity.getImageLoaderOptions());
				}
				// Shown on success and failure alike; a duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(PersonActivity.this, errorMsg, 0).show();
			}

		};
		task.doExecutor(params);
		return task;
	}

	/**
	 * 获取imageLoad配置
	 * 
	 * @return DisplayImageOptions
	 */
	public static DisplayImageOptions getImageLoaderOptions() {
		// The same default portrait is used while loading, for an empty URI and on load failure.
		int defaultImage = AR.drawable.person_protrait;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(defaultImage).showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage).build();
		return options;

	}

	/**
	 * 注销登录请求
	 */
	private void logout() {
		// Sends a logout request for the device's IMEI user and, on success, replaces the stored
		// account with the one returned and closes this screen.
		MarketAsyncTask<UserInfo, Void, Object[]> task = new MarketAsyncTask<UserInfo, Void, Object[]>() {

			@Override
			protected void onPreExecute() {
				perDialog = new ProgressDialog(PersonActivity.this);
				perDialog.setIndeterminate(true);
				perDialog.setCancelable(false);
				perDialog.setMessage("注销中·······");
				perDialog.setCanceledOnTouchOutside(false);
				perDialog.show();
				errorMsg = getString(AR.string.tost_notnet);
			}

			@Override
			protected Object[] doInBackground(UserInfo... params) {
				// The call and its fixed arguments are passed through unchanged; the result array
				// is read in onPostExecute.
				return UserLoginNet.getLogin(PersonActivity.this, params[0], "1", "", "");
			}

			@Override
			protected void onPostExecute(Object[] o) {
				if (perDialog != null) {
					perDialog.dismiss();
				}

				// With no response, the stored default user is pushed back to UserManager, so the
				// screen redraws unchanged and the no-network toast shows.
				if (null == o) {
					UserInfo info = UserStorage
							.getDefaultUserInfo(PersonActivity.this);
					UserManager.getInstance(PersonActivity.this).reFreshUserInfo(info);
				} else {
					// A code of 0 means success. All stored user names are deleted, the returned
					// user is saved and made default, listeners are refreshed, and the activity
					// finishes.
					if (0 == (Integer) o[0]) {
						UserStorage.delAllUserNames(PersonActivity.this);
						UserInfo info = (UserInfo) o[1];
						UserStorage.saveUserInfo(PersonActivity.this, info);
						UserStorage.setDefaultUser(PersonActivity.this,
								info.getID());
						UserManager.getInstance(PersonActivity.this).reFreshUserInfo(info);
						errorMsg = "注销登录成功";
						PersonActivity.this.finish();
					} else {
						// Any other code shows the server's message and re-broadcasts the
						// still-stored default user.
						errorMsg = (String) o[2];
						UserInfo info = UserStorage
								.getDefaultUserInfo(PersonActivity.this);
						UserManager.getInstance(PersonActivity.this).reFreshUserInfo(info);
					}
				}
				Toast.makeText(PersonActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}

		};
		// The request uses the IMEI-based user, not the field info.
		UserInfo info = UserStorage.getDefaultImeiUserInfo();
		task.doExecutor(info);

	}

	/**
	 * 初始化个人信息
	 * 
	 * @param info
	 */
	private void setPersonInfo(UserInfo info) {
		// Fills the hidden edit box and the visible label with the same nickname, so entering edit
		// mode starts from the current value.
		surname.setText(info.getSURNAME());

		surname_tv.setText(info.getSURNAME());
		phone.setText(info.getPHONE());
		email.setText(info.getEMAIL());
		// Empty portrait, sex, age or address values leave the layout's existing content untouched
		// instead of clearing it.
		if (!info.getICON_URL().equals("")) {
			imageLoader.displayImage(info.getICON_URL(), image);
		}
		if (!info.getSEX().equals("")) {
			sex.setText(info.getSEX());
		}
		if (!info.getAGE().equals("")) {
			age.setText(info.getAGE());
		}
		if (!info.getADDRES().equals("")) {
			address.setText(info.getADDRES());
		}

	}

	/**
	 * 显示年龄阶段
	 */
	private void showAgeDialog() {
		// Builds a six-option age picker. Options are paired by index: results[i] is the radio
		// button and tv[i] its label.
		View ageView = LayoutInflater.from(this).inflate(AR.layout.person_age,
				null);
		RadioButton ageItem1 = (RadioButton) ageView
				.findViewById(AR.id.person_age1);
		RadioButton ageItem2 = (RadioButton) ageView
				.findViewById(AR.id.person_age2);
		RadioButton ageItem3 = (RadioButton) ageView
				.findViewById(AR.id.person_age3);
		RadioButton ageItem4 = (RadioButton) ageView
				.findViewById(AR.id.person_age4);
		RadioButton ageItem5 = (RadioButton) ageView
				.findViewById(AR.id.person_age5);
		RadioButton ageItem6 = (RadioButton) ageView
				.findViewById(AR.id.person_age6);
		final RadioButton[] results = { ageItem1, ageItem2, ageItem3,
				ageItem4, ageItem5, ageItem6 };

		TextView age1 = (TextView) ageView.findViewById(AR.id.person_age_tv1);
		TextView age2 = (TextView) ageView.findViewById(AR.id.person_age_tv2);
		TextView age3 = (TextView) ageView.findViewById(AR.id.person_age_tv3);
		TextView age4 = (TextView) ageView.findViewById(AR.id.person_age_tv4);
		TextView age5 = (TextView) ageView.findViewById(AR.id.person_age_tv5);
		TextView age6 = (TextView) ageView.findViewById(AR.id.person_age_tv6);
		final TextView  tv[] = { age1, age2, age3, age4,
				age5, age6 };
		// Pre-selects and highlights the option whose label equals the age currently shown.
		if (!age.getText().equals("")) {
			for (int i = 0; i < tv.length; i++) {
				if (tv[i].getText().equals(age.getText())) {
					results[i].setChecked(true);
					tv[i].setTextColor(Color.parseColor("#8ac873"));
				}
			}

		}
		MarketFloateDialogBuilder dialogBuilder = new MarketFloateDialogBuilder(
				this);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setTitleVisibility(false);
		dialogBuilder.setDialogHeight(getResources().getDimensionPixelSize(AR.dimen.update_dialog_age_height));
		// The dialog is created first and the content view is attached after, so the listeners
		// below can close agedialog.
		final Dialog agedialog = dialogBuilder.crteate();
		dialogBuilder.setCenterView(ageView, null);
		dialogBuilder.show();
		for (int i = 0; i < tv.length; i++) {
			final int j =i;

			// Listeners are attached after the pre-selection above, so showing the current age
			// does not trigger an upload.
			results[j].setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					tv[j].setTextColor(Color.parseColor("#ff7200"));	
					if (agedialog != null) {
						agedialog.cancel();
					}
					// The chosen label goes in the fifth slot; picking the third option sends ("",
					// "", "", "", text of tv[2]).
					doPerfection("", "", "", "", tv[j].getText().toString());

				}
			});

		}

	}

	/**
	 * 显示升级账号提示
	 */
	private void showRegister() {
		// Prompts accounts without a bound phone or email to upgrade. Cancel only closes the
		// dialog, while the other button closes it and opens RegisterActivity.
		MarketFloateDialogBuilder dialogBuilder = new MarketFloateDialogBuilder(
				this);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setMessage(getString(AR.string.register_msg));
		final Dialog registerdialog = dialogBuilder.crteate();
		dialogBuilder.setLeftButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (registerdialog != null) {
					registerdialog.cancel();
				}

			}
		});
		dialogBuilder.setRightButton("去升级", new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (registerdialog != null) {
					registerdialog.cancel();
				}
				Intent registerIntent = new Intent(PersonActivity.this,
						RegisterActivity.class);
				startActivity(registerIntent);
			}
		});
		dialogBuilder.show();

	}

	/**
	 * 显示性别选择
	 */
	private void showSexDialog() {
		View sexView = LayoutInflater.from(this).inflate(AR.layout.person_sex,
				null);
		final CheckBox woman = (CheckBox) sexView
				.findViewById(AR.id.person_woman);
		final CheckBox man = (CheckBox) sexView.findViewById(AR.id.person_man);
		// Each box is checked only if its label equals the sex text currently shown, so an unset
		// sex leaves both unchecked.
		String df_sex = sex.getText().toString();
		final String woman_s = woman.getText().toString();
		final String man_s = man.getText().toString();
		if (df_sex.equals(woman_s)) {
			woman.setChecked(true);
		} else {
			woman.setChecked(false);
		}
		if (df_sex.equals(man_s)) {
			man.setChecked(true);
		} else {
			man.setChecked(false);
		}

		woman.setTextColor(csl);
		man.setTextColor(csl);
		MarketFloateDialogBuilder dialogBuilder = new MarketFloateDialogBuilder(
				this);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setTitle("您是");
		final Dialog sedialog = dialogBuilder.crteate();
		dialogBuilder.setCenterView(sexView, null);
		dialogBuilder.show();
		woman.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sedialog != null) {
					sedialog.cancel();
				}
				// The two CheckBoxes do not exclude each other by themselves, so each click clears
				// the other one.
				man.setChecked(false);
				// The label text of the tapped box is sent as the third field (sex).
				doPerfection("", "", woman_s, "", "");

			}
		});
		man.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sedialog != null) {
					sedialog.cancel();
				}
				woman.setChecked(false);
				doPerfection("", "", man_s, "", "");
			}
		});

	}	
	/**
	 * Needs external storage. Both options route to onClick through this activity, and the dialog
	 * is kept in the field so onClick can close it before launching the camera or album.
	 */
	public void doPortrait() {
		if (PortraitUtil.isSDExist()) {
			View dialogView = LayoutInflater.from(this).inflate(
					AR.layout.image_dialog, null);
			RelativeLayout camerar = (RelativeLayout) dialogView
					.findViewById(AR.id.dialog_camerar);
			RelativeLayout flash = (RelativeLayout) dialogView
					.findViewById(AR.id.dialog_image);
			camerar.setOnClickListener(this);
			flash.setOnClickListener(this);
			MarketFloateDialogBuilder dialogBuilder = new MarketFloateDialogBuilder(
					this);
			dialogBuilder.setTitle(getString(AR.string.title_image));

			dialogBuilder.setCancelable(true);
			dialogBuilder.setCenterView(dialogView, null);
			dialogBuilder.setMidButton("取消", new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.cancel();
					}

				}
			});
			dialog = dialogBuilder.crteate();
			dialogBuilder.show();
		} else {
			Toast.makeText(this, getString(AR.string.tost_notsd), 0).show();
		}

	}

	
	


	
	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.person);
		// The title bar comes from MarketBaseActivity and is set after the center layout is
		// attached.
		titleBarView.setTitle(getString(AR.string.title_person));

		item1 = (RelativeLayout) findViewById(AR.id.person_item1);
		item2 = (RelativeLayout) findViewById(AR.id.person_item2);
		item3 = (RelativeLayout) findViewById(AR.id.person_item3);

		item4 = (RelativeLayout) findViewById(AR.id.person_item4);
		item5 = (RelativeLayout) findViewById(AR.id.person_item5);
		item6 = (RelativeLayout) findViewById(AR.id.person_item6);
		image = (ImageView) findViewById(AR.id.personinfo_image);

		surname = (EditText) findViewById(AR.id.personinfo_surname);
		surname_tv = (TextView) findViewById(AR.id.personinfo_tv_surname);
		saveSurname = (Button) findViewById(AR.id.personinfo_save);
		phone = (TextView) findViewById(AR.id.person_phone);
		email = (TextView) findViewById(AR.id.person_email);
		sex = (TextView) findViewById(AR.id.person_sex);
		age = (TextView) findViewById(AR.id.person_age);
		address = (TextView) findViewById(AR.id.person_address);
		logoutBtn = (Button) findViewById(AR.id.logout_btn);
		// All these views share this activity as click listener; onClick tells them apart by view
		// id.
		image.setOnClickListener(this);
		surname_tv.setOnClickListener(this);
		saveSurname.setOnClickListener(this);
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
		item4.setOnClickListener(this);
		item5.setOnClickListener(this);
		item6.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		
	
	}

	@Override
	protected boolean initData(Integer... params) {
		// Returns false without loading anything; profile data is read directly in onCreate.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 (Activity.RESULT_CANCELED) skips every step, so cancelling the
		// camera, album or crop changes nothing.
		if (resultCode != 0) {
			switch (requestCode) {
			// album request (IMAGE_REQUEST_CODE)
			case 0:
				// The album returns the chosen image's Uri in data, which is passed to the crop
				// step.
				PortraitUtil.startPhotoZoom(data.getData(), this, CUT_REQUEST_CODE);
				break;
			case CAMERA_REQUEST_CODE:
				// The camera result is cropped with no Uri passed.
				PortraitUtil.startPhotoZoom(null, this, CUT_REQUEST_CODE);
				break;
			case CUT_REQUEST_CODE:
				if (data != null) {
					String imgUrl = PortraitUtil.getImageStream();
					// The cropped image is sent as the first field. The local file is shown right
					// away, and onPostExecute restores the old portrait if the upload fails.
					doPerfection(imgUrl, "", "", "", "");
					String imJpgUrl = "file://" + PortraitUtil.getUri("myportrait.jpg").getPath();
					DLog.d("devlog", "返回图片路径：" + imJpgUrl);
					imageLoader.displayImage(imJpgUrl, image,
							getImageLoaderOptions());
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
  






	@Override
	public void onClick(View v) {
		if (v.getId() == AR.id.person_item1) {
			// The phone-change screen opens only when UpdateAccountTipsDialog returns false.
			if(!UpdateAccountTipsDialog.UpdateAccountTipsDialog(this)){
				startActivity(new Intent(this, ModifyPhoneFirstStep.class));
			}
		

		} else if (v.getId() == AR.id.person_item2) {
			// Binding details require a phone or an email; accounts with neither get the upgrade
			// prompt.
			if (info.getPHONE().equals("") && info.getEMAIL().equals("")) {
				showRegister();
			} else {
				Intent personIntent = new Intent(this,
						UnbundleActivity.class);
				personIntent.putExtra("NUMBER", info.getEMAIL());
				// ISUNBUNDLE is true exactly when a phone number is present.
				personIntent.putExtra("ISUNBUNDLE", info.getPHONE().equals(
						"") ? false : true);
				personIntent.putExtra("ISPHONE", false);
				this.startActivity(personIntent);
			}
		} else if (v.getId() == AR.id.person_item3) {
			if (info.getPHONE().equals("") && info.getEMAIL().equals("")) {
				showRegister();
			} else {
				startActivity(new Intent(this, UpdatePasswordActivity.class));
			}
		} else if (v.getId() == AR.id.person_item4) {
			showSexDialog();
		} else if (v.getId() == AR.id.person_item5) {
			showAgeDialog();
		}else if (v.getId() == AR.id.person_item6) {
			startActivity(new Intent(this, ProvinceActivity.class));
		}else if (v.getId() == AR.id.personinfo_image) {
			if (info.getPHONE().equals("") && info.getEMAIL().equals("")) {
				showRegister();
			} else {
				doPortrait();
			}
		} else if (v.getId() == AR.id.personinfo_tv_surname) {
			// Only the phone is checked here, so an account with just an email still gets the
			// upgrade prompt for nickname editing.
			if (info.getPHONE().equals("")) {
				showRegister();
			} else {

				surname.setVisibility(View.VISIBLE);
				saveSurname.setVisibility(View.VISIBLE);
				surname_tv.setVisibility(View.GONE);
				// Focus and keyboard are handled through the handler once the edit box has been
				// made visible.
				handler.sendEmptyMessage(0);
			}
		} else if (v.getId() == AR.id.personinfo_save) {
			PortraitUtil.hideInputMethodManagerKeyStore(this);
			// The views return to display mode before validation, so an invalid name also closes
			// the editor.
			saveSurname.setVisibility(View.GONE);
			surname.setVisibility(View.GONE);
			surname_tv.setVisibility(View.VISIBLE);
			String surNameNeedTrim = surname.getText().toString();
			String surName = surNameNeedTrim.trim();
			// The trimmed name must be 1 to 14 characters; for example "   " trims to length 0,
			// shows the toast and restores the old nickname.
			if (surName.length() < 1 || surName.length() > 14) {
				Toast.makeText(this, "请输入1-14个汉字或字符以内的昵称", 0)
						.show();
				surname.setText(info.getSURNAME());
				return;
			}
			// An unchanged nickname sends no request.
			if (!surName.equals(info.getSURNAME())) {

				doPerfection("", surName, "", "", "");

			}
		} else if (v.getId() == AR.id.dialog_camerar) {
			if (dialog != null) {
				dialog.cancel();
			}
			// The image dialog is closed first; the photo comes back with CAMERA_REQUEST_CODE in
			// onActivityResult.
			PortraitUtil.photoGraph(PersonActivity.this, CAMERA_REQUEST_CODE);
		} else if (v.getId() == AR.id.dialog_image) {
			if (dialog != null) {
				dialog.cancel();
			}
			// Album results come back with IMAGE_REQUEST_CODE, which is 0.
			PortraitUtil.goAlbum(PersonActivity.this, IMAGE_REQUEST_CODE);
		} else if (v.getId() == AR.id.logout_btn) {
			logout();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		doLoadData();
		// Paired with the removal in onDestroy so UserManager does not keep calling a destroyed
		// activity.
		UserManager.getInstance(this).addOnIntegralChangeListener(this);
		imageLoader = ImageLoader.getInstance();
		// info and imageLoader must be set before setPersonInfo, which uses both.
		info = UserStorage.getDefaultUserInfo(this);
		setPersonInfo(info);
		XmlResourceParser xml = getResources().getXml(AR.drawable.person_dialog_txt_color);
		try {
			csl = ColorStateList.createFromXml(getResources(), xml);
		} catch (Exception e) {
			DLog.e("PersonActivity", "setTextView color", e);
		} finally {
			// The parser is closed in finally whether or not colour parsing succeeded.
			xml.close();
		}

	}
	@Override
	protected void refreshView(boolean isOnResume, Integer... params) {
		
	}
	@Override
	protected void onDestroy() {
		UserManager.getInstance(this).removeOnIntegralChangeListener(this);
		super.onDestroy();
	}
	@Override
	public void onUserChange(UserInfo newUserInfo, int result) {
		// Replaces the snapshot used by the click checks, then redraws all fields from it.
		this.info = newUserInfo;
		setPersonInfo(info);
	}
}

/*
 * Lets the user set a portrait and a surname, then submits both in a background task. Tapping the
 * image opens a dialog to choose camera or album; either result goes to a crop step, and a
 * returned crop sets isPortrait and shows the cropped file. Saving runs a MarketAsyncTask:
 * onPreExecute validates on the UI thread and sets isPerfection, surname and errorMsg,
 * doInBackground sends only if validation passed, and onPostExecute either stores the returned
 * user and opens PersonActivity or shows errorMsg. These fields are shared between the task
 * phases, so they must be set in onPreExecute before the background step reads them.
 */
package com.obtatec.aora.integral.gui.register;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import biz.AR;
import biz.AR;
import biz.AR;

import com.aora.base.util.DLog;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.person.PersonActivity;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.UserPerfectionNet;
import com.obtatec.aora.integral.util.MarketAsyncTask;
import com.obtatec.aora.integral.util.PortraitUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PerfectionActivity extends MarketBaseActivity implements
		OnClickListener {

	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int CUT_REQUEST_CODE = 2;
	/**
	 * Value 0 matches the literal case 0 in onActivityResult; a non-final static cannot be a case
	 * label.
	 */
	private static int IMAGE_REQUEST_CODE = 0;
	private EditText surnameet = null;
	private ImageView imageiv = null;
	private Button savebtn = null;
	private ProgressDialog perDialog;
	private Dialog dialog = null;
	private Object[] perfectionresult;
	/**
	 * Becomes true only once a crop result with data has come back; submission is refused until
	 * then.
	 */
	private boolean isPortrait = false;
	private ImageLoader imageLoader = null;
	private String errorMsg = "";
	private String surname = "";
	private boolean isPerfection = true;

	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.perfection);
		titleBarView.setTitle(getString(AR.string.t_upgrade));
		surnameet = (EditText) findViewById(AR.id.perfection_name);
		imageiv = (ImageView) findViewById(AR.id.perfection_image);
		savebtn = (Button) findViewById(AR.id.perfectionok);
		imageiv.setOnClickListener(this);
		savebtn.setOnClickListener(this);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	protected boolean initData(Integer... arg0) {
		// Nothing is loaded up front, so refreshView has nothing to draw.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doLoadData();
	}

	@Override
	protected void refreshView(boolean arg0, Integer... arg1) {
	}

	public void doSkip(View view) {
		Intent intent = new Intent(this, PersonActivity.class);
		startActivity(intent);
		// Finishing means back navigation skips this screen.
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AR.id.perfection_image) {
			doPortrait();
		} else if (v.getId() == AR.id.perfectionok) {
			doPerfection();
		} else if (v.getId() == AR.id.dialog_camerar) {
			if (dialog != null) {
				dialog.cancel();
			}
			PortraitUtil.photoGraph(this, CAMERA_REQUEST_CODE);
		} else if (v.getId() == AR.id.dialog_image) {
			if (dialog != null) {
				dialog.cancel();
			}
			PortraitUtil.goAlbum(this, IMAGE_REQUEST_CODE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, album or crop leaves the current portrait unchanged.
		if (resultCode == RESULT_CANCELED) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
		case CAMERA_REQUEST_CODE:
			// The camera branch passes null rather than a uri from the returned intent.
			PortraitUtil.startPhotoZoom(null, PerfectionActivity.this,
					CUT_REQUEST_CODE);
			break;
		case 0:
			// picked from the album
			Uri uri = data.getData();
			PortraitUtil.startPhotoZoom(uri, PerfectionActivity.this,
					CUT_REQUEST_CODE);
			break;
		case CUT_REQUEST_CODE:
			if (data != null) {
				isPortrait = true;
				String path = "file://"
						+ PortraitUtil.getUri("myportrait.jpg").getPath();
				DLog.d("devtag", "返回图片路径：" + path);
				imageLoader.displayImage(path, imageiv,
						PortraitUtil.getImageLoaderOptions());
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void doPortrait() {
		// Without external storage no choice dialog is built; a toast is shown instead.
		if (PortraitUtil.isSDExist()) {
			LayoutInflater inflate = LayoutInflater.from(this);
			View v = inflate.inflate(AR.layout.image_dialog, null);
			RelativeLayout cameraLayout = (RelativeLayout) v
					.findViewById(AR.id.dialog_camerar);
			RelativeLayout imageLayout = (RelativeLayout) v
					.findViewById(AR.id.dialog_image);
			cameraLayout.setOnClickListener(this);
			imageLayout.setOnClickListener(this);
			MarketFloateDialogBuilder builder = new MarketFloateDialogBuilder(
					this);
			builder.setTitle(getString(AR.string.title_image));
			builder.setCancelable(true);
			builder.setCenterView(v, null);
			builder.setMidButton("取消", new android.view.View.OnClickListener() {
				public void onClick(View v) {
					if (dialog != null) {
						dialog.cancel();
					}
				}
			});
			// Kept in the field so the row clicks and the cancel button can dismiss it.
			dialog = builder.crteate();
			builder.show();
		} else {
			errorMsg = getString(AR.string.tost_notsd);
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Creates and starts a fresh task on each save tap; the returned task is not needed by
	 * onClick.
	 */
	private MarketAsyncTask<Integer, Void, Boolean> doPerfection(
			Integer... param) {
		MarketAsyncTask<Integer, Void, Boolean> perTask = new MarketAsyncTask<Integer, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Integer... arg0) {
				boolean is = false;
				if (isPerfection) {
					// The result array is read as success flag at 0, user info at 1 and message at
					// 2.
					perfectionresult = UserPerfectionNet.getPerfection(
							UserStorage.getDefaultUserInfo(PerfectionActivity.this), PortraitUtil.getImageStream(),
							surname, "", "", "");
					if (perfectionresult != null) {
						is = (Boolean) perfectionresult[0];
						// The server message replaces errorMsg even on success; it is shown only
						// on failure.
						errorMsg = (String) perfectionresult[2];
					}
				}
				// Stays false when validation failed or the request returned null, leaving
				// errorMsg as set in onPreExecute.
				return is;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The progress dialog is shown even when validation fails, so it is always closed
				// here.
				if (perDialog != null)
					perDialog.cancel();
				if (result) {
					UserInfo userInfo = (UserInfo) perfectionresult[1];
					UserStorage.saveUserInfo(PerfectionActivity.this, userInfo);
					UserManager.getInstance(PerfectionActivity.this)
							.reFreshUserInfo(userInfo);
					Intent intent = new Intent(PerfectionActivity.this,
							PersonActivity.class);
					PerfectionActivity.this.startActivity(intent);
					PerfectionActivity.this.finish();
				} else {
					Toast.makeText(PerfectionActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread, so reading the EditText and showing the dialog happen
				// here rather than in doInBackground.
				perDialog = new ProgressDialog(PerfectionActivity.this);
				perDialog.setIndeterminate(true);
				perDialog.setCancelable(false);
				perDialog.setMessage("完善中·······");
				perDialog.setCanceledOnTouchOutside(false);
				perDialog.show();
				surname = surnameet.getText().toString();
				isPerfection = true;
				// Defaults to the no-network message, which remains if the request returns null.
				errorMsg = getString(AR.string.tost_notnet);
				if (!isPortrait) {
					isPerfection = false;
					errorMsg = getString(AR.string.tost_notimage);
					return;
				}
				// Accepts 1 to 14 characters inclusive; an empty or 15-character surname is
				// rejected.
				if (surname.length() < 1 || surname.length() > 14) {
					isPerfection = false;
					errorMsg = getString(AR.string.tost_nosurname);
					return;
				}
			}

		};
		perTask.doExecutor(param);
		return perTask;
	}
}

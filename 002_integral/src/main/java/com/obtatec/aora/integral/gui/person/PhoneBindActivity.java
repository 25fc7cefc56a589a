/*
 * Runs the phone-binding screen, which requests an SMS code and then binds the typed number to the
 * stored default user. The getCode and doBind tasks each check the input first, then call the
 * network, then update the UI. They share phoneNum, codeSession, errorMsg and isBind through
 * fields. The code request can come back asking for an image check; popVerifyDialog collects that
 * input and calls getCode again with it. A Handler counts down once a second and keeps the code
 * button disabled until the count runs out.
 */
package com.obtatec.aora.integral.gui.person;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import biz.AR;

import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.view.ImageVerificationView;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.UserCodeNet;
import com.obtatec.aora.integral.net.UserUnbundleNet;
import com.obtatec.aora.integral.util.MarketAsyncTask;

public class PhoneBindActivity extends MarketBaseActivity {
	private EditText phoneet = null;
	private EditText codeet = null;
	private Button codebtn = null;
	private Button bindbtn = null;
	private ProgressDialog dialog = null;
	private static int GTE_CODE;
	/**
	 * Seconds left in the resend countdown; handleMessage resets it to 60 whenever the count
	 * reaches zero.
	 */
	private int time = 60;
	private String phoneNum;
	/**
	 * Taken from element 1 of the code response and sent with the bind request, so a code must be
	 * requested before binding can succeed.
	 */
	private String codeSession = "";
	private ImageVerificationView verifyView;
	private Dialog verifyDialog;
	private Object[] coderesult;
	private Object[] bindresult;
	String codString = "";
	private String errorMsg = "";
	/**
	 * Set by each task's onPreExecute; when false, doInBackground skips the network call and
	 * returns the failure value -1 or false.
	 */
	private boolean isBind = true;

	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.bind_phone);
		titleBarView.setTitle(getString(AR.string.title_bind_phone));
		phoneet = (EditText) findViewById(AR.id.bind_name1);
		codeet = (EditText) findViewById(AR.id.bind_code_et);
		codebtn = (Button) findViewById(AR.id.bind_code_btn);
		bindbtn = (Button) findViewById(AR.id.bindok1);
		doLoadData();
		codebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty strings stand for "no image check"; popVerifyDialog calls getCode with the
				// image id and the typed text instead.
				getCode("", "");
			}
		});

		bindbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doBind();
			}
		});
	}

	@Override
	protected boolean initData(Integer... params) {
		return false;
	}

	@Override
	protected void refreshView(boolean isSuccess, Integer... params) {
	}

	private MarketAsyncTask<String, Void, Integer> getCode(String code,
			String session) {
		MarketAsyncTask<String, Void, Integer> task = new MarketAsyncTask<String, Void, Integer>() {

			@Override
			protected Integer doInBackground(String... params) {
				int code = -1;
				if (isBind) {
					coderesult = UserCodeNet
							.getCodeReturnResultCode(PhoneBindActivity.this, 3,
									phoneNum, params[0], params[1]);
					// The response array holds the result code at index 0, the session at index 1
					// and the message text at index 2.
					if (coderesult != null) {
						code = (Integer) coderesult[0];
						codeSession = (String) coderesult[1];
						errorMsg = (String) coderesult[2];
					}
				}
				return code;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (verifyView != null) {
				}
				// A 0 keeps the session and closes any open image dialog, and 1118 asks for the
				// image check. Any other code, including -1 after a failed check, shows errorMsg.
				if (result == 0) {
					codeSession = (String) coderesult[1];
					if (verifyDialog != null && verifyDialog.isShowing()) {
						verifyDialog.dismiss();
					}
				} else if (result == 1118) {
					popVerifyDialog();
				} else {
					// Setting time to 0 ends the countdown early: the next tick decrements it to
					// -1, resets it to 60 and enables the button again.
					time = 0;
					Toast.makeText(PhoneBindActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				// Whitespace is removed before the check, so "138 0000 0000" becomes "13800000000"
				// and matches: a 1 followed by ten digits.
				phoneNum = phoneet.getText().toString().replaceAll("\\s*", "");
				isBind = true;
				// Starts as the no-network message and is replaced below if the number is invalid
				// or a server message arrives.
				errorMsg = getString(AR.string.tost_notnet);
				if (!phoneNum.matches("1\\d{10}")) {
					phoneet.setText("");
					isBind = false;
					errorMsg = getString(AR.string.tost_notphone);
				}
				if (isBind) {
					codebtn.setClickable(false);
					time = 60;
					// Clearing pending ticks first keeps only one chain running; two chains would
					// count down twice a second.
					handler.removeMessages(0);
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		};
		task.doExecutor(code, session);
		return task;
	}

	/**
	 * Each message 0 takes one second off the count and posts the next tick one second later,
	 * until the count reaches zero.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				time--;
				if (time <= 0) {
					time = 60;
					codebtn.setBackgroundResource(AR.drawable.code_btn_bg);
					codebtn.setClickable(true);
					codebtn.setText("获取验证码");
				} else {
					codebtn.setText(time + "S");
					codebtn.setClickable(false);
					codebtn.setBackgroundResource(AR.drawable.phone_codeing);
					handler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes queued ticks so the handler does not update the button after the activity is
		// destroyed.
		handler.removeMessages(0);
		super.onDestroy();
	}

	private MarketAsyncTask<Integer, Void, Boolean> doBind(Integer... params) {
		MarketAsyncTask<Integer, Void, Boolean> task = new MarketAsyncTask<Integer, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Integer... arg0) {
				int code = -1;
				if (isBind) {
					UserInfo userInfo = UserStorage
							.getDefaultUserInfo(PhoneBindActivity.this);
					bindresult = UserUnbundleNet.getUnbundle(
							PhoneBindActivity.this, userInfo, 0, phoneNum,
							codString, codeSession);
					// The bind response uses the same layout as the code response, except that
					// index 1 holds the updated UserInfo.
					if (bindresult != null) {
						code = (Integer) bindresult[0];
						errorMsg = (String) bindresult[2];
					}
				}
				boolean isOk = false;
				if (code == 0) {
					isOk = true;
				}
				return isOk;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (dialog != null) {
					dialog.cancel();
				}
				if (result) {
					// On success the returned user becomes the default, is saved, and is passed to
					// UserManager before the screen closes.
					UserInfo info = (UserInfo) bindresult[1];
					UserStorage.setDefaultUser(PhoneBindActivity.this,
							info.getID());
					UserStorage.saveUserInfo(PhoneBindActivity.this, info);
					UserManager.getInstance(PhoneBindActivity.this)
							.reFreshUserInfo(info);
					PhoneBindActivity.this.finish();
				}
				// The toast appears in both outcomes, showing the server message, the network
				// message or the input error.
				Toast.makeText(PhoneBindActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(PhoneBindActivity.this);
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				// The progress dialog opens before validation, so the input-error path also shows
				// it until onPostExecute cancels it.
				dialog.setMessage("绑定中·······");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				codString = codeet.getText().toString().replaceAll("\\s*", "");
				phoneNum = phoneet.getText().toString().replaceAll("\\s*", "");
				isBind = true;
				errorMsg = getString(AR.string.tost_notnet);
				if (!phoneNum.matches("1\\d{10}")) {
					phoneet.setText("");
					isBind = false;
					errorMsg = getString(AR.string.tost_notphone);
				} else if (codString.equals("")) {
					codeet.setText("");
					isBind = false;
					errorMsg = getString(AR.string.tost_notcode);
					return;
				}
			}

		};
		task.doExecutor(params);
		return task;
	}

	private void popVerifyDialog() {
		// Each call builds a new view and loads a new image, so a retry never reuses the old
		// image.
		verifyView = new ImageVerificationView(this);
		verifyView.getNewImage();
		MarketFloateDialogBuilder builder = new MarketFloateDialogBuilder(this);
		builder.setMessage("请输入图片中的验证码");
		builder.setCenterView(verifyView, null);
		builder.setLeftButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 按钮已关闭对话框
			}
		});
		builder.setRightButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input shows a toast and opens a fresh dialog instead of sending a request.
				if (verifyView.getInputString().equals("")) {
					Toast.makeText(PhoneBindActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					popVerifyDialog();
					return;
				}
				getCode(verifyView.getVerifyId(), verifyView.getInputString());
			}
		});
		// The dialog is kept in a field so a successful code request can close it.
		verifyDialog = builder.crteate();
		builder.show();
	}
}

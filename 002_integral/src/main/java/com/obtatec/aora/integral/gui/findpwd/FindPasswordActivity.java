/*
 * Collects a new password twice and submits it to UserForgetPwdNet along with the code, user id
 * and flag taken from the launching Intent. Submission runs as an async task: onPreExecute shows a
 * blocking progress dialog, validates the input and records the outcome in isForget and errorMsg.
 * doInBackground calls the network only when isForget is still true. onPostExecute closes the
 * dialog, finishes the screen on success and shows errorMsg as a toast in every case. Validation
 * must happen in onPreExecute because the background step reads the fields it sets.
 */
package com.obtatec.aora.integral.gui.findpwd;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import biz.AR;
import biz.AR;
import biz.AR;

import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.net.UserForgetPwdNet;
import com.obtatec.aora.integral.util.MarketAsyncTask;

public class FindPasswordActivity extends MarketBaseActivity {
	private EditText newpwdet, repwdet;

	private String code = "", userId = "";
	private int flag = 1;
	private String password, repassword;
	private Object[] forgetresult;
	private String errorMsg = "";
	private boolean isForget = true;
	private ProgressDialog updateDialog;

	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.findpassword);
		titleBarView.setTitle(getString(AR.string.title_forgetpwd));
		code = getIntent().getStringExtra("CODE");
		userId = getIntent().getStringExtra("USERID");
		// Defaults to 1 when the extra is absent; PhoneFindActivity passes 0.
		flag = getIntent().getIntExtra("FLAG", 1);
		newpwdet = (EditText) findViewById(AR.id.findpwd1);
		repwdet = (EditText) findViewById(AR.id.findpwd2);
	}

	@Override
	protected boolean initData(Integer... params) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doLoadData();
	}

	/**
	 * The View argument is unused; the whole flow runs inside doFrogetPwd.
	 */
	public void resetPassword(final View v) {
		doFrogetPwd();
	}

	private MarketAsyncTask<String, Void, Boolean> doFrogetPwd(String... params) {
		MarketAsyncTask<String, Void, Boolean> loginTask = new MarketAsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				// A false isForget means validation already failed, so no request is sent and the
				// validation message in errorMsg is kept.
				if (isForget) {
					forgetresult = UserForgetPwdNet.getForgetPassword(flag,
							userId, password, code);
					if (forgetresult != null) {
						// Index 0 holds the Boolean outcome and index 2 the message shown to the
						// user; index 1 is not read here.
						boolean success = (Boolean) forgetresult[0];
						errorMsg = (String) forgetresult[2];
						return success;
					}
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (updateDialog != null)
					updateDialog.cancel();
				// The toast still appears after finish() on success, showing the server's message.
				if (result) {
					FindPasswordActivity.this.finish();
				}
				Toast.makeText(FindPasswordActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onPreExecute() {
				updateDialog = new ProgressDialog(FindPasswordActivity.this);
				updateDialog.setIndeterminate(true);
				updateDialog.setCancelable(false);
				updateDialog.setMessage("\u63d0\u4ea4\u4e2d\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
				updateDialog.setCanceledOnTouchOutside(false);
				updateDialog.show();
				// Both are reset on every run, so an earlier failed validation cannot block a new
				// attempt. The no-network text stays in errorMsg if the request returns null.
				isForget = true;
				errorMsg = getString(AR.string.tost_notnet);
				password = newpwdet.getText().toString();
				repassword = repwdet.getText().toString();
				// Both entries must be 6 to 16 ASCII letters or digits. For example, "abc12" has
				// five characters, fails, and clears both fields.
				if (!(password.matches("^[a-z0-9A-Z]{6,16}$") && repassword
						.matches("^[a-z0-9A-Z]{6,16}$"))) {
					newpwdet.setText("");
					repwdet.setText("");
					isForget = false;
					errorMsg = getString(AR.string.tost_notpwd);
					return;
				}
				// A mismatch clears only the confirmation field and keeps the first entry.
				if (!password.equals(repassword)) {
					repwdet.setText("");
					isForget = false;
					errorMsg = getString(AR.string.tost_notnew_new);
					return;
				}
			}

		};
		loginTask.doExecutor(params);
		return loginTask;
	}

	@Override
	protected void refreshView(boolean isSuccess, Integer... params) {

	}
}

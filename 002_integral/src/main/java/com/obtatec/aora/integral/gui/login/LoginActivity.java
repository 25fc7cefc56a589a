package com.obtatec.aora.integral.gui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.aora.base.datacollect.BaseCollectManager;
import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.control.ImageVerifyManager;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.findpwd.ForgetPasswordActivity;
import com.obtatec.aora.integral.gui.findpwd.PhoneFindActivity;
import com.obtatec.aora.integral.gui.register.RegisterActivity;
import com.obtatec.aora.integral.gui.view.ImageVerificationView;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.UserLoginNet;
import com.obtatec.aora.integral.util.AmigoDecodeUtils;
import com.obtatec.aora.integral.util.MarketAsyncTask;

/**
 * 手机号+密码登录；服务器返回1118时需输入图片验证码
 */
public class LoginActivity extends MarketBaseActivity implements OnClickListener {
	private static final String TAG = "LoginActivity";
	public static final String ACTION_LOGIN_SUCCESS = "com.obtatec.aora.integral.gui.login.LOGIN_SUUESS_ACTION";
	private EditText phoneEt, pwdEt;
	private Button loginBtn;
	private TextView registerTv, findPhoneTv, findWebTv;
	private ImageVerificationView verifyView;
	private ImageVerifyManager verifyManager;
	private ProgressDialog dialog;
	private String skip;

	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.integral_login);
		titleBarView.setTitle(getString(AR.string.title_login));
		loadingView.setVisibility(View.GONE);
		phoneEt = (EditText) findViewById(AR.id.login_phone);
		pwdEt = (EditText) findViewById(AR.id.login_pwd);
		loginBtn = (Button) findViewById(AR.id.login_ok);
		registerTv = (TextView) findViewById(AR.id.login_register);
		findPhoneTv = (TextView) findViewById(AR.id.login_find_phone);
		findWebTv = (TextView) findViewById(AR.id.login_find_web);
		verifyView = (ImageVerificationView) findViewById(AR.id.verify_view);
		verifyManager = new ImageVerifyManager(verifyView);
		verifyView.setVisibility(View.GONE);
		Intent intent = getIntent();
		skip = intent.getStringExtra("SKIP");
		findViewById(AR.id.login_tips).setVisibility(
				intent.getBooleanExtra("isShowText", true) ? View.VISIBLE : View.GONE);
		DataCollectInfo info = BaseCollectManager.getCollectInfo(this);
		if (info != null) {
			BaseCollectManager.addRecord(info);
		}
		loginBtn.setOnClickListener(this);
		registerTv.setOnClickListener(this);
		findPhoneTv.setOnClickListener(this);
		findWebTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == loginBtn) {
			String phone = phoneEt.getText().toString().replaceAll("\\s*", "");
			String pwd = pwdEt.getText().toString();
			if (phone.equals("") || pwd.equals("")) {
				Toast.makeText(this, getString(AR.string.login_empty), Toast.LENGTH_SHORT).show();
				return;
			}
			if (verifyView.getVisibility() == View.VISIBLE && verifyManager.getInputString().equals("")) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (verifyView.getVisibility() == View.VISIBLE && verifyManager.getVerifyId().equals("")) {
				Toast.makeText(this, "验证码还未获取完成", Toast.LENGTH_SHORT).show();
				return;
			}
			UserInfo info = new UserInfo();
			info.setUSER_TYPE_FLAG(0);
			info.setUSER_NAME(phone);
			info.setUSER_PASSWORD(AmigoDecodeUtils.getAmigoPassWordSha1Hex(pwd));
			new LoginTask(info).doExecutor(verifyManager.getVerifyId(), verifyManager.getInputString());
		} else if (v == registerTv) {
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
		} else if (v == findPhoneTv) {
			startActivity(new Intent(this, PhoneFindActivity.class));
		} else if (v == findWebTv) {
			startActivity(new Intent(this, ForgetPasswordActivity.class));
		}
	}

	private class LoginTask extends MarketAsyncTask<String, Void, Object[]> {
		private UserInfo info;

		LoginTask(UserInfo info) {
			this.info = info;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(LoginActivity.this);
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.setMessage("登录中·····");
			dialog.show();
		}

		@Override
		protected Object[] doInBackground(String... params) {
			return UserLoginNet.getLogin(LoginActivity.this, info, "0", params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Object[] result) {
			if (dialog != null) {
				dialog.cancel();
			}
			if (result == null) {
				Toast.makeText(LoginActivity.this, getString(AR.string.tost_notnet), Toast.LENGTH_SHORT).show();
				return;
			}
			int code = (Integer) result[0];
			if (code == 0) {
				UserInfo user = (UserInfo) result[1];
				BaseCollectManager.setuId(user.getID() + "");
				UserStorage.saveUserInfo(LoginActivity.this, user);
				UserStorage.setDefaultUser(LoginActivity.this, user.getID());
				UserManager.getInstance(LoginActivity.this).reFreshUserInfo(user);
				sendBroadcast(new Intent(ACTION_LOGIN_SUCCESS));
				DLog.d(TAG, "登录成功 " + user.getUSER_NAME());
				if ("FREE_CALL".equals(skip)) {
					// 免费电话：未绑定号码先去绑定
					Intent intent = new Intent();
					String free = user.getFreePhone();
					intent.setClassName(LoginActivity.this, free == null || free.equals("")
							? "com.obtatec.aora.market.gui.call.BoundPhoneActivity"
							: "com.obtatec.aora.market.gui.call.FreePhoneActivity");
					startActivity(intent);
				}
				finish();
			} else if (code == 1118) {
				verifyManager.showVerifyView();
				Toast.makeText(LoginActivity.this, (String) result[2], Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LoginActivity.this, (String) result[2], Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected boolean initData(Integer... params) {
		return false;
	}

	@Override
	protected void refreshView(boolean result, Integer... params) {
	}

	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}

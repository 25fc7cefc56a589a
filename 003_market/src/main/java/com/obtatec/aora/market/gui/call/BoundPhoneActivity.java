/*
 * Binds a phone number to the stored default user in two steps: requesting a voice verification
 * code, then submitting the number with that code. Both buttons validate the input and call
 * doLoadData with DO_VERIFY or DO_BOUND, and initData and refreshView each switch on that code in
 * params[0]. initData calls the network layer and sets errorStr and info, which refreshView then
 * uses. The verify step runs a 60-second countdown on its button through the handler, and a
 * successful bind saves the user and moves on to FreePhoneActivity.
 */
package com.obtatec.aora.market.gui.call;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.net.BoundNet;
import com.obtatec.aora.market.net.BoundVerifyNet;

public class BoundPhoneActivity extends MarketBaseActivity {
	private static final int DO_VERIFY = 1;
	private static final int DO_BOUND = 2;
	private Button verifybtn, submitbtn;
	private EditText phoneet, verifyet;
	private String errorStr = "";
	private String phonenum = "", vcode = "";
	private static int GTE_CODE;
	private UserInfo info = null;
	private Dialog dialog;
	/**
	 * Seconds left before the verify button is enabled again; it goes back to 60 whenever a
	 * countdown ends or restarts.
	 */
	private int time = 60;
	// Counts down once per second on the verify button until it can be pressed again
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				time--;
				// The first tick comes straight from the click and takes 60 down to 59 ("59S"), so
				// the button is enabled again at the sixtieth tick, about 59 seconds later.
				if (time <= 0) {
					time = 60;
					verifybtn.setEnabled(true);
					verifybtn.setText("获取语音验证码");
					verifybtn
							.setBackgroundResource(AR.drawable.btn_green_bg);
				} else {
					verifybtn.setText(time + "S");
					verifybtn.setEnabled(false);
					verifybtn
							.setBackgroundResource(AR.drawable.download_3_up);
					handler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Drops pending ticks so the countdown does not keep posting to the button after the
		// activity is destroyed.
		handler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.bound_phone_layout);
		loadingView.setVisibility(View.GONE);
		titleBarView.setRightViewVisibility();
		titleBarView.setTitle("首次绑定号码");
		errorStr = getResources().getString(AR.string.network_error);
		info = UserStorage.getDefaultUserInfo(this);
		phoneet = (EditText) findViewById(AR.id.bound_num);
		verifyet = (EditText) findViewById(AR.id.bound_verify);
		verifybtn = (Button) findViewById(AR.id.bound_verify_btn);
		submitbtn = (Button) findViewById(AR.id.bound_submit);

		verifybtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes all whitespace, then requires a 1 and ten more digits, so "138 0000
				// 0000" becomes 13800000000 and passes.
				phonenum = phoneet.getText().toString().replaceAll("\\s*", "");
				if (!phonenum.matches("1\\d{10}")) {
					errorStr = "请输入正确的11位手机号";
					showErrorHint(errorStr);
					return;
				}
				time = 60;
				Message msg = new Message();
				msg.what = 0;
				// Removing queued ticks first keeps repeated clicks from running two countdown
				// chains, which would count down twice as fast.
				handler.removeMessages(0);
				handler.sendMessage(msg);
				doLoadData(DO_VERIFY);
			}
		});

		submitbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phonenum = phoneet.getText().toString().replaceAll("\\s*", "");
				if (!phonenum.matches("1\\d{10}")) {
					errorStr = "请输入正确的11位手机号";
					showErrorHint(errorStr);
					return;
				}
				vcode = verifyet.getText().toString().replaceAll("\\s*", "");
				if (vcode.equals("")) {
					errorStr = "请输入验证码";
					showErrorHint(errorStr);
					return;
				}
				dialog = new Dialog(BoundPhoneActivity.this,AR.style.Theme_Dialog);
				View content = View.inflate(BoundPhoneActivity.this, AR.layout.loging_dialog, null);
				((TextView)content.findViewById(AR.id.tv)).setText("绑定中。。。。");
			    dialog.setContentView(content);
			    dialog.setCancelable(false);
			    dialog.setCanceledOnTouchOutside(false);
			    dialog.show();
				doLoadData(DO_BOUND);
			}
		});

	}

	@Override
	protected boolean initData(Integer... params) {
		boolean isSuccess = true;
		Object[] os;
		// Defaults to the network error text, so a null or empty response reports that text.
		errorStr = getResources().getString(AR.string.network_error);
		switch (params[0]) {
		case DO_VERIFY:
			os = BoundVerifyNet.getVerify(phonenum, info);
			if (os == null || os.length == 0) {
				isSuccess = false;
				break;
			}
			// On success os[1] replaces the user object that a later bind sends; os[2] is the
			// message shown if the request fails.
			if (((Boolean) os[0])) {
				isSuccess = true;
				info = (UserInfo) os[1];
			} else {
				isSuccess = false;
			}
			errorStr = (String) os[2];
			break;
		case DO_BOUND:
			// Response layout: os[0] success flag, os[1] message, os[2] free-call minutes.
			os = BoundNet.getBound(phonenum, vcode, info);
			if (os == null || os.length == 0) {
				isSuccess = false;
				break;
			}
			if (((Boolean) os[0])) {
				isSuccess = true;
				// The free-call minutes are only stored on the in-memory user here; refreshView
				// saves them.
				info.setFreeCallTime((Integer) os[2]);
			} else {
				isSuccess = false;
			}
			errorStr = (String) os[1];
			break;
		}

		return isSuccess;
	}

	@Override
	protected void refreshView(boolean isSuccess, Integer... params) {
		switch (params[0]) {
		case DO_VERIFY:
			if (!isSuccess) {
				// With time at 0 the next tick takes it to -1, so the handler resets it to 60 and
				// enables the button at once.
				time = 0;
				Message msg = new Message();
				msg.what = 0;
				handler.removeMessages(0);
				handler.sendMessage(msg);
				showErrorHint(errorStr);
			}
			break;
		case DO_BOUND:
			// On success the number is set on the user, which is made the default and saved before
			// FreePhoneActivity opens. The message toast and the dialog cancel run in both cases.
			if (isSuccess) {
				info.setFreePhone(phonenum);
				UserStorage.setDefaultUser(this, info.getID());
				UserStorage.saveUserInfo(this, info);
				startActivity(new Intent(this, FreePhoneActivity.class));
				finish();
			}
			showErrorHint(errorStr);
			if(dialog!=null){
				dialog.cancel();
			}
			break;
		}
	}

	private void showErrorHint(String errorStr) {
		Toast.makeText(this, errorStr, Toast.LENGTH_LONG).show();
	}

}

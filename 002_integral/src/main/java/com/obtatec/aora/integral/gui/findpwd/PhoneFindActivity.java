/*
 * Phone-based password recovery. The user requests an SMS code for an 11-digit number, types it,
 * and on a match is sent to FindPasswordActivity with the code, the number as USERID and FLAG 0.
 * getCode runs an async task: onPreExecute validates the number and starts a 60-second countdown
 * on the handler. doInBackground calls UserCodeNet.getCode with type 2 only if validation passed,
 * and onPostExecute stores the returned code or shows the error. The entered code is compared
 * locally with the stored one, so confirming fails until a request has succeeded. The register
 * link switches to RegisterActivity.
 */
package com.obtatec.aora.integral.gui.findpwd;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;
import biz.AR;
import biz.AR;
import biz.AR;

import com.obtatec.aora.integral.gui.register.RegisterActivity;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.net.UserCodeNet;
import com.obtatec.aora.integral.util.MarketAsyncTask;

public class PhoneFindActivity extends MarketBaseActivity implements
		View.OnClickListener {
	private EditText phoneet = null, codeet = null;
	private Button codebtn = null, findbtn = null;
	private TextView register = null;
	/**
	 * Message what value marking a countdown tick.
	 */
	private static int GTE_CODE = 0;
	private Object[] coderesult;
	/**
	 * Seconds left on the resend button; 60 when idle.
	 */
	private int time = 60;
	private String code = "", errorMsg = "", phoneNum;
	private boolean isFind = true;

	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.find_phone);
		titleBarView.setTitle(getString(AR.string.title_forgetpwd));
		phoneet = (EditText) findViewById(AR.id.find_phone);
		codeet = (EditText) findViewById(AR.id.find_phone_code_et1);
		codebtn = (Button) findViewById(AR.id.find_phone_code_btn);
		findbtn = (Button) findViewById(AR.id.findphoneok);
		register = (TextView) findViewById(AR.id.find_phone_register);
		codebtn.setOnClickListener(this);
		findbtn.setOnClickListener(this);
		register.setOnClickListener(this);
		doLoadData();
	}

	@Override
	protected boolean initData(Integer... params) {
		return false;
	}

	@Override
	protected void refreshView(boolean isSuccess, Integer... params) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AR.id.find_phone_code_btn) {
			getCode();
		} else if (v.getId() == AR.id.findphoneok) {
			// "\\s*" strips all whitespace, so "138 0013 8000" becomes "13800138000" before
			// validation.
			String inputcode = codeet.getText().toString().replaceAll("\\s*",
					"");
			phoneNum = phoneet.getText().toString().replaceAll("\\s*", "");
			// matches needs the whole string to fit: a 1 followed by exactly ten digits, eleven
			// digits in all.
			if (!phoneNum.matches("1\\d{10}")) {
				phoneet.setText("");
				errorMsg = getResources().getString(AR.string.tost_notphone);
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			// The empty check matters because code starts as "", so an empty entry would otherwise
			// equal it before any code was received.
			if (inputcode.equals("") || !inputcode.equals(code)) {
				errorMsg = getResources().getString(AR.string.tost_notcode);
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, FindPasswordActivity.class);
			intent.putExtra("CODE", code);
			intent.putExtra("USERID", phoneNum);
			intent.putExtra("FLAG", 0);
			startActivity(intent);
			finish();
		} else if (v.getId() == AR.id.find_phone_register) {
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
		}
	}

	// Counts down the resend button once per second
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == GTE_CODE) {
				// Each tick subtracts one and reschedules itself after 1000 ms: 60 shows 59S, then
				// 58S, and so on. When time reaches 0, the button is restored, time returns to 60
				// and no further tick is posted.
				time = time - 1;
				if (time <= 0) {
					time = 60;
					codebtn.setBackgroundResource(AR.drawable.code_btn_bg);
					codebtn.setClickable(true);
					codebtn.setText("获取验证码");
				} else {
					codebtn.setText(time + "S");
					codebtn.setClickable(false);
					codebtn.setBackgroundResource(AR.drawable.phone_codeing);
					handler.sendEmptyMessageDelayed(GTE_CODE, 1000);
				}
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Dropping pending ticks stops delayed messages from touching the button after the
		// activity is destroyed.
		handler.removeMessages(GTE_CODE);
		super.onDestroy();
	}

	private MarketAsyncTask<Integer, Void, Boolean> getCode(Integer... params) {
		MarketAsyncTask<Integer, Void, Boolean> getTask = new MarketAsyncTask<Integer, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Integer... params) {
				if (isFind) {
					coderesult = UserCodeNet.getCode(2, phoneNum);
					if (coderesult != null) {
						// Index 0 holds the Boolean outcome, index 1 the code read in
						// onPostExecute, and index 2 the message.
						boolean success = (Boolean) coderesult[0];
						errorMsg = (String) coderesult[2];
						return success;
					}
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					code = (String) coderesult[1];
				} else {
					// With time at 0, the next tick computes -1 and takes the reset branch,
					// re-enabling the button early.
					time = 0;
					Toast.makeText(PhoneFindActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				phoneNum = phoneet.getText().toString().replaceAll("\\s*", "");
				isFind = true;
				errorMsg = getResources().getString(AR.string.tost_notnet);
				// An invalid number clears the field and skips the request. The countdown never
				// starts, and onPostExecute toasts this message because doInBackground returns
				// false.
				if (!phoneNum.matches("1\\d{10}")) {
					phoneet.setText("");
					isFind = false;
					errorMsg = getResources()
							.getString(AR.string.tost_notphone);
				}
				// The first tick is sent immediately, so the button drops to 59S at once and is
				// locked while the request runs.
				if (isFind == true) {
					codebtn.setClickable(false);
					time = 60;
					Message msg = new Message();
					msg.what = GTE_CODE;
					handler.sendMessage(msg);
				}
			}

		};
		getTask.doExecutor(params);
		return getTask;
	}

}

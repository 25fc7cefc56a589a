/*
 * First step of changing the bound phone number. It shows the stored user's current phone and asks
 * for the current password. Clicking next with a non-empty entry shows a non-cancellable progress
 * dialog and calls doLoadData. initData checks the password with UserCodeNet.getCheckPwd using its
 * SHA-1 hex form, and refreshView closes the dialog. On success, UnbundleActivity starts with the
 * hashed password under KEY_PASSWORD and this screen finishes; otherwise the error text is
 * toasted.
 */
package com.obtatec.aora.integral.gui.findpwd;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;
import biz.AR;
import biz.AR;

import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.person.UnbundleActivity;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.UserCodeNet;
import com.obtatec.aora.integral.util.AmigoDecodeUtils;

public class ModifyPhoneFirstStep extends MarketBaseActivity {
	public static final String KEY_PASSWORD = "password";
	TextView currPhone;
	EditText input;
	Button nextBtn;
	private String psw = "";
	private Object[] result = null;
	private String error = "";
	TextView erroTv;
	private Dialog dialog = null;

	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.modify_phone_1);
		titleBarView.setTitle("修改手机号");
		currPhone = (TextView) findViewById(AR.id.curr_phone_tv);
		input = (EditText) findViewById(AR.id.unbundle_num);
		nextBtn = (Button) findViewById(AR.id.unbundle_ok);
		erroTv = (TextView) findViewById(AR.id.erro_tips1);
		erroTv.setVisibility(View.GONE);
		UserInfo userInfo = UserStorage.getDefaultUserInfo(this);
		currPhone.setText(userInfo.getPHONE());
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				psw = input.getEditableText().toString();
				// Only a fully empty entry is rejected; whitespace is not trimmed, so "  " goes on
				// to verification.
				if (psw.equals("")) {
					erroTv.setVisibility(View.VISIBLE);
					erroTv.setText("*请输入当前密码");
				} else {
					// Any earlier dialog is cancelled first, so repeated clicks replace the dialog
					// instead of stacking a new one.
					if (dialog != null) {
						dialog.cancel();
					}
					dialog = new Dialog(ModifyPhoneFirstStep.this,
							AR.style.Theme_Dialog);
					View view = View.inflate(ModifyPhoneFirstStep.this,
							AR.layout.loging_dialog, null);
					TextView textView = (TextView) view.findViewById(AR.id.tv);
					textView.setText("密码验证中。。。。");
					dialog.setContentView(view);
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					doLoadData();
				}
			}
		});

	}

	@Override
	protected boolean initData(Integer... params) {
		UserInfo userInfo = UserStorage.getDefaultUserInfo(this);
		// This default message is kept when the request returns null.
		error = "网络错误";
		result = UserCodeNet.getCheckPwd(this, userInfo,
				AmigoDecodeUtils.getAmigoPassWordSha1Hex(psw));
		if (result != null) {
			// result[1] is the message and is kept whether or not the check passed; result[0] is
			// an Integer where 0 means the password matched.
			error = (String) result[1];
			if ((Integer) result[0] == 0) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	protected void refreshView(boolean isSuccess, Integer... params) {
		if (dialog != null) {
			dialog.cancel();
		}
		if (isSuccess) {
			Intent intent = new Intent(this, UnbundleActivity.class);
			intent.putExtra(KEY_PASSWORD,
					AmigoDecodeUtils.getAmigoPassWordSha1Hex(psw));
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing loads until the user submits, so the base loading view is hidden at start.
		loadingView.setVisibility(View.GONE);
	}
}

/*
 * Changes the signed-in user's password. The submit handler first checks the image verification
 * state, then doUpdatePwd checks the three password fields locally before a background task sends
 * the old and new passwords with the verify id and input. On success the returned user is saved
 * and the activity finishes; one reply code reveals the image verification view instead, and other
 * codes show the server message as a toast. The forgot-password link opens a reset page through a
 * VIEW intent.
 */
package com.obtatec.aora.integral.gui.person;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.obtatec.aora.integral.control.ImageVerifyManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.view.ImageVerificationView;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.UserUpdatePwdNet;
import com.obtatec.aora.integral.util.MarketAsyncTask;
import com.obtatec.aora.integral.util.PortraitUtil;

/**
 * 修改密码界面
 *
 */
public class UpdatePasswordActivity extends MarketBaseActivity {
	private Button doupdatebtn;
	private EditText oldPwdet;
	private EditText newPwdet1;
	private EditText newPwdet2;
	private TextView forgettv;
	private String errorMsg = "";
	private String oldPwd,newPwd;
    /**
     * Written on the background thread and returned as the task result: element 0 is the result
     * code, 1 the updated UserInfo, 2 the message.
     */
    private Object[] updateresult;
    /**
     * Set to true in onPreExecute and checked in doInBackground before the request is sent.
     */
    private boolean isUpadte=true;
    private ProgressDialog updateDialog;
    private ImageVerificationView verifyView;
	private ImageVerifyManager verifyManager;
	
	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.updatepwd);
		titleBarView.setTitle(getString(AR.string.title_updatepwd));
		oldPwdet = (EditText) findViewById(AR.id.update_pwd_old);
		newPwdet1 = (EditText) findViewById(AR.id.update_pwd_new1);
		newPwdet2 = (EditText) findViewById(AR.id.update_pwd_new2);
		forgettv = (TextView) findViewById(AR.id.update_pwd_forget);
		doupdatebtn = (Button) findViewById(AR.id.updatepwdok);
		verifyView = (ImageVerificationView) findViewById(AR.id.verify_view);
		verifyManager=new ImageVerifyManager(verifyView);

		// Underlines the link text by setting the paint flag directly.
		forgettv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgettv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("https://account.example/gsp/reset/start#");
				intent.setData(content_url);
				startActivity(intent);
			}
		});

		doupdatebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A visibility of 0 is View.VISIBLE, so the image check is only enforced once the
				// verify view has been shown.
				if(verifyView.getVisibility()==0&&verifyManager.getInputString().equals("")){
					Toast.makeText(UpdatePasswordActivity.this,"验证码不能为空",Toast.LENGTH_SHORT).show();
					return;
				}
				if(verifyView.getVisibility()==0&&verifyManager.getVerifyId().equals("")){
					Toast.makeText(UpdatePasswordActivity.this,"验证码还未获取完成",Toast.LENGTH_SHORT).show();
					return;
				}
				doUpdatePwd(verifyManager.getVerifyId(),verifyManager.getInputString());

			}

		});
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

	@Override
	protected void refreshView(boolean isSucess, Integer... params) {

	}

	private MarketAsyncTask<String, Void, Object[]> doUpdatePwd(final String codeVierfy,final String inpuString) {
        oldPwd = oldPwdet.getText().toString();
		newPwd = newPwdet1.getText().toString();
		String newPwdString = newPwdet2.getText().toString();
		// PortraitUtil.isSuccessPwd judges the format; on failure the old and the first new field
		// are cleared, but the confirmation field keeps its text.
		if(!PortraitUtil.isSuccessPwd(oldPwd)||!PortraitUtil.isSuccessPwd(newPwd)){
			oldPwdet.setText("");
			newPwdet1.setText("");
			isUpadte=false;
			errorMsg="请输入4-16位字母/数字/字符为登录密码";
			Toast.makeText(this,errorMsg , Toast.LENGTH_LONG).show();
			return null;
		}
		
		// A mismatch leaves all three fields as typed so the user can correct them.
		if(!newPwd.equals(newPwdString)){
			 errorMsg="新密码两次输入不一致";
			 Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			return null;
		}
		// Only the new fields are cleared here, keeping the old password the user already entered.
		if(oldPwd.equals(newPwd)){
			newPwdet1.setText("");
			newPwdet2.setText("");
			errorMsg="新密码不能与旧密码一致，请重新输入新密码";
			Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			return null;
		}
		
		MarketAsyncTask<String, Void, Object[]>  asynTask = new MarketAsyncTask<String, Void, Object[]>() {

			@Override
			protected Object[] doInBackground(String... params) {
				if(isUpadte){
					UserInfo sourceUser=UserStorage.getDefaultUserInfo(UpdatePasswordActivity.this);
					updateresult = UserUpdatePwdNet.getUpdatePassword(UpdatePasswordActivity.this, sourceUser, oldPwd, newPwd,params[0],params[1]);
				}
				// The field itself is returned, so result and updateresult refer to the same array
				// in onPostExecute.
				return updateresult;
			}
			@Override
			protected void onPostExecute(Object[] result) {
				if (updateDialog!=null) {
					updateDialog.cancel();
				}
				// With no response, the message is stored and shown.
				if (result == null) {
					errorMsg = getString(AR.string.tost_notnet);
					Toast.makeText(UpdatePasswordActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				int resultCode = (Integer) result[0];
				errorMsg = (String) result[2];
				if (resultCode == 0) { 
					// Reads the same array as result, taking the updated user from element 1.
					UserInfo newUser=(UserInfo) updateresult[1];
					UserStorage.saveUserInfo(UpdatePasswordActivity.this, newUser);
					UpdatePasswordActivity.this.finish();
				}else if(resultCode==1118){
					// This code reveals the verify view, so the next submit carries its id and
					// input.
					popVerifyDialog();
			    }else{
			    	Toast.makeText(UpdatePasswordActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			    }
			}

			@Override
			protected void onPreExecute() {
				updateDialog = new ProgressDialog(UpdatePasswordActivity.this);
				updateDialog.setIndeterminate(true);
				updateDialog.setCancelable(false);
				updateDialog.setMessage("修改中·······");
				updateDialog.setCanceledOnTouchOutside(false);
				updateDialog.show();
				isUpadte=true;
				// Default message shown if the request yields no result.
				errorMsg = getString(AR.string.tost_notnet);
			}

		};
		// The verify id and input arrive in doInBackground as params[0] and params[1].
		asynTask.doExecutor(codeVierfy,inpuString);
		return asynTask;
	}
 private void popVerifyDialog(){
	 verifyManager.showVerifyView();
	}
}

/*
 * Runs phone-number registration: it checks the phone, password and SMS code fields, requests an
 * SMS code, and submits the registration in background tasks. getCode starts a 60-second countdown
 * on the code button through the Handler. Its result's session string is kept in codeSession,
 * which doRegister later sends with the form. Either task can get result 1118. That shows the
 * image verification view, tagged with the action it guards, and onClick then checks that view's
 * id and input before retrying. A successful registration saves the user, broadcasts a login
 * action and opens PerfectionActivity.
 */
package com.obtatec.aora.integral.gui.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.obtatec.aora.integral.control.ImageVerifyManager;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.login.LoginActivity;
import com.obtatec.aora.integral.gui.view.ImageVerificationView;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.UserCodeNet;
import com.obtatec.aora.integral.net.UserRegisterNet;
import com.obtatec.aora.integral.util.AmigoDecodeUtils;
import com.obtatec.aora.integral.util.MarketAsyncTask;
import com.obtatec.aora.integral.util.PortraitUtil;

public class  PhoneRegisterFragment extends Fragment implements OnClickListener{
	private View baseview = null;
	private EditText phoneet = null;
	private EditText passwordet = null;
	private EditText codeet = null;
	private Button codebtn = null;
	private Button registerbtn = null;
	private TextView login = null;
	
	private String phone;
	private String pwd;
	private String codeString;
	private String codeSession = "";
	private String errorMsg = "";
	
	private Object[] registerresult;
	private Object[] coderesult;
	private String phoneNum;
	private ProgressDialog dialog = null;
	private TextView erroTip1;
	private int time = 60;
	private boolean isRegister = true;
	private ImageVerificationView verifyView;
	private ImageVerifyManager verifyManager;
	private static int GTE_CODE;
	// Counts down the resend button once per second
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				time--;
				if (time <= 0) {
					time = 60;
					codebtn.setEnabled(true);
					codebtn.setText("获取验证码");
				}else {
					codebtn.setText(time + "S");
					codebtn.setEnabled(false);
					handler.sendEmptyMessageDelayed(0, 1000);
				}
				
			}
		};
	};
	
	@Override
	public void onDestroy() {
		// Drops pending ticks so the countdown loop stops posting to codebtn once the fragment is
		// gone.
		handler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container, no view is built and every view field stays null.
		if(container == null){
			return null;
		}
		baseview = inflater.inflate(AR.layout.register_phone, null);
		phoneet = (EditText) baseview.findViewById(AR.id.register_name1);
		passwordet = (EditText) baseview.findViewById(AR.id.register_pwd1);
		codeet = (EditText) baseview.findViewById(AR.id.register_code_et);
		codebtn = (Button) baseview.findViewById(AR.id.register_code_btn);
		registerbtn = (Button) baseview.findViewById(AR.id.registerok1);
		login = (TextView)baseview.findViewById(AR.id.register_login1);
		erroTip1 = (TextView)baseview.findViewById(AR.id.erro_tips1);
		verifyView = (ImageVerificationView)baseview.findViewById(AR.id.verify_view);
		verifyManager = new ImageVerifyManager(verifyView);
		 codebtn.setOnClickListener(this);
		 registerbtn.setOnClickListener(this);
		 login.setOnClickListener(this);
		return baseview;
	
	}
	
	/**
	 * The tag records which action the image check guards: true means the code request and false
	 * means registration. onClick enforces the checks only for the matching button.
	 */
	private void popVerifyDialog(boolean isForCode){
		verifyManager.showVerifyView();
		verifyView.setTag(isForCode);
	}
	
	/**
	 * The tip is hidden first and shown again only for a positive flag with non-null text, so flag
	 * 0 just clears it.
	 */
	private void setErroText(int flag,String text){
		erroTip1.setVisibility(View.GONE);
		if(flag>0&&text!=null){
			erroTip1.setVisibility(View.VISIBLE);
			erroTip1.setText(text);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == AR.id.register_code_btn){
			// The tag is read only while the verify view is visible. Otherwise the manager's id
			// and input are passed on unchecked.
			if(verifyView.getVisibility() ==View.VISIBLE&&(Boolean) verifyView.getTag()&&verifyManager.getInputString().equals("")){
				Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(verifyView.getVisibility() ==View.VISIBLE&&(Boolean) verifyView.getTag()&&verifyManager.getVerifyId().equals("")){
				Toast.makeText(getActivity(), "验证码还未获取完成", Toast.LENGTH_SHORT).show();
				return;
			}
			getCode(verifyManager.getVerifyId(),verifyManager.getInputString());
		}else if(v.getId() == AR.id.registerok1){
			// Same two checks as for the code button, but they apply when the view guards
			// registration (tag false).
			if(verifyView.getVisibility()==View.VISIBLE&&!(Boolean) verifyView.getTag()&&verifyManager.getInputString().equals("")){
				Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(verifyView.getVisibility()==View.VISIBLE&&!(Boolean) verifyView.getTag()&&verifyManager.getVerifyId().equals("")){
				Toast.makeText(getActivity(), "验证码还未获取完成", Toast.LENGTH_SHORT).show();
				return;
			}
			doRegister(verifyManager.getVerifyId(),verifyManager.getInputString());
		}else if(v.getId() == AR.id.register_login1){
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
		
	}
	public void onPerfection(View v){
		Intent intent = new Intent(getActivity(), PerfectionActivity.class);
		startActivity(intent);

	}
	
	/**
	 * If any check fails, it returns null and starts no task. For example, "13800000000" passes
	 * the phone check because it is 1 followed by ten digits. The verify id and input reach the
	 * task as arg0[0] and arg0[1].
	 */
	private MarketAsyncTask<String,Void,Integer> doRegister(final String id,final String number){
		phone = phoneet.getText().toString();
		pwd = passwordet.getText().toString();
		codeString = codeet.getText().toString();
		if (!phone.matches("1\\d{10}")) {
			errorMsg = "请输入正确的11位手机号。";
			setErroText(1, errorMsg);
			return null;
		}
		if (!PortraitUtil.isSuccessPwd(pwd)) {
			errorMsg = "请输入4-16位字母/数字/字符为登录密码";
			setErroText(2, errorMsg);
			return null;
		}
		if (codeString.equals("")) {
			errorMsg = "请输入验证码。";
			setErroText(3, errorMsg);
			return null;
		}
		MarketAsyncTask<String,Void,Integer> doTask = new MarketAsyncTask<String,Void,Integer>() {
			
			@Override
			protected Integer doInBackground(String... arg0) {
				// Stays -1 when the request returns null. onPostExecute then toasts errorMsg,
				// which onPreExecute preset to the network-error string.
				int result = -1;
				if (isRegister) {
					UserInfo userInfo = UserStorage.getDefaultUserInfo(getActivity());
					userInfo.setUSER_PASSWORD(AmigoDecodeUtils.getAmigoPassWordSha1Hex(pwd));
					// The password is sent as the SHA-1 hex from AmigoDecodeUtils. codeSession
					// comes from the last getCode that returned 0.
					registerresult = UserRegisterNet.getRegister(getActivity(),0, phone, userInfo,codeString, codeSession, arg0[0], arg0[1]);
					if (registerresult != null) {
						result = (Integer) registerresult[0];
						errorMsg = (String) registerresult[2];
					}
				}
				return result;
			}
			@Override
			protected void onPostExecute(Integer result) {
				if (dialog != null) {
					dialog.cancel();
				}
				// On 0, registerresult[1] holds the new UserInfo. It is stored as the default user
				// and pushed to UserManager before the activity moves on.
				if(result == 0){
					UserInfo user = (UserInfo) registerresult[1];
					UserStorage.setDefaultUser(getActivity(), user.getID());
					UserStorage.saveUserInfo(getActivity(), user);
					UserManager.getInstance(getActivity()).reFreshUserInfo(user);
					final String ACTION_LOGIN_SUCCESS = "com.obtatec.aora.integral.gui.login.LOGIN_SUUESS_ACTION";
					Intent broadcastReceierIntent = new Intent(ACTION_LOGIN_SUCCESS);
					getActivity().sendBroadcast(broadcastReceierIntent);
					Intent intent = new Intent(getActivity(), PerfectionActivity.class);
					startActivity(intent);
					getActivity().finish();
				}else if(result == 1118){
                   errorMsg = "请输入新的短信验证码";
                   popVerifyDialog(false);
				   setErroText(3, errorMsg);
				   codeet.setText("");
			    } else  if (result==1100) {				
					setErroText(1, "该账号已被注册");
				} else if(result == 1101){
					setErroText(3, errorMsg);
					codeet.setText("");
					codeet.requestFocus();
					time = 0;
					Message msg = new Message();
					msg.what = 0;
					handler.removeMessages(0);
					handler.sendMessage(msg);
				} else {
					Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
				}
				
			}
			@Override
			protected void onPreExecute() {
				if ((dialog != null) && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = new ProgressDialog(getActivity());
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.setMessage("注册中·····");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				// Presets errorMsg so that a failure without a server message still has text to
				// show.
				errorMsg = getActivity().getResources().getString(AR.string.tost_notnet);
				setErroText(0, null);
				isRegister = true;
				
			}
		};
		doTask.doExecutor(id,number);
		return doTask;
	}
	private MarketAsyncTask<String,Void,Integer> getCode(final String id,final String number){
		// Whitespace is stripped before the check, so "138 0000 0000" passes. onPreExecute reads
		// the same cleaned value into phoneNum for the request.
		if (!phoneet.getText().toString().replaceAll("\\s*","").matches("1\\d{10}")) {
			errorMsg = "请输入正确的11位手机号";
			setErroText(1, errorMsg);
			return null;
		}
		MarketAsyncTask<String,Void,Integer> doTask = new MarketAsyncTask<String,Void,Integer>() {
			@Override
			protected Integer doInBackground(String... ids) {
				int result = -1;
				if (isRegister) {
					coderesult = UserCodeNet.getCodeReturnResultCode(getActivity(),1, phoneNum, ids[0], ids[1]);
					if (coderesult != null) {
						result = (Integer) coderesult[0];
						errorMsg = (String) coderesult[2];
					}
				}
				return result;
			}
			@Override
			protected void onPostExecute(Integer result) {
				// For codes other than 0 and 1118, the parsed value chooses which error flag (1 to
				// 3) to show. Any other value toasts the message instead.
				int i = AmigoDecodeUtils.parseResultCode(result);
				switch (result) {
				case 0:
						// Kept for doRegister, which sends it with the registration.
						codeSession = (String) coderesult[1];						
					break;
				case 1118:
					popVerifyDialog(true);
					break;
				default:
					if(i==1){
						setErroText(1, errorMsg);
					}else if(i==2){
						setErroText(2, errorMsg);
					}else if(i==3){
						setErroText(3, errorMsg);
					}else{
						time = 0;
						Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
					}
					break;
					
				}
				// Any non-zero result, 1118 included, stops the countdown that onPreExecute
				// started.
				if (result != 0) {
					time = 0;
					Message msg = new Message();
					msg.what = 0;
					handler.removeMessages(0);
					handler.sendMessage(msg);
				}
				
			}
			@Override
			protected void onPreExecute() {
				phoneNum = phoneet.getText().toString().replaceAll("\\s*","");
				// Cleared before each request, so a failed request does not leave an older session
				// for doRegister.
				codeSession = "";
				setErroText(0, null);
				isRegister = true;
				
				errorMsg = getActivity().getResources().getString(AR.string.tost_notnet);
				// isRegister was just set to true, so the countdown always restarts. time is set
				// to 60, and the immediate tick shows "59S".
				if (isRegister) {
					time = 60;
					Message msg = new Message();
					msg.what = 0;
					handler.removeMessages(0);					
					handler.sendMessage(msg);
				}
				
			}
		};
		doTask.doExecutor(id,number);
		return doTask;
	}
}

/*
 * Lets the signed-in user change the bound phone number in two steps: request an SMS code for a
 * new number, then submit the number, the code and the session value returned with it. getCode
 * checks the number and runs a background request; a successful reply stores codeSession, which
 * commit requires before modifyPhone runs. While a code request starts, the handler runs a
 * 60-second countdown on the code button, and resetCodeBtn stops it. A particular reply code
 * reveals the image verification view, whose id and input go with the next code request. After a
 * successful change, the returned user becomes the default, is saved and is pushed to UserManager,
 * and the activity closes.
 */
package com.obtatec.aora.integral.gui.person;

import android.app.Dialog;
import android.app.ProgressDialog;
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

import com.obtatec.aora.integral.control.ImageVerifyManager;
import com.obtatec.aora.integral.control.OnUserChangeListener;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.view.ImageVerificationView;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.UserCodeNet;
import com.obtatec.aora.integral.net.UserUnbundleNet;
import com.obtatec.aora.integral.util.AmigoDecodeUtils;
import com.obtatec.aora.integral.util.MarketAsyncTask;

/**
 * 解绑界面
 */
public class UnbundleActivity extends MarketBaseActivity implements OnUserChangeListener{
	private EditText newPhoneEt, codeEt;
	private Button commitBtn = null;
	private Button getCodeBtn;
	private String errorMsg = "";
	private TextView erroTip1, erroTip2;
	private String phoneNum = "";
	/**
	 * Session value from a successful code request; onPreExecute clears it, and commit refuses to
	 * submit while it is empty.
	 */
	private String codeSession = "";
	/**
	 * Read in doInBackground to decide whether the code request is sent; onPreExecute sets it from
	 * its own phone check.
	 */
	private boolean isRegister = true;
	private ProgressDialog dialog;
	/**
	 * Password from the launching intent's "password" extra, sent along with the code request.
	 */
	private String psw = "";
    /**
     * Written on the background thread and read in onPostExecute: element 0 is the result code, 1
     * the new UserInfo, 2 the message.
     */
    private Object[] unbundleresult;
    private ImageVerificationView verifyView;
	private ImageVerifyManager verifyManager;
	private Dialog verifyDialog;
    
	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.unbundle);
		titleBarView.setTitle("修改手机号");
		
		newPhoneEt = (EditText) findViewById(AR.id.input_phone_tv);			
		codeEt = (EditText) findViewById(AR.id.input_msg_tv);
		commitBtn = (Button) findViewById(AR.id.unbundle_ok);
		getCodeBtn = (Button) findViewById(AR.id.get_golds_date_code_btn);		
		erroTip1 = (TextView) findViewById(AR.id.erro_tips1);
		erroTip2 = (TextView) findViewById(AR.id.erro_tips2);
		verifyView = (ImageVerificationView) findViewById(AR.id.verify_view);
		verifyManager=new ImageVerifyManager(verifyView);
		
		
		commitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commit();
			}
		});
		
		getCodeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// A visibility of 0 is View.VISIBLE, so the image check is only enforced once the
				// verify view has been shown.
				if(verifyView.getVisibility()==0&&verifyManager.getInputString().equals("")){
					Toast.makeText(UnbundleActivity.this,"验证码不能为空",Toast.LENGTH_SHORT).show();
					return;
				}
				if(verifyView.getVisibility()==0&&verifyManager.getVerifyId().equals("")){
					Toast.makeText(UnbundleActivity.this,"验证码还未获取完成",Toast.LENGTH_SHORT).show();
					return;
				}
				getCode(verifyManager.getVerifyId(),verifyManager.getInputString());
	           
			}
		});

		
	}

	@Override
	protected boolean initData(Integer... params) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		psw = getIntent().getStringExtra("password");
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy; onUserChange ignores the callbacks.
		UserManager.getInstance(this).addOnIntegralChangeListener(this);
		doLoadData();
	}
	
	@Override
	protected void onDestroy() {
		UserManager.getInstance(this).removeOnIntegralChangeListener(this);
		// Message 2 drives the countdown; removing it stops pending ticks from reaching this
		// activity's button after destruction.
		handler.removeMessages(2);
		this.verifyView= null;
		if (dialog!=null) {
			dialog.cancel();
		}
		dialog = null;
		super.onDestroy();
	}

	@Override
	protected void refreshView(boolean isSucess, Integer... params) {

	}

	private void commit() {
		String phoneStr = newPhoneEt.getEditableText().toString();
		String codeStr = codeEt.getEditableText().toString();
		
		// Only a leading 1 and a minimum length are checked here, so a 12-digit number such as
		// 138001380001 passes; getCode uses the pattern of 1 followed by exactly ten digits.
		if (phoneStr.equals("") || !phoneStr.startsWith("1") || (phoneStr.length()<11)) {
			setErroText(1, "*请输入正确的11位手机号。");
			return;
		}
		if (codeStr.equals("")) {
			setErroText(2, "*请输入正确的验证码。");
			return;
		}
		// codeSession is set only by a successful code request, so this blocks submitting before
		// one has succeeded.
		if (codeSession==null||codeSession.equals("")) {
			setErroText(2, "*还没获取到验证码。");
			return;
		}
		modifyPhone(phoneStr,codeStr,codeSession);

	}
	
	/**
	 * 获取验证码
	 */
	private MarketAsyncTask<String, Void, Object[]>  getCode(String verfiyId,String inputString) {
		// Whitespace is stripped first, so "138 0013 8000" becomes 13800138000 and matches the
		// pattern.
		String newPhone = newPhoneEt.getText().toString().replaceAll("\\s*","");
		// 判断是否是合法的手机号
		if (!newPhone.matches("1\\d{10}")) {
			isRegister = false;
			errorMsg = "请输入正确的11位手机号。";
			setErroText(1,errorMsg);
			return null;
		}
		
		UserInfo sourceUser=UserStorage.getDefaultUserInfo(this);
		// A code for the number already on the account is refused without a request.
		if(newPhone.equals(sourceUser.getPHONE())){
			errorMsg="该号码已被注册!";
			setErroText(1,errorMsg);
			return null;
		}
		MarketAsyncTask<String, Void, Object[]> asynTask=new MarketAsyncTask<String, Void, Object[]>() {

			@Override
			protected Object[] doInBackground(String... params) {
				UserInfo sourceUser=UserStorage.getDefaultUserInfo(UnbundleActivity.this);
				Object[] objs = null;
				if (isRegister) {
					// Sends phoneNum as set in onPreExecute, with params holding the verify id and
					// the typed image text.
					objs = UserCodeNet.getCodeInModifyPhone(UnbundleActivity.this, 3, phoneNum, params[0], params[1], sourceUser.getPHONE(), psw);
				}

				return objs;
			}

			@Override
			protected void onPostExecute(Object[] result) {
				if (dialog!=null) {
					dialog.cancel();
				}
				if(verifyView!=null){
				}
				if(verifyDialog!=null&&verifyDialog.isShowing()){
					verifyDialog.dismiss();
				}
				// With no response, the message is shown and the code button is usable again.
				if (result == null) {
					errorMsg = getString(AR.string.tost_notnet);
					Toast.makeText(UnbundleActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					resetCodeBtn();
					return;
				}

				// result[0] is the code, result[1] the session on success, result[2] the message.
				int code = (Integer) result[0];
				errorMsg = (String) result[2];
				// The decoded code picks where a failure shows: 1 under the phone field, 3 under
				// the code field, anything else as a toast.
				int realCode = AmigoDecodeUtils.parseResultCode(code);
				if (code == 0) {
					codeSession = (String) result[1];
				}else if(code ==1118){//需要验证验证码
					popVerifyDialog();
					// The button is re-enabled so a new code can be requested once the image check
					// is filled in.
					resetCodeBtn();
				}else {
					if (realCode == 1) {
						setErroText(1,errorMsg);
					} else if (realCode == 3) {
						setErroText(2,errorMsg);
					} else {
						Toast.makeText(UnbundleActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(UnbundleActivity.this);
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.setMessage("获取中·······");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

				// This value, not the earlier local check, is what doInBackground sends.
				phoneNum = newPhoneEt.getText().toString()
						.replaceAll("\\s*", "");
				// Cleared so a session from an earlier number cannot be submitted with the new
				// one.
				codeSession = "";
				setErroText(0,null);
				isRegister = true;
				errorMsg = getString(AR.string.tost_notnet);

				if (!phoneNum.matches("1\\d{10}")) {
					// 判断是否是合法的手机号
					isRegister = false;
					errorMsg = getString(AR.string.tost_notphone);
				} 

				if (isRegister) {
					getCodeBtn.setEnabled(false);
					// Message 1 sets leftTime to 60 and starts the per-second tick.
					handler.sendEmptyMessage(1);
				}
			}
		};
		// The verify id and input arrive in doInBackground as params[0] and params[1].
		asynTask.doExecutor(verfiyId,inputString);
		return asynTask;
	}

	
	private MarketAsyncTask<String, Void, Boolean> modifyPhone(final String newPhone,final String codeStr,final String codeSession) {
		MarketAsyncTask<String, Void, Boolean>  asynTask=new MarketAsyncTask<String, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(String... params) {
				boolean falg=false;
				UserInfo sourceUser=UserStorage.getDefaultUserInfo(UnbundleActivity.this);
				unbundleresult = UserUnbundleNet.getUnbundle(UnbundleActivity.this, sourceUser, 0, params[0], params[1],params[2]);
				// -1 marks a missing reply, so a null result counts as failure and leaves errorMsg
				// as it was.
				int resultCode = -1;
				if (unbundleresult != null) {
					resultCode = (Integer) unbundleresult[0];
					errorMsg = (String) unbundleresult[2];
				}
				if (resultCode == 0) {
					falg =true;
					
				} 
				return falg;
			
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (dialog!=null) {
					dialog.cancel();
				}
				// On success the new user is made default, saved and passed to UserManager before
				// finishing; the toast shows in both cases.
				if (result) {
					UserInfo newUser = (UserInfo) unbundleresult[1];
					// 解绑成功，修改用户
					UserStorage.setDefaultUser(UnbundleActivity.this, newUser.getID());
					UserStorage.saveUserInfo(UnbundleActivity.this, newUser);
					UserManager.getInstance(UnbundleActivity.this).reFreshUserInfo(newUser);
					UnbundleActivity.this.finish();
				}
				Toast.makeText(UnbundleActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(UnbundleActivity.this);
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.setMessage("修改中·······");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

		};
		asynTask.doExecutor(newPhone,codeStr,codeSession);
		return asynTask;
	}

	
    Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 removes any pending tick before sending the first one, so only one
			// countdown chain runs; that first tick drops 60 to 59 and shows "59s" at once.
			if (msg.what == 1) {
				leftTime = 60;
				handler.removeMessages(2);
				handler.sendEmptyMessage(2);
			} else if (msg.what == 2) {
				// Each tick decrements and reschedules itself one second later until leftTime
				// reaches 0, when the button is reset.
				leftTime--;
				if (leftTime <= 0) {
					resetCodeBtn();
				} else {
					getCodeBtn.setText(leftTime + "s");
					handler.sendEmptyMessageDelayed(2, 1000);
				}
			}
		};
	};
	/**
	 * Shared by the handler and resetCodeBtn; resetting sets it to 0.
	 */
	int leftTime = 60;
	
 private void popVerifyDialog(){
	 verifyManager.showVerifyView();
	}
 /**
  * Pending ticks are removed before the label is restored, so a late tick cannot overwrite it with
  * a seconds count.
  */
 private void resetCodeBtn(){
	 handler.removeMessages(2);
	 leftTime = 0;
	 getCodeBtn.setText("获取验证码");
	 getCodeBtn.setEnabled(true);
	}
  /**
   * Both tips are hidden first, so index 0 or null tips just clears them; otherwise a leading "*"
   * is added if missing and index 1 shows under the phone field, 2 under the code field.
   */
  private void setErroText(int textIndex,String tips){
	   erroTip1.setVisibility(View.GONE);
	   erroTip2.setVisibility(View.GONE);
	   if(textIndex>0&&tips!=null){
		 if(!tips.startsWith("*")){
			 tips="*"+tips;
		 }
		 switch (textIndex) {
		case 1:
			erroTip1.setVisibility(View.VISIBLE);
			erroTip1.setText(tips);
			break;
		case 2:
			erroTip2.setVisibility(View.VISIBLE);
			erroTip2.setText(tips);
			break;
		default:
			break;
		}
	   }
  }
  @Override
  public void onUserChange(UserInfo info, int changeType) {
  }
}

/*
 * Lets the user spend coins on a phone top-up: pick a carrier and an amount of 10, 20 or 30, then
 * type the phone number twice. Each change of choice, and each user update from UserManager,
 * reruns checkRemainMoney. That check enables or disables the commit button by comparing price
 * times amount with the coin balance. commit checks the form and starts ExchangeTask. ExchangeTask
 * shows a blocking progress dialog, calls ExchangeNet off the main thread and, on success, clears
 * the form and saves and broadcasts the new balance.
 */
package com.obtatec.aora.integral.gui.exchange;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.obtatec.aora.integral.control.OnUserChangeListener;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.IntegralExchangeItemInfo;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.ExchangeNet;
import com.obtatec.aora.integral.util.MarketAsyncTask;

/**
 * 手机话费兑换
 *
 *
 */
public class PhoneChargesExchange extends MarketBaseActivity implements OnCheckedChangeListener,OnUserChangeListener,OnTouchListener{
	/**
	 * Taken from the "exchange_info" intent extra; its realPrice is parsed as an int and used as
	 * the coin cost per unit of charge.
	 */
	IntegralExchangeItemInfo exchangeInfo;
	RadioGroup chargeType;
	RadioGroup chargeNum;

	/**
	 * Filled in initCenterView in layout order; onCheckedChanged tells options apart by comparing
	 * ids with these entries.
	 */
	RadioButton chargeTypeButtons[] = new RadioButton[3];
	RadioButton chargeNumButtons[] = new RadioButton[3];
	EditText phone1;
	EditText phone2;
	TextView realPriceTv;
	Button commitBtn;
	TextView currCoin;
	ProgressDialog pd;
	/**
	 * The chosen amount, or 0 while no amount is checked; it scales the price in checkRemainMoney
	 * and is sent as a string.
	 */
	int chargeCount = 0;
	protected void initCenterView() {
		titleBarView.setTitle(getString(AR.string.exchange_phonecharges));
		titleBarView.getRightView().setVisibility(View.GONE);
		setCenterView(AR.layout.phonecharges_exchange);
	
		chargeType = (RadioGroup) findViewById(AR.id.phonecharge_type);
		chargeNum = (RadioGroup) findViewById(AR.id.phonecharge_num);

		chargeType.setOnCheckedChangeListener(this);
		chargeNum.setOnCheckedChangeListener(this);
		chargeTypeButtons[0] = (RadioButton) findViewById(AR.id.charge_cm);
		chargeTypeButtons[1] = (RadioButton) findViewById(AR.id.charge_cu);
		chargeTypeButtons[2] = (RadioButton) findViewById(AR.id.charge_ct);
		chargeNumButtons[0] = (RadioButton) findViewById(AR.id.charge_10);
		chargeNumButtons[1] = (RadioButton) findViewById(AR.id.charge_20);
		chargeNumButtons[2] = (RadioButton) findViewById(AR.id.charge_30);

		phone1 = (EditText) findViewById(AR.id.phone_num);
		phone2 = (EditText) findViewById(AR.id.phone_num_again);

		phone1.setOnTouchListener(this);
		phone2.setOnTouchListener(this);

		realPriceTv = (TextView) findViewById(AR.id.price);
		int realPrice = Integer.valueOf(exchangeInfo.realPrice);
		// Shows the cost of 10 units, e.g. realPrice 3 gives "10话费=30金币".
		realPriceTv.setText("10话费=" + (realPrice * 10) + "金币");
		commitBtn = (Button)findViewById(AR.id.commitbtn);
		commitBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				commit();
			}
		});
		
		currCoin = (TextView)findViewById(AR.id.curr_coin);
		UserInfo userInfo = UserStorage.findUserInfoAtFiles(this, UserStorage.getDefaultUser(this));
		UserManager.getInstance(this).reFreshUserInfo(userInfo);
	}

	protected boolean initData(Integer... FromType) {
		return false;
	}

	protected void refreshView(boolean isSuccess, Integer... FromType) {
	}

	/**
	 * 手机充值单选框被选中时
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Choosing the second carrier hides the 10 option and checks 20, while any other carrier
		// brings 10 back and checks it. Checking a button fires this listener again for chargeNum,
		// which sets chargeCount.
		if(group == chargeType){
			if(checkedId == chargeTypeButtons[1].getId()){
				chargeNumButtons[0].setVisibility(View.GONE);
				chargeNumButtons[1].setChecked(true);
			} else{
				chargeNumButtons[0].setVisibility(View.VISIBLE);
				chargeNumButtons[0].setChecked(true);
			}
		} else if(group == chargeNum){
			if(checkedId == chargeNumButtons[0].getId()){
				chargeCount = 10;
			} else if(checkedId == chargeNumButtons[1].getId()){
				chargeCount = 20;
			} else if(checkedId == chargeNumButtons[2].getId()){
				chargeCount = 30;
			} else if(checkedId == -1){
				chargeCount = 0;
			}
		}
		phone1.setError(null);
		phone2.setError(null);
		// Every selection change reruns the balance check against the stored default user.
		checkRemainMoney(UserStorage.getDefaultUserInfo(this));;
	}

	/**
	 * 检查金币是否足够兑换所选话费
	 * @param userInfo
	 */
	private void checkRemainMoney(UserInfo userInfo){
		int commitPrice = Integer.valueOf(exchangeInfo.realPrice);
		int currCoin = Integer.valueOf(userInfo.getCOIN());
		
		// Example: price 5 and amount 20 need 100 coins, so a balance of 80 disables commit and
		// shows the toast.
		if(commitPrice * chargeCount > currCoin){
			commitBtn.setEnabled(false);
			Toast.makeText(this, "您金币数不够哦！", Toast.LENGTH_LONG).show();
		} else{
			commitBtn.setEnabled(true);
		}
	}
	
	/**
	 * 提交兑换申请
	 */
	private void commit(){
		// A login state of 4 stops the exchange with the freeze_account message.
		if(UserStorage.getDefaultUserInfo(this).getLOGIN_STATE() == 4){
			Toast.makeText(this, getString(AR.string.freeze_account, "进行兑换"), Toast.LENGTH_LONG).show();
            return;
		}
		if(chargeType.getCheckedRadioButtonId() == -1){
			Toast.makeText(this, AR.string.tost_chargetype_erro, Toast.LENGTH_SHORT).show();
			return;
		}
		if(chargeNum.getCheckedRadioButtonId() == -1){
			Toast.makeText(this, AR.string.tost_chargecount_erro, Toast.LENGTH_SHORT).show();
			return;
		}
		String phone_Num = phone1.getEditableText().toString();
		// Only a length under 11 is rejected, so longer text passes through to the server.
		if(phone_Num.length() < 11){
			phone1.setError(getString(AR.string.tost_charge_phone_erro));
			phone1.requestFocus();
			return;
		}
		if(!phone2.getEditableText().toString().equals(phone_Num)){
			phone2.setError(getString(AR.string.tost_charge_phone2_erro));
			phone2.requestFocus();
			return;
		}
		//发起网络请求
		new ExchangeTask().doExecutor();
	}
	
	/**
	 * 发起网络请求
	 *
	 */
	private class ExchangeTask extends MarketAsyncTask<Integer,Integer,String[]>{

		protected String[] doInBackground(Integer... params) {
			UserInfo default_user = UserStorage.findUserInfoAtFiles(PhoneChargesExchange.this,UserStorage.getDefaultUser(PhoneChargesExchange.this));
			if(default_user == null){
				return new String[]{"2", "", getString(AR.string.exchange_erro_no_user)};
			}
			// The amount goes as its decimal string. A null result means no response and is
			// handled in onPostExecute.
			return ExchangeNet.exchangePhoneCharge(exchangeInfo, default_user, phone1.getEditableText().toString(), chargeCount + "");
}
		protected void onPreExecute() {
			// Any dialog left from an earlier run is closed before a new, non-cancellable one is
			// shown.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
	        
	        pd = new ProgressDialog(PhoneChargesExchange.this);
	        pd.setCancelable(false);
	        pd.setMessage(getString(AR.string.exchanging));
	        pd.show();
	        super.onPreExecute();
		}
		protected void onPostExecute(String[] r) {
			super.onPostExecute(r);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if(r == null){
				Toast.makeText(PhoneChargesExchange.this, AR.string.connect_erro, Toast.LENGTH_SHORT).show();
				return;
			} 
			// Status "0" takes the success path, where r[1] is the new coin balance. r[2] is the
			// message shown on either path.
			if(r[0].equals("0")){
				// Order matters: clearing chargeType fires onCheckedChanged with -1, which
				// re-checks the 10 option. Clearing chargeNum afterwards fires with -1 again and
				// resets chargeCount to 0.
				chargeType.clearCheck();
				chargeNum.clearCheck();
				phone1.setText("");
				phone2.setText("");
				Toast.makeText(PhoneChargesExchange.this, r[2], Toast.LENGTH_SHORT).show();
				UserInfo user = UserStorage.findUserInfoAtFiles(PhoneChargesExchange.this, UserStorage.getDefaultUser(PhoneChargesExchange.this));
				if(user != null){
					user.setCOIN(r[1]);
					
					// The balance is saved before the refresh, so the checkRemainMoney calls in
					// onCheckedChanged, which read UserStorage, see the new value.
					UserStorage.saveUserInfo(PhoneChargesExchange.this, user);
					UserManager.getInstance(PhoneChargesExchange.this).reFreshUserInfo(user,UserManager.getFieldChangeFlags(5));
				}
			} else{
				Toast.makeText(PhoneChargesExchange.this, r[2], Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate because initCenterView dereferences exchangeInfo.realPrice.
		exchangeInfo = (IntegralExchangeItemInfo)getIntent().getSerializableExtra("exchange_info");
		super.onCreate(savedInstanceState);
		this.doLoadData();
		// Paired with the removal in onDestroy so the listener does not outlive the activity.
		UserManager.getInstance(this).addOnIntegralChangeListener(this);
	}

	

	@Override
	protected void onDestroy() {
		UserManager.getInstance(this).removeOnIntegralChangeListener(this);
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}


	/**
	 * Touching a number field clears both error marks. Returning false lets the EditText still
	 * handle the touch for focus and cursor.
	 */
	public boolean onTouch(View arg0, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			phone1.setError(null);
			phone2.setError(null);
		}
		return false;
	}


	public void onUserChange(UserInfo userInfo,int changeField) {
		// Called by UserManager when user data changes; updates the shown balance and re-evaluates
		// the commit button.
		currCoin.setText(userInfo.COIN);
		checkRemainMoney(userInfo);
	}
}

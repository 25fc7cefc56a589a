package com.obtatec.aora.market.gui.call;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.obtatec.aora.integral.control.OnUserChangeListener;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.ExchangeNet;
import com.obtatec.aora.integral.util.MarketAsyncTask;
import com.obtatec.aora.integral.util.Util;

/**
 * 金币兑换免费通话时长（商品类型4），COMMODITY_PRICE 为每分钟所需金币
 */
public class CallExchange extends MarketBaseActivity implements OnUserChangeListener {
	private String itemId;
	private int price;
	private int callMin = 0;
	private TextView currCoin;
	private TextView costTv;
	private EditText minEt;
	private Button commitBtn;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		itemId = getIntent().getStringExtra("COMMODITY_ID");
		price = Integer.valueOf(getIntent().getStringExtra("COMMODITY_PRICE"));
		super.onCreate(savedInstanceState);
		this.doLoadData();
		UserManager.getInstance(this).addOnIntegralChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		UserManager.getInstance(this).removeOnIntegralChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void initCenterView() {
		titleBarView.setTitle("兑换通话时长");
		titleBarView.getRightView().setVisibility(View.GONE);
		setCenterView(AR.layout.call_exchange);
		currCoin = (TextView) findViewById(AR.id.call_exchange_coin);
		costTv = (TextView) findViewById(AR.id.call_exchange_cost);
		((TextView) findViewById(AR.id.call_exchange_price)).setText("1分钟=" + price + "金币");
		minEt = (EditText) findViewById(AR.id.call_exchange_min);
		commitBtn = (Button) findViewById(AR.id.call_exchange_commit);
		minEt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				try {
					callMin = Integer.parseInt(s.toString().trim());
				} catch (NumberFormatException e) {
					callMin = 0;
				}
				costTv.setText(callMin > 0 ? "需要" + (callMin * price) + "金币" : "");
				checkRemainMoney(UserStorage.getDefaultUserInfo(CallExchange.this));
			}
		});
		commitBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				commit();
			}
		});
		onUserChange(UserStorage.getDefaultUserInfo(this), 0);
	}

	@Override
	protected boolean initData(Integer... params) {
		return false;
	}

	@Override
	protected void refreshView(boolean isSuccess, Integer... params) {
	}

	private int coin(UserInfo info) {
		return info.getCOIN().length() == 0 ? 0 : Integer.valueOf(info.getCOIN());
	}

	/** 金币不够时不能提交 */
	private boolean checkRemainMoney(UserInfo info) {
		boolean enough = callMin * price <= coin(info);
		commitBtn.setEnabled(enough);
		if (!enough) {
			Toast.makeText(this, "您金币数不够哦！", Toast.LENGTH_LONG).show();
		}
		return enough;
	}

	private void commit() {
		if (UserStorage.getDefaultUserInfo(this).getLOGIN_STATE() == 4) {
			Toast.makeText(this, getString(AR.string.freeze_account, "进行兑换"), Toast.LENGTH_LONG).show();
			return;
		}
		if (!Util.isOfficialUserInfo(this)) {
			return;
		}
		if (callMin <= 0) {
			Toast.makeText(this, "请输入兑换的通话分钟数", Toast.LENGTH_SHORT).show();
			return;
		}
		if (checkRemainMoney(UserStorage.getDefaultUserInfo(this))) {
			new ExchangeTask().doExecutor(callMin);
		}
	}

	private class ExchangeTask extends MarketAsyncTask<Integer, Integer, String[]> {
		int min;

		protected void onPreExecute() {
			pd = new ProgressDialog(CallExchange.this);
			pd.setCancelable(false);
			pd.setMessage(getString(AR.string.exchanging));
			pd.show();
			super.onPreExecute();
		}

		protected String[] doInBackground(Integer... params) {
			min = params[0];
			UserInfo user = UserStorage.findUserInfoAtFiles(CallExchange.this, UserStorage.getDefaultUser(CallExchange.this));
			if (user == null) {
				return new String[] { "2", "", getString(AR.string.exchange_erro_no_user) };
			}
			return ExchangeNet.exchangeCallTime(min + "", itemId, user);
		}

		protected void onPostExecute(String[] r) {
			super.onPostExecute(r);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (r == null) {
				Toast.makeText(CallExchange.this, AR.string.connect_erro, Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(CallExchange.this, r[2], Toast.LENGTH_SHORT).show();
			if (r[0].equals("0")) {
				minEt.setText("");
				UserInfo user = UserStorage.findUserInfoAtFiles(CallExchange.this, UserStorage.getDefaultUser(CallExchange.this));
				if (user != null) {
					user.setCOIN(r[1]);
					user.setFreeCallTime(user.getFreeCallTime() + min);
					UserStorage.saveUserInfo(CallExchange.this, user);
					UserManager.getInstance(CallExchange.this).reFreshUserInfo(user, UserManager.getFieldChangeFlags(5));
				}
			}
		}
	}

	public void onUserChange(UserInfo info, int what) {
		currCoin.setText("我的金币：" + info.getCOIN());
	}
}

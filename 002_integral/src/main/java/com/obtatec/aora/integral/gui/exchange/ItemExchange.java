/*
 * Collects a delivery address for one exchange item and submits it. The item and an optional
 * province list arrive as intent extras. initData fetches the province list through ExchangeNet
 * only when none was passed, and refreshView then fills the province spinner, whose selection in
 * turn fills the city spinner. The text fields are prefilled from the default user's stored
 * address. The button runs commit, which validates the required fields and starts ExchangeTask; on
 * success the task writes the returned coin balance back to the stored user and shows a dialog
 * that sets a result code and closes the activity.
 */
package com.obtatec.aora.integral.gui.exchange;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.AddressInfo;
import com.obtatec.aora.integral.module.IntegralExchangeItemInfo;
import com.obtatec.aora.integral.module.ProvinceInfo;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.ExchangeNet;
import com.obtatec.aora.integral.util.MarketAsyncTask;

import java.util.ArrayList;

public class ItemExchange extends MarketBaseActivity implements
		android.view.View.OnTouchListener {
	ScrollView scroll;
	IntegralExchangeItemInfo exchangeInfo;
	/**
	 * Address built from the default user's stored info in initCenterView; it stays null when no
	 * user info is found, and initProvinceSp and initCitySp then select their first entries.
	 */
	AddressInfo cacheAddres;
	/**
	 * Province list, each entry carrying its cities; it comes from the intent extra or from
	 * ExchangeNet, and spinner positions index straight into it.
	 */
	ArrayList<ProvinceInfo> zoneInfo;
	EditText name;
	Spinner provinceSp, citySp;
	EditText addres;
	EditText postCode;
	EditText cellPhone;
	/**
	 * Landline number in three parts; they are joined with "-" on submit and split on "-" when
	 * prefilled.
	 */
	EditText[] phonenum = new EditText[3];
	Button commitBtn;
	public static final String KEY_EXCHANGE_INFO = "exchange_info";
	public static final String KEY_ZONE_INFO = "zone_info";
	/**
	 * Progress dialog shared between ExchangeTask and onDestroy, which dismisses it if it is still
	 * showing.
	 */
	ProgressDialog pd;

	/**
	 * Checks the required inputs in screen order and stops at the first failure. Text fields get
	 * an inline error and focus, while the spinners get a toast instead. Post code and the
	 * landline parts are not checked, and the exchange task starts only when every check passes.
	 */
	private void commit() {
		if (name.getEditableText().toString().trim().equals("")) {
			name.setError(this.getString(AR.string.please_input_name));
			name.requestFocus();
			return;
		}

		// getSelectedView is null when the spinner has no adapter or no items, for example before
		// the province list has loaded, so this also blocks submitting that early.
		if (provinceSp.getSelectedView() == null
				|| ((TextView) provinceSp.getSelectedView()).getText().equals("")) {
			Toast.makeText(this, AR.string.please_input_province,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (citySp.getSelectedView() == null
				|| ((TextView) citySp.getSelectedView()).getText().equals("")) {
			Toast.makeText(this, AR.string.please_input_city, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (addres.getEditableText().toString().trim().equals("")) {
			addres.setError(this.getString(AR.string.please_input_addres));
			addres.requestFocus();
			return;
		}

		if (cellPhone.getEditableText().toString().trim().equals("")) {
			cellPhone.setError(this.getString(AR.string.please_input_cellphone));
			cellPhone.requestFocus();
			return;
		}
		// The task reads the form itself in onPreExecute, so no parameters are passed.
		new ExchangeTask().doExecutor(new Integer[] {});
	}

	@Override
	protected void initCenterView() {
		titleBarView.setTitle(getString(AR.string.exchange_intent));
		titleBarView.getRightView().setVisibility(View.GONE);
		setCenterView(AR.layout.integral_input_address_activity);
		scroll = (ScrollView) findViewById(AR.id.scroll);
		commitBtn = (Button) findViewById(AR.id.commitbtn);
		commitBtn.setText("兑换");
		commitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commit();
			}
		});
		phonenum[0] = (EditText) findViewById(AR.id.phone_et_1);
		phonenum[1] = (EditText) findViewById(AR.id.phone_et_2);
		phonenum[2] = (EditText) findViewById(AR.id.phone_et_3);
		name = (EditText) findViewById(AR.id.name);
		addres = (EditText) findViewById(AR.id.adress);
		postCode = (EditText) findViewById(AR.id.postcode);
		cellPhone = (EditText) findViewById(AR.id.phonenum);

		// All seven text fields share onTouch, which clears the validation errors when any of them
		// is touched.
		name.setOnTouchListener(this);
		addres.setOnTouchListener(this);
		postCode.setOnTouchListener(this);
		cellPhone.setOnTouchListener(this);
		phonenum[0].setOnTouchListener(this);
		phonenum[1].setOnTouchListener(this);
		phonenum[2].setOnTouchListener(this);

		provinceSp = (Spinner) findViewById(AR.id.province_sp);
		citySp = (Spinner) findViewById(AR.id.city_sp);
		// Only the text fields are prefilled here; the spinners are matched to the cached address
		// later in initProvinceSp and initCitySp, once the province list exists.
		UserInfo userInfo = UserStorage.findUserInfoAtFiles(this,
				UserStorage.getDefaultUser(this));

		if (userInfo != null) {//加载默认收货地址
			cacheAddres = new AddressInfo(userInfo);
			if (cacheAddres != null) {
				name.setText(cacheAddres.name);
				addres.setText(cacheAddres.address);
				postCode.setText(cacheAddres.postCode);
				cellPhone.setText(cacheAddres.cellPhoneNum);
				// split drops trailing empty strings, so a stored value like "010-1234-" yields
				// two pieces and none of the three fields is filled; with three or more pieces
				// only the first three are used.
				String[] strs = cacheAddres.phoneNum.split("-");
				if (strs != null && strs.length >= 3) {
					phonenum[0].setText(strs[0]);
					phonenum[1].setText(strs[1]);
					phonenum[2].setText(strs[2]);
				}
			}
		}
	}

	@Override
	protected boolean initData(Integer... params) {
		// A list passed in the intent is reused, and the fetch happens only when it is missing or
		// empty. Returns true only when a non-empty list is available.
		if (zoneInfo == null || zoneInfo.isEmpty()) {
			zoneInfo = ExchangeNet.getZoneInfo();
		}
		if (zoneInfo == null || zoneInfo.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are assigned before super.onCreate so they are already set if the base
		// class's setup calls initCenterView; the zone extra may be absent, leaving zoneInfo null
		// for initData to fill.
		exchangeInfo = (IntegralExchangeItemInfo) getIntent()
				.getSerializableExtra(KEY_EXCHANGE_INFO);
		zoneInfo = (ArrayList<ProvinceInfo>) getIntent().getSerializableExtra(
				KEY_ZONE_INFO);

		super.onCreate(savedInstanceState);
		doLoadData();
	}

	@Override
	protected void onDestroy() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Submits the address in the background. Its result array is read as follows: null means a
	 * connection failure; element 0 equal to "0" means success, with element 1 holding the new
	 * coin balance; otherwise element 2 is the message shown.
	 */
	private class ExchangeTask extends
			MarketAsyncTask<Integer, Integer, String[]> {
		@Override
		protected String[] doInBackground(Integer... params) {
			return ExchangeNet.exchangeItem(adressInfo);
		}

		/**
		 * Filled on the UI thread in onPreExecute and only read in doInBackground, so the views
		 * are not touched from the background.
		 */
		AddressInfo adressInfo;

		@Override
		protected void onPreExecute() {
			// A dialog left over from an earlier submit is dismissed first so only one is on
			// screen; the new one cannot be cancelled, so the user waits for the answer.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			pd = new ProgressDialog(ItemExchange.this);
			pd.setCancelable(false);
			pd.setMessage(getString(AR.string.exchanging));
			pd.show();
			adressInfo = new AddressInfo(null);
			adressInfo.name = name.getEditableText().toString();
			// commit has checked that both spinners have a selected view before creating this
			// task, so these casts read the shown text.
			adressInfo.province = ((TextView) provinceSp.getSelectedView())
					.getText().toString();
			adressInfo.city = ((TextView) citySp.getSelectedView()).getText()
					.toString();
			adressInfo.address = addres.getEditableText().toString();
			adressInfo.postCode = postCode.getEditableText().toString();
			adressInfo.cellPhoneNum = cellPhone.getEditableText().toString();
			// Example: parts "010", "1234" and "5678" become "010-1234-5678"; empty parts still
			// produce the dashes.
			adressInfo.phoneNum = phonenum[0].getEditableText().toString()
					+ "-" + phonenum[1].getEditableText().toString() + "-"
					+ phonenum[2].getEditableText().toString();
			adressInfo.itemId = exchangeInfo.itemId;
			UserInfo userInfo = UserStorage.findUserInfoAtFiles(
					ItemExchange.this,
					UserStorage.getDefaultUser(ItemExchange.this));
			// Without a stored user the request is sent without user info.
			if (userInfo != null) {
				adressInfo.info = userInfo;
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (result == null) {
				Toast.makeText(ItemExchange.this, AR.string.connect_erro,
						Toast.LENGTH_SHORT).show();
			} else {
				// On success the returned balance replaces COIN, UserManager is given the updated
				// user, and the user is saved to storage.
				if (result[0].equals("0")) {
					UserInfo userInfo = UserStorage.findUserInfoAtFiles(
							ItemExchange.this,
							UserStorage.getDefaultUser(ItemExchange.this));

					if (userInfo != null) {
						userInfo.setCOIN(result[1]);
						UserManager.getInstance(ItemExchange.this)
								.reFreshUserInfo(userInfo);
						UserStorage.saveUserInfo(ItemExchange.this, userInfo);
					}
					// The dialog is shown only if the activity is still alive, since the request
					// may finish after the user has left.
					if (!isDestory()) {
						showFinishDialog();
					}
				} else {
					Toast.makeText(ItemExchange.this, result[2],
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void tryAgain() {
		doLoadData();
		super.tryAgain();
	}

	/**
	 * Fills the province spinner from zoneInfo and preselects the cached province by substring
	 * match. With provinces A, B, C and a cached province matching B, selectIndex becomes 1. When
	 * several match, the last one wins; with no match or no cache, it stays 0.
	 */
	private void initProvinceSp() {
		ArrayList<String> adapterList = new ArrayList<String>();
		int selectIndex = 0;
		for (int i = 0; i < zoneInfo.size(); i++) {
			ProvinceInfo info = zoneInfo.get(i);
			adapterList.add(info.name);
			if (cacheAddres != null&&!cacheAddres.province.equals("")
					&& info.name.contains(cacheAddres.province)) {// 缓存过地址就设置
				selectIndex = i;
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, adapterList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceSp.setAdapter(adapter);
		provinceSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position maps directly to zoneInfo because adapterList was built in the same
				// order, so each selection rebuilds the cities of that province.
				initCitySp(zoneInfo.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		provinceSp.setSelection(selectIndex, false);
	}

	@Override
	protected void refreshView(boolean inited, Integer... param) {
		if (inited) {
			initProvinceSp();
		} else {
			showErrorView();
		}
	}

	/**
	 * Rebuilds the city spinner for one province. A city is preselected only when the cache has
	 * both a province and a city, the province name contains the cached province, and the city
	 * name contains the cached city. After switching to another province, the first city is
	 * selected; a null province gives an empty spinner.
	 */
	private void initCitySp(ProvinceInfo provinceInfo) {
		ArrayList<String> adapterList = new ArrayList<String>();
		int selectIndex = 0;
		if (provinceInfo != null) {
			for (int i = 0; i < provinceInfo.citys.length; i++) {
				String city = provinceInfo.citys[i];
				adapterList.add(city);
				String p ="";
				String c ="";
				if(cacheAddres != null){
					p = cacheAddres.province;
					c = cacheAddres.city;
				}
				if (!p.equals("")
						&& !c.equals("")
						&& provinceInfo.name.contains(p) && city.contains(c)) {
					selectIndex = i;
				}
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, adapterList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySp.setAdapter(adapter);
		citySp.setSelection(selectIndex, false);
	}

	/**
	 * On confirmation, result code 9890 is set before finish; ItemExchangeMain checks for that
	 * code and closes itself too.
	 */
	private void showFinishDialog() {
		MarketFloateDialogBuilder builder = new MarketFloateDialogBuilder(this);
		builder.setTitle("温馨提示");
		builder.setCancelable(false);
		builder.setMessage("恭喜您，兑换成功！请保持联系方式畅通，我们将在3个工作日内与您联系。您可以在“兑换中心”查看您的兑换记录！");
		builder.setLeftButton("我知道了", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(9890);
				finish();
			}
		});
		builder.show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The inline errors set by commit are cleared on ACTION_DOWN; returning false leaves the
		// touch to the field's normal handling, such as focusing and placing the cursor.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			name.setError(null);
			addres.setError(null);
			cellPhone.setError(null);
		}
		return false;
	}

}

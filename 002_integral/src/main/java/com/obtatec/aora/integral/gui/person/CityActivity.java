/*
 * Lists the cities of the province passed in the intent. Tapping a city builds an address string
 * and sends it as the only non-empty field of a background profile update. On success the returned
 * UserInfo is saved, pushed to UserManager, and the screen closes. The server message is shown as
 * a toast whether or not the update succeeds. personresult and errorMsg are written in
 * doInBackground and read in onPostExecute.
 */
package com.obtatec.aora.integral.gui.person;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import biz.AR;
import biz.AR;
import biz.AR;

import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.ProvinceInfo;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.UserPerfectionNet;
import com.obtatec.aora.integral.util.MarketAsyncTask;

/** 
 * @Description: 城市显示
*/
public class CityActivity extends MarketBaseActivity {

	private ListView listView;
	private CityAdapter adapter;
	private ProvinceInfo provinceInfo;
	private ProgressDialog perDialog;
	/**
	 * Holds the result layout: [0] is the Boolean success flag, [1] is the UserInfo, [2] is the
	 * message text.
	 */
	private Object[] personresult;
	/**
	 * Keeps its previous value when the request returns null.
	 */
	private String errorMsg = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doLoadData();
	}

	@Override
	protected boolean initData(Integer... params) {
		return false;
	}

	@Override
	protected void refreshView(boolean resultCode, Integer... params) {

	}

	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.person_address);
		titleBarView.setTitle(this.getString(AR.string.title_city));
		// The intent must carry a ProvinceInfo whose citys is non-null, or the next lines throw.
		provinceInfo = (ProvinceInfo) this.getIntent().getSerializableExtra("provinceInfo");
		listView = (ListView) this.findViewById(AR.id.address_lv);
		listView.setCacheColorHint(0); // 设置背景色为透明
		listView.setDividerHeight(0);
		listView.setFastScrollEnabled(false);
		adapter = new CityAdapter(CityActivity.this, provinceInfo.citys);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String address = null;
				// A municipality lists itself as its own city, so the address is just the name.
				// Province "A" with city "B" becomes "A-B", while city "A" gives just "A".
				if (provinceInfo.name.equals(provinceInfo.citys[position])) {// 直辖市
					address = provinceInfo.name;
				} else {
					address = provinceInfo.name + "-" + provinceInfo.citys[position];
				}
				// The address is the fourth of five arguments, and the rest are empty strings. The
				// order must match getPerfection's parameters.
				doPerfection("","","",address,"");
			}
		});
	}
	
	
	private MarketAsyncTask<String, Void, Boolean> doPerfection(String... params) {
		MarketAsyncTask<String, Void, Boolean> perFection = new MarketAsyncTask<String, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				perDialog = new ProgressDialog(CityActivity.this);
				perDialog.setIndeterminate(true);
				// The non-cancelable dialog blocks further taps until the result arrives.
				perDialog.setCancelable(false);
				perDialog.setMessage("完善中·······");
				perDialog.setCanceledOnTouchOutside(false);
				perDialog.show();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				boolean resuleFlag = false;
				personresult = UserPerfectionNet.getPerfection(UserStorage.getDefaultUserInfo(CityActivity.this), params[0],
						params[1], params[2], params[3], params[4]);
				// A null result leaves the flag false and errorMsg unchanged.
				if (personresult != null) {
					resuleFlag = (Boolean) personresult[0];
					errorMsg = (String) personresult[2];
				}
				return resuleFlag;
			}

			@Override
			protected void onPostExecute(Boolean resuleFlag) {
				if (perDialog != null) {
					perDialog.cancel();
				}
				if (resuleFlag) {
					// Read only on success, because personresult may be null otherwise.
					UserInfo userInfo = (UserInfo) personresult[1];
					UserStorage.saveUserInfo(CityActivity.this, userInfo);
					UserManager.getInstance(CityActivity.this).reFreshUserInfo(userInfo);
					finish();
				}
				// Shown even after finish, so the message still appears as the screen closes.
				Toast.makeText(CityActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		};
		perFection.doExecutor(params);
		return perFection;
	}
}

/*
 * Shows the exchange-centre screen: a title bar carrying the user's coin count, a greeting, and a
 * grid of exchangeable items. initCenterView builds the views and hands the adapter the same
 * listData list that initData later fills from the network, so reloads clear that list in place
 * and fetch again through doLoadData. The screen registers with UserManager in onCreate and
 * unregisters in onDestroy, and onUserChange rewrites the name and coin labels between those two
 * calls. A return carrying REQUEST_RELOAD and RESULT_OK_REFRESH, and the retry action, both rerun
 * the clear-and-fetch sequence.
 */
package com.obtatec.aora.integral.gui.exchange;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.integral.control.OnUserChangeListener;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.address.AddressEditActivity;
import com.obtatec.aora.integral.gui.centre.ExchangeRecordActivity;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.IntegralExchangeItemInfo;
import com.obtatec.aora.integral.module.ProvinceInfo;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.ExchangeNet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class ExchangeCenter extends MarketBaseActivity implements OnUserChangeListener, OnClickListener{
	
	/**
	 * Request code that ExchangeCenterAdapter passes to startActivityForResult for type-3 items,
	 * and that onActivityResult checks.
	 */
	public static final int REQUEST_RELOAD = 1561;
	public static final int RESULT_OK_REFRESH = 0x26A2;
	private DataCollectInfo action = new DataCollectInfo("", "8", "5", "5", "");
	
	TextView userNameTv;
	
	TextView currCoinTv;
	
	GridView grid;
	
	ArrayList<ProvinceInfo> zoneInfo;
	
	View addressBtn;
	
	ExchangeCenterAdapter adapter;
	
	/**
	 * Declared alongside listData, but the shown code never assigns or reads it.
	 */
	ArrayList<IntegralExchangeItemInfo> localListData;
	
	/**
	 * One list instance shared with the adapter, so it is cleared and refilled rather than
	 * replaced.
	 */
	ArrayList<IntegralExchangeItemInfo> listData;
	
	DisplayImageOptions options;

	Button exchangeRecordBtn;
	
	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.integral_exchange_center);
		
		setTitleBarViewVisibility(true);
		titleBarView.setTitle(getString(AR.string.integral_exchange_center));
		titleBarView.setTitleBackGroudColor(Color.parseColor("#b01124"));
		
		titleBarView.setTitle(getString(AR.string.exchange_centre));
		
		addressBtn = View.inflate(ExchangeCenter.this, AR.layout.address_button_content, null);
		addressBtn.setOnClickListener(this);
		titleBarView.getRightView().removeAllViews();
		titleBarView.getRightView().addView(addressBtn);
		
		exchangeRecordBtn = (Button) findViewById(AR.id.exchange_record);
		exchangeRecordBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ExchangeCenter.this, ExchangeRecordActivity.class));
				
			}
		});
		
		userNameTv = (TextView) findViewById(AR.id.username_tv);
		currCoinTv = (TextView) findViewById(AR.id.curr_coin);
		
		grid = (GridView) findViewById(AR.id.grid);
		
		// The default user's stored profile gives the coin count and surname shown before any
		// network data arrives.
		UserInfo userInfo = UserStorage.findUserInfoAtFiles(this, UserStorage.getDefaultUser(this));
		currCoinTv.setText(userInfo.COIN);
		((TextView) addressBtn.findViewById(AR.id.curr_coin_tv)).setText(userInfo.COIN); // the title's count, labelled 金币
		userNameTv.setText("Hi," + userInfo.SURNAME);
		
		initLocalListData();
		initListData();
		
		adapter = new ExchangeCenterAdapter(this, listData, action);
		grid.setAdapter(adapter);
	}
	
	private void initLocalListData() {
	}
	
	/**
	 * Clearing keeps the reference the adapter already holds, so a later notifyDataSetChanged
	 * shows the refilled items; a new list would leave the adapter drawing the old one.
	 */
	private void initListData() {
		if(listData == null) {
			listData = new ArrayList<IntegralExchangeItemInfo>();
		} else {
			listData.clear();
		}
	}
	
	@Override
	protected boolean initData(Integer... arg0) {
		// Both calls must return non-null for success; if either returns null, nothing is added
		// and false is returned.
		zoneInfo = ExchangeNet.getZoneInfo();
		UserInfo userInfo = UserStorage.findUserInfoAtFiles(this, UserStorage.getDefaultUser(this));
		ArrayList<IntegralExchangeItemInfo> data = ExchangeNet.getExchangeItemList(userInfo.USER_NAME, userInfo.USER_TYPE_FLAG);
		if(data != null && zoneInfo != null) {
			addAllNetData(data);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The parameter shadows the field, so ExchangeCenter.this.listData is needed to reach the
	 * shared list. Hidden items are skipped: with 5 fetched and 2 marked isHide, 3 are added.
	 */
	private void addAllNetData(ArrayList<IntegralExchangeItemInfo> listData) {
		for(IntegralExchangeItemInfo vo : listData) {
			if(vo.isHide) {
				continue;
			}
			ExchangeCenter.this.listData.add(vo);
		}
	}
	
	@Override
	protected void refreshView(boolean success, Integer... arg1) {
		if(success) {
			adapter.setZoneInfo(zoneInfo);
			adapter.notifyDataSetChanged();
		} else {
			showErrorView();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request code and the custom result code must match; any other combination only
		// reaches the superclass.
		if(requestCode == REQUEST_RELOAD && resultCode == RESULT_OK_REFRESH) {
			initLocalListData();
			initListData();
			doLoadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void tryAgain() {
		initLocalListData();
		initListData();
		doLoadData();
		super.tryAgain();
	}

	@Override
	public void onClick(View v) {
		if(v == addressBtn) {
			startActivity(new Intent(this, AddressEditActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int defIcon = AR.drawable.discount_item_icon_def;
		super.onCreate(savedInstanceState);
		doLoadData();
		
		// Paired with the removal in onDestroy, so the listener is dropped when the screen is
		// destroyed.
		UserManager.getInstance(this).addOnIntegralChangeListener(this);
		
		options = new DisplayImageOptions.Builder()
			.showStubImage(defIcon)
			.showImageForEmptyUri(defIcon)
			.showImageOnFail(defIcon)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
	}

	@Override
	public void onUserChange(UserInfo userInfo, int integral) {
		currCoinTv.setText(userInfo.COIN);
		((TextView) addressBtn.findViewById(AR.id.curr_coin_tv)).setText(userInfo.COIN); // the title's count, labelled 金币
		userNameTv.setText("Hi," + userInfo.SURNAME);
	}

	@Override
	protected void onDestroy() {
		UserManager.getInstance(this).removeOnIntegralChangeListener(this);
		super.onDestroy();
	}
}

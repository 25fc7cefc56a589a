/*
 * Shows one exchange item passed as an intent extra: its name, detail, price, remaining stock,
 * market price, end date, image gallery and the user's current coins. initCenterView fills the
 * views and decides whether the exchange button is enabled from stock, sale state and whether the
 * coins cover the price. After the account checks pass, the button starts ItemExchange with the
 * same extras and request code 1561; when that returns result 9890, this activity passes it on and
 * closes. The coin label is kept current through a UserManager listener registered in onCreate and
 * removed in onDestroy.
 */
package com.obtatec.aora.integral.gui.exchange;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.aora.base.datacollect.BaseCollectManager;
import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.integral.control.OnUserChangeListener;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.view.ExchangeGallery;
import com.obtatec.aora.integral.gui.view.UpdateAccountTipsDialog;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.IntegralExchangeItemInfo;
import com.obtatec.aora.integral.module.ProvinceInfo;
import com.obtatec.aora.integral.module.UserInfo;

import java.util.ArrayList;

public class ItemExchangeMain extends MarketBaseActivity implements
		OnUserChangeListener, android.view.View.OnClickListener {
	TextView currCoin;
	TextView itemTitle;
	TextView price;
	TextView marketPrice;
	TextView remain;
	TextView endDate;
	TextView detailTv;
	ExchangeGallery gallery;
	Button commitBtn;
	ImageView galleryLeft;
	ImageView galleryRight;
	private DataCollectInfo collectInfo = null;
	IntegralExchangeItemInfo exchangeInfo;
	ItemExchangeGalleryAdapter adapter;
	String TAG ="ItemExchangeMain";
	/**
	 * Not read after onCreate; the same extra still reaches ItemExchange because onClick copies
	 * all of this intent's extras.
	 */
	ArrayList<ProvinceInfo> zoneInfo;

	private void setEndDate(String endDate) {
		this.endDate.setText("截止日期:" + endDate);
	}

	private void setMarketPrice(String marketPrice) {
		this.marketPrice.setText("市场价:" + marketPrice);
	}

	/**
	 * Colors only the amount inside the label. With the three-character label and curr "120",
	 * indexOf gives 3 and the span covers 3 to 6; the first occurrence is the amount because the
	 * label holds no digits.
	 */
	private void setPrice(String curr, String unit) {
		String pm = "价格:" + curr + unit;
		SpannableStringBuilder priceSp2 = new SpannableStringBuilder(pm);
		int s2 = pm.indexOf(curr);
		int e2 = s2 + curr.length();
		priceSp2.setSpan(new ForegroundColorSpan(0xFFFF7200), s2, e2,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		this.price.setText(priceSp2);
	}

	/**
	 * Same coloring as setPrice, in red. It also sets the button from stock, but only for an exact
	 * "0". initCenterView sets the button again afterwards in every branch, so that later decision
	 * is the one that stands.
	 */
	private void setRemainNum(String num, String unit) {
		String pm = "剩余:" + num + unit;
		SpannableStringBuilder priceSp2 = new SpannableStringBuilder(pm);
		int s2 = pm.indexOf(num);
		int e2 = s2 + num.length();
		priceSp2.setSpan(new ForegroundColorSpan(0xFFFF0000), s2, e2,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		this.remain.setText(priceSp2);
		if (num.equals("0")) {
			commitBtn.setTextColor(Color.parseColor("#9c9c9c"));
			commitBtn.setEnabled(false);
		} else {
			commitBtn.setTextColor(Color.parseColor("#ffffff"));
			commitBtn.setEnabled(true);
		}
	}

	@Override
	protected void initCenterView() {
		// Records the item id under "vid" with the collect manager each time the screen is built.
		collectInfo = BaseCollectManager.getCollectInfo(this);
		BaseCollectManager.addRecord(collectInfo, new String[] { "vid",
				exchangeInfo.itemId });

		titleBarView.setTitle(getString(AR.string.exchange_items));
		titleBarView.getRightView().setVisibility(View.GONE);
		this.setCenterView(AR.layout.item_exchange_main);
		currCoin = (TextView) findViewById(AR.id.curr_coin);
		itemTitle = (TextView) findViewById(AR.id.item_name);
		price = (TextView) findViewById(AR.id.price);
		remain = (TextView) findViewById(AR.id.remain);
		marketPrice = (TextView) findViewById(AR.id.market_price);
		endDate = (TextView) findViewById(AR.id.end_date);
		detailTv= (TextView) findViewById(AR.id.detail_str);
		gallery = (ExchangeGallery) findViewById(AR.id.gallery);
		galleryLeft = (ImageView) findViewById(AR.id.gallery_left_btn);
		galleryRight = (ImageView) findViewById(AR.id.gallery_right_btn);
		commitBtn = (Button) findViewById(AR.id.commitbtn);
		galleryLeft.setOnClickListener(this);
		galleryRight.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		UserInfo userInfo = UserStorage.findUserInfoAtFiles(
				ItemExchangeMain.this,
				UserStorage.getDefaultUser(ItemExchangeMain.this));
		currCoin.setText(userInfo.COIN);
		itemTitle.setText(exchangeInfo.name);
		detailTv.setText(exchangeInfo.detail);
		setPrice(exchangeInfo.realPrice, exchangeInfo.priceUnit);
		setRemainNum(exchangeInfo.remainNum, exchangeInfo.numUnit);
		setMarketPrice(exchangeInfo.marketPrice);
		setEndDate(exchangeInfo.endDate);
		adapter = new ItemExchangeGalleryAdapter(this, exchangeInfo.galleryImgs);
		gallery.setAdapter(adapter);
		// Empty strings count as 0. For example, a balance of "80" and a price of "100" gives 100
		// > 80, so the button is disabled.
		int coin = 0;
		if(!userInfo.getCOIN().equals("")){
			coin = Integer.valueOf(userInfo.getCOIN()) ; 
		}
		int price = 0;
		if(!exchangeInfo.realPrice.equals("")){
			price = Integer.valueOf(exchangeInfo.realPrice) ; 
		}
		TextView noCoinTv = (TextView) findViewById(AR.id.no_coin);
		// The first matching case decides the message and the button: a trimmed stock of "0" comes
		// first, then a discount item whose state is not 1, then too few coins. Only when none
		// applies is the button enabled and the message hidden.
		if (exchangeInfo.remainNum.trim().equals("0")) {
			noCoinTv.setVisibility(View.VISIBLE);
			noCoinTv.setText("被抢完了");
			commitBtn.setTextColor(Color.parseColor("#9c9c9c"));
			commitBtn.setEnabled(false); 
		} else if (exchangeInfo.isDiscount && exchangeInfo.itemState != 1) {
					noCoinTv.setVisibility(View.VISIBLE);
					// A state other than 0, 2 or 3 leaves the layout's text in place while still
					// disabling the button.
					if (exchangeInfo.itemState == 0) {
						noCoinTv.setText("抢购还没开始");
					} else if (exchangeInfo.itemState == 2) {
						noCoinTv.setText("抢购已经结束");
					} else if (exchangeInfo.itemState == 3) {
						noCoinTv.setText("被抢完了");
					} 
					commitBtn.setTextColor(Color.parseColor("#9c9c9c"));
					commitBtn.setEnabled(false);

		}else if (price > coin) {
			// No text is set here, so the view shows its text from the layout.
			noCoinTv.setVisibility(View.VISIBLE);
			commitBtn.setTextColor(Color.parseColor("#9c9c9c"));
			commitBtn.setEnabled(false);
		}else{
			noCoinTv.setVisibility(View.GONE);
			commitBtn.setTextColor(Color.parseColor("#ffffff"));
			commitBtn.setEnabled(true);
		}
	}

	@Override
	protected boolean initData(Integer... p) {
		// Everything comes from the extras, so nothing is loaded and false is returned.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		exchangeInfo = (IntegralExchangeItemInfo) getIntent()
				.getSerializableExtra(ItemExchange.KEY_EXCHANGE_INFO);
		zoneInfo = (ArrayList<ProvinceInfo>) getIntent().getSerializableExtra(
				ItemExchange.KEY_ZONE_INFO);

		super.onCreate(savedInstanceState);
		doLoadData();
		UserManager.getInstance(this).addOnIntegralChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		UserManager.getInstance(ItemExchangeMain.this)
				.removeOnIntegralChangeListener(ItemExchangeMain.this);
		super.onDestroy();
	}

	@Override
	public void onUserChange(UserInfo user, int flag) {
		// 5 is the coin field flag
		if (UserManager.parseFieldChangeFlags(flag).contains(5)) {
			currCoin.setText(user.COIN);
		}
	}
	@Override
	protected void refreshView(boolean inidData, Integer... param) {
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1561 is the request code used in onClick, and 9890 is the result ItemExchange sets after
		// a successful exchange; both the result and its data are passed up and this screen closes
		// too.
		if (requestCode == 1561 && resultCode == 9890) {
			setResult(9890, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v == galleryRight) {
			// The gallery moves with moveN after a 50 ms delay; the left button does the same with
			// moveP.
			gallery.postDelayed(new Runnable() {

				@Override
				public void run() {
					gallery.moveN();
				}
			}, 50);

		} else if (v == galleryLeft) {
			gallery.postDelayed(new Runnable() {

				@Override
				public void run() {
					gallery.moveP();
				}
			}, 50);
		} else if (v == commitBtn) {
			 // When this returns true, the exchange is not started.
			 if (UpdateAccountTipsDialog
					.UpdateAccountTipsDialog(ItemExchangeMain.this)) {
					return;
				}
			 // Login state 4 stops here with a toast built from the freeze_account string.
			 if( UserStorage.getDefaultUserInfo(this).getLOGIN_STATE() == 4 ){
					Toast.makeText(ItemExchangeMain.this,
							getString(AR.string.freeze_account , "进行兑换"), Toast.LENGTH_LONG).show();
					return;
				}
			Intent intent = new Intent(this, ItemExchange.class);
			// All extras, including the item and the province list if present, are copied so
			// ItemExchange reads them under the same keys.
			intent.putExtras(getIntent());
			this.startActivityForResult(intent, 1561);
		}
	}
}

package com.obtatec.aora.market.gui.call;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.obtatec.aora.integral.control.OnUserChangeListener;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;

/**
 * 免费电话：绑定的号码、剩余通话分钟数和套餐体验时间，拨号交给系统拨号盘
 */
public class FreePhoneActivity extends MarketBaseActivity implements OnUserChangeListener {
	private TextView phoneTv, timeTv, limitTv;
	private EditText dialEt;
	private int freeTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UserManager.getInstance(this).addOnIntegralChangeListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		UserManager.getInstance(this).removeOnIntegralChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.free_phone_activity);
		loadingView.setVisibility(View.GONE);
		titleBarView.setRightViewVisibility();
		titleBarView.setTitle("免费电话");
		phoneTv = (TextView) findViewById(AR.id.free_phone_num);
		timeTv = (TextView) findViewById(AR.id.free_phone_time);
		limitTv = (TextView) findViewById(AR.id.free_phone_limit);
		dialEt = (EditText) findViewById(AR.id.free_phone_dial_num);
		findViewById(AR.id.free_phone_dial).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String num = dialEt.getText().toString().replaceAll("\\s*", "");
				if (num.equals("")) {
					Toast.makeText(FreePhoneActivity.this, "请输入要拨打的号码", Toast.LENGTH_SHORT).show();
				} else if (freeTime <= 0) {
					Toast.makeText(FreePhoneActivity.this, "免费通话时长已用完", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.DIAL");
					intent.setData(Uri.parse("tel:" + num));
					startActivity(intent);
				}
			}
		});
		onUserChange(UserStorage.getDefaultUserInfo(this), 0);
	}

	@Override
	protected boolean initData(Integer... params) {
		return true;
	}

	@Override
	protected void refreshView(boolean initDataEndFlag, Integer... params) {
	}

	@Override
	public void onUserChange(UserInfo info, int what) {
		freeTime = info.getFreeCallTime();
		String limit = info.getFreeLimtTime();
		phoneTv.setText("绑定号码：" + info.getFreePhone());
		timeTv.setText("剩余通话时长：" + freeTime + "分钟");
		limitTv.setText("套餐体验时间：" + (limit == null || limit.equals("") ? "无" : limit));
	}
}

/*
 * Shows a sign-in calendar with the number of consecutive sign-in days, and sends a sign-in
 * request through SignTask when the stored user is logged in. Users who are not logged in are sent
 * to LoginActivity with autoSignAfterLogined set. A later call to setCalendarInfo with login state
 * 2 then starts the sign-in that was put off. On success SignTask refreshes and saves the returned
 * user info and may open PaintEggTipDialog. The Context must be an Activity, because init and
 * SignTask cast it.
 */
package com.obtatec.aora.market.gui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.login.LoginActivity;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.gui.integral.PaintEggTipDialog;
import com.obtatec.aora.market.gui.integral.SignCalendarAdapter;
import com.obtatec.aora.market.module.SignCalendarInfo;
import com.obtatec.aora.market.module.SignInResult;
import com.obtatec.aora.market.net.IntegralNet;
import com.obtatec.aora.market.util.MarketAsyncTask;
import com.obtatec.aora.market.util.PixScaleTool;

/**
 * 签到控件
 */
public class IntegralSignCalendarView extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Request code for PaintEggTipDialog, which is started with startActivityForResult, so the
	 * hosting Activity receives it in onActivityResult.
	 */
	public static final int REQUEST_CAIDAN_DIALOG = 6758;
	/**
	 * 签到Adapter
	 */
	SignCalendarAdapter calendarAdapter;

	/**
	 * 签到按钮
	 */
	Button signBtn;

	/**
	 * 连续签到天数
	 */
	TextView continuSignTv;

	/**
	 * 上下文
	 */
	Context context;
	
	PixScaleTool scaleTool;
	/**
	 * 登陆后是否自动签到
	 */
	boolean autoSignAfterLogined = false;
	
	public IntegralSignCalendarView(Context context) {
		super(context);
		init(context);
	}

	public IntegralSignCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IntegralSignCalendarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context context) {
		// The cast throws ClassCastException if the view is built with a Context that is not an
		// Activity.
		this.scaleTool = new PixScaleTool(1920, PixScaleTool.getScreenHeight((Activity)context));
		this.context = context;
		setBackgroundColor(Color.WHITE);
		setOrientation(VERTICAL);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Inflating with this as root attaches the layout to this view, so findViewById below
		// searches the inflated content.
		View contentView = View.inflate(context,
				AR.layout.integral_sign_calendar_view, this);
		this.continuSignTv = (TextView) findViewById(AR.id.sign_days);

		calendarAdapter = new SignCalendarAdapter(context, contentView);
		calendarAdapter.setOnSignButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				UserInfo info = UserStorage.getDefaultUserInfo(context);
				// Login state 2 with a user type flag other than 1 signs in at once. Any other
				// state sets the flag and opens LoginActivity, so the sign-in runs when logged-in
				// data arrives.
				if (info.getLOGIN_STATE() == 2 && info.getUSER_TYPE_FLAG() != 1) {
					task = new SignTask();
					task.doExecutor();
				} else {
					setAutoSignAfterLogined(true);
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		
	}

	private void setSignBtnState(int status) {
	}

	public boolean isAutoSignAfterLogined() {
		return autoSignAfterLogined;
	}

	public void login() {
		UserInfo currInfo = UserStorage.getDefaultUserInfo(context);
		UserManager.getInstance(context).doLogin(currInfo, "0", "", ""); // 执行免登陆操作。
	}

	@Override
	public void onClick(View v) {
		// Unlike the adapter's listener, login state 1 only sets the flag and returns without
		// opening LoginActivity, and a null stored user does nothing.
		if (v == signBtn) {
			UserInfo currInfo = UserStorage.getDefaultUserInfo(context);
			if (currInfo != null) {
				if (currInfo.getLOGIN_STATE() == 1) {
					setAutoSignAfterLogined(true);
					return;
				}
				if (currInfo.getLOGIN_STATE() == 2 && currInfo.getUSER_TYPE_FLAG() != 1) {
					// Clearing the flag stops setCalendarInfo from starting a second sign-in for
					// the same request.
					setAutoSignAfterLogined(false);
					this.task = new SignTask();
					this.task.doExecutor();
				} else {
					setAutoSignAfterLogined(true);
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		}
	}

	public void setAutoSignAfterLogined(boolean autoSignAfterLogined) {
		this.autoSignAfterLogined = autoSignAfterLogined;
	}

	private class SignTask extends MarketAsyncTask<Integer, Integer, SignInResult> {
		UserInfo signInfo;

		@Override
		protected SignInResult doInBackground(Integer... params) {
			return IntegralNet.integralSignIn(context, signInfo);
		}

		@Override
		protected void onPostExecute(SignInResult result) {
			super.onPostExecute(result);
			if (result != null) {
				// Result code 0 is success: the returned user info replaces both the in-memory
				// copy and the stored copy.
				if (result.getResultcode() == 0) {
					UserManager.getInstance(context).reFreshUserInfo(
							result.getInfo());
					UserStorage.saveUserInfo(context, result.getInfo());
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG)
							.show();
					setSignBtnState(2);
					// When the caidan message is not empty, PaintEggTipDialog receives that
					// message and the caidan coin as extras.
					if(!result.getCaidanMsg().equals("")){
						Intent i = new Intent(context, PaintEggTipDialog.class);
						i.putExtra("message", result.getCaidanMsg());
						i.putExtra("coin", result.getCaidanCoin());
						((Activity)context).startActivityForResult(i, REQUEST_CAIDAN_DIALOG);
					}
				} else {
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG)
							.show();
					setSignBtnState(1);
				}
			} else {
				Toast.makeText(context, "签到失败，网络错误", Toast.LENGTH_LONG).show();
				setSignBtnState(1);
			}
			// This runs for every outcome, so the next setCalendarInfo call does not retry a
			// failed automatic sign-in.
			setAutoSignAfterLogined(false);
		}

		@Override
		protected void onPreExecute() {
			setSignBtnState(0);
			// Read on the UI thread before doInBackground, so the request uses the user stored at
			// the moment the task starts.
			signInfo = UserStorage.getDefaultUserInfo(context);
			super.onPreExecute();
		}

	}

	SignTask task;

	/**
	 * 初始化签到表 ,包括数据和样式
	 * 
	 * @param info
	 */
	public void setCalendarInfo(UserInfo info) {
		SignCalendarInfo calendarInfo = new SignCalendarInfo(info);
		// Login state 4 shows an empty calendar, with 15 zeroed day entries and a streak of 0, and
		// ignores the user's sign data.
		if (info.getLOGIN_STATE() == 4) {
			setSignBtnState(3);
			calendarAdapter.initListData(calendarInfo.nowServerTime, new int[15]);
			setContinuSignDay(0);
		} else {
			calendarAdapter.initListData(calendarInfo.nowServerTime, info.getDATA_ISSING());
			setContinuSignDay(calendarInfo.continuSignDays);
			if (calendarInfo.isTodaySign) {
				setSignBtnState(2);
			} else {
				setSignBtnState(1);
			}
		}

		// A sign-in put off by a login redirect runs here, once the host passes in info with login
		// state 2 while the flag is still set.
		if (info.getLOGIN_STATE() == 2
				&& isAutoSignAfterLogined()) {
			task = new SignTask();
			task.doExecutor();
		}
	}

	/**
	 * 设置连续签到天数
	 * 
	 * @param day
	 */
	public void setContinuSignDay(int day) {
		continuSignTv.setText(day + "");
	}

}

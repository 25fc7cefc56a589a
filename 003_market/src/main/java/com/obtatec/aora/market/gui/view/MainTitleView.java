package com.obtatec.aora.market.gui.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.AR;

import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.gui.integral.ManagerActivity;
import com.obtatec.aora.market.gui.search.SearchActivity;

/**
 * 主页标题栏：用户头像和昵称（点击进入个人中心），搜索框（点击进入搜索）
 */
public class MainTitleView extends LinearLayout implements View.OnClickListener {
	private CircleCornerImageView userIcon;
	private TextView userName;
	private TextView searchText;

	public MainTitleView(Context context) {
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		View.inflate(context, AR.layout.main_title_view, this);
		userIcon = (CircleCornerImageView) findViewById(AR.id.main_title_user_icon);
		userName = (TextView) findViewById(AR.id.main_title_user_name);
		searchText = (TextView) findViewById(AR.id.main_title_search);
		userIcon.setOnClickListener(this);
		userName.setOnClickListener(this);
		searchText.setOnClickListener(this);
		refreshUserInfoUi(UserStorage.getDefaultUserInfo(context));
	}

	public void refreshUserInfoUi(UserInfo info) {
		if (info == null) {
			return;
		}
		boolean hasName = info.getSURNAME() != null && info.getSURNAME().length() > 0;
		userName.setText(hasName ? info.getSURNAME() : "个人中心");
		userIcon.displayImage(info.getICON_URL(), AR.drawable.integral_main_usericon);
	}

	public void setSearchTextHint(String hint) {
		searchText.setHint(hint);
	}

	public void onDestory() {
		userIcon.setOnClickListener(null);
		userName.setOnClickListener(null);
		searchText.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		Class<?> target = v == searchText ? SearchActivity.class : ManagerActivity.class;
		getContext().startActivity(new Intent(getContext(), target));
	}
}

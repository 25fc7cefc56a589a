package com.obtatec.aora.market.gui.integral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.integral.control.OnUserChangeListener;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.centre.PersonCentreActivity;
import com.obtatec.aora.integral.gui.rank.IntegralRankActivity;
import com.obtatec.aora.integral.gui.strategy.IntegralStrategyActivity;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.MarketApplication;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;

/**
 * 赚金币：安装应用、玩游戏、金币排行、攻略和记录的入口，以及账户下发的赚金币规则
 */
public class IntegralGetMoney extends MarketBaseActivity implements OnClickListener, OnUserChangeListener {
	private DataCollectInfo action;
	private TextView coinTv;
	private TextView rulesTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UserManager.getInstance(this).addOnIntegralChangeListener(this);
		super.onCreate(savedInstanceState);
		loadingView.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		UserManager.getInstance(this).removeOnIntegralChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void initCenterView() {
		titleBarView.setTitle("赚金币");
		titleBarView.setRightViewVisibility();
		action = DataCollectManager.getCollectInfo(this);
		DataCollectManager.addRecord(action);
		setCenterView(AR.layout.integral_get_money);
		coinTv = (TextView) findViewById(AR.id.get_money_coin);
		rulesTv = (TextView) findViewById(AR.id.get_money_rules);
		int[] ids = { AR.id.get_money_install, AR.id.get_money_play, AR.id.get_money_rank, AR.id.get_money_strategy,
				AR.id.get_money_record };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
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
		coinTv.setText("我的金币：" + info.getCOIN());
		String[] names = { "签到", "更新应用", "玩游戏", "注册账号", "乐享" };
		String[] rules = { info.getSIGN_RULE(), info.getUPDATE_RULE(), info.getPLAY_GAME_RULE(),
				info.getREGISTER_ACCOUNT_RULE(), info.getLENJOY_RULE() };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rules.length; i++) {
			if (rules[i] != null && rules[i].length() > 0) {
				sb.append(sb.length() > 0 ? "\n" : "").append(names[i]).append("：").append(rules[i]);
			}
		}
		rulesTv.setText(sb.length() > 0 ? sb.toString() : "登录后查看赚金币规则");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AR.id.get_money_install) {
			startActivity(new Intent(this, IntegralAppListActivity.class));
		} else if (id == AR.id.get_money_play) {
			startActivityForResult(new Intent(this, IntegralGetMoneyPlayGame.class),
					IntegralGetMoneyPlayGame.REQUEST_GETMONEY_TO_PLAY);
		} else if (id == AR.id.get_money_rank) {
			startActivity(new Intent(this, IntegralRankActivity.class));
		} else if (id == AR.id.get_money_strategy) {
			Intent i = new Intent(this, IntegralStrategyActivity.class);
			i.putExtra("STRATGY_URL", ((MarketApplication) getApplication()).getPushProperties().getProperty("STRATEGY_URL"));
			startActivity(i);
		} else if (id == AR.id.get_money_record) {
			startActivity(new Intent(this, PersonCentreActivity.class));
		}
	}
}

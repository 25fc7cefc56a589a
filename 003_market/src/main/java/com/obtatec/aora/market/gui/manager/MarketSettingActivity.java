package com.obtatec.aora.market.gui.manager;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.datacollect.DataCollectUtil;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.login.LoginActivity;
import com.obtatec.aora.integral.gui.person.PhoneBindActivity;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.R;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.control.MarketSkinManager;
import com.obtatec.aora.market.control.UpdateManager;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;

import java.util.List;

/**
 * 市场设置：自动更新、更新提醒周期、安装包删除、移动网络下载限制、皮肤，以及检查更新等入口
 */
public class MarketSettingActivity extends MarketBaseActivity implements OnClickListener {
	private static final int MSG_SKIN_LIST = 1;
	private static final int[] AUTO_UPDATE_IDS = { AR.id.setting_auto_update_1, AR.id.setting_auto_update_2,
			AR.id.setting_auto_update_3 };
	private static final int[] POINT_IDS = { AR.id.setting_point_day, AR.id.setting_point_week, AR.id.setting_point_none };
	private MarketPreferences sp;
	private DataCollectInfo action;
	private RadioGroup skinGroup;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SKIN_LIST && !isDestory()) {
				showSkins((List<PackageInfo>) msg.obj);
			}
		}
	};

	@Override
	protected void initCenterView() {
		sp = MarketPreferences.getInstance(this);
		action = DataCollectManager.getCollectInfo(this);
		DataCollectManager.addRecord(action);
		setCenterView(AR.layout.market_setting);
		loadingView.setVisibility(View.GONE);
		titleBarView.setRightViewVisibility();
		titleBarView.setTitle("设置");

		RadioGroup autoUpdate = (RadioGroup) findViewById(AR.id.setting_auto_update);
		autoUpdate.check(AUTO_UPDATE_IDS[Math.max(0, Math.min(2, sp.getAutoUpdateType() - 1))]);
		autoUpdate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				sp.setAutoUpdateType(indexOf(AUTO_UPDATE_IDS, checkedId) + 1);
			}
		});
		RadioGroup point = (RadioGroup) findViewById(AR.id.setting_update_point);
		point.check(POINT_IDS[Math.max(0, Math.min(2, sp.getUpdatePointType()))]);
		point.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				sp.setUpdatePointType(indexOf(POINT_IDS, checkedId));
			}
		});

		CheckBox deleteApk = (CheckBox) findViewById(AR.id.setting_delete_apk);
		deleteApk.setChecked(sp.getDeleteDownloadPackage().booleanValue());
		deleteApk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sp.setDeleteDownloadPackage(isChecked);
			}
		});
		final EditText maxSize = (EditText) findViewById(AR.id.setting_max_size);
		maxSize.setText(sp.getDownloadMaxSize() + "");
		maxSize.setEnabled(!sp.getDownloadGprslimt());
		maxSize.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				try {
					int mb = Integer.parseInt(s.toString().trim());
					if (mb > 0) {
						sp.setDownloadMaxSize(mb);
					}
				} catch (NumberFormatException e) {
				}
			}
		});
		CheckBox noLimit = (CheckBox) findViewById(AR.id.setting_gprs_no_limit);
		noLimit.setChecked(sp.getDownloadGprslimt());
		noLimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sp.setDownloadGprslimt(isChecked);
				maxSize.setEnabled(!isChecked);
			}
		});

		skinGroup = (RadioGroup) findViewById(AR.id.setting_skin);
		findViewById(AR.id.setting_no_net_update).setOnClickListener(this);
		findViewById(AR.id.setting_bind_phone).setOnClickListener(this);
		findViewById(AR.id.setting_check_update).setOnClickListener(this);
		MarketSkinManager.getInstance().getLocalSkinList(getApplicationContext(), handler, MSG_SKIN_LIST);
	}

	private static int indexOf(int[] ids, int id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return 0;
	}

	/** 默认皮肤为市场自身，其后为已安装且版本相符的皮肤包 */
	private void showSkins(List<PackageInfo> skins) {
		skinGroup.removeAllViews();
		addSkin("默认皮肤", getPackageName());
		for (PackageInfo info : skins) {
			addSkin(info.applicationInfo.loadLabel(getPackageManager()).toString(), info.packageName);
		}
		skinGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String skin = (String) group.findViewById(checkedId).getTag();
				MarketSkinManager manager = MarketSkinManager.getInstance();
				manager.setSkin(MarketSettingActivity.this, skin);
				manager.init(MarketSettingActivity.this);
				manager.restartMainActivity(MarketSettingActivity.this);
			}
		});
	}

	private void addSkin(String label, String pkg) {
		RadioButton rb = new RadioButton(this);
		rb.setId(skinGroup.getChildCount() + 1);
		rb.setText(label);
		rb.setTag(pkg);
		skinGroup.addView(rb);
		if (pkg.equals(sp.getSkinPackageName())) {
			skinGroup.check(rb.getId());
		}
	}

	@Override
	protected boolean initData(Integer... params) {
		return true;
	}

	@Override
	protected void refreshView(boolean initDataEndFlag, Integer... params) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AR.id.setting_no_net_update) {
			startActivity(new Intent(this, NoNetUpdateActivity.class));
		} else if (id == AR.id.setting_bind_phone) {
			UserInfo user = UserStorage.getDefaultUserInfo(this);
			if (user.getLOGIN_STATE() != 2) {
				startActivity(new Intent(this, LoginActivity.class));
			} else if (!user.getPHONE().equals("")) {
				Toast.makeText(this, "已绑定手机：" + user.getPHONE(), Toast.LENGTH_SHORT).show();
			} else {
				startActivity(new Intent(this, PhoneBindActivity.class));
			}
		} else if (id == AR.id.setting_check_update) {
			UpdateManager.getInstance().checkUpdate(this, getPackageName(), getString(R.string.market_name),
					DataCollectUtil.getVersionCode(), false);
		}
	}
}

package com.obtatec.aora.market.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.gui.integral.IntegralAppListActivity;
import com.obtatec.aora.market.net.IntegralNet;
import com.obtatec.aora.market.util.MarketAsyncTask;

/**
 * 带金币的应用安装（IS_UPDATE为更新）完成后领取金币，并通知金币应用列表
 */
public class IntegralReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context c, Intent intent) {
		final Context context = c.getApplicationContext();
		final boolean isUpdate = intent.getBooleanExtra("IS_UPDATE", false);
		final String softId = intent.getStringExtra("softId");
		final UserInfo user = UserStorage.getDefaultUserInfo(context);
		if (softId == null || user == null) {
			return;
		}
		new MarketAsyncTask<Void, Void, Object[]>() {
			@Override
			protected Object[] doInBackground(Void... params) {
				return isUpdate ? IntegralNet.integralUpdate(context, user, softId)
						: IntegralNet.integralFirstOpen(context, user, softId);
			}

			@Override
			protected void onPostExecute(Object[] result) {
				if (result == null) {
					return;
				}
				boolean got = (Integer) result[0] == 0;
				if (got && result[1] != null) {
					UserStorage.saveUserInfo(context, (UserInfo) result[1]);
					UserManager.getInstance(context).reFreshUserInfo((UserInfo) result[1]);
				}
				if (got || !isUpdate) {// 更新的应用多不带金币，只提示领到的
					Toast.makeText(context, (String) result[2], Toast.LENGTH_LONG).show();
				}
				Intent finish = new Intent(IntegralAppListActivity.ACTION_INSTALL_FINISH);
				finish.putExtra(IntegralAppListActivity.KEY_SOFTID, softId);
				finish.putExtra(IntegralAppListActivity.KEY_IS_GETCOIN, got);
				context.sendBroadcast(finish);
			}
		}.doExecutor();
	}
}

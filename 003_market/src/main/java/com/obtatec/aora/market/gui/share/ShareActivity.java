package com.obtatec.aora.market.gui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.aora.base.datacollect.DataCollectUtil;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.net.ShareToAddNet;
import com.obtatec.aora.market.util.MarketAsyncTask;

/**
 * 分享：系统分享选择框，分享返回后为用户添加分享积分
 */
public class ShareActivity extends Activity {
	private static final int REQUEST_SHARE = 1;

	public static void share(Context context, String content, String url, String title) {
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("content", content);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("title"));
			send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("content"));
			startActivityForResult(Intent.createChooser(send, "分享到"), REQUEST_SHARE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final UserInfo user = UserStorage.getDefaultUserInfo(this);
		new MarketAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ShareToAddNet.shareToAdd(ShareActivity.this, DataCollectUtil.getImei(), getIntent().getStringExtra("url"), "share",
						user.getUSER_NAME(), Build.MODEL, getPackageName(), "");
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				finish();
			}
		}.doExecutor();
	}
}

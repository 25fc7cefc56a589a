package com.obtatec.aora.market.gui.messagecenter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import biz.AR;

import com.aora.base.util.DLog;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.database.MessageCenterDBHelper;
import com.obtatec.aora.market.gui.lenjoy.LenjoyAppDetailActivity;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.module.MessageInfo;
import com.obtatec.aora.market.net.MessageCenterNet;

import java.util.ArrayList;

/**
 * 消息中心：先取服务器新消息存入本地库，再列出本账户的全部消息；点击标记已读并打开网址或乐享详情，长按删除
 */
public class MessageCenterActivity extends MarketBaseActivity {
	private static final String TAG = "MessageCenterActivity";
	private MessageCenterDBHelper helper;
	private String account;
	private ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();
	private ArrayList<MessageInfo> loaded;
	private MessageAdapter adapter;
	private TextView emptyTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		helper = new MessageCenterDBHelper(this);
		account = UserStorage.getDefaultUserInfo(this).getUSER_NAME();
		super.onCreate(savedInstanceState);
		doLoadData();
	}

	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.message_center);
		titleBarView.setTitle("消息中心");
		TextView clear = new TextView(this);
		clear.setText("清空");
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirm("清空全部消息？", null);
			}
		});
		titleBarView.setRightView(clear);
		emptyTv = (TextView) findViewById(AR.id.message_center_empty);
		ListView listView = (ListView) findViewById(AR.id.message_center_list);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(messages.get(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirm("删除这条消息？", messages.get(position).getMsgId());
				return true;
			}
		});
	}

	@Override
	protected boolean initData(Integer... params) {
		Boolean fetched = MessageCenterNet.getNewMessage(this);
		DLog.i(TAG, "getNewMessage " + fetched);
		loaded = helper.selectAll(account);
		return fetched != null || !loaded.isEmpty();
	}

	@Override
	protected void refreshView(boolean ok, Integer... params) {
		if (!ok) {
			showErrorView();
			return;
		}
		errorViewLayout.setVisibility(View.GONE);
		messages = loaded;
		showList();
	}

	@Override
	protected void tryAgain() {
		doLoadData();
	}

	private void showList() {
		emptyTv.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private void reload() {
		messages = helper.selectAll(account);
		showList();
	}

	/** msgId 为 null 时清空本账户全部消息 */
	private void confirm(String text, final String msgId) {
		MarketFloateDialogBuilder builder = new MarketFloateDialogBuilder(this);
		builder.setMessage(text);
		builder.setCancelable(true);
		builder.setLeftButton("取消", new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		builder.setRightButton("删除", new View.OnClickListener() {
			public void onClick(View v) {
				if (msgId == null) {
					helper.deleteAllMessage(account);
				} else {
					ArrayList<String> ids = new ArrayList<String>();
					ids.add(msgId);
					helper.deleteMessages(account, ids);
				}
				reload();
			}
		});
		builder.show();
	}

	private void open(MessageInfo info) {
		helper.setMessageReaded(account, info.getMsgId(), true);
		reload();
		if (!info.getUrl().equals("")) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl())));
			} catch (ActivityNotFoundException e) {
				DLog.e(TAG, "open()#no app for " + info.getUrl(), e);
			}
		} else if (!info.getLejoyId().equals("")) {
			LenjoyAppDetailActivity.startLenjoyAppDetail(this, info.getLejoyId(), info.getCommenetId(),
					DataCollectManager.getCollectInfo(this));
		}
	}

	private class MessageAdapter extends BaseAdapter {
		public int getCount() {
			return messages.size();
		}

		public MessageInfo getItem(int position) {
			return messages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(MessageCenterActivity.this, AR.layout.message_center_item, null);
			}
			MessageInfo info = getItem(position);
			boolean byUser = !info.getOpUser().equals("");
			String title = byUser ? info.getOpUser() + (info.getNum() > 1 ? " 等" + info.getNum() + "人" : "") : info.getTitle();
			String content = !info.getComment().equals("") ? info.getComment() : byUser ? "《" + info.getTitle() + "》" : "";
			((TextView) convertView.findViewById(AR.id.message_title)).setText(title);
			((TextView) convertView.findViewById(AR.id.message_content)).setText(content);
			((TextView) convertView.findViewById(AR.id.message_date)).setText(info.getDate());
			convertView.findViewById(AR.id.message_new).setVisibility(info.isRead() ? View.GONE : View.VISIBLE);
			String icon = byUser ? info.getUserIcon() : info.getAppIcon();
			ImageLoaderManager.getInstance().displayImage(icon, (ImageView) convertView.findViewById(AR.id.message_icon),
					ImageLoaderManager.getInstance().getImageLoaderOptions());
			return convertView;
		}
	}
}

package com.obtatec.aora.market.gui.manager;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import biz.AR;

import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.module.FeedbackInfo;
import com.obtatec.aora.market.net.FeedbackNet;

import java.util.ArrayList;

/**
 * 意见反馈：对话式列表。发出的内容交给市场服务器，列表显示服务器返回的本机反馈对话
 */
public class MarketFeedbackActivity extends MarketBaseActivity {
	private final ArrayList<FeedbackInfo> data = new ArrayList<FeedbackInfo>();
	private ArrayList<FeedbackInfo> thread;
	private MarketFeedbackAdapter adapter;
	private ListView listView;
	private EditText input;
	private String msg = "";

	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.market_feedback);
		loadingView.setVisibility(View.GONE);
		titleBarView.setRightViewVisibility();
		titleBarView.setTitle("意见反馈");
		data.add(new FeedbackInfo(0, "您好！欢迎您提出宝贵的意见和建议。"));
		listView = (ListView) findViewById(AR.id.feedback_list);
		adapter = new MarketFeedbackAdapter(this, data);
		listView.setAdapter(adapter);
		input = (EditText) findViewById(AR.id.feedback_input);
		findViewById(AR.id.feedback_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		doLoadData();
	}

	private void send() {
		msg = input.getText().toString().trim();
		if (msg.length() == 0) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		doLoadData();
	}

	@Override
	protected boolean initData(Integer... params) {
		thread = FeedbackNet.sendFeedback(msg);
		return thread != null;
	}

	@Override
	protected void refreshView(boolean initDataEndFlag, Integer... params) {
		if (!initDataEndFlag) {
			Toast.makeText(this, AR.string.network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		if (msg.length() > 0) {
			msg = "";
			input.setText("");
		}
		data.subList(1, data.size()).clear();
		data.addAll(thread);
		adapter.notifyDataSetChanged();
		listView.setSelection(data.size() - 1);
	}
}

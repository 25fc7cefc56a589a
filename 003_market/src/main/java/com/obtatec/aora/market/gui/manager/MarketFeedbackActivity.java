package com.obtatec.aora.market.gui.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import biz.AR;

import com.aora.base.util.DLog;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.module.FeedbackInfo;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 意见反馈：对话式列表。没有反馈接口，用户发出的内容只保存在本机（"market_feedback"）
 */
public class MarketFeedbackActivity extends MarketBaseActivity {
	private static final String TAG = "MarketFeedbackActivity";
	private final ArrayList<FeedbackInfo> data = new ArrayList<FeedbackInfo>();
	private MarketFeedbackAdapter adapter;
	private ListView listView;
	private EditText input;
	private SharedPreferences store;

	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.market_feedback);
		loadingView.setVisibility(View.GONE);
		titleBarView.setRightViewVisibility();
		titleBarView.setTitle("意见反馈");
		store = getSharedPreferences("market_feedback", Context.MODE_PRIVATE);
		data.add(new FeedbackInfo(0, "您好！欢迎您提出宝贵的意见和建议。"));
		try {
			JSONArray saved = new JSONArray(store.getString("messages", "[]"));
			for (int i = 0; i < saved.length(); i++) {
				data.add(new FeedbackInfo(1, saved.getString(i)));
			}
		} catch (Exception e) {
			DLog.e(TAG, "initCenterView#", e);
		}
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
	}

	private void send() {
		String msg = input.getText().toString().trim();
		if (msg.length() == 0) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		data.add(new FeedbackInfo(1, msg));
		JSONArray saved = new JSONArray();
		for (FeedbackInfo info : data) {
			if (info.getType() == 1) {
				saved.put(info.getMsg());
			}
		}
		store.edit().putString("messages", saved.toString()).commit();
		input.setText("");
		adapter.notifyDataSetChanged();
		listView.setSelection(data.size() - 1);
	}

	@Override
	protected boolean initData(Integer... params) {
		return true;
	}

	@Override
	protected void refreshView(boolean initDataEndFlag, Integer... params) {
	}
}

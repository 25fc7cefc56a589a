/*
 * Displays a feedback conversation, drawing each FeedbackInfo either as a system message bubble or
 * as a user message bubble, chosen by its type. getItemViewType passes the item's type to the
 * ListView, which hands back only convertViews inflated for that same type, so each switch branch
 * can reuse the holder it finds in the tag.
 */
package com.obtatec.aora.market.gui.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import biz.AR.id;
import biz.AR.layout;

import com.obtatec.aora.market.module.FeedbackInfo;

import java.util.ArrayList;

public class MarketFeedbackAdapter extends BaseAdapter {
	ArrayList<FeedbackInfo> data;
	Context context;

	public MarketFeedbackAdapter(Context context, ArrayList<FeedbackInfo> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty conversation.
		if (data == null) {
			return 0;
		}
		return data.size();
	}

	@Override
	public FeedbackInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The type must be 0 or 1 (below getViewTypeCount), because the ListView uses it to pick a
	 * recycled view.
	 */
	@Override
	public int getItemViewType(int position) {
		return getItem(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		FeedbackInfo info = getItem(position);
		int type = getItemViewType(position);
		switch (type) {
		// message sent by the system
		case 0:
			if (convertView == null) {
				convertView = View.inflate(context,layout.feedback_message_bg_system, null);
				holder = new ViewHolder();
				holder.messageTextView = (TextView) convertView.findViewById(id.feedback_text);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			break;
		// message sent by the user
		case 1:
			if (convertView == null) {
				convertView = View.inflate(context, layout.feedback_message_bg_user,null);
				holder = new ViewHolder();
				holder.messageTextView = (TextView) convertView.findViewById(id.feedback_text);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			break;
		default:
			break;
		}
		// The text is set outside the switch so that recycled rows are rebound as well.
		holder.messageTextView.setText(info.getMsg());
		return convertView;
	}

	private class ViewHolder {
		public TextView messageTextView;
	}
}

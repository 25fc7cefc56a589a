/*
 * Renders a seven-day sign-in strip, Monday first, into seven containers found in a given root
 * view. initListData turns a time within the week and an array of coin counts into DayInfo
 * entries. initUI then inflates one of four layouts per day: future, signed, today or unsigned.
 * Only the today cell, when not yet signed, forwards clicks to the listener set by
 * setOnSignButtonClickListener. The constructor draws an all-zero week for the current time, and
 * callers redraw by calling initListData again.
 */
package com.obtatec.aora.market.gui.integral;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.AR;
import biz.AR;

import java.util.Calendar;

public class SignCalendarAdapter {

	/**
	 * Display state for one slot: ms is a time on that day, and signCoin is the coins earned,
	 * where any value above zero means the day is signed.
	 */
	private class DayInfo {
		private String dayInMonth = "";
		private String dayInWeek = "";
		private boolean isOutDate = false;
		private boolean isToday = false;
		private long ms = 0;
		private int signCoin = 0;

		public String getDayInMonth() {
			return dayInMonth;
		}

		public String getDayInWeek() {
			return dayInWeek;
		}

		public long getMs() {
			return ms;
		}

		public int getSignCoin() {
			return signCoin;
		}

		public boolean isOutDate() {
			return isOutDate;
		}

		public boolean isToday() {
			return isToday;
		}

		public void setDayInMonth(String dayInMonth) {
			this.dayInMonth = dayInMonth;
		}

		public void setDayInWeek(String dayInWeek) {
			this.dayInWeek = dayInWeek;
		}

		public void setMs(long ms) {
			this.ms = ms;
		}

		public void setOutDate(boolean isOutDate) {
			this.isOutDate = isOutDate;
		}

		public void setSignCoin(int signCoin) {
			this.signCoin = signCoin;
		}

		public void setToday(boolean isToday) {
			this.isToday = isToday;
		}
	}

	private final String TAG = "SignCalendarView";
	/**
	 * Slot 0 is Monday and slot 6 is Sunday, matching itemContents by index.
	 */
	DayInfo[] items = new DayInfo[7];

	Context context;
	LinearLayout[] itemContents = new LinearLayout[7];

	OnClickListener signListener;

	public SignCalendarAdapter(Context context, View rootView) {
		init(context, rootView);
	}

	private void init(Context context, View rootView) {
		this.context = context;
		itemContents[0] = (LinearLayout) rootView
				.findViewById(AR.id.manager_calendar_item_0);
		itemContents[1] = (LinearLayout) rootView
				.findViewById(AR.id.manager_calendar_item_1);
		itemContents[2] = (LinearLayout) rootView
				.findViewById(AR.id.manager_calendar_item_2);
		itemContents[3] = (LinearLayout) rootView
				.findViewById(AR.id.manager_calendar_item_3);
		itemContents[4] = (LinearLayout) rootView
				.findViewById(AR.id.manager_calendar_item_4);
		itemContents[5] = (LinearLayout) rootView
				.findViewById(AR.id.manager_calendar_item_5);
		itemContents[6] = (LinearLayout) rootView
				.findViewById(AR.id.manager_calendar_item_6);

		// Fifteen zeros cover any weekday, since at most seven trailing entries are read.
		initListData(System.currentTimeMillis(), new int[] { 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0 });
	}

	private void initUI() {
		for (int i = 0; i < items.length; i++) {
			itemContents[i].removeAllViews();
			View item = null;
			// The checks run in this order, so a future day never shows as signed, and a signed
			// today gets the signed layout without the click handler.
			if (items[i].isOutDate()) {
				item = View.inflate(context,
						AR.layout.integral_calendar_itemview_future, null);
			} else if (items[i].getSignCoin() > 0) {
				item = View.inflate(context,
						AR.layout.integral_calendar_itemview_signed, null);
			} else {
				if (items[i].isToday) {
					item = View.inflate(context,
							AR.layout.integral_calendar_itemview_today, null);
					TextView tx = (TextView) item
							.findViewById(AR.id.calendar_item_today_tv);
					tx.setText("\u9a6c\u4e0a\n\u7b7e\u5230");
					item.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The listener is read at click time, so it can be set after the strip
							// has been drawn.
							if (signListener != null) {
								signListener.onClick(v);
							}
						}
					});
				} else {
					item = View.inflate(context,
							AR.layout.integral_calendar_itemview_unsign, null);
				}
			}
			itemContents[i].addView(item,
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

			// Each view is looked up by the same ids in whichever layout was inflated, and is
			// filled only if that layout has it.
			TextView date = (TextView) item
					.findViewById(AR.id.integral_calendar_item_day_tv);
			TextView week = (TextView) item
					.findViewById(AR.id.integral_calendar_item_week_tv);
			TextView coin = (TextView) item
					.findViewById(AR.id.integral_calendar_item_coin_tv);

			if (date != null)
				date.setText(items[i].getDayInMonth());

			if (week != null) {
				week.setText(items[i].getDayInWeek());
			}

			if (coin != null) {
				coin.setText(items[i].getSignCoin() + "");
			}
		}
	}

	/*
	 * 根据时间设置日期中的天(数字)和星期
	 */
	private void setDayInMonthAndInWeek(DayInfo item, long ms) {
		// Uses the default time zone; Calendar numbers Sunday as 1 and Saturday as 7, and each
		// number maps to a fixed label.
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(ms);
		String dayInMonth = String.valueOf(ca.get(Calendar.DAY_OF_MONTH));
		String dayInWeek = String.valueOf(ca.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(dayInWeek)) {
			dayInWeek = "\u5468\u65e5";
		} else if ("2".equals(dayInWeek)) {
			dayInWeek = "\u5468\u4e00";
		} else if ("3".equals(dayInWeek)) {
			dayInWeek = "\u5468\u4e8c";
		} else if ("4".equals(dayInWeek)) {
			dayInWeek = "\u5468\u4e09";
		} else if ("5".equals(dayInWeek)) {
			dayInWeek = "\u5468\u56db";
		} else if ("6".equals(dayInWeek)) {
			dayInWeek = "\u5468\u4e94";
		} else if ("7".equals(dayInWeek)) {
			dayInWeek = "\u5468\u516d";
		}
		item.setDayInMonth(dayInMonth);
		item.setDayInWeek(dayInWeek);
	}

	/**
	 * 初始化时间列表
	 * 
	 * @param ms
	 *            周区间内的任一时间点
	 * @param coins
	 *            签到金币列表,金币数与日期一一对应
	 */
	public void initListData(long ms, int[] coins) {
		// A null coins array keeps the current items and only redraws them.
		if (coins != null) {
			items = new DayInfo[7];
			Calendar ca = Calendar.getInstance();
			ca.setTimeInMillis(ms);
			int dayInWeek = ca.get(Calendar.DAY_OF_WEEK);
			int todayIndex = 0;
			// Maps Calendar's Sunday=1 to Saturday=7 onto a Monday-first index: Sunday becomes 6,
			// and for example Wednesday (4) becomes 2.
			if (dayInWeek <= 1) {
				todayIndex = 6; // 0-6 ,第7个为当天
			} else {
				todayIndex = dayInWeek - 2;
			}
			for (int index = 0; index < items.length; index++) {
				items[index] = new DayInfo();
				if (index <= todayIndex) { // 过期及当天
					// The last todayIndex+1 coin entries belong to Monday through today, with
					// today taking the last one; with 15 coins on a Wednesday, slots 0 to 2 read
					// coins[12] to coins[14]. The array needs at least 7 entries to cover a
					// Sunday.
					int startIndex = coins.length - todayIndex - 1;
					int coinIndex = startIndex + index;
					int coin = coins[coinIndex];
					items[index].setOutDate(false);
					items[index].setSignCoin(coin);
					items[index]
							.setMs(ms - (86400000L * (todayIndex - index)));
					if (index == todayIndex)
						items[index].setToday(true);
				} else {
					// Here todayIndex-index is negative, so the same formula moves forward in
					// time; on a Wednesday, slot 5 gets ms plus three days.
					items[index]
							.setMs(ms - (86400000L * (todayIndex - index)));
					items[index].setOutDate(true);
				}
				setDayInMonthAndInWeek(items[index], items[index].getMs());
			}
		}
		// Redraws even when coins is null.
		initUI();
	}

	public void setOnSignButtonClickListener(OnClickListener listener) {
		signListener = listener;
	}
}

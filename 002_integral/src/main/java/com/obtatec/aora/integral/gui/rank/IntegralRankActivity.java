/*
 * Shows a ranking screen: a header line with the user's own rank plus a list of ranked entries.
 * onCreate triggers doLoadData; initData fetches a map for the stored default user and reports
 * whether both the own rank and a non-empty list arrived. refreshView gets a result flag: on
 * success it highlights the rank inside the header text and hands the list to IntegralRankAdapter,
 * otherwise it shows the error view. tryAgain repeats the same load.
 */
package com.obtatec.aora.integral.gui.rank;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import biz.AR;
import biz.AR;
import biz.AR;
import biz.AR;

import com.aora.base.util.DLog;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.IntegralRankInfo;
import com.obtatec.aora.integral.net.IntegralRankNet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IntegralRankActivity extends MarketBaseActivity {

	private String TAG = "IntegralRankActivity";
	private Map<String, Object> rankData = null;
	/**
	 * Replaced in initData, and refreshView reads it only when initData succeeded, which requires
	 * a non-null value from the map.
	 */
	private String myrank = "456";
	private List<IntegralRankInfo> ranklist = null;
	private IntegralRankAdapter rankadapter = null;
	private TextView myRank = null;
	private ListView rankview = null;

	@Override
	protected void initCenterView() {
		setCenterView(AR.layout.integral_rank);
		titleBarView.setTitle(getResources().getString(AR.string.integral_rank));
		myRank = (TextView) findViewById(AR.id.myrank);
		rankview = (ListView) findViewById(AR.id.rankview);
		// A transparent cache colour hint keeps the list background from flashing a solid colour
		// while scrolling.
		rankview.setCacheColorHint(0);
		rankview.setDividerHeight(0);
		View btnView = new View(this);
		btnView.setBackgroundResource(AR.color.rank_all_bg);
		btnView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 10));
		// Passing false makes the 10-pixel spacer footer unselectable, so it never reacts like a
		// row.
		rankview.addFooterView(btnView, null, false);
		ranklist = new ArrayList<IntegralRankInfo>();
		// The adapter starts over an empty list and is attached to the ListView only in
		// refreshView.
		rankadapter = new IntegralRankAdapter(IntegralRankActivity.this,
				ranklist);

	}

	@Override
	protected boolean initData(Integer... param) {
		rankData = IntegralRankNet
				.getIntegralRankList(UserStorage.getDefaultUserInfo(this));
		// A null or empty map means the request produced nothing, so the load counts as failed.
		if ((rankData != null) && !rankData.isEmpty()) {
			myrank = (String) rankData.get("MYRANK");
			ranklist = (List<IntegralRankInfo>) rankData.get("INTEGRAL_RANK");
			if (myrank == null) {
				return false;
			}
			if (ranklist.isEmpty()) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doLoadData();
	}

	@Override
	protected void refreshView(boolean result, Integer... param) {
		if (result) {
			SpannableString mrString = new SpannableString(getResources()
					.getString(AR.string.integral_myrank, myrank));
			// Colours the characters from index 5 up to 5 + myrank.length() opaque yellow, so the
			// formatted string must place the rank at index 5; for myrank "12" that is indices 5
			// to 6 (end 7 exclusive).
			mrString.setSpan(new ForegroundColorSpan(0xffFFFF00), 5,
					5 + myrank.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			myRank.setText(mrString);
			// The adapter is re-pointed at the list from initData and re-attached on every
			// successful refresh.
			rankadapter.setRanklist(ranklist);
			rankview.setAdapter(rankadapter);
			rankadapter.notifyDataSetChanged();
		} else {
			showErrorView();
		}
	}

	@Override
	protected void tryAgain() {
		DLog.v(TAG, "tryAgain");
		doLoadData();
	}
}

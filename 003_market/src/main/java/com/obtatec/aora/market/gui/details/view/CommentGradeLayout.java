/*
 * Shows a comment rating summary: a total count, an average star rating, and per-star counts each
 * with a proportion bar. Every constructor calls init, which inflates comment_grade into this view
 * and keeps references to its children. setDataInfo parses a JSON string, reads "average", the
 * counts under keys "5" to "1" and "total", and fills the texts and rating. It then sets each bar
 * to that star's share of the total as a percentage.
 */
package com.obtatec.aora.market.gui.details.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.aora.base.util.DLog;

import org.json.JSONObject;

public class CommentGradeLayout extends RelativeLayout {
	private static final String TAG = "IntroductionGradeLayout";
	private TextView fiveStarCount = null;
	private TextView fourStarCount = null;
	private TextView threeStarCount = null;
	private TextView twoStarCount = null;
	private TextView oneStarCount = null;

	private ProgressBar fiveStarProgressBar = null;
	private ProgressBar fourStarProgressBar = null;
	private ProgressBar threeStarProgressBar = null;
	private ProgressBar twoStarProgressBar = null;
	private ProgressBar oneStarProgressBar = null;

	private TextView gradeTextView = null;
	private RatingBar gradeRatingBar = null;
	
	/**
	 * Set from the "total" key. Because it is a field, a call that fails before reaching that key
	 * keeps the previous call's total for the bars.
	 */
	private int maxCount = 0;
	
	public CommentGradeLayout(Context context) {
		super(context);
		init(context);
	}

	public CommentGradeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CommentGradeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Adds the inflated layout as a child before looking up the ids through this view, so
	 * setDataInfo can rely on these references being set.
	 */
	private void init(Context context) {
		
		View gradeView = View.inflate(context, AR.layout.comment_grade, null);
		addView(gradeView);
		
		fiveStarCount = (TextView) findViewById(AR.id.comment_five_star_count);
		fourStarCount = (TextView) findViewById(AR.id.comment_four_star_count);
		threeStarCount = (TextView) findViewById(AR.id.comment_three_star_count);
		twoStarCount = (TextView) findViewById(AR.id.comment_two_star_count);
		oneStarCount = (TextView) findViewById(AR.id.comment_one_star_count);

		fiveStarProgressBar = (ProgressBar) findViewById(AR.id.comment_five_star_prpgress);
		fourStarProgressBar = (ProgressBar) findViewById(AR.id.comment_four_star_prpgress);
		threeStarProgressBar = (ProgressBar) findViewById(AR.id.comment_three_star_prpgress);
		twoStarProgressBar = (ProgressBar) findViewById(AR.id.comment_two_star_prpgress);
		oneStarProgressBar = (ProgressBar) findViewById(AR.id.comment_one_star_prpgress);

		gradeTextView = (TextView) findViewById(AR.id.comment_count);
		gradeRatingBar = (RatingBar) findViewById(AR.id.comment_star_count);
	}

	public void setDataInfo(String str) {
		JSONObject mainJO = null;
		try {
			// Text that fails to parse ends the call here, and every view keeps its current
			// content.
			mainJO = new JSONObject(str);
		} catch (Exception e) {
			DLog.e(TAG, "setDataInfo()#Exception=",e);
			return;
		}

		float average = 0;
		int fiveStar = 0;
		int fourStar = 0;
		int threeStar = 0;
		int twoStar = 0;
		int oneStar = 0;
		// Reading stops at the first missing or non-numeric key. Values read before it are kept,
		// the rest stay zero, and the views below are still filled.
		try {
			average = Float.parseFloat(mainJO.getString("average"));
			fiveStar = mainJO.getInt("5");
			fourStar = mainJO.getInt("4");
			threeStar = mainJO.getInt("3");
			twoStar = mainJO.getInt("2");
			oneStar = mainJO.getInt("1");
			maxCount = mainJO.getInt("total");
		} catch (Exception e) {
			DLog.e(TAG, "解析评论星级数据", e);
		}
			try {
				gradeTextView.setText(maxCount + "次评分");
				gradeRatingBar.setRating(average);

				fiveStarCount.setText(fiveStar + "");
				fourStarCount.setText(fourStar + "");
				threeStarCount.setText(threeStar + "");
				twoStarCount.setText(twoStar + "");
				oneStarCount.setText(oneStar + "");

				// A zero total would make the divisions below divide by zero. Returning here
				// leaves the bars at their previous progress.
				if (maxCount == 0) {
					return;
				}
				// This is an integer percentage of the total, truncated: 30 of 120 ratings gives
				// 30*100/120 = 25, and 1 of 3 gives 33.
				fiveStarProgressBar.setProgress(fiveStar * 100 / maxCount);
				fourStarProgressBar.setProgress(fourStar * 100 / maxCount);
				threeStarProgressBar.setProgress(threeStar * 100 / maxCount);
				twoStarProgressBar.setProgress(twoStar * 100 / maxCount);
				oneStarProgressBar.setProgress(oneStar * 100 / maxCount);
			} catch (Exception e) {
				DLog.e(TAG, "setDataInfo()#Exception=" , e);
			}
		
	}
}

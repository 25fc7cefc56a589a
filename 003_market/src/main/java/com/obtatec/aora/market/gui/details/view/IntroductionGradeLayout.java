/*
 * Shows an app's rating overview: the average score as text and as stars, plus per-star counts
 * each with a bar. Every constructor calls init, which inflates introduction_grade into this view
 * and keeps references to its children for setDataInfo. setDataInfo parses a JSON string with
 * "average" and counts under keys "5" to "1". It sets each bar relative to the largest single
 * count, which it keeps in maxCount through getMaxCount.
 */
package com.obtatec.aora.market.gui.details.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.aora.base.util.DLog;

import org.json.JSONObject;

/**
 * 评分概览：平均分及各星级人数
 */
public class IntroductionGradeLayout extends RelativeLayout {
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
	 * Holds the largest star count seen, used as the 100% mark for the bars. Nothing resets it, so
	 * it can only grow across calls.
	 */
	private int maxCount = 0;
	
	public IntroductionGradeLayout(Context context) {
		super(context);
		init(context);
	}

	public IntroductionGradeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public IntroductionGradeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Raises maxCount to count when count is larger; otherwise maxCount is left unchanged.
	 */
	private void getMaxCount(int count) {
		maxCount = (count > maxCount) ? count : maxCount;
	}

	private void init(Context context) {
		// Adds the layout at full width, with its height taken from the dip120 dimension.
		View gradeView = View.inflate(context, AR.layout.introduction_grade,
				null);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, (int) context.getResources()
						.getDimension(AR.dimen.dip120));
		addView(gradeView, layoutParams);
		
		fiveStarCount = (TextView) findViewById(AR.id.five_star_count);
		fourStarCount = (TextView) findViewById(AR.id.four_star_count);
		threeStarCount = (TextView) findViewById(AR.id.three_star_count);
		twoStarCount = (TextView) findViewById(AR.id.two_star_count);
		oneStarCount = (TextView) findViewById(AR.id.one_star_count);

		fiveStarProgressBar = (ProgressBar) findViewById(AR.id.five_star_prpgress);
		fourStarProgressBar = (ProgressBar) findViewById(AR.id.four_star_prpgress);
		threeStarProgressBar = (ProgressBar) findViewById(AR.id.three_star_prpgress);
		twoStarProgressBar = (ProgressBar) findViewById(AR.id.two_star_prpgress);
		oneStarProgressBar = (ProgressBar) findViewById(AR.id.one_star_prpgress);

		gradeTextView = (TextView) findViewById(AR.id.grade_text);
		gradeRatingBar = (RatingBar) findViewById(AR.id.gradeRatingBar);
	}

	public void setDataInfo(String str) {
		JSONObject mainJO = null;
		try {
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
		// The getMaxCount calls run only after all five counts were read. If any key is missing or
		// non-numeric, none of them run, and the bars scale against the earlier maxCount.
		try {
			average = Float.parseFloat(mainJO.getString("average"));
			fiveStar = mainJO.getInt("5");
			fourStar = mainJO.getInt("4");
			threeStar = mainJO.getInt("3");
			twoStar = mainJO.getInt("2");
			oneStar = mainJO.getInt("1");
			getMaxCount(fiveStar);
			getMaxCount(fourStar);
			getMaxCount(threeStar);
			getMaxCount(twoStar);
			getMaxCount(oneStar);
		} catch (Exception e) {
			// fields that could not be read keep their default of zero
		}
			try {
				// The header text shows the average value itself (for example 4.5), not a rating
				// total.
				gradeTextView.setText(average + "");
				gradeRatingBar.setRating(average);

				fiveStarCount.setText(fiveStar + "");
				fourStarCount.setText(fourStar + "");
				threeStarCount.setText(threeStar + "");
				twoStarCount.setText(twoStar + "");
				oneStarCount.setText(oneStar + "");

				// maxCount is zero only if no call has yet read all five counts with at least one
				// of them positive. Returning here avoids dividing by zero.
				if (maxCount == 0) {
					return;
				}
				// Bars are relative to the largest group, not to the sum: counts 40, 20 and 10
				// give progress 100, 50 and 25.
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

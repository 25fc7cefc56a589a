/*
 * Download control for a list row: a horizontal ProgressBar under a Button of the same size, where
 * the button shows the package's state and the bar shows percent progress for two state codes.
 * setInfo chooses the code in the same order as DownloadNewButton, from the download record, then
 * the installed-software state, then an override from the update manager. setProgressInfo then
 * shows or hides the bar for that code. The button is public so the adapter can attach its click
 * listener directly.
 */
package com.obtatec.aora.market.gui.download.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import biz.AR;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.market.control.SoftWareUpdateManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.download.AppStateConstants;

public class DownloadProgress extends RelativeLayout {
	private DownloadManager manager = null;
	private SoftwareManager softwareManager = null;
	private SoftWareUpdateManager softWareUpdateManager = null;
	private Context context;
	private Drawable pdrawable;
	private int appState = 10;
	/**
	 * Public because SoftListAdapter sets its click listener on this button directly.
	 */
	public Button downloadbtn = null;
	private ProgressBar downloadpb = null;

	public DownloadProgress(Context context) {
		super(context);
		this.context = context;
		init(context);
		initLayout(context);
	}

	public DownloadProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
		initLayout(context);
	}

	private void init(Context context) {
		manager = DownloadManager.shareInstance();
		softwareManager = SoftwareManager.getInstace();
		softWareUpdateManager = SoftWareUpdateManager.getInstance();
	}

	private void initLayout(Context context) {

		downloadbtn = new Button(context);
		downloadpb = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);

		downloadbtn.setSingleLine();
		downloadbtn.setTextColor(Color
				.parseColor(AppStateConstants.getAppStateTextColor1(appState)));
		downloadbtn.setGravity(Gravity.CENTER);
		downloadbtn.setText(AppStateConstants.getAppStateText(appState));
		downloadbtn.setBackgroundResource(AppStateConstants
				.getAppStateBackgroundResource(appState));
		// Both children share these full-size params, so they overlap; the bar is added first and
		// the button draws on top of it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A 0 to 100 range lets the record's percent be set directly; ProgressBar clamps values
		// outside it.
		downloadpb.setMax(100);
		downloadpb.setProgress(0);

		pdrawable = context.getResources().getDrawable(
				AR.drawable.progress_down_2);
		downloadpb.setProgressDrawable(pdrawable);
		// Hidden until setProgressInfo finds a code that shows progress.
		downloadpb.setVisibility(View.GONE);
		addView(downloadpb, params);
		addView(downloadbtn, params);
		this.isInEditMode();
	}

	private void setProgressInfo(DownloadInfo info) {
		// Codes 2 and 1 show the bar with different drawables; each new drawable takes the current
		// one's bounds so the swap keeps its size, and progress is set after the swap so the new
		// drawable shows it.
		if (appState == 2) {
			downloadpb.setVisibility(View.VISIBLE);
			pdrawable = context.getResources().getDrawable(
					AR.drawable.progress_down_2);
			pdrawable.setBounds(downloadpb.getProgressDrawable().getBounds());
			downloadpb.setProgressDrawable(pdrawable);
			downloadpb.setProgress(info.getPercent());
		} else if (appState == 1) {
			downloadpb.setVisibility(View.VISIBLE);
			pdrawable = context.getResources().getDrawable(
					AR.drawable.progress_down_1);
			pdrawable.setBounds(downloadpb.getProgressDrawable().getBounds());
			downloadpb.setProgressDrawable(pdrawable);
			downloadpb.setProgress(info.getPercent());
		} else {
			downloadpb.setVisibility(View.GONE);
		}
	}

	public void setInfo(String packageName) {
		DownloadInfo info = manager.queryDownload(packageName);
		// Reset on every call so a recycled row cannot keep the previous package's code.
		appState = 10;

		if (info != null) {

			// A record in state 3 whose package is still installing maps through group 1002; other
			// records map through group 1000 with the record's own state.
			if (info.getState() == 3
					&& softwareManager.isInstalling(packageName)) {

				appState = AppStateConstants.getAppState(1002, 0);

			} else {

				appState = AppStateConstants.getAppState(1000, info.getState());

			}

			// The bar is updated only after appState is final for this branch, because
			// setProgressInfo reads it.
			setProgressInfo(info);
		} else {

			appState = AppStateConstants
					.getAppState(
							1001,
							softwareManager
									.getSoftwareCurStateByPackageName(packageName));
			// Without a download record there is no percent to show, so the bar is hidden
			// outright.
			downloadpb.setVisibility(View.GONE);
		}

		// A record from the update manager overrides the code above, and the bar is rechecked with
		// that record's percent.
		info = softWareUpdateManager.checkHadDownloadAPkFile(packageName);
		if (info != null) {
			appState = AppStateConstants.getAppState(1000, info.getState());
			setProgressInfo(info);
		}

		// The text colour uses the getAppStateTextColor1 lookup, as in initLayout, not the
		// getAppStateTextColor lookup DownloadNewButton uses.
		downloadbtn
				.setTextColor(Color.parseColor(AppStateConstants
						.getAppStateTextColor1(appState)));
		downloadbtn.setText(AppStateConstants.getAppStateText(appState));
		downloadbtn.setBackgroundResource(AppStateConstants
				.getAppStateBackgroundResource(appState));

	}

}

package com.obtatec.aora.integral.gui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部"加载更多"：加载中显示进度，失败时显示重试按钮，点击重试调用tryAgain()
 */
public abstract class LoadMoreView extends LinearLayout {
	private LinearLayout loadingLay;
	private Button tryAgainBtn;

	public LoadMoreView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		loadingLay = new LinearLayout(context);
		loadingLay.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		loadingLay.addView(progress);
		TextView text = new TextView(context);
		text.setText("正在加载…");
		text.setPadding(pad, 0, 0, 0);
		loadingLay.addView(text);
		addView(loadingLay);
		tryAgainBtn = new Button(context);
		tryAgainBtn.setText("加载失败，点击重试");
		tryAgainBtn.setVisibility(View.GONE);
		tryAgainBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTryAgainButton(false);
				tryAgain();
			}
		});
		addView(tryAgainBtn);
	}

	public abstract void tryAgain();

	public boolean isShowTryAgain() {
		return tryAgainBtn.getVisibility() == View.VISIBLE;
	}

	public void showTryAgainButton(boolean show) {
		tryAgainBtn.setVisibility(show ? View.VISIBLE : View.GONE);
		loadingLay.setVisibility(show ? View.GONE : View.VISIBLE);
	}
}

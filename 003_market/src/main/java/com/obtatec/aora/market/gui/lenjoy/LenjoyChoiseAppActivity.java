/*
 * Lets the user pick apps, hosting either the installed-and-praised list or a search result list
 * in one fragment container. The picks are shown in a strip, with their count on the OK button.
 * Picks live in the shared LenjoyCheckedDataManager. The fragments receive this activity's
 * handler, and a REFRESH_CHECKED_VIEW message makes it re-read the picks and redraw the strip and
 * button. The OK button only finishes the activity.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import biz.AR;
import biz.AR;

import com.obtatec.aora.market.gui.lenjoy.view.LenjoyShowCheckedLayout;

public class LenjoyChoiseAppActivity extends FragmentActivity {
	private Button searchBtn;
	private Button okBtn;
	private EditText inputEdit;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private Handler handler;
	private LenjoyCheckedDataManager checkedDataManager;
	private LenjoyShowCheckedLayout showCheckedLayout;
	
	public static final int REFRESH_CHECKED_VIEW = 1;
	
	/**
	 * 隐藏软键盘
	 * @param cxt
	 */
	public static void hideInputMethodManagerKeyStore(Context cxt) {
		// Requires an Activity context because of the cast below; each step stops quietly when the
		// service, the focused view or its window token is missing.
		InputMethodManager view = (InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null) {
				View focus = ((Activity) cxt).getCurrentFocus();
				if (focus != null) {
					IBinder ibinder = focus.getWindowToken();
					if (ibinder != null) {
						view.hideSoftInputFromWindow(ibinder,InputMethodManager.HIDE_NOT_ALWAYS); 
					}
				}
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AR.layout.lenjoy_choise_layout);
		
		fragmentManager = getSupportFragmentManager();

		// Built before any fragment is created, since both fragments are constructed with it.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_CHECKED_VIEW:
					showCheckedLayout.setCheckedData(LenjoyChoiseAppActivity.this, checkedDataManager.getCheckedAppInfos());
					okBtn.setText(String.format("确定(%s)", checkedDataManager.getCheckedAppInfos().size()+""));
					break;
				default:
					break;
				}
			}
			
		};
		
		checkedDataManager = LenjoyCheckedDataManager.getInstance();
		showCheckedLayout = (LenjoyShowCheckedLayout) findViewById(AR.id.lenjoy_checked_layout);
		searchBtn = (Button) findViewById(AR.id.lenjoy_title_search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideInputMethodManagerKeyStore(LenjoyChoiseAppActivity.this);
				// Each search builds a new result fragment from the current input text and
				// replaces whatever the container shows.
				replaceFragment(new LenjoySearchResultFragment(handler, inputEdit.getText().toString()));
			}
		});
		inputEdit = (EditText) findViewById(AR.id.lenjoy_title_search_input);
		
		okBtn = (Button) findViewById(AR.id.lenjoy_choise_ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Runs after okBtn and the strip are looked up, since it writes to both; with 3 picks kept
		// from earlier, for example, the button label shows 3.
		setCheckedData();
		replaceFragment(new LenjoyInstalledAndPraisedFragment(handler));
	}
	
	private void replaceFragment(Fragment fragment){
		transaction = fragmentManager.beginTransaction();
		transaction.replace(AR.id.lenjoy_choise_fragment_layout, fragment);
		transaction.commit();
	}
	
	private void setCheckedData(){
		showCheckedLayout.setCheckedData(this, checkedDataManager.getCheckedAppInfos());
		okBtn.setText(String.format("确定(%s)", checkedDataManager.getCheckedAppInfos().size()+""));
	}
}

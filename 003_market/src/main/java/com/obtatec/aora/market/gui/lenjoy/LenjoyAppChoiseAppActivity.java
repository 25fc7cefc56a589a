/*
 * Hosts the Lenjoy app picker. A single container shows either the installed-and-praised list or
 * the search results for the typed text, and each is swapped in as a fresh fragment. Both
 * fragments receive the handler, through which a FINISH_THIS_ACT message closes the screen. Every
 * finish sets result code 102 for the caller.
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

public class LenjoyAppChoiseAppActivity extends FragmentActivity {
	
	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;
	private EditText inputEdit;
	private Button searchBtn;
	
	public static final int FINISH_THIS_ACT = 1;
	
	/**
	 * Created during construction on the main thread, so its messages are handled there; other
	 * message codes are ignored.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case FINISH_THIS_ACT : finish();break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AR.layout.lenjoy_app_choise_layout);
		fragmentManager = getSupportFragmentManager();
		searchBtn = (Button)findViewById(AR.id.lenjoy_title_search_btn);
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMethodManagerKeyStore(LenjoyAppChoiseAppActivity.this);
				// inputEdit is assigned later in onCreate, before any click can reach this
				// listener. Each search builds a new result fragment for the current text.
				replaceFragment(new LenjoyAppSearchResultFragment(handler,inputEdit.getText().toString()));
			}
		});
		inputEdit = (EditText)findViewById(AR.id.lenjoy_title_search_input);
		replaceFragment(new LenjoyAppInstalledAndPraisedFragment(handler));
	}
	
	/**
	 * The context must be an Activity. If there is no input service, focused view or window token,
	 * the method returns without hiding anything.
	 */
	public static void hideInputMethodManagerKeyStore(final Context context) {
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			View view = ((Activity) context).getCurrentFocus();
			if (view != null) {
				IBinder binder = view.getWindowToken();
				if (binder != null) {
					imm.hideSoftInputFromWindow(binder,InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}
	
	/**
	 * Each call commits a new transaction that replaces whatever the container holds.
	 */
	private void replaceFragment(final Fragment f){
		transaction = fragmentManager.beginTransaction();
		transaction.replace(AR.id.lenjoy_choise_fragment_layout, f);
		transaction.commit();
	}
	
	@Override
	public void finish() {
		// Because the result is set inside finish, every call to finish, including the one from
		// the handler message, reports 102.
		setResult(102);
		super.finish();
	}

}

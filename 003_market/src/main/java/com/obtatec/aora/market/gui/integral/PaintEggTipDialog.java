/*
 * Supplies the title, the message and a single button for a floating dialog built by
 * MarketFloatAcitivityBase; the message comes from the launching intent's "message" extra.
 */
package com.obtatec.aora.market.gui.integral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.obtatec.aora.integral.gui.view.MarketFloatAcitivityBase;

public class PaintEggTipDialog extends MarketFloatAcitivityBase {
	int coin = 0;
	String message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Read before super.onCreate, so getMessage already returns the extra if the base class
		// asks for it during creation; a missing extra leaves message null.
		message = intent.getStringExtra("message");
		coin = intent.getIntExtra("coin", 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	public String[] getButtonText() {
		return new String[] { "\u8dea\u8c22\u9686\u6069" };
	}

	@Override
	public OnClickListener[] getButtonListener() {
		return new OnClickListener[] { new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns result code 1 to the caller, together with the launching intent and its
				// extras.
				setResult(1, getIntent());
				finish();
			}
		} };
	}

	@Override
	public String getDialogTitle() {
		return "\u91cd\u5927\u5f69\u86cb";
	}

	@Override
	public String getMessage() {
		return message;
	}

}

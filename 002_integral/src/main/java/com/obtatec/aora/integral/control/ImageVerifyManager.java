package com.obtatec.aora.integral.control;

import android.view.View;

import com.obtatec.aora.integral.gui.view.ImageVerificationView;

public class ImageVerifyManager {
	ImageVerificationView verifyView;

	public ImageVerifyManager(ImageVerificationView verifyView) {
		super();
		this.verifyView = verifyView;
	}
	
	public void showVerifyView() {
		if (verifyView != null) {
			verifyView.setVisibility(View.VISIBLE);
			verifyView.clear();
			verifyView.getNewImage();
		}
	}
	
	public void hideVerifyView() {
		if (verifyView != null) {
			verifyView.setVisibility(View.GONE);
			verifyView.clear();
		}
	}
	
	public String getInputString() {
		if (verifyView == null || verifyView.getVisibility() == View.GONE) {
			return "";
		}
		return verifyView.getInputString();
	}
	
	public String getVerifyId() {
		if (verifyView == null || verifyView.getVisibility() == View.GONE) {
			return "";
		}
		return verifyView.getVerifyId();
	}
}

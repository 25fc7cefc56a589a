package com.obtatec.aora.integral.control;

import com.obtatec.aora.integral.module.ImageVerificationInfo;

public interface OnImageVerifyChangeListener {

	public void onCommiting(ImageVerificationInfo info, String inputString);
	public void onCancel();
}

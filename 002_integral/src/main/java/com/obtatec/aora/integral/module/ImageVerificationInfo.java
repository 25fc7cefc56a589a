/*
 * Holds the result of an image verification request: raw image bytes, a result code, an id and a
 * message, each set and read directly.
 */
package com.obtatec.aora.integral.module;

/**
 * 图片验证码信息
 * 
 */
public class ImageVerificationInfo {
	
	private byte[] verifyData;
	private int resultCode = 0; 
	private String verifyId = "";
	private String message = "";
	
	public void setVerifyData(byte[] verifyData) {
		this.verifyData = verifyData;
	}
	
	/**
	 * Returns the stored array itself, not a copy, and null before setVerifyData runs.
	 */
	public byte[] getVerifyData() {
		return verifyData;
	}

	public String getMessage() {
		return message;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getVerifyId() {
		return verifyId;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setVerifyId(String verifyId) {
		this.verifyId = verifyId;
	}
}

/*
 * An image-verification input widget that inflates a layout with a text field, an image and a
 * change button. getNewImage fetches a new image in the background through GetImageTask, and
 * isLoading stops overlapping requests. onPreExecute clears the old image and spins the button.
 * onPostExecute stops the spin and either stores the result in verifyInfo and shows its bytes or
 * shows a toast. getVerifyId and getInputString then give the id of the shown image and the text
 * the user typed.
 */
package com.obtatec.aora.integral.gui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import biz.AR;
import biz.AR;

import com.obtatec.aora.integral.module.ImageVerificationInfo;
import com.obtatec.aora.integral.net.ImageVerificationNet;
import com.obtatec.aora.integral.util.MarketAsyncTask;

import java.io.ByteArrayInputStream;

public class ImageVerificationView extends LinearLayout{
	Context context;
	ImageView changeIv;
	EditText ivInputEt;
	ImageView ivImageIv;
	private Boolean isLoading = false;
	ImageVerificationInfo verifyInfo = null;
	RotateAnimation loadingAnim;

	public ImageVerificationView(Context context) {
		super(context);
		init(context);
	}
	public ImageVerificationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public ImageVerificationView(Context context, AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		this.context = context;
		inflate(context, AR.layout.image_verification_content, this);
		changeIv = (ImageView) findViewById(AR.id.iv_change_btn);
		ivInputEt = (EditText) findViewById(AR.id.iv_code_dt);
		ivImageIv = (ImageView) findViewById(AR.id.iv_image);
		// A full turn about the centre every 500 ms at constant speed, repeated until
		// onPostExecute clears it.
		loadingAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		loadingAnim.setDuration(500);
		loadingAnim.setInterpolator(new LinearInterpolator());
		loadingAnim.setRepeatCount(Animation.INFINITE);
		changeIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getNewImage();
			}
		});
	}
	
	/**
	 * A null array clears the image; otherwise the bytes are decoded into a drawable from an
	 * in-memory stream.
	 */
	private void setByteArray(byte[] verifyData){
		if(verifyData == null){
			ivImageIv.setImageDrawable(null);
		}else{
			BitmapDrawable bitmapDrawable = new BitmapDrawable(new ByteArrayInputStream(verifyData));
			ivImageIv.setImageDrawable(bitmapDrawable);
		}
	}
	
	/**
	 * Clearing does not stop a task that is running, so a result arriving later fills the view
	 * again.
	 */
	public void clear(){
		ivInputEt.setText("");
		verifyInfo = null;
		setByteArray(null);
	}
	
	public String getInputString(){
		return ivInputEt.getText().toString();
	}
	
	public void getNewImage(){
		// isLoading is reset only in onPostExecute, so taps made while a request is running are
		// ignored.
		if(!isLoading){
			isLoading = true;
			new GetImageTask().doExecutor();
		}
	}
	
	private class GetImageTask extends MarketAsyncTask<Integer, Integer, ImageVerificationInfo>{
		@Override
		protected ImageVerificationInfo doInBackground(Integer... params) {
			return ImageVerificationNet.getNewImageVerify(context);
		}
		
		@Override
		protected void onPostExecute(ImageVerificationInfo result) {
			super.onPostExecute(result);
			isLoading = false;
			if(changeIv != null){
				changeIv.clearAnimation();
			}
			// A null result gets a fixed message, and a nonzero result code shows the server's
			// message; only code 0 keeps the result.
			if(result == null){
				setByteArray(null);
				verifyInfo = null;
				Toast.makeText(context, "无法获取到图片验证码，请稍后刷新", Toast.LENGTH_LONG).show();
				return;
			}
			if(result.getResultCode() != 0){
				verifyInfo = null;
				setByteArray(null);
				Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
				return;
			}
			verifyInfo = result;
			setByteArray(result.getVerifyData());
		}
		
		@Override
		protected void onPreExecute() {
			setByteArray(null);
			verifyInfo = null;
			if(changeIv != null){
				changeIv.clearAnimation();
				changeIv.startAnimation(loadingAnim);
			}
			super.onPreExecute();
		}
	}

	/**
	 * Returns an empty string whenever no valid image is held, such as after clear, a failure or
	 * during a load.
	 */
	public String getVerifyId(){
		if(verifyInfo == null){
			return "";
		}
		return verifyInfo.getVerifyId();
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}
}

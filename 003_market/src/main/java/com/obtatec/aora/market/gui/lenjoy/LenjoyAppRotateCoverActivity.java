/*
 * Lets the user turn a cover image in 90-degree steps, then returns the chosen URL, angle and
 * cover index to the caller with result code 104. The URL arrives as the SCREEN_IMG_RUL extra. If
 * it equals the cover URL held by the LenjoyCheckedDataManager singleton, the stored rotation is
 * restored; otherwise the image starts at 0. Finishing also stores the URL and angle in that
 * singleton, so reopening the same image resumes its rotation.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import biz.AR;

import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class LenjoyAppRotateCoverActivity extends Activity {

	private float rotateAngle = 0;
	private Button rotateBtn;
	private ImageView rotateImg;
	private ImageLoaderManager imageLoaderManager;
	private String imgUrl = "";
	private LenjoyCheckedDataManager lenjoyCheckedDataManager;
	private int index;
	private Button finishBtn;
	private DisplayImageOptions options =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AR.layout.lenjoy_app_rotate_cover_activity);
		int defDrawableId = AR.drawable.soft_introduction_default_screenshot;
		options =  new DisplayImageOptions.Builder().showStubImage(
				defDrawableId).showImageForEmptyUri(defDrawableId)
				.showImageOnFail(defDrawableId).cacheInMemory().cacheOnDisc()
				.build();
		imageLoaderManager = ImageLoaderManager.getInstance();
		lenjoyCheckedDataManager = LenjoyCheckedDataManager.getInstance();
		imgUrl = getIntent().getStringExtra("SCREEN_IMG_RUL");
		// A null URL always starts at 0, so the listener below only runs with a non-null imgUrl.
		rotateAngle = imgUrl != null && imgUrl.equals(lenjoyCheckedDataManager.getCoverImgUrl())
				? lenjoyCheckedDataManager.getCoverRotation() : 0;
		index = getIntent().getIntExtra("COVER_INDEX", 0);
		rotateImg = (ImageView) findViewById(AR.id.lenjoy_app_rotate_img);
		if (rotateAngle==0) {
			imageLoaderManager.displayImage(imgUrl, rotateImg, options);
		}else {
			// A restored angle is applied only once loading completes. It is dropped to 0 if the
			// stored cover URL no longer matches.
			imageLoaderManager.displayImage(imgUrl, rotateImg, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					DLog.i("devlog", "图片加载完成");
					if (imgUrl.equals(lenjoyCheckedDataManager.getCoverImgUrl())) {
						ViewHelper.setRotation(view, rotateAngle);
					}else {
						rotateAngle = 0;
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
		rotateBtn = (Button) findViewById(AR.id.lenjoy_app_roate_begin_btn);
		rotateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Angles cycle 90, 180, 270, 360 and then back to 90. At 360 the value resets to 0
				// before 90 is added, so it never goes above 360.
				if (rotateAngle>=360) {
					rotateAngle = 0;
				}
				rotateAngle+=90;
				ViewHelper.setRotation(rotateImg, rotateAngle);
			}
		});
		finishBtn = (Button) findViewById(AR.id.lenjoy_app_roate_finish_btn);
		finishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lenjoyCheckedDataManager.setCoverImgUrl(imgUrl);
				lenjoyCheckedDataManager.setCoverRotation(rotateAngle);
				Intent intent = new Intent();
				intent.putExtra("CHOISE_COVER_IMG_URL", imgUrl);
				// rotateAngle is a float, so the caller reads ROTATE_ANGLE as a float extra.
				intent.putExtra("ROTATE_ANGLE", rotateAngle);
				// The index is passed back unchanged from COVER_INDEX, or 0 if that extra is
				// absent.
				intent.putExtra("INDEX", index);
				setResult(104, intent);
				finish();
			}
		});
	}
}

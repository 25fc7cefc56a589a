/*
 * Animation that spins a view two full turns counterclockwise while shrinking, fading and moving
 * it toward the offset given to the constructor. Spin and scale pivot on the view's centre, and
 * each run lasts 1200 ms at a linear rate, keeping its end state.
 */
package com.obtatec.aora.market.gui.download.view;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class DownloadAnimation extends Animation {
	int mCenterX;
	int mCenterY;
	float x;
	float y;

	public DownloadAnimation(float _x, float _y) {
		this.x = _x;
		this.y = _y;
	}

	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		Matrix matrix = t.getMatrix();
		// Squared time drives fade, scale and vertical travel, while horizontal travel stays
		// linear, giving a curved path; at t = 0.5 alpha is 0.75, scale 0.85, and the offset is
		// 0.5x across, 0.25y down.
		float x = interpolatedTime * interpolatedTime;
		float y = x;
		x = 1 - x;
		t.setAlpha(x);
		matrix.preScale(0.1f + x, 0.1f + x);
		matrix.preRotate(-720 * interpolatedTime);
		// The pre-translate by minus the centre and the post-translate back make rotation and
		// scaling pivot around the view's centre.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
		matrix.postTranslate(this.x * interpolatedTime, this.y * y);
	}

	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCenterX = width / 2;
		mCenterY = height / 2;
		// Called before the first frame, so the centre is set before applyTransformation reads it;
		// at the end the view is at scale 0.1 and alpha 0.
		setDuration(1200);
		setFillAfter(true);
		setInterpolator(new LinearInterpolator());
	}
}

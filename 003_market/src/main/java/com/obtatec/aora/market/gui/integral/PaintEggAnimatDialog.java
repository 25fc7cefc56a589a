/*
 * Shows the coin count from the "coin" extra as "+N", grows it from 30% to full size around its
 * centre over one second, and closes the activity when the animation ends. onCreate sets up the
 * text and the animation, and the start is posted to the view so it runs after onCreate has
 * returned.
 */
package com.obtatec.aora.market.gui.integral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import biz.AR;
import biz.AR;

public class PaintEggAnimatDialog extends Activity {
	
	int coin = 0;
	TextView coinTv;
	ScaleAnimation anim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// A missing extra falls back to 0 and shows "+0".
		coin = intent.getIntExtra("coin", 0);
		super.onCreate(savedInstanceState);
		setContentView(AR.layout.paint_egg_animat_dialog_content);
		coinTv = (TextView) findViewById(AR.id.coin_tv);
		coinTv.setText("+"+coin);
		anim = new ScaleAnimation(0.3f,1.0f,0.3f,1.0f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
		anim.setDuration(1000);
		anim.setRepeatCount(0);
		anim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				PaintEggAnimatDialog.this.finish();
			}
		});
		
		coinTv.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				startAnimat();
			}
		}, 10);
	}
	
	private void startAnimat(){
		// Clears any running animation so that a restart begins again from scale 0.3.
		coinTv.clearAnimation();
		coinTv.setVisibility(TextView.VISIBLE);
		coinTv.startAnimation(anim);
	}

}

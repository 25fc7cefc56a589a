/*
 * Activity shown as a dialog on the bottom edge of the screen, filled by subclasses with a title,
 * a message and up to three buttons with their click listeners. onCreate binds the views of the
 * content layout, and onResume reads the subclass values again on each resume and shows the bar,
 * buttons and dividers. The dialog slides up when attached to its window and slides down on back
 * press or button click, with finish posted to run when the slide ends; finishRunnable is the
 * shared state that turns a second close request into a no-op while one is pending.
 */
package com.obtatec.aora.integral.gui.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR.id;
import biz.AR.layout;
import biz.AR.style;

public abstract class MarketFloatAcitivityBase extends Activity implements OnClickListener  {
    
    /**
     * Button i shows text i and runs listener i; only the listeners array decides which buttons
     * are made visible.
     */
    public abstract String[] getButtonText();
    public abstract OnClickListener[] getButtonListener();
    public abstract String getDialogTitle();
    public abstract String getMessage();
    
    TextView[] buttons = new TextView[3];
    View[] verDivider = new View[2];
    View bottomLine;
    public TextView titleTv;
    public TextView messageTv;
    LinearLayout bottomContent;
    OnClickListener [] listeners;
    
    
    public void setBottomView(View view) {
    }
    
    /**
     * Replaces whatever center_container holds with view; needs the content view set by onCreate.
     */
    public void setCenterView(View view) {
        LinearLayout centerContainer = (LinearLayout)findViewById(id.center_container);
        centerContainer.removeAllViews();
        centerContainer.addView(view);
    }
    
    /**
     * Sets the dialog height to fraction f of the display height, rounded: f 0.3 on a 1001-pixel
     * display gives 300.3 + 0.5, cast to 300; the rule keeps the dialog on the bottom edge.
     */
    public void setHeightPercent(float f) {
        int h = getWindowManager().getDefaultDisplay().getHeight();
        View layout = findViewById(id.dialog);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                   RelativeLayout.LayoutParams.MATCH_PARENT, (int)(f * h + 0.5));
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layout.setLayoutParams(p);
    }
    
    long animatTime = 300;
    private void onOpen() {
        View layout = findViewById(id.dialog);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

        translateAnimation.setDuration(animatTime);
        translateAnimation.setInterpolator(this, android.R.anim.decelerate_interpolator);

        layout.startAnimation(translateAnimation);
        
    }
    
    Runnable finishRunnable = null;
    private void onClose() {
        final View layout = findViewById(id.dialog);
        
        // A non-null runnable means a close is already animating, so repeated back presses or
        // clicks start no second animation or finish.
        if(finishRunnable != null)
            return;
        
        layout.clearAnimation();
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);

        translateAnimation.setDuration(animatTime);
        translateAnimation.setInterpolator(this, android.R.anim.decelerate_interpolator);
        // Fill-after holds the dialog at its moved-out position until finish runs instead of
        // snapping back.
        translateAnimation.setFillAfter(true);
        layout.startAnimation(translateAnimation);
        
        // 关闭动画结束后再结束Activity
        finishRunnable = new Runnable() {
            
            @Override
            public void run() {
                layout.removeCallbacks(finishRunnable);
                finishRunnable = null;
                finish();
            }
        };
        
        // The delay equals the animation length, so finish runs as the slide-out ends.
        layout.postDelayed(finishRunnable, animatTime);
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        onOpen();
    }
    
    @Override
    public void onBackPressed() {
        
        // super is not called, so back closes only through the animated path.
        onClose();
    }



    @Override
    public void onClick(View v) {
        // The matching listener runs right after the close starts, while the dialog is still
        // sliding out; a button beyond the listeners array does nothing.
        if(listeners != null) {
            if(v == buttons[0]) {
                if(listeners.length >= 1) {
                    onClose();
                    listeners[0].onClick(v);
                }
            }else if(v == buttons[1]) {
                if(listeners.length >= 2) {
                    onClose();
                    listeners[1].onClick(v);
                }
            }else if(v == buttons[2]) {
                if(listeners.length >= 3) {
                    onClose();
                    listeners[2].onClick(v);
                }
            }
        }
        
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(style.Float_Dialog);
        setContentView(layout.market_float_activity_content);
        
        buttons[0] = (TextView)findViewById(id.btn_1);
        buttons[1] = (TextView)findViewById(id.btn_2);
        buttons[2] = (TextView)findViewById(id.btn_3);
       
        verDivider[0] = findViewById(id.ver_divider_1);
        verDivider[1] = findViewById(id.ver_divider_2);
        
        bottomLine = findViewById(id.bottom_line);
        bottomContent = (LinearLayout)findViewById(id.bottom_bar);
        
        titleTv =(TextView) findViewById(id.title_tv);
        messageTv = (TextView)findViewById(id.message_tv);
    }

    @Override
    protected void onResume() {
        // Texts are set by index whether or not the matching button is made visible below.
        String[] texts = getButtonText();
        if(texts != null && texts.length > 0) {
            for (int i = 0; i < texts.length; i++) {
                buttons[i].setText(texts[i]);
            }
        }

        // All three buttons route to onClick, which picks the listener by comparing the view.
        buttons[0].setOnClickListener(this);
        buttons[1].setOnClickListener(this);
        buttons[2].setOnClickListener(this);

        
        listeners = getButtonListener();
        if(listeners != null && listeners.length > 0) {
            bottomContent.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
            
            // Visibility is only turned on here: two listeners show buttons 0 and 1 and divider 0,
            // the one between them.
            for (int i = 0; i < listeners.length; i++) {
                buttons[i].setVisibility(View.VISIBLE);
                if(i >= 1) 
                    verDivider[i-1].setVisibility(View.VISIBLE);
            }
        }
        
        String dialogTitle = getDialogTitle();
        // A null title or message leaves the layout's existing text.
        if(dialogTitle != null) {
            titleTv.setText(dialogTitle);
        }
        
        String message = getMessage();
        if(message != null) {
            messageTv.setText(message);
        }
        
        
        super.onResume();
    }
    
}

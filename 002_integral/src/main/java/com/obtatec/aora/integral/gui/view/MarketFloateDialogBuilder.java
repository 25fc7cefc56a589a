/*
 * Builds a bottom-anchored, full-width Android Dialog with a title, a message, up to three buttons
 * and optional custom center and bottom views. Callers set text, listeners, views and flags on the
 * builder, then call crteate() or show(). Building inflates one of two layouts, chosen by
 * Constants.isKeyboardVersion, and applies the stored state. The button, bottom-view and
 * center-view setters also update a dialog that already exists. Title, message, height and
 * cancelable changes reach only a dialog built afterwards. Every button dismisses a showing dialog
 * before calling its stored listener.
 */
package com.obtatec.aora.integral.gui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.aora.base.util.Constants;
import com.aora.base.util.Util;

public class MarketFloateDialogBuilder {
    String title = "温馨提示";
    String message = "";
    /**
     * Listeners for the left, middle and right buttons. A button is shown only when its listener
     * is non-null. Its click handler reads this field when clicked, so setting it to null later
     * leaves a click that only dismisses.
     */
    View.OnClickListener leftL;
    View.OnClickListener midL;
    View.OnClickListener rightL;
    /**
     * Button labels indexed 0 = left, 1 = middle, 2 = right; a slot stays null until its setter
     * runs.
     */
    String[] buttonText = new String[3];
    Context context;
    /**
     * Null until crteate() runs; the setters and show() use this to choose between applying a
     * change now and deferring it to the next build.
     */
    Dialog dialog;
    /** 为true表示按返回键后dialog可以关闭 */
    boolean isCancelable = true;
    /** 标题是否可见 */
    boolean titleVisibility = true;
    /** dialog的高度 */
    private int dialogHeight = 0;
    /**
     * Hidden so every builder has a Context, which the public constructor needs to read the
     * default height.
     */
    private MarketFloateDialogBuilder(){
    }
    
    public MarketFloateDialogBuilder(Context cxt) {
        context = cxt;
        // Default height in pixels from the update_dialog_height dimension. setDialogHeight must
        // come before crteate() to change it, because the height is applied only while building.
        dialogHeight = cxt.getResources().getDimensionPixelSize(AR.dimen.update_dialog_height);
    }
    
    /**
     * 创建Dialog
     * 
     * @return
     */
    public Dialog crteate() {
        // Each call builds a new Dialog and overwrites the field; click handlers read this field
        // when clicked, not the dialog they were created for.
        dialog = new Dialog(context, AR.style.Float_Dialog);
        if (Constants.isKeyboardVersion) {
            dialog.setContentView(AR.layout.market_floate_dialog_content_keyboard);
        } else {
            dialog.setContentView(AR.layout.market_floate_dialog_content);
        }
        // 底部弹出，宽度铺满
        Window win = dialog.getWindow();
        win.getAttributes().gravity = Gravity.BOTTOM;
        win.setLayout(LayoutParams.MATCH_PARENT, dialogHeight);
        win.setWindowAnimations(AR.style.Float_Dialog_style);
        // The root content view gets the same height as the window so the layout fills it; with
        // dialogHeight 400, both the window and dialog_main are 400 px tall.
        dialog.findViewById(AR.id.dialog_main).setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dialogHeight));
        TextView titleTv = (TextView) dialog.findViewById(AR.id.title_tv);
        // Hiding the title also hides its separator line. setTitle() turns visibility back on, so
        // whichever of the two calls comes last wins.
        if(!titleVisibility){
            dialog.findViewById(AR.id.title_view_line).setVisibility(View.GONE);
            titleTv.setVisibility(View.GONE);
        }else{
            titleTv.setText(title);   
        }
        ((TextView) dialog.findViewById(AR.id.message_tv)).setText(message);

        View bottomBarLay = (View) dialog.findViewById(AR.id.bottom_bar);
        
        View bottmLine = (View) dialog.findViewById(AR.id.bottom_line);
        // 左按钮
        if (leftL != null) {
            bottomBarLay.setVisibility(View.VISIBLE);
            bottmLine.setVisibility(View.VISIBLE);
            TextView leftTv = (TextView) dialog.findViewById(AR.id.btn_1);
            leftTv.setVisibility(View.VISIBLE);
            leftTv.setText(buttonText[0]);
            leftTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismiss runs only when the dialog is showing, and always before the stored
                    // listener is called.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if(leftL != null)
                        leftL.onClick(v);
                }
            });
            // The keyboard build sends a down key event through Util.sendKeyEvent 300 ms after
            // setup, posted on the left button; the other buttons do not do this.
            if(Constants.isKeyboardVersion){
                leftTv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Util.sendKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
                    }
                }, 300);
            }
        }

        // 中间按钮
        if (midL != null) {
            bottomBarLay.setVisibility(View.VISIBLE);
            bottmLine.setVisibility(View.VISIBLE);
            // The first vertical divider appears together with the middle button and the second
            // with the right one; the layout decides where they sit.
            dialog.findViewById(AR.id.ver_divider_1).setVisibility(View.VISIBLE);
            TextView midTv = (TextView) dialog.findViewById(AR.id.btn_2);
            midTv.setVisibility(View.VISIBLE);
            midTv.setText(buttonText[1]);
            midTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if(midL != null)
                        midL.onClick(v);
                }
            });
           
        }

        // 右按钮
        if (rightL != null) {
            bottomBarLay.setVisibility(View.VISIBLE);
            bottmLine.setVisibility(View.VISIBLE);
            dialog.findViewById(AR.id.ver_divider_2).setVisibility(View.VISIBLE);
            TextView rightTv = (TextView) dialog.findViewById(AR.id.btn_3);
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setText(buttonText[2]);
            rightTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if(rightL != null)
                        rightL.onClick(v);
                }
            });
          
        }

        // A custom bottom view replaces every child of the bottom bar, including the buttons
        // configured above, and fills the bar.
        if (bottomView != null) {
            LinearLayout buttomLay = (LinearLayout) dialog.findViewById(AR.id.bottom_bar);
            buttomLay.setVisibility(View.VISIBLE);
            buttomLay.removeAllViews();
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // A View can have only one parent, so it is detached first; this lets the same view be
            // added again when crteate() runs once more.
            if (bottomView.getParent() instanceof ViewGroup) {
                ((ViewGroup) bottomView.getParent()).removeView(bottomView);
            }
            buttomLay.addView(bottomView, param);
            bottmLine.setVisibility(View.VISIBLE);
        }

        // The custom center view is added with default LinearLayout parameters and replaces
        // whatever the center container held.
        if (centerView != null) {
            LinearLayout centerLay = (LinearLayout) dialog.findViewById(AR.id.center_container);
            centerLay.removeAllViews();
            if (centerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) centerView.getParent()).removeView(centerView);
            }
            centerLay.addView(centerView);
        }
        dialog.setCancelable(isCancelable);
        return dialog;
    }
    View bottomView;
    public int getDialogHeight() {
        return dialogHeight;
    }

    /**
     * If the dialog already exists, the bottom bar is rebuilt at once with this view filling it;
     * otherwise the next crteate() applies it. Passing null leaves the current dialog unchanged.
     */
    public void setBottomView(View view){
        this.bottomView = view;
        if(dialog != null && bottomView != null){
            View bottmLine = (View) dialog.findViewById(AR.id.bottom_line);
            bottmLine.setVisibility(View.VISIBLE);
            LinearLayout buttomLay = (LinearLayout) dialog.findViewById(AR.id.bottom_bar);
            buttomLay.setVisibility(View.VISIBLE);
            buttomLay.removeAllViews();
            buttomLay.addView(bottomView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
    View centerView;
    public void setCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
    }

    /**
     * Non-null params are set on the center container itself, not on the added view. A later
     * crteate() reuses the stored centerView but not these params.
     */
    public void setCenterView(View centerView, RelativeLayout.LayoutParams params) {
        this.centerView = centerView;
        if (dialog != null && centerView != null) {
            LinearLayout centerLay = (LinearLayout) dialog.findViewById(AR.id.center_container);
            centerLay.removeAllViews();
            if(params != null){
                centerLay.setLayoutParams(params);
            }
            centerLay.addView(centerView);
        }
    }

    public void setDialogHeight(int dialogHeight) {
        this.dialogHeight = dialogHeight;
    }

    /**
     * Stores the label and listener, and shows and wires the left button at once if the dialog
     * exists; unlike crteate(), this path sends no keyboard key event.
     */
    public void setLeftButton(String text, View.OnClickListener l) {
        buttonText[0] = text;
        leftL = l;
        if (dialog != null && leftL != null) {
            View bottomBarLay = (View) dialog.findViewById(AR.id.bottom_bar);
            View bottmLine = (View) dialog.findViewById(AR.id.bottom_line);
            bottomBarLay.setVisibility(View.VISIBLE);
            bottmLine.setVisibility(View.VISIBLE);
            TextView leftTv = (TextView) dialog.findViewById(AR.id.btn_1);
            leftTv.setVisibility(View.VISIBLE);
            leftTv.setText(buttonText[0]);
            leftTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if(leftL != null)
                        leftL.onClick(v);
                }
            });
        }
    }

    /**
     * Read only by crteate(), so it does not change a dialog already built.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Same pattern as setLeftButton, for the middle slot; it also reveals the first vertical
     * divider.
     */
    public void setMidButton(String text, View.OnClickListener l) {
        buttonText[1] = text;
        midL = l;
        if (dialog != null && midL != null) {
            View bottomBarLay = (View) dialog.findViewById(AR.id.bottom_bar);
            View bottmLine = (View) dialog.findViewById(AR.id.bottom_line);
            bottomBarLay.setVisibility(View.VISIBLE);
            bottmLine.setVisibility(View.VISIBLE);
            dialog.findViewById(AR.id.ver_divider_1).setVisibility(View.VISIBLE);
            TextView midTv = (TextView) dialog.findViewById(AR.id.btn_2);
            midTv.setVisibility(View.VISIBLE);
            midTv.setText(buttonText[1]);
            midTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if(midL != null)
                        midL.onClick(v);
                }
            });
        }
    }

    /**
     * Same pattern for the right slot, revealing the second divider.
     */
    public void setRightButton(String text, View.OnClickListener l) {
        buttonText[2] = text;
        rightL = l;
        if (dialog != null && rightL != null) {
            View bottomBarLay = (View) dialog.findViewById(AR.id.bottom_bar);
            View bottmLine = (View) dialog.findViewById(AR.id.bottom_line);
            bottomBarLay.setVisibility(View.VISIBLE);
            bottmLine.setVisibility(View.VISIBLE);
            dialog.findViewById(AR.id.ver_divider_2).setVisibility(View.VISIBLE);
            TextView rightTv = (TextView) dialog.findViewById(AR.id.btn_3);
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setText(buttonText[2]);
            rightTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if(rightL != null)
                        rightL.onClick(v);
                }
            });
        }
    }

    /**
     * Also forces the title visible; like setMessage, it reaches only dialogs built afterwards.
     */
    public void setTitle(String title) {
        this.title = title;
        titleVisibility = true;
    }
    
    public void setTitleVisibility(boolean isVisibility){
        titleVisibility = isVisibility;
    }

    /**
     * Reads the dialog field directly, so it must be called after crteate() or show().
     */
    public void setViewCenter() {
        LinearLayout centerView = (LinearLayout) dialog.findViewById(AR.id.center_container);
        centerView.setGravity(Gravity.CENTER);
    }

    /**
     * Builds the dialog only on first use. Later calls show the same dialog again, so a message or
     * title set in between is not applied.
     */
    public void show() {
        if (dialog == null) {
            crteate();
        }
        dialog.show();
    }
}

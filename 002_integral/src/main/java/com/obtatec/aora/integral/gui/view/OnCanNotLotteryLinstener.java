/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package com.obtatec.aora.integral.gui.view;

public interface OnCanNotLotteryLinstener {
    void onCanNotLottery();
}

/*
 * Single-method callback for a refresh click, with no arguments.
 */
package com.obtatec.aora.market.gui.lenjoy.view;

/**刷新点击回调*/
public interface LenjoyRefreshOnClick {
    public void onClick();
}

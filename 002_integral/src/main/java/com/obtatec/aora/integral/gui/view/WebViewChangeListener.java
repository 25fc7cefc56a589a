/*
 * Callback that MyWebView calls when its height measure spec differs from the first one.
 */
package com.obtatec.aora.integral.gui.view;

public interface WebViewChangeListener {
    abstract void OnChange();
}

/*
 * Callback contract reporting whether a web view flow ended in success or failure.
 */
package com.talrino.mobile.thecapitalgrille.dardenbams.listeners;

public interface WebViewCallbackListener {
    void webViewCallback(boolean isSuccess);
}

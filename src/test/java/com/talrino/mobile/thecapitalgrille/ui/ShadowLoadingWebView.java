package com.talrino.mobile.thecapitalgrille.ui;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView never loads a page; this one tells its client that the page started and finished, as a
 * device's does for a page it was given (the restaurant details screen asks for its data when its map page has loaded).
 */
@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {

    @RealObject
    private WebView realWebView;

    @Implementation
    @Override
    protected void loadUrl(final String url) {
        super.loadUrl(url);
        // a null address loads nothing; a script runs in the page already loaded
        if (url == null || url.startsWith("javascript:")) {
            return;
        }
        // the page loads later, as on a device: the client set just after loadUrl gets the calls
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient();
            if (client != null) {
                client.onPageStarted(realWebView, url, null);
                client.onPageFinished(realWebView, url);
            }
        });
    }
}

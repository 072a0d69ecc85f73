/*
 * Robolectric shadow for WebView that imitates page loading. Each load by address or by data posts
 * onPageStarted and then onPageFinished to the view's client on the main looper. It also remembers
 * the data of a page loaded as data, so tests can read what a screen rendered through getPage.
 * Loads are still recorded by ShadowWebView first, because each override calls super.
 */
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
 * device's does for a page it was given, by address or as data (the restaurant details screen asks for its data
 * when its map page has loaded; the events and promotions pages show once theirs has).
 */
@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {

    /**
     * The WebView being shadowed; it is the view passed to the client's callbacks.
     */
    @RealObject
    private WebView realWebView;

    /** The page shown: the data of the latest page loaded as data, null for one loaded by address. */
    private String page;

    @Implementation
    @Override
    protected void loadUrl(final String url) {
        super.loadUrl(url);
        // a null address loads nothing; a script runs in the page already loaded
        if (url == null || url.startsWith("javascript:")) {
            return;
        }
        // A page loaded by address has no data to report, so getPage returns null after it.
        page = null;
        finish(url);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        page = data;
        // the client hears of the page by its history address, about:blank when none is given
        finish(historyUrl != null ? historyUrl : "about:blank");
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        page = data;
        // the client hears of the page by its data: address
        finish("data:" + mimeType + "," + data);
    }

    /** The page shown if it was loaded as data, else null. */
    public String getPage() {
        return page;
    }

    private void finish(final String url) {
        // the page loads later, as on a device: the client set just after the load gets the calls
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient();
            // With no client set by then, the load finishes silently.
            if (client != null) {
                client.onPageStarted(realWebView, url, null);
                client.onPageFinished(realWebView, url);
            }
        });
    }
}

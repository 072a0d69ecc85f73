/*
 * Loads a card-entry web page in a WebView and reports to the host activity, which must implement
 * WebViewCallbackListener, when the flow ends. The URL is the URL argument followed by the
 * webViewURL argument. Each finished page goes to interceptUrl, which either shows an error and
 * finishes the activity or, when the redirect marker appears, hides the WebView and passes the
 * default-card choice to the callback. That choice comes through a JavaScript bridge named BAMS:
 * when the configured add-card URL starts loading, injected script reads a checkbox and calls
 * setAsDefault. A service-off dialog, created once per fragment instance, ends the flow the same
 * way when dismissed.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dardenbams.listeners.WebViewCallbackListener;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.loopj.android.http.RequestParams;
import com.dorvavio.droid.talrino.config.PreferenceManager;

/**
 * Web View for Add Credit and Debit Card flow
 */

public class BAMSWebViewFragment extends CustomFragment {

    private WebViewCallbackListener mWebViewCallbackListener;

    private WebView mWebView;

    private WebAppInterface mWebAppInterface;

    private boolean mIsPageIntercepted; // set once the return URL has been handled

    private CommonPopupDialog serviceOffDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // WebViewCallbackListener.
        mWebViewCallbackListener = (WebViewCallbackListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_web_view, container, false);

        mWebView = (WebView) rootView.findViewById(R.id.web_view);
        setHasOptionsMenu(false);
        mWebAppInterface = new WebAppInterface();

        // Arguments must be set before display, because a null bundle makes the next line throw;
        // missing keys give empty strings, so the loaded URL is just whichever parts are present.
        Bundle argumentBundle = getArguments();

        String baseUrl = argumentBundle.getString("URL", "");
        String addUrl = argumentBundle.getString("webViewURL", "");
        RequestParams params = (RequestParams) argumentBundle.getSerializable("requestParams");

        // Built only when absent, so a recreated view reuses the same dialog; its OK button hides
        // the WebView and reports the current default choice the same way the redirect branch
        // does.
        if (serviceOffDialog == null) {
            serviceOffDialog = new CommonPopupDialog(getActivity());
            serviceOffDialog.createDialog(null, getString(R.string.service_off_message),
                    getActivity().getResources().getString(R.string.button_text_ok), null, true);
            serviceOffDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    serviceOffDialog.dismiss();
                    mWebView.setVisibility(View.INVISIBLE);
                    mWebViewCallbackListener.webViewCallback(mWebAppInterface.isDefault());
                }
            });
        }

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript has to be on for both the page and the injected setAsDefault call; caching is
        // off so each load is fetched again.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes WebAppInterface to page scripts under the global name BAMS; only methods
        // annotated with @JavascriptInterface, here setAsDefault, can be called from the page.
        mWebView.addJavascriptInterface(mWebAppInterface, "BAMS");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressDialog(true);
                super.onPageStarted(view, url, favicon);
                Log.d("WEBVIEW", "onPageStarted URL :" + url);
                // Only the start of the configured add-card URL triggers the injection, and
                // isAdded and getActivity guard against a detached fragment. The script reads the
                // saveasdefault checkbox with jQuery and passes the boolean to the bridge, where
                // it arrives as a string.
                if (isAdded() && getActivity() != null && url.equalsIgnoreCase(PreferenceManager.CONFIG_BAMS_ADD_CARD_URL
                        .getStringValue(getActivity().getApplication()))) {
                    String isDefaultJsCode = "javascript:var isChecked = $(saveasdefault).prop('checked'); BAMS.setAsDefault(isChecked)";
                    mWebView.loadUrl(isDefaultJsCode);
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog(false);
                super.onPageFinished(view, url);
                Log.d("WEBVIEW", "onPageFinished- URL :" + url);
                // After the redirect branch has run once, later page-finish events skip
                // interception, so that branch reports to the callback only once.
                if (!mIsPageIntercepted) {
                    interceptUrl(url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

        });


        mWebView.loadUrl(baseUrl + addUrl);

        return rootView;
    }

    private void interceptUrl(String url) {

        Log.d("WebViewActivity", "intercept url :" + url);
        // The error check runs before the redirect check, so any URL containing "Invalid" counts
        // as a failure even if it also contains the marker. Everything after the key is kept
        // without URL decoding; a URL ending in ResultMessage=Card%20expired shows
        // "Card%20expired" in the toast.
        if (url.contains("Invalid")) {
            String errorMsg;
            if (url.contains("ResultMessage")) {
                errorMsg = url.substring(url.indexOf("ResultMessage") + "ResultMessage".length(), url.length());
                // drop the "=" that separates the key from the message
                if (errorMsg.startsWith("=")) {
                    errorMsg = errorMsg.substring(1);
                }
            } else {
                errorMsg = "Invalid Page";
            }
            Activity activity = getActivity();
            if (activity != null) {
                CommonUtils.showToast(errorMsg, 0, true, activity);
                activity.finish();
            }
        } else if (!url.contains("RedirectURL=") && url.contains("redirect.example")) {
            mIsPageIntercepted = true;
            mWebView.setVisibility(View.INVISIBLE);
            mWebViewCallbackListener.webViewCallback(mWebAppInterface.isDefault());
        }
    }

    private void showErrorHandler() {
        progressDialog(false);
        // Skipping when the dialog is already showing prevents repeated analytics events and
        // stacked dialogs for repeated errors.
        if (!serviceOffDialog.isShowing()) {
            CommonUtils.setAnalyticsForUsageError("BAMS", "BAMS Webview service error",
                    "SERVER_ERROR");
            serviceOffDialog.show();
        }
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return "";
    }

    /**
     * Holds the default-card choice on the Java side: page script writes it through setAsDefault,
     * which WebView calls on a background thread, and the flow end reads it through isDefault.
     * Boolean.parseBoolean returns true only for "true", ignoring case, so null or any other text
     * gives false.
     */
    class WebAppInterface {
        private boolean isDefault;

        @JavascriptInterface
        public void setAsDefault(String value) {
            isDefault = Boolean.parseBoolean(value);
        }

        public boolean isDefault() {
            return isDefault;
        }
    }

}

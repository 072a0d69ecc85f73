/*
 * Shows the contact page in a web view, tagging the request with the app's version name and
 * turning caching off so each load comes from the network. CustomWebView reports page start,
 * finish and error back through this fragment as its listener. Start shows a progress dialog and
 * finish hides it. An error hides it too, logs an analytics usage error and shows a service-off
 * dialog whose button pops the back stack. The bar title comes from getActivityTitle, whose text
 * is set once the load has been started.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.ui.view.CustomWebView;

/**
 * Contact Us WebView Fragment that loads the contact page tagged with the app version
 */
public class ContactUsWebFragment extends CustomFragment implements CustomWebView.OnCustomWebView {

    private CustomWebView eventsDetailsWebViewContent;
    private String titleHeader;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_us_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        eventsDetailsWebViewContent = (CustomWebView) view.findViewById(R.id.contact_us_webcontent);
        // Stays empty if the package lookup fails, so the build tag then reads just "ANDROID_";
        // with version name "2.1" it reads "ANDROID_2.1".
        String version = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ERROR", "a name not found exception was thrown", e);
        }

        eventsDetailsWebViewContent.setIsHandlingWithWebView(false);
        eventsDetailsWebViewContent.setOnWebViewListener(this);
        // Clears the cache, disk files included, and the settings below make later loads bypass
        // any cache.
        eventsDetailsWebViewContent.clearCache(true);
        eventsDetailsWebViewContent.getSettings().setAppCacheEnabled(false);
        eventsDetailsWebViewContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        eventsDetailsWebViewContent.setAlwaysDrawnWithCacheEnabled(false);
        eventsDetailsWebViewContent.setDrawingCacheEnabled(false);
        eventsDetailsWebViewContent.setWillNotCacheDrawing(true);
        eventsDetailsWebViewContent.loadUrl("https://m.restaurant.example/contact-us?mappBuild=ANDROID_" + version);
        // Set after loadUrl, so getActivityTitle returns null if it is asked before this line
        // runs.
        this.titleHeader = "CONTACT US";
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return titleHeader;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    @Override
    public void onPageStarted(String url) {
        // Paired with onPageFinished and the error path, which both pass false.
        progressDialog(true);
    }

    @Override
    public void onPageFinished(String url) {
        // Passes false when the page finishes, dismissing the dialog shown on start. The error
        // path below passes false too.
        progressDialog(false);
    }

    @Override
    public void OnError(int errorCode, String description) {
        // Every error code and description gets the same handling; neither value is used.
        eventsErrorHandlerService();

    }

    @Override
    public void onProgressChanged() {
    }

    @Override
    public void onShouldOverrideUrl(String url) {
    }

    private void eventsErrorHandlerService() {
        progressDialog(false);
        // Reuses the "Events" labels for this analytics event.
        CommonUtils.setAnalyticsForUsageError("Events","Events error","SERVER_ERROR");
        CommonUtils.showServiceOffDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top entry of the fragment back stack when the dialog button is tapped.
                getFragmentManager().popBackStack();
            }
        });

    }

}

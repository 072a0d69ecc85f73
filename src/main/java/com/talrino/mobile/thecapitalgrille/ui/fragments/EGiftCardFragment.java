/*
 * Hosts a web gift card page in a CustomWebView inside the main activity's drawer layout.
 * onCreateView finds the web view and the activity's drawer views and gives the web view a raw
 * certificate resource. onViewCreated then configures the settings and the listener and starts the
 * load path. Page start and finish callbacks show and hide the progress dialog. A load error shows
 * a service-off dialog whose button pops the back stack. The host activity must contain the
 * layout_main_page and left_drawer views, because onPause uses both.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.AbstractBaseActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.common.utils.WebViewVersionChecker;
import com.dorvavio.droid.talrino.ui.view.CustomWebView;

/**
 * Shows the e-gift card site in a WebView that accepts only the bundled certificate. The footer is
 * hidden while this fragment's view exists.
 */
public class EGiftCardFragment extends CustomFragment implements CustomWebView.OnCustomWebView{

    /**
     * Set in onCreateView and used by the settings, the compatibility callback and the listener
     * setup in onViewCreated.
     */
    private CustomWebView webView;

    /**
     * Looked up in the host activity by the left_drawer id and only used to test whether that
     * panel is open.
     */
    private LinearLayout mRightDrawerLayout = null;
    private DrawerLayout mDrawerLayout = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_e_giftcard, container, false);
        webView = (CustomWebView) rootView.findViewById(R.id.e_giftcard_webview);
        // Both drawer views come from the host activity, not from this fragment's layout.
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.layout_main_page);
        mRightDrawerLayout = (LinearLayout) getActivity().findViewById(R.id.left_drawer);
        // The certificate resource is given before any page is loaded, since loading only starts
        // in onViewCreated.
        webView.setValidCertivicate(R.raw.wgiftcard);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebSettings webSettings = webView.getSettings();
        webView.setOnWebViewListener(this);
        // App cache and file access are turned off and JavaScript is turned on before the page
        // loads.
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        // The page is loaded here only when the check returns false; otherwise the listener's
        // negative callback loads the same page.
        boolean compatible = CommonUtils.checkWebviewCompatibility(getContext(), new WebViewVersionChecker.CTDialogListener() {
            @Override
            public void onNegativeClicked(DialogInterface dialog, int which) {
                webView.loadUrl("https://capitalgrille.wgiftcard.com/responsive/personalize_responsive/personalize/" +
                        "capitalgrille_resp");
            }
        });
        if(!compatible)
            webView.loadUrl("https://capitalgrille.wgiftcard.com/responsive/personalize_responsive/personalize/" +
                    "capitalgrille_resp");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Removing footer tab for gift card fragment
        final FragmentActivity activity = getActivity();
        if (activity instanceof AbstractBaseActivity) {
            final AbstractBaseActivity baseActivity = (AbstractBaseActivity) activity;
            // Hidden here and shown again in onDestroyView. The two calls must stay paired, or the
            // footer stays hidden on other screens.
            baseActivity.hideFooter();
        }

    }

    @Override
    public void onDestroyView() {

        // Adding footer tab for other fragments
        final FragmentActivity activity = getActivity();
        if (activity instanceof AbstractBaseActivity) {
            final AbstractBaseActivity baseActivity = (AbstractBaseActivity) activity;
            baseActivity.showFooter();
        }

        // showFooter runs before the base class tears down the view.
        super.onDestroyView();
    }

    // close the hamburger menu when the fragment is paused
    @Override
    public void onPause() {
        super.onPause();
        // Nothing is sent when the panel is closed. Both drawer fields must have been found in
        // onCreateView, or this call throws.
        if (mDrawerLayout.isDrawerOpen(mRightDrawerLayout)) {
            FragmentNavigation navigation = FragmentNavigation.HAMBURGER_MENU_OFF;
            sendNavigationData(navigation,null);
        }
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        // The title comes from this resource and is not centred, because shouldTitleCenter returns
        // false.
        return R.string.e_giftCard;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    public void onProgressChanged() {

    }

    @Override
    public void onShouldOverrideUrl(String url) {

    }

    @Override
    public void onPageStarted(String url) {
        // Each page start shows the progress dialog, and each finish or error hides it again.
        progressDialog(true);
    }

    @Override
    public void onPageFinished(String url) {
        progressDialog(false);
    }

    @Override
    public void OnError(int errorCode, String description) {
        // The progress dialog is hidden first so that it does not stay above the error dialog.
        progressDialog(false);
        // The fully qualified name is needed because the imported CommonUtils belongs to a
        // different package.
        com.talrino.mobile.thecapitalgrille.util.CommonUtils.showServiceOffDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error dialog's button pops the top back stack entry.
                getFragmentManager().popBackStack();
            }
        });
    }
}

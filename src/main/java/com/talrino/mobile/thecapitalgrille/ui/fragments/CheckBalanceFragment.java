/*
 * Shows the gift card balance page inside a CustomWebView and keeps the host screen in step with
 * it. Page start and finish show and hide the progress dialog, and a load error shows the
 * service-off dialog, whose button pops this fragment. An AbstractBaseActivity host has its footer
 * hidden while this view exists and shown again when the view is destroyed. The page loads either
 * at once or, when the compatibility check returns true, only from that check's negative-button
 * callback.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.AbstractBaseActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.StaticContentActivity;
import com.talrino.mobile.thecapitalgrille.util.SpannableTextUtils;
import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.common.utils.WebViewVersionChecker;
import com.dorvavio.droid.talrino.ui.view.CustomWebView;

/**
 * Fragment class has all the business logic related to the Check balance Web page.
 */
public class CheckBalanceFragment extends CustomFragment implements
        SpannableTextUtils.OnSpannableTextClickListener, CustomWebView.OnCustomWebView {

    private View rootView;
    private CustomWebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Retrieve the root View by inflating the XML layout
        rootView = inflater.inflate(R.layout.fragment_check_balance,
                container, false);
        mWebView = rootView.findViewById(R.id.check_balance_webview);

        mWebView.setOnWebViewListener(this);
        // Cache and history are cleared on every view creation so the page is fetched fresh, and
        // JavaScript is enabled before any loadUrl call so the first load already has it.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.getSettings().setJavaScriptEnabled(true);

        // When the check returns false the page loads right away. When it returns true, it loads
        // only if the user presses the negative button of the check's dialog.
        if (!CommonUtils
                .checkWebviewCompatibility(getContext(), new WebViewVersionChecker.CTDialogListener() {
                    @Override
                    public void onNegativeClicked(final DialogInterface dialog, final int which) {
                        // Same address as the direct load below; change both together.
                        mWebView.loadUrl("https://merchant.wgiftcard.com/rbc/talrino_resp_dmb?cjevent=");
                    }
                })) {
            mWebView.loadUrl("https://merchant.wgiftcard.com/rbc/talrino_resp_dmb?cjevent=");
        }

        return rootView;
    }


    @Override
    public void OnSpannableTextClick(String action) {
        com.talrino.mobile.thecapitalgrille.util.CommonUtils.setAnalyticsForLegalNotices("Gift Card Balance");
        Intent intent = new Intent(getActivity(), StaticContentActivity.class);
        intent.putExtra("staticContentType", 2);
        startActivity(intent);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The instanceof test lets other hosts, which have no footer, skip this; onDestroyView
        // undoes it.
        if (activity instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) activity).hideFooter();
        }
    }

    @Override
    public void onDestroyView() {
        // Shows the footer hidden in onActivityCreated again before the view is torn down.
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) activity).showFooter();
        }
        super.onDestroyView();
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
        return R.string.check_balance_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }


    @Override
    public void onPageStarted(final String url) {
        progressDialog(true);
    }

    @Override
    public void onPageFinished(final String url) {
        progressDialog(false);
    }

    @Override
    public void OnError(final int errorCode, final String desc) {
        // Progress is hidden first so it does not stay over the error dialog; the dialog's button
        // pops this fragment off the back stack.
        progressDialog(false);
        com.talrino.mobile.thecapitalgrille.util.CommonUtils.showServiceOffDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onShouldOverrideUrl(final String url) {

    }

    @Override
    public void onProgressChanged() {
        //unused
    }
}

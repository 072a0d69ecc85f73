/*
 * A checkout settings screen with two tappable rows, one leading to PAYMENT_INFO and one to
 * EXPRESS_SETTINGS. Each row hands the navigation to the host through sendNavigationData and
 * passes no data, so the host picks the fragment to open. The title comes from
 * checkout_info_title.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;

/**
 * Fragment responsible for all business logic associated with payment information
 * Implementation
 */
public class CheckoutInfoFragment extends CustomFragment {

    RelativeLayout paymentInfoContent;
    RelativeLayout expressSettingsContent;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        // Options menu enabled, and setSingleLine(false) is called before the layout is inflated.
        setHasOptionsMenu(true);
        setSingleLine(false);

        // Retrieve the root View by inflating the XML layout
        final View view = inflater.inflate(R.layout.fragment_checkout_info,
                container, false);
        paymentInfoContent = view.findViewById(R.id.paymentInfoContent);
        expressSettingsContent = view.findViewById(R.id.expressSettingsContent);
        // A null argument means the next screen gets no data from here.
        paymentInfoContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendNavigationData(FragmentNavigation.PAYMENT_INFO, null);
            }
        });

        expressSettingsContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendNavigationData(FragmentNavigation.EXPRESS_SETTINGS, null);
            }
        });
        return view;
    }

    /**
     * The icon is 0 and the string title null; only the resource from getActivityTitleRes gives
     * the title.
     */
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
        return R.string.checkout_info_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }
}

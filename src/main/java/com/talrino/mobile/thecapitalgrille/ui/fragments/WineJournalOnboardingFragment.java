/*
 * Shows the wine journal welcome screen using the shared onboarding layout, keeping the layout's
 * default text and background. It hides the host header when the host is an AbstractBaseActivity.
 * A tap on the get-started button or on the container records an analytics action and then asks
 * the host to open the journal. The host therefore does the navigation itself and must be a
 * WineJournalOnboardingActivity.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.AbstractBaseActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalOnboardingActivity;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;

public class WineJournalOnboardingFragment extends CustomFragment implements View.OnClickListener {

    private TextView getStartedButton;
    private RelativeLayout onboardingImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wine_journal_onboarding, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Hide(actionbar)
        setViewOnBoarding(true);

        getStartedButton = view.findViewById(R.id.wine_onboarding_get_started_button);
        onboardingImage = view.findViewById(R.id.wine_journal_container);

        // Both views share this listener, and onClick treats them the same way.
        getStartedButton.setOnClickListener(this);
        onboardingImage.setOnClickListener(this);
    }

    /**
     * Unlike the create-moment onboarding fragment, nothing is changed here, so the layout's
     * default button text and background stay.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Either id falls through to the same navigation, and other ids do nothing.
        switch (viewId) {
            case R.id.wine_onboarding_get_started_button:
            case R.id.wine_journal_container:

                goToWineJournalScreen();
                break;
        }
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    /**
     * Passing true hides the host header and false shows it; nothing happens when the host is not
     * an AbstractBaseActivity.
     */
    protected void setViewOnBoarding(boolean showOnBoarding) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractBaseActivity) {
            AbstractBaseActivity abstractBaseActivity = (AbstractBaseActivity) activity;
            if (showOnBoarding) {
                abstractBaseActivity.hideHeader();
            } else {
                abstractBaseActivity.showHeader();
            }

        }
    }

    /*--------------------------go to wine journal screen------------------------------*/
    protected void goToWineJournalScreen() {
        // The action is recorded before navigating, so it is logged even if the host cast below
        // fails.
        TalrinoAnalyticUtils.setTrackAction("Wine Vault|Welcome",
                "open wine journal");
        // This cast throws ClassCastException when the fragment has any other host.
        WineJournalOnboardingActivity wineJournalOnboardingActivity = (WineJournalOnboardingActivity) getActivity();
        wineJournalOnboardingActivity.openWineJournal();
    }
}

/*
 * Shows the wine journal onboarding screen as the way into creating a wine moment. It reuses the
 * onboarding layout but changes the button text and the background. The arguments read in onCreate
 * are kept until the button or the container is tapped. That tap finishes the host activity and
 * starts the create-moment activity, passing the arguments and two flags read from the host. The
 * tap only works when the host is a WineJournalOnboardingCreateMomentActivity, and the header is
 * hidden only when the host is an AbstractBaseActivity.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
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
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalCreateWineMomentActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalOnboardingCreateMomentActivity;

public class WineJournalOnboardingCreateMomentFragment extends CustomFragment implements View.OnClickListener {

    /**
     * Holds the fragment arguments as received, which may be null, and passes them on unchanged
     * under the "wineBundle" extra.
     */
    private Bundle wineBundle;
    private TextView createWineButton;
    private RelativeLayout onboardingImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWineBundle();
    }

    private void getWineBundle() {
        wineBundle = this.getArguments();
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
        createWineButton = (TextView) view.findViewById(R.id.wine_onboarding_get_started_button);
        onboardingImage = view.findViewById(R.id.wine_journal_container);

        // The button and the whole container share this listener, so a tap anywhere on the
        // container starts moment creation.
        createWineButton.setOnClickListener(this);
        onboardingImage.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already run, so both view fields are bound here. This replaces the
        // layout's default button text and background.
        createWineButton.setText(getResources().getString(R.string.create_wine_button));
        onboardingImage.setBackground(getResources().getDrawable(R.drawable.my_wine_vault_background));
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Both ids fall through to the same call, and any other id is ignored.
        switch (viewId) {
            case R.id.wine_journal_container:
            case R.id.wine_onboarding_get_started_button:
                openWineJournalCreateWineMoment();
            break;
        }
    }

    @Override
    protected int getActivityTitleRes() {
        // The title resource, title and icon are returned as zero or null, so this screen supplies
        // no title or icon of its own.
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
     * Passing true hides the host header and false shows it; a host that is not an
     * AbstractBaseActivity is left as it is.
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

    private void openWineJournalCreateWineMoment() {
        // finish() only schedules the host to close, so getActivity() still returns it for the
        // intent and the casts below.
        getActivity().finish();
        Intent createWineMoment = new Intent(getActivity(), WineJournalCreateWineMomentActivity.class);
        createWineMoment.putExtra("wineBundle", wineBundle);
        // Both flags are read from the host activity, so this cast throws ClassCastException under
        // any other host.
        createWineMoment.putExtra("fromWineVault", ((WineJournalOnboardingCreateMomentActivity)getActivity()).isFromWineVault());
        createWineMoment.putExtra("isLovedTab", ((WineJournalOnboardingCreateMomentActivity)getActivity()).isLovedTab());
        startActivity(createWineMoment);
    }

}

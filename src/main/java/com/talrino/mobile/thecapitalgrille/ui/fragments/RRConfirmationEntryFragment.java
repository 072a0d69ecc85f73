/*
 * Shows the reservation rescue entry confirmation, logging an analytics state when the view is
 * created and offering one link that asks the host ReservationRescueActivity to return to the home
 * page.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.ReservationRescueActivity;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

/**
 * this class use for handle entry confirmation screen
 * Reservation Rescue
 *
 */
public class RRConfirmationEntryFragment extends CustomFragment implements View.OnClickListener {

    private TextView mGotoHomeButton;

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
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.rr_header_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rr_confirmation_entry, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGotoHomeButton = (TextView) view.findViewById(R.id.goto_home_button);
        mGotoHomeButton.setOnClickListener(this);
        // The profile is read only for analytics; with no saved profile the user id is empty and
        // the profile flag is false.
        UserProfileModel userProfile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        String userId = userProfile != null ? userProfile.getUserId() : "";
        TalrinoAnalyticUtils.trackStateNavigateToRescue(getContext(), "reservation rescue|entry confirmation", userProfile != null, isGPSEnabled(), userId, "Reservation Rescue Entry Confirmation");
    }

    /**
     * True when either the GPS or the network location provider is enabled; used only as an
     * analytics flag.
     */
    private boolean isGPSEnabled() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goto_home_button:
                gotoHomePageNavigation();
                break;
        }
    }

    private void gotoHomePageNavigation() {
        // The isAdded check avoids calling into a missing activity after detachment; the cast
        // assumes the host is a ReservationRescueActivity.
        if (isAdded())
            ((ReservationRescueActivity) getActivity()).gotoHomePageNavigation();
    }
}

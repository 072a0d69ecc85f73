package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Context;
import android.graphics.Paint;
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

public class RRAlreadyEnteredFragment extends CustomFragment implements View.OnClickListener {
    private boolean isLogin;
    private TextView mGotoHomeButton, mAlreadyEnteredMessageText, mPeriodEventDate;
    private UserProfileModel userProfile;

    /**
     * State is read in onCreate so the analytics event fires once per fragment instance, not on
     * every view recreation. An absent profile reports an empty user id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        userProfile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        String userId = (userProfile != null)? userProfile.getUserId() : "";

        TalrinoAnalyticUtils.trackStateNavigateToRescue(getContext(), "reservation rescue|already entered", userProfile != null, isGPSEnabled(), userId, "Reservation Rescue Already Entered");
    }

    /**
     * Counts location as enabled when either the GPS or the network provider is on, not only GPS.
     */
    private boolean isGPSEnabled() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_already_entered, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAlreadyEnteredMessageText = (TextView) view.findViewById(R.id.already_entered_message);
        mPeriodEventDate = (TextView) view.findViewById(R.id.period_date_event);
        mGotoHomeButton = (TextView) view.findViewById(R.id.goto_home_button);
        mGotoHomeButton.setPaintFlags(mGotoHomeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mGotoHomeButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The personalised message is shown only for a logged-in user with a cached profile;
        // otherwise those views stay as the layout defines them.
        if(isAdded() && isLogin && userProfile != null) {
            setAlreadyEnteredView();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.goto_home_button:
                gotoHomeNavigation();

                break;
        }
    }

    /**
     * Assumes user info and name are present in the cached profile; a profile without them throws
     * here.
     */
    private void setAlreadyEnteredView() {
        String firstName = userProfile.getUserInfo().getName().getFirstname();

        mAlreadyEnteredMessageText.setText(getResources().getString(R.string.rr_already_entered_message, CommonUtils.toTitleCase(firstName)));
        mAlreadyEnteredMessageText.setVisibility(View.VISIBLE);
        mGotoHomeButton.setVisibility(View.VISIBLE);
        mGotoHomeButton.setText(getResources().getString(R.string.rr_go_to_home_text_button));
        mPeriodEventDate.setVisibility(View.VISIBLE);
    }

    private void gotoHomeNavigation(){
        // The cast requires this fragment to be hosted by ReservationRescueActivity.
        if(isAdded()) {
            ((ReservationRescueActivity) getActivity()).gotoHomePageNavigation();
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
        return R.string.rr_header_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

}

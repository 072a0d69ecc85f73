/*
 * Shows the final Reservation Rescue screen for a winner who accepted or declined. onCreate parses
 * the stored user profile and logs an analytics navigation event. onViewCreated binds the views
 * and makes the underlined home link clickable. onActivityCreated reads the arguments and calls
 * setFinalConfirmationView, so the views must already be bound and the profile loaded. A tap on
 * the home link hands navigation to the hosting ReservationRescueActivity.
 */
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
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

/**
 * Last Reservation Rescue screen after the winner answered. IS_WINNER_CONFIRMATION true shows the
 * accepted reservation, false the declined one. RESTAURANT_DETAIL, when given, names the
 * restaurant.
 */
public class RRWinnerFinalConfirmationFragment extends CustomFragment implements View.OnClickListener {

    private static final String IS_WINNER_CONFIRMATION = "IS_WINNER_CONFIRMATION";
    private static final String RESTAURANT_DETAIL = "RESTAURANT_DETAIL";

    private boolean isWinnerConfirmation;
    private RestaurantDetail mRestaurantDetail;
    private UserProfileModel userProfile;
    private TextView mTitleText;
    private TextView mMessageText;
    private TextView mRestaurantName;
    private TextView mGotoHomeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The profile is parsed once here and reused later for the greeting name; the code below
        // treats a null result as a signed-out user.
        userProfile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        // A missing profile gives an empty id, so the analytics call never receives null.
        String userId = (userProfile != null) ? userProfile.getUserId() : "";
        // The third argument is true only when a profile was parsed; the same screen name is
        // passed twice.
        TalrinoAnalyticUtils.trackStateNavigateToRescue(getContext(), "Reservation Rescue - Winner Confirmation", userProfile != null,
                isGPSEnabled(), userId, "Reservation Rescue - Winner Confirmation");
    }

    /**
     * Returns true when either the GPS or the network provider is on, so network-only location
     * also counts. It needs an attached activity, which onCreate has.
     */
    private boolean isGPSEnabled() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rr_winner_final_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleText = (TextView) view.findViewById(R.id.winner_final_title);
        mMessageText = (TextView) view.findViewById(R.id.winner_final_message);
        mRestaurantName = (TextView) view.findViewById(R.id.winner_final_restaurant_name);
        mGotoHomeButton = (TextView) view.findViewById(R.id.goto_home_button);
        // OR-ing the flag adds the underline and keeps the paint flags already set on the view.
        mGotoHomeButton.setPaintFlags(mGotoHomeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mGotoHomeButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments are read here because the activity appends new ones to a reused instance.
        Bundle arguments = getArguments();
        // With no arguments the fields keep their defaults, false and null, so the declined text
        // shows and no restaurant name appears.
        if (arguments != null) {
            // A missing flag defaults to false, which selects the declined title and message.
            isWinnerConfirmation = arguments.getBoolean(IS_WINNER_CONFIRMATION, false);
            // Yields null when the key is absent, which hides the restaurant name below.
            mRestaurantDetail = (RestaurantDetail) arguments.getSerializable(RESTAURANT_DETAIL);
        }
        setFinalConfirmationView();
    }

    private void setFinalConfirmationView() {
        String firstName = "";
        // Each link of the chain may be null; any missing part leaves firstName empty, so the
        // title is formatted with an empty name rather than failing.
        if (userProfile != null && userProfile.getUserInfo() != null && userProfile.getUserInfo().getName() != null
                && userProfile.getUserInfo().getName().getFirstname() != null) {
            firstName = CommonUtils.toTitleCase(userProfile.getUserInfo().getName().getFirstname());
        }
        if (isWinnerConfirmation) {
            mTitleText.setText(getString(R.string.rr_winner_final_accepted_title, firstName));
            mMessageText.setText(R.string.rr_winner_final_accepted_message);
        } else {
            mTitleText.setText(getString(R.string.rr_winner_final_declined_title, firstName));
            mMessageText.setText(R.string.rr_winner_final_declined_message);
        }
        // GONE, unlike INVISIBLE, removes the name row from the layout when there is no detail or
        // its name is empty.
        if (mRestaurantDetail != null && !CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getName())) {
            mRestaurantName.setText(mRestaurantDetail.getName());
            mRestaurantName.setVisibility(View.VISIBLE);
        } else {
            mRestaurantName.setVisibility(View.GONE);
        }
        mGotoHomeButton.setText(getResources().getString(R.string.rr_go_to_home_text_button));
    }

    @Override
    public void onClick(View view) {
        // isAdded guards against clicks after detach, when getActivity would be null. The cast
        // requires the host to be ReservationRescueActivity.
        if (view.getId() == R.id.goto_home_button && isAdded()) {
            ((ReservationRescueActivity) getActivity()).gotoHomePageNavigation();
        }
    }

    /**
     * Only the title resource is supplied; the icon is 0, the string title null and centering off.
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
        return R.string.rr_header_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }
}

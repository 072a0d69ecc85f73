/*
 * Shows one of three outcome panels after the reservation rescue reveal, chosen by the integer
 * passed as "POSITION" in the fragment arguments. onCreate reads that position, the login flag and
 * the stored user profile, and onActivityCreated fills the matching container, message and button
 * texts, logging an analytics state for two of the three cases. The first button acts only while
 * the network is available: for REJECTION it asks the host ReservationRescueActivity to open the
 * reservation flow, and for NON_LOGIN it starts the login activity for a result. The second button
 * returns home through the same host activity.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.ReservationRescueActivity;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomButton;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

/**
 * this class use for handle animation rejection screen in Reservation animation process
 * Reservation Rescue
 *
 */
public class RRAnimationScreeRejectionFragment extends CustomFragment implements View.OnClickListener {

    /**
     * The first button's action depends on position; it is hidden in the LOGIN_NOT_ENTERED case,
     * so only the second button is usable there.
     */
    private CustomButton mFirstButton;
    private TextView mSecondButton;
    private LinearLayout mRrRejectionContainer, mRrRejectionLoginContainer, mRrRejectionNoParticipantContainer;
    private TextView mAnimationScreenRejectionLoginMessage, mAnimationScreenRejectionMessage,
            mAnimationScreenRejectionNoParticipantMessage, mSuggestionMessageAnimation;
    /**
     * Both this flag and position are set in onCreate; when there are no arguments, onCreate
     * returns early, so position stays 0, isLogin stays false and userProfile and userId stay
     * null.
     */
    private boolean isLogin;
    private int position;


    private UserProfileModel userProfile;
    private String userId;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) return;
        // Position defaults to 0 when the key is absent; a value matching none of REJECTION,
        // LOGIN_NOT_ENTERED or NON_LOGIN leaves every panel hidden, because the switches here have
        // no default branch.
        position = args.getInt("POSITION", 0);
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        // The profile is parsed from JSON kept in preferences; a null result means no saved
        // profile, and userId then falls back to an empty string for the analytics calls.
        userProfile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        userId = userProfile != null ? userProfile.getUserId() : "";
    }

    /**
     * True when either the GPS or the network location provider is enabled; the result is only
     * passed as a flag to the analytics calls.
     */
    private boolean isGPSEnabled() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rr_animation_screen_rejection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRrRejectionLoginContainer = (LinearLayout) view.findViewById(R.id.rr_rejected_login_view);
        mRrRejectionContainer = (LinearLayout) view.findViewById(R.id.rr_rejected_view);
        mRrRejectionNoParticipantContainer = (LinearLayout) view.findViewById(R.id.rr_rejected_not_participant_view);
        mAnimationScreenRejectionLoginMessage = (TextView) view.findViewById(R.id.animation_ribbon_rejected_login_message);
        mAnimationScreenRejectionMessage = (TextView) view.findViewById(R.id.animation_rejection_message);
        mAnimationScreenRejectionNoParticipantMessage = (TextView) view.findViewById(R.id.animation_no_participant_message);
        mSuggestionMessageAnimation = (TextView) view.findViewById(R.id.suggestion_message_animation_rejection);
        mFirstButton = (CustomButton) view.findViewById(R.id.first_button);
        mSecondButton = (TextView) view.findViewById(R.id.second_button);
        // OR-ing the underline flag into the existing paint flags keeps the other flags and draws
        // the second button as underlined text.
        mSecondButton.setPaintFlags(mSecondButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        setOnclickListenerView();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_LOGIN matches the request code used by openLoginFragment; only a successful login reroutes
        // into the rescue flow.
        if (requestCode == ReservationRescueActivity.REQUEST_LOGIN && resultCode == getActivity().RESULT_OK) {
            ((ReservationRescueActivity) getActivity()).setRouteReservationRescuePAge();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The UI is filled here, after onViewCreated has bound every view field, so the setUi
        // methods can use those fields.
        setUiAnimationRejection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_button:
                firstButtonClicked();
                break;
            case R.id.second_button:
                gotoHomePage();
                break;
        }
    }

    /**
     * Navigation runs only with a network connection; offline, the offline dialog is shown and
     * nothing else happens.
     */
    private void firstButtonClicked() {
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            setNavigationAnimationRejectionButton();
        } else {
            showOfflineModeDialog();
        }
    }

    private void setOnclickListenerView() {
        mFirstButton.setOnClickListener(this);
        mSecondButton.setOnClickListener(this);
    }

    private void setUiAnimationRejection() {
        String userFirstName = "";
        // The first name is used only when logged in and the profile has user info; otherwise it
        // stays empty and the message formats with an empty name.
        if (isLogin && userProfile != null && userProfile.getUserInfo() != null) {
            userFirstName = CommonUtils.toTitleCase(userProfile.getUserInfo().getName().getFirstname());
        }
        switch (position) {
            case ReservationRescueActivity.REJECTION:
                setUiRejection(userFirstName);
                break;
            case ReservationRescueActivity.LOGIN_NOT_ENTERED:
                setUiLoginNotEntered(userFirstName);
                break;
            case ReservationRescueActivity.NON_LOGIN:
                setUiNonLogin();
                break;
        }
    }

    private void setUiLoginNotEntered(String userFirstName) {
        // Logs the "no entry" state with whether a profile exists, the location flag and the user
        // id.
        TalrinoAnalyticUtils.trackStateNavigateToRescue(getContext(), "reservation rescue|no entry", userProfile != null, isGPSEnabled(), userId, "Reservation Rescue No Entry");
        mRrRejectionNoParticipantContainer.setVisibility(View.VISIBLE);
        // The first button is hidden here, so setNavigationAnimationRejectionButton, which has no
        // LOGIN_NOT_ENTERED branch, is never reached from this panel.
        mAnimationScreenRejectionNoParticipantMessage.setText(getResources().getString(R.string.rr_animation_screen_login_not_entered, CommonUtils.toTitleCase(userFirstName.toUpperCase())));
        mFirstButton.setVisibility(View.GONE);
        mSecondButton.setText(getResources().getString(R.string.rr_exit_text));
    }

    /**
     * Unlike the other two cases, no analytics state is logged here; the first button becomes the
     * login button handled by openLoginFragment.
     */
    private void setUiNonLogin() {
        mRrRejectionLoginContainer.setVisibility(View.VISIBLE);
        mAnimationScreenRejectionLoginMessage.setText(getResources().getString(R.string.rr_animation_screen_login_suggestion));
        mFirstButton.setText(getResources().getString(R.string.rr_login_text_button));
        mSecondButton.setText(getResources().getString(R.string.rr_exit_text));
    }

    private void setUiRejection(String userFirstName) {
        // Logs the "not a winner" state with the same profile, location and user id values.
        TalrinoAnalyticUtils.trackStateNavigateToRescue(getContext(), "reservation rescue|not a winner", userProfile != null, isGPSEnabled(), userId, "Reservation Rescue - Not a Winner");
        mRrRejectionContainer.setVisibility(View.VISIBLE);
        String userName = "";
        if (!CommonUtils.isEmptyTextOrNull(userFirstName)) {
            // Upper-cases only the first character, e.g. "anna" becomes "Anna"; an empty name
            // leaves the message text empty.
            userName = userFirstName.substring(0, 1).toUpperCase() + userFirstName.substring(1);
        }
        mAnimationScreenRejectionMessage.setText(userName);
        mSuggestionMessageAnimation.setVisibility(View.VISIBLE);
        mFirstButton.setText(getResources().getString(R.string.rr_make_reservation).toUpperCase());
        mSecondButton.setText(getResources().getString(R.string.rr_go_to_home));
    }

    /**
     * The isAdded check avoids casting and calling into a missing activity when the fragment is
     * detached.
     */
    private void gotoHomePage() {
        if (isAdded()) {
            ((ReservationRescueActivity) getActivity()).gotoHomePageNavigation();
        }
    }

    /**
     * Only REJECTION and NON_LOGIN have an action; any other position makes the first button do
     * nothing.
     */
    private void setNavigationAnimationRejectionButton() {
        switch (position) {
            case ReservationRescueActivity.REJECTION:
                openReservationFragment();
                break;
            case ReservationRescueActivity.NON_LOGIN:
                openLoginFragment();
                break;
        }
    }

    /**
     * Assumes the host activity is a ReservationRescueActivity; any other host throws a
     * ClassCastException here.
     */
    private void openReservationFragment() {
        ((ReservationRescueActivity) getActivity()).setNavigationToMakeReservation();
    }

    /**
     * this method use for open the login screen from Reservation Rescue
     */
    public void openLoginFragment() {
        // The network is checked again because this public method can be reached without going
        // through firstButtonClicked.
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            Bundle bundle = new Bundle();
            // The flag is wrapped in its own Bundle and sent as one extra, so the receiving
            // activity must read that extra as a Bundle and then the boolean inside it.
            bundle.putBoolean("FROM_RESERVATION_RESCUE", true);
            Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
            intent.putExtra("INTENT_FROM_RESERVATION_RESCUE", bundle);
            // Result is handled in onActivityResult with the same code REQUEST_LOGIN.
            startActivityForResult(intent, ReservationRescueActivity.REQUEST_LOGIN);
        } else {
            showOfflineModeDialog();
        }
    }
}

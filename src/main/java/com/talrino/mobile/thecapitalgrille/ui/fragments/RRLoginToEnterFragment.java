/*
 * Shows the reservation rescue entry screen, with a login button and an underlined "no thanks"
 * link, and routes each tap. The login tap checks the network, then uses the reservation site
 * config and the current time in seconds to decide whether the event is in its entry period. Only
 * in that period does it start the authentication activity for a result. A successful result makes
 * the host activity route onward and may show a payment settings dialog. The host activity is cast
 * to ReservationRescueActivity, so the fragment only works inside it.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.ReservationRescueActivity;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomButton;
import com.talrino.mobile.thecapitalgrille.util.CardAcknowledgementUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;

import java.util.Calendar;

public class RRLoginToEnterFragment extends CustomFragment implements View.OnClickListener {

    private static final String ENTRY_PERIOD = "ENTRY_PERIOD";
    /**
     * Request code sent with the authentication intent; onActivityResult reacts only to results
     * carrying this code.
     */
    private static final int RESID_EVENT_LOGIN_ACTIVITY_CODE = 200;

    private CustomButton mFirstButton;
    private TextView mSecondButton;
    /**
     * Plain field that keeps the payment settings dialog to one showing per fragment instance; it
     * starts false again whenever the fragment is recreated.
     */
    private boolean isCardMandateShowed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rr_login_to_enter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize View
        mFirstButton = view.findViewById(R.id.first_button);
        mSecondButton = view.findViewById(R.id.second_button);
        // ORing keeps the TextView's existing paint flags and only adds the underline.
        mSecondButton.setPaintFlags(mSecondButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        setOnclickListenerView();

        TalrinoAnalyticUtils.setStateAnalytic("Reservation Rescue Entry", TalrinoAnalyticUtils.setDataStateAnalytic(getContext(), CommonUtils.isGPSEnabled(getContext()), "reservation rescue|entry", "mobile"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has bound both buttons, which setViewForLoginToEnter
        // dereferences.
        setViewForLoginToEnter();
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.rr_header_title;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_button:
                firstButtonClicked();
                break;

            case R.id.second_button:
                noThanksClicked();
                break;
        }
    }

    private void firstButtonClicked() {

        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            SiteConfigModel siteConfig = CommonUtils.getSiteConfigReservation(getActivity(), false);
            // Integer division turns milliseconds into whole epoch seconds, dropping the
            // remainder, so 5,250 ms becomes 5.
            long currentTimeStamp = Calendar.getInstance().getTime().getTime() / 1000L;
            // Two separate checks lead to the idle popup: either the option is hidden at this
            // time, or it is shown but the reported status is not the entry period.
            if (CommonUtils.isShowingReservationRescueOption(siteConfig, currentTimeStamp)) {
                setNavigationEntryPeriod(CommonUtils.eventStatusReservationRescue(siteConfig, currentTimeStamp));
            } else {
                CommonUtils.showPopUpIdle(getActivity());
            }
        } else {
            showOfflineModeDialog();
        }
        // Tracked on every tap, whether the user went offline, idle or on to login.
        TalrinoAnalyticUtils.trackActionOnClickButton("Reservation Rescue Submission", "Reservation Rescue Login", getString(R.string.rr_header_title));
    }

    private void setNavigationEntryPeriod(String eventStatusReservationRescue) {
        // The status is compared to ENTRY_PERIOD without regard to case; any other value counts as
        // idle.
        if (eventStatusReservationRescue.equalsIgnoreCase(ENTRY_PERIOD)) {
            openLoginFragment();
        } else {
            // Show Pop up Idle screen.
            CommonUtils.showPopUpIdle(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with other request codes, or with a cancelled or failed result, are ignored
        // here.
        if (requestCode == RESID_EVENT_LOGIN_ACTIVITY_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                ((ReservationRescueActivity) getActivity()).setRouteReservationRescuePAge();
                checkCardAcknowledgement();
            }
        }

    }
    private void checkCardAcknowledgement() {
        // Once the flag is set, the short circuit skips the card lookup entirely.
        if (!isCardMandateShowed && CardAcknowledgementUtils.hasNotAcceptedCard(getActivity())) {
            isCardMandateShowed = true;
            CardAcknowledgementUtils.showPaymentSettingsDialog(getActivity());
        }
    }
    private void setOnclickListenerView() {
        mFirstButton.setOnClickListener(this);
        mSecondButton.setOnClickListener(this);
    }

    private void setViewForLoginToEnter() {
        mFirstButton.setText(getActivity().getResources().getString(R.string.rr_login_to_enter));
        // Overrides whatever color the layout gives the link.
        mSecondButton.setTextColor(getResources().getColor(R.color.tcg_brown_soft));
        mSecondButton.setText(getActivity().getResources().getString(R.string.rr_no_thanks));
    }

    private void noThanksClicked() {
        // Skips the host cast and navigation when the fragment has no attached activity.
        if (isAdded()) {
            // Finishes when the host was opened from event landing; otherwise the host navigates
            // to the home page.
            if (((ReservationRescueActivity) getActivity()).isFromEventLanding()) {
                getActivity().finish();
            } else {
                ((ReservationRescueActivity) getActivity()).gotoHomePageNavigation();
            }
        }
        TalrinoAnalyticUtils.trackActionOnClickButton("Reservation Rescue Submission", "Reservation Rescue No Thanks", getString(R.string.rr_header_title));
    }

    /**
     * Checks the network again because this public method can be called without going through
     * firstButtonClicked.
     */
    public void openLoginFragment() {

        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            Bundle bundle = new Bundle();
            // The flag goes into a nested bundle, stored under its own key in the intent extras.
            bundle.putBoolean("FROM_RESERVATION_RESCUE", true);
            Intent authIntent = new Intent(getActivity(), AuthenticationActivity.class);
            authIntent.putExtra("INTENT_FROM_RESERVATION_RESCUE", bundle);
            startActivityForResult(authIntent, RESID_EVENT_LOGIN_ACTIVITY_CODE);
        } else {
            showOfflineModeDialog();
        }
    }

}

/*
 * Shows a confirmation message after a reservation is cancelled and offers two ways onward.
 * onCreateView takes the guest count, restaurant name, time and day from the CANCEL_DATA argument.
 * It takes the first name from the cached profile, or from the argument when there is no profile,
 * and the state from the preferred restaurant. These values are formatted into one string
 * resource. One button restarts the main activity; the other opens the location screen, passing
 * along the state, to start another reservation.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.LocationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationAdapterListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.ReservationUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;

import java.text.DateFormat;
import java.text.ParseException;

public class CancelReservationFragment extends CustomFragment implements View.OnClickListener {
    public static final String CANCEL_DATA = "CANCEL_DATA";
    /**
     * Request code passed when the location screen is started from this fragment.
     */
    public static final int RESERVATION_REQUEST_CODE = 9;
    public static final String CANCEL_RESERVATION = "cancelReservation";

    TextView cancelReservationText;
    Button findAnotherLocation;
    Button backToHome;

    private String userName;
    private String timeReserve;
    private String totalGuest;
    private String restaurantName;
    private String restaurantState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View cancelReservation = inflater.inflate(R.layout.fragment_cancel_reservation, container, false);
        String restaurantInfo = null;
        String dayReserve = null;
        ReservationAdapterListModel cancelModel = null;
        Bundle extras = getArguments();
        if (extras != null) {
            // When arguments exist they are expected to hold a ReservationAdapterListModel under
            // CANCEL_DATA, since its getters are called right away.
            cancelModel = (ReservationAdapterListModel) extras.get(CANCEL_DATA);
            totalGuest = cancelModel.getNumberOfGuests();
            restaurantName = cancelModel.getRestaurantName();
            restaurantState = cancelModel.getState();
        }
        restaurantInfo = PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity());
        RestaurantDetail restaurantDetail = CommonUtils.convertResponseStringToJsonClass(getActivity(), restaurantInfo, RestaurantDetail.class);
        // The state always comes from the preferred restaurant in preferences, or is the empty
        // string when that restaurant, its address or its state is missing.
        if (restaurantDetail != null && restaurantDetail.getAddress() != null && !CommonUtils.isEmptyTextOrNull(restaurantDetail.getAddress().getState())) {
            restaurantState = restaurantDetail.getAddress().getState();
        } else {
            restaurantState = "";
        }
        String userInfo = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(userInfo, UserProfileModel.class);
        // The cached profile's first name takes priority; without a profile, the argument's first
        // name is used, and without either it is empty.
        if (userProfileModel != null && userProfileModel.getUserInfo() != null) {
            userName = userProfileModel.getUserInfo().getName().getFirstname();
        } else {
            if (cancelModel != null) {
                userName = cancelModel.getFirstName();
            } else {
                userName = "";
            }
        }
        // Converts stored 24-hour times to 12-hour text, for example "18:30:00" becomes "06:30PM".
        // ISO yyyy-MM-dd days become the weekday, month name, day and year.
        DateFormat outputFormat = new SimpleDateFormatterUS("hh:mma");
        DateFormat inputFormat = new SimpleDateFormatterUS("HH:mm:ss");
        DateFormat inputDateFormat = new SimpleDateFormatterUS("yyyy-MM-dd");
        DateFormat outputDateFormat = new SimpleDateFormatterUS("EEE, MMMM dd, yyyy");
        try {
            if (cancelModel != null) {
                timeReserve = outputFormat.format(inputFormat.parse(cancelModel.getTimeReservation()));
                dayReserve = outputDateFormat.format(inputDateFormat.parse(cancelModel.getDayReservation()));
            }
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }

        cancelReservationText = (TextView) cancelReservation.findViewById(R.id.cancel_reservation_text);

        findAnotherLocation = (Button) cancelReservation.findViewById(R.id.find_another_location);
        backToHome = (Button) cancelReservation.findViewById(R.id.back_to_home);
        findAnotherLocation.setOnClickListener(this);
        backToHome.setOnClickListener(this);
        // The argument order (name, guest count, guest word, time, day, restaurant) must match the
        // placeholders in the confirmation_reservation string.
        cancelReservationText.setText(String.format(getString(R.string.confirmation_reservation),
                userName,
                totalGuest,
                ReservationUtils.getGuestStringByCountOfGuest(totalGuest),
                timeReserve,
                dayReserve,
                restaurantName));
        return cancelReservation;
    }
    @Override
    protected String getActivityTitle() {
        return getResources().getString(R.string.reservation_cancelled_tittle);
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_to_home:
                setNavigationToHomePage();
                break;
            case R.id.find_another_location:
                setNavigationToFindAnotherLocation();
                break;
        }
    }

    /**
     * Finishes the current activity before starting a new MainActivity, so back does not return to
     * this screen.
     */
    private void setNavigationToHomePage() {
        getActivity().finish();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * The extras tell the location screen it was opened for a reservation after a cancellation,
     * along with the last reservation's state.
     */
    private void setNavigationToFindAnotherLocation() {
        Intent intent = new Intent(getActivity(), LocationActivity.class);
        intent.putExtra("reservation",true);
        intent.putExtra("isCancelReservation",true);
        intent.putExtra("lastStateReservation", restaurantState);
        startActivityForResult(intent,RESERVATION_REQUEST_CODE);
    }
}

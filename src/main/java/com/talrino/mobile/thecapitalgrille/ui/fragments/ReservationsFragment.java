/*
 * Loads the signed-in user's reservations, looks up each one's restaurant details, and shows them
 * in a list split into upcoming and past sections, with actions to make, look up, edit, share,
 * call about and cancel reservations. Loading is a chain of callbacks. requestReservation fetches
 * the reservation profile, mappingReservationList walks it one reservation at a time using the
 * loopParam field, and each restaurant-details callback advances loopParam and re-enters the walk.
 * The last step splits the collected items by time and builds the sectioned adapter. The walk's
 * lists, flags and index are shared fields, so they must be reset before a new load. Most network
 * callbacks check isActivityExist, which onDestroy clears, before touching views.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.ReservationService;
import com.talrino.mobile.thecapitalgrille.ui.activity.LocationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.ReservationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalOnboardingActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.ReservationAdapter;
import com.talrino.mobile.thecapitalgrille.ui.adapters.ReservationProfileSeparatedListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationAdapterListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomDialog;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.DateUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.talrino.mobile.thecapitalgrille.util.ReservationUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as the click listener for its own three buttons and as the row-action listener passed to
 * each ReservationAdapter it creates.
 */
public class ReservationsFragment extends Fragment implements View.OnClickListener, ReservationAdapter.OnSendNavigationListener {


    private ListView reservationList;

    /**
     * Parsed reservation profile from the last successful search; mappingReservationList reads
     * reservations from it by index.
     */
    ReservationProfileModel reservationProfileModel = null;
    /**
     * Set to true by mappingAdapterViewContent when there is nothing to show in that section; the
     * empty layout needs both flags to be true.
     */
    boolean isNoReservationUpcoming;
    boolean isNoReservationHistory;
    /**
     * Kept as a field because the edit and cancel flows dismiss this adapter's confirmation
     * dialog. It stays null when there are no upcoming items.
     */
    ReservationAdapter reservationAdapterUpComing;

    /**
     * Holds every non-cancelled reservation whose restaurant details parsed.
     * filterReservationsData then copies each item into either reservationUpComing or
     * reservationHistorycal.
     */
    List<ReservationAdapterListModel> reservationAdapterListModels = new ArrayList<>();
    List<ReservationAdapterListModel> reservationUpComing = new ArrayList<>();
    List<ReservationAdapterListModel> reservationHistorycal = new ArrayList<>();

    /**
     * Index of the next reservation in the profile to process. The walk reads it, and only the
     * restaurant-details callbacks and the cancelled-skip branch advance it.
     */
    int loopParam = 0;
    private TextView emptyListText;
    private Button newReservationBtn;
    private Button wineMomentsBtn;
    Button lookupReservationButton;
    boolean isWinnerReservation = false;
    private static final String WINNER = "3";
    private ProgressBar progressDialogView;
    /**
     * True from view creation until onDestroy; callbacks that arrive after destruction check it
     * and do nothing.
     */
    private boolean isActivityExist;
    /**
     * Both CustomDialog fields are shown under the same CANCEL_DIALOG tag, whether for editing or
     * for cancelling.
     */
    private CustomDialog dialog;
    private CustomDialog cancelDialog;
    private static final String CANCEL_DIALOG = "CANCEL_DIALOG";
    /**
     * Gates the profile-view analytics event in setTalrinoAnalyticsData; set once the list or the
     * empty layout has been shown.
     */
    private boolean isDoneRendering = false;
    /**
     * Set true in onPause and false in onResume, so the analytics event is not sent while the
     * fragment is paused.
     */
    private boolean isInBackground = false;

    /**
     * Inflates the list layout and marks the fragment live for the callbacks; loading itself
     * starts in onViewCreated, once the views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_reservations_list, container, false);
        isActivityExist = true;
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be looked up before requestReservation runs, because its callbacks show
        // or hide them.
        reservationList = view.findViewById(R.id.reservation_list);
        emptyListText = view.findViewById(R.id.empty_list_text);
        newReservationBtn = view.findViewById(R.id.new_reservations);
        wineMomentsBtn = view.findViewById(R.id.wine_moments);
        progressDialogView = view.findViewById(R.id.progress_reservation_item);
        lookupReservationButton = view.findViewById(R.id.lookup_reservation_button);

        newReservationBtn.setOnClickListener(this);
        wineMomentsBtn.setOnClickListener(this);
        lookupReservationButton.setOnClickListener(this);

        // Loading starts on every view creation. loopParam, the lists and the empty flags are
        // fields, so they are reset here before loading.
        loopParam = 0;
        reservationAdapterListModels.clear();
        reservationUpComing.clear();
        reservationHistorycal.clear();
        isNoReservationUpcoming = false;
        isNoReservationHistory = false;
        requestReservation();
    }

    /**
     * Shows or hides the loading indicator; GONE also frees its layout space.
     */
    private void showProgressBar(boolean isShow) {
        if (isShow) {
            progressDialogView.setVisibility(View.VISIBLE);
        } else {
            progressDialogView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a load. It takes the email from the user profile stored as JSON in preferences and
     * falls back to an empty string when that profile or its user info is missing, then searches
     * reservations for that email.
     */
    private void requestReservation() {
        showProgressBar(true);
        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(
                PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);

        String usermail = "";
        if ((userProfileModel != null) && (userProfileModel.getUserInfo() != null)) {
            usermail = userProfileModel.getUserInfo().getEmail();
        }

        ReservationService reservationService = ReservationService.getInstance();
        try {
            reservationService.searchReservation(getActivity(), usermail, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object successData) {
                    if (isActivityExist) {
                        // Each run of three double quotes is replaced by quote, apostrophe, quote
                        // before the text is stored and parsed. The same replacement is made when
                        // the profile is refreshed after a cancellation.
                        String str = successData.toString();
                        str = str.replace("\"\"\"", "\"'\"");
                        // The raw response is stored in preferences as well as parsed into
                        // reservationProfileModel.
                        PreferenceManager.RESERVATION_PROFILE.setStringValue(getActivity(), str);
                        reservationProfileModel = CommonUtils.convertResponseStringToJsonClass(getActivity(),
                                str, ReservationProfileModel.class);
                        // setData either shows the empty layout or starts the walk from the
                        // current loopParam.
                        setData();
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    // A failed search, or a BaseException thrown while starting it, ends in the
                    // same empty layout as a profile with no reservations.
                    if (isActivityExist) {
                        showProgressBar(false);
                        showEmptyListLayout();
                    }
                }
            });
        } catch (BaseException e) {
            if (isActivityExist) {
                Log.e("ERROR", "a base exception was thrown", e);
                showProgressBar(false);
                showEmptyListLayout();
            }
        }
    }

    /**
     * Routes a parsed profile. A null profile or a null reservation list ends loading at the empty
     * layout; otherwise the one-by-one walk begins.
     */
    private void setData() {

        if (reservationProfileModel != null) {
            // A profile with a null reservation list shows the empty layout, the same as the
            // null-profile branch below.
            if (reservationProfileModel.getReservations() == null) {
                showProgressBar(false);
                showEmptyListLayout();
                return;
            }

            mappingReservationList();
        } else {
            showProgressBar(false);
            showEmptyListLayout();
        }
    }

    /**
     * Splits the collected items by comparing each reservation's date-time, read in the preferred
     * restaurant's time zone, with the current time from DateUtils. Items whose text fails to
     * parse are left out of both lists.
     */
    private void filterReservationsData() {
        for (int i = 0; i < reservationAdapterListModels.size(); i++) {
            // The time string comes first and the date second, joined by one space, so the pattern
            // must keep that order; for example "19:30:00" plus a yyyy-MM-dd day.
            DateFormat dateFormatter = new SimpleDateFormatterUS("HH:mm:ss yyyy-MM-dd");
            // When no preferred restaurant is stored, getTimeZone falls back to US/Eastern. An ID
            // the JDK does not recognise makes TimeZone.getTimeZone return GMT.
            dateFormatter.setTimeZone(TimeZone.getTimeZone(getTimeZone()));
            Date date = null;
            try {
                date = dateFormatter.parse(reservationAdapterListModels.get(i).getTimeReservation() + " " + reservationAdapterListModels.get(i).getDayReservation());
            } catch (ParseException e) {
                Log.e("ERROR", "a parse exception was thrown", e);
            }

            if (date != null) {
                Calendar calendar = DateUtils.getCurrentInternetTime(getActivity(), getRestaurantPreferred());
                Long currentDate = calendar.getTime().getTime();
                // Only a strictly later reservation counts as upcoming, so one at exactly the
                // current millisecond goes to history.
                if (currentDate < date.getTime()) {
                    reservationUpComing.add(reservationAdapterListModels.get(i));
                    // Both lists are sorted again after every insert, using the natural ordering
                    // of ReservationAdapterListModel.
                    Collections.sort(reservationUpComing);
                } else {
                    reservationHistorycal.add(reservationAdapterListModels.get(i));
                    Collections.sort(reservationHistorycal);
                }
            }
        }
    }

    /**
     * Runs one step of the walk. If loopParam is still inside the list, it builds a model for that
     * reservation and requests its restaurant details, and the callback re-enters this method.
     * Cancelled reservations advance loopParam at once and recurse. Once every reservation has
     * been handled, it splits the items and builds the adapter.
     */
    private void mappingReservationList() {
        if (loopParam < reservationProfileModel.getReservations().size()) {
            // The check ignores case, and a null status is not equal to "CANCELLED", so such a
            // reservation is processed.
            if (!"CANCELLED".equalsIgnoreCase(reservationProfileModel.getReservations().get(loopParam).getStatus())) {
                ReservationAdapterListModel reservationAdapterListModel = new ReservationAdapterListModel();
                reservationAdapterListModel.setNumberOfGuests(Integer.toString(reservationProfileModel.getReservations().get(loopParam).getNumberOfGuests()));
                reservationAdapterListModel.setDayReservation(reservationProfileModel.getReservations().get(loopParam).getDateReserved());
                reservationAdapterListModel.setTimeReservation(reservationProfileModel.getReservations().get(loopParam).getTimeReserved());
                // This parse uses the formatter's default time zone. filterReservationsData parses
                // the same strings again in the preferred restaurant's zone.
                DateFormat dateFormatter = new SimpleDateFormatterUS("HH:mm:ss yyyy-MM-dd");
                Date date;
                try {
                    date = dateFormatter.parse(reservationAdapterListModel.getTimeReservation() + " " + reservationAdapterListModel.getDayReservation());
                } catch (Exception e) {
                    Log.e("ERROR", "an exception was thrown", e);
                    CommonUtils.setAnalyticsForUsageError("Profile", "Date error", "INVALID");
                    CommonUtils.showServiceOffDialog(getActivity());
                    // Returning here does not advance loopParam, so the walk stops at this
                    // reservation and no list is built from this load.
                    return;
                }
                reservationAdapterListModel.setDateTime(date);
                reservationAdapterListModel.setConfirmationCode(reservationProfileModel.getReservations().get(loopParam).getConfirmationCode());
                reservationAdapterListModel.setConfirmationNumber(reservationProfileModel.getReservations().get(loopParam).getConfirmationNumber());
                reservationAdapterListModel.setRestaurantNumber(reservationProfileModel.getReservations().get(loopParam).getRestaurantNumber());
                reservationAdapterListModel.setSetReservationStatus(reservationProfileModel.getReservations().get(loopParam).getStatus());

                reservationAdapterListModel.setFirstName(reservationProfileModel.getReservations().get(loopParam).getGuestInfo().getFirstName());
                reservationAdapterListModel.setLastName(reservationProfileModel.getReservations().get(loopParam).getGuestInfo().getLastName());
                reservationAdapterListModel.setEmail(reservationProfileModel.getReservations().get(loopParam).getGuestInfo().getEmail());
                reservationAdapterListModel.setPhoneNo(reservationProfileModel.getReservations().get(loopParam).getGuestInfo().getPhone());

                reservationAdapterListModel.setSpecialInstructions(reservationProfileModel.getReservations().get(loopParam).getSpecialInstructions());
                // loopParam is not advanced here. It advances inside the details callbacks, which
                // keeps the steps strictly one after another.
                getRestaurantDetails(reservationProfileModel.getReservations().get(loopParam).getRestaurantNumber(), reservationAdapterListModel);
            } else { // Do not show Cancelled labeled reservations in UI
                loopParam++;
                mappingReservationList();
            }
        } else {
            // Runs once, after the last reservation is handled. It fills the upcoming and
            // historical lists before either adapter is created.
            filterReservationsData();

            ReservationProfileSeparatedListAdapter reservationAdapters = new ReservationProfileSeparatedListAdapter(getActivity(), R.layout.list_header_profile_tab);
            // In the winner rescue case, one more restaurant is fetched and placed first in the
            // upcoming list before the adapter is built. An empty winner restaurant ID falls back
            // to the normal list.
            if (CommonUtils.isWinnerReservationRescue(getActivity())) {
                isWinnerReservation = true;

                String restaurantId = CommonUtils.getWinnerRestaurantId(getActivity());
                if (!CommonUtils.isEmptyTextOrNull(restaurantId)) {
                    getRestaurantDetailsForWinner(restaurantId, reservationAdapters);
                } else {
                    isWinnerReservation = false;
                    mappingAdapterViewContent(reservationAdapters);
                }
            } else {
                isWinnerReservation = false;
                mappingAdapterViewContent(reservationAdapters);
            }
        }
    }

    /**
     * Adds a section only for a non-empty list, hides the loading indicator, then shows either the
     * list or the empty layout. The upcoming adapter gets the winner flag; the historical one
     * always gets false and is switched into historical mode.
     */
    private void mappingAdapterViewContent(ReservationProfileSeparatedListAdapter reservationAdapters) {
        if (!reservationUpComing.isEmpty()) {
            reservationAdapterUpComing = new ReservationAdapter(getActivity(), this, reservationUpComing, isWinnerReservation);
            reservationAdapters.addSection(getResources().getString(R.string.upcoming_reservation_tittle), reservationAdapterUpComing);
        } else {
            isNoReservationUpcoming = true;
        }

        if (!reservationHistorycal.isEmpty()) {
            final ReservationAdapter reservationAdapterHistorical = new ReservationAdapter(getActivity(), this, reservationHistorycal, false);
            reservationAdapters.addSection(getResources().getString(R.string.historical_reservation_tittle), reservationAdapterHistorical);
            reservationAdapterHistorical.setHistoricalReservationMode(true);
        } else {
            isNoReservationHistory = true;
        }

        showProgressBar(false);

        // The empty layout is shown only when both sections are empty. The flags are set to true
        // here and cleared only when the view is created again.
        if (isNoReservationUpcoming && isNoReservationHistory) {
            showEmptyListLayout();
        } else {
            reservationList.setAdapter(reservationAdapters);
            // isDoneRendering gates the analytics event. It must be set before
            // setTalrinoAnalyticsData, or the view event would not be sent.
            isDoneRendering = true;
            setTalrinoAnalyticsData();
        }
    }


    /**
     * Fetches the winner restaurant and puts an entry built from it at index 0 of
     * reservationUpComing, then renders. On a failed request it shows the service-off dialog and
     * hides the loading indicator without rendering the list.
     */
    private void getRestaurantDetailsForWinner(final String restaurantNumber,
                                               final ReservationProfileSeparatedListAdapter reservationAdapters) {
        showProgressBar(true);
        try {
            LocationService.getInstance().getRestaurantDetails(getActivity(), restaurantNumber, true, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object successData) {
                    if (isActivityExist) {
                        RestaurantDetail restaurantDetail = CommonUtils.convertResponseStringToJsonClass(
                                getActivity(), successData.toString(), RestaurantDetail.class);
                        // If the winner restaurant response parses to null, the regular list is
                        // rendered without the winner entry.
                        if (null != restaurantDetail) {
                            ReservationAdapterListModel reservationAdapterListModel = new ReservationAdapterListModel();
                            // Keeps the first five characters of the ZIP code, so "12345-6789"
                            // becomes "12345". The second line of the address reads "City, ST
                            // 12345".
                            String zip = restaurantDetail.getAddress().getZipCode().substring(0, 5);
                            reservationAdapterListModel.setAddrLineOne(restaurantDetail.getAddress().getLineOne());
                            reservationAdapterListModel.setAddrLineTwo(restaurantDetail.getAddress().getCity() + ", " + restaurantDetail.getAddress().getState() + " " + zip);
                            reservationAdapterListModel.setCity(restaurantDetail.getAddress().getCity());
                            reservationAdapterListModel.setState(restaurantDetail.getAddress().getState());
                            reservationAdapterListModel.setZipCode(restaurantDetail.getAddress().getZipCode().substring(0, 5));
                            reservationAdapterListModel.setPhoneNumberRestaurant(restaurantDetail.getPhoneNumber());
                            reservationAdapterListModel.setRestaurantName(restaurantDetail.getName());
                            reservationAdapterListModel.setRestaurantId(restaurantDetail.getId());
                            reservationAdapterListModel.setLongitude(restaurantDetail.getLongitude());
                            reservationAdapterListModel.setLatitude(restaurantDetail.getLatitude());
                            reservationAdapterListModel.setRestaurantDetail(restaurantDetail);
                            // No sort follows this insert, so the winner entry stays first in the
                            // upcoming section.
                            reservationUpComing.add(0, reservationAdapterListModel);
                            mappingAdapterViewContent(reservationAdapters);
                        } else {
                            isWinnerReservation = false;
                            mappingAdapterViewContent(reservationAdapters);
                        }
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    if (isActivityExist) {
                        CommonUtils.setAnalyticsForUsageError("Profile", "Reservation service error", "SERVER_ERROR");
                        CommonUtils.showServiceOffDialog(getActivity());
                        // Only the loading indicator is cleared on this path; neither the list nor
                        // the empty layout is shown.
                        showProgressBar(false);
                    }
                }
            });
        } catch (BaseException e) {
            if (isActivityExist) {
                showProgressBar(false);
                Log.e("ERROR", "a base exception was thrown", e);
            }
        }

    }

    /**
     * Requests details for one reservation's restaurant. Success advances loopParam and hands the
     * response to parseRestaurantDetailsResponse. A failure or a thrown BaseException advances
     * loopParam and continues the walk without adding that reservation.
     */
    private void getRestaurantDetails(final String restaurantNumber, final ReservationAdapterListModel reservationAdapterListModel) {
        try {
            LocationService.getInstance().getRestaurantDetails(getActivity(), restaurantNumber, true, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object successData) {
                    if (isActivityExist) {
                        loopParam++;
                        parseRestaurantDetailsResponse(successData.toString(), reservationAdapterListModel);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    if (isActivityExist) {
                        CommonUtils.setAnalyticsForUsageError("Profile", "Reservation service error", "SERVER_ERROR");
                        loopParam++;
                        mappingReservationList();
                    }
                }
            });
        } catch (BaseException e) {
            if (isActivityExist) {
                loopParam++;
                mappingReservationList();
                Log.e("ERROR", "a base exception was thrown", e);
            }
        }
    }

    /**
     * Copies the restaurant's address, phone, name, ID, coordinates and the full detail object
     * onto the pending model, then continues the walk. loopParam was already advanced by the
     * caller.
     */
    private void parseRestaurantDetailsResponse(String successData, ReservationAdapterListModel reservationAdapterListModel) {
        RestaurantDetail restaurantDetail = CommonUtils.convertResponseStringToJsonClass(getActivity(), successData, RestaurantDetail.class);
        if (null != restaurantDetail) {
            // Same five-character ZIP trim as for the winner entry, e.g. "12345-6789" to "12345".
            String zip = restaurantDetail.getAddress().getZipCode().substring(0, 5);
            reservationAdapterListModel.setAddrLineOne(restaurantDetail.getAddress().getLineOne());
            reservationAdapterListModel.setAddrLineTwo(restaurantDetail.getAddress().getCity() + ", " + restaurantDetail.getAddress().getState() + " " + zip);
            reservationAdapterListModel.setCity(restaurantDetail.getAddress().getCity());
            reservationAdapterListModel.setState(restaurantDetail.getAddress().getState());
            reservationAdapterListModel.setZipCode(restaurantDetail.getAddress().getZipCode().substring(0, 5));
            reservationAdapterListModel.setPhoneNumberRestaurant(restaurantDetail.getPhoneNumber());
            reservationAdapterListModel.setRestaurantName(restaurantDetail.getName());
            reservationAdapterListModel.setRestaurantId(restaurantDetail.getId());
            reservationAdapterListModel.setLongitude(restaurantDetail.getLongitude());
            reservationAdapterListModel.setLatitude(restaurantDetail.getLatitude());
            reservationAdapterListModel.setRestaurantDetail(restaurantDetail);
            // Only reservations whose restaurant details parsed to a non-null object are added
            // here. A null parse result skips the reservation and the walk continues.
            reservationAdapterListModels.add(reservationAdapterListModel);
            mappingReservationList();
        } else {
            mappingReservationList();
        }
    }

    /**
     * Hides the list, shows the empty text, and sets the new-reservation button's text. It also
     * marks rendering as done, so a later setTalrinoAnalyticsData call can send its event.
     */
    private void showEmptyListLayout() {
        reservationList.setVisibility(View.GONE);
        emptyListText.setVisibility(View.VISIBLE);
        newReservationBtn.setText(R.string.reservations_button_text);
        isDoneRendering = true;
    }

    @Override
    public void onClick(View v) {

        // Sends each of the three buttons to its handler by view ID; any other view is ignored.
        switch (v.getId()) {

            case R.id.new_reservations:

                onClickMakeReservation();

                break;

            case R.id.wine_moments:

                onClickWineMoments();

                break;

            case R.id.lookup_reservation_button:

                goToLookUpReservation();

                break;

            default:
                break;
        }
    }

    /**
     * Opens the wine journal onboarding screen; no data is passed.
     */
    private void onClickWineMoments() {

        Intent wineMoments = new Intent(getActivity(), WineJournalOnboardingActivity.class);
        startActivity(wineMoments);
    }

    /**
     * When a restaurant is stored in preferences, opens the reservation flow for the current
     * restaurant ID and records "View Profile" as the analytics source. Otherwise it opens the
     * location screen so a restaurant can be chosen first.
     */
    private void onClickMakeReservation() {

        if (PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(getActivity())) {
            PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(getActivity(), "View Profile");
            Intent intent = new Intent(getActivity(), ReservationActivity.class);
            intent.putExtra("toMakeReservation", true);
            intent.putExtra("restaurantId", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity()));
            startActivity(intent);
        } else {
            Intent i = new Intent(getActivity(), LocationActivity.class);
            startActivity(i);
        }
    }

    /**
     * Opens ReservationActivity in lookup mode for the current restaurant ID.
     */
    private void goToLookUpReservation() {
        Intent intent = new Intent(getActivity(), ReservationActivity.class);
        intent.putExtra("LOOKUP_RESERVATION", true);
        intent.putExtra("restaurantId", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity()));
        startActivity(intent);
    }

    /**
     * Asks for confirmation before editing. On OK it dismisses the upcoming adapter's confirmation
     * dialog and opens ReservationActivity in edit mode with the reservation's restaurant,
     * confirmation code, email, number and the whole model. Cancel and back only close the dialog.
     */
    @Override
    public void onEditClicked(ReservationAdapterListModel reservationAdapterListModel) {

        dialog = new CustomDialog();
        dialog.setMessage("Edit My Reservation will take you back to the beginning of the reservation process.");
        dialog.setPositiveButtonText("OK");
        dialog.setNegativeButtonText("CANCEL");
        dialog.setTitle("");
        dialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // reservationAdapterUpComing is only created when there are upcoming items; edits
                // come from that adapter's rows.
                reservationAdapterUpComing.getReservationConfirmationDialog().dismiss();
                PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(getActivity(), "View Profile");
                Intent intent = new Intent(getActivity(), ReservationActivity.class);
                intent.putExtra("EXTRA_EDIT_FROM_PROFILE", true);
                intent.putExtra("restaurantId", reservationAdapterListModel.getRestaurantId());
                intent.putExtra("toMakeReservation", true);
                intent.putExtra("EXTRA_CONFIRMATION_ID", reservationAdapterListModel.getConfirmationCode());
                intent.putExtra("EXTRA_EMAIL", reservationAdapterListModel.getEmail());
                intent.putExtra("editUserData", reservationAdapterListModel);
                intent.putExtra("restaurantNumber", reservationAdapterListModel.getRestaurantNumber());
                startActivity(intent);
                dialog.dismiss();
            }

            @Override
            public void onBackPressed(boolean backPressed) {
                dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
            }
        });

        // getFragmentManager returns the manager this fragment belongs to; the dialog uses the
        // same tag as the cancel dialog.
        dialog.show(getFragmentManager(), CANCEL_DIALOG);
    }

    /**
     * Logs the share to both analytics libraries with the restaurant's name and number, then
     * passes the item to ReservationUtils to share.
     */
    @Override
    public void onShareClicked(ReservationAdapterListModel reservationAdapterListModel) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("tcg.shareReservation.LocationName", reservationAdapterListModel.getRestaurantName());
        map.put("tcg.shareReservation.LocationID", reservationAdapterListModel.getRestaurantNumber());
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Share Reservation", map);
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Share Reservation", map);
        ReservationUtils.shareInfoClicked(reservationAdapterListModel);
    }

    @Override
    public void onGetDirectionClicked(ReservationAdapterListModel reservationAdapterListModel) {
        // Directions are delegated to CommonUtils.openMaps with the item's stored location data.
        CommonUtils.openMaps(reservationAdapterListModel, getActivity());
    }

    /**
     * Asks the user to confirm the call with the formatted restaurant number. On confirm it logs
     * the call event with the name, number and phone to both analytics libraries and starts the
     * call.
     */
    @Override
    public void onPhoneClicked(final RestaurantDetail restaurantDetail) {
        // getResources needs the fragment to be attached, so nothing is shown once it is detached.
        if (isAdded()) {
            String title = null;
            String msg = "Call The Capital Grille - " + restaurantDetail.getName() + "?" + "\n\n" + CommonUtils.formatPhoneNumber(restaurantDetail.getPhoneNumber());
            String yesBtnText = getResources().getString(R.string.ok_button);
            String cancelBtnText = getResources().getString(R.string.private_dining_phone_cancel);

            final CommonPopupDialog commonDialog = new CommonPopupDialog(getActivity());
            commonDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                }
            });
            commonDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("tcg.reservationCall.LocationName", restaurantDetail.getName());
                    map.put("tcg.reservationCall.LocationID", restaurantDetail.getRestaurantNumber());
                    map.put("tcg.reservationCall.Number", restaurantDetail.getPhoneNumber());
                    TalrinoAnalyticUtils.setActionAnalyticWithParam("Reservation Call-in", map);
                    AppsFlyerLib.getInstance().trackEvent(getActivity(), "Reservation Call-in", map);
                    startCall(restaurantDetail.getPhoneNumber());
                    commonDialog.dismiss();
                }
            });
            commonDialog.createDialog(title, msg, yesBtnText, cancelBtnText, true);
            commonDialog.show();
        }
    }

    /**
     * Builds a call URI from a prefix in a string resource plus the number. Without CALL_PHONE
     * permission it shows the permission settings dialog instead of calling.
     */
    private void startCall(String phoneNo) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + phoneNo));
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(callIntent);
        } else {
            PermissionsUtil.getUtil().showSettingsDialog(getActivity(), Manifest.permission.CALL_PHONE);
        }
    }

    @Override
    public void onCancelReservation(ReservationAdapterListModel reservationAdapterListModel) {
        showCancelConfirmationDialog(reservationAdapterListModel);
    }

    /**
     * Builds a confirmation message whose last part is bold, e.g. a "H:mm:ss" time of "19:30:00"
     * is shown as "7:30PM" in "h:mma" form. The day is reformatted from "yyyy-MM-dd" to "EEE, MMMM
     * d, yyyy". Only the positive button goes on to cancelReservation.
     */
    private void showCancelConfirmationDialog(final ReservationAdapterListModel reservationItem) {
        if (isAdded()) {
            cancelDialog = new CustomDialog();

            String dayStr = CommonUtils.uiTimeFormatter(reservationItem.getDayReservation(), "yyyy-MM-dd", "EEE, MMMM d, yyyy", reservationItem.getRestaurantDetail());
            String formattedTime = CommonUtils.uiTimeFormatter(reservationItem.getTimeReservation(), "H:mm:ss", "h:mma", reservationItem.getRestaurantDetail());
            String guests = reservationItem.getNumberOfGuests();
            // Html.fromHtml turns the <b> tags into bold spans; the guest word after the count
            // comes from ReservationUtils.
            Spanned messageFormat = Html.fromHtml(getActivity().getResources().getString(R.string.cancel_alert_confirmation_text)
                    + " <b>" + guests + ReservationUtils.getGuestStringByCountOfGuest(guests) + " on " + dayStr + " at " + formattedTime + "</b>");

            cancelDialog.setMessage(messageFormat, true);
            cancelDialog.setPositiveButtonText(getResources().getString(R.string.cancel_reservation_yes_button));
            cancelDialog.setNegativeButtonText(getResources().getString(R.string.no_button));
            cancelDialog.setTitle("");

            cancelDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    cancelReservation(reservationItem);
                    cancelDialog.dismiss();
                }

                @Override
                public void onBackPressed(boolean backPressed) {
                    cancelDialog.dismiss();
                }

                @Override
                public void onNegativeButtonClicked() {
                    cancelDialog.dismiss();
                }
            });

            cancelDialog.show(getFragmentManager(), CANCEL_DIALOG);
        }
    }

    /**
     * Shows a progress dialog that cannot be dismissed and asks the service to cancel by email and
     * confirmation number. On success it refreshes the stored reservation profile, closes the
     * upcoming adapter's confirmation dialog and opens the cancellation screen. Failures close the
     * progress dialog and report the error.
     */
    private void cancelReservation(final ReservationAdapterListModel reservationItem) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.common_progress_message));
        progressDialog.show();

        try {
            ReservationService.getInstance().cancelReservation(getActivity(), reservationItem.getEmail(),
                    reservationItem.getConfirmationNumber(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object successData) {
                    if (isActivityExist) {
                        final Bundle data = new Bundle();
                        data.putSerializable("CANCEL_DATA", reservationItem);

                        // The refresh only rewrites the profile stored in preferences; this
                        // fragment's lists are not rebuilt from it. The search runs
                        // asynchronously, so the screen below opens without waiting for it.
                        ReservationService reservationService = ReservationService.getInstance();
                        try {
                            reservationService.searchReservation(getActivity(), reservationItem.getEmail(),
                                    new ServiceCallBack.ServiceListener() {
                                        @Override
                                        public void onSuccess(Object successData) {
                                            String str = successData.toString();
                                            str = str.replace("\"\"\"", "\"'\"");
                                            PreferenceManager.RESERVATION_PROFILE.setStringValue(getActivity(), str);
                                        }

                                        @Override
                                        public void onFailure(String errorMessage) {
                                        }
                                    });
                        } catch (BaseException e) {
                            Log.e("ERROR", "a base exception was thrown", e);
                        }

                        progressDialog.dismiss();
                        reservationAdapterUpComing.getReservationConfirmationDialog().dismiss();
                        // Despite its name, showCancelDialog starts an activity rather than
                        // showing a dialog.
                        showCancelDialog(reservationItem);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    if (isActivityExist) {
                        progressDialog.dismiss();
                        CommonUtils.setAnalyticsForUsageError("Profile", "Reservation service error", "SERVER_ERROR");
                        // Service error messages are passed to ReservationUtils to display, while
                        // a thrown BaseException gets the generic service-off dialog instead.
                        ReservationUtils.errorHandlerReservationService(getActivity(), errorMessage);
                    }
                }
            });
        } catch (BaseException e) {
            if (isActivityExist) {
                Log.e("ERROR", "a base exception was thrown", e);
                progressDialog.dismiss();
                CommonUtils.setAnalyticsForUsageError("Profile", "Reservation service error", "SERVER_ERROR");
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }
    }

    /**
     * Logs the cancel event, then opens ReservationActivity in cancel mode with the cancelled item
     * and the current restaurant ID.
     */
    private void showCancelDialog(ReservationAdapterListModel reservationAdapterListModel) {
        setAnalyticForCancelReservation(reservationAdapterListModel);
        Intent intent = new Intent(getActivity(), ReservationActivity.class);
        intent.putExtra("toCancelReservation", true);
        intent.putExtra("CANCEL_DATA", reservationAdapterListModel);
        intent.putExtra("restaurantId", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity()));
        startActivity(intent);
    }

    /**
     * Sends the same name and number map under "Cancel Reservation" to both analytics libraries.
     */
    private void setAnalyticForCancelReservation(ReservationAdapterListModel reservationAdapterListModel) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("tcg.reservationCancel.LocationName", reservationAdapterListModel.getRestaurantName());
        map.put("tcg.reservationCancel.LocationID", reservationAdapterListModel.getRestaurantNumber());
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Cancel Reservation", map);
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Cancel Reservation", map);
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so that late service callbacks find it false and skip
        // their UI work.
        isActivityExist = false;
        super.onDestroy();
    }

    /**
     * Reports the total of upcoming and past reservations, e.g. 2 upcoming plus 3 past gives 5,
     * including any winner entry. The event is sent only once rendering is done, the fragment is
     * not paused and its user-visible hint is set.
     */
    public void setTalrinoAnalyticsData() {
        //Setting Talrino Analytics Data
        HashMap<String, Object> map = new HashMap<String, Object>();

        if (reservationUpComing != null && reservationHistorycal != null) {
            int upcomingCount = reservationUpComing.size();
            int previousCount = reservationHistorycal.size();
            map.put("tcg.profileDetails.Reservations", (upcomingCount + previousCount));
        } else {
            map.put("tcg.profileDetails.Reservations", "0");
        }

        // If the fragment is paused or hidden when rendering finishes, no event is sent, because
        // nothing here calls this method again on resume.
        if (isDoneRendering && !isInBackground &&getUserVisibleHint()) {
            TalrinoAnalyticUtils.setActionAnalyticWithParam("View Profile Reservations", map);
            AppsFlyerLib.getInstance().trackEvent(getActivity(), "View Profile Reservations", map);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isInBackground = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
    }

    /**
     * Parses the preferred restaurant JSON stored in preferences anew on each call; the result may
     * be null.
     */
    public RestaurantDetail getRestaurantPreferred() {

        String restaurantPreferred = PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity());
        return CommonUtils.convertResponseStringToJsonClass(getActivity(), restaurantPreferred, RestaurantDetail.class);
    }

    /**
     * Returns the preferred restaurant's getTimeZoneInUTC value, used as a java.util.TimeZone ID,
     * or "US/Eastern" when no preferred restaurant parses.
     */
    public String getTimeZone() {
        RestaurantDetail restaurantDetail = getRestaurantPreferred();
        String timezone = "US/Eastern";

        if (restaurantDetail != null) {
            timezone = restaurantDetail.getTimeZoneInUTC();
        } else {
            timezone = "US/Eastern";
        }

        return timezone;
    }
}

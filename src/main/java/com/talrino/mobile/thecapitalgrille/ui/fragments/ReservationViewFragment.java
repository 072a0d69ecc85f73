/*
 * Shows the signed-in guest's reservations as a list and handles the edit, cancel, call and login
 * actions from that screen. Reservations come from the fragment arguments or from a search by the
 * stored profile email, with cancelled ones dropped. mappingReservationList then walks them one
 * index at a time using loopParam: each restaurant-detail callback adds a row and calls the walk
 * again, and the walk ends by sorting the rows into the adapter. Cancelling runs the cancel
 * request, then a fresh search to refresh the cached profile, then opens the cancel confirmation.
 * Returning from login re-reads the cached profile and keeps only future, uncancelled
 * reservations.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.ReservationService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.LocationActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.ReservationPageAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.EventInfo;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationAdapterListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationAvailableSlotModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationInfoModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationItem;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationNotificationModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomDialog;
import com.talrino.mobile.thecapitalgrille.ui.view.NestedListView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.talrino.mobile.thecapitalgrille.util.ReservationUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static com.talrino.mobile.thecapitalgrille.util.CommonUtils.convertJsonToClass;
import static com.talrino.mobile.thecapitalgrille.util.CommonUtils.convertResponseStringToJsonClass;
import static com.talrino.mobile.thecapitalgrille.util.CommonUtils.formatPhoneNumber;
import static com.talrino.mobile.thecapitalgrille.util.CommonUtils.getWinnerRestaurantId;
import static com.talrino.mobile.thecapitalgrille.util.CommonUtils.setAnalyticsForLoginFrom;
import static com.talrino.mobile.thecapitalgrille.util.CommonUtils.setAnalyticsForUsageError;
import static com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils.setActionAnalyticWithParam;
import static com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils.setStateAnalytic;
import static com.dorvavio.droid.talrino.config.PreferenceManager.CURRENT_RESTAURANT_ID;
import static com.dorvavio.droid.talrino.config.PreferenceManager.IS_FROM_FOR_ANALYTICS;
import static com.dorvavio.droid.talrino.config.PreferenceManager.IS_HAVE_RESTAURANT;
import static com.dorvavio.droid.talrino.config.PreferenceManager.LOGIN;
import static com.dorvavio.droid.talrino.config.PreferenceManager.RESERVATION_PROFILE;
import static com.dorvavio.droid.talrino.config.PreferenceManager.RESERVE_TITLE;
import static com.dorvavio.droid.talrino.config.PreferenceManager.USER_PROFILE;

/**
 * Listens both to its own buttons (onClick) and to row actions from ReservationPageAdapter
 * (onEditClicked, onCancelClicked). It relies on the inherited progressDialog and
 * sendNavigationData to show loading and to move between screens.
 */
public class ReservationViewFragment extends CustomFragment implements View.OnClickListener,
        ReservationPageAdapter.ReservationItemClickListener {

    private static final String EMAIL = "email";
    private static final String CANCEL = "cancel";

    /**
     * These patterns work in pairs in onCancelClicked: the HH_MM_SS and YYYY_MM_DD forms parse the
     * stored values, and the H_MMA and EEE_MMMM_D_YYYY forms reformat them. For example,
     * "19:30:00" parsed with HH_MM_SS prints as "7:30PM" with H_MMA.
     */
    private static final String H_MMA = "h:mma";
    private static final String HH_MM_SS = "HH:mm:ss";
    private static final String EEE_MMMM_D_YYYY = "EEEE, MMMM d, yyyy";
    private static final String YYYY_MM_DD = "yyyy-MM-dd";
    private static final String GET_RESTAURANT_DETAIL_SERVICE_ERROR = "Get Restaurant Detail Service error";
    private static final String ERROR = "error";
    private static final String CANCEL_DIALOG = "Cancel Dialog";
    /**
     * Matches the string built as time, then a space, then day. A reservation at "19:00:00" on day
     * D is parsed from "19:00:00 D", with the day in yyyy-MM-dd form.
     */
    private static final String HH_MM_SS_YYYY_MM_DD = "HH:mm:ss yyyy-MM-dd";

    /**
     * Kept across view re-creation, so onCreateView inflates and loads data only once per fragment
     * instance.
     */
    private View mRootView;

    /**
     * Reservation profile model
     */
    private ReservationProfileModel reservationProfileModel;
    /**
     * Rows for the adapter. parseRestaurantDetailsResponse appends one per reservation whose
     * detail request returns, and the list is sorted and shown when the walk finishes.
     */
    private List<ReservationAdapterListModel> reservationAdapterListModels;
    private NestedListView reservationList;

    // Index of the reservation currently being mapped
    int loopParam = 0;
    private TextView mPhoneNo;
    /**
     * Read when the view is first built and again after a successful login result. showLogin uses
     * it to choose between the login prompt and the reserve button.
     */
    private boolean loginStatus;
    private LinearLayout reservationNotLogin;
    private Button reserveTable;

    /**
     * Header block for a winner rescue. It stays hidden unless the arguments carry the
     * WINNER_RESERVATION_RESCUE flag and the winner restaurant details load.
     */
    private LinearLayout winnerReservationContent;

    private TextView mWinnerTitle;
    private TextView mRestaurantName;
    private TextView mAddressLineOne;
    private TextView mAddressLineTwo;

    /**
     * Compared with equalsIgnoreCase, so "cancelled" and "Cancelled" are filtered out as well.
     */
    private static final String CANCEL_TEXT = "CANCELLED";
    private static final String RESERVATION_TITTLE = "RESERVATIONS";

    /**
     * Nested "link" bundle from the arguments, passed on by the reserve button. onPause clears it,
     * so it is forwarded at most until the fragment is first paused.
     */
    private Bundle deepLinkData;

    /**
     * The list starts empty and non-null, so the first walk can append to it without a null check.
     */
    public ReservationViewFragment() {
        this.reservationAdapterListModels = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Is there an existing layout? If so, return this rather than creating a
        // new layout.
        if (mRootView == null) {
            // Everything inside this block runs only on the first call, because later calls reuse
            // mRootView.
            mRootView = inflater.inflate(R.layout.fragment_reservation, container, false);
            loginStatus = LOGIN.getBooleanValue(getActivity());
            reserveTable = (Button) mRootView.findViewById(R.id.reserve_table_button);
            reservationList = (NestedListView) mRootView.findViewById(R.id.reservation_list);
            reservationNotLogin = (LinearLayout) mRootView.findViewById(R.id.reservation_not_login);
            Button reservationLogin = (Button) mRootView.findViewById(R.id.login_button);
            Button reservationTable = (Button) mRootView.findViewById(R.id.reservation_table_button);
            Button lookupReservationButton = (Button) mRootView.findViewById(R.id.lookup_reservation_button);
            winnerReservationContent = (LinearLayout) mRootView.findViewById(R.id.winner_reservation_content);

            mWinnerTitle = (TextView) mRootView.findViewById(R.id.winner_title_name);
            mRestaurantName = (TextView) mRootView.findViewById(R.id.restaurant_name);

            mAddressLineOne = (TextView) mRootView.findViewById(R.id.address_line_one);
            mAddressLineTwo = (TextView) mRootView.findViewById(R.id.address_line_two);
            mPhoneNo = (TextView) mRootView.findViewById(R.id.phone_no);
            mPhoneNo.setOnClickListener(this);

            reserveTable.setOnClickListener(this);
            reservationLogin.setOnClickListener(this);
            reservationTable.setOnClickListener(this);
            lookupReservationButton.setOnClickListener(this);

            //Hide Lookup functionality
            lookupReservationButton.setVisibility(View.GONE);
            // Starts loading data only for a newly built view, so returning to a cached view does
            // not fetch again.
            getArgumentDetails();
        }
        // Runs on every call, so the login prompt and reserve button track the current loginStatus
        // even when the cached view is reused.
        showLogin(loginStatus);
        return mRootView;
    }


    /**
     * Shows either the not-logged-in panel or the reserve button, never both.
     */
    private void showLogin(boolean loginStatus) {
        if (loginStatus) {
            reservationNotLogin.setVisibility(View.GONE);
            reserveTable.setVisibility(View.VISIBLE);
        } else {
            reservationNotLogin.setVisibility(View.VISIBLE);
            reserveTable.setVisibility(View.GONE);
        }
    }

    /**
     * Check reservation winner rescue
     */
    private void getArgumentDetails() {
        final Bundle bundle = getArguments();
        // Stores the deep-link bundle before branching, so both the winner path and the normal
        // path can forward it from the reserve button.
        deepLinkData = (bundle != null) ? bundle.getBundle("link") : null;
        // In a winner rescue the header details are fetched first, and the reservation list loads
        // only from that request's success callback. If the request fails, the list is not loaded.
        if (bundle != null && bundle.getBoolean("WINNER_RESERVATION_RESCUE", false)) {
            // Get winner details to update header layout
            getRestaurantWinnerDetails(getWinnerRestaurantId(getActivity()), bundle);
        } else {
            winnerReservationContent.setVisibility(View.GONE);
            setUiContentByBundleData(bundle);
        }
    }

    /**
     * Uses reservations passed in as RESERVATION_DATA without filtering them, and searches the
     * server only when none were passed. Either path ends in mappingReservationList.
     */
    private void setUiContentByBundleData(final Bundle bundle) {
        if (bundle != null && bundle.getSerializable("RESERVATION_DATA") != null) {
            reservationProfileModel = (ReservationProfileModel) bundle.getSerializable("RESERVATION_DATA");
            mappingReservationList();
        } else {
            getReservationList();
        }
    }

    /**
     * Fills the winner header from a restaurant-detail response. The title's greeting uses the
     * stored profile's first name. If the response does not convert, the header stays hidden.
     */
    private void mappingWinnerReservationRescue(final String response) {
        final RestaurantDetail restaurantDetail = convertResponseStringToJsonClass(getActivity(),
                response, RestaurantDetail.class);
        if (restaurantDetail != null) {
            winnerReservationContent.setVisibility(View.VISIBLE);
            // Keeps only the first five characters of the zip code, so "32801-1234" becomes
            // "32801".
            final String mZipCodeFive = restaurantDetail.getAddress().getZipCode().substring(0, 5);

            String raw_name = convertJsonToClass(USER_PROFILE.getStringValue(getActivity()),
                    UserProfileModel.class).getUserInfo().getName().getFirstname();
            // Gives the first name an upper-case first letter and lower case for the rest, so
            // "JOHN" becomes "John". An empty or missing first name is left blank.
            String camel_name = CommonUtils.isEmptyTextOrNull(raw_name) ? "" : raw_name.substring(0, 1).toUpperCase() + raw_name.substring(1).toLowerCase();
            mWinnerTitle.setText(getActivity().getResources().getString(R.string.winner_message_title, camel_name));
            mAddressLineOne.setText(restaurantDetail.getAddress().getLineOne());
            mAddressLineTwo.setText(restaurantDetail.getAddress().getCity() + ", " + restaurantDetail.getAddress().getState() + " " + mZipCodeFive);
            mPhoneNo.setText(formatPhoneNumber(restaurantDetail.getPhoneNumber()));
            mRestaurantName.setText(restaurantDetail.getName());
        }
    }

    /**
     * Fetches the winner restaurant's details. Success fills the header and then loads the list
     * from the same bundle. Either failure path records a usage-error event and shows the
     * service-off dialog.
     */
    private void getRestaurantWinnerDetails(final String winnerRestaurantId, final Bundle bundle) {
        try {
            LocationService.getInstance().getRestaurantDetails(getActivity(), winnerRestaurantId, true,
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(final Object data) {
                            mappingWinnerReservationRescue(data.toString());
                            setUiContentByBundleData(bundle);
                        }

                        @Override
                        public void onFailure(final String data) {
                            progressDialog(false);
                            setAnalyticsForUsageError("Reservations", GET_RESTAURANT_DETAIL_SERVICE_ERROR, "SERVER_ERROR");
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            setAnalyticsForUsageError("Reservations", GET_RESTAURANT_DETAIL_SERVICE_ERROR, "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    @SuppressWarnings("unchecked")
    private void getReservationList() {
        // Stays visible until the search callback ends. The success path leaves it open again
        // through mappingReservationList.
        progressDialog(true);
        UserProfileModel models = convertJsonToClass(USER_PROFILE.getStringValue(
                getActivity()), UserProfileModel.class);
        // Stays null when no stored profile converts, and the search is still called with that
        // null email.
        String mUserName = null;
        if (models != null) {
            mUserName = models.getUserInfo().getEmail();
        }
        try {
            ReservationService.getInstance().searchReservation(getActivity(), mUserName,
                    new ServiceCallBack.ServiceListener() {

                        @Override
                        public void onSuccess(final Object data) {
                            progressDialog(false);
                            // Turns each run of three double quotes into quote, apostrophe, quote
                            // before the text is parsed.
                            String response = data.toString().replace("\"\"\"", "\"\'\"");
                            mappingData(response);
                        }

                        @Override
                        public void onFailure(final String data) {
                            // On failure the list is left as it was. No adapter is set, so a first
                            // load shows no rows.
                            progressDialog(false);
                        }
                    });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
        }
    }

    /**
     * Filters out cancelled entries for display, but caches the unfiltered response.
     * onActivityResult therefore has to filter the cached copy again.
     */
    private void mappingData(final Object data) {
        reservationProfileModel = filterReservationNotCancelled(data);
        RESERVATION_PROFILE.setStringValue(getActivity(), data.toString());
        mappingReservationList();
    }

    /**
     * Removes reservations whose status equals "CANCELLED" ignoring case, and keeps the order of
     * the rest. For example, statuses [Confirmed, cancelled, Seated] leave two items.
     */
    private ReservationProfileModel filterReservationNotCancelled(final Object data) {
        List<ReservationItem> reservationItems = new ArrayList<>();
        final ReservationProfileModel restaurantResponseModel = convertResponseStringToJsonClass(getActivity(),
                data.toString(), ReservationProfileModel.class);

        if (restaurantResponseModel != null &&
                restaurantResponseModel.getReservations() != null &&
                !restaurantResponseModel.getReservations().isEmpty()) {
            List<ReservationItem> reservationItemList = restaurantResponseModel.getReservations();
            for (int index = 0; index < reservationItemList.size(); index++) {
                ReservationItem reservationItem = reservationItemList.get(index);
                if (!reservationItem.getStatus().equalsIgnoreCase(CANCEL_TEXT)) {
                    reservationItems.add(reservationItem);
                }
            }
            restaurantResponseModel.setReservations(reservationItems);
        }
        // Returns null when the response does not convert. With a null model,
        // mappingReservationList goes straight to its else branch and sets an empty adapter.
        return restaurantResponseModel;
    }

    /**
     * Handles one reservation per call, the one at loopParam. It starts that reservation's
     * restaurant-detail request, and the callback increments loopParam and calls this method
     * again. Once loopParam reaches the list size, it sorts the collected rows by their natural
     * order and sets the adapter. Callers must reset loopParam and the row list before starting a
     * new walk.
     */
    @SuppressWarnings("unchecked")
    private void mappingReservationList() {
        if (reservationProfileModel != null && reservationProfileModel.getReservations() != null
                && loopParam < reservationProfileModel.getReservations().size()) {
            // Called again on every step, so the loading indicator stays up across the whole chain
            // of requests until the else branch hides it.
            progressDialog(true);
            ReservationAdapterListModel reservationItem = new ReservationAdapterListModel();
            reservationItem.setNumberOfGuests(Integer.toString(reservationProfileModel.getReservations().get(loopParam).getNumberOfGuests()));
            reservationItem.setDayReservation(reservationProfileModel.getReservations().get(loopParam).getDateReserved());
            reservationItem.setTimeReservation(reservationProfileModel.getReservations().get(loopParam).getTimeReserved());
            reservationItem.setConfirmationCode(reservationProfileModel.getReservations().get(loopParam).getConfirmationCode());
            reservationItem.setConfirmationNumber(reservationProfileModel.getReservations().get(loopParam).getConfirmationNumber());
            reservationItem.setRestaurantNumber(reservationProfileModel.getReservations().get(loopParam).getRestaurantNumber());
            reservationItem.setFirstName(reservationProfileModel.getReservations().get(loopParam).getGuestInfo().getFirstName());
            reservationItem.setLastName(reservationProfileModel.getReservations().get(loopParam).getGuestInfo().getLastName());
            reservationItem.setEmail(reservationProfileModel.getReservations().get(loopParam).getGuestInfo().getEmail());
            reservationItem.setPhoneNo(reservationProfileModel.getReservations().get(loopParam).getGuestInfo().getPhone());
            reservationItem.setSpecialInstructions(reservationProfileModel.getReservations().get(loopParam).getSpecialInstructions());

            // Builds one Date from the time and day strings so the rows can be ordered by it when
            // sorted.
            final DateFormat dateFormat = new SimpleDateFormatterUS(HH_MM_SS_YYYY_MM_DD);
            Date date;
            try {
                date = dateFormat.parse(reservationItem.getTimeReservation() + " "
                        + reservationItem.getDayReservation());
            } catch (Exception ex) {
                Log.e("ERROR", "an exception was thrown", ex);
                CommonUtils.showServiceOffDialog(getActivity());
                return;
            }

            reservationItem.setDateTime(date);
            // Looks up the restaurant by the reservation's restaurantNumber. The request is
            // asynchronous, so this call returns before the row is added.
            getRestaurantDetails(reservationProfileModel.getReservations().get(loopParam).getRestaurantNumber(), reservationItem);
        } else {
            // All rows are collected by now, so sorting here orders the full list once before it
            // is shown.
            Collections.sort(reservationAdapterListModels);
            final ReservationPageAdapter reservationPageAdapter = new ReservationPageAdapter(getActivity(), this,
                    reservationAdapterListModels);
            reservationList.setAdapter(reservationPageAdapter);
            progressDialog(false);
        }
    }

    /**
     * Advances loopParam on every outcome so the walk cannot stall on one index. Only the success
     * path adds the row; a failed request or a thrown BaseException drops that reservation from
     * the list and moves on.
     */
    private void getRestaurantDetails(final String restaurantNumber, final ReservationAdapterListModel reservationItem) {
        try {
            LocationService.getInstance().getRestaurantDetails(getActivity(), restaurantNumber, true,
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(final Object data) {
                            // Incremented before parsing, because parseRestaurantDetailsResponse
                            // calls mappingReservationList again and must see the next index.
                            loopParam++;
                            parseRestaurantDetailsResponse(data.toString(), reservationItem);
                        }

                        @Override
                        public void onFailure(final String data) {
                            setAnalyticsForUsageError("Reservations", GET_RESTAURANT_DETAIL_SERVICE_ERROR, "SERVER_ERROR");
                            loopParam++;
                            mappingReservationList();
                        }
                    });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            setAnalyticsForUsageError("Reservations", GET_RESTAURANT_DETAIL_SERVICE_ERROR, "SERVER_ERROR");
            loopParam++;
            mappingReservationList();
        }
    }

    /**
     * Copies the restaurant's address, phone, name and id into the row. The zip code is cut to
     * five characters, as in the winner header.
     */
    private void parseRestaurantDetailsResponse(final String data, final ReservationAdapterListModel reservationItem) {
        final RestaurantDetail restaurantDetail = convertResponseStringToJsonClass(getActivity(),
                data, RestaurantDetail.class);
        if (restaurantDetail != null) {
            String zipCode = restaurantDetail.getAddress().getZipCode().substring(0, 5);
            reservationItem.setAddrLineOne(restaurantDetail.getAddress().getLineOne());
            reservationItem.setAddrLineTwo(restaurantDetail.getAddress().getCity() + ", " + restaurantDetail.getAddress().getState() + " " + zipCode);
            reservationItem.setPhoneNumberRestaurant(restaurantDetail.getPhoneNumber());
            reservationItem.setRestaurantName(restaurantDetail.getName());
            reservationItem.setRestaurantId(restaurantDetail.getId());
            reservationItem.setRestaurantDetail(restaurantDetail);
            reservationItem.setCity(restaurantDetail.getAddress().getCity());
            reservationItem.setState(restaurantDetail.getAddress().getState());
            reservationItem.setZipCode(zipCode);
        }
        // The row is added even if the response did not convert; it then lacks the restaurant
        // fields.
        reservationAdapterListModels.add(reservationItem);
        mappingReservationList();
    }

    @Override
    protected String getActivityTitle() {
        // Also stores the title in RESERVE_TITLE each time the title is requested.
        RESERVE_TITLE.setStringValue(getActivity(), RESERVATION_TITTLE);
        return RESERVATION_TITTLE;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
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
    public void onEditClicked(final ReservationAdapterListModel reservationItem) {
        // The adapter can call back after the fragment is detached, and getActivity would then be
        // unavailable.
        if (!isAdded()) {
            return;
        }
        UserProfileModel models = convertJsonToClass(USER_PROFILE.getStringValue(
                getActivity()), UserProfileModel.class);
        // Editing proceeds only with a stored profile. Its email goes along so the reservation
        // screen can identify the guest; without a profile the click does nothing.
        if (models != null && models.getUserInfo() != null) {
            IS_FROM_FOR_ANALYTICS.setStringValue(getActivity(), "Reservations");
            String mUserName = models.getUserInfo().getEmail();
            FragmentNavigation fragmentNavigation = FragmentNavigation.MAKE_RESERVATION;
            Bundle bundle = new Bundle();
            // Marks the MAKE_RESERVATION screen as editing an existing reservation and hands it
            // the row plus its identifiers.
            bundle.putSerializable("EXTRA_EDIT_FROM_RESERVATION_LIST", true);
            bundle.putSerializable("restaurantId", reservationItem.getRestaurantId());
            bundle.putSerializable("EXTRA_EMAIL", mUserName);
            bundle.putString("EXTRA_CONFIRMATION_ID", reservationItem.getConfirmationCode());
            bundle.putSerializable("editUserData", reservationItem);
            bundle.putString("restaurantNumber", reservationItem.getRestaurantNumber());

            sendNavigationData(fragmentNavigation, bundle);
        }
    }

    /**
     * Asks for confirmation before cancelling. The dialog text names the guest count and the
     * reformatted day and time, and the Yes button starts cancelReservation.
     */
    @Override
    public void onCancelClicked(final ReservationAdapterListModel reservationItem) {
        if (!isAdded()) {
            return;
        }

        final CustomDialog dialog = new CustomDialog();
        //Format reservation date and time
        SimpleDateFormatterUS formatterTime = new SimpleDateFormatterUS(H_MMA);
        SimpleDateFormatterUS formatterTimeNew = new SimpleDateFormatterUS(HH_MM_SS);
        SimpleDateFormatterUS formatterDate = new SimpleDateFormatterUS(EEE_MMMM_D_YYYY);
        SimpleDateFormatterUS formatterDateNew = new SimpleDateFormatterUS(YYYY_MM_DD);

        // Stay null if parsing fails, and the message is still built with them.
        String reservationDay = null;
        String reservationTime = null;
        try {
            reservationDay = formatterDate.format(formatterDateNew.parse(reservationItem.getDayReservation()));
            reservationTime = formatterTime.format(formatterTimeNew.parse(reservationItem.getTimeReservation()));
        } catch (final ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }

        //Get number of guest for dialog message
        String noOfGuest = reservationItem.getNumberOfGuests();

        // The fixed lead-in text is followed by a bold part of the form "<count><guest word> on
        // <day> at <time>". Html.fromHtml renders the bold tag.
        dialog.setMessage(Html.fromHtml(getActivity().getResources().getString(R.string.cancel_alert_confirmation_text)
                + " <b>" + noOfGuest + ReservationUtils.getGuestStringByCountOfGuest(noOfGuest) + " on "
                + reservationDay + " at " + reservationTime + "</b>"), true);
        dialog.setPositiveButtonText(getResources().getString(R.string.cancel_reservation_yes_button));
        dialog.setNegativeButtonText(getResources().getString(R.string.no_button));
        dialog.setTitle("");
        dialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // Cancellation starts before the dialog closes. The result is handled
                // asynchronously by cancelReservation's callbacks.
                cancelReservation(reservationItem);
                dialog.dismiss();
            }

            @Override
            public void onBackPressed(final boolean isBackPress) {
                dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), CANCEL_DIALOG);
    }

    /**
     * Runs three steps: cancel by confirmation number using the stored profile email, then search
     * again to refresh the cached profile, then open the cancel confirmation. The confirmation
     * opens whether or not the refresh succeeds.
     */
    private void cancelReservation(final ReservationAdapterListModel reservationItem) {
        progressDialog(true);
        String mUserName;
        UserProfileModel models = convertJsonToClass(USER_PROFILE.getStringValue(
                getActivity()), UserProfileModel.class);
        // Nothing is sent when no stored profile converts.
        if (models != null) {
            mUserName = models.getUserInfo().getEmail();
            final String finalEmail = mUserName;
            try {
                ReservationService.getInstance().cancelReservation(getActivity(), finalEmail,
                        reservationItem.getConfirmationNumber(), new ServiceCallBack.ServiceListener() {
                            @Override
                            public void onSuccess(final Object data) {
                                // Used only if the follow-up search throws; that path opens
                                // ERROR_RESERVATION with the cancelled row.
                                final Bundle bundle = new Bundle();
                                bundle.putSerializable("CANCEL_DATA", reservationItem);
                                try {
                                    // Re-searches with the same email so RESERVATION_PROFILE
                                    // reflects the cancellation, which onActivityResult later
                                    // reads.
                                    ReservationService.getInstance().searchReservation(getActivity(), finalEmail,
                                            new ServiceCallBack.ServiceListener() {
                                                @Override
                                                public void onSuccess(Object data) {
                                                    // Applies the same triple-quote replacement as
                                                    // getReservationList before caching the response.
                                                    String response = data.toString().replace("\"\"\"", "\"\'\"");
                                                    RESERVATION_PROFILE.setStringValue(getActivity(), response);
                                                    sendNotification(reservationItem);
                                                }

                                                @Override
                                                public void onFailure(String data) {
                                                    // A failed refresh still moves on to the
                                                    // confirmation, because the cancellation itself
                                                    // already succeeded.
                                                    sendNotification(reservationItem);
                                                }
                                            });
                                } catch (final BaseException e) {
                                    Log.e("ERROR", "a base exception was thrown", e);
                                    sendNavigationData(FragmentNavigation.ERROR_RESERVATION, bundle);
                                    progressDialog(false);
                                }
                            }

                            @Override
                            public void onFailure(final String data) {
                                progressDialog(false);
                                try {
                                    // A failure body that is not valid JSON is only logged, and no
                                    // dialog is shown.
                                    JSONObject object = new JSONObject(data);
                                    setAnalyticsForUsageError("Reservations", "Service error", "SERVER_ERROR");
                                    checkAndMappingErrorMessage(object, data);
                                } catch (JSONException e) {
                                    Log.e("ERROR", "a json exception was thrown", e);
                                }
                            }
                        });
            } catch (BaseException e) {
                Log.e("ERROR", "a base exception was thrown", e);
                progressDialog(false);
            }
        }
    }

    /**
     * Shows an alert for the server's error code when the body has an "error" key that maps to an
     * ErrorModel with an error. A body with no "error" key gets the service-off dialog, and one
     * whose error does not map shows nothing.
     */
    private void checkAndMappingErrorMessage(JSONObject object, String data) {
        if (object.has(ERROR)) {
            final ErrorModel errorResponse = convertJsonToClass(data, ErrorModel.class);
            if (errorResponse != null && errorResponse.getError() != null) {
                showAlertDialog(errorResponse.getError().getCode());
            }
        } else {
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Hides the loading indicator, then hands off to showCancelDialog, which opens the cancel
     * confirmation.
     */
    private void sendNotification(final ReservationAdapterListModel reservationItem) {
        progressDialog(false);
        showCancelDialog(reservationItem);
    }

    private ReservationNotificationModel getNotificationData(final ReservationAdapterListModel reservationItem) {
        ReservationNotificationModel reservationItemList = new ReservationNotificationModel();
        ReservationInfoModel reservationInfoModel = new ReservationInfoModel();
        ReservationAvailableSlotModel reservationAvailableSlotModel = new ReservationAvailableSlotModel();
        EventInfo eventInfo = new EventInfo();

        reservationAvailableSlotModel.setGuestCount(reservationItem.getNumberOfGuests());
        reservationAvailableSlotModel.setLocationID(reservationItem.getRestaurantId());
        reservationAvailableSlotModel.setReservationDate(reservationItem.getDayReservation());
        reservationAvailableSlotModel.setReservationTime(reservationItem.getTimeReservation());
        eventInfo.setSpecialRequestsText(reservationItem.getSpecialInstructions());
        reservationInfoModel.setEventInfo(eventInfo);
        reservationInfoModel.setAvailabilitySlot(reservationAvailableSlotModel);
        reservationInfoModel.setEmail(reservationItem.getEmail());
        reservationInfoModel.setFirstName(reservationItem.getFirstName());
        reservationInfoModel.setLastName(reservationItem.getLastName());
        reservationItemList.setAction(CANCEL);
        reservationItemList.setNotificationType(EMAIL);
        reservationItemList.setReservationInfo(reservationInfoModel);
        return reservationItemList;
    }

    /**
     * Records the cancellation in analytics and then navigates to CANCEL_RESERVATION, passing the
     * row under CANCEL_DATA.
     */
    private void showCancelDialog(final ReservationAdapterListModel reservationItem) {
        setAnalyticForCancelReservation(reservationItem);
        progressDialog(false);
        final FragmentNavigation fragmentNavigation = FragmentNavigation.CANCEL_RESERVATION;
        final Bundle bundle = new Bundle();
        bundle.putSerializable("CANCEL_DATA", reservationItem);
        sendNavigationData(fragmentNavigation, bundle);
    }

    /**
     * Sends the same location name and number map both to the app's action analytics and to the
     * AppsFlyer SDK under the event name "Cancel Reservation".
     */
    private void setAnalyticForCancelReservation(final ReservationAdapterListModel reservationItem) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("tcg.reservationCancel.LocationName", reservationItem.getRestaurantName());
        dataMap.put("tcg.reservationCancel.LocationID", reservationItem.getRestaurantNumber());
        setActionAnalyticWithParam("Cancel Reservation", dataMap);
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Cancel Reservation", dataMap);
    }


    @Override
    public void onClick(final View view) {
        // Routes by view id. The lookup case is listed, but that button is hidden in onCreateView.
        switch (view.getId()) {

            case R.id.reserve_table_button:
                checkRestaurantAvailable();
                break;
            case R.id.reservation_table_button:
                goToMakeReservation();
                break;
            case R.id.lookup_reservation_button:
                goToLookUpReservation();
                break;
            case R.id.login_button:
                buttonLogin();
                break;
            case R.id.phone_no:
                callRestaurantPhoneNumber();
                break;
            default:
        }
    }

    /**
     * Reads the number from the phone text view, which mappingWinnerReservationRescue filled, so
     * this is only meaningful after a winner header has loaded.
     */
    private void callRestaurantPhoneNumber() {
        final String mPhone = String.valueOf(mPhoneNo.getText());
        // The title is a fixed prefix plus the restaurant name from the header. The message puts
        // the formatted number two lines below it.
        final String title = "Call Northwind Steakhouse - " + mRestaurantName.getText() + "?";
        String message = "\n\n" + formatPhoneNumber(mPhone);
        final String okText = getActivity().getResources().getString(R.string.ok_button);
        final String cancelText = getActivity().getResources().getString(R.string.private_dining_phone_cancel);
        final CommonPopupDialog dialog = new CommonPopupDialog(getActivity());
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startCall(mPhone);
                dialog.dismiss();
            }
        });
        dialog.createDialog(null, title + message, okText, cancelText, true);
        dialog.show();
    }

    /**
     * ACTION_CALL dials directly, so it needs the CALL_PHONE runtime permission. Without that
     * permission, a settings dialog is shown instead of starting the call.
     */
    private void startCall(String mPhone) {
        final Intent callIntent = new Intent(Intent.ACTION_CALL);
        // The URI is the scheme prefix from the string resource joined to the number.
        callIntent.setData(Uri.parse(getActivity().getResources().getString(R.string.rest_find_tel_numb) + mPhone));
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            getActivity().startActivity(callIntent);
        } else {
            PermissionsUtil.getUtil().showSettingsDialog(getActivity(), Manifest.permission.CALL_PHONE);
        }
    }

    /**
     * With a restaurant already chosen, it opens MAKE_RESERVATION carrying any deep-link bundle
     * still held. Otherwise it opens the location picker.
     */
    private void checkRestaurantAvailable() {
        boolean isRestaurantSelected = IS_HAVE_RESTAURANT.getBooleanValue(getActivity());
        if (isRestaurantSelected) {
            IS_FROM_FOR_ANALYTICS.setStringValue(getActivity(), "Reservations");
            sendNavigationData(FragmentNavigation.MAKE_RESERVATION, deepLinkData);
        } else {
            startActivity(new Intent(getActivity(), LocationActivity.class));
        }
    }

    private void goToLookUpReservation() {
        sendNavigationData(FragmentNavigation.LOOK_UP_RESERVATION, null);
    }

    /**
     * Forwards the fragment's own arguments unchanged, so any RESERVATION_DATA or winner flag in
     * them reaches MAKE_RESERVATION too.
     */
    private void goToMakeReservation() {
        IS_FROM_FOR_ANALYTICS.setStringValue(getActivity(), "Reservations");
        Bundle bundle = getArguments();
        sendNavigationData(FragmentNavigation.MAKE_RESERVATION, bundle);
    }

    /**
     * Opens the authentication screen with request code 0, which onActivityResult checks for.
     */
    private void buttonLogin() {
        setAnalyticsForLoginFrom("Reservations");
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromOptionMenu", true);
        Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
        intent.putExtra("intentFromOptionMenu", bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * After a successful login, it rebuilds the list from the cached RESERVATION_PROFILE instead
     * of searching again. Other request codes and non-OK results only reach the superclass.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {

        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                loginStatus = LOGIN.getBooleanValue(getActivity());
                if (loginStatus) {
                    // This is the unfiltered response stored by mappingData or the cancel flow, so
                    // filtering happens below.
                    String reservationProfileList = RESERVATION_PROFILE.getStringValue(getActivity());
                    ReservationProfileModel profileModel =
                            convertResponseStringToJsonClass(getActivity(), reservationProfileList, ReservationProfileModel.class);
                    filterReservationsData(profileModel);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Keeps a reservation only if its status is not "CANCELLED" (ignoring case) and its parsed
     * time plus day is later than now. An unparseable date counts as not upcoming. With no
     * upcoming reservations it sends the user to reserve; otherwise it shows the filtered list.
     */
    private void filterReservationsData(ReservationProfileModel reservationProfileModel) {
        List<ReservationItem> reservationItems = new ArrayList<>();

        // The null checks sit in the loop condition, so a null model or null reservation list
        // simply skips the loop.
        for (int index = 0; reservationProfileModel != null && reservationProfileModel.getReservations() != null
                && index < reservationProfileModel.getReservations().size(); index++) {
            final DateFormat dateFormat = new SimpleDateFormatterUS(HH_MM_SS_YYYY_MM_DD);
            Date date = null;
            try {
                date = dateFormat.parse(reservationProfileModel.getReservations().get(index).getTimeReserved() + " "
                        + reservationProfileModel.getReservations().get(index).getDateReserved());
            } catch (final ParseException e) {
                Log.e("ERROR", "a parse exception was thrown", e);
            }

            if (!reservationProfileModel.getReservations().get(index).getStatus().equalsIgnoreCase(CANCEL_TEXT)) {
                // Compares against the current time in milliseconds. A reservation already past at
                // this moment is dropped even if it was made today.
                if (date != null && System.currentTimeMillis() < date.getTime()) {
                    reservationItems.add(reservationProfileModel.getReservations().get(index));
                }
            }
        }

        if (reservationItems.isEmpty()) {
            checkAvailableReservation(false, null);
        } else {
            if (reservationProfileModel != null) {
                // Replaces the model's list in place with only the upcoming reservations before it
                // is shown.
                reservationProfileModel.setReservations(reservationItems);
            }
            checkAvailableReservation(true, reservationProfileModel);
        }
    }

    /**
     * Shows the reservation list when there are upcoming reservations; otherwise it routes to
     * making one.
     */
    private void checkAvailableReservation(boolean isAvailableReservation, ReservationProfileModel reservationProfileModel) {
        if (isAvailableReservation) {
            showContentIfDoNotHaveReservation(reservationProfileModel);
        } else {
            checkRestaurantSelectedAndAddExtraData();
        }
    }

    /**
     * Restarts the walk from scratch. loopParam and the row list must both be reset, or the walk
     * would start past the end and show the old rows.
     */
    private void showContentIfDoNotHaveReservation(final ReservationProfileModel reservationProfileModel) {
        showLogin(loginStatus);
        this.reservationProfileModel = reservationProfileModel;
        loopParam = 0;
        reservationAdapterListModels = new ArrayList<>();
        mappingReservationList();
    }

    /**
     * With a chosen restaurant, it opens MAKE_RESERVATION_AFTER_LOGIN with that restaurant's id.
     * Otherwise it opens the location picker with the "reservation" extra set to true.
     */
    private void checkRestaurantSelectedAndAddExtraData() {
        boolean isRestaurantSelected = IS_HAVE_RESTAURANT.getBooleanValue(getActivity());
        String currentRestaurantId = CURRENT_RESTAURANT_ID.getStringValue(getActivity());
        if (isRestaurantSelected) {
            IS_FROM_FOR_ANALYTICS.setStringValue(getActivity(), "Reservations");
            Bundle bundle = new Bundle();
            bundle.putString("restaurantId", currentRestaurantId);
            sendNavigationData(FragmentNavigation.MAKE_RESERVATION_AFTER_LOGIN, bundle);
        } else {
            Intent i = new Intent(getActivity(), LocationActivity.class);
            i.putExtra("reservation", true);
            getActivity().startActivity(i);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the screen state on every resume, not only the first time the fragment is shown.
        setStateAnalytic("Reservations");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the deep link when the fragment pauses. The view is cached and getArgumentDetails
        // does not run again, so a later reserve tap passes a null bundle.
        this.deepLinkData = null;
    }
}

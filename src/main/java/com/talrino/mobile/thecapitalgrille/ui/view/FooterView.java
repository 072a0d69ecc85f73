/*
 * Shows the user's chosen restaurant in a footer bar, with its name, address, today's hours and a
 * Call or Closed state, and sends footer taps to reservations, location screens, a maps app, a
 * phone call or registered listeners. Construction inflates the layout, makes this view the click
 * handler for each tappable child, and picks a restaurant: from the stored current id, or by
 * reverse geocoding the device location and searching nearby restaurants. Restaurant details
 * fetched through LocationService are written to PreferenceManager, and refreshFooterData reads
 * them back and renders them through mappingResponse. Preferences are therefore the state shared
 * between the async callbacks and the UI. Dialogs let the user switch to a preferred or closer
 * restaurant, and the OnChangeLocationListener and OnGetNewPreferredLocation callbacks are
 * notified as details load.
 */
package com.talrino.mobile.thecapitalgrille.ui.view;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.ReservationService;
import com.talrino.mobile.thecapitalgrille.ui.activity.LocationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.ReservationActivity;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationItem;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.RestaurantFinderResult;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.DateUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.talrino.mobile.thecapitalgrille.util.ReservationUtils;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.GPSUtils;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.SearchResultRestaurant;
import com.dorvavio.droid.talrino.ui.model.WorkHour;
import com.dorvavio.droid.talrino.ui.view.CustomClickableFrameLayout;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;
import com.dorvavio.droid.talrino.util.WeeklyHoursUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONObject;

/**
 * The view is its own click handler for every child registered in init. The cached restaurant
 * fields below are filled by mappingResponse and read by the call, directions, details and
 * reservation actions.
 */
public class FooterView extends CustomClickableFrameLayout implements View.OnClickListener {

    /**
     * Log tag for the accessibility warning that init writes when the view has no content
     * description.
     */
    private static final String TAG = FooterEvent.class.getSimpleName();
    private RelativeLayout mCallContent;
    private TextView mRestaurantLocation = null;
    private TextView mRestaurantName = null;
    private LinearLayout mRestaurantStatusLayout = null;
    private TextView mRestaurantStatus = null;
    private TextView mIconText = null;
    private View mSeparator = null;
    private RelativeLayout mReservationContent = null;
    private TextView mCallText = null;
    private ImageView mIconImage = null;
    private RelativeLayout mExpandFooterView = null;
    private LinearLayout mLocationRestaurant = null;
    private TextView mChangeLocationView = null;
    private TextView mJoinWaitListView = null;
    private Location currentLocation;
    private TextView mMoreDetails = null;
    private TextView mGetDirectionView = null;
    private TextView mOfflineLocationStatusView = null;
    private TextView mViewOrderView = null;
    private LinearLayout mTopLayoutView = null;
    private RelativeLayout mfooterTopLeftLayout = null;
    private Context mContext;
    /**
     * Raw JSON of the stored reservation profile, reloaded on each refreshFooterData.
     * goToReservationsPage searches remotely only when this is non-null, and
     * checkReservation(RestaurantDetail, Calendar) parses it to choose the reservation label.
     */
    private String reservationProfile;
    /**
     * Set true when the user accepts the closer-location dialog and false when they decline it.
     * While true, checkPreferredRestaurant does nothing, so the preferred-restaurant flow cannot
     * replace the location the user just picked.
     */
    private boolean isChangeCurrentLocation = false;
    /**
     * Holds the most recently built preferred- or current-location dialog. Its button listeners
     * dismiss it through this field.
     */
    private CommonPopupDialog dialog;
    /**
     * Id of the restaurant the footer should show. The dialogs and searches set it before fetching
     * details. refreshFooterData prefers it over the stored CURRENT_RESTAURANT_ID, then replaces
     * it with the id parsed from the stored detail JSON.
     */
    private String restaurantId;
    /**
     * Set by casting the activity in setFooterListener. It is null-checked before each call, so a
     * missing listener turns the matching taps into no-ops.
     */
    private FooterClickedListener footerClickedListener = null;
    /**
     * Copy of the IS_HAVE_RESTAURANT preference, taken in refreshFooterData. While false, taps on
     * the reservation area, the footer body and the top-left area open the location search instead
     * of reservations or details.
     */
    private boolean haveRestaurant = false;
    /**
     * Reverse geocoder in the default locale. It is created in init before the first lookup and
     * reused by checkLocationAfterMinimize to read the device's country code.
     */
    private Geocoder gcd;
    /**
     * Held weakly, so the footer does not keep the listener reachable. It is swapped in
     * setOnFooterClickListener.
     */
    private WeakReference<OnFooterListener> mOnFooterListenerRef = null;
    private String restaurantName;
    /**
     * The last RestaurantDetail rendered by mappingResponse. filterReservationsData reads its time
     * zone, and openRestaurantDetails and openDirection read its name and coordinates.
     */
    private RestaurantDetail restaurantData = null;
    /**
     * Set from the rendered details. footerCallContentClicked ignores taps while it is null or
     * empty.
     */
    private String restaurantPhoneNumber;
    /**
     * Spinner shown by goToReservationsPage. Every branch of that method, including the async
     * callbacks, closes it through dismissProgressBarDialog before it navigates or shows an error.
     */
    private ProgressDialog progress;

    /**
     * Each constructor runs init, which may start network requests at once. The declared
     * ParseException comes from refreshFooterData inside init.
     */
    public FooterView(final Context context) throws ParseException {
        super(context);
        init(context, null);
    }

    public FooterView(final Context context, final AttributeSet attrs) throws ParseException {
        super(context, attrs);
        init(context, attrs);
    }

    public FooterView(final Context context, final AttributeSet attrs, final int defStyleAttr) throws ParseException {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The activity must implement FooterClickedListener, otherwise the cast throws
     * ClassCastException here.
     */
    public void setFooterListener(Activity activity) {
        footerClickedListener = (FooterClickedListener) activity;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * With a network connection, routes the tap by view id, and ids not listed do nothing. Without
     * one, every tap asks for the offline menu, collapses the location panel and swaps the top
     * layout for the offline status view.
     */
    @Override
    public void onClick(final View view) {
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getContext())) {
            switch (view.getId()) {
                case R.id.footer_expand_image_content:
                    footerExpandClicked();
                    break;
                case R.id.footer_change_location:
                    // The listener event is sent before the navigation, and the location panel is
                    // collapsed afterwards so it is closed when the user comes back.
                    sendClickEventToListener(FooterEvent.CHANGE_LOCATION);
                    changeLocation();
                    toggleLocationView();
                    break;
                case R.id.footer_join_waitlist:
                    sendClickEventToListener(FooterEvent.JOIN_WAIT_LIST);
                    openRestaurantDetails();
                    toggleLocationView();
                    break;
                case R.id.footer_more_details:
                    openRestaurantDetails();
                    toggleLocationView();
                    break;
                case R.id.footer_get_directions:
                    openDirection();
                    toggleLocationView();
                    break;
                // The offline status view asks for the offline menu even when the network is
                // available again.
                case R.id.footer_location_status:
                    if (footerClickedListener != null) {
                        footerClickedListener.onShowOfflineMenu();
                    }
                    break;
                case R.id.footer_view_orders:
                    sendClickEventToListener(FooterEvent.VIEW_ORDER);
                    showViewOrder();
                    toggleLocationView();
                    break;
                case R.id.footer_expand_call_content:
                    footerCallContentClicked();
                    break;
                case R.id.footerView:
                    footerViewButtonClicked();
                    break;
                case R.id.footer_topLeftLayout:
                    footerTopButtonClicked();
                    break;

            }
        } else {
            // The offline branch never reads the tapped id, so no action below the top layout can
            // run while offline.
            if (footerClickedListener != null) {
                footerClickedListener.onShowOfflineMenu();
            }
            toggleLocationView();
            updateViewDetails();
        }
    }

    /**
     * Acts only when a phone number is known and the call label currently reads the call string.
     * mappingResponse sets that string only during opening hours, so taps while Closed is shown do
     * nothing.
     */
    private void footerCallContentClicked() {
        if (restaurantPhoneNumber != null && !restaurantPhoneNumber.isEmpty() && mCallText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.call))) {
            sendClickEventToListener(FooterEvent.CALL);
            showCallModal();
        }
    }

    /**
     * The reservation area. With no restaurant it opens the location search and records "Home" as
     * the analytics source. Otherwise it reports RESERVATIONS and loads the user's reservations.
     */
    private void footerExpandClicked() {
        if (!haveRestaurant) {
            if (footerClickedListener != null) {
                PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(mContext, "Home");
                footerClickedListener.onShowSearchLocation();
            }
        } else {
            sendClickEventToListener(FooterEvent.RESERVATIONS);
            goToReservationsPage();
        }
    }

    /**
     * The footer body works as a two-step toggle once a restaurant exists: the first tap shows the
     * location panel and the next tap hides it through toggleLocationView.
     */
    private void footerViewButtonClicked() {
        if (!haveRestaurant) {
            if (footerClickedListener != null) {
                footerClickedListener.onShowSearchLocation();
            }
        } else if (mLocationRestaurant.getVisibility() != View.VISIBLE) {
            mLocationRestaurant.setVisibility(View.VISIBLE);
        } else {
            toggleLocationView();
        }
    }

    /**
     * The top-left area opens the restaurant details screen, or the location search when no
     * restaurant is chosen yet.
     */
    private void footerTopButtonClicked() {
        if (haveRestaurant) {
            openRestaurantDetails();
        } else {
            if (footerClickedListener != null) {
                footerClickedListener.onShowSearchLocation();
            }
        }
    }

    /**
     * Searches the guest's reservations by the email in the stored user profile. This happens only
     * when a reservation profile is stored, the user is logged in and the email is non-empty. Any
     * of these missing opens ReservationActivity with no data. A successful search is filtered to
     * upcoming reservations before navigating. Any unexpected exception closes the spinner and
     * falls back to errorHandlerService with no response, which ends in the generic service-off
     * dialog.
     */
    private void goToReservationsPage() {
        progress = ProgressDialog.show(mContext, "",
                "Please wait..", true);
        try {
            Boolean isLogin = PreferenceManager.LOGIN.getBooleanValue(mContext);
            if (reservationProfile != null && isLogin) {
                UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(mContext), UserProfileModel.class);
                String guestEmail = null;
                if (userProfileModel != null)
                    guestEmail = userProfileModel.getUserInfo().getEmail();
                if (!CommonUtils.isEmptyTextOrNull(guestEmail)) {
                    try {
                        ReservationService.getInstance().searchReservation(mContext, guestEmail, new ServiceCallBack.ServiceListener() {
                            @Override
                            public void onSuccess(Object object) {
                                // The spinner is closed before the response is parsed, so a
                                // conversion failure still leaves no spinner behind.
                                dismissProgressBarDialog();
                                // Replaces each run of three double quotes with quote, apostrophe,
                                // quote, so a value written as """ becomes "'", a one-character
                                // string the JSON converter can read.
                                String json = object.toString().replace("\"\"\"", "\"'\"");
                                ReservationProfileModel reservationProfileModelData = CommonUtils.convertResponseStringToJsonClass(mContext, json,
                                        ReservationProfileModel.class);
                                // A null model means the response could not be converted. It is
                                // reported to analytics as a server error, the same way as a
                                // service failure.
                                if (reservationProfileModelData != null) {
                                    filterReservationsData(reservationProfileModelData);
                                } else {
                                    CommonUtils.setAnalyticsForUsageError("Footer", "Invalid response", "SERVER_ERROR");
                                    CommonUtils.showServiceOffDialog(mContext);
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                dismissProgressBarDialog();
                                CommonUtils.setAnalyticsForUsageError("Footer", "Service error", "SERVER_ERROR");
                                ReservationUtils.errorHandlerReservationService(mContext, error);
                            }
                        });
                    } catch (BaseException e) {
                        dismissProgressBarDialog();
                        Log.e("ERROR", "a base exception was thrown", e);
                        CommonUtils.setAnalyticsForUsageError("Footer", "Invalid response", "SERVER_ERROR");
                        CommonUtils.showServiceOffDialog(mContext);
                    }
                } else {
                    dismissProgressBarDialog();
                    goToReservation(false, null);
                }
            } else {
                dismissProgressBarDialog();
                goToReservation(false, null);
            }
        } catch (Exception e) {
            dismissProgressBarDialog();
            Log.e("ERROR", "an exception was thrown", e);
            errorHandlerService(null);
        }
    }

    /**
     * Closes the spinner only if it is showing and the hosting activity is not finishing. mContext
     * must be an Activity, or the cast fails. IllegalArgumentException, which dismissing a dialog
     * whose window is already detached can raise, is logged rather than thrown.
     */
    private void dismissProgressBarDialog() {
        try {
            if (progress != null && progress.isShowing()) {
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    progress.dismiss();
                }
            }
        } catch (final IllegalArgumentException e) {
            Log.e(this.getClass().toString(), e.getMessage());
        }
    }

    /**
     * Keeps the reservations that are not CANCELLED and start after the current time. The start is
     * parsed from the reserved time, a space and the reserved date in the restaurant's time zone.
     * Entries that fail to parse are logged and left out. restaurantData must already be set by
     * mappingResponse, because its time zone is read for every entry.
     */
    private void filterReservationsData(ReservationProfileModel data) {
        List<ReservationItem> filteredList = new ArrayList<>();
        for (int i = 0; i < data.getReservations().size(); i++) {
            final DateFormat sdf = new SimpleDateFormatterUS("HH:mm:ss yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getTimeZone(restaurantData.getTimeZoneInUTC()));
            try {
                Date reservationsDate = sdf.parse(data.getReservations().get(i).getTimeReserved() + " "
                        + data.getReservations().get(i).getDateReserved());
                // The current time comes from DateUtils for this restaurant. Both sides are
                // compared as epoch milliseconds, so the time zones of the two values do not
                // affect the comparison.
                Calendar cal = DateUtils.getCurrentInternetTime(mContext, restaurantData);
                if (!data.getReservations().get(i).getStatus().equalsIgnoreCase("CANCELLED") && cal.getTime().getTime() < reservationsDate.getTime()) {
                    filteredList.add(data.getReservations().get(i));
                }
            } catch (ParseException e) {
                Log.e("ERROR", "a parse exception was thrown", e);
            }
        }
        // When nothing upcoming remains, ReservationActivity gets false and no data. Otherwise the
        // model's list is replaced by the filtered one and passed with true.
        if (filteredList.isEmpty()) {
            goToReservation(false, null);
        } else {
            data.setReservations(filteredList);
            goToReservation(true, data);
        }
    }

    /**
     * Treats a JSON body with an "error" key as a structured error and shows its code. Any other
     * body, or an exception while parsing, is logged to analytics and ends in the generic
     * service-off dialog.
     */
    private void errorHandlerService(String object) {
        try {
            JSONObject responseJson = new JSONObject(object);
            if (responseJson.has("error")) {
                mappingErrorResponse(object);
            } else {
                CommonUtils.setAnalyticsForUsageError("Footer", "Service error", "SERVER_ERROR");
                CommonUtils.showServiceOffDialog(mContext);
            }
        } catch (Exception e) {
            Log.e("ERROR", "an exception was thrown", e);
            CommonUtils.setAnalyticsForUsageError("Footer", "Invalid response error", "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(mContext);
        }
    }

    /**
     * The popup shows the error's code field, not a message text. Malformed JSON falls back to the
     * service-off dialog.
     */
    private void mappingErrorResponse(String response) {
        try {
            ErrorModel errorModel = CommonUtils.convertJsonToClass(response, ErrorModel.class);
            showCommonError(errorModel.getError().getCode());
        } catch (JsonSyntaxException jsonEx) {
            Log.e("ERROR", "a json syntax exception was thrown", jsonEx);
            CommonUtils.setAnalyticsForUsageError("Footer", "Invalid response error", "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(mContext);
        }
    }

    /**
     * Single-button popup titled with the app name. The OK button only dismisses it.
     */
    private void showCommonError(String msg) {
        final CommonPopupDialog errorPopup = new CommonPopupDialog(mContext);
        errorPopup.createDialog(getResources().getString(R.string.app_name), msg, getResources().getString(R.string.button_text_ok), null, true);
        errorPopup.setOnPositiveButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                errorPopup.dismiss();
            }
        });
        if (!errorPopup.isShowing()) {
            errorPopup.show();
        }
    }

    /**
     * Records "Footer" as the analytics source before starting ReservationActivity. The
     * reservation data extra may be null; the flag is false in that case on every path shown.
     */
    private void goToReservation(boolean isEmpty, ReservationProfileModel response) {
        PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(mContext, "Footer");
        Intent intent = new Intent(mContext, ReservationActivity.class);
        intent.putExtra("EMPTY_RESERVATION", isEmpty);
        intent.putExtra("RESERVATION_DATA", response);
        mContext.startActivity(intent);
    }

    /**
     * Asks for confirmation first, with the restaurant name and the formatted number. OK starts
     * the call and then dismisses, and Cancel only dismisses.
     */
    private void showCallModal() {
        String message = "Call The Capital Grille - " + restaurantName + "?" + "\n\n" + CommonUtils.formatPhoneNumber(restaurantPhoneNumber);
        String positive = getResources().getString(R.string.ok_button);
        String negative = getResources().getString(R.string.private_dining_phone_cancel);
        final CommonPopupDialog dialogs = new CommonPopupDialog(mContext);
        dialogs.setOnNegativeButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
        dialogs.setOnPositiveButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCall();
                dialogs.dismiss();
            }
        });
        dialogs.createDialog(null, message, positive, negative, true);
        dialogs.show();
    }

    /**
     * Builds the dial URI from the tel prefix string resource followed by the unformatted phone
     * number. ACTION_CALL needs CALL_PHONE granted. Without it the user is sent to the settings
     * dialog instead of a runtime permission request.
     */
    private void startCall() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + restaurantPhoneNumber));
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            getContext().startActivity(callIntent);
        } else {
            PermissionsUtil.getUtil().showSettingsDialog(getContext(), Manifest.permission.CALL_PHONE);
        }
    }

    /**
     * Re-checks the network each time the window's visibility changes, for example when the screen
     * returns to the foreground, so the online or offline layout stays current.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateViewDetails();
    }

    /**
     * Offered after login when the preferred restaurant differs from the current one. Yes adopts
     * the new id, clears IS_AFTER_LOGIN, records the location-tracking analytics and fetches the
     * new details. No also clears the flag, restores the current id, calls onClickNoButton and
     * refetches the current restaurant's details.
     */
    public void showDialogPreferredLocation(final String newRestaurantId, final String currentRestaurantId) {
        // The dialog is created each time with the preferred-location title and message, and the
        // listeners below are set on it.
        dialog = new CommonPopupDialog(mContext);
        dialog.createDialog(mContext.getResources().getString(R.string.dialog_preferred_title),
                mContext.getResources().getString(R.string.dialog_preferred_message),
                mContext.getResources().getString(R.string.button_text_yes),
                mContext.getResources().getString(R.string.button_text_no),
                false);
        dialog.setOnPositiveButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                restaurantId = newRestaurantId;
                PreferenceManager.IS_AFTER_LOGIN.setBooleanValue(mContext, false);
                CommonUtils.setLatLongForLocationTracking(mContext, "Footer");
                getRestaurantDetails(newRestaurantId);
                dialog.dismiss();
            }
        });
        dialog.setOnNegativeButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.IS_AFTER_LOGIN.setBooleanValue(mContext, false);
                dialog.dismiss();
                restaurantId = currentRestaurantId;
                if (mChangeLocationListener != null) {
                    mChangeLocationListener.onClickNoButton();
                }
                getRestaurantDetails(currentRestaurantId);
            }
        });
        dialog.show();
    }

    /**
     * Offers a nearby restaurant found by checkLocationCallback. Both buttons set
     * CLOSER_LOCATION_SHOWN, so the offer is not repeated. Yes also sets isChangeCurrentLocation,
     * adopts the new id and fetches its details.
     */
    public void showDialogCurrentLocation(final String newRestaurantId) {
        // The dialog is created each time with the current-location title and message, and the
        // listeners below are set on it.
        dialog = new CommonPopupDialog(mContext);
        dialog.createDialog(getResources().getString(R.string.dialog_current_location_title),
                getResources().getString(R.string.dialog_current_location_message),
                "YES", "NO",
                true);
        dialog.setOnPositiveButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isChangeCurrentLocation = true;
                PreferenceManager.CLOSER_LOCATION_SHOWN.setBooleanValue(mContext, true);
                restaurantId = newRestaurantId;
                getRestaurantDetails(newRestaurantId);
                dialog.dismiss();
            }
        });
        dialog.setOnNegativeButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isChangeCurrentLocation = false;
                PreferenceManager.CLOSER_LOCATION_SHOWN.setBooleanValue(mContext, true);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Uses the first search result that is not coming soon and whose number is not "3200", then
     * stops the loop. For example, if result 0 is coming soon and result 1 is 40 away with a
     * different id, the dialog is offered for result 1. A result at distance 100 or less with a
     * different id opens the closer-location dialog unless it was already shown. With no current
     * id the result is adopted without asking. onChangeLocation fires for the chosen result in
     * every case. Failures are ignored.
     */
    ServiceCallBack.ServiceListener checkLocationCallback = new ServiceCallBack.ServiceListener() {

        @Override
        public void onSuccess(Object object) {
            RestaurantFinderResult searchLocationResult = CommonUtils.convertResponseStringToJsonClass(getContext(), object.toString(), RestaurantFinderResult.class);
            List<SearchResultRestaurant> searchLocationList = null;
            if (searchLocationResult != null) {
                searchLocationList = searchLocationResult.getRestaurants();
            }
            if (searchLocationList != null && !searchLocationList.isEmpty()) {
                for (int x = 0; x < searchLocationList.size(); x++) {
                    String restaurantNumber = searchLocationResult.getRestaurants().get(x).getRestaurantNumber();
                    if (!searchLocationResult.getRestaurants().get(x).isComingSoon() && !"3200".equalsIgnoreCase(restaurantNumber)) {
                        Double distance = searchLocationList.get(x).getDistance();
                        String restaurantNewId = searchLocationList.get(x).getId();
                        String currentRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getContext());
                        if (distance <= 100 && currentRestaurantId != null && !restaurantNewId.equalsIgnoreCase(currentRestaurantId) && !PreferenceManager.CLOSER_LOCATION_SHOWN.getBooleanValue(mContext)) {
                            showDialogCurrentLocation(restaurantNewId);
                        } else if (currentRestaurantId == null) {
                            restaurantId = restaurantNewId;
                            getRestaurantDetails(restaurantNewId);
                        }
                        if (mChangeLocationListener != null) {
                            mChangeLocationListener.onChangeLocation();
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onFailure(String error) {

        }
    };

    /**
     * Re-renders from preferences first, so the footer is up to date even when no search follows.
     * Then, if a location provider is on and a location is known, it reverse geocodes the country.
     * It searches nearby restaurants unless a country other than US or CA is found. The same
     * null-country rule as in init applies: a failed or empty lookup still searches, while a
     * result such as "MX" skips it.
     */
    public void checkLocationAfterMinimize() {
        try {
            refreshFooterData();
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }
        if (isGPSEnabled()) {
            Location currentLocation = GPSUtils.getInstance(getContext()).getCurrentLocation();
            if (currentLocation != null) {
                try {
                    String country = null;
                    try {
                        List<Address> addresses = gcd.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
                        if (addresses.size() > 0) {
                            System.out.println(addresses.get(0).getLocality());
                            country = addresses.get(0).getCountryCode();
                        }
                    } catch (IOException e) {
                        LOG.e("checkLocationAfterMinimize", e.toString());
                    }
                    if (country == null || country.equalsIgnoreCase("us") || country.equalsIgnoreCase("ca")) {
                        LocationService.getInstance().searchRestaurantByLatLong(getContext(), "" + currentLocation.getLatitude(), "" + currentLocation.getLongitude(), 0, 5, checkLocationCallback);
                    }
                } catch (Exception e) {
                    Log.e("ERROR", "an exception was thrown", e);
                }
            }
        }
    }

    /**
     * Does nothing while isChangeCurrentLocation is set. With current "A", preferred "B" and
     * IS_AFTER_LOGIN true, the user is asked to choose. With IS_AFTER_LOGIN false the same ids
     * fall to the last branch and the footer only re-renders. When only a preferred id exists, or
     * both ids match, the preferred restaurant is adopted and its details and the user's
     * reservations are fetched.
     */
    public void checkPreferredRestaurant() throws ParseException {
        String currentRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(mContext);
        String preferredRestaurantId = PreferenceManager.PREFERED_RESTAURANT_ID.getStringValue(mContext);
        boolean isAfterLogin = PreferenceManager.IS_AFTER_LOGIN.getBooleanValue(mContext);
        if (!isChangeCurrentLocation) {
            if (currentRestaurantId != null && preferredRestaurantId != null && !preferredRestaurantId.equalsIgnoreCase(currentRestaurantId) && isAfterLogin) {
                showDialogPreferredLocation(preferredRestaurantId, currentRestaurantId);
            } else if (preferredRestaurantId != null && (currentRestaurantId == null || currentRestaurantId.equalsIgnoreCase(preferredRestaurantId))) {
                PreferenceManager.IS_AFTER_LOGIN.setBooleanValue(mContext, false);
                restaurantId = preferredRestaurantId;
                getRestaurantDetails(preferredRestaurantId);
                checkReservation();
            } else {
                refreshFooterData();
            }
        }
    }

    /**
     * Clears the old weak reference before the swap. Passing null leaves no listener registered.
     */
    public void setOnFooterClickListener(final OnFooterListener listener) {
        if (mOnFooterListenerRef != null) {
            mOnFooterListenerRef.clear();
            mOnFooterListenerRef = null;
        }

        if (listener != null) {
            mOnFooterListenerRef = new WeakReference<>(listener);
        }
    }

    /**
     * Binds the inflated children and registers this view as their click handler, then picks the
     * first restaurant. With no stored id and a location provider on, it searches near the device.
     * With a stored id, it fetches that restaurant's details. Otherwise it renders the empty state
     * from preferences. If a provider is on but no location is known, no search starts.
     */
    private void init(final Context context, final AttributeSet attrs) throws ParseException {
        if (TextUtils.isEmpty(getContentDescription())) {
            LOG.e(TAG, "FooterView has no content description. So, it will not be usable in accessibility mode.");
        }
        mContext = context;
        // Inflated with attachToRoot true, so the layout becomes this footer's child and the
        // lookups below search it.
        final View contentView = LayoutInflater.from(context).inflate(R.layout.footer_view, this, true);
        mTopLayoutView = (LinearLayout) contentView.findViewById(R.id.footer_topLayout);
        mIconText = (TextView) contentView.findViewById(R.id.footer_expand_text_view);
        mSeparator = contentView.findViewById(R.id.footer_separator);
        mCallContent = (RelativeLayout) contentView.findViewById(R.id.footer_expand_call_content);
        mCallContent.setOnClickListener(this);
        mCallText = (TextView) contentView.findViewById(R.id.footer_expand_text_viewTwo);
        mReservationContent = (RelativeLayout) contentView.findViewById(R.id.footer_expand_image_content);
        mReservationContent.setOnClickListener(this);
        mfooterTopLeftLayout = (RelativeLayout) contentView.findViewById(R.id.footer_topLeftLayout);
        mfooterTopLeftLayout.setOnClickListener(this);
        mIconImage = (ImageView) contentView.findViewById(R.id.footer_expand_image);
        mExpandFooterView = (RelativeLayout) contentView.findViewById(R.id.footerView);
        mExpandFooterView.setOnClickListener(this);
        mRestaurantName = (TextView) contentView.findViewById(R.id.footer_restaurant_name);
        mRestaurantLocation = (TextView) contentView.findViewById(R.id.footer_restaurant_address);
        mLocationRestaurant = (LinearLayout) contentView.findViewById(R.id.footer_location_restaurant);
        mRestaurantStatusLayout = (LinearLayout) contentView.findViewById(R.id.footer_restaurant_status);
        mChangeLocationView = (TextView) contentView.findViewById(R.id.footer_change_location);
        mChangeLocationView.setOnClickListener(this);
        mJoinWaitListView = (TextView) contentView.findViewById(R.id.footer_join_waitlist);
        mJoinWaitListView.setOnClickListener(this);
        mMoreDetails = (TextView) contentView.findViewById(R.id.footer_more_details);
        mMoreDetails.setOnClickListener(this);
        mGetDirectionView = (TextView) contentView.findViewById(R.id.footer_get_directions);
        mGetDirectionView.setOnClickListener(this);
        mOfflineLocationStatusView = (TextView) contentView.findViewById(R.id.footer_location_status);
        mOfflineLocationStatusView.setOnClickListener(this);
        mRestaurantStatus = (TextView) contentView.findViewById(R.id.footer_restaurant_timings);
        mViewOrderView = (TextView) contentView.findViewById(R.id.footer_view_orders);
        mViewOrderView.setOnClickListener(this);

        // Must exist before the reverse lookup below and before any later
        // checkLocationAfterMinimize call.
        gcd = new Geocoder(mContext, Locale.getDefault());
        String currentRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getContext());

        if (isGPSEnabled() && currentRestaurantId == null) {
            Location currentLocation = GPSUtils.getInstance(getContext()).getCurrentLocation();
            if (currentLocation != null) {
                String country = null;
                try {
                    List<Address> addresses = gcd.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
                    if (addresses.size() > 0) {
                        country = addresses.get(0).getCountryCode();
                    }
                } catch (IOException e) {
                    LOG.e("gcd.getFromLocation", e.toString());
                }
                // A null country, from a failed or empty lookup, still searches. Only a country
                // code other than US or CA skips the search.
                if (country == null || country.equalsIgnoreCase("us") || country.equalsIgnoreCase("ca")) {
                    // A null state makes parseLocationLatLongResultResponse take the first result
                    // rather than match by state.
                    searchRestaurantLocationByLatLong("" + currentLocation.getLatitude(), "" + currentLocation.getLongitude(), null);
                }
            }
        } else if (currentRestaurantId != null) {
            getRestaurantDetails(currentRestaurantId);
        } else {
            refreshFooterData();
        }
    }

    /**
     * Passes the state through to the result parser. Service failures are ignored, and exceptions
     * thrown while issuing the request are only logged.
     */
    private void searchRestaurantLocationByLatLong(String latitude, String longitude, final String state) {
        try {
            LocationService.getInstance().searchRestaurantByLatLong(mContext, latitude, longitude, 0, 5, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object object) {
                    parseLocationLatLongResultResponse(object.toString(), state);
                }

                @Override
                public void onFailure(String error) {
                }
            });
        } catch (Exception e) {
            Log.e("ERROR", "an exception was thrown", e);
        }
    }

    /**
     * With no state, takes the first restaurant returned. With a state, takes the first one whose
     * address state matches ignoring case, so "ny" matches "NY". An empty or unparsable result
     * changes nothing. The chosen id is stored in restaurantId before its details are fetched.
     */
    public void parseLocationLatLongResultResponse(String responseBodyString, String state) {
        RestaurantFinderResult searchLocationResult = CommonUtils.convertResponseStringToJsonClass(mContext, responseBodyString, RestaurantFinderResult.class);
        List<SearchResultRestaurant> searchLocationList = null;
        if (searchLocationResult != null) {
            searchLocationList = searchLocationResult.getRestaurants();
        }
        if (state == null) {
            if (searchLocationList != null && !searchLocationList.isEmpty()) {
                restaurantId = searchLocationList.get(0).getId();
                getRestaurantDetails(restaurantId);
            }
        } else {
            if (searchLocationList != null && !searchLocationList.isEmpty()) {
                for (int x = 0; x < searchLocationList.size(); x++) {
                    String stateValue = searchLocationList.get(x).getAddress().getState();
                    if (stateValue.equalsIgnoreCase(state)) {
                        restaurantId = searchLocationList.get(x).getId();
                        getRestaurantDetails(restaurantId);
                        break;
                    }
                }
            }
        }
    }

    /**
     * On success, writes the raw detail JSON, its id, the have-restaurant flag and the name to
     * preferences before refreshFooterData. That method renders from exactly these preferences, so
     * the order matters. onClickYesButton and onGetUpdateLocation are then notified. Failures are
     * ignored.
     */
    private void getRestaurantDetails(final String id) {
        try {
            LocationService.getInstance()
                    .getRestaurantDetails(getContext(), id, false, new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object object) {
                            PreferenceManager.RESTAURANT_PREFERED.setStringValue(getContext(), object.toString());
                            PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(getContext(), id);
                            PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getContext(), true);
                            RestaurantDetail myRestaurantData = CommonUtils.convertResponseStringToJsonClass(mContext, object.toString(), RestaurantDetail.class);
                            PreferenceManager.CURRENT_RESTAURANT_NAME.setStringValue(getContext(), myRestaurantData.getName());
                            try {
                                refreshFooterData();
                                if (mChangeLocationListener != null) {
                                    mChangeLocationListener.onClickYesButton();
                                }
                                if (onGetUpdateLocation != null) {
                                    onGetUpdateLocation.onGetUpdateLocation();
                                }
                            } catch (ParseException e) {
                                Log.e("ERROR", "a parse exception was thrown", e);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                        }
                    });
        } catch (Exception e) {
            Log.e("ERROR", "an exception was thrown", e);
        }
    }

    /**
     * Re-reads state from preferences. With no id from either source and no restaurant flag, it
     * shows the empty state with the find-location description. Otherwise it parses the stored
     * detail JSON. On success it syncs CURRENT_RESTAURANT_ID to the parsed id and renders. On
     * failure it shows the empty state with the reserve-table description.
     */
    public void refreshFooterData() throws ParseException {
        haveRestaurant = PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(getContext());
        String storedRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getContext());
        reservationProfile = PreferenceManager.RESERVATION_PROFILE.getStringValue(mContext);
        storedRestaurantId = storedRestaurantId == null ? null : storedRestaurantId;
        // An id already held by the view takes precedence over the stored current id.
        storedRestaurantId = restaurantId == null ? storedRestaurantId : restaurantId;
        restaurantId = storedRestaurantId;
        if (storedRestaurantId == null && !haveRestaurant) {
            updateViewDetails();
            mReservationContent.setContentDescription(getResources().getString(R.string.talk_find_location));
        } else {
            // The flag is set even when no detail JSON is stored, so later taps use the restaurant
            // paths.
            PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(mContext, true);
            String jsonRestaurantPrefered = PreferenceManager.RESTAURANT_PREFERED.getStringValue(getContext());
            RestaurantDetail mRestaurantData = CommonUtils.convertResponseStringToJsonClass(mContext, jsonRestaurantPrefered, RestaurantDetail.class);
            if (mRestaurantData != null) {
                restaurantId = mRestaurantData.getId();
                PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(mContext, restaurantId);
                mappingResponse(mRestaurantData);
            } else {
                updateViewDetails();
                mReservationContent.setContentDescription(getResources().getString(R.string.talk_reserve_table));
            }
        }
    }

    /**
     * Caches the details, fills the name, address and accessibility text, and chooses Call or
     * Closed from today's hours. It then writes the hours line, applies the closed-all-day
     * override and updates the reservation label. Any exception, such as a missing address or an
     * unparsable time, skips the rest and resets the reservation label through
     * updateReservationStatus(null, null).
     */
    public void mappingResponse(RestaurantDetail restaurantResponse) throws ParseException {
        String strDateWithoutDay = null;
        try {
            restaurantData = restaurantResponse;
            mRestaurantName.setTextSize(10);
            restaurantName = restaurantResponse.getName();
            mRestaurantName.setText(getResources().getText(R.string.restaurant_name) + " " + restaurantResponse.getName());
            mRestaurantLocation.setTextSize(10);
            mRestaurantLocation.setText(restaurantResponse.getAddress().getLineOne() + "\n" + restaurantResponse.getAddress().getCity() + ", " + restaurantResponse.getAddress().getState() + " " + restaurantResponse.getAddress().getZipCode());
            String[] getZipCode = restaurantResponse.getAddress().getZipCode().split("");
            for (int i = 0; i <= getZipCode.length - 1; i++) {
                strDateWithoutDay = WordUtils.capitalize(getZipCode[i]) + " ";
            }
            mfooterTopLeftLayout.setContentDescription("The Capital Grille"
                    + restaurantResponse.getName() + ", " + mRestaurantLocation.getText() + ", "
                    + String.format(mContext.getResources().getString(R.string.talk_restaurant_details), restaurantResponse.getName()));

            mRestaurantStatusLayout.setVisibility(View.VISIBLE);
            Boolean isInternetTime = PreferenceManager.INTERNET_TIME.getBooleanValue(mContext);
            // The current time comes from DateUtils and depends on the stored INTERNET_TIME flag.
            // Day, hour and minute below are read from this calendar.
            Calendar c = DateUtils.getCurrentInternetTime(mContext, restaurantResponse, isInternetTime);
            List<WorkHour> workHours = WeeklyHoursUtil.getInstance().getWeeklyHours(restaurantResponse.getWeeklyHours());
            int currentDay = c.get(Calendar.DAY_OF_WEEK);
            int currentHour = c.get(Calendar.HOUR_OF_DAY);
            int currentMin = c.get(Calendar.MINUTE);
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so index 0 is taken
            // on Sunday and 6 on Saturday. The list needs an entry at each of these indexes.
            openTime = workHours.get(currentDay - 1).getOpen();
            closeTime = workHours.get(currentDay - 1).getClose();
            inputFormat = new SimpleDateFormatterUS("HH:mm:ss");
            outputFormat = new SimpleDateFormatterUS("hh:mmaa");
            restaurantPhoneNumber = restaurantResponse.getPhoneNumber();
            SimpleDateFormatterUS openFormat = new SimpleDateFormatterUS("HH");
            SimpleDateFormatterUS openFormatMin = new SimpleDateFormatterUS("mm");
            String openTimeHrs = openFormat.format(inputFormat.parse(openTime));
            String openTimeMin = openFormatMin.format(inputFormat.parse(openTime));
            String closeTimeHrs = openFormat.format(inputFormat.parse(closeTime));
            // Minutes since the opening hour: at 12:05 with opening hour 11, the value is 5 + 60 =
            // 65.
            int currentHrsChecking = currentHour - Integer.parseInt(openTimeHrs);
            int currentMinChecking = currentMin + (currentHrsChecking * 60);
            // With open 11:30:00 and close 22:00:00: at 11:15 the check 30 <= 15 fails and Closed
            // is shown; at 12:05, 30 <= 65 passes and Call is shown. The close hour is exclusive,
            // so 21:59 shows Call and 22:00 shows Closed.
            if (Integer.parseInt(openTimeHrs) <= currentHour && Integer.parseInt(closeTimeHrs) > currentHour && Integer.parseInt(openTimeMin) <= currentMinChecking) {
                mCallText.setText(getResources().getText(R.string.call));
                mCallContent.setContentDescription(String.format(getResources().getString(R.string.talk_call_restaurant), restaurantName));
            } else {
                mCallText.setText(getResources().getText(R.string.closed));
                mCallContent.setContentDescription(getResources().getString(R.string.talk_close_restaurant));
            }
            // hh:mmaa turns 11:30:00 and 22:00:00 into "11:30AM - 10:00PM".
            strDateWithoutDay = outputFormat.format(inputFormat.parse(openTime)) + " - " + outputFormat.format(inputFormat.parse(closeTime));
            mRestaurantStatus.setText(getResources().getText(R.string.open_time) + " " + strDateWithoutDay);
            mIconImage.setImageResource(R.drawable.ic_reservation_light);
            mSeparator.setVisibility(View.VISIBLE);
            mCallContent.setVisibility(View.VISIBLE);
            // Runs after the Call or Closed choice, so an all-day closure wins over it.
            overrideWithHolidayData(openTime, closeTime);
            updateReservationStatus(restaurantData, c);
            updateViewDetails();
        } catch (Exception e) {
            Log.e("ERROR", "an exception was thrown", e);
            updateReservationStatus(null, null);
            updateViewDetails();
        }
    }

    /**
     * A logged-in user with an upcoming reservation gets the footer_view_reserve_a_table label.
     * Everyone else gets the footer_reserve_a_table label and the reserve-table description. Null
     * arguments, as on the mappingResponse error path, always give the second case.
     */
    private void updateReservationStatus(RestaurantDetail res, Calendar calendar) {
        Boolean login = PreferenceManager.LOGIN.getBooleanValue(mContext);
        if (checkReservation(res, calendar) && login) {
            mIconText.setText(getResources().getText(R.string.footer_view_reserve_a_table));
        } else {
            mIconText.setText(getResources().getText(R.string.footer_reserve_a_table));
            mReservationContent.setContentDescription(getResources().getString(R.string.talk_reserve_table));
        }
    }

    /**
     * Parses the reserved date, a space and the reserved time, in the reverse order to
     * filterReservationsData. The restaurant's time zone is used when known, otherwise the
     * format's default zone. Returns true at the first reservation that is not cancelled and
     * starts after the calendar time. Entries that fail to parse, or a null calendar, count as not
     * upcoming.
     */
    private boolean checkReservation(RestaurantDetail res, Calendar calendar) {
        boolean value = false;
        ReservationProfileModel data = CommonUtils.convertResponseStringToJsonClass(mContext, reservationProfile, ReservationProfileModel.class);
        SimpleDateFormatterUS sdf = new SimpleDateFormatterUS("yyyy-MM-dd HH:mm:ss");
        if (data != null && data.getReservations() != null) {
            for (int i = 0; i < data.getReservations().size(); i++) {
                Date reservationsDate = null;
                try {
                    String mResTime = data.getReservations().get(i).getDateReserved() + " " + data.getReservations().get(i).getTimeReserved();
                    if (res != null && res.getTimeZoneInUTC() != null)
                        sdf.setTimeZone(TimeZone.getTimeZone(res.getTimeZoneInUTC()));
                    reservationsDate = sdf.parse(mResTime);
                } catch (ParseException e) {
                    Log.e("ERROR", "a parse exception was thrown", e);
                }
                if (!data.getReservations().get(i).getStatus().equalsIgnoreCase("CANCELLED") &&
                        reservationsDate != null && calendar != null && calendar.getTime().getTime() < reservationsDate.getTime()) {
                    value = true;
                    break;
                }

            }
        }
        return value;
    }

    /**
     * Only collapses the panel. Showing it is done in footerViewButtonClicked.
     */
    private void toggleLocationView() {
        if (mLocationRestaurant.getVisibility() == View.VISIBLE) mLocationRestaurant.setVisibility(View.GONE);
    }

    /**
     * True when either the GPS or the network location provider is enabled, so a network fix alone
     * counts.
     */
    private boolean isGPSEnabled() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Notifies whoever is listening that a {@link FooterEvent}
     * was triggered.
     *
     * @param footerEvent The {@link FooterEvent} that happened.
     */
    private void sendClickEventToListener(final FooterEvent footerEvent) {
        if (mOnFooterListenerRef != null) {
            mOnFooterListenerRef.get().onFooterClick(footerEvent);
        }
    }

    /**
     * Shows the top layout when the network is available, the offline status view otherwise.
     */
    private void updateViewDetails() {
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getContext())) {
            mOfflineLocationStatusView.setVisibility(View.GONE);
            mTopLayoutView.setVisibility(View.VISIBLE);
        } else {
            mTopLayoutView.setVisibility(View.GONE);
            mOfflineLocationStatusView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens LocationActivity with no extras, unlike openRestaurantDetails, which passes the
     * current restaurant.
     */
    private void changeLocation() {
        Intent locationIntent = new Intent(getContext(), LocationActivity.class);
        getContext().startActivity(locationIntent);
    }

    /**
     * LocationActivity reads the id, the name (empty when unknown) and a locationnumber of "1"
     * from a Bundle stored under the "RestaurantDetail" extra.
     */
    private void openRestaurantDetails() {
        String restaurantName = (restaurantData != null && restaurantData.getName() != null) ? restaurantData.getName() : "";
        Intent locationIntent = new Intent(getContext(), LocationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("restaurant_id", restaurantId);
        bundle.putString("restaurant_name", restaurantName);
        bundle.putString("locationnumber", String.valueOf(1));
        locationIntent.putExtra("RestaurantDetail", bundle);
        getContext().startActivity(locationIntent);
    }

    /**
     * Builds a geo URI such as geo:0,0?q=40.1,-75.2(Name) from the cached coordinates and name.
     * setPackage limits the intent to the one maps app package named below.
     */
    public void openDirection() {
        if (getContext() == null) return;
        String restaurantName = (restaurantData != null && restaurantData.getName() != null) ? restaurantData.getName() : "";
        if (getContext() == null) return;
        Toast.makeText(getContext(), "Opening Maps Application", Toast.LENGTH_SHORT).show();
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + restaurantData.getLatitude() + ","
                + restaurantData.getLongitude() + "(" + restaurantName + ")");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        getContext().startActivity(mapIntent);
    }

    private void showViewOrder() {
    }

    /**
     * Listener for the click events of the {@link FooterView}.
     */
    public interface OnFooterListener {

        /**
         * This triggers whenever an action of the {@link FooterView} is clicked.
         *
         * @param footerEvent The event that was clicked.
         */
        void onFooterClick(FooterEvent footerEvent);
    }

    /**
     * An interface for listening to the offline menu and the location search requests
     * of the {@link FooterView}.
     */
    public interface FooterClickedListener {
        /**
         * This triggers whenever the user clicks the footer while the network is unavailable,
         * or clicks the offline location status.
         */
        void onShowOfflineMenu();

        /**
         * This triggers whenever the user clicks the footer and no restaurant is selected.
         */
        void onShowSearchLocation();
    }

    /**
     * A single change-location listener. It is notified after details load, when the user declines
     * the preferred-location dialog and when a nearby search picks a restaurant.
     */
    private OnChangeLocationListener mChangeLocationListener;

    public void setOnChangeLocationListener(OnChangeLocationListener listener) {
        mChangeLocationListener = listener;
    }

    /**
     * Notified by getRestaurantDetails after the new details are stored and rendered, right after
     * onClickYesButton.
     */
    private OnGetNewPreferredLocation onGetUpdateLocation;

    public void setOnGetNewPreferredLocation(OnGetNewPreferredLocation listener) {
        onGetUpdateLocation = listener;
    }

    public interface OnChangeLocationListener {
        /**
         * This method will be called whenever the restaurant details were loaded and the footer was refreshed.
         */
        void onClickYesButton();

        /**
         * This method will be called whenever the user clicks no on the preferred location dialog.
         */
        void onClickNoButton();

        /**
         * This method will be called whenever the location search found an available nearby restaurant.
         */
        void onChangeLocation();
    }

    /**
     * Called after a newly fetched restaurant has been saved to preferences and shown in the
     * footer.
     */
    public interface OnGetNewPreferredLocation {
        void onGetUpdateLocation();
    }

    /**
     * The click events reported to the {@link OnFooterListener}.
     */
    public enum FooterEvent {
        CHANGE_LOCATION,
        JOIN_WAIT_LIST,
        VIEW_ORDER,
        CALL,
        RESERVATIONS
    }

    /**
     * Today's opening and closing times as HH:mm:ss strings, and the input and output formats, all
     * set by mappingResponse.
     */
    private String openTime;
    private String closeTime;
    private SimpleDateFormat inputFormat;
    private SimpleDateFormat outputFormat;

    /**
     * Equal opening and closing strings, such as 00:00:00 for both, mean closed all day. The
     * status then reads "Closed Today", the text isClosedToday looks for.
     */
    public void overrideWithHolidayData(String openTime, String closeTime) {

        if (openTime.equalsIgnoreCase(closeTime)) {
            mRestaurantStatus.setText("Closed Today");
            mCallText.setText(getResources().getText(R.string.closed));
            mCallContent.setContentDescription(getResources().getString(R.string.talk_close_restaurant));
        }
    }

    /**
     * For a logged-in user, searches reservations by the stored profile's email. On success it
     * applies the same triple-quote replacement as goToReservationsPage, saves the result as
     * RESERVATION_PROFILE and re-renders, so the footer label reflects upcoming reservations. The
     * callback skips all of this if a context is gone. Failures are ignored.
     */
    public void checkReservation() {
        Boolean login = PreferenceManager.LOGIN.getBooleanValue(mContext);
        if (login) {
            try {
                UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(mContext), UserProfileModel.class);
                String guestEmail = userProfileModel != null ? userProfileModel.getUserInfo().getEmail() : null;
                ReservationService.getInstance().searchReservation(mContext, guestEmail, new ServiceCallBack.ServiceListener() {
                    @Override
                    public void onSuccess(Object object) {
                        if (!(getContext() == null || mContext == null)) {
                            String json = object.toString().replace("\"\"\"", "\"'\"");
                            PreferenceManager.RESERVATION_PROFILE.setStringValue(mContext, json);
                            try {
                                refreshFooterData();
                            } catch (Exception e) {
                                LOG.e("checkReservation", e.toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                });
            } catch (Exception e) {
                Log.e("ERROR", "a base exception was thrown", e);
            }
        }
    }

    /**
     * True only after overrideWithHolidayData has run for an all-day closure. Outside opening
     * hours on a normal day the status line still shows the hours, so this returns false.
     */
    public boolean isClosedToday() {
        return null != mRestaurantStatus && "Closed Today".equalsIgnoreCase(mRestaurantStatus.getText().toString());
    }
}

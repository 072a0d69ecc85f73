/*
 * Builds the home screen: a grid of tiles from HomeScreenAdapter sized to the space left under the
 * promo area, a promo carousel web view fed from cached or freshly fetched HTML with an hourly
 * check for refreshes, and a local notification banner. Its largest flow is the quick dine or
 * lunch reservation. A tile tap checks login, loads the preferred restaurant, checks the meal's
 * service window, then queries availability, working through a queue of configured default times
 * until one fits or none remain, and opens ReservationDialog with a status code. Confirming posts
 * the booking, reloads the user's reservations, adds the phone number and shows a confirmation
 * dialog with edit, share, cancel, call and directions actions. Steps share state through fields
 * such as mCalendar, restaurantDetail, availableDefaultTimeList, lunchButtonTapped and
 * reservationItemModel, and through PreferenceManager keys. Login and location pickers report back
 * through onActivityResult with request codes 200, 300 and 400.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.dialog.ReservationConfirmationDialog;
import com.talrino.mobile.thecapitalgrille.dialog.ReservationDialog;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.MessageService;
import com.talrino.mobile.thecapitalgrille.network.service.PaymentService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.network.service.ReservationService;
import com.talrino.mobile.thecapitalgrille.network.service.SpecialNewsService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.LocationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MobilePayActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.ReservationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.ReservationRescueActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalOnboardingActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineListActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.HomeScreenAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.HomeScreenItem;
import com.talrino.mobile.thecapitalgrille.ui.model.CheckReservationModel;
import com.talrino.mobile.thecapitalgrille.ui.model.TalrinoParserUrlWebView;
import com.talrino.mobile.thecapitalgrille.ui.model.EventInfo;
import com.talrino.mobile.thecapitalgrille.ui.model.LocationIdModel;
import com.talrino.mobile.thecapitalgrille.ui.model.MessageListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.MessageModel;
import com.talrino.mobile.thecapitalgrille.ui.model.MobilePayOrder;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationAdapterListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationAvailableSlotModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationInfoModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationNotificationModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationPayloadModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationResponseModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomDialog;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CardAcknowledgementUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.DateUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.talrino.mobile.thecapitalgrille.util.ReservationUtils;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.callback.ServiceCallBack.ServiceListener;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.GuestInfoModel;
import com.dorvavio.droid.talrino.ui.model.PhoneModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.WorkHour;
import com.dorvavio.droid.talrino.ui.view.CarouselCustomWebView;
import com.dorvavio.droid.talrino.ui.view.CustomWebView;
import com.dorvavio.droid.talrino.ui.view.FixedAspectRatioFrameLayout;
import com.dorvavio.droid.talrino.util.RestaurantHourUtil;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen listing the menu and some of the promotions
 */
public class HomeScreenFragment extends CustomFragment implements CustomWebView.OnCustomWebView, View.OnClickListener
        , HomeScreenAdapter.DineAndLunchListener, ReservationDialog.OnDialogListener,
        HomeScreenAdapter.OnItemClickListener {

    /**
     * Intent extra asking to open the login screen.
     */

    public static final String OPEN_LOGIN_SCREEN = "openLoginScreen";
    /**
     * Define the static Number of Grid and Full Content
     */
    public static final int GRID_CONTENT = 1;
    public static final int FULL_CONTENT_OPTION = 2;

    private static final String EVENTS = "Events";
    private static final String TRUE = "true";
    private static final String ANNOUNCEMENT_DATE = "ANNOUNCEMENT_DATE";
    private static final String FROM_LOCAL_NOTIFICATION = "FROM_LOCAL_NOTIFICATION";
    /**
     * Variable for dine and lunch service
     */
    private static final String RESERVATIONS = "Reservations";
    /**
     * Step used when rounding minutes up: setCalendarTime, setCalendarForMinTimePickerOption and
     * checkTimeToReserveForLunch pass it to CommonUtils.getRoundUpMinute.
     */
    private static final int FIFTEEN_MINUTE = 15;
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String ERROR_ALREADY_HAVE_RESERVATION = "DRI-617";
    private static final String ERROR_LOCATION_NOT_CONFIGURED = "DRI-623";
    private static final String RESERVATION_AT_THE_CAPITAL_GRILLE = "Reservation at Example Steakhouse";
    /**
     * Multiplied by MINUTES in isAvailableToReserve to give 60 * 1000 = 60000 ms, the one-minute
     * allowance added to a chosen time before it is compared with the current time.
     */
    private static final int SECOND_IN_MILLIS = 1000;
    /**
     * Pattern for the date sent with an availability check; requestCheckReservation appends ":00"
     * to its output, so 18:30 on the check day yields a value ending in T18:30:00.
     */
    private static final String DATE_FORMAT_FULL = "yyyy-MM-dd'T'HH:mm";
    private static final int MINUTES = 60;
    private static final String HYPHEN_SYMBOL = "-";
    private static final String CANCEL_DIALOG = "Cancel Dialog";
    //Index for Time data array
    private static final int INDEX_1 = 1;
    /**
     * INDEX_0 to INDEX_2 and INDEX_HOURS to INDEX_SECOND index the parts of a time split on
     * colons, as in "19:30:00" giving ["19", "30", "00"].
     */
    private static final int INDEX_0 = 0;
    private static final int INDEX_2 = 2;
    private static final int INDEX_HOURS = 0;
    private static final int INDEX_MINUTE = 1;
    private static final int INDEX_SECOND = 2;
    private static final String DATE_FORMAT_TIME = "HH:mm:ss";
    /**
     * DATE_FORMAT_WITH_DAY and DATE_FORMAT_AM_PM build the readable day and time in the
     * confirmation and cancel dialogs from values stored in DATE_FORMAT and DATE_FORMAT_24HOURS.
     */
    private static final String DATE_FORMAT_WITH_DAY = "EEEE, MMMM d, yyyy";
    private static final String DATE_FORMAT_24HOURS = "H:mm:ss";
    private static final String DATE_FORMAT_AM_PM = "h:mma";
    private static final int ONE_HOURS = 1;
    /**
     * Pattern of the full slot timestamps handled in mappingResponseCheckReservation and
     * getTimeInResponse.
     */
    private static final String DATE_FORMAT_FULL_DAY_WITH_T = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String REGULAR_EXPRESSION_COLON = ":";
    private static final int FORTY_FIVE_MINUTE_IN_SECOND = 2700;
    /**
     * Holds 45; isBeforeLunchUnavailableDefaultTime adds this many minutes to the configured
     * lunch-unavailable time before comparing.
     */
    private static final int FORTY_SIX_MINUTE = 45;
    private static final String RECEIVED = "Received";
    private static final String ERROR = "error";
    /**
     * Status codes passed to ReservationDialog: 1 when the offered slot equals the configured
     * default time for the meal, 2 when another slot is offered together with a list to choose
     * from.
     */
    private static final int AVAILABLE_SLOT_DEFAULT_TIME = 1;
    private static final int AVAILABLE_SLOT_DEFAULT_NOT_AVAILABLE = 2;
    private static final String WINE_LOCKER = "Wine Locker";
    /**
     * Flags for ReservationUtils.getTimeFormatted: true asks for the time-of-day text, false for
     * the date text, as checkTimeToReserveForLunch uses them side by side.
     */
    private static final boolean TIME_HOUR_FORMAT_STATUS = true;
    private static final boolean TIME_DAY_FORMAT_STATUS = false;
    private static final int LOSER = 2;
    private static final int DEFAULT_GUEST = 2;
    private static final String NOTIFICATION_ACTION_CANCEL = "cancel";
    private static final String NOTIFICATION_ACTION_ADD = "add";
    private static final String NOTIFICATION_TYPE = "email";

    private static final int ENROLL = 0;
    private static final int WINNER = 1;
    /**
     * Status codes 3 to 6 select the not-available variants of ReservationDialog, chosen by role
     * and meal: 3 for VIP users, 4 for others, 5 for the lunch case, 6 for a VIP best guest. They
     * share one int parameter with the slot codes 1 and 2.
     */
    private static final int BEST_GUEST_USER = 6;
    private static final int NOT_AVAILABLE_VIP_USER = 3;
    private static final int NOT_AVAILABLE_NOT_VIP_USER = 4;
    private static final int NOT_AVAILABLE_DEFAULT_LUNCH = 5;
    /**
     * Values that may be stored under TIME_SLOT; getTimeSlotFromSetting maps "1" to "5" onto the
     * five configured dine default times.
     */
    private static final String DEFAULT_DINE_TIME = "1";
    private static final String DEFAULT_DINE_TIME_2 = "2";
    private static final String DEFAULT_DINE_TIME_3 = "3";
    private static final String DEFAULT_DINE_TIME_4 = "4";
    private static final String DEFAULT_DINE_TIME_5 = "5";
    /**
     * Minute value that checkTimeToReserveForLunch leaves unrounded.
     */
    private static final int ZERO_VALUE = 0;
    /**
     * Extension stored on each phone number added after a confirmed reservation.
     */
    private static final String DEFAULT_EXTENSION = "1";
    /**
     * DialogConfirmation
     */
    private boolean isDialogConfirmationShouldOpen;
    /**
     * isDialogConfirmationShouldOpen above is set when openDialogConfirmation builds a dialog and
     * cleared when it is shown; if the card acknowledgement dialog blocks it, onResume shows it
     * later. This flag records whether the last check came from the time picker;
     * mappingResponseCheckReservation skips the today-lunch filter when it is true.
     */
    private boolean isUserShouldManuallySelectTime;

    /**
     * Host activity cached in onActivityCreated and set to null in setVariableToDefaultValue;
     * nearly every method reads it, so callbacks arriving after onDestroy see null.
     */
    private Context context;
    /**
     * Widget
     */

    private RecyclerView mHomeScreenItemList;
    /**
     * Recreated on every setAdapterMenuListInHomeScreen call and set to null in onDestroy.
     */
    private HomeScreenAdapter mAdapter;
    /**
     * Store Parser Url of promos carousel webview
     */
    private TalrinoParserUrlWebView parserUrlWebView = null;
    /**
     * Default image shown when there are no promos
     */
    private ImageView mDefaultImage;
    /**
     * Promos webview - bottom view
     */
    private CarouselCustomWebView promosWebView = null;
    /**
     * Thread to execute periodic getting promos
     */
    private ScheduledExecutorService promosScheduler = null;
    /**
     * Handler for promos
     */
    private Handler promosSchedulerHandler = null;
    /**
     * Promos web view layout
     */
    private LinearLayout promosWebViewContainer = null;
    /**
     * Promos data
     */
    private String promosData = null;
    /**
     * True while a periodic promos update is running
     */
    private boolean periodicUpdate = false;
    /**
     * Store reservation user data to local storage to use it again
     */
    private ReservationAdapterListModel reservationItemModel;
    /**
     * Profile of the logged-in user
     */
    private UserProfileModel userProfile;
    /**
     * Store the status of vip user
     */
    private boolean vipUserStatus = false;
    /**
     * Recomputed by validateUserRole; it matters only together with vipUserStatus, where it picks
     * BEST_GUEST_USER over NOT_AVAILABLE_VIP_USER.
     */
    private boolean isBestGuestUser = false;
    /**
     * Store the status of User key holder
     */
    private boolean keyHolderStatus = false;
    /**
     * Edit status
     */
    private boolean editStatus = false;
    /**
     * Guest count chosen in the reservation dialog, saved in checkTimeReservation just before
     * confirmReservation, and sent by getConfirmReservationPostBody.
     */
    private int selectedGuest;
    /**
     * isAppPayEnabled and isOrderToGoEnabled are computed in setAdapterMenuListInHomeScreen and
     * decide what the settle-check and wine vault tiles open in onItemClickListener.
     */
    private boolean isAppPayEnabled;
    private boolean isOrderToGoEnabled;

    /**
     * Set in onAttach; its footer view tells setAdapterMenuListInHomeScreen whether the restaurant
     * is closed today.
     */
    private MainActivity mActivity;
    /**
     * Store last retrieved check reservation model
     */
    private CheckReservationModel checkReservationData;
    /**
     * True after setCalendarTime used the rounded current time instead of a queued default;
     * setNavigationReservationByResponseStatus uses it to choose between a popup and the next
     * default time.
     */
    private boolean useCurrentTime = false;
    /**
     * Queue of configured default times (HH:mm:ss) for the tapped meal, reloaded at the start of a
     * current-time check; setCalendarTime consumes the head, so each failed attempt moves on to
     * the next entry until the queue is empty.
     */
    private ArrayList<String> availableDefaultTimeList;
    /**
     * Restaurant detail
     */
    private RestaurantDetail restaurantDetail;
    //Lower case am/pm symbols
    private DateFormatSymbols dfSymbols;
    /**
     * Restaurant-local working time shared by the whole availability flow; many methods set its
     * fields in place, so the value any step reads depends on the steps that ran before it.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * True for a lunch tap, false for dine; every later step uses it to choose "L" or "D", the
     * lunch or dine messages and the lunch-only rules.
     */
    private boolean lunchButtonTapped;
    /**
     * Replaced by a new dialog on each openDialogConfirmation call; null until the first one.
     */
    private ReservationDialog reservationDialog;
    private ReservationConfirmationDialog reservationConfirmationDialog;
    private String restaurantNumber;
    /**
     * True while the card acknowledgement dialog from checkCardAcknowledgement is up; cleared in
     * onPause so the next onResume checks again.
     */
    private boolean isCardMandateShowed;
    /**
     * The local notification view
     */
    private LinearLayout mLocalNotification;
    /**
     * The close local notification image view
     */
    private ImageView mCloseNotificationImage;
    /**
     * Loaded from IS_ALREADY_NOTIFY in onResume; the banner is shown only while it is false.
     */
    private boolean alreadyNotify = false;
    /**
     * Content of parent view
     */
    private LinearLayout mParentViewContent;
    /**
     * Its measured height is subtracted from the parent's to give the space left for the tile
     * grid.
     */
    private FixedAspectRatioFrameLayout fixedAspectRatioFrameLayout;
    /**
     * Copy of isUseTimePicker for the last availability request, read later by
     * setNavigationReservationByResponseStatus.
     */
    private boolean fromDialog = false;
    /**
     * True from onResume until setVariableToDefaultValue; the message callback ignores results
     * while it is false.
     */
    private boolean activityExist;
    /**
     * Cancel confirmation dialog from showCancelConfirmationDialog, kept as a field so its
     * listener can dismiss it.
     */
    private CustomDialog dialog;
    /**
     * dineTonight and lunchToday are exclusive flags set in setFlagLunchAndDineForAnalytic and
     * reported with the create and add reservation events.
     */
    private boolean dineTonight = false;
    private boolean lunchToday = false;

    /**
     * Saves the returned user profile after the phone number was added
     */

    ServiceListener phoneServiceCallback = new ServiceListener() {

        @Override
        public void onSuccess(Object result) {
            // Only a response that parses to a profile with user info replaces USER_PROFILE;
            // failures leave the stored profile as it was.
            UserProfileModel model = CommonUtils.convertJsonToClass(result.toString(), UserProfileModel.class);
            if (model != null && model.getUserInfo() != null) {
                PreferenceManager.USER_PROFILE.setStringValue(getActivity(), result.toString());
            }
        }

        @Override
        public void onFailure(String error) {
            //Nothing to do
        }
    };


    /**
     * Result of the payment details lookup started in requestPaymentDataMobilePay. An error
     * response carrying a message, or any failure, clears the stored payment data first; every
     * path then opens MobilePayActivity and hides the progress dialog.
     */
    ServiceListener paymentDetailsCallback = new ServiceListener() {
        @Override
        public void onSuccess(Object result) {
            if (CommonUtils.isResponseError(result.toString())) {
                ErrorModel errorModel = CommonUtils.convertJsonToClass(result.toString(), ErrorModel.class);
                if (errorModel != null && errorModel.getError() != null && CommonUtils.hasErrorMessage(result.toString())) {
                    CommonUtils.resetPaymentDataMobilePay(getActivity());
                }
            }
            goToMobilePay();
            progressDialog(false);
        }

        @Override
        public void onFailure(String error) {
            CommonUtils.resetPaymentDataMobilePay(getActivity());
            goToMobilePay();
            progressDialog(false);
        }
    };

    /**
     * Inflates the layout, wires the promo web view and the local notification banner, and
     * prepares the am/pm symbols and the default-time queue; nothing is loaded here, loading
     * starts in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mDefaultImage = view.findViewById(R.id.default_image_homescreen);
        mHomeScreenItemList = view.findViewById(R.id.list);
        promosWebView = view.findViewById(R.id.promos_carousel_webview_content);
        promosWebViewContainer = view.findViewById(R.id.promos_carousel_webview_container);
        fixedAspectRatioFrameLayout = view.findViewById(R.id.frame_layout_container);
        mParentViewContent = view.findViewById(R.id.home_parent_view);
        // The web view reports page events back to this fragment and starts without cached content
        // or drawing caches.
        promosWebView.setIsHandlingWithWebView(false);
        promosWebView.setOnWebViewListener(this);
        promosWebView.clearCache(true);
        promosWebView.setAlwaysDrawnWithCacheEnabled(false);
        promosWebView.setDrawingCacheEnabled(false);
        promosWebView.setWillNotCacheDrawing(true);
        mCloseNotificationImage = view.findViewById(R.id.closeNotification);
        mLocalNotification = view.findViewById(R.id.reservation_rescue_local_notification);
        // Closing the banner stores IS_ALREADY_NOTIFY so onResume does not show it again.
        mCloseNotificationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.IS_ALREADY_NOTIFY.setBooleanValue(getActivity(), true);
                mLocalNotification.setVisibility(View.GONE);
            }
        });
        // Tapping the banner opens the store listing and also marks the banner as seen.
        mLocalNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPlayStore();
                PreferenceManager.IS_ALREADY_NOTIFY.setBooleanValue(getActivity(), true);
                mLocalNotification.setVisibility(View.GONE);
            }
        });
        // Lower-case am/pm symbols, applied to the output formatter in getTimeInResponse.
        dfSymbols = new DateFormatSymbols(Locale.getDefault());
        dfSymbols.setAmPmStrings(new String[]{"am", "pm"});
        // Starts empty so the isEmpty checks in setCalendarTime and the error handlers work before
        // any default times are loaded.
        availableDefaultTimeList = new ArrayList<>();
        return view;
    }

    /**
     * Caches the activity as context; it is set before onResume, which reads it throughout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Resets the role flags, then reads the stored profile. Best-guest and VIP are set only when
     * the profile has at least one guest designation and passes isVipReservationsProfileRoles.
     * keyHolderStatus is computed in every case, even with a null profile.
     */
    private void validateUserRole() {
        isBestGuestUser = false;
        vipUserStatus = false;
        userProfile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(context), UserProfileModel.class);
        if (userProfile != null && userProfile.getUserInfo() != null
                && userProfile.getUserInfo().getGuestDesignations() != null && userProfile.getUserInfo().getGuestDesignations().size() != 0) {
            if (CommonUtils.isVipReservationsProfileRoles(userProfile, getActivity())) {
                isBestGuestUser = CommonUtils.isBestGuestUser(userProfile);
                vipUserStatus = CommonUtils.isVipUser(userProfile);
            }
        }
        keyHolderStatus = CommonUtils.isKeyHolder(userProfile);
    }


    /**
     * Each resume refreshes analytics, roles, tiles, promos and messages, handles a pending login
     * request, then reopens a deferred reservation dialog and the rating prompt.
     */
    @Override
    public void onResume() {
        super.onResume();
        setHomeScreenAnalytic();
        activityExist = true;
        // Read before validateUserRole so the card check below runs only when a profile string is
        // stored.
        String profileData = PreferenceManager.USER_PROFILE.getStringValue(context);
        validateUserRole();
        // Posted to the parent view so the tile grid is built after layout, when the measured
        // heights used for remainHeight are set.
        mParentViewContent.post(new Runnable() {
            @Override
            public void run() {
                setAdapterMenuListInHomeScreen();
            }
        });
        showPromos();
        setRequestGetMessage();
        checkExtrasInActivity();
        // A logged-out user must not keep an open reservation dialog.
        if (userProfile == null) {
            dismissReservationDialog();
        }
        if (profileData != null) {
            checkCardAcknowledgement();
        }
        alreadyNotify = PreferenceManager.IS_ALREADY_NOTIFY.getBooleanValue(context);
        if (!alreadyNotify) {
            mLocalNotification.setVisibility(View.VISIBLE);
        }
        // Shows the dialog that openDialogConfirmation built while the card acknowledgement dialog
        // was up; the flag is only set after the dialog exists, so reservationDialog is not null
        // here.
        if (isDialogConfirmationShouldOpen) {
            reservationDialog.show();
            isDialogConfirmationShouldOpen = false;
            TalrinoAnalyticUtils.setStateAnalytic(RESERVATIONS);
        }
        // Either flag triggers a single rating dialog, and both are cleared so it appears once.
        boolean isCreateAccountReservationRateApp = PreferenceManager.CREATE_ACCOUNT_SUCCESS_SHOW_RATE_APP.getBooleanValue(context);
        boolean reservationShowRateApp = PreferenceManager.RESERVATION_SHOW_RATE_APP.getBooleanValue(context);
        if (isCreateAccountReservationRateApp || reservationShowRateApp) {
            PreferenceManager.CREATE_ACCOUNT_SUCCESS_SHOW_RATE_APP.setBooleanValue(context, false);
            TalrinoAnalyticUtils.setTrackAction("Home Screen", "Play Store Rate Us");
            CommonUtils.showRattingAppDialog(context);
            PreferenceManager.RESERVATION_SHOW_RATE_APP.setBooleanValue(context, false);
        }
    }

    /**
     * An error has occurred and user is offline and the home screen fragment
     * will display default home screen
     */
    private void handleEmptyData(boolean isNetworkFail) {
        // Shows the default image when the network failed or no promo HTML is held, otherwise the
        // promo container; periodicUpdate is cleared in every case, ending any periodic refresh.
        // Example: a periodic fetch fails while promosData still holds HTML, getPromotionsData
        // passes false, and the carousel stays visible.
        if (isNetworkFail || promosData == null) {
            try {
                mDefaultImage.setVisibility(View.VISIBLE);
                promosWebViewContainer.setVisibility(View.GONE);
            } catch (Exception ex) {
                Log.e("ERROR", "an exception was thrown", ex);
            }
        } else {
            mDefaultImage.setVisibility(View.GONE);
            promosWebViewContainer.setVisibility(View.VISIBLE);
        }
        periodicUpdate = false;
    }

    /**
     * Reads the extras of the launching activity and opens the login screen
     * when asked to
     */
    private void checkExtrasInActivity() {
        // The extras are removed before the login screen starts, so a later onResume with the same
        // intent does not open it again.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey(OPEN_LOGIN_SCREEN)
                    && bundle.getBoolean(OPEN_LOGIN_SCREEN)) {
                intent.removeExtra(OPEN_LOGIN_SCREEN);
                intent.removeExtra("action");
                startActivity(new Intent(context, AuthenticationActivity.class));
            }
        }
    }

    private void setRequestGetMessage() {
        // Messages are fetched only when a stored single sign-on record parses.
        String singleSignOn = PreferenceManager.USER_SINGLE_SIGN_ON.getStringValue(context);
        SingleSignOnModel singleSignOnModel = CommonUtils.convertJsonToClass(singleSignOn, SingleSignOnModel.class);
        if (singleSignOnModel != null) {
            getMessage(singleSignOnModel);
        }
    }

    private void setHomeScreenAnalytic() {
        // Reports the home screen state together with the login status.
        HashMap<String, Object> map = new HashMap<>();
        if (PreferenceManager.LOGIN.getBooleanValue(context)) {
            map.put("tcg.userPref.LoginStatus", "Logged in");
        } else {
            map.put("tcg.userPref.LoginStatus", "Not logged in");
        }
        TalrinoAnalyticUtils.setStateAnalytic("Home", map);
    }

    /**
     * Rebuilds the adapter from the stored preferred restaurant: computes the space left for
     * tiles, whether settle check and order-to-go are on, and the lunch and dine states at the
     * restaurant's current time, then installs a two-column grid.
     */
    private void setAdapterMenuListInHomeScreen() {
        int dinState;
        int lunchState;
        //get preferred or last visited restaurant detail
        String restaurantDataResponse = PreferenceManager.RESTAURANT_PREFERED
                .getStringValue(context);
        RestaurantDetail restaurantDetail = CommonUtils
                .convertResponseStringToJsonClass(context, restaurantDataResponse,
                        RestaurantDetail.class);
        // Example: a parent 1600 px high and a promo frame 600 px high leave 1000 px for the
        // tiles; before layout both heights are 0.
        int remainHeight = mParentViewContent.getMeasuredHeight() - fixedAspectRatioFrameLayout.getMeasuredHeight();
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(getActivity());
        // An empty settle-check role list in the site config allows app pay whenever the
        // restaurant enables it; otherwise, including a null config or null list, the profile must
        // also pass isEnableSettleCheck.
        if (siteConfigModel != null && siteConfigModel.getSettleCheckProfileRoles() != null && siteConfigModel.getSettleCheckProfileRoles().isEmpty()) {
            isAppPayEnabled = restaurantDetail != null && restaurantDetail.isAppPayEnabled();
        } else {
            if (userProfile != null && CommonUtils.isEnableSettleCheck(userProfile, getActivity())) {
                isAppPayEnabled = restaurantDetail != null && restaurantDetail.isAppPayEnabled();
            } else {
                isAppPayEnabled = false;
            }
        }
        if (restaurantDetail != null && restaurantDetail.isOrderToGo()) {
            isOrderToGoEnabled = true;
        } else {
            isOrderToGoEnabled = false;
        }
        //Get current date Time in 24 hour User Location time
        Calendar reservationTime = DateUtils.getCurrentInternetTime(context, restaurantDetail);
        //Check state Lunch
        lunchState = CommonUtils.getReservationTime(reservationTime, restaurantDetail, "L");
        //Check state Dine
        dinState = CommonUtils.getReservationTime(reservationTime, restaurantDetail, "D");
        // A footer reporting the restaurant closed today overrides both computed states with the
        // closed state.
        boolean isDayClosed = mActivity != null && mActivity.getFooterView() != null && mActivity.getFooterView().isClosedToday();
        if (isDayClosed) {
            //3 is the closed state
            lunchState = 3;
            dinState = 3;
        }
        // The adapter receives the VIP check straight from the profile, not vipUserStatus, which
        // also requires the reservations profile roles.
        mAdapter = new HomeScreenAdapter(context, CommonUtils.isVipUser(userProfile),
                restaurantDetail, lunchState, dinState, keyHolderStatus, remainHeight);
        // Set listener
        mAdapter.setDineAndLunchListener(this);
        mAdapter.setClickListener(this);
        mAdapter.setMobilePayEnabled(isAppPayEnabled);
        mAdapter.setOrderTogoEnabled(isOrderToGoEnabled);
        // The list is null after onDestroy; the adapter is still notified below.
        if (null != mHomeScreenItemList) {
            // Two columns: the dine-and-lunch tile spans both, the wine locker spans both for VIP
            // users or key holders, and every other tile takes one.
            GridLayoutManager manager = new GridLayoutManager(context, 2);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    HomeScreenItem item = (HomeScreenItem) mAdapter.getItem(position);
                    switch (item) {
                        case DINE_AND_LUNCH:
                            return 2;
                        case WINE_LOCKER:
                            if (CommonUtils.isVipUser(userProfile) || keyHolderStatus) {
                                return 2;
                            } else {
                                return 1;
                            }
                    }
                    return 1;
                }
            });
            mHomeScreenItemList.setLayoutManager(manager);
            mHomeScreenItemList.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClickListener(HomeScreenItem item) {
        // Any tile tap marks the local notification banner as seen.
        PreferenceManager.IS_ALREADY_NOTIFY.setBooleanValue(context, true);
        String orderOnlineUrl;
        switch (item) {
            case RESERVATIONS:
                sendNavigationData(FragmentNavigation.RESERVATIONS, null);
                break;
            case WINE_LOCKER:
                sendNavigationData(FragmentNavigation.WINE_LOCKER, null);
                break;
            // The wine vault tile opens the order-to-go web address when the restaurant offers it;
            // otherwise it opens wine journal onboarding, which needs a connection.
            case WINE_VAULT:
                if (isOrderToGoEnabled) {
                    orderOnlineUrl = CommonUtils.getOrderTakeoutURL(getActivity());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(orderOnlineUrl));
                    startActivity(intent);
                } else {
                    if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(context)) {
                        Intent captureIntent = new Intent(context, WineJournalOnboardingActivity.class);
                        context.startActivity(captureIntent);
                    } else {
                        showOfflineModeDialog();
                    }
                }
                break;
            case FOOD_AND_WINE_PAIRING:
                sendNavigationData(FragmentNavigation.FOOD_AND_WINE_PAIRING, null);
                HashMap<String, Object> analyticMap = new HashMap<>();
                analyticMap.put("tcg.menuPairings.From", "Home");
                TalrinoAnalyticUtils.setActionAnalyticWithParam("View Menu Pairings", analyticMap);
                break;
            // Online only: with app pay enabled it starts the payment flow, otherwise it opens the
            // gift card page.
            case SETTLE_CHECK_OR_GC:
                if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(context)) {
                    if (isAppPayEnabled) {
                        requestPaymentDataMobilePay();
                    } else {
                        openGiftCardsFragment();
                    }
                } else {
                    showOfflineModeDialog();
                }
                break;
        }
    }

    /**
     * Opens a fixed gift card web address in an external viewer; no fragment is involved.
     */
    private void openGiftCardsFragment() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://m.brand.example/gift-cards"));
        startActivity(intent);
    }

    /**
     * Three paths: no ongoing payment opens MobilePayActivity directly; a stored payment without a
     * payment code is cleared first; a payment with a code is looked up and paymentDetailsCallback
     * opens the screen when the lookup ends. A request that throws also opens it.
     */
    private void requestPaymentDataMobilePay() {
        String onGoingPayment = PreferenceManager.ON_GOING_PAYMENT.getStringValue(context);
        if (!CommonUtils.isEmptyTextOrNull(onGoingPayment)) {
            MobilePayOrder mPayment = CommonUtils.convertJsonToClass(onGoingPayment, MobilePayOrder.class);
            if (mPayment != null && !CommonUtils.isEmptyTextOrNull(mPayment.getPaymentCode())) {
                try {
                    progressDialog(true);
                    PaymentService.getInstance()
                            .getPaymentMobilePayDetails(context, mPayment.getPaymentCode(),
                            paymentDetailsCallback);
                } catch (Exception e) {
                    LOG.e("ERROR", "an exception was thrown", e);
                    goToMobilePay();
                    progressDialog(false);
                }
            } else {
                PreferenceManager.ON_GOING_PAYMENT.setStringValue(context, "");
                goToMobilePay();
            }
        } else {
            goToMobilePay();
        }
    }

    /**
     * Starts the activity from the cached context, so it needs the fragment to still hold one.
     */
    private void goToMobilePay() {
        Intent intent = new Intent(context, MobilePayActivity.class);
        context.startActivity(intent);
    }


    /**
     * Update UI when move to foreground
     *
     * @param result       0 mean not update in-app notification
     *                     1 mean update in-app notification version, need update now
     *                     2 meant there are needing show local notification event, need use default
     */
    public void setInAppNotification(int result, SiteConfigModel model) {
        // Each branch ends by sending DISMISS_DIALOG. Result 1 shows an update dialog that cannot
        // be cancelled, using the app-update message or an empty one when it is absent; result 2
        // resets IS_ALREADY_NOTIFY and shows the banner; 0 and any other value hide it.
        switch (result) {
            case 0:
                mLocalNotification.setVisibility(View.GONE);
                sendNavigationData(FragmentNavigation.DISMISS_DIALOG, null);
                break;
            case 1:
                CommonPopupDialog dialog = new CommonPopupDialog(context);
                String message;
                String updateDateText = "";
                if (model != null && model.getAppUpdate() != null) {
                    updateDateText = model.getAppUpdate().getUpdateMessage();
                }
                message = updateDateText;
                dialog.createDialog("Update Available", message, "Upgrade", null, false);
                dialog.setCancelable(false);
                dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToPlayStore();
                    }
                });
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                sendNavigationData(FragmentNavigation.DISMISS_DIALOG, null);
                break;
            case 2:
                PreferenceManager.IS_ALREADY_NOTIFY.setBooleanValue(context, false);
                mLocalNotification.setVisibility(View.VISIBLE);
                sendNavigationData(FragmentNavigation.DISMISS_DIALOG, null);
                break;
            default:
                mLocalNotification.setVisibility(View.GONE);
                sendNavigationData(FragmentNavigation.DISMISS_DIALOG, null);
                break;
        }
    }

    /**
     * Directed User to the app page on google play
     */
    private void goToPlayStore() {
        // Tries the store app's market link first and falls back to the web listing when no
        // activity handles it.
        String appPackageName = context.getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }


    private void checkLocalNotificationData() {
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfigReservation(context, false);
        long currentDate = (Calendar.getInstance().getTime().getTime()) / 1000L;
        boolean isLogin = PreferenceManager.LOGIN.getBooleanValue(context);
        String status = CommonUtils.eventStatusReservationRescue(siteConfigModel, currentDate);
        if (status.equalsIgnoreCase(ANNOUNCEMENT_DATE)) {
            if (isLogin) {
                String data = PreferenceManager.USER_PROFILE.getStringValue(context);
                UserProfileModel model = CommonUtils.convertJsonToClass(data, UserProfileModel.class);
                ArrayList<UserProfileModel> localStorageModels = CommonUtils.convertJsonToClass(PreferenceManager.SAVED_ACCOUNT_LOCAL_NOTIFICATION.getStringValue(context),
                        ArrayList.class);
                boolean isUserEmailInputted = CommonUtils.isUserEmailAlreadyInputToLocalStorage(localStorageModels, model);
                if (isUserEmailInputted) {
                    mLocalNotification.setVisibility(View.GONE);
                } else {
                    mLocalNotification.setVisibility(View.VISIBLE);
                }
            } else {
                mLocalNotification.setVisibility(View.VISIBLE);
            }
        } else {
            mLocalNotification.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_base, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Loads promosData from PROMOS as a side effect and reports whether it is non-empty;
     * hasRescuePromotionList does the same with RESCUE_PROMOS, so whichever ran last decides what
     * promosData holds.
     */
    private boolean hasPromotionList() {
        promosData = PreferenceManager.PROMOS.getStringValue(context);
        return promosData != null && !promosData.equalsIgnoreCase("");
    }

    private boolean hasRescuePromotionList() {
        promosData = PreferenceManager.RESCUE_PROMOS.getStringValue(context);
        return promosData != null && !promosData.equalsIgnoreCase("");
    }

    /**
     * A new page hides the carousel until it finishes loading.
     */
    @Override
    public void onPageStarted(String url) {
        showPromosWebView(false);
    }

    /**
     * Skipped when the fragment is detached or context was cleared, since showPromosWebView
     * rebuilds the tile grid.
     */
    @Override
    public void onPageFinished(String url) {
        if (getActivity() != null && context != null) {
            showPromosWebView(true);
        }
    }

    /**
     * Links go to a parser created on first use. A link containing setRestaurant= gets the
     * preferred restaurant number inserted after it when a restaurant is stored: with number 123,
     * a link with setRestaurant=&x is passed on with setRestaurant=123&x.
     */
    @Override
    public void onShouldOverrideUrl(String url) {
        if (parserUrlWebView == null) {
            parserUrlWebView = new TalrinoParserUrlWebView(context,
                    "https://media.brand.example");
        }
        if (url.contains("setRestaurant=")) {
            boolean isRestaurantDetected = PreferenceManager.IS_HAVE_RESTAURANT
                    .getBooleanValue(context);
            String restaurantData = PreferenceManager.RESTAURANT_PREFERED
                    .getStringValue(context);
            restaurantDetail = getRestaurantDetail(restaurantData);
            if (isRestaurantDetected && restaurantDetail != null) {
                String fakeUrl = url.replaceAll("setRestaurant=", "setRestaurant=" + restaurantDetail.getRestaurantNumber());
                parserUrlWebView.parseDataUrlString(fakeUrl);
            } else {
                parserUrlWebView.parseDataUrlString(url);
            }
        } else {
            parserUrlWebView.parseDataUrlString(url);
        }
    }

    /**
     * This method will be called when error while loading data in WebView
     *
     * @param errorCode   the code of error
     * @param description description of error
     */
    @Override
    public void OnError(int errorCode, String description) {
        handleEmptyData(true);
    }

    @Override
    public void onProgressChanged() {
        // Do nothing
    }

    /**
     * handleEmptyData(false) first shows the promo container if promosData is set; then a finished
     * page swaps the default image for the web view and a started page does the reverse. The grid
     * is rebuilt afterwards so remainHeight follows the new layout.
     */
    private void showPromosWebView(boolean finished) {
        handleEmptyData(false);
        boolean isPromosWebViewExist = promosWebView != null;
        if (mDefaultImage != null) {
            mDefaultImage.measure(0, 0);
            if (finished && isPromosWebViewExist) {
                promosWebView.setVisibility(View.VISIBLE);
                mDefaultImage.setVisibility(View.GONE);
            } else if (isPromosWebViewExist) {
                mDefaultImage.setVisibility(View.VISIBLE);
                promosWebView.setVisibility(View.GONE);
            }
        }
        setAdapterMenuListInHomeScreen();
    }

    /**
     * Starts from the default image and, when connected, picks the rescue or normal promo set.
     * Cached HTML is loaded only if it exists, the refresh time from setNextGetPromos has not
     * come, the web view exists and the restaurant has not changed; otherwise a fetch starts.
     * Offline, the default image stays. The periodic refresh is set up in every case.
     */
    private void showPromos() {
        handleEmptyData(true);
        boolean isPromosWebViewExist = promosWebView != null;
        boolean reservationRescue = false;

        String rn = getRestaurantNumberForPromos();
        // Empty when no preferred restaurant is stored, so the query then carries only conceptCode
        // and appVersion: conceptCode=C&appVersion=V&restNum=12 with a restaurant,
        // conceptCode=C&appVersion=V without.
        String restaurantNumber = !CommonUtils.isEmptyTextOrNull(rn) ? ("&restNum=" + rn) : "";
        if (CommonUtils.isConnected(context)) {
            reservationRescue = CommonUtils.isReservationRescueEvent(context, false);
            String vn = CommonUtils.getVersionNumber(context);
            String params = "conceptCode=" + PreferenceManager.BRAND_CONCEPT_CODE.getStringValue(context)
                    + "&appVersion=" + vn + restaurantNumber;
            String baseUrl = "https://media.brand.example" + "?" + params;
            if (reservationRescue) {
                if (hasRescuePromotionList() && !isTimeGetPromos()
                        && isPromosWebViewExist && !isChangeRestaurant()) {
                    promosWebView.loadDataWithBaseURL(baseUrl, promosData,
                            "text/html", "utf-8", null);
                } else {
                    //get promotion if not have or expired
                    getPromotionsData(true);
                }
            } else {
                if (hasPromotionList() && !isTimeGetPromos()
                        && isPromosWebViewExist && !isChangeRestaurant()) {
                    promosWebView.loadDataWithBaseURL(baseUrl, promosData,
                            "text/html", "utf-8", null);
                } else {
                    //get promotion if not have or expired
                    getPromotionsData(false);
                }
            }
        }
        checkPeriodicPromos(reservationRescue);
    }

    /**
     * Compares the restaurant number saved by the last getPromotionsData call with the current
     * one; with no current restaurant it reports no change.
     */
    private boolean isChangeRestaurant() {
        String restaurantNumberString =
                PreferenceManager.HOME_SCREEN_LOCATION_CONTENT.getStringValue(getActivity());
        String rn = getRestaurantNumberForPromos();
        return !CommonUtils.isEmptyTextOrNull(rn) && !restaurantNumberString.equalsIgnoreCase(rn);
    }

    /**
     * If have promotion data and current time is not expired time, not get data
     * from server
     */
    private void checkPeriodicPromos(final boolean reservationRescue) {
        // The handler is created once and keeps the reservationRescue value from the first call,
        // so every scheduled fetch uses that promo set.
        if (promosSchedulerHandler == null) {
            promosSchedulerHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    getPromotionsData(reservationRescue);
                }
            };
        }

        if (promosScheduler == null) {
            // One background thread checks every 3600 seconds, the first time 3600 seconds after
            // start. It posts to the handler only when the refresh time has come and a connection
            // exists, and sets periodicUpdate so a failed refresh keeps the current carousel.
            promosScheduler = Executors.newScheduledThreadPool(1);
            promosScheduler.scheduleWithFixedDelay(new Runnable() {

                public void run() {
                    if (isTimeGetPromos() && CommonUtils.isConnected(context)) {
                        periodicUpdate = true;
                        promosSchedulerHandler.obtainMessage(1).sendToTarget();
                    }
                }
            }, 3600L, 3600L, TimeUnit.SECONDS);
        }
    }

    /**
     * Saves the current restaurant number first, which isChangeRestaurant compares against later.
     * A non-empty result is stored under the rescue or normal key, sets the next refresh time,
     * becomes promosData and is loaded into the web view. An empty result, a failure or an
     * exception goes to handleEmptyData, which shows the default image unless this was a periodic
     * update.
     */
    private void getPromotionsData(final boolean reservationRescue) {
        String rn = getRestaurantNumberForPromos();
        PreferenceManager.HOME_SCREEN_LOCATION_CONTENT.setStringValue(getActivity(), rn);
        // The context check comes after the preference write, which uses getActivity().
        if (context == null) {
            return;
        }
        try {
            SpecialNewsService.getInstance().getPromos(context,
                    rn, new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object result) {
                            if (result != null && !result.toString().equalsIgnoreCase("")) {
                                if (reservationRescue) {
                                    PreferenceManager.RESCUE_PROMOS.setStringValue(context, result.toString());
                                } else {
                                    PreferenceManager.PROMOS.setStringValue(context, result.toString());
                                }
                                setNextGetPromos();
                                promosData = reservationRescue ? PreferenceManager.RESCUE_PROMOS.
                                        getStringValue(context) : PreferenceManager.PROMOS.getStringValue(context);
                                periodicUpdate = false;
                                String restaurantNumber = getRestaurantNumberForPromos();
                                String restaurantNumberQuery = "";
                                if (restaurantNumber != null) {
                                    restaurantNumberQuery = "&restNum=" + restaurantNumber;
                                }
                                if (promosWebView != null) {
                                    String vn = CommonUtils.getVersionNumber(context);
                                    String params = "conceptCode=" + PreferenceManager.BRAND_CONCEPT_CODE
                                            .getStringValue(context) + "&appVersion=" + vn + "&" + restaurantNumberQuery;
                                    String baseUrl = "https://media.brand.example" + "?" + params;
                                    promosWebView.loadDataWithBaseURL(baseUrl, result.toString(), "text/html",
                                            "utf-8", null);
                                }
                            } else {
                                handleEmptyData(!periodicUpdate);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            handleEmptyData(!periodicUpdate);
                        }
                    });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            handleEmptyData(!periodicUpdate);
        }
    }

    /**
     * A missing or empty stored time counts as 0, so the first call reports that a refresh is due.
     * Example: stored 1000 and now 1200 returns true; now 900 returns false.
     */
    private boolean isTimeGetPromos() {
        long nowTime = CommonUtils.getEpochTime();

        String nextTimeActionString = PreferenceManager.PERIODIC_CALL_PROMOS
                .getStringValue(context);
        if (nextTimeActionString == null
                || nextTimeActionString.equalsIgnoreCase("")) {
            nextTimeActionString = "0";
        }
        long nextTimeAction = Long.parseLong(nextTimeActionString);
        return nowTime >= nextTimeAction;
    }

    /**
     * Stores the current value from CommonUtils.getEpochTime plus 604 as the next point at which
     * isTimeGetPromos allows a refresh.
     */
    private void setNextGetPromos() {
        long nowTime = CommonUtils.getEpochTime();
        nowTime += 604L;
        PreferenceManager.PERIODIC_CALL_PROMOS.setStringValue(context,
                nowTime + "");
    }

    @Override
    public void onDestroy() {
        // Releases views and stops the promo scheduler.
        super.onDestroy();
        setVariableToDefaultValue();
    }

    @Override
    public void onPause() {
        super.onPause();
        isCardMandateShowed = false;
        alreadyNotify = true;
        mLocalNotification.setVisibility(View.GONE);
    }

    /**
     * Shutting down the scheduler stops further hourly ticks; the null references and
     * activityExist set to false make late callbacks that check them skip their UI work.
     */
    private void setVariableToDefaultValue() {
        activityExist = false;
        promosData = null;
        promosWebView = null;
        promosWebViewContainer = null;
        mHomeScreenItemList = null;
        mAdapter = null;
        mDefaultImage = null;
        context = null;
        if (promosScheduler != null) {
            promosScheduler.shutdown();
        }
        promosScheduler = null;
        promosSchedulerHandler = null;
    }

    /**
     * Get Message from eCommerce server
     */
    private void getMessage(SingleSignOnModel singleSignOnModel) {
        // Results are parsed only while activityExist is true; failures are ignored.
        try {
            MessageService.getInstance().getMessage(context, singleSignOnModel,
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object result) {
                            if (activityExist) {
                                MessageListModel messagesModel = CommonUtils.
                                        convertResponseStringToJsonClass(context, result.toString(),
                                                MessageListModel.class);
                                filterMessages(messagesModel);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                        }
                    });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
        }
    }

    /**
     * Counts messages whose status is Received. With some and ALREADY_PUSH_NOTIFICATION true, it
     * shows one system notification with the count, stores it in TOTAL_MESSAGES, updates the badge
     * and clears the flag so repeat checks stay silent; with none, the count becomes 0. Example: 3
     * of 5 received gives the count text "3". A null message list changes nothing.
     */
    private void filterMessages(MessageListModel messagesModel) {
        List<MessageModel> listFake = new ArrayList<>();
        if (messagesModel.getMessages() != null) {
            for (int i = 0; i < messagesModel.getMessages().size(); i++) {
                if (messagesModel.getMessages().get(i).getStatus().equalsIgnoreCase(RECEIVED)) {
                    listFake.add(messagesModel.getMessages().get(i));
                }
            }
            if (!listFake.isEmpty()) {
                //Show notification for first Time
                boolean isAlreadyNotification = PreferenceManager.ALREADY_PUSH_NOTIFICATION.
                        getBooleanValue(context);
                if (isAlreadyNotification) {
                    String formatMessage = String.valueOf(listFake.size());
                    String messageShow = getResources().getString(R.string.unread_notification_message,
                            formatMessage);
                    String notificationTitle = "Example Steakhouse";
                    CommonUtils.showNotification(context, notificationTitle
                            .toUpperCase(), messageShow);
                    PreferenceManager.TOTAL_MESSAGES.setIntegerValue(context, listFake.size());
                    sendNavigationData(FragmentNavigation.UPDATE_MESSAGE_COUNT, null);
                    PreferenceManager.ALREADY_PUSH_NOTIFICATION.setBooleanValue(context, false);
                }
            } else {
                PreferenceManager.TOTAL_MESSAGES.setIntegerValue(context, 0);
                sendNavigationData(FragmentNavigation.UPDATE_MESSAGE_COUNT, null);
            }
        }
    }


    private void checkReservationRescueStatus() {
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfigReservation(context, false);
        long currentDate = (Calendar.getInstance().getTime().getTime()) / 1000L;
        String status = CommonUtils.eventStatusReservationRescue(siteConfigModel, currentDate);
        if (status.equalsIgnoreCase(ANNOUNCEMENT_DATE)) {
            String dataResponse = PreferenceManager.USER_PROFILE.getStringValue(context);
            UserProfileModel model = CommonUtils.convertJsonToClass(dataResponse, UserProfileModel.class);
            if (model != null && model.getUserInfo() != null
                    && model.getUserInfo().getSweepStakes() != null) {
                String enrolledStatus = model.getUserInfo().getSweepStakes().getEnrolledStatus();
                switch (Integer.parseInt(enrolledStatus)) {
                    case ENROLL:
                    case WINNER:
                    case LOSER:
                        updateUserProfileReservationRescue(true);
                        break;
                    default:
                        setNavigationToReservationRescuePage();
                }

            } else {
                setNavigationToReservationRescuePage();
            }
        } else {
            setNavigationToReservationRescuePage();
        }
    }

    /**
     * Refreshes the profile, keeping it only when CommonUtils.isProfileResponseValid accepts it,
     * then opens the rescue page on every outcome, including a failed or throwing request.
     */
    public void updateUserProfileReservationRescue(boolean isShowProgress) {
        progressDialog(isShowProgress);
        try {
            ProfileService.getInstance().getUserInfo(context,
                    new ServiceListener() {
                        @Override
                        public void onSuccess(Object result) {
                            progressDialog(false);
                            UserProfileModel model = CommonUtils.convertJsonToClass(result.toString(),
                                    UserProfileModel.class);
                            if (CommonUtils.isProfileResponseValid(model)) {
                                PreferenceManager.USER_PROFILE.setStringValue(context, result.toString());
                            }
                            setNavigationToReservationRescuePage();
                        }

                        @Override
                        public void onFailure(String error) {
                            progressDialog(false);
                            setNavigationToReservationRescuePage();
                        }
                    });
        } catch (BaseException ex) {
            progressDialog(false);
            Log.e("ERROR", "a base exception was thrown", ex);
            setNavigationToReservationRescuePage();
        }
    }

    /**
     * Opens the page only while the fragment is attached, because it uses the cached context.
     */
    private void setNavigationToReservationRescuePage() {
        if (isAdded()) {
            Intent openDetail = new Intent(context, ReservationRescueActivity.class);
            openDetail.putExtra(FROM_LOCAL_NOTIFICATION, true);
            context.startActivity(openDetail);
        }
    }

    /**
     * Request codes: 200 comes from openLoginPage, 300 and 400 from openRestaurantFinderSelected.
     * A successful login resumes the quick reservation with isUpdated true and re-checks the card
     * acknowledgement.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                if (resultCode == Activity.RESULT_OK) {
                    //Load preferred or last visited restaurant from success user login
                    checkRestaurantAvailableForNavigation(true);
                    //When user back from sign in and open payment settings
                    checkCardAcknowledgement();
                }
                break;
            case 300:
                requestDineAndLunchCode(resultCode, data);
                break;
            case 400:
                requestChangeLocationCode(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * A restaurant chosen in the finder opened with code 300 closes the dialog and loads its
     * details; EXTRA_UPDATE_STATUS true makes getRestaurantDetailData open the full reservation
     * screen instead of resuming the quick flow. Needs a MainActivity context and result extras.
     */
    private void requestDineAndLunchCode(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (reservationDialog != null) {
                reservationDialog.dismiss();
            }
            ((MainActivity) context).setIsCheckPreferredRestaurant(true);
            Bundle result = data.getExtras();
            String restaurantId = result.getString("EXTRA_RESTAURANT_ID");
            boolean isUpdateStatus = result.getBoolean("EXTRA_UPDATE_STATUS");
            getRestaurantDetailData(restaurantId, isUpdateStatus);
        }
    }


    /**
     * Same as requestDineAndLunchCode, but always resumes the quick flow with the newly chosen
     * restaurant.
     */
    private void requestChangeLocationCode(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (reservationDialog != null) {
                reservationDialog.dismiss();
            }
            ((MainActivity) context).setIsCheckPreferredRestaurant(true);
            Bundle result = data.getExtras();
            String restaurantId = result.getString("EXTRA_RESTAURANT_ID");
            getRestaurantDetailData(restaurantId, false);
        }
    }

    @Override
    public void onLunchClickListener() {
        // The flag must be set before checkUserLoginOrNot because every later step reads it.
        lunchButtonTapped = true;
        checkUserLoginOrNot();
    }

    @Override
    public void onDineClickListener() {
        // Dine tap; same flow with the flag cleared.
        lunchButtonTapped = false;
        checkUserLoginOrNot();
    }

    @Override
    public void onAddWineClickListener() {
        String restaurantData;
        boolean isRestaurantDetected = PreferenceManager.IS_HAVE_RESTAURANT
                .getBooleanValue(context);
        restaurantData = PreferenceManager.RESTAURANT_PREFERED
                .getStringValue(context);
        restaurantDetail = getRestaurantDetail(restaurantData);
        if (isRestaurantDetected) {
            LocationIdModel locationIdModel = com.dorvavio.droid.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.WINE_LOCKER_LOCATION_ID.getStringValue(context),
                    LocationIdModel.class);
            if (locationIdModel != null && !locationIdModel.getListLocationId().isEmpty()) {
                setWineLockerNavigation(locationIdModel);
            } else {
                sendNavigationData(FragmentNavigation.WINE_LOCKER, null);
            }
        } else {
            Intent mLocationIntent = new Intent(context, LocationActivity.class);
            PreferenceManager.RESTAURANT_FINDER_TYPE.setStringValue(context, "wineList");
            mLocationIntent.putExtra("wineList", true);
            context.startActivity(mLocationIntent);
        }
    }

    @Override
    public void onWineLockerClickListener() {
        sendNavigationData(FragmentNavigation.WINE_LOCKER, null);
    }

    /**
     * For the first id equal to the current restaurant number, clears stored sort and filter
     * state, opens the wine list and stops. Any differing id seen before that sets isPutData,
     * which also sends WINE_LOCKER. Example: ids [A, B] with current B open the list and also
     * navigate to the locker; [B] only opens the list; [A] only navigates.
     */
    private void setWineLockerNavigation(LocationIdModel locationIdModel) {
        boolean isPutData = false;
        for (String locationIdModels : locationIdModel.getListLocationId()) {
            if (!locationIdModels.equalsIgnoreCase(restaurantDetail.getRestaurantNumber())) {
                isPutData = true;
            } else {
                //Clear all data in sort and filter
                CommonUtils.clearAllDataRefineCategory();
                PreferenceManager.REFINE_DATA.setStringValue(context, null);
                PreferenceManager.REFINE_DATA_NEW.setStringValue(context, null);
                PreferenceManager.SORT_BY_CATEGORY.setStringValue(context, null);
                PreferenceManager.REFINE_DATA_SORT.setStringValue(context, null);
                PreferenceManager.CURRENT_TAB.setIntegerValue(context, 0);
                Intent intent = new Intent(context, WineListActivity.class);
                context.startActivity(intent);
                break;
            }
        }
        if (isPutData) {
            sendNavigationData(FragmentNavigation.WINE_LOCKER, null);
        }

    }


    /***********
     * ****************************************************** Dine and Lunch
     * service
     * **************************************************************
     */


    public void checkUserLoginOrNot() {
        // Sets the analytics meal flags, then continues with the preferred restaurant when logged
        // in, or opens login, whose result returns as request 200.
        setFlagLunchAndDineForAnalytic();
        if (PreferenceManager.LOGIN.getBooleanValue(context)) {
            //Load preferred or last visited restaurant
            checkRestaurantAvailableForNavigation(false);
        } else {
            //Go to Login screen
            openLoginPage();
        }
    }

    /**
     * Land on restaurant finder page if there is no preferred location Land on
     * Make Reservation Page if there is a preferred location
     */
    private void checkRestaurantAvailableForNavigation(boolean isUpdated) {
        // Runs only while attached. With no preferred restaurant the finder opens, unless this is
        // the return from login (isUpdated), in which case nothing happens.
        if (isAdded()) {
            String restaurantId = PreferenceManager.PREFERED_RESTAURANT_ID.getStringValue(context);
            if (!CommonUtils.isEmptyTextOrNull(restaurantId)) {
                checkRestaurantDetailData(isUpdated, restaurantId);
            } else if (!isUpdated) {
                //No preferred restaurant yet, open the restaurant finder
                openRestaurantFinderSelected(true, 4);
            }
        }
    }

    /**
     * Records the current restaurant id and resets mCalendar to the restaurant's current time
     * before any check. After login the details are always reloaded; otherwise they are loaded
     * only when none are stored, and stored ones go straight to checkTimeToReserve.
     */
    private void checkRestaurantDetailData(boolean isUpdated, String restaurantId) {
        String restaurantData;
        PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(context, restaurantId);
        restaurantData = PreferenceManager.RESTAURANT_PREFERED
                .getStringValue(context);
        restaurantDetail = getRestaurantDetail(restaurantData);
        mCalendar = DateUtils.getCurrentInternetTime(context, restaurantDetail);
        if (isUpdated) {
            //Back from login, reload the restaurant detail
            getRestaurantDetailData(restaurantId, false);
        } else {
            if (restaurantDetail == null) {
                //No stored restaurant detail, load it
                getRestaurantDetailData(restaurantId, false);
            } else {
                //Restaurant detail have anything
                checkTimeToReserve();
            }
        }
    }

    /**
     * Checks the availability for the given time and number of guests
     */
    private void checkReservation(boolean isUseCurrentTime, String defaultTime, boolean isUseTimePicker, int currentGuest) {
        // Offline shows the offline dialog. A time-picker check first requires the chosen time to
        // be in the meal's reservable window and no more than one minute past
        // (isAvailableToReserve); otherwise it closes the dialog and shows the idle message. Other
        // checks go straight to the request.
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(context)) {
            if (isUseTimePicker) {
                isUserShouldManuallySelectTime = true;
                Calendar dataTime = ReservationUtils.getCalendarModify(defaultTime, mCalendar);
                boolean isAvailable = isAvailableToReserve(dataTime);
                if (isAvailable) {
                    requestCheckReservation(isUseCurrentTime, defaultTime, true, currentGuest);
                } else {
                    dismissReservationDialog();
                    showIdlePopupDialog(lunchButtonTapped ? R.string.dl_idle_lunch_message_text : R.string.dl_idle_dine_message_text);
                }
            } else {
                isUserShouldManuallySelectTime = false;
                requestCheckReservation(isUseCurrentTime, defaultTime, false, currentGuest);
            }
        } else {
            showOfflineModeDialog();
        }
    }

    private void dismissReservationDialog() {
        if (reservationDialog != null && reservationDialog.isShowing()) {
            reservationDialog.dismiss();
        }
    }

    private void requestCheckReservation(boolean isUseCurrentTime, String defaultTime, final boolean isUseTimePicker, final int currentGuest) {
        // Sends one availability request for mCalendar's date and a time, then routes the answer.
        // With no defaultTime the time comes from setCalendarTime, and a current-time check first
        // reloads the default-time queue. With a defaultTime, its hour and minute go into
        // mCalendar and the string is sent as given. restaurantDetail must be set.
        setAnalyticForCreateReservation();
        progressDialog(true);
        try {
            // Both formatters use the restaurant's time zone, so the request carries
            // restaurant-local values.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormatterUS(DATE_FORMAT_FULL);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail
                    .getTimeZoneInUTC()));
            SimpleDateFormat simpleTimeFormat = new SimpleDateFormatterUS(DATE_FORMAT_TIME);
            simpleTimeFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail
                    .getTimeZoneInUTC()));
            final String time;
            if (CommonUtils.isEmptyTextOrNull(defaultTime)) {
                if (isUseCurrentTime) {
                    //Reload the default times, they are tried one by one when a request fails
                    availableDefaultTimeList = ReservationUtils.filterSiteConfigDefaultTime(context, restaurantDetail, lunchButtonTapped);
                }
                setCalendarTime(isUseCurrentTime);
                time = simpleTimeFormat.format(mCalendar.getTime());
            } else {
                //separate hour and minute and add to calendar
                String[] listTimeSelected = defaultTime.split(REGULAR_EXPRESSION_COLON);
                // defaultTime must hold at least hours and minutes separated by colons; "19:15" or
                // "19:15:00" both set 19 and 15.
                int hours = Integer.parseInt(listTimeSelected[INDEX_HOURS]);
                int minute = Integer.parseInt(listTimeSelected[INDEX_MINUTE]);
                mCalendar.set(Calendar.HOUR_OF_DAY, hours);
                mCalendar.set(Calendar.MINUTE, minute);
                time = defaultTime;

            }
            fromDialog = isUseTimePicker;
            // Example: mCalendar at 18:30 gives a date value ending in T18:30:00.
            final String date = simpleDateFormat.format(mCalendar.getTime()) + ":00";
            ReservationService.getInstance().checkReservation(context, date, time,
                    currentGuest, restaurantDetail.getRestaurantNumber(),
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object result) {
                            CheckReservationModel checkReservationModel = CommonUtils
                                    .convertResponseStringToJsonClass(context, result.toString(),
                                            CheckReservationModel.class);
                            mappingResponseCheckReservation(time, checkReservationModel, date, isUseTimePicker);
                        }

                        @Override
                        public void onFailure(String error) {
                            // A failed picker request replaces the dialog with a not-available
                            // variant chosen by role; other failures are examined by
                            // checkErrorRequest.
                            if (isUseTimePicker) {
                                if (reservationDialog != null) {
                                    reservationDialog.dismiss();
                                }
                                progressDialog(false);
                                if (vipUserStatus) {
                                    if (isBestGuestUser) {
                                        openDialogConfirmation(BEST_GUEST_USER, date, time, null);
                                    } else {
                                        openDialogConfirmation(NOT_AVAILABLE_VIP_USER, date, time, null);
                                    }
                                } else {
                                    openDialogConfirmation(NOT_AVAILABLE_NOT_VIP_USER, date, time, null);
                                }
                            } else {
                                checkErrorRequest(error, time, date);
                            }
                        }
                    });
        } catch (BaseException ex) {
            Log.e("ERROR", "a base exception was thrown", ex);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(context);
        }
    }

    /**
     * True when the time is in the meal's reservable state and, after adding one minute, is later
     * than the restaurant's current time. Example: chosen 18:00:00 with now 18:00:30 passes, since
     * 18:01:00 is later; chosen 17:58:00 fails.
     */
    private boolean isAvailableToReserve(Calendar value) {
        boolean isCloseTime = isTimeReservation(value, restaurantDetail, lunchButtonTapped ? "L" : "D");
        Calendar currentInternetTime = DateUtils.getCurrentInternetTime(context, restaurantDetail);
        long currentMillisecond = currentInternetTime.getTime().getTime();
        long selectedMillisecond = value.getTime().getTime() + MINUTES * SECOND_IN_MILLIS;
        // Check isAvailable to Reserve
        return selectedMillisecond > currentMillisecond && isCloseTime;
    }

    /**
     * Current-time check with an empty queue: mCalendar becomes now, its minute rounded by
     * getRoundUpMinute with step 15 and seconds zeroed, and useCurrentTime is true. Otherwise the
     * first queued time goes into mCalendar and is removed, and useCurrentTime is false; that path
     * needs a non-empty queue.
     */
    private void setCalendarTime(boolean isUseCurrentTime) {
        if (isUseCurrentTime) {
            if (availableDefaultTimeList.isEmpty()) {
                mCalendar = DateUtils.getCurrentInternetTime(context, restaurantDetail);
                int currentMinute = mCalendar.get(Calendar.MINUTE);
                int nextMinute = CommonUtils.getRoundUpMinute(currentMinute, FIFTEEN_MINUTE);
                mCalendar.set(Calendar.MINUTE, nextMinute);
                mCalendar.set(Calendar.SECOND, 0);
                this.useCurrentTime = true;
            } else {
                String[] listTimeSelected = availableDefaultTimeList.get(INDEX_0).split(REGULAR_EXPRESSION_COLON);
                setCalendarModify(listTimeSelected);
                availableDefaultTimeList.remove(INDEX_0);
                useCurrentTime = false;
            }
        } else {
            String[] listTimeSelected = availableDefaultTimeList.get(INDEX_0).split(REGULAR_EXPRESSION_COLON);
            setCalendarModify(listTimeSelected);
            availableDefaultTimeList.remove(INDEX_0);
            useCurrentTime = false;

        }
    }

    /**
     * Needs at least three parts: ["19", "30", "00"] sets 19:30:00 and leaves the date unchanged.
     */
    private void setCalendarModify(String[] listTimeSelected) {
        mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(listTimeSelected[INDEX_HOURS]));
        mCalendar.set(Calendar.MINUTE, Integer.parseInt(listTimeSelected[INDEX_MINUTE]));
        mCalendar.set(Calendar.SECOND, Integer.parseInt(listTimeSelected[INDEX_SECOND]));
    }


    /**
     * An error body that is JSON with an error key is mapped further; any other JSON, or text that
     * is not JSON, shows the service-off dialog.
     */
    private void checkErrorRequest(String error, String timeText, String date) {
        try {
            JSONObject jsonObject = new JSONObject(error);
            if (jsonObject.has(ERROR)) {
                mappingErrorRequest(error, timeText, date);
            } else {
                progressDialog(false);
                CommonUtils.showServiceOffDialog(context);
            }
        } catch (Exception e) {
            progressDialog(false);
            Log.e("ERROR", "a base exception was thrown", e);
            CommonUtils.showServiceOffDialog(context);
        }
    }

    /**
     * A body Gson cannot parse ends in the service-off dialog.
     */
    private void mappingErrorRequest(String error, String timeText, String date) {
        try {
            handlerErrorResponseCheckReservation(error, timeText, date);
        } catch (JsonSyntaxException jsonException) {
            progressDialog(false);
            Log.e("ERROR", "a json syntax exception was thrown", jsonException);
            CommonUtils.showServiceOffDialog(context);
        }
    }

    /**
     * Code handle for error respose check reservation
     **/
    private void handlerErrorResponseCheckReservation(String error, String timeText, String date) {
        // ERROR_ALREADY_HAVE_RESERVATION: with the queue empty it shows a not-available dialog for
        // the tapped meal, otherwise it re-examines the failed time through
        // checkTimeAvailableToReserve. ERROR_LOCATION_NOT_CONFIGURED, or a body without an error
        // model, shows the not-available dialog by VIP status. Any other message shows the
        // service-off dialog.
        ErrorModel errorModel = CommonUtils.convertJsonToClass(error, ErrorModel.class);
        if (errorModel != null && errorModel.getError() != null) {
            String message = errorModel.getError().getMessage();
            if (message.equalsIgnoreCase(ERROR_ALREADY_HAVE_RESERVATION)) {
                if (availableDefaultTimeList.isEmpty()) {
                    //Time slot not available. popup message with book Now revert to page.
                    showDialogByLaunchTapButton(date, timeText);
                    progressDialog(false);
                } else {
                    //Try the next default time
                    checkTimeAvailableToReserve(timeText, date);
                }
            } else if (message.equalsIgnoreCase(ERROR_LOCATION_NOT_CONFIGURED)) {
                // Show popup and selectCheck in RestaurantHour
                checkTimeSlotAvailableInRestaurant(timeText, date);
            } else {
                progressDialog(false);
                CommonUtils.showServiceOffDialog(context);
            }
        } else {
            //No error model, show the not available popup
            checkTimeSlotAvailableInRestaurant(timeText, date);
        }
    }

    /**
     * Status choice: lunch gives 5; dine gives 6 for a best-guest VIP, 3 for other VIPs and 4 for
     * everyone else.
     */
    private void showDialogByLaunchTapButton(String date, String timeText) {
        if (lunchButtonTapped) {
            openDialogConfirmation(NOT_AVAILABLE_DEFAULT_LUNCH, date, timeText, null);
        } else {
            if (vipUserStatus) {
                if (isBestGuestUser) {
                    openDialogConfirmation(BEST_GUEST_USER, date, timeText, null);
                } else {
                    openDialogConfirmation(NOT_AVAILABLE_VIP_USER, date, timeText, null);
                }
            } else {
                openDialogConfirmation(NOT_AVAILABLE_NOT_VIP_USER, date, timeText, null);
            }
        }
    }

    /**
     * Writes the failed time into mCalendar and re-evaluates its state for the tapped meal; the
     * time text must split into three parts.
     */
    private void checkTimeAvailableToReserve(String timeText, String date) {
        //Separate time picker into 3 string
        String[] mTimeList = ReservationUtils.getTimeList(timeText, false);
        //Set calendar time to Minute Second
        mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mTimeList[INDEX_0]));
        mCalendar.set(Calendar.MINUTE, Integer.parseInt(mTimeList[INDEX_1]));
        mCalendar.set(Calendar.SECOND, Integer.parseInt(mTimeList[INDEX_2]));
        //Define Current reservation Time
        String reservationType = lunchButtonTapped ? "L" : "D";
        //Filter available Time
        filterTimeAvailable(mCalendar, timeText, date, reservationType);
    }

    /**
     * Checks the reservation time state of the given calendar and navigates
     * accordingly
     */
    private void filterTimeAvailable(Calendar calendar, String timeText, String date, String currentTimeType) {
        // State 2 (reservable) continues the search; states 1 and 3 end in the not-available
        // dialog. A time on a different day from the restaurant's today is treated as state 1.
        // Other states do nothing.
        int status = CommonUtils.getReservationTime(calendar, this.restaurantDetail,
                currentTimeType);
        //Another day is handled like state 1
        if (!DateUtils.isSameDay(calendar, this.restaurantDetail)) {
            status = 1;
        }
        switch (status) {
            case 1:
            case 3:
                //State not available
                checkTimeSlotAvailableInRestaurant(timeText, date);
                break;
            case 2:
                setNavigationReservationByResponseStatus(timeText, date);
                break;
            default:
                break;
        }
    }

    private void setNavigationReservationByResponseStatus(String timeText, String date) {
        // After a current-time attempt, a lunch check not from the picker opens the lunch
        // not-available dialog at the earliest time setCalendarForMinTimePickerOption allows;
        // other cases show the plain not-available dialog. After a default-time attempt, the next
        // queued default is tried with two guests.
        if (useCurrentTime) {
            //Check time may be available after check slot available in Restaurant
            if (lunchButtonTapped && !fromDialog) {
                setCalendarForMinTimePickerOption();
                openDialogConfirmation(NOT_AVAILABLE_DEFAULT_LUNCH, date, ReservationUtils.getTimeFormatted(TIME_HOUR_FORMAT_STATUS, mCalendar, restaurantDetail), null);
                progressDialog(false);
            } else {
                checkTimeSlotAvailableInRestaurant(timeText, date);
            }
        } else {
            //Try the remaining default times
            checkReservation(false, null, false, DEFAULT_GUEST);
        }
    }

    private void setCalendarForMinTimePickerOption() {
        // Sets mCalendar to the earliest time offered in the lunch picker. Before the
        // lunch-unavailable time plus 45 minutes, that is the lunch-unavailable time plus one
        // hour; otherwise it is the restaurant's current time with a non-zero minute rounded up by
        // step 15. Example, taking getCalendarModify to keep the date: configured 11:00:00 and now
        // 11:20 give 12:00:00.
        Calendar currentCalendar = DateUtils.getCurrentInternetTime(context, restaurantDetail);
        String currentTimeHourFormat = ReservationUtils.getTimeFormatted(TIME_HOUR_FORMAT_STATUS, currentCalendar, restaurantDetail);
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfigReservation(context, true);
        // Site config is fetched with the second argument true and must be present here.
        String lunchData = siteConfigModel.getLunchUnavailableDefaultTime();
        boolean isChanged = isBeforeLunchUnavailableDefaultTime(currentTimeHourFormat, currentCalendar, siteConfigModel);
        if (isChanged) {
            Calendar calendarUnAvailable = ReservationUtils.getCalendarModify(lunchData, currentCalendar);
            calendarUnAvailable.add(Calendar.HOUR_OF_DAY, ONE_HOURS);
            String calendarUnAvailableDefaultText = ReservationUtils.getTimeFormatted(TIME_HOUR_FORMAT_STATUS,
                    calendarUnAvailable, restaurantDetail);
            setCalendarModify(ReservationUtils.getTimeList(calendarUnAvailableDefaultText, false));
        } else {
            String[] value = ReservationUtils.getTimeList(currentTimeHourFormat, false);
            String stringMinute = value[INDEX_1];
            int minuteRoundUp = Integer.parseInt(stringMinute) != 0 ? CommonUtils.getRoundUpMinute(Integer.parseInt(value[INDEX_1]),
                    FIFTEEN_MINUTE) : Integer.parseInt(stringMinute);
            currentCalendar.set(Calendar.MINUTE, minuteRoundUp);

            // mCalendar takes the current restaurant-local time with the rounded minute set just
            // above.
            mCalendar.setTime(currentCalendar.getTime());
        }
    }

    /**
     * Maps the check reservation response to the dialog that is shown next
     */
    private void mappingResponseCheckReservation(String defaultTime, CheckReservationModel checkReservationModel,
                                                 String date, final boolean isUseTimePicker) {
        // Keeps the response for building the reservation later. Returned slots are narrowed by
        // ReservationUtils to the tapped meal (day offset 0 for lunch, 29 for dine), to future
        // times and to qualifying slots around the request, then reduced to HH:mm:ss strings. The
        // slot nearest mCalendar is offered unless the lunch default time is among them, and a
        // slot no longer reservable is dropped. No slots at all leads to the not-available path.
        this.checkReservationData = checkReservationModel;
        if (checkReservationModel != null && checkReservationModel.getSlots() != null) {
            List<String> afterDin = Arrays.asList(checkReservationModel.getSlots());
            ArrayList<String> afterDinAt = new ArrayList<>();
            afterDinAt.addAll(afterDin);
            int day = lunchButtonTapped ? 0 : 29;
            ArrayList<String> listTime = ReservationUtils.getAvailableTimeToReservation(lunchButtonTapped ? "L" : "D",
                    afterDinAt, date, mCalendar, restaurantDetail, day, DATE_FORMAT_FULL_DAY_WITH_T);
            String newDate = modifySelectedDAta(date);
            if (!listTime.isEmpty()) {
                ArrayList<String> futureTime = ReservationUtils.getFutureTimeToReserve(getActivity(), DATE_FORMAT_FULL_DAY_WITH_T,
                        listTime, restaurantDetail);
                ArrayList<String> listTimeStamp = ReservationUtils.getQualifyTimeSlots(DATE_FORMAT_FULL_DAY_WITH_T, date, futureTime, 3);
                // For a lunch check not made from the picker, the today-lunch filter replaces the
                // list only when it leaves at least one slot.
                if (lunchButtonTapped && !isUserShouldManuallySelectTime) {
                    ArrayList<String> resultLunch = ReservationUtils.filterTimeSlotForTodayLunch(context, listTimeStamp);
                    if (resultLunch != null && !resultLunch.isEmpty()) {
                        listTimeStamp = ReservationUtils.filterTimeSlotForTodayLunch(context, listTimeStamp);
                    }
                }
                //Convert time to HH:mm:ss
                ArrayList<String> listTimeHourFormat = ReservationUtils.extractTimeFromDateTimeArray(DATE_FORMAT_FULL_DAY_WITH_T, listTimeStamp, DATE_FORMAT_TIME);
                // Get nearest time for Result
                ArrayList<Date> calendarTimeSlots = ReservationUtils.getDateFromDateString(DATE_FORMAT_FULL_DAY_WITH_T, listTimeStamp, restaurantDetail);
                String nearestDate = "";
                if (!calendarTimeSlots.isEmpty()) {
                    nearestDate = ReservationUtils.getNearestDate(calendarTimeSlots, mCalendar.getTime(), restaurantDetail);
                }
                SiteConfigModel siteConfigModel = CommonUtils.getSiteConfigReservation(context, true);
                // Later matches overwrite earlier ones; the comparison is against the HH:mm:ss
                // strings, so the lunch default must use that form to match.
                for (int i = 0; i < listTimeHourFormat.size(); i++) {
                    if (lunchButtonTapped && listTimeHourFormat.get(i).equalsIgnoreCase(siteConfigModel.getLunchDefaultTime())) {
                        nearestDate = listTimeHourFormat.get(i);
                    }
                }
                boolean isAvailable = ReservationUtils.isAvailableToReserve(context, nearestDate, date, restaurantDetail);
                nearestDate = isAvailable ? nearestDate : "";
                checkReservationTimeByAvailableTimeSlot(isUseTimePicker, nearestDate, newDate, defaultTime, listTimeHourFormat);
            } else {
                //Show dialog with above state not available by some condition and open restaurant Hour
                setNavigationTimeSlotNotAvailable(isUseTimePicker, newDate, defaultTime);
            }
        } else {
            //Show dialog with not available condition and open Restaurant hour
            String newDate = modifySelectedDAta(date);
            setNavigationTimeSlotNotAvailable(isUseTimePicker, newDate, defaultTime);

        }
    }

    /**
     * Empty or null input returns an empty string; otherwise CommonUtils.uiTimeFormatter is called
     * with DATE_FORMAT as both the input and the output pattern.
     */
    private String modifySelectedDAta(String date) {
        String newDate = "";
        if (!CommonUtils.isEmptyTextOrNull(date)) {
            newDate = CommonUtils.uiTimeFormatter(date, DATE_FORMAT,
                    DATE_FORMAT, null);
        }
        return newDate;

    }

    /**
     * Method modify time format and draw UI
     */
    private String[] modifyTimeSlotFormat(ArrayList<String> listTimeHourFormat, String dateText) {
        ArrayList<String> resultTimeSlot = new ArrayList<>();
        for (int i = 0; i < listTimeHourFormat.size(); i++) {
            resultTimeSlot.add(dateText + "T" + listTimeHourFormat.get(i));
        }
        return resultTimeSlot.toArray(new String[resultTimeSlot.size()]);
    }

    /**
     * A picker check that found a time updates the open dialog in place with status 2 and the slot
     * list. Otherwise a found time continues through the TIME_SLOT setting check, and no time
     * closes the dialog and shows the not-available status by VIP.
     */
    private void checkReservationTimeByAvailableTimeSlot(boolean isUseTimePicker, String futureAvailableTime, String date,
                                                         String time, ArrayList<String> listTimeText) {
        if (isUseTimePicker && !CommonUtils.isEmptyTextOrNull(futureAvailableTime)) {
            reservationDialog.setViewByStatusDialog(AVAILABLE_SLOT_DEFAULT_NOT_AVAILABLE, lunchButtonTapped, listTimeText);
            reservationDialog.mappingTimeSlots(listTimeText, futureAvailableTime);
            progressDialog(false);
        } else {
            if (!CommonUtils.isEmptyTextOrNull(futureAvailableTime)) {
                checkReservationTimeForTesting(isUseTimePicker, date, time, futureAvailableTime, listTimeText);
            } else {
                if (reservationDialog != null) {
                    reservationDialog.dismiss();
                }
                openDialogConfirmation(vipUserStatus ? NOT_AVAILABLE_VIP_USER : NOT_AVAILABLE_NOT_VIP_USER,
                        date, time, null);
                progressDialog(false);
            }
        }
    }

    /**
     * With nothing stored under TIME_SLOT the found time is offered normally. A stored key from
     * "1" to "5" lets through only the matching configured dine default time; any other found
     * time, or an unknown key whose lookup is empty, is handled as not available.
     */
    private void checkReservationTimeForTesting(boolean isUseTimePicker, String date, String timeText,
                                                String futureDate, ArrayList<String> listTimeText) {
        String timeTestingData = PreferenceManager.TIME_SLOT.getStringValue(context);
        if (CommonUtils.isEmptyTextOrNull(timeTestingData)) {
            setAvailableSlotDataToPopUpConfirmation(date, futureDate, listTimeText, isUseTimePicker, timeText);
        } else {
            String timeSettingTesting = getTimeSlotFromSetting(timeTestingData);
            if (timeSettingTesting.equalsIgnoreCase(futureDate)) {
                setAvailableSlotDataToPopUpConfirmation(date, futureDate, listTimeText, isUseTimePicker, timeText);
            } else {
                setNavigationTimeSlotNotAvailable(isUseTimePicker, date, timeText);
            }
        }
    }

    /**
     * Re-reads roles, then tries the next queued default time with two guests while any remain and
     * the check is not from the picker. When none remain, a lunch check opens status 5 at the
     * earliest picker time; otherwise an open dialog closes and status 3 or 4 opens. The progress
     * dialog is hidden only on this final path.
     */
    private void setNavigationTimeSlotNotAvailable(boolean isUseTimePicker, String date, String timeText) {
        validateUserRole();
        if (availableDefaultTimeList != null && !availableDefaultTimeList.isEmpty() && !isUseTimePicker) {
            //Try the next default time before opening the popup
            checkReservation(false, null, false, DEFAULT_GUEST);
        } else {
            if (lunchButtonTapped && !isUseTimePicker) {
                setCalendarForMinTimePickerOption();
                openDialogConfirmation(NOT_AVAILABLE_DEFAULT_LUNCH, date, ReservationUtils.getTimeFormatted(TIME_HOUR_FORMAT_STATUS, mCalendar, restaurantDetail), null);
            } else {
                if (reservationDialog != null && reservationDialog.isShowing()) {
                    reservationDialog.dismiss();
                }
                openDialogConfirmation(vipUserStatus ? NOT_AVAILABLE_VIP_USER : NOT_AVAILABLE_NOT_VIP_USER,
                        date, timeText, null);
            }
            progressDialog(false);
        }
    }

    /**
     * Unknown keys return an empty string, which no found time equals.
     */
    private String getTimeSlotFromSetting(String timeSetting) {
        String timeData = "";
        SiteConfigModel siteConfig = CommonUtils.getSiteConfigReservation(context, true);
        switch (timeSetting) {
            case DEFAULT_DINE_TIME:
                timeData = siteConfig.getDineDefaultTime();
                break;
            case DEFAULT_DINE_TIME_2:
                timeData = siteConfig.getDineDefaultTime2();
                break;
            case DEFAULT_DINE_TIME_3:
                timeData = siteConfig.getDineDefaultTime3();
                break;
            case DEFAULT_DINE_TIME_4:
                timeData = siteConfig.getDineDefaultTime4();
                break;
            case DEFAULT_DINE_TIME_5:
                timeData = siteConfig.getDineDefaultTime5();
                break;
        }
        return timeData;
    }

    /**
     * Hides the progress dialog and opens the not-available status for the user's VIP role.
     */
    private void checkTimeSlotAvailableInRestaurant(String timeText, String dateText) {
        progressDialog(false);
        openDialogConfirmation(vipUserStatus ? NOT_AVAILABLE_VIP_USER : NOT_AVAILABLE_NOT_VIP_USER,
                dateText, timeText, null);
    }

    /**
     * If Response success,Open dialog with timeslot
     */
    private void setAvailableSlotDataToPopUpConfirmation(String date, String futureAvailableTime,
                                                         ArrayList<String> listTimeText, boolean isUseTimePicker, String timeText) {
        // For lunch, a found time that is not the lunch default while defaults remain sends the
        // search on to the next default. Otherwise the dialog opens with status 1 when the time is
        // the meal's default, or 2 with the slot list.
        boolean isDefaultTime = isDefaultTimeAvailable(futureAvailableTime);
        if (lunchButtonTapped && !availableDefaultTimeList.isEmpty() && !isDefaultTime) {
            setNavigationTimeSlotNotAvailable(isUseTimePicker, date, timeText);
        } else {
            openDialogConfirmation(isDefaultTime ? AVAILABLE_SLOT_DEFAULT_TIME : AVAILABLE_SLOT_DEFAULT_NOT_AVAILABLE, date, futureAvailableTime, listTimeText);
            progressDialog(false);
        }
    }

    private void openDialogConfirmation(int statusDialog, String date, String futureAvailableTime
            , ArrayList<String> listTimeText) {
        // Builds a new ReservationDialog from the restaurant and profile stored in preferences,
        // not the fields, and registers this fragment as its listener. It is shown at once unless
        // the card acknowledgement dialog is up; then isDialogConfirmationShouldOpen stays true
        // and onResume shows it.
        String restaurantData = PreferenceManager.RESTAURANT_PREFERED.getStringValue(context);
        //Logic define status of dialogConfirmation base on condition
        RestaurantDetail restaurantDetail = CommonUtils.convertResponseStringToJsonClass(context, restaurantData, RestaurantDetail.class);
        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(context), UserProfileModel.class);
        reservationDialog = new ReservationDialog(getActivity(), restaurantDetail, userProfileModel, futureAvailableTime, date, this.getFragmentManager());
        reservationDialog.createDialog(false, getActivity(), statusDialog, restaurantDetail,
                userProfileModel, lunchButtonTapped, futureAvailableTime, date, listTimeText);
        reservationDialog.setOnDialogListener(this);
        isDialogConfirmationShouldOpen = true;
        if (!isCardMandateShowed) {
            reservationDialog.show();
            isDialogConfirmationShouldOpen = false;
            TalrinoAnalyticUtils.setStateAnalytic(RESERVATIONS);
        }
    }

    private ReservationAdapterListModel getObjectReservation(String date, String time,
                                                             UserProfileModel userProfileModel, RestaurantDetail restaurantDetailReservation,
                                                             CheckReservationModel checkReservationData, int numberOfGuests) {
        // Copies booking and guest data into one model. The phone is the profile's first number or
        // empty; the profile must have user info and a name. The confirmation code comes from the
        // last availability response, or is empty when there was none. Date and time are each
        // stored under two setters.
        ReservationAdapterListModel dataItem = new ReservationAdapterListModel();
        dataItem.setPhoneNo(userProfileModel.getUserInfo().getPhones().isEmpty() ? "" : userProfileModel.getUserInfo().getPhones().get(INDEX_0).getPhonenumber());
        dataItem.setRestaurantNumber(restaurantDetailReservation.getRestaurantNumber());
        dataItem.setRestaurantId(restaurantDetailReservation.getId());
        dataItem.setReserveDate(date);
        dataItem.setDayReservation(date);
        dataItem.setReserveTime(time);
        dataItem.setTimeReservation(time);
        dataItem.setFirstName(userProfileModel.getUserInfo().getName().getFirstname());
        dataItem.setLastName(userProfileModel.getUserInfo().getName().getLastname());
        dataItem.setEmail(userProfileModel.getUserInfo().getEmail());
        dataItem.setNumberOfGuests(Integer.toString(numberOfGuests));
        dataItem.setPhoneNumberRestaurant(restaurantDetailReservation.getPhoneNumber());
        dataItem.setLatitude(restaurantDetailReservation.getLatitude());
        dataItem.setLongitude(restaurantDetailReservation.getLongitude());
        dataItem.setConfirmationCode(checkReservationData != null ? checkReservationData.getConfirmationCode() : "");
        return dataItem;
    }

    public RestaurantDetail getRestaurantDetail(String mRestaurantDetailResponse) {
        // Returns the parsed details; callers check for null when the text does not parse.
        return CommonUtils.convertResponseStringToJsonClass(context, mRestaurantDetailResponse, RestaurantDetail.class);
    }

    /*
     * *****Check default time for Dinner and Lunch status for default button label will be diffrence
     */
    public boolean isDefaultTimeAvailable(String data) {
        // Compares the slot text, ignoring case, with the lunch or dine default time for the
        // tapped meal; without site config it returns false.
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfigReservation(context, true);
        String defaultTime;
        if (siteConfigModel != null) {
            defaultTime = lunchButtonTapped ? siteConfigModel.getLunchDefaultTime() : siteConfigModel.getDineDefaultTime();
            return data.equalsIgnoreCase(defaultTime);
        }
        return false;
    }


    /**
     * navigate RestaurantFinderFragment
     */
    private void openRestaurantFinderSelected(boolean isComeFromAuthenticate, int requestCode) {
        // Request code 4 maps to 300, handled by requestDineAndLunchCode; any other value maps to
        // 400, handled by requestChangeLocationCode.
        Intent mLocationIntent = new Intent(context, LocationActivity.class);
        mLocationIntent.putExtra("EXTRA_DINE_AND_LUNCH_RESERVATION", true);
        mLocationIntent.putExtra("EXTRA_ADD_LOCATION_DINE_AND_LUNCH_RESERVATION", true);
        int request = requestCode == 4 ? 300 : 400;
        startActivityForResult(mLocationIntent, request);
    }


    public void openLoginPage() {
        // Online only; the bundle tells the login screen it came from the dine or lunch tiles, and
        // the result returns as request 200.
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(context)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("FROM_DINE_OR_LUNCH", true);
            Intent intent = new Intent(context, AuthenticationActivity.class);
            intent.putExtra("INTENT_FROM_DINE_OR_LUNCH", bundle);
            startActivityForResult(intent, 200);
        } else {
            showOfflineModeDialog();
        }
    }


    /**
     * Remote Check for restaurant detail data
     */
    public void getRestaurantDetailData(final String restaurantId, final boolean isUpdateMap) {
        // On success stores the details as the preferred restaurant, resets mCalendar to that
        // restaurant's time and refreshes the footer. With isUpdateMap the full reservation screen
        // opens; otherwise the quick check resumes and promos reload for the new restaurant. An
        // exception while handling the result pops the back stack; a failed request shows the
        // service-off dialog.
        progressDialog(true);
        try {
            LocationService.getInstance().getRestaurantDetails(context, restaurantId, false,
                    new ServiceListener() {
                        @Override
                        public void onSuccess(Object result) {
                            try {
                                restaurantDetail = getRestaurantDetail(result.toString());
                                mCalendar = DateUtils.getCurrentInternetTime(context, restaurantDetail);
                                PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(context, true);
                                PreferenceManager.RESTAURANT_PREFERED.setStringValue(context,
                                        result.toString());
                                PreferenceManager.PREFERED_RESTAURANT_ID
                                        .setStringValue(context, restaurantDetail.getId());
                                ((MainActivity) context).refreshFooterView();
                                ((MainActivity) context).setIsCheckPreferredRestaurant(false);
                                if (isUpdateMap) {
                                    PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(context, "Home");
                                    Intent mReserveIntent = new Intent(context, ReservationActivity.class);
                                    mReserveIntent.putExtra("toMakeReservation", true);
                                    mReserveIntent.putExtra("restaurantId", restaurantDetail.getId());
                                    startActivity(mReserveIntent);
                                } else {
                                    checkTimeToReserve();
                                    showPromos();
                                }
                                progressDialog(false);
                            } catch (Exception e) {
                                Log.i("ERROR", "An exception has thrown", e);
                                progressDialog(false);
                                //Move back to previous screen
                                if (getFragmentManager() != null) {
                                    getFragmentManager().popBackStack();
                                }
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            progressDialog(false);
                            CommonUtils.showServiceOffDialog(context);
                        }
                    });
        } catch (Exception e) {
            Log.i("ERROR", "An exception has thrown", e);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(context);
        }
    }

    /**
     * check time to make reservation
     */
    private void checkTimeToReserve() {
        // Outside the meal's reservable window the idle message appears. Lunch gets its own
        // start-time check; dine starts a current-time availability check for two guests.
        String reservationType = lunchButtonTapped ? "L" : "D";
        boolean isReady = isTimeReservation(mCalendar, restaurantDetail, reservationType);
        if (isReady) {
            if (lunchButtonTapped) {
                checkTimeToReserveForLunch();
            } else {
                checkReservation(true, null, false, DEFAULT_GUEST);
            }
        } else {
            showIdlePopupDialog(lunchButtonTapped ? R.string.dl_idle_lunch_message_text :
                    R.string.dl_idle_dine_message_text);
        }
    }

    private void checkTimeToReserveForLunch() {
        // Rounds mCalendar's minute up by step 15 unless it is 0, then compares the unrounded
        // current time with the lunch-unavailable time plus 45 minutes. Before that point a normal
        // current-time check runs; after it, the lunch not-available dialog opens at the rounded
        // time. Example: at 11:07 the compared time stays 11:07 while mCalendar takes the rounded
        // minute.
        String currentTimeHourFormat = ReservationUtils.getTimeFormatted(TIME_HOUR_FORMAT_STATUS, mCalendar, restaurantDetail);
        String currentDateFormat = ReservationUtils.getTimeFormatted(TIME_DAY_FORMAT_STATUS, mCalendar, restaurantDetail);
        String[] value = ReservationUtils.getTimeList(currentTimeHourFormat, false);

        int minuteRoundUp = Integer.parseInt(value[INDEX_MINUTE]) != ZERO_VALUE ? CommonUtils.getRoundUpMinute(Integer.parseInt(value[INDEX_MINUTE]),
                FIFTEEN_MINUTE) : Integer.parseInt(value[INDEX_MINUTE]);
        mCalendar.set(Calendar.MINUTE, minuteRoundUp);

        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfigReservation(context, true);
        boolean isBeForeMinimumTimes = isBeforeLunchUnavailableDefaultTime(currentTimeHourFormat, mCalendar, siteConfigModel);
        if (isBeForeMinimumTimes) {
            checkReservation(true, null, false, DEFAULT_GUEST);
        } else {
            openDialogConfirmation(NOT_AVAILABLE_DEFAULT_LUNCH, currentDateFormat, ReservationUtils.getTimeFormatted(TIME_HOUR_FORMAT_STATUS, mCalendar, restaurantDetail), null);
        }
    }

    private boolean getStatusVipUser() {
        String profileContent = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(profileContent,
                UserProfileModel.class);
        return userProfileModel != null && userProfileModel.getUserInfo() != null && userProfileModel.getUserInfo().getGuestDesignations() != null && userProfileModel.getUserInfo().getGuestDesignations().size() != 0 &&
                CommonUtils.isVipUser(userProfileModel);
    }

    @Override
    public void onTimeSlotClicked(String reservationTime, int numberOfGuest) {
        //Do nothing
    }

    /**
     * Confirm reservation data
     */
    private void confirmReservation(final String phoneNumber) {
        // Online only. IS_CONFIRM_CLICKED is cleared before the request. A response with a
        // confirmation and no error message stores the confirmation number, reloads the user's
        // reservations, which then shows the confirmation popup, and adds the entered phone to the
        // profile. Error responses go to the reservation error handler; after an edit, a failure
        // first reloads reservations.
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(context)) {
            progressDialog(true);
            // Built from reservationItemModel, which checkAndPutUserProfileData sets just before
            // this call.
            ReservationPayloadModel reservationPayloadModel = getConfirmReservationPostBody();
            try {
                PreferenceManager.IS_CONFIRM_CLICKED.setBooleanValue(context, false);
                ReservationService.getInstance().confirmReservation(context, reservationPayloadModel,
                        reservationItemModel.getRestaurantId(),
                        new ServiceListener() {
                            @Override
                            public void onSuccess(Object result) {
                                try {
                                    ReservationResponseModel confirmReservationResponse = CommonUtils
                                            .convertJsonToClass(result.toString(),
                                                    ReservationResponseModel.class);
                                    if (!CommonUtils.hasErrorMessage(result.toString())
                                            && confirmReservationResponse != null
                                            && confirmReservationResponse.getConfirmation() != null) {
                                        reservationItemModel
                                                .setConfirmationNumber(confirmReservationResponse
                                                        .getConfirmation().getConfirmationNumber());
                                        setReservationData(true, null);
                                        requestAddPhoneNumber(phoneNumber);
                                    } else {
                                        progressDialog(false);
                                        ReservationUtils.errorHandlerReservationService(context, result.toString());
                                    }
                                } catch (Exception e) {
                                    Log.e("ERROR", "a base exception was thrown", e);
                                    progressDialog(false);
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                if (editStatus) {
                                    setReservationData(false, error);
                                } else {
                                    progressDialog(false);
                                    ReservationUtils.errorHandlerReservationService(context, error);
                                }
                            }
                        });
            } catch (Exception ex) {
                Log.e("ERROR", "a base exception was thrown", ex);
                progressDialog(false);
                CommonUtils.showServiceOffDialog(context);
            }
        } else {
            showOfflineModeDialog();
        }
    }

    /**
     * Request Profile API
     */
    private void requestAddPhoneNumber(String value) {
        // Adds the phone as a reservation phone; the result is handled by phoneServiceCallback.
        try {
            ProfileService.getInstance().updateContactNumber(context,
                    ProfileService.UserInfoType.PHONE_RESERVATION, getPhoneData(value), phoneServiceCallback,
                    ProfileService.ActionType.ADD);
        } catch (BaseException ex) {
            Log.e("ERROR", "a base exception was thrown", ex);
        }
    }

    /**
     * A non-default Home phone with extension "1"; all whitespace is removed, so "12 34 56"
     * becomes "123456".
     */
    private PhoneModel getPhoneData(String phoneNumber) {
        final PhoneModel phoneModel = new PhoneModel();
        phoneModel.setIsDefault(false);
        phoneModel.setType("Home");
        phoneModel.setExtension(DEFAULT_EXTENSION);
        phoneModel.setPhonenumber(String.valueOf(phoneNumber.replaceAll("\\s+", "")));
        return phoneModel;
    }

    /**
     * Builds the reservation item from the user profile
     */
    private void checkAndPutUserProfileData(String date, String time, String phoneNumber, int numberOfGuests) {
        // Only for logged-in users: builds reservationItemModel from the cached profile, or from
        // the stored one when the field is null, then replaces its phone with the formatted
        // entered number.
        boolean isLogin = PreferenceManager.LOGIN.getBooleanValue(context);
        if (isLogin) {
            if (userProfile != null) {
                reservationItemModel = getObjectReservation(date, time,
                        userProfile, restaurantDetail, checkReservationData, numberOfGuests);
            } else {
                userProfile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(context),
                        UserProfileModel.class);
                if (userProfile != null) {
                    reservationItemModel = getObjectReservation(date, time,
                            userProfile, restaurantDetail, checkReservationData, numberOfGuests);
                }
            }
            reservationItemModel.setPhoneNo(CommonUtils.getPhoneNumberFormatted(phoneNumber));
        }
    }

    /**
     * On Edit reservation screen
     */
    private void onEditReservationClicked(boolean isUpdate) {
        // Closes the quick dialog and opens the full reservation screen with the current booking,
        // its confirmation code and email; isUpdate marks an edit of an existing reservation. Does
        // nothing without a reservation model.
        if (reservationItemModel != null) {
            //close dialog
            reservationDialog.dismiss();
            //Go to navigate reservationItemModel screen
            PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(context, "Home");
            Intent mReserveIntent = new Intent(context, ReservationActivity.class);
            mReserveIntent.putExtra("restaurantId", reservationItemModel.getRestaurantId());
            mReserveIntent.putExtra("toMakeReservation", true);
            mReserveIntent.putExtra("EXTRA_EDIT_FROM_RESERVATION", isUpdate);
            mReserveIntent.putExtra("EXTRA_CONFIRMATION_ID", reservationItemModel.getConfirmationCode());
            mReserveIntent.putExtra("EXTRA_EMAIL", reservationItemModel.getEmail());
            mReserveIntent.putExtra("editUserData", reservationItemModel);
            mReserveIntent.putExtra("restaurantNumber", reservationItemModel.getRestaurantNumber());
            startActivity(mReserveIntent);
        }
    }

    /**
     * Get data reservation from eCommerce Server
     */
    @SuppressWarnings("ConstantConditions")
    private void setReservationData(final boolean isSuccessSubmit, final String errorString) {
        // Reloads the user's reservations by email; a successful search stores them. Whatever the
        // search outcome, a successful booking then shows the confirmation popup and an
        // unsuccessful one shows errorString.
        ReservationService reservationService = ReservationService.getInstance();
        try {
            reservationService.searchReservation(context, reservationItemModel.getEmail(),
                    new ServiceListener() {
                        @Override
                        public void onSuccess(Object result) {
                            String jSonData = result.toString().
                                    replace("\"\"\"", "\"'\"");
                            PreferenceManager.RESERVATION_PROFILE.setStringValue(context, jSonData);
                            if (isSuccessSubmit) {
                                sendNotification(null, false);
                            } else {
                                progressDialog(false);
                                ReservationUtils.errorHandlerReservationService(context, errorString);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            if (isSuccessSubmit) {
                                sendNotification(null, false);
                            } else {
                                progressDialog(false);
                                ReservationUtils.errorHandlerReservationService(context, errorString);
                            }
                        }
                    });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
        }
    }

    /**
     * Shows the confirmation popup, or the cancel screen when cancelling
     */
    private void sendNotification(ReservationAdapterListModel paramsData, boolean isCancel) {
        // Sends nothing itself: it hides progress and shows either the confirmation popup or the
        // cancel screen.
        progressDialog(false);
        if (!isCancel) {
            showConfirmationPopUp();
        } else {
            showCancelDialog(paramsData);
        }
    }

    /**
     * Mapping object inside array will be sent to eCommerce
     */
    private ReservationNotificationModel getNotificationData(boolean isCancel) {
        ReservationNotificationModel params = new ReservationNotificationModel();
        ReservationInfoModel reservationInfoModel = new ReservationInfoModel();
        ReservationAvailableSlotModel reservationAvailableSlotModel = new ReservationAvailableSlotModel();
        EventInfo eventInfo = new EventInfo();
        reservationAvailableSlotModel.setGuestCount(reservationItemModel.getNumberOfGuests());
        reservationAvailableSlotModel.setLocationID(reservationItemModel.getRestaurantId());
        reservationAvailableSlotModel.setReservationDate(reservationItemModel.getReserveDate());
        reservationAvailableSlotModel.setReservationTime(reservationItemModel.getTimeReservation());
        eventInfo.setSpecialRequestsText(reservationItemModel.getSpecialInstructions());
        reservationInfoModel.setEventInfo(eventInfo);
        reservationInfoModel.setAvailabilitySlot(reservationAvailableSlotModel);
        reservationInfoModel.setEmail(reservationItemModel.getEmail());
        reservationInfoModel.setFirstName(reservationItemModel.getFirstName());
        reservationInfoModel.setLastName(reservationItemModel.getLastName());
        params.setAction(isCancel ? NOTIFICATION_ACTION_CANCEL : NOTIFICATION_ACTION_ADD);
        params.setNotificationType(NOTIFICATION_TYPE);
        params.setReservationInfo(reservationInfoModel);
        return params;
    }

    /**
     * Show the reservation confirmation dialog
     */
    private void showConfirmationPopUp() {
        // Only while attached. Completes the reservation model with the restaurant's name and
        // address, formats the day as EEEE, MMMM d, yyyy and the time as h:mma, and shows the
        // confirmation dialog with this fragment handling its buttons in onClick. Cancelling it
        // with back shows the rating prompt.
        if (isAdded()) {
            ((MainActivity) context).refreshFooterView();
            reservationDialog.dismiss();
            reservationItemModel.setRestaurantName(restaurantDetail.getName());
            reservationItemModel.setAddrLineOne(restaurantDetail.getAddress().getLineOne());
            reservationItemModel.setAddrLineTwo(restaurantDetail.getAddress().getLineTwo());
            reservationItemModel.setState(restaurantDetail.getAddress().getState());
            reservationItemModel.setCity(restaurantDetail.getAddress().getCity());
            reservationItemModel.setZipCode(restaurantDetail.getAddress().getZipCode());
            String mUIDateFormat = CommonUtils.uiTimeFormatter(reservationItemModel.getDayReservation(),
                    DATE_FORMAT, DATE_FORMAT_WITH_DAY, restaurantDetail);
            String mUITimeFormat = CommonUtils.uiTimeFormatter(reservationItemModel.getTimeReservation(),
                    DATE_FORMAT_24HOURS, DATE_FORMAT_AM_PM, restaurantDetail);
            String firstName = CommonUtils.getLaterCaseString(reservationItemModel.getFirstName());
            String numberOfGuests = reservationItemModel.getNumberOfGuests();
            String message = getResources().getString(R.string.reservation_confirmation_message,
                    firstName,
                    numberOfGuests,
                    ReservationUtils.getGuestStringByCountOfGuest(numberOfGuests), mUIDateFormat, mUITimeFormat);
            final String btn_share_text =
                    getResources().getString(R.string.quick_reservation_share_confirmation_button);
            final String btn_cancel_text =
                    getResources().getString(R.string.quick_reservation_edit_confirmation_button);
            reservationConfirmationDialog = new ReservationConfirmationDialog(context, restaurantDetail);
            reservationConfirmationDialog.createDialog(message, btn_cancel_text, btn_share_text,
                    false, context);
            reservationConfirmationDialog.setOnPositiveButtonClickListener(this);
            reservationConfirmationDialog.setOnNegativeButtonClickListener(this);
            reservationConfirmationDialog.setOnCancelButtonClickListener(this);
            reservationConfirmationDialog.setOnCloseButtonListener(this);
            reservationConfirmationDialog.setOnCallRestaurantListener(this);
            reservationConfirmationDialog.setGetDirectionListener(this);
            if(reservationConfirmationDialog.getDialog() != null) {
                reservationConfirmationDialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        TalrinoAnalyticUtils.setTrackAction("Home Screen", "Play Store Rate Us");
                        CommonUtils.showRattingAppDialog(context);
                    }
                });
            }
            reservationConfirmationDialog.show();
            reservationDialog.dismiss();
            setAnalyticForConfirmationReservation();
        }
    }


    /**
     * Closes the confirmation dialog and opens the reservation screen in cancel mode with the
     * cancelled item and the current restaurant id.
     */
    private void showCancelDialog(ReservationAdapterListModel reservationItem) {
        reservationConfirmationDialog.dismiss();
        Intent mReserveIntent = new Intent(context, ReservationActivity.class);
        mReserveIntent.putExtra("toCancelReservation", true);
        mReserveIntent.putExtra("CANCEL_DATA", reservationItem);
        mReserveIntent.putExtra("restaurantId",
                PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(context));
        startActivity(mReserveIntent);
    }

    /**
     * Convert reservation time result to human readable time
     **/
    public ArrayList<String> getTimeInResponse(String[] timeSlots) {
        // Turns full slot timestamps into HH:mm:ss. Only entries containing a hyphen are used; the
        // four characters before the first hyphen are kept as the year, dropping any prefix, and
        // the result is parsed with DATE_FORMAT_FULL_DAY_WITH_T. Entries that do not parse are
        // logged and skipped; null or empty input returns an empty list.
        ArrayList<String> mTimeData = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormatterUS(DATE_FORMAT_FULL_DAY_WITH_T);
        SimpleDateFormat simpleM = new SimpleDateFormatterUS(DATE_FORMAT_TIME);
        simpleM.setDateFormatSymbols(dfSymbols);
        if (timeSlots != null && timeSlots.length > 0) {
            for (int i = 0; i < timeSlots.length; i++) {
                if (timeSlots[i].contains(HYPHEN_SYMBOL)) {
                    String[] timeData = timeSlots[i].split(HYPHEN_SYMBOL);
                    //keep the last four characters of the first part
                    String timeBefore = timeData[INDEX_0].substring(timeData[INDEX_0].length() - 4,
                            timeData[INDEX_0].length());
                    String date = timeBefore + HYPHEN_SYMBOL + timeData[INDEX_1] + HYPHEN_SYMBOL + timeData[INDEX_2];
                    try {
                        mTimeData.add(simpleM.format(simpleDateFormat.parse(date)));
                    } catch (ParseException e) {
                        Log.e("ERROR", "a base exception was thrown", e);
                    }
                }
            }
        }
        return mTimeData;
    }

    /**
     * Show a modal window with the phone number of the restaurant when the user
     * wants call out. If the user presses the OK button, the call is started.
     * If the Cancel button is pressed, the modal is dismissed
     */
    private void showRestaurantCallModal() {
        // Only while attached. OK logs the call event and starts the call; cancel only closes the
        // popup.
        if (isAdded()) {
            String message = getResources().getString(R.string.dialog_call_message,
                    restaurantDetail.getName(),
                    CommonUtils.formatPhoneNumber(restaurantDetail.getPhoneNumber()));
            String btnOkText = getResources().getString(R.string.ok_button);
            String cancelBtnText = getResources().getString(R.string.private_dining_phone_cancel);
            CommonPopupDialog dialogs = new CommonPopupDialog(context);
            dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogs.dismiss();

                }
            });
            dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAnalyticForCallInReservation();
                    startCall();
                    dialogs.dismiss();
                }
            });
            dialogs.createDialog(null, message, btnOkText, cancelBtnText, true);
            dialogs.show();
        }
    }

    private void startCall() {
        // The number is prefixed with a string resource. The call starts only with CALL_PHONE
        // granted; otherwise a settings dialog for that permission appears.
        Intent intent = new Intent(Intent.ACTION_CALL);
        String number = getResources().getString(R.string.rest_find_tel_numb) + restaurantDetail.getPhoneNumber();
        Uri phoneNumber = Uri.parse(number);
        intent.setData(phoneNumber);
        // Call only when the call permission is granted
        int permissionCallPhone = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE);
        if (permissionCallPhone == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        } else {
            PermissionsUtil.getUtil().showSettingsDialog(context, Manifest.permission.CALL_PHONE);
        }
    }

    @Override
    public void onEditButtonClicked(String date, String time, int numberOfGuests) {
        time = getTimeReserved(time);
        reservationItemModel = getObjectReservation(date, time,
                userProfile, restaurantDetail, checkReservationData, numberOfGuests);
        checkInternetConnectionAfterEditClicked(false);
    }

    @Override
    public void onConfirmationClicked(String phoneNumber, String date, String time, int selectedGuest) {
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(context)) {
            if (lunchButtonTapped) {
                checkTimeReservation("L", phoneNumber, date, time, selectedGuest, R.string.dl_idle_lunch_message_text);
            } else {
                checkTimeReservation("D", phoneNumber, date, time, selectedGuest, R.string.dl_idle_dine_message_text);
            }
        } else {
            PreferenceManager.IS_CONFIRM_CLICKED.setBooleanValue(context, false);
            showOfflineModeDialog();
        }
    }

    /**
     * Re-checks at confirmation time: the meal must still be reservable now and the chosen time
     * still bookable. Then the guest count is saved, the model is built and the booking is sent. A
     * lapsed time closes the dialog with an error; a closed window shows the idle message. Both
     * failure paths clear IS_CONFIRM_CLICKED.
     */
    private void checkTimeReservation(String reservationType, String phoneNumber, String date, String time, int selectedGuest, int argument) {
        Calendar ready = DateUtils.getCurrentInternetTime(context, restaurantDetail);
        boolean isReady = isTimeReservation(ready, restaurantDetail, reservationType);
        if (isReady) {
            boolean isAvailableReservation = ReservationUtils.isAvailableToReserve(context, time, date, restaurantDetail);
            if (isAvailableReservation) {
                this.selectedGuest = selectedGuest;
                checkAndPutUserProfileData(date, time, phoneNumber, selectedGuest);
                confirmReservation(phoneNumber);
            } else {
                reservationDialog.dismiss();
                PreferenceManager.IS_CONFIRM_CLICKED.setBooleanValue(context, false);
                ReservationUtils.showErrorReservationMessage(context, getActivity().getResources().getString(R.string.idle_message_popup));
            }
        } else {
            PreferenceManager.IS_CONFIRM_CLICKED.setBooleanValue(context, false);
            showIdlePopupDialog(argument);
        }
    }

    @Override
    public void onPhoneNumberClicked() {
        showRestaurantCallModal();
    }

    @Override
    public void onchangeLocationClicked(int requestCode) {
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(context)) {
            openRestaurantFinderSelected(false, requestCode);
        } else {
            showOfflineModeDialog();
        }
    }

    @Override
    public void onTimeorGuestChangeListener(String defaultValue, int selectedGuest) {
        checkReservation(false, defaultValue, true, selectedGuest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive_button:
                editStatus = true;
                showEditConfirmationDialog();
                break;
            case R.id.negative_button:
                setNavigationToShareReservationPage();
                break;
            case R.id.cancel_button:
                showCancelConfirmationDialog(reservationItemModel);
                break;
            case R.id.close_modal:
                reservationConfirmationDialog.dismiss();
                TalrinoAnalyticUtils.setTrackAction("Home Screen", "Play Store Rate Us");
                CommonUtils.showRattingAppDialog(context);
                break;
            case R.id.get_direction_button_layout:
                CommonUtils.openMaps(reservationItemModel, getActivity());
                break;
            case R.id.phone_no:
                showRestaurantCallModal();
                break;
            default:
                break;
        }
    }


    /**
     * Logs the share event and hands the reservation to ReservationUtils for sharing.
     */
    private void setNavigationToShareReservationPage() {
        setAnalyticForShareReservation();
        ReservationUtils.shareInfoClicked(reservationItemModel);
    }


    /**
     * Only while attached; online opens the reservation screen for editing, offline shows the
     * offline dialog.
     */
    private void checkInternetConnectionAfterEditClicked(boolean isUpdate) {
        if (isAdded()) {
            if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(context)) {
                onEditReservationClicked(isUpdate);
            } else {
                showOfflineModeDialog();
            }
        }
    }


    /**
     * Builds a bold summary from the reservation: the variable named time holds the formatted day
     * and date holds the formatted time, giving guests on the day at the time. Yes logs the cancel
     * event and cancels; no and back only close.
     */
    private void showCancelConfirmationDialog(final ReservationAdapterListModel reservationItem) {
        if (isAdded()) {
            dialog = new CustomDialog();
            final String time = CommonUtils.uiTimeFormatter(reservationItem.getDayReservation(), DATE_FORMAT,
                    DATE_FORMAT_WITH_DAY, restaurantDetail);
            final String date = CommonUtils.uiTimeFormatter(reservationItem.getTimeReservation(), DATE_FORMAT_24HOURS,
                    DATE_FORMAT_AM_PM, restaurantDetail);
            String numberOfGuests = reservationItem.getNumberOfGuests();
            String question = "<b>" + numberOfGuests +
                    ReservationUtils.getGuestStringByCountOfGuest(numberOfGuests) + " on " + time
                    + " at " + date + "</b>";
            Spanned content = Html.fromHtml(context.getResources().getString(
                    R.string.cancel_alert_confirmation_text)
                    + " " + question);
            dialog.setMessage(content, true);
            dialog.setPositiveButtonText(context.getResources().getString(R.string.button_text_yes));
            dialog.setNegativeButtonText(context.getResources()
                    .getString(R.string.button_text_no));
            dialog.setTitle("");
            dialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    setAnalyticForCancelReservation();
                    cancelReservation(reservationItem);
                    dialog.dismiss();
                }

                @Override
                public void onBackPressed(boolean isFinished) {
                    dialog.dismiss();
                }

                @Override
                public void onNegativeButtonClicked() {
                    dialog.dismiss();
                }
            });
            dialog.show(getFragmentManager(), CANCEL_DIALOG);
        }
    }


    /**
     * *
     * Cancel reservation from eCommerce Server
     */
    private void cancelReservation(final ReservationAdapterListModel reservationItem) {
        // Needs an email in the stored profile. On success the reservations are reloaded and the
        // cancel screen opens whether or not the reload works; a failed cancel shows the service's
        // error and logs a usage error.
        progressDialog(true);
        UserProfileModel model = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(context),
                UserProfileModel.class);
        if (model != null && model.getUserInfo() != null && !CommonUtils
                .isEmptyTextOrNull(model.getUserInfo().getEmail())) {
            final String finalEmail = model.getUserInfo().getEmail();
            try {

                ReservationService.getInstance().cancelReservation(context, finalEmail,
                        reservationItem.getConfirmationNumber(),
                        new ServiceListener() {
                            @Override
                            public void onSuccess(Object result) {
                                final Bundle extra = new Bundle();
                                extra.putSerializable("CANCEL_DATA", reservationItem);
                                try {
                                    ReservationService.getInstance().searchReservation(context, finalEmail,
                                            new ServiceListener() {
                                                @Override
                                                public void onSuccess(Object result) {
                                                    String jSonData = result.toString().replace("\"\"\"", "\"'\"");
                                                    PreferenceManager.RESERVATION_PROFILE.setStringValue(context, jSonData);
                                                    sendNotification(reservationItem, true);
                                                }

                                                @Override
                                                public void onFailure(String error) {
                                                    sendNotification(reservationItem, true);
                                                }
                                            });
                                } catch (BaseException e) {
                                    Log.e("ERROR", "a base exception was thrown", e);
                                    sendNavigationData(FragmentNavigation.ERROR_RESERVATION, extra);
                                    progressDialog(false);
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                progressDialog(false);
                                checkErrorStringObjectFromService(error);
                                CommonUtils.setAnalyticsForUsageError(RESERVATIONS, "Service error", "SERVER_ERROR");
                            }
                        });
            } catch (BaseException ex) {
                Log.e("ERROR", "a base exception was thrown", ex);
                progressDialog(false);
            }
        }
    }

    /*
     * Shows the error message from the service, or the service off dialog
     * */
    private void checkErrorStringObjectFromService(String error) {
        // A JSON body with an error key shows its message in an alert; other JSON shows the
        // service-off dialog; text that is not JSON is only logged.
        try {
            JSONObject jsonObject = new JSONObject(error);
            if (jsonObject.has(ERROR)) {
                ErrorModel errorModel = CommonUtils.convertJsonToClass(error, ErrorModel.class);
                if (errorModel != null) {
                    String message = errorModel.getError().getMessage();
                    showAlertDialog(message);
                } else {
                    CommonUtils.showServiceOffDialog(context);
                }
            } else {
                CommonUtils.showServiceOffDialog(context);
            }
        } catch (JSONException e) {
            Log.e("ERROR", "a json exception was thrown", e);
        }
    }

    /*****************************************************************************
     * Public Method
     **************************************************************************/

    /**
     * Get open reservation from Rest detail data
     *
     * @return Open time
     */
    public String getOpenReservation(Calendar date, RestaurantDetail restaurantDetail, String type) {
        // Looks up the work hours for the meal type on the given date from regular and special
        // hours in the restaurant's time zone, and returns the opening text, or an empty string
        // when none apply.
        String open = "";
        WorkHour workHour = RestaurantHourUtil.getInstance().getWorkHourForSelectedDate(type,
                date.getTime(), restaurantDetail.getRestHourInfo(), restaurantDetail
                        .getSpecialHourInfo(), restaurantDetail.getTimeZoneInUTC());
        if (workHour != null) {
            open = workHour.getOpen();
        }
        return open;
    }

    /**
     * Check if the specified Calendar reservation time is a valid reservation
     * time
     * <p>
     *
     * @param currentTime
     * @param restaurantDetail
     * @param type
     * @return true if valid reservation time, false in case of error or invalid
     * case.
     */
    public boolean isTimeReservation(Calendar currentTime, RestaurantDetail restaurantDetail, String type) {
        // State 2 from CommonUtils.getReservationTime is the reservable state; every other state,
        // including closed (3), returns false.
        int status = CommonUtils.getReservationTime(currentTime, restaurantDetail, type);
        return status == 2;
    }

    /**
     * Dialog show when out of meal time can reserve
     */
    public void showIdlePopupDialog(int textContent) {
        // Only while attached. OK closes any reservation dialog and makes the tile grid rebind by
        // clearing its views and notifying the adapter.
        if (isAdded()) {
            final CommonPopupDialog idleTimeDialog = new CommonPopupDialog(context);
            idleTimeDialog.createDialog(null, context.getResources().getString(textContent), context.getString(R.string.button_text_ok), null, true);
            idleTimeDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reservationDialog != null) {
                        reservationDialog.dismiss();
                    }
                    if (mHomeScreenItemList != null) {
                        mHomeScreenItemList.removeAllViewsInLayout();
                        mAdapter.notifyDataSetChanged();
                    }

                    idleTimeDialog.dismiss();
                }
            });
            if (!idleTimeDialog.isShowing()) {
                idleTimeDialog.show();
            }
        }
    }

    /**
     * OK opens the reservation screen in edit mode and closes the confirmation dialog; cancel and
     * back only close this prompt.
     */
    private void showEditConfirmationDialog() {
        final CustomDialog popUpDialog = new CustomDialog();
        popUpDialog.setMessage(getResources().getString(R.string.dl_edit_confirmation_text));
        popUpDialog.setPositiveButtonText(getResources().getString(R.string.ok_button));
        popUpDialog.setNegativeButtonText(getResources().getString(R.string.button_text_cancel));
        popUpDialog.setTitle("");
        popUpDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                checkInternetConnectionAfterEditClicked(true);
                reservationConfirmationDialog.dismiss();
                popUpDialog.dismiss();
            }

            @Override
            public void onBackPressed(boolean isFinished) {
                popUpDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                popUpDialog.dismiss();
            }
        });
        popUpDialog.show(getFragmentManager(), CANCEL_DIALOG);
    }

    /**
     * True only when both lunch and dine states at the restaurant's current time are 3, read from
     * the stored preferred restaurant.
     */
    public boolean isRestaurantClose() {
        String restaurantData = PreferenceManager.RESTAURANT_PREFERED.getStringValue(context);
        RestaurantDetail restaurantDetail = CommonUtils.convertResponseStringToJsonClass(context, restaurantData, RestaurantDetail.class);
        //Get current date in 24 hour User Location time
        Calendar mReservationDate = DateUtils.getCurrentInternetTime(context, restaurantDetail);
        //State Lunch
        int lunchState = CommonUtils.getReservationTime(mReservationDate, restaurantDetail, "L");
        //State Dine
        int dinState = CommonUtils.getReservationTime(mReservationDate, restaurantDetail, "D");

        //3 is the closed state
        return dinState == 3 && lunchState == 3;
    }

    /**
     * Writes the hour and minute of the given text into mCalendar and formats it as HH:mm:ss in
     * the restaurant's zone; seconds come from whatever mCalendar already held. Example:
     * "19:30:00" with mCalendar seconds at 0 gives "19:30:00".
     */
    public String getTimeReserved(String defaultText) {
        String timeText;

        String[] timeList = ReservationUtils.getTimeList(defaultText, false);
        int minutes = Integer.parseInt(timeList[INDEX_MINUTE]);
        mCalendar.set(Calendar.MINUTE, minutes);
        int hours = Integer.parseInt(timeList[INDEX_HOURS]);
        mCalendar.set(Calendar.HOUR_OF_DAY, hours);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormatterUS(DATE_FORMAT_TIME);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        String time = simpleDateFormat.format(mCalendar.getTime());
        timeText = time;
        return timeText;

    }

    /**
     * Cancel event with the restaurant name and number, sent to both analytics trackers.
     */
    private void setAnalyticForCancelReservation() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("tcg.reservationCancel." + "LocationName", reservationItemModel.getRestaurantName());
        map.put("tcg.reservationCancel." + "LocationID", reservationItemModel.getRestaurantNumber());
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Cancel Reservation", map);
        AppsFlyerLib.getInstance().trackEvent(context, "Cancel Reservation", map);
    }

    /**
     * Call-in event with the restaurant's name, number and phone, sent to both trackers.
     */
    private void setAnalyticForCallInReservation() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("tcg.reservationCall." + "LocationName", restaurantDetail.getName());
        map.put("tcg.reservationCall." + "LocationID", restaurantDetail.getRestaurantNumber());
        map.put("tcg.reservationCall." + "Number", restaurantDetail.getPhoneNumber());
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Reservation Call-in", map);
        AppsFlyerLib.getInstance().trackEvent(context, "Reservation Call-in", map);
    }

    /**
     * Share event with the restaurant name and number, sent to both trackers.
     */
    private void setAnalyticForShareReservation() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("tcg.shareReservation." + "LocationName", reservationItemModel.getRestaurantName());
        map.put("tcg.shareReservation." + "LocationID", reservationItemModel.getRestaurantNumber());
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Share Reservation", map);
        AppsFlyerLib.getInstance().trackEvent(context, "Share Reservation", map);
    }

    /**
     * The hour and minute of the booked time are converted to am/pm text for the event; the other
     * values come from the reservation model and the role and meal flags.
     */
    private void setAnalyticForConfirmationReservation() {
        String[] dateData = ReservationUtils.getTimeList(reservationItemModel.getTimeReservation(), false);

        int intHour = Integer.parseInt(dateData[INDEX_0]);
        int intMinute = Integer.parseInt(dateData[INDEX_1]);

        HashMap<String, Object> map = new HashMap<>();
        map.put("tcg.Reservation." + "From", "Home");
        map.put("tcg.Reservation." + "LocationName", reservationItemModel.getRestaurantName());
        map.put("tcg.Reservation." + "LocationID", reservationItemModel.getRestaurantNumber());
        map.put("tcg.Reservation." + "Guests", reservationItemModel.getNumberOfGuests());
        map.put("tcg.Reservation." + "Time", DateUtils.convert24HoursTimeToAmPmTimeFormat(intHour, intMinute));
        map.put("tcg.Reservation." + "Vip", vipUserStatus ? "Yes" : "No");
        map.put("tcg.Reservation.DineTonight", dineTonight ? "Yes" : "No");
        map.put("tcg.Reservation.LunchToday", lunchToday ? "Yes" : "No");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Add Reservation", map);
        AppsFlyerLib.getInstance().trackEvent(context, "Add Reservation", map);
    }

    /**
     * Sent for each availability request before the progress dialog appears; restaurantDetail must
     * be set.
     */
    private void setAnalyticForCreateReservation() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("tcg.reservationCreate." + "From", "Home");
        map.put("tcg.reservationCreate." + "LocationName", restaurantDetail.getName());
        map.put("tcg.reservationCreate." + "LocationID", restaurantDetail.getRestaurantNumber());
        map.put("tcg.reservationCreate." + "Vip", vipUserStatus ? "Yes" : "No");
        map.put("tcg.Reservation.DineTonight", dineTonight ? "Yes" : "No");
        map.put("tcg.Reservation.LunchToday", lunchToday ? "Yes" : "No");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Create Reservation", map);
        AppsFlyerLib.getInstance().trackEvent(context, "Create Reservation", map);
    }

    /**
     * Exactly one of the two flags is true, following the tapped meal.
     */
    private void setFlagLunchAndDineForAnalytic() {
        if (lunchButtonTapped) {
            lunchToday = true;
            dineTonight = false;
        } else {
            dineTonight = true;
            lunchToday = false;
        }
    }

    /**
     * Keeps the time slots within the given interval of the given time
     */
    private ArrayList<String> filterResponseTimeSlot(String timeText, ArrayList<String> listTimeHourFormat, long minute) {
        ArrayList<String> newListAfterFilter = new ArrayList<>();
        Calendar currentCalendar = DateUtils.getCurrentInternetTime(context, restaurantDetail);
        Calendar preInputCalendar = ReservationUtils.getCalendarModify(timeText, currentCalendar);
        for (String data : listTimeHourFormat) {
            Calendar afterInputCalendar = ReservationUtils.getCalendarModify(data, currentCalendar);
            boolean isCorrectTimeSlot = isInRangeIntervalReservation(preInputCalendar, afterInputCalendar, minute);
            if (isCorrectTimeSlot) {
                newListAfterFilter.add(data);
            }
        }
        return newListAfterFilter;
    }

    /**
     * Check if the specified inputCalendar reservation time is a valid interval
     * reservation time
     */
    private boolean isInRangeIntervalReservation(Calendar preInputCalendar, Calendar currentCalendar, long minute) {
        long timeOutOfRange = minute;
        return getIntervalTime(preInputCalendar.getTime().getTime()
                , currentCalendar.getTime().getTime()) <= timeOutOfRange;
    }

    /**
     * Return absolute value of interval
     */
    private long getIntervalTime(long inputTime, long currentTime) {
        long interval = inputTime - currentTime;
        interval = (interval < 0) ? -1 * interval : interval;
        return interval;
    }

    /**
     * Returns true when the given time is before the lunch unavailable default
     * time plus 45 minutes
     */

    public boolean isBeforeLunchUnavailableDefaultTime(String timeText, Calendar currentCalendar,
                                                       SiteConfigModel siteConfigModel) {
        // Both times are built from currentCalendar by getCalendarModify; the configured time
        // gains 45 minutes with seconds zeroed. Example: configured 11:00:00 and given 11:30 give
        // 11:45 later than 11:30, so true; at 11:45 or later it is false.
        String lunchDefaultTimeData = siteConfigModel.getLunchUnavailableDefaultTime();
        //Convert the given time to calendar
        Calendar preInputCalendar = ReservationUtils.getCalendarModify(timeText, currentCalendar);
        //Convert the lunch unavailable default time to calendar
        Calendar afterInputCalendar = ReservationUtils.getCalendarModify(lunchDefaultTimeData, currentCalendar);
        //Add 45 minutes
        afterInputCalendar.add(Calendar.MINUTE, FORTY_SIX_MINUTE);
        afterInputCalendar.set(Calendar.SECOND, 0);
        return afterInputCalendar.getTime().getTime() > preInputCalendar.getTime().getTime();
    }

    /**
     * Notify data change DAta
     */

    public void setNotifyDataChangeHomeScreenAdapter() {
        // Public entry that rebuilds the tile grid and its adapter.
        setAdapterMenuListInHomeScreen();
    }

    /**
     * Builds the booking payload: date as MM/dd/yyyy, time as hh:mm a, lower-cased email, guest
     * count from selectedGuest, and special instructions from the site config reservation
     * indicator plus a space, escaped and then encoded.
     */
    private ReservationPayloadModel getConfirmReservationPostBody() {
        SiteConfigModel siteConfigModel = CacheUtils.getSiteConfig(context);
        String data = CommonUtils.escapeCharacterReplacement(siteConfigModel.getReservationIndicator() + " ");
        String codeToUTF = CommonUtils.encode(data);
        ReservationPayloadModel reservationPayloadModel = new ReservationPayloadModel();

        String reservationDate = CommonUtils.uiTimeFormatter(reservationItemModel.getReserveDate(),
                DATE_FORMAT, "MM/dd/yyyy", null);
        String reservationTime = CommonUtils.uiTimeFormatter(reservationItemModel.getReserveTime(),
                DATE_FORMAT_TIME, "hh:mm a", null);

        String firstName = reservationItemModel.getFirstName();
        String lastName = reservationItemModel.getLastName();
        String emailText = reservationItemModel.getEmail().toLowerCase();
        String phoneNumber = reservationItemModel.getPhoneNo();
        reservationPayloadModel.setDateReserved(reservationDate);
        reservationPayloadModel.setTimeReserved(reservationTime);
        reservationPayloadModel.setNumberOfGuest(selectedGuest);
        reservationPayloadModel.setSpecialInstructions(codeToUTF);
        GuestInfoModel guestInfo = new GuestInfoModel();
        guestInfo.setFirstName(firstName);
        guestInfo.setLastName(lastName);
        guestInfo.setEmail(emailText);
        guestInfo.setPhone(phoneNumber);
        reservationPayloadModel.setGuestInfo(guestInfo);
        return reservationPayloadModel;
    }


    /**
     * Number of the stored preferred restaurant, or an empty string when nothing is stored or it
     * does not parse; uses getContext() rather than the cached field.
     */
    private String getRestaurantNumberForPromos() {
        String data = PreferenceManager.RESTAURANT_PREFERED.getStringValue(getContext());
        if (data != null) {
            RestaurantDetail restaurantDetail = CommonUtils.convertResponseStringToJsonClass(getContext(), data, RestaurantDetail.class);
            if (restaurantDetail != null) {
                return restaurantDetail.getRestaurantNumber();
            }
        }
        return "";
    }

    /**
     * Shows the payment settings dialog when a card is not accepted and the update dialog was not
     * shown before, setting isCardMandateShowed so reservation dialogs wait; otherwise clears the
     * flag.
     */
    private void checkCardAcknowledgement() {
        if (!isCardMandateShowed
                && CardAcknowledgementUtils.hasNotAcceptedCard(getActivity())
                && !PreferenceManager.IS_CARD_ACKNOWLEDGEMENT_UPDATE_DIALOG_SHOWED.getBooleanValue(context)) {
            isCardMandateShowed = true;
            CardAcknowledgementUtils.showPaymentSettingsDialog(getActivity());
        } else {
            isCardMandateShowed = false;
        }
    }

    /**
     * Any Activity host is cast to MainActivity, so the fragment expects that host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            mActivity = (MainActivity) context;
        }
    }

    /**
     * Header settings for the host: logo icon, no title text or title resource, and a centred
     * title.
     */
    @Override
    protected int getActivityIconRes() {
        return R.drawable.tcg_logo;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }


}

/*
 * Shows one restaurant's details (map, address, phone, weekly hours, open/closed status and a
 * holiday note) and lets the user get directions, call, view the menu, reserve, book private
 * dining and toggle a favorite. onCreateView builds the view once, reads the arguments into
 * restaurantID, then loads the map page. When that page finishes loading, getRestaurantDetailData
 * fetches the details, and its success callback hands the JSON to parseRestaurantDetailsResponse.
 * That method fills the views, places a marker through the page's JavaScript, saves the restaurant
 * to preferences and computes the status. The restaurantID and restaurantDetail fields are shared
 * by most click handlers, and the favorite indicator is rebuilt from the cached user profile.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.LocationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MenuActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.PrivateDiningActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.ReservationActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.RestaurantDetailHoursListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.NestedListView;
import com.talrino.mobile.thecapitalgrille.util.CardAcknowledgementUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.talrino.mobile.thecapitalgrille.util.UpdateUserProfileUtils;
import com.google.gson.JsonObject;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.dialog.CustomAlertDialog;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.IndicatorCodeModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.UserInfoFavoriteRestaurant;
import com.dorvavio.droid.talrino.ui.model.WorkHour;
import com.dorvavio.droid.talrino.util.RestaurantHourUtil;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;
import com.dorvavio.droid.talrino.util.WeeklyHoursUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The fragment is its own click listener: onClick sends each registered view id to one handler
 * method.
 */
public class RestaurantFinderDetailFragment extends CustomFragment implements View.OnClickListener {

    //Constants
    public static final String EXTRA_RESTAURANT_ID = "restaurant_id";
    /**
     * These are argument keys. updateRestaurantDetailData reads the id, which picks the restaurant
     * to fetch, and the name, which seeds the title until the fetched name replaces it.
     */
    public static final String EXTRA_RESTAURANT_NAME = "restaurant_name";
    public static final String EXTRA_LOCATION_NUMBER = "locationnumber";
    public static final String EXTRA_DETAIL_OPEN_PREVIOUS_LOCATION = "isOpenPreviousLocationList";
    public static final String EXTRA_DETAIL_FROM_FAVORITE = "isFromFavorite";
    /**
     * Created and configured lazily by initializeWebView. It survives view recreation along with
     * mRootView.
     */
    WebView mapWebview;
    RestaurantDetailHoursListAdapter restaurantDetailHoursListAdapter;
    /**
     * Null until parseRestaurantDetailsResponse converts a response. The directions, menu and
     * private dining handlers do nothing while it is null.
     */
    RestaurantDetail restaurantDetail;
    TextView statusRestaurant, phoneNumber, additionalInfo, addressDirection, restaurantTitleDirection, indicatorInfo;
    LinearLayout directionLayoutButton, viewMenu, favouriteLayout, makeReservation;
    ImageView transparentImageView;
    //Variables
    private String restaurantID;
    private String mTitle = null;
    /**
     * Start at -1 and are replaced from the fetched details just before addMarkerToMap reads them.
     */
    private double mLatitude = -1, mLongitude = -1;
    /**
     * Cached so a later onCreateView returns the same view tree with its map, listeners and data.
     * onDestroyView clears it only when the activity is finishing.
     */
    private View mRootView = null;
    private NestedListView workHourList;
    private ImageView favouriteIndicator;
    private TextView favouriteText;
    /**
     * Recomputed by checkFavoriteStatus. favoriteClicked uses it to choose between removing and
     * adding the favorite.
     */
    private boolean isFavorite = false;
    private ScrollView mainScrollView;
    boolean isLogin;
    /**
     * Taken from the "isEdit" argument. When true, makeReservationClicked hands the restaurant id
     * back to the calling activity instead of opening a new reservation screen.
     */
    private boolean isEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every call, even when the cached view is reused. makeReservationClicked sets it
        // back to true before finishing in edit mode.
        setSingleLine(false);
        // Views are looked up and listeners, the touch handler and the web client are attached
        // only on first creation. Later calls return the cached tree without reloading the map;
        // updateRestaurantDetailData does that reload when asked.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_restaurant_finder_detail, container, false);
            // Must come after inflation, because initializeWebView finds the map view inside
            // mRootView.
            initializeWebView();
            workHourList = (NestedListView) mRootView.findViewById(R.id.restaurantDetailList);
            directionLayoutButton = (LinearLayout) mRootView.findViewById(R.id.direction_layout_button);
            restaurantTitleDirection = (TextView) mRootView.findViewById(R.id.restaurant_title_direction);
            addressDirection = (TextView) mRootView.findViewById(R.id.address_direction);
            statusRestaurant = (TextView) mRootView.findViewById(R.id.status_restaurant);
            phoneNumber = (TextView) mRootView.findViewById(R.id.phone_number);
            // Reformats the number whenever setText changes it, including the text set after the
            // details load.
            phoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            additionalInfo = (TextView) mRootView.findViewById(R.id.additional_info);
            indicatorInfo = (TextView) mRootView.findViewById(R.id.indicator_info);
            viewMenu = (LinearLayout) mRootView.findViewById(R.id.view_menu);
            favouriteLayout = (LinearLayout) mRootView.findViewById(R.id.favourite_layout);
            makeReservation = (LinearLayout) mRootView.findViewById(R.id.make_reservation);
            makeReservation.setOnClickListener(this);
            mainScrollView = (ScrollView) mRootView.findViewById(R.id.main_scroll_view_parallax);
            transparentImageView = (ImageView) mRootView.findViewById(R.id.transparent_image);
            LinearLayout favouriteLocationView = (LinearLayout) mRootView.findViewById(R.id.favourite_location_view);
            favouriteIndicator = (ImageView) mRootView.findViewById(R.id.favourite_indicator);
            favouriteText = (TextView) mRootView.findViewById(R.id.favourite_text);

            //Set listener
            directionLayoutButton.setOnClickListener(this);
            viewMenu.setOnClickListener(this);
            favouriteLayout.setOnClickListener(this);
            phoneNumber.setOnClickListener(this);
            favouriteLocationView.setOnClickListener(this);

            // The transparent image sits over the map. Returning false on down and move lets the
            // gesture reach the map beneath, while the ScrollView is kept from taking it, so
            // dragging pans the map instead of scrolling the page.
            transparentImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // Disallow ScrollView to intercept touch events.
                            mainScrollView.requestDisallowInterceptTouchEvent(true);
                            // Disable touch on transparent view
                            return false;

                        case MotionEvent.ACTION_UP:
                            // Allow ScrollView to intercept touch events.
                            mainScrollView.requestDisallowInterceptTouchEvent(false);
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            mainScrollView.requestDisallowInterceptTouchEvent(true);
                            return false;

                        // Any other action, such as a cancel, is consumed here and the scroll
                        // interception flag is left as it was.
                        default:
                            return true;
                    }
                }
            });

            // Reads the arguments before the map URL loads, so restaurantID is already set when
            // onPageFinished starts the detail request.
            setArgumentDetails();

            // The map page URL comes from preferences. Loading it starts the chain that ends in
            // the detail request.
            mapWebview.loadUrl(PreferenceManager.GOOGLE_MAP_WEB_URL.getStringValue(getActivity()));

            mapWebview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Hides the content and shows progress while the map page loads. The detail
                    // callbacks decide when the content appears again.
                    mainScrollView.setVisibility(View.GONE);
                    progressDialog(true);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Details are requested only after the map page has loaded, so addMarkerToMap
                    // calls page functions that already exist. Every finished load, including the
                    // reload in updateRestaurantDetailData, fetches the details again.
                    getRestaurantDetailData(restaurantID);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    progressDialog(false);
                    mainScrollView.setVisibility(View.GONE);
                    CommonUtils.showServiceOffDialog(getActivity());
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true keeps all navigation out of the WebView, so link targets
                    // inside the map page are not loaded.
                    return true;
                }
            });
        }

        // Keep the soft keyboard hidden
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return mRootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebView() {
        // The guard stops repeated calls from updateRestaurantDetailData from reconfiguring the
        // view or adding a second bridge object.
        if (mapWebview == null) {
            mapWebview = (WebView) mRootView.findViewById(R.id.map_webview);
            mapWebview.getSettings().setJavaScriptEnabled(true);

            mapWebview.getSettings().setJavaScriptEnabled(true);

            mapWebview.getSettings().setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
            // Exposes a WebAppInterface to the page's JavaScript as the global "Android", so the
            // page can call Android.showToast(text).
            mapWebview.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        }
    }

    /**
     * Bridge for Android and JavaScript
     */
    public class WebAppInterface {
        /**
         * The activity current when initializeWebView ran.
         */
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Show a toast from the web page
         */
        @JavascriptInterface
        public void showToast(String toast) {
            // If no context is held, the toast request is ignored.
            if (mContext == null) {
                return;
            }
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the favorite star and label each time the fragment resumes, so a login or
        // profile change made in another screen, such as the authentication flow, shows up.
        checkFavoriteStatus();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // A snapshot of the login flag. checkFavoriteStatus and validateFavorite read the
        // preference afresh instead.
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
    }

    private void setArgumentDetails() {
        // With no arguments, restaurantID keeps its previous value, which is null on first
        // creation.
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        updateRestaurantDetailData(args, false);
    }

    /**
     * Called with isResume false for the initial arguments. With isResume true it also reloads the
     * map page, which through onPageFinished refetches details for the new id; it reruns onResume
     * so the favorite state matches that id, and it rebuilds the activity title.
     */
    public void updateRestaurantDetailData(Bundle args, boolean isResume) {
        restaurantID = args.getString(EXTRA_RESTAURANT_ID);
        mTitle = args.getString(EXTRA_RESTAURANT_NAME);
        isEdit = args.getBoolean("isEdit", false);
        if (isResume) {
            // Makes sure the WebView exists and is configured before loading into it.
            initializeWebView();
            mapWebview.loadUrl(PreferenceManager.GOOGLE_MAP_WEB_URL.getStringValue(getActivity()));

            // Calling onResume directly runs checkFavoriteStatus against the id just read, so the
            // star updates without waiting for the details.
            onResume();

            // getActivityTitle returns an empty string while mTitle is null, so only then is the
            // resource fallback tried.
            String fragmentTitle = getActivityTitle();
            String subTitle = getActivitySubtitle();

            if (TextUtils.isEmpty(fragmentTitle)) {
                int titleResId = getActivityTitleRes();
                // Only a positive id counts as a resource. This class returns 0 from
                // getActivityTitleRes, so the fallback is skipped unless a subclass overrides it.
                if (titleResId > 0) {
                    Resources resources = getResources();
                    fragmentTitle = resources.getString(titleResId);
                }
            }
            // Show title on Activity title.
            if (!CommonUtils.isEmptyTextOrNull(fragmentTitle)) {
                String completeTitle = fragmentTitle;
                if (!CommonUtils.isEmptyTextOrNull(subTitle)) {
                    // The subtitle is joined with one space, for example "<title> <subtitle>".
                    completeTitle += " " + subTitle;
                }
                getActivity().setTitle(completeTitle);
            }
        }
    }

    /**
     * Sets the status line from three checks in order: today's date in the closed-days list,
     * today's work hours marked as a holiday, and the current hour against the opening and closing
     * hours. Each check writes one of "Closed", "Closes at …" or "Opening at …".
     */
    private void setStatusRestaurant() {
        SimpleDateFormatterUS dateFormatter = new SimpleDateFormatterUS("MM/dd/yyyy");
        Calendar currentTime = Calendar.getInstance();
        // The calendar is set to the restaurant's zone, so the HOUR_OF_DAY read from it further
        // down is the restaurant's local hour.
        currentTime.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        String mCurrentDate = dateFormatter.format(currentTime.getTime());
        // Today's date string in MM/dd/yyyy form must match an entry in the closed-days list
        // exactly. A null list counts as not closed.
        boolean isClosed = restaurantDetail.getClosedDays() != null && restaurantDetail.getClosedDays().contains(mCurrentDate);
        if (isClosed) {
            String closed = getResources().getString(R.string.closed);
            statusRestaurant.setText("*" + closed);
        } else {
            SimpleDateFormatterUS dateFormat = new SimpleDateFormatterUS("HH:mm:ss");
            String todayOpen = "";
            String todayClose = "";
            String todayCloseAt = null;

            try {
                if (restaurantDetail.getWeeklyHours() == null) {
                    // With no weekly hours the status text is left as it was.
                    return;
                }
                List<WorkHour> weeklyHour = WeeklyHoursUtil.getInstance().getWeeklyHours(restaurantDetail.getWeeklyHours(),
                        getCurrentDayNumber());
                WorkHour workHourToday = new WorkHour();
                // Keeps the last entry whose dayId matches today's three-letter name, compared
                // case-insensitively. If none match, the newly built WorkHour is used.
                for (int i = 0; i < weeklyHour.size(); i++) {
                    if (weeklyHour.get(i).getDayId().equalsIgnoreCase(getCurrentDayName())) {
                        workHourToday = (weeklyHour.get(i));
                    }
                }
                if (workHourToday.isHoliday()) {
                    String closedLabel = getResources().getString(R.string.closed);
                    statusRestaurant.setText("*" + closedLabel);
                } else {
                    String closeTimeToday = workHourToday.getClose();
                    String openTimeToday = workHourToday.getOpen();
                    Date dOpenTimeToday = null;
                    Date dCloseTimeToday = null;
                    // If either time is missing, both fall back to 11:00:00 and 21:00:00.
                    // checkStatusOpenRestaurant applies the same defaults, so the displayed times
                    // and the open test agree.
                    if (closeTimeToday != null && openTimeToday != null) {
                        dCloseTimeToday = dateFormat.parse(closeTimeToday);
                        dOpenTimeToday = dateFormat.parse(openTimeToday);

                    } else {
                        dCloseTimeToday = dateFormat.parse("21:00:00");
                        dOpenTimeToday = dateFormat.parse("11:00:00");
                    }

                    // Formats times for display: 21:00:00 becomes "9:00PM" and 11:00:00 becomes
                    // "11:00AM".
                    SimpleDateFormatterUS today = new SimpleDateFormatterUS("h:mma");
                    if (dCloseTimeToday != null) {
                        todayClose = today.format(dCloseTimeToday);
                    }
                    if (dOpenTimeToday != null) {
                        todayOpen = today.format(dOpenTimeToday);
                    }

                    boolean isOpen = checkStatusOpenRestaurant(openTimeToday, closeTimeToday);

                    if (isOpen) {
                        // While open, only the closing time is shown.
                        statusRestaurant.setText("*" + "Closes at " + todayClose);
                    } else {
                        // The "HH" pattern reads the 24-hour time, so 21:00:00 gives "21" and
                        // 12:00:00 gives "12".
                        SimpleDateFormatterUS closeAtTime = new SimpleDateFormatterUS("HH:mm:ss");
                        SimpleDateFormatterUS todayCloseTime = new SimpleDateFormatterUS("HH");

                        if (dCloseTimeToday != null) {
                            try {
                                // Parses the raw close string again just to take its hour. An
                                // unparsable value falls back to hour 21.
                                todayCloseAt = todayCloseTime.format(closeAtTime.parse(closeTimeToday));
                            } catch (ParseException e) {
                                // Fall back to the default closing time
                                todayCloseAt = todayCloseTime.format(closeAtTime.parse("21:00:00"));
                            }
                        } else {
                            todayCloseAt = todayCloseTime.format(closeAtTime.parse("21:00:00"));
                        }
                        int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);

                        // When not open, an hour at or past closing means closed for the rest of
                        // the day; an earlier hour means it opens later. With open 11:00:00 and
                        // close 21:00:00, hour 22 shows Closed and hour 9 shows "Opening at
                        // 11:00AM".
                        if (currentHour >= Integer.parseInt(todayCloseAt) && currentHour < 24) {
                            String closedLabel = getResources().getString(R.string.closed);
                            statusRestaurant.setText("*" + closedLabel);
                        } else {
                            statusRestaurant.setText("*" + "Opening at " + todayOpen);
                        }
                    }
                }
            } catch (ParseException e) {
                // A parse failure in today's hours leaves the status text unchanged and is only
                // logged.
                Log.e("ERROR", "a parse exception was thrown", e);
            }
        }
    }

    /**
     * Compares whole hours only; minutes are dropped. A close time of 21:30:00 gives hour 21, so
     * at 21:10 the restaurant already counts as not open.
     */
    private boolean checkStatusOpenRestaurant(String openTimeToday, String closeTimeToday) {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
        // Same 24-hour parse as in setStatusRestaurant; e.g. open "11:00:00" and close "21:00:00"
        // give the range [11, 21), so 21:00 already counts as not open.
        SimpleDateFormatterUS timeFormat = new SimpleDateFormatterUS("HH:mm:ss");
        SimpleDateFormatterUS hourFormat = new SimpleDateFormatterUS("HH");

        String openAtTime = null;
        String closeAtTime = null;
        try {
            if (openTimeToday != null && closeTimeToday != null) {
                openAtTime = hourFormat.format(timeFormat.parse(openTimeToday));
                closeAtTime = hourFormat.format(timeFormat.parse(closeTimeToday));
            } else {
                openAtTime = hourFormat.format(timeFormat.parse("11:00:00"));
                closeAtTime = hourFormat.format(timeFormat.parse("21:00:00"));
            }
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }
        return (Integer.parseInt(openAtTime) <= currentHour) && (currentHour < Integer.parseInt(closeAtTime));
    }

    /**
     * Pressing OK dismisses the dialog and pops the back stack, leaving the detail screen.
     */
    private void showErrorDialog() {
        CommonPopupDialog errorPopup = new CommonPopupDialog(getActivity());
        errorPopup.createDialog(0, R.string.service_off_message,
                R.string.button_text_ok, 0);

        errorPopup.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorPopup.dismiss();
                // The fragment manager can be null once the fragment has left its activity, so the
                // pop is skipped then.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        if (!errorPopup.isShowing()) {
            errorPopup.show();
        }
    }

    /**
     * Converts the JSON and fills the screen. A null result records a usage error and shows the
     * error dialog, leaving the views empty. Exceptions thrown while filling are caught by the
     * caller in getRestaurantDetailData.
     */
    public void parseRestaurantDetailsResponse(String json) {

        restaurantDetail = CommonUtils.convertResponseStringToJsonClass(
                getActivity(), json, RestaurantDetail.class);

        if (restaurantDetail == null) {
            CommonUtils.setAnalyticsForUsageError("Location Details", "Restaurant null", "SERVER_ERROR");
            showErrorDialog();
        } else {
            // The fetched name replaces the argument name, so both the title and the map marker
            // use the server's value.
            mTitle = restaurantDetail.getName();
            mLatitude = restaurantDetail.getLatitude();
            mLongitude = restaurantDetail.getLongitude();
            setTitleAfterRender();

            // Called right after the coordinates are assigned, because addMarkerToMap reads
            // mLatitude, mLongitude and mTitle.
            addMarkerToMap();
            // Line two is added only when it is non-empty, giving "<line one>\n<line two>\n<city>,
            // <state> <zip>". Without it, the result is "<line one>\n<city>, <state> <zip>".
            String addressLineTwo = (restaurantDetail.getAddress().getLineTwo() != null
                    && restaurantDetail.getAddress().getLineTwo().length() > 0)
                    ? "\n" + restaurantDetail.getAddress().getLineTwo()
                    : "";
            String address = restaurantDetail.getAddress().getLineOne()
                    + addressLineTwo + "\n" + restaurantDetail.getAddress().getCity()
                    + ", " + restaurantDetail.getAddress().getState()
                    + " " + restaurantDetail.getAddress().getZipCode();
            addressDirection.setText(address);
            phoneNumber.setText(CommonUtils.formatPhoneNumber(restaurantDetail.getPhoneNumber()));
            restaurantTitleDirection.setText(mTitle);
            additionalInfo.setText(restaurantDetail.getAdditionalInformation());
            // The first entry with a non-null description and one of the two matching codes sets
            // the text and stops the loop. Each non-matching entry before it clears the text. A
            // null or empty list leaves any earlier text in place.
            if (restaurantDetail.getIndicatorCode() != null) {
                for (IndicatorCodeModel mdl : restaurantDetail.getIndicatorCode()) {
                    if (mdl.getDescription() != null && mdl.getIndicatorCode() != null &&
                            "CVP".equalsIgnoreCase(mdl.getIndicatorCode())) {
                        indicatorInfo.setText("*" + mdl.getDescription());
                        break;
                    } else if (mdl.getDescription() != null && mdl.getIndicatorCode() != null &&
                            "GD".equalsIgnoreCase(mdl.getIndicatorCode())) {
                        indicatorInfo.setText("*" + mdl.getDescription());
                        break;
                    } else {
                        indicatorInfo.setText("");
                    }
                }
            }

            List<WorkHour> sortedWeekList = WeeklyHoursUtil.getInstance().getWeeklyHours(restaurantDetail.getWeeklyHours(), "OP", restaurantDetail.getTimeZoneInUTC());

            // The adapter gets the sorted list, today's day number and the full detail.
            restaurantDetailHoursListAdapter = new RestaurantDetailHoursListAdapter(getActivity(), sortedWeekList, getCurrentDayNumber(), restaurantDetail);
            workHourList.setAdapter(restaurantDetailHoursListAdapter);

            // Stores the raw JSON and ids so other screens can treat this restaurant as preferred
            // and current. Both id keys take restaurantID from the arguments, not the id in the
            // response.
            PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
            PreferenceManager.RESTAURANT_PREFERED.setStringValue(getActivity(), json);
            PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(getActivity(), restaurantID);
            PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), restaurantID);
            PreferenceManager.CURRENT_RESTAURANT_NAME.setStringValue(getActivity(), restaurantDetail.getName());
            // Runs after the hours list is built. It reads restaurantDetail, which is set by this
            // point.
            setStatusRestaurant();
            handleLocalHolidayMessage();
            ((LocationActivity) getActivity()).refreshNavigationDrawerAdapter();
            com.dorvavio.droid.common.utils.CommonUtils.checkWebviewCompatibilityOnce(getContext());
        }

    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, in the device's default zone
     * rather than the restaurant's.
     */
    public int getCurrentDayNumber() {
        Calendar sCurrentTime = Calendar.getInstance();
        return sCurrentTime.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Maps the same 1–7 day numbers to the three-letter ids that WorkHour.getDayId is compared
     * against. Any other value gives an empty string.
     */
    public String getCurrentDayName() {
        String dayName = "";
        Calendar sCurrentTime = Calendar.getInstance();
        int day = sCurrentTime.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case 1:
                dayName = "Sun";
                break;
            case 2:
                dayName = "Mon";
                break;
            case 3:
                dayName = "Tue";
                break;
            case 4:
                dayName = "Wed";
                break;
            case 5:
                dayName = "Thu";
                break;
            case 6:
                dayName = "Fri";
                break;
            case 7:
                dayName = "Sat";
                break;
            default:
                break;
        }
        return dayName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.direction_layout_button:
                // Condition to make sure restaurant detailed gets loaded first before direction is pressed
                if (restaurantDetail != null && !CommonUtils.isEmptyTextOrNull(restaurantDetail.getName())) {
                    openDirection();
                }
                break;
            case R.id.view_menu:
                viewMenuClicked();
                break;
            case R.id.make_reservation:
                makeReservationClicked();
                break;
            case R.id.phone_number:
                showCallModal();
                break;
            // This layout opens private dining; the favorite toggle is the favourite_location_view
            // case.
            case R.id.favourite_layout:
                privateDiningClicked();
                break;
            case R.id.favourite_location_view:
                favoriteClicked();
                break;
            default:
                break;

        }
    }

    /**
     * Removal needs no login check, because isFavorite is true only for a logged-in user. Adding
     * goes through the login check in validateFavorite.
     */
    private void favoriteClicked() {
        if (isFavorite) {
            addToFavorite(restaurantID, true);
        } else {
            validateFavorite();
        }
    }

    /**
     * Does nothing until the details are loaded, since the analytics values come from
     * restaurantDetail.
     */
    private void privateDiningClicked() {
        if (restaurantDetail != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("tcg.PrivateDining.From", "Location Details");
            map.put("tcg.PrivateDining.LocationName", restaurantDetail.getName());
            map.put("tcg.PrivateDining.LocationID", restaurantDetail.getRestaurantNumber());
            setTalrinoAnalytics("Start Private Dining Booking", map);

            Intent intent = new Intent(getActivity(), PrivateDiningActivity.class);
            // If a PrivateDiningActivity is already in the task, the activities above it are
            // cleared and it receives this intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("toPrivateDining", true);
            intent.putExtra("restaurantId", restaurantID);
            startActivity(intent);
        }
    }

    /**
     * Both branches set the analytics source first. In edit mode the intent only carries the id
     * back to the calling activity through setResult, and the host activity finishes. Otherwise a
     * new reservation screen starts.
     */
    private void makeReservationClicked() {
        PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(getActivity(), "Location Details");
        if (isEdit) {
            Intent intent = new Intent(getActivity(), ReservationActivity.class);
            intent.putExtra("toMakeReservation", true);
            intent.putExtra("restaurantId", restaurantID);
            setSingleLine(true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(getActivity(), "Location Details");
            Intent intent = new Intent(getActivity(), ReservationActivity.class);
            intent.putExtra("toMakeReservation", true);
            intent.putExtra("restaurantId", restaurantID);
            startActivity(intent);
        }
    }

    private void viewMenuClicked() {
        if (restaurantDetail != null) {
            HashMap<String, Object> map = new HashMap<>();
            PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(getActivity(), "Location Details");
            map.put("tcg.menuPairings.From", "Location Details");
            setTalrinoAnalytics("View Menu Pairings", map);
            // The current restaurant id is switched to the fetched detail's id before the menu
            // screen opens.
            PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), restaurantDetail.getId());
            Intent intent = new Intent(getActivity(), MenuActivity.class);
            intent.putExtra("extraRestaurantNumber", restaurantDetail.getRestaurantNumber());
            intent.putExtra("extraRestaurantID", restaurantDetail.getId());
            startActivity(intent);
        }
    }

    /**
     * Needs restaurantDetail to be set, because the message reads its name and phone number.
     */
    private void showCallModal() {
        String alertMessage = "Call The Capital Grille - " + restaurantDetail.getName() + "?\n\n"
                + CommonUtils.formatPhoneNumber(restaurantDetail.getPhoneNumber());
        String positiveAction = getResources().getString(R.string.ok_button);
        String negativeAction = getResources().getString(R.string.private_dining_phone_cancel);
        final CommonPopupDialog dialogs = new CommonPopupDialog(getActivity());

        dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });

        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call starts before the dialog closes. Without permission, startCall opens
                // the settings dialog instead.
                startCall();
                dialogs.dismiss();
            }
        });

        dialogs.createDialog(null, alertMessage, positiveAction,
                negativeAction, true);

        dialogs.show();
    }

    /**
     * ACTION_CALL dials at once and needs the CALL_PHONE runtime permission. Without it, the user
     * is sent to a settings dialog rather than being asked. The URI is the resource prefix
     * followed by the raw phone number.
     */
    private void startCall() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + restaurantDetail.getPhoneNumber()));
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        } else {
            PermissionsUtil.getUtil().showSettingsDialog(getActivity(), Manifest.permission.CALL_PHONE);
        }
    }

    public void openDirection() {

        // Directions open only when the GPS provider is on. An exception from the check counts as
        // off.
        LocationManager locationManager = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));

        boolean gpsEnabled = false;
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Log.e("ERROR", "an exception was thrown", ex);
        }
        if (!gpsEnabled) {
            final CommonPopupDialog commonPopupDialog = new CommonPopupDialog(getActivity());
            commonPopupDialog.createDialog(0, R.string.find_restauran_enable_location, R.string.button_text_cancel, R.string.offline_negative_btn);
            // The negative button leads to the system location settings and records "Setting Page"
            // as the last fragment before leaving.
            commonPopupDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonPopupDialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    PreferenceManager.LAST_FRAGMENT.setStringValue(getActivity(), "Setting Page");
                    getActivity().startActivity(intent);
                }
            });
            commonPopupDialog.show();
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("tcg.locationDirections.From", "Location Details");
            map.put("tcg.locationDirections.LocationName", restaurantDetail.getName());
            map.put("tcg.locationDirections.LocationID", restaurantDetail.getRestaurantNumber());
            setTalrinoAnalytics("Location Directions", map);
            CommonUtils.showToast("Opening Maps Application", Toast.LENGTH_SHORT, true, getActivity());

            // Generate a uri using latitude and longitude and mark it
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + restaurantDetail.getLatitude() + ","
                    + restaurantDetail.getLongitude() + "(" + restaurantDetail.getName() + ")");

            // Create an intent from the uri showing a marker to the location
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Limits the intent to the maps app. If that app is missing, the
            // ActivityNotFoundException leads to a web driving-directions URL. If nothing opens
            // that either, the failure is only logged.
            mapIntent.setPackage("com.google.android.apps.maps");

            try {
                startActivity(mapIntent);
            } catch (ActivityNotFoundException e) {
                Log.e("ERROR", "an activity not found exception was thrown", e);
                try {
                    Uri gmmIntentUri2 = Uri.parse("https://maps.google.com/maps?"
                            + "f=d&daddr=" + restaurantDetail.getLatitude() + ","
                            + restaurantDetail.getLongitude() + "(" + restaurantDetail.getName() + ")" + "&mode=driving");
                    Intent mapIntent2 = new Intent(Intent.ACTION_VIEW, gmmIntentUri2);
                    startActivity(mapIntent2);
                } catch (ActivityNotFoundException activityNotFound) {
                    Log.e("ERROR", "an activity not found exception was thrown", activityNotFound);
                }
            }
        }
    }

    /**
     * Initiate phone call
     */
    public void makePhoneCall(final String phoneNumber) {

        // Make a call with selected number
        final CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(),
                getResources().getString(R.string.rest_find_fragment));
        alertDialog.setCancelable(true);

        alertDialog.setMessage(phoneNumber);
        alertDialog.setNegativeButton(getResources().getString(R.string.rest_find_cancel));
        alertDialog.setPositiveButton(getResources().getString(R.string.rest_find_call));

        // On positive click method
        alertDialog.setDialogButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // -1 is DialogInterface.BUTTON_POSITIVE, so only the call button dials.
                if (-1 == which) {
                    startCallWithNumber(phoneNumber);
                }
            }
        });

        // Start dialog
        alertDialog.show();
    }

    /**
     * Same permission rule as startCall, but uses the number passed in instead of the
     * restaurant's.
     */
    private void startCallWithNumber(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + number));
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        } else {
            PermissionsUtil.getUtil().showSettingsDialog(getActivity(), Manifest.permission.CALL_PHONE);
        }
    }

    /**
     * Returns a fixed uppercase prefix, a line break and the uppercased mTitle. It returns an
     * empty string while mTitle is null.
     */
    @Override
    protected String getActivityTitle() {
        if (mTitle != null) {
            return "THE CAPITAL GRILLE -\n" + mTitle.toUpperCase();
        }
        return "";
    }

    @Override
    protected int getActivityIconRes() {
        // 0 means no icon resource.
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

    /**
     * The cached root is dropped only when the activity is finishing. Otherwise the view tree, map
     * and listeners survive for the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        if (getActivity().isFinishing()) {
            mRootView = null;
        }
        super.onDestroyView();
    }

    /**
     * Hides the content behind progress, then requests the details. Success shows the content and
     * parses the response. Any exception while parsing pops the back stack, hides the content and
     * shows the error dialog if the fragment is still added. Progress is hidden after either path.
     */
    public void getRestaurantDetailData(final String restaurantId) {
        mainScrollView.setVisibility(View.GONE);
        progressDialog(true);
        try {
            LocationService.getInstance().getRestaurantDetails(getActivity(), restaurantId,
                    false, new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object object) {
                            mainScrollView.setVisibility(View.VISIBLE);
                            try {
                                parseRestaurantDetailsResponse(object.toString());
                            } catch (Exception ex) {
                                Log.e("ERROR", "an exception was thrown", ex);
                                getFragmentManager().popBackStack();
                                mainScrollView.setVisibility(View.GONE);
                                CommonUtils.setAnalyticsForUsageError("Location Details", "Restaurant Details service error", "SERVER_ERROR");
                                if (isAdded()) {
                                    showErrorDialog();
                                }
                            }
                            progressDialog(false);
                        }

                        @Override
                        public void onFailure(String error) {
                            progressDialog(false);
                            mainScrollView.setVisibility(View.GONE);
                            CommonUtils.setAnalyticsForUsageError("Location Details", "Location Details service error", "SERVER_ERROR");
                            // A failed request hides the content and offers the dialog that pops
                            // back to the previous screen.
                            showErrorDialog();
                        }
                    });
        } catch (Exception e) {
            // An exception thrown while starting the request shows a plain alert instead of the
            // back-stack dialog.
            Log.e("ERROR", "an exception was thrown", e);
            progressDialog(false);
            mainScrollView.setVisibility(View.GONE);
            if (isAdded()) {
                CommonUtils.setAnalyticsForUsageError("Location Details", "API error", "API_ERROR");
                showAlertDialog(getActivity().getResources().getString(R.string.service_off_message));
            }
        }
    }

    /**
     * Reorders the hours so the week starts today. The first pass appends entries for today
     * through Saturday, and the second appends Sunday up to yesterday. On a Wednesday (currentDay
     * 3), an input of sun through sat gives wed, thu, fri, sat, sun, mon, tue. Within each pass
     * entries keep their input order. The second pass is skipped once 7 entries have matched.
     */
    private List<WorkHour> sortingTheDay(List<WorkHour> wtListFrom2Json) {
        String[] weekOfDays = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        int currentDay = getCurrentDayNumber() - 1;
        List<WorkHour> sortedWeekList = new ArrayList<>();
        int cursor = 0;
        for (WorkHour workHour : wtListFrom2Json) {
            if (weekOfDays[currentDay].equalsIgnoreCase(workHour.getDayId())) {
                sortedWeekList.add(workHour);
                cursor++;
            }
            for (int i = currentDay + 1; i < 7; i++) {
                if (weekOfDays[i].equalsIgnoreCase(workHour.getDayId())) {
                    sortedWeekList.add(workHour);
                    cursor++;
                }
            }
        }
        if (cursor < 7) {
            for (WorkHour workHour : wtListFrom2Json) {
                for (int i = 0; i < currentDay; i++) {

                    if (weekOfDays[i].equalsIgnoreCase(workHour.getDayId())) {
                        sortedWeekList.add(workHour);
                    }
                }
            }
        }
        return sortedWeekList;
    }

    /**
     * Issues three JavaScript calls in order: clear the markers, center the map and add a marker.
     * With coordinates 10.0 and 20.0 the center call is setMapPosition("10.0/20.0/15"). The page
     * must already be loaded, which is why this runs from the post-load detail callback.
     */
    public void addMarkerToMap() {
        mapWebview.loadUrl("javascript:clearMarkers()");

        mapWebview.loadUrl("javascript:setMapPosition(\"" + mLatitude + "/" + mLongitude + "/" + 15 + "\")");

        JsonObject param = new JsonObject();
        param.addProperty("lat", mLatitude);
        param.addProperty("long", mLongitude);

        param.addProperty("number", "");

        // Building the marker as a JsonObject escapes quotes in the name when serialized, keeping
        // the addMarker argument valid JavaScript.
        param.addProperty("name", mTitle);
        param.addProperty("waitTime", "-");
        param.addProperty("waitTimeText", "");
        param.addProperty("directionText", "");
        param.addProperty("showInfoWindow", false);
        param.addProperty("type", "android");

        param.addProperty("conceptCode", "CG");

        mapWebview.loadUrl("javascript:addMarker(" + param.toString() + ")");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 0 matches the login screen started by validateFavorite. After a successful
        // login, the favorite is added after a 200 ms delay.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addToFavorite(restaurantID, false);
                }
            }, 200);
        }
        // This card check runs for every activity result, whatever the request code.
        if (CardAcknowledgementUtils.hasNotAcceptedCard(getActivity())) {
            PreferenceManager.IS_CARD_ACKNOWLEDGEMENT_UPDATE_DIALOG_SHOWED.setBooleanValue(getActivity(), false);
            CardAcknowledgementUtils.showPaymentSettingsDialog(getActivity());
        }
    }

    private void validateFavorite() {
        // Logged-in users add the favorite at once. Others go to the login screen, and
        // onActivityResult finishes the add.
        if (PreferenceManager.LOGIN.getBooleanValue(getActivity())) {
            addToFavorite(restaurantID, false);
        } else {
            CommonUtils.setAnalyticsForLoginFrom("Favorite Location Details");
            Bundle bundleFavorite = new Bundle();
            bundleFavorite.putBoolean("fromOptionMenu", true);
            Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
            intent.putExtra("intentFromOptionMenu", bundleFavorite);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * The listener is attached before the request starts. A response with an "error" key goes to
     * mappingErrorResponse and any other response updates the profile. An empty response only
     * hides progress, and an exception while reading it shows the service-off dialog.
     */
    private void addToFavorite(String restaurantId, boolean isDelete) {
        progressDialog(true);
        UpdateUserProfileUtils updateUserProfileUtils = new UpdateUserProfileUtils(getActivity());
        updateUserProfileUtils.setRequestListener(new UpdateUserProfileUtils.RequestListener() {
            @Override
            public void onRequestSuccess(Object object) {
                progressDialog(false);
                try {
                    if (!CommonUtils.isEmptyTextOrNull(object.toString())) {
                        JSONObject jObj = new JSONObject(object.toString());
                        final boolean isError = jObj.has("error");
                        if (isError) {
                            mappingErrorResponse(object);
                        } else {
                            setNavigationBySuccessStatus(object);
                        }
                    }
                } catch (Exception e) {
                    Log.e("ERROR", "an exception was thrown", e);
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            }

            @Override
            public void onRequestFailure(String error) {
                progressDialog(false);
                CommonUtils.showServiceOffDialog(getActivity());
            }
        });

        if (isDelete) {
            updateUserProfileUtils.removeFavoriteRestaurant(restaurantId);
        } else {
            updateUserProfileUtils.addFavoriteRestaurant(restaurantId);
        }
    }

    /**
     * The stored profile is replaced only when the response is a valid profile, so
     * checkFavoriteStatus then reads either the new profile or the older cached one. The analytics
     * event is sent for both adding and removing.
     */
    private void setNavigationBySuccessStatus(Object object) {
        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(object.toString(), UserProfileModel.class);
        if (CommonUtils.isProfileResponseValid(userProfileModel)) {
            PreferenceManager.USER_PROFILE.setStringValue(getActivity(), CommonUtils.convertClassToJson(userProfileModel));
        }
        HashMap<String, Object> map = new HashMap<>();
        // Placeholder name and number stand in when the details never loaded.
        map.put("tcg.locationFav.LocationName", restaurantDetail != null ? restaurantDetail.getName() : "TCG-Restaurant");
        map.put("tcg.locationFav.LocationID", restaurantDetail != null ? restaurantDetail.getRestaurantNumber() : "0");
        setTalrinoAnalytics("Location Favorited", map);
        checkFavoriteStatus();
    }

    private void mappingErrorResponse(Object object) {
        ErrorModel errorModel = CommonUtils.convertJsonToClass(object.toString(), ErrorModel.class);
        // Shows the server's error message when the response has one, and the service-off dialog
        // otherwise.
        if (CommonUtils.hasErrorMessage(object.toString())) {
            showAlertDialog(errorModel.getError().getMessage());
        } else {
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private void checkFavoriteStatus() {
        // Reset first, so a missing id, a logged-out user or an unreadable profile all show the
        // add-favorite state.
        isFavorite = false;
        boolean isLoggedIn = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        if (!CommonUtils.isEmptyTextOrNull(restaurantID) && isLoggedIn) {
            UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
            if (userProfileModel != null && userProfileModel.getUserInfo() != null) {
                List<UserInfoFavoriteRestaurant> favoriteRestaurants = userProfileModel.getUserInfo().getFavoriteRestaurants();
                if (favoriteRestaurants != null && !favoriteRestaurants.isEmpty()) {
                    boolean isAdded = false;
                    for (int i = 0; i < favoriteRestaurants.size() && !isAdded; i++) {
                        UserInfoFavoriteRestaurant favorite = favoriteRestaurants.get(i);
                        // Ids are compared case-insensitively, and the loop stops at the first
                        // match.
                        if (restaurantID.equalsIgnoreCase(favorite.getId())) {
                            isFavorite = true;
                            isAdded = true;
                        }

                    }
                }
            }
        }
        if (isFavorite && isLoggedIn) {
            favouriteIndicator.setImageDrawable(getResources().getDrawable(R.drawable.star_favorite));
            favouriteText.setText(getString(R.string.rest_remove_favorite_text));
        } else {
            favouriteIndicator.setImageDrawable(getResources().getDrawable(R.drawable.virtual_wine_locker));
            favouriteText.setText(getString(R.string.rest_favorite_text));
        }
    }

    private void setTalrinoAnalytics(String key, HashMap<String, Object> map) {
        TalrinoAnalyticUtils.setActionAnalyticWithParam(key, map);
    }

    /**
     * The label is hidden first so an earlier restaurant's message does not stay on screen. It is
     * shown again only when the utility finds a message for this restaurant.
     */
    private void handleLocalHolidayMessage() {
        if (mRootView != null) {
            TextView localHolidayMessageLabel = (TextView) mRootView.findViewById(R.id.holiday_message_local_label);
            localHolidayMessageLabel.setVisibility(View.GONE);
            if (restaurantDetail != null) {
                String localHolidayMessage = RestaurantHourUtil.getInstance().searchLocalHolidayMessage(restaurantDetail.getMessagesInfo());
                if (localHolidayMessage != null) {
                    localHolidayMessageLabel.setText(localHolidayMessage);
                    localHolidayMessageLabel.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}

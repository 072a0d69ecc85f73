/*
 * Lets the user pick a restaurant by state, in one of several modes chosen by fragment arguments,
 * and hands the choice to the calling screen or opens the next one. A location comes from GPS
 * (checkCurrentLocation, then DetermineLocationTask to reverse geocode), from a typed or spoken
 * state name matched against the cached state list, or from a city passed in the arguments. Typed
 * names go through performSearch and geoCoderBackup, an HTTP geocode call that yields coordinates.
 * Every path ends in searchRestaurantLocationByLatLong, whose response
 * parseLocationFinderResultResponse narrows to the searched state, orders by distance from the
 * device and binds to RestaurantFindAdapter. The adapter's click callbacks then act on the mode
 * flags: return a result and finish, start an activity, or fetch restaurant details and the wine
 * list first.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.WineLockerService;
import com.talrino.mobile.thecapitalgrille.ui.activity.EventsActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MenuActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.PrivateDiningActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.ReservationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.ReservationRescueActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineListActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineLockerActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.RestaurantFindAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.RestaurantFinderResult;
import com.talrino.mobile.thecapitalgrille.ui.model.RestaurantState;
import com.talrino.mobile.thecapitalgrille.ui.model.StateModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineServiceModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomDialog;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomListView;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontTextView;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.talrino.mobile.thecapitalgrille.util.WineListDBSource;
import com.google.android.gms.maps.model.LatLng;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.GPSUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.SearchResultRestaurant;
import com.dorvavio.droid.talrino.util.RestaurantHourUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the search field, the clear and voice buttons and every
 * RestaurantFindAdapter button callback, so clicks on a result row come back here, where the mode
 * flags read in setArgumentDetails decide what each one does.
 */
public class RestaurantFinderFragment extends CustomFragment implements TextView.OnEditorActionListener, View.OnClickListener,
        RestaurantFindAdapter.RestaurantResultItemClickedListener, RestaurantFindAdapter.ViewMenuButtonClickedListener,
        RestaurantFindAdapter.OnReservationClicked, RestaurantFindAdapter.OnPrivateDiningClicked, RestaurantFindAdapter.OnWineListClicked, RestaurantFindAdapter.OnWineLockersClicked,
        RestaurantFindAdapter.OnWineLockerHolderClicked, RestaurantFindAdapter.OnEventsClicked, RestaurantFindAdapter.OnReservationRescueClicked,
        RestaurantFindAdapter.OnDineAndLunchReservationClicked,RestaurantFindAdapter.AddLocationClicked {

    /**
     * Argument keys read by setArgumentDetails; a boolean key that is missing reads as false, and
     * a string key that is missing reads as null.
     */
    public static final String EXTRA_EDIT_LOCATION_BY_CITY = "editLocationWaitlistByCity";
    public static final String EXTRA_EDIT_TITLE_SHOPPING_BAG = "editLocationTitleBag";
    public static final String EXTRA_EDIT_LOCATION_RESERVATION = "editLocationReservation";
    public static final String EXTRA_EDIT_LOCATION_RESERVATION_RESCUE = "editLocationReservationRescue";
    public static final String EXTRA_EDIT_LOCATION_DINE_AND_LUNCH_RESERVATION = "EXTRA_EDIT_LOCATION_DINE_AND_LUNCH_RESERVATION";
    public static final String EXTRA_ADD_LOCATION_RESERVATION_RESCUE = "addLocationReservationRescue";
    public static final String EXTRA_ADD_LOCATION_DINE_AND_LUNCH_RESERVATION = "EXTRA_ADD_LOCATION_DINE_AND_LUNCH_RESERVATION";
    public static final String EXTRA_RESERVATION = "reservation";
    public static final String EXTRA_CREATE_VAULT = "createVault";
    public static final String EXTRA_IS_CANCEL_RESERVATION = "isCancelReservation";
    public static final String EXTRA_RESERVATION_RESCUE = "reservationRescue";
    public static final String EXTRA_DINE_AND_LUNCH_RESERVATION = "EXTRA_DINE_AND_LUNCH_RESERVATION";
    public static final String EXTRA_PRIVATE_DINING = "privateDining";
    public static final String EXTRA_WINE_LIST = "wineList";
    public static final String EXTRA_WINE_LOCKER = "wineLocker";
    public static final String EXTRA_EVENTS = "events";
    public static final String EXTRA_WINE_LOCKER_HOLDER = "wineLockerHolder";
    public static final String EXTRA_IS_EDIT = "isEdit";
    public static final String EXTRA_RESTAURANT_STATE_CODE = "lastStateReservation";

    /**
     * Request code for the speech recognizer activity, matched again in onActivityResult.
     */
    private static final int RESULT_SPEECH = 101;

    /**
     * Coordinates of the last successful geoCoderBackup lookup. They keep their 0.0 defaults until
     * a typed search succeeds, and onRestaurantResultItemClicked reports them to analytics.
     */
    private double lang;
    private double longt;
    /**
     * String copies of lang and longt, as passed to searchRestaurantLocationByLatLong.
     */
    private String latitude;
    private String longitude;
    private LinearLayout restaurantLocationResult;
    private LinearLayout stateListLayout;
    private LinearLayout notFoundLocationLayout;
    private CustomSelectableFontTextView totalLocationFoundText;
    private ArrayAdapter<String> recentSearchRestaurantListAdapter;
    private EditText mSearchRestaurantEditText;
    private CustomListView mRestaurantList;
    private ImageView searchImageBtn;
    private ImageView clearTextSearchImageBtn;
    private ImageView voiceTextSearchImageBtn;
    /**
     * Cached root view: once inflated, onCreateView returns it again without rebuilding the views
     * or their listeners.
     */
    private View mRootView;
    /**
     * State names from the cached state list, sorted alphabetically; this list backs the
     * filterable state list and isState.
     */
    private List<String> locationName;
    /**
     * When non-null, getActivityTitleRes shows the edit-location title ahead of every other mode.
     */
    private String updateEditLocationTitleBag = null;
    private WineServiceModel mWines;
    private RestaurantState restaurantState;
    /**
     * Device location from GPSUtils; when it is null, results keep server order and no distance
     * sort is done.
     */
    private Location location;
    /**
     * Set while the dialog from isGpsEnabled is showing; onCreateView skips the automatic GPS
     * lookup while it is true.
     */
    boolean isGPSFlagShown = false;
    boolean isUpdateReservationLoacation = false;
    boolean isUpdateReservationRescueLocation = false;
    boolean isUpdateDineAndLunchLocation = false;
    boolean isAddReservationRescueLocation = false;
    boolean isAddDineAndLunchLocation= false;
    boolean isFromReservation = false;
    boolean isFromCancelReservation = false;
    boolean isFromReservationRescue = false;
    boolean isFromDineAndLunch = false;
    boolean isFromPrivateDining = false;
    boolean isFromWineList = false;
    boolean isWineFinder = false;
    boolean isWineHolder = false;
    /**
     * Stops showNoLocationMatchDialog from stacking dialogs; it is reset only by that dialog's OK
     * or back action.
     */
    private boolean isHasOpenAlertPopup = false;
    boolean isEventsFinder = false;
    private boolean isFromCreateVault;
    /**
     * Analytics values sent by setTalrinoAnalytics: where the user came from, and whether the
     * location was set by "GPS" or "User Input".
     */
    private String analyticsIsFrom = "";
    private String analyticsIsSource = "";

    private RestaurantFinderResult restaurantFinderResult;

    /**
     * Maps each state name to its code, for example "Texas" to its abbreviation; putStateValue
     * fills it before every filter pass.
     */
    Map<String, String> states = new HashMap<>();
    private String stateCode = "";
    private boolean isEdit;
    private String restaurantNumber;
    /**
     * Distances in meters kept parallel to the filtered restaurant list, index for index, so
     * sortRestaurantResultBasedOnDistance can find where each new restaurant belongs.
     */
    ArrayList<Double> restaurantsDistanceToUser;

    /**
     * Builds the view only on the first call. It wires the state list filter, reads the mode
     * arguments (which may start a city search at once), then, unless an edit of the
     * dine-and-lunch location is in progress or the GPS dialog is up, asks for the location
     * permission or starts the GPS lookup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        setSingleLine(true);
        if (mRootView == null) {

            mRootView = inflater.inflate(R.layout.fragment_restaurant_finder, container, false);
            mRestaurantList = (CustomListView) mRootView.findViewById(R.id.restaurantList);
            restaurantLocationResult = (LinearLayout) mRootView.findViewById(R.id.restaurant_location_result);
            stateListLayout = (LinearLayout) mRootView.findViewById(R.id.state_list_layout);
            stateListLayout.setVisibility(View.GONE);
            totalLocationFoundText = (CustomSelectableFontTextView) mRootView.findViewById(R.id.total_location_found_text);
            totalLocationFoundText.setVisibility(View.GONE);
            CustomListView stateListview = (CustomListView) mRootView.findViewById(R.id.state_list_listview);
            notFoundLocationLayout = (LinearLayout) mRootView.findViewById(R.id.not_found_state_layout);
            searchImageBtn = (ImageView) mRootView.findViewById(R.id.img_search);
            searchImageBtn.setOnClickListener(this);
            clearTextSearchImageBtn = (ImageView) mRootView.findViewById(R.id.img_clear_text);
            clearTextSearchImageBtn.setOnClickListener(this);
            voiceTextSearchImageBtn = (ImageView) mRootView.findViewById(R.id.img_voice_input);
            voiceTextSearchImageBtn.setOnClickListener(this);
            voiceTextSearchImageBtn.setContentDescription("microphone button. Double tap here to change your location with voice command");
            restaurantState = CacheUtils.getStateList(getActivity());
            locationName = new ArrayList<>();
            // Copies the state names out of the cached list so they can be sorted and shown; an
            // empty cached list gives an empty state list, and any typed search then fails
            // isState.
            for (int i = 0; i < restaurantState.getAvailableStates().size(); i++) {
                locationName.add(restaurantState.getAvailableStates().get(i).getState());
            }
            Collections.sort(locationName);
            // The adapter is built over locationName, so its filter narrows the visible states
            // while the user types.
            recentSearchRestaurantListAdapter = new ArrayAdapter<>(getActivity(), R.layout.recent_search_restaurant_location_item, locationName);
            stateListview.setAdapter(recentSearchRestaurantListAdapter);
            stateListview.setTextFilterEnabled(true);
            mSearchRestaurantEditText = (EditText) mRootView.findViewById(R.id.searchCityStateZip);
            mSearchRestaurantEditText.setOnEditorActionListener(this);
            // Each edit feeds the adapter filter; onActivityResult relies on this to narrow the
            // list after speech input.
            mSearchRestaurantEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Filtering runs asynchronously, so getCount reflects the new text only after
                    // a short time.
                    recentSearchRestaurantListAdapter.getFilter().filter(editable.toString());
                }
            });

            // INVISIBLE rather than GONE keeps the results area's space in the layout until a
            // search fills it.
            restaurantLocationResult.setVisibility(View.INVISIBLE);
            mSearchRestaurantEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // hideStateSearchView sets the search icon visible, so focusing the field
                    // again after a search brings the state list back.
                    if (searchImageBtn.getVisibility() == View.VISIBLE) {
                        showStateSearchView();
                    }
                }
            });
            // Starts with the state list hidden and focus cleared, so the field does not open the
            // list on its own.
            hideStateSearchView();

            stateListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tapped state counts as user input for analytics, is saved as a recent
                    // search and is searched at once.
                    analyticsIsSource = "User Input";
                    hideStateSearchView();
                    mSearchRestaurantEditText.setText(recentSearchRestaurantListAdapter.getItem(position));
                    CommonUtils.addLocationSearchItem(getActivity(), recentSearchRestaurantListAdapter.getItem(position));
                    performSearch(recentSearchRestaurantListAdapter.getItem(position));
                }
            });

            // Has to run after the views above exist, because a city passed in the arguments is
            // written into the search field and searched right away.
            setArgumentDetails();
            analyticsIsFrom = PreferenceManager.IS_FROM_FOR_ANALYTICS.getStringValue(getActivity());
            // When the permission is missing, the request is made here and the lookup does not
            // run; checkCurrentLocation runs only when the permission is already granted.
            if (!isUpdateDineAndLunchLocation && !isGPSFlagShown) {
                analyticsIsSource = "GPS";
                // Get current location / check GPS on / call the API
                if (ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    PermissionsUtil.getUtil().requestPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, 101);
                } else {
                    checkCurrentLocation();
                }
            }

            // Keeps the soft keyboard closed when the screen opens, since the GPS path may fill
            // the field by itself.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        return mRootView;
    }

    /**
     * Narrows restaurantFinderResult to open restaurants in the state whose full name is in the
     * search field, and replaces its list in place. If the field does not hold an exact state name
     * from the cached list, the code is null, nothing matches and the result becomes empty. With a
     * device location the kept restaurants come out nearest first; without one they keep server
     * order.
     */
    public void filterRestaurantResult() {

        // Rebuilds the name-to-code map each time, so it follows the current cached state list.
        putStateValue();

        // The field holds the full state name here: searchRestaurantLocationByLatLong writes its
        // search text into it before parsing.
        String state = mSearchRestaurantEditText.getText().toString();

        String code = states.get(state);

        List<SearchResultRestaurant> restaurants = new ArrayList<>();

        // Reset for each pass so the distance list stays parallel to the new restaurants list.
        restaurantsDistanceToUser = new ArrayList<>();

        for (int i = 0; i < restaurantFinderResult.getRestaurants().size(); i++) {
            SearchResultRestaurant r = restaurantFinderResult.getRestaurants().get(i);
            String stateAbbr = r.getAddress().getState();
            String locationNumber = r.getRestaurantNumber();
            boolean comingSoon = r.isComingSoon();

            // Compares case-insensitively with the state code; restaurants marked coming soon are
            // left out.
            if (stateAbbr.equalsIgnoreCase(code) && !comingSoon) {
                // Restaurants with restaurant number "3200" are always left out of the results.
                if(!"3200".equalsIgnoreCase(locationNumber)) {
                    if (location != null) {
                        sortRestaurantResultBasedOnDistance(restaurants, restaurantFinderResult.getRestaurants().get(i));
                    } else {
                        restaurants.add(restaurantFinderResult.getRestaurants().get(i));
                    }
                }
            }
        }

        // Overwrites the server list, so a second call would filter the already filtered list.
        restaurantFinderResult.setRestaurants(restaurants);

    }

    /**
     * Inserts one restaurant into restaurants so the list stays sorted by ascending distance from
     * the device, keeping restaurantsDistanceToUser parallel to it. It needs location to be
     * non-null and both lists to be in step. Example: with distances [500, 1200], a restaurant at
     * 800 m stops the scan at index 1, giving [500, 800, 1200]; one at 1500 m finds no larger
     * distance and is appended.
     */
    public void sortRestaurantResultBasedOnDistance(List<SearchResultRestaurant> restaurants, SearchResultRestaurant restaurant) {

        Location restaurantLocation = new Location("RESTAURANT_LOCATION");
        restaurantLocation.setLatitude(restaurant.getLatitude());
        restaurantLocation.setLongitude(restaurant.getLongitude());

        // Straight-line distance in meters, from the platform Location API.
        double distanceMeters = location.distanceTo(restaurantLocation);

        if (!restaurants.isEmpty()) {

            SearchResultRestaurant restaurantResult = restaurants.get(restaurants.size() - 1);

            Location restaurantLocationResult = new Location("RESTAURANT_LOCATION");
            restaurantLocationResult.setLatitude(restaurantResult.getLatitude());
            restaurantLocationResult.setLongitude(restaurantResult.getLongitude());

            // Finds the first stored distance strictly greater than the new one; ties go after the
            // existing entries, so equal distances keep arrival order.
            int index = -1;
            for (int j = 0; j < restaurantsDistanceToUser.size(); j++) {
                if (distanceMeters < restaurantsDistanceToUser.get(j)) {
                    index = j;
                    break;
                }
            }

            // No larger distance was found, so the restaurant is the farthest so far and goes at
            // the end.
            if (index == -1) {
                restaurants.add(restaurant);
                restaurantsDistanceToUser.add(distanceMeters);
            } else {
                restaurants.add(index, restaurant);
                restaurantsDistanceToUser.add(index, distanceMeters);
            }

        } else {
            // The first restaurant just starts both lists.
            restaurantsDistanceToUser.add(distanceMeters);
            restaurants.add(restaurant);
        }
    }


    /**
     * Adds a watcher that switches the field's length limit: five characters once the text is
     * exactly five digits, 500 characters otherwise.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The general limit of 500 characters, used for any text that is not a five-digit number.
        final InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(500);
        final InputFilter[] ZipFilterArray = new InputFilter[1];
        // Five-digit limit: once "12345" has been typed, a sixth character is refused.
        ZipFilterArray[0] = new InputFilter.LengthFilter(5);

        mSearchRestaurantEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the whole current text rather than just the changed part, so the digit
                // check covers everything typed.
                String str = mSearchRestaurantEditText.getText().toString();
                String nextChar = "";
                if (count > 0)
                    nextChar = Integer.toString(s.charAt(count - 1));
                boolean numeric = nextChar.matches("[0-9]+");

                // All three checks must hold for the five-digit limit; any other text restores the
                // 500-character limit.
                if (str.matches("[0-9]+") && mSearchRestaurantEditText.getText().length() == 5
                        && numeric) {
                    mSearchRestaurantEditText.setFilters(ZipFilterArray);
                } else {
                    mSearchRestaurantEditText.setFilters(FilterArray);
                }

                // The clear button is shown only while the state list is showing.
                clearTextSearchImageBtn.setVisibility(stateListLayout.getVisibility());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Adds nothing to the superclass behavior.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens the state list, hides the not-found message and shows the clear button; the search
     * icon stays as it is.
     */
    public void showStateSearchView() {
        stateListLayout.setVisibility(View.VISIBLE);
        notFoundLocationLayout.setVisibility(View.GONE);
        clearTextSearchImageBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the state list, its clear button and the not-found message, shows the search icon and
     * drops focus and keyboard. Every completed search passes through here.
     */
    public void hideStateSearchView() {
        // Clearing focus first means the focus listener does not reopen the list at once.
        mSearchRestaurantEditText.clearFocus();
        stateListLayout.setVisibility(View.GONE);
        clearTextSearchImageBtn.setVisibility(View.GONE);
        notFoundLocationLayout.setVisibility(View.GONE);
        searchImageBtn.setVisibility(View.VISIBLE);
        // The fragment may be detached when this runs from a callback, so the keyboard is hidden
        // only while an activity is present.
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchRestaurantEditText.getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard when the activity is finishing or when the edit-reservation-location mode
     * is leaving, so it does not stay on the next screen.
     */
    @Override
    public void onDestroyView() {
        if (getActivity().isFinishing() || isUpdateReservationLoacation) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mSearchRestaurantEditText.getWindowToken(), 0);
        }
        super.onDestroyView();
    }

    /**
     * Handles the keyboard action key. Only the search action with a name that matches a listed
     * state, ignoring case and outer spaces, starts a search; any other action or text shows the
     * no-match dialog. It always returns true, so the keyboard does not also run its default
     * action.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

        // Falls back to an empty string when the field or its text is missing, so the checks below
        // never see null.
        String locationEntered = "";
        if (mSearchRestaurantEditText != null && mSearchRestaurantEditText.getText() != null) {
            locationEntered = mSearchRestaurantEditText.getText().toString();
        }

        if (i == EditorInfo.IME_ACTION_SEARCH) {
            // Only whole state names pass; a partial name such as "Tex" fails here even though the
            // filtered list would show Texas.
            if (!CommonUtils.isEmptyTextOrNull(locationEntered) && isState(locationEntered.trim())) {
                String stateName = "";
                // Looks up the listed spelling: if the list holds "Texas", typing " texas "
                // searches for "Texas".
                for (int j = 0; j < restaurantState.getAvailableStates().size(); j++) {
                    if (restaurantState.getAvailableStates().get(j).getState().equalsIgnoreCase(locationEntered.trim())) {
                        stateName = restaurantState.getAvailableStates().get(j).getState();
                        break;
                    }
                }
                // The canonical name goes into the field because filterRestaurantResult later
                // looks it up in the states map by exact key.
                mSearchRestaurantEditText.setText(stateName);
                performSearch(stateName);
                hideStateSearchView();
            } else {
                showNoLocationMatchDialog();
            }

            return true;
        }

        // Any action other than search, including Enter on some keyboards, ends here.
        showNoLocationMatchDialog();
        return true;
    }

    /**
     * Shows a single OK dialog saying no location matched. A new dialog is built on each call but
     * shown only when none is already open.
     */
    private void showNoLocationMatchDialog() {
        final CustomDialog dialog = new CustomDialog();
        dialog.setTitle("");
        dialog.setMessage(getActivity().getResources().getString(R.string.not_found_location_text));
        dialog.setPositiveButtonText(getString(R.string.ok_button));

        dialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                isHasOpenAlertPopup = false;
                dialog.dismiss();
            }

            @Override
            public void onBackPressed(boolean isButtonPressed) {
                isHasOpenAlertPopup = false;
                dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });

        // Shows the dialog only when none is open; the flag is cleared by OK or back.
        if (!isHasOpenAlertPopup) {
            isHasOpenAlertPopup = true;
            dialog.show(getFragmentManager(), "No Location Dialog");
        }
    }

    /**
     * Case-insensitive check of a full state name against locationName; a linear scan is fine for
     * a list of states. Returns false for an empty list.
     */
    private boolean isState(String stateCode) {
        for (int j = 0; j < locationName.size(); j++) {
            if (stateCode.equalsIgnoreCase(locationName.get(j))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The clear button only empties the field; the voice button opens the state list and starts
     * speech recognition.
     */
    @Override
    public void onClick(View view) {
        // Emptying the field also resets the adapter filter, through the TextWatcher, to show
        // every state.
        if (view.getId() == R.id.img_clear_text) {
            mSearchRestaurantEditText.setText("");
        } else if (view.getId() == R.id.img_voice_input) {
            // The list is opened before recognition so the filtered states are on screen when
            // speech returns.
            try {
                showStateSearchView();
                Intent intent = new Intent(
                        RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                startActivityForResult(intent, RESULT_SPEECH);
            } catch (ActivityNotFoundException a) {
                // startActivityForResult throws ActivityNotFoundException when no speech
                // recognizer is installed.
                CommonUtils.showToast("Opps! Your device doesn’t support Speech to Text", Toast.LENGTH_SHORT, true, getActivity());
            }
        }
    }

    /**
     * Takes the first speech result as the search text and, once the filter has had time to run,
     * searches for the single matching state or reports that none matched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RESULT_SPEECH: {
                // A cancelled recognition or missing data leaves the field unchanged.
                if (resultCode == Activity.RESULT_OK && null != data) {

                    // The recognizer returns its candidate phrases in order; only the first is
                    // used.
                    final ArrayList<String> text = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Setting the text runs the state filter through the TextWatcher from
                    // onCreateView.
                    mSearchRestaurantEditText.setText(text.get(0));
                    // The filter works asynchronously, so the adapter count is read 500 ms later
                    // instead of right away.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // One match is treated like a tap on that state. Two or more matches
                            // leave the list open for the user to choose, and no match shows the
                            // dialog.
                            if (recentSearchRestaurantListAdapter.getCount() == 1) {
                                analyticsIsSource = "User Input";
                                hideStateSearchView();
                                mSearchRestaurantEditText.setText(recentSearchRestaurantListAdapter.getItem(0));
                                CommonUtils.addLocationSearchItem(getActivity(), recentSearchRestaurantListAdapter.getItem(0));
                                performSearch(recentSearchRestaurantListAdapter.getItem(0));
                            } else if (recentSearchRestaurantListAdapter.getCount() == 0) {
                                // No state matched the spoken text.
                                showNoLocationMatchDialog();
                            }
                        }
                    }, 500);


                }
                break;
            }

        }
    }

    /**
     * Starts a typed search. With the network up and text given, it adds a country suffix and
     * geocodes the result; empty text gets an alert, and no network gets the offline dialog.
     */
    private void performSearch(String locationText) {
        // Any earlier not-found message is cleared before the new search starts.
        notFoundLocationLayout.setVisibility(View.GONE);
        // The network is checked before anything else, so an empty field while offline shows the
        // offline dialog and not the empty-text alert.
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchRestaurantEditText.getWindowToken(), 0);
            }
            // Only the local copy gets the suffix; the field keeps the plain state name, which
            // filterRestaurantResult needs later.
            if (!TextUtils.isEmpty(locationText)) {
                // Examples: "Texas" becomes "Texas, US", "Washington" becomes "Washington WA, US",
                // and "ohio" in any case becomes "OH, US".
                if ("Washington".equalsIgnoreCase(locationText)) {
                    locationText = "Washington WA, US";
                } else if ("ohio".equalsIgnoreCase(locationText)) {
                    locationText = "OH, US";
                } else {
                    locationText += ", US";
                }
                geoCoderBackup(locationText);
            } else {
                // Reached when a state-list item, an argument city or a speech match is empty.
                showAlertDialog(getResources().getString(R.string.location_empty_alert));
            }
        } else {
            // Offline: nothing is sent.
            showOfflineModeDialog();
        }
    }

    /**
     * Hides the keyboard for the search field; it does nothing while the fragment is detached.
     */
    private void hideKeyboard() {
        if(getActivity() != null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchRestaurantEditText.getWindowToken(), 0);
        }
    }

    /**
     * Parsing response string and assign values into list
     *
     * @param response
     */
    public void parseLocationFinderResultResponse(String response) {
        // Closes the state list first so the results are not hidden behind it.
        hideStateSearchView();

        // A response that cannot be converted gives null, and the generic service-off alert is
        // shown.
        restaurantFinderResult = CommonUtils.convertResponseStringToJsonClass(getActivity(), response, RestaurantFinderResult.class);

        if (restaurantFinderResult == null) {
            showAlertDialog(getResources().getString(R.string.service_off_message));
            return;
        }

        // Must run before the list is read, so the adapter sees only the searched state, ordered
        // by distance.
        filterRestaurantResult();
        List<SearchResultRestaurant> finderResults = restaurantFinderResult.getRestaurants();

        // An empty filtered list, including a search field that is not a state name, shows the
        // not-found alert.
        if (!finderResults.isEmpty()) {

            // The adapter gets the device location, which may be null.
            RestaurantFindAdapter adapter = new RestaurantFindAdapter(getActivity(), this, location);

            // Changes the restaurant objects in place before the adapter receives them.
            populateSpecialHolidayMessage(finderResults);

            // The mode flags from setArgumentDetails choose which action buttons each row shows.
            adapter.onWineLockerFinder(isWineFinder);
            adapter.onWineLockerHolder(isWineHolder);
            adapter.setReservationButton(isFromReservation);
            adapter.setAddLocationButton(isFromCreateVault);
            adapter.setEditReservationButton(isUpdateReservationLoacation);
            adapter.setReservationRescueButton(isFromReservationRescue);
            adapter.setDineAndLunchButton(isFromDineAndLunch);
            adapter.setPrivateDiningButton(isFromPrivateDining);
            adapter.setWineListButton(isFromWineList);
            adapter.setEventsButton(isEventsFinder);
            adapter.setFromCancelReservation(isFromCancelReservation);
            mRestaurantList.setAdapter(adapter);
            // Clears any previous rows before the new results are appended.
            adapter.clear();
            restaurantLocationResult.setVisibility(View.VISIBLE);
            if(!finderResults.isEmpty()) {
                totalLocationFoundText.setVisibility(View.VISIBLE);
            }
            // Chooses singular or plural: 1 gives "1 Location in Texas", 3 gives "3 Locations in
            // Texas".
            String location_text = (finderResults.size() > 1) ? " Locations in " : " Location in ";
            String totalLocation = finderResults.size() + location_text + mSearchRestaurantEditText.getText();
            totalLocationFoundText.setText(totalLocation);
            adapter.appendData(finderResults, true);
        } else {
            // The results area collapses fully instead of keeping its space.
            restaurantLocationResult.setVisibility(View.GONE);
            showAlertDialog(getResources().getString(R.string.error_not_found_restaurant_location));
        }
    }

    /**
     * Chooses the title by priority: the edit-location title when that argument was set, then the
     * select-location title for the private dining, wine list, events and wine locker holder
     * modes, then the wine locker search title, and the finder title otherwise. The last two also
     * allow the title to use more than one line.
     */
    @Override
    protected int getActivityTitleRes() {
        if (updateEditLocationTitleBag != null) {
            return R.string.edit_location_title_bag;
        } else if(isFromPrivateDining || isFromWineList || isEventsFinder || isWineHolder){
            return R.string.select_location;
        } else if (isWineFinder) {
            setSingleLine(false);
            return R.string.header_wine_locker_search_location;
        }else {
            setSingleLine(false);
            return R.string.restaurant_find_title;
        }
    }

    @Override
    protected String getActivityTitle() {
        // The reservation-related modes use the select-location text; every other mode returns
        // null.
        if(isUpdateReservationLoacation || isFromReservation || isFromReservationRescue || isFromDineAndLunch){
            return getResources().getString(R.string.select_location_title);
        }else {
            return null;
        }

    }

    /*
     * check the current location
     */
    public void checkCurrentLocation() {

        // Checks both location providers. If both are off, a dialog offers the settings screen.
        // Otherwise it reads the GPS fix and, if there is one, reverse geocodes it in the
        // background.
        LocationManager locManager = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);

        // Each provider check is wrapped in its own try block, so a failure reading one still lets
        // the other count; a failed check counts as off.
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = locManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Log.e("ERROR", "an exception was thrown", ex);
        }
        try {
            network_enabled = locManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Log.e("ERROR", "an exception was thrown", ex);
        }

        // Either provider being on is enough to go on and read a location.
        if (!gps_enabled && !network_enabled) {
            final CustomDialog dialog = new CustomDialog();
            dialog.setTitle("");
            dialog.setNegativeButtonText("SETTINGS");
            // In this dialog the positive button cancels and the negative button opens the system
            // location settings.
            dialog.setPositiveButtonText("CANCEL");
            dialog.setMessage(getActivity().getResources().getString(R.string.find_restauran_enable_location));
            dialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    // In events mode, cancel opens the events popup and does not dismiss this
                    // dialog.
                    if(isEventsFinder){
                        showEventsDialog();
                    }else{
                        dialog.dismiss();
                    }
                }

                @Override
                public void onBackPressed(boolean isButtonPressed) {
                    dialog.dismiss();
                }

                @Override
                public void onNegativeButtonClicked() {
                    // The title is reset to single line before leaving for the settings screen.
                    setSingleLine(true);
                    // switch to Intent GPS Setting Page
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    getActivity().startActivity(intent);
                }
            });

            dialog.show(getFragmentManager(), "Enable Location");

        } else {

            // The results area is made visible before any result arrives; it stays empty until the
            // search returns.
            restaurantLocationResult.setVisibility(View.VISIBLE);


            // if GPS / GPS is enabled then get the current latitude and
            // longitude, and pass it into the API to search restaurants.
            if (ContextCompat.checkSelfPermission(getActivity(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                // Code when permission is granted

                location = GPSUtils.getInstance(getContext()).getCurrentLocation();

            } else {
                // Without the permission, location is not refreshed and keeps any earlier value,
                // which is null on the first run.
                showAlertDialog(getString(R.string.restaurant_finder_cannot_find_location));
            }

            // With no fix nothing more happens, and the user searches by typing or speaking.
            if (location != null) {
                // Reverse geocode the location to find its address
                new DetermineLocationTask().execute(location);
            }
        }
    }

    /**
     * Shows a one-button popup with the events message, used when location services are off in
     * events mode.
     */
    private void showEventsDialog(){
        final String negBtnText = getResources().getString(R.string.button_text_ok);
        final CommonPopupDialog dialog = new CommonPopupDialog(getActivity());
        dialog.createDialog(null, getResources().getString(R.string.events_popup_dialogs), negBtnText, null, true);
        dialog.show();
    }

    /**
     * Reverse geocodes the device location off the main thread, then either searches by
     * coordinates for a US address or only writes the region name into the field for any other
     * country. It reads the fragment's location field when it finishes, so that field must not be
     * cleared while the task runs.
     */
    private class DetermineLocationTask extends AsyncTask<Location, Void, List<Address>> {

        /**
         * The progress dialog shown here is hidden in onPostExecute whatever the result, and the
         * search started there shows its own.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog(true);
        }

        @Override
        protected List<Address> doInBackground(Location... locations) {
            // The Geocoder uses the device locale, so the region name can be localized.
            Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
            try {
                // Asks for at most one address for the fix.
                return gcd.getFromLocation(locations[0].getLatitude(), locations[0].getLongitude(), 1);
            } catch (IOException e) {
                Log.e("ERROR", "an io exception was thrown", e);
                // Geocoder lookup failures come back as null and end in the cannot-find-location
                // alert.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            // Hidden first, before any branch, so no path leaves the dialog on screen.
            progressDialog(false);
            if (addresses != null && !addresses.isEmpty()) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                // The country code is compared ignoring case; only US addresses trigger a search.
                if ("US".equalsIgnoreCase(addresses.get(0).getCountryCode())) {
                    // The region name, such as the full state name, becomes the search text and is
                    // later matched to a state code by filterRestaurantResult.
                    searchRestaurantLocationByLatLong("" + latLng.latitude, "" + latLng.longitude, addresses.get(0).getAdminArea());
                }else{
                    // Outside the US no search runs; the region name only fills the field.
                    mSearchRestaurantEditText.setText(addresses.get(0).getAdminArea());
                }

            } else {
                // Reached for a null or empty address list.
                showAlertDialog(getString(R.string.restaurant_finder_cannot_find_location));
            }
        }
    }

    /**
     * Turns the typed place text into coordinates with an HTTP geocoding call off the main thread,
     * then searches restaurants around the first result. The search keeps the field's plain state
     * name, not the text with the country suffix that was geocoded.
     */
    private void geoCoderBackup(final String location) {

        //new Async task: getting a Latitude and Longitude by address

        AsyncTask<String, Void, String[]> geocoder = new AsyncTask<String, Void, String[]>() {

            @Override
            protected String[] doInBackground(String... params) {

                try {
                    // Getting a response from the geocoder
                    String url = PreferenceManager.CONFIG_GOOGLE_GEOCODE_URL.getStringValue(getActivity()) + "?address=" + Uri.encode(location)
                            + "&sensor=false" +CommonUtils.getGoogleApiGeoCoderBackup(getActivity());
                    // An empty string comes back for a non-OK status, which fails JSON parsing and
                    // so reaches the alert branch below.
                    String response = getLatLongByURL(url);
                    return new String[]{response};

                } catch (Exception e) {
                    Log.e("ERROR", "an exception was thrown", e);
                }
                // The placeholder "error" is not valid JSON, so an exception here also ends in the
                // JSONException branch.
                return new String[]{"error"};
            }

            @Override
            protected void onPostExecute(String... result) {

                try {
                    // Expects a JSON object with a "results" array, where each item holds
                    // geometry.location.lat and lng.
                    JSONObject jsonObject = new JSONObject(result[0]);

                    // Zero results only hides the progress dialog; the user sees no message.
                    if (((JSONArray) jsonObject.get("results")).length() > 0) {
                        // Only the first result is used; it also becomes the coordinates
                        // onRestaurantResultItemClicked reports.
                        lang = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                                .getJSONObject("geometry").getJSONObject("location")
                                .getDouble("lat");

                        longt = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                                .getJSONObject("geometry").getJSONObject("location")
                                .getDouble("lng");

                        latitude = String.valueOf(lang);
                        longitude = String.valueOf(longt);
                        Log.d("latitude", "" + latitude);
                        Log.d("longitude", "" + longitude);
                        // Passes the field's text, the plain state name, so the later state filter
                        // can match it.
                        searchRestaurantLocationByLatLong(latitude, longitude, mSearchRestaurantEditText.getText().toString());
                    } else {
                        progressDialog(false);
                    }
                } catch (JSONException e) {
                    Log.e("ERROR", "a json exception was thrown", e);
                    progressDialog(false);
                    // In reservation mode the failure alert is not shown.
                    if(!isFromReservation){
                        showAlertDialog("Unable to determine location");
                    }
                }
            }
        };
        // Runs with no arguments; the captured location parameter carries the address.
        geocoder.execute();

    }

    /**
     * Performs a blocking GET with 15-second connect and read timeouts and returns the body as one
     * string. It returns "" for any non-OK status or on an exception. It must run off the main
     * thread, as geoCoderBackup does.
     */
    public String getLatLongByURL(String requestURL) {
        URL url;
        String responce = "";
        try {
            url = new URL(requestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            conn.setDoOutput(false);
            // getResponseCode sends the request; only status 200 has its body read.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                                conn.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Lines are joined without separators; JSON parsing does not depend on them.
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                responce = sb.toString();
            }

        } catch (Exception e) {
            Log.e("ERROR", "an exception was thrown", e);
            progressDialog(false);
            if(!isFromReservation){
                showAlertDialog("Unable to determine location");
            }
        }
        return responce;
    }

    /**
     * Row tap on a restaurant. Offline shows the offline dialog. In wine locker holder mode it
     * saves the id and loads restaurant details. Otherwise it records analytics and navigates to
     * the restaurant details screen.
     */
    @Override
    public void onRestaurantResultItemClicked(String id, String restaurantName, final int position, boolean isFromReservation, String locationNumber) {
        if (CommonUtils.isConnected(getActivity())) {

            // Wine locker holder mode goes through requestRestaurantDetail, which opens the wine
            // locker screen once the details arrive.
            if (isWineHolder) {
                PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), id);
                // wine locker holder finder
                requestRestaurantDetail(id);
            } else {
                // The wine list mode clears the saved refine and sort choices so the next wine
                // list opens unfiltered.
                if (isFromWineList) {
                    //Null from shared preference New Refine Data and Sort
                    PreferenceManager.REFINE_DATA_NEW.setStringValue(getActivity(), null);
                    PreferenceManager.SORT_BY_CATEGORY.setStringValue(getActivity(), null);
                }

                // Navigate to select restaurant details page
                Bundle bundle = new Bundle();
                bundle.putString("restaurant_id", id);
                bundle.putString("restaurant_name", restaurantName);
                // "locationnumber" is the 1-based row position, so the third row sends "3"; the
                // restaurant's own number goes only to analytics.
                bundle.putString("locationnumber", Integer.toString(position + 1));
                bundle.putBoolean("isEdit", isEdit);
                setTalrinoAnalytics(restaurantName, locationNumber);

                // Uses the coordinates of the last typed geocode search, which stay 0.0 when the
                // results came only from GPS.
                Location restaurantLocation = new Location("RESTAURANT_LOCATION");
                restaurantLocation.setLatitude(lang);
                restaurantLocation.setLongitude(longt);
                TalrinoAnalyticUtils.setTrackingLocationAnalytic(restaurantLocation);
                sendNavigationData(FragmentNavigation.FIND_RESTAURANT_DETAILS, bundle);
            }

        } else {
            // Nothing is saved or opened while offline.
            showOfflineModeDialog();
        }
    }

    /**
     * Searches restaurants around the given coordinates and shows them. On success it writes
     * searchLocation into the field before parsing, because filterRestaurantResult reads the state
     * name from there. Parse errors and service failures end in alerts; a thrown exception from
     * the service call shows a generic error.
     */
    public void searchRestaurantLocationByLatLong(String latitude, String longitude, final String searchLocation) {

        // Shown before the call and hidden in both callbacks and in the catch block.
        progressDialog(true);
        try {
            // The last two numeric arguments are 0 and 20.
            LocationService.getInstance().searchRestaurantByLatLong(getActivity(), latitude, longitude, 0, 20, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object object) {
                    progressDialog(false);
                    // Has to happen before parsing; the state filter reads this text.
                    mSearchRestaurantEditText.setText(searchLocation);
                    try {
                        // Any exception while parsing or binding is logged and reported to
                        // analytics, and the service-off alert is shown only while the fragment is
                        // still attached.
                        parseLocationFinderResultResponse(object.toString());
                    } catch (Exception e) {
                        Log.e("ERROR", "an exception was thrown", e);
                        // Resources can throw IllegalStateException once the fragment is detached,
                        // so this guard stops a late callback from crashing.
                        try {
                            CommonUtils.setAnalyticsForUsageError("Find Restaurant", "Service error", "SERVER_ERROR");
                            if (isAdded()) {
                                showAlertDialog(getResources().getString(R.string.service_off_message));
                            }
                        }
                        catch(IllegalStateException ex) {
                            Log.e("ERROR", "an illegal state exception was thrown", ex);
                        }
                    }
                    // The state list closes while parsing, so its clear button is hidden too.
                    clearTextSearchImageBtn.setVisibility(View.GONE);
                    hideKeyboard();
                }

                @Override
                public void onFailure(String errorResponse) {
                    // Every failure is reported as no matching location, whatever the error text
                    // says.
                    progressDialog(false);
                    try {
                        CommonUtils.setAnalyticsForUsageError("Find Restaurant", "No match location", "SERVER_ERROR");
                        showAlertDialog(getResources().getString(R.string.error_not_found_restaurant_location));
                    }
                    catch(IllegalStateException ex) {
                        Log.e("ERROR", "an illegal state exception was thrown", ex);
                    }
                }

            });

        } catch (Exception ex) {
            Log.e("ERROR", "an exception was thrown", ex);
            progressDialog(false);
            // Covers exceptions thrown while setting up the request, before any callback.
            showAlertDialog("Something went wrong, Please try again later.");
        }
    }

    // Reads the mode flags passed in the fragment arguments and starts a city search if one was given.
    private void setArgumentDetails() {

        // Without arguments every mode flag stays false and no city search starts.
        Bundle bundle = getArguments();

        if (bundle == null) {
            return;
        }

        // Each missing boolean key reads as false, so only the flags actually passed enable a
        // mode; more than one may be true.
        updateEditLocationTitleBag = bundle.getString(EXTRA_EDIT_TITLE_SHOPPING_BAG);
        isUpdateReservationLoacation = bundle.getBoolean(EXTRA_EDIT_LOCATION_RESERVATION);
        isUpdateReservationRescueLocation = bundle.getBoolean(EXTRA_EDIT_LOCATION_RESERVATION_RESCUE);
        isUpdateDineAndLunchLocation = bundle.getBoolean(EXTRA_EDIT_LOCATION_DINE_AND_LUNCH_RESERVATION);
        isAddReservationRescueLocation = bundle.getBoolean(EXTRA_ADD_LOCATION_RESERVATION_RESCUE);
        isAddDineAndLunchLocation = bundle.getBoolean(EXTRA_ADD_LOCATION_DINE_AND_LUNCH_RESERVATION);
        isFromReservation = bundle.getBoolean(EXTRA_RESERVATION);
        isFromCreateVault = bundle.getBoolean(EXTRA_CREATE_VAULT);
        isFromCancelReservation = bundle.getBoolean(EXTRA_IS_CANCEL_RESERVATION);
        isFromReservationRescue = bundle.getBoolean(EXTRA_RESERVATION_RESCUE);
        isFromDineAndLunch = bundle.getBoolean(EXTRA_DINE_AND_LUNCH_RESERVATION);
        isFromPrivateDining = bundle.getBoolean(EXTRA_PRIVATE_DINING);
        isFromWineList = bundle.getBoolean(EXTRA_WINE_LIST);
        isWineFinder = bundle.getBoolean(EXTRA_WINE_LOCKER);
        isWineHolder = bundle.getBoolean(EXTRA_WINE_LOCKER_HOLDER);
        isEventsFinder = bundle.getBoolean(EXTRA_EVENTS);
        isEdit = bundle.getBoolean(EXTRA_IS_EDIT);
        // Stays null when the key is absent.
        stateCode = bundle.getString(EXTRA_RESTAURANT_STATE_CODE);

        // A city passed by the caller is searched at once, before the automatic GPS lookup in
        // onCreateView is considered.
        String waitTimeCity = bundle.getString(EXTRA_EDIT_LOCATION_BY_CITY);
        if (waitTimeCity != null) {
            mSearchRestaurantEditText.setText(waitTimeCity);
            performSearch(waitTimeCity);
        }
    }

    /**
     * Check whether GPS is enable or not. If GPS in disable show popup message
     *
     * @return true if GPS is enabled
     */
    private boolean isGpsEnabled() {
        // Checks only the GPS provider, unlike checkCurrentLocation, which accepts the network
        // provider too.
        LocationManager locManager = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Log.e("ERROR", "an exception was thrown", ex);
        }
        // When GPS is off it shows the settings dialog and still returns false at once; the result
        // does not wait for the user's choice.
        if (!gps_enabled) {
            final CustomDialog dialog = new CustomDialog();
            dialog.setTitle("");
            // Set while the dialog is up and cleared by each of its three actions, so onCreateView
            // does not start another GPS lookup meanwhile.
            isGPSFlagShown = true;
            dialog.setNegativeButtonText("SETTINGS");
            dialog.setPositiveButtonText("CANCEL");
            dialog.setMessage(getActivity().getResources().getString(R.string.find_restauran_enable_location));
            dialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    dialog.dismiss();
                    isGPSFlagShown = false;
                }

                @Override
                public void onBackPressed(boolean isButtonPressed) {
                    dialog.dismiss();
                    isGPSFlagShown = false;
                }

                @Override
                public void onNegativeButtonClicked() {
                    isGPSFlagShown = false;
                    // switch to Intent GPS Setting Page
                    setSingleLine(true);
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    getActivity().startActivity(intent);
                }
            });

            dialog.show(getFragmentManager(), "Enable Location");
        }
        // Reflects the provider state read above, not anything done in the dialog.
        return gps_enabled;
    }

    /**
     * Reservation nearby location info
     *
     * @param restaurantId
     * @param locationNumber
     */
    @Override
    public void onReservationClicked(String restaurantId, String locationNumber, String locationName) {
        // Analytics is recorded before the connectivity check, so it is sent even when the tap
        // goes no further.
        setTalrinoAnalytics(locationName, locationNumber);
        // Both saved restaurant ids are set only when online, before any of the three branches
        // runs.
        if (CommonUtils.isConnected(getActivity())) {
            PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), restaurantId);
            PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(getActivity(), restaurantId);

            // Edit-location mode returns the chosen id to the caller with the make-reservation
            // flag and closes this screen.
            if (isUpdateReservationLoacation) {
                Intent intent = new Intent(getActivity(), ReservationActivity.class);
                intent.putExtra("toMakeReservation", true);
                intent.putExtra("restaurantId", restaurantId);

                setSingleLine(true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (isFromReservation) {
                // The reservation mode opens the reservation screen over this one, closing this
                // one only in the cancel-reservation flow.
                Intent intent = new Intent(getActivity(), ReservationActivity.class);
                intent.putExtra("toMakeReservation", true);
                intent.putExtra("restaurantId", restaurantId);
                getActivity().startActivity(intent);
                if (isFromCancelReservation) {
                    getActivity().finish();
                }
            } else {
                // Any other mode returns just the id to the caller, without the make-reservation
                // flag.
                Intent intent = new Intent(getActivity(), ReservationActivity.class);
                intent.putExtra("restaurantId", restaurantId);

                setSingleLine(true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        } else {
            showOfflineModeDialog();
        }
    }

    /**
     * Saves the id as both current and preferred restaurant and opens the reservation screen;
     * unlike onReservationClicked it checks no connectivity and keeps this screen open.
     */
    @Override
    public void onReserveClicked(String restaurantId) {
        // Send the nearby location Id to the Reservation page, when user clicked the reserve button
        PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), restaurantId);
        PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(getActivity(), restaurantId);
        Intent intent = new Intent(getActivity(), ReservationActivity.class);
        intent.putExtra("toMakeReservation", true);
        intent.putExtra("restaurantId", restaurantId);
        getActivity().startActivity(intent);
    }

    /**
     * Overwrites the source for analytics before recording, then opens private dining for the
     * restaurant, clearing activities above any existing private dining screen.
     */
    @Override
    public void onPrivateDiningClicked(String restaurantId, String locationId, String locationName) {
        analyticsIsFrom = "Private Dining";
        setTalrinoAnalytics(locationName, locationId);
        PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), restaurantId);
        PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(getActivity(), restaurantId);
        Intent intent = new Intent(getActivity(), PrivateDiningActivity.class);
        // CLEAR_TOP reuses an existing private dining activity in the task and closes those above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("toPrivateDining", true);
        intent.putExtra("restaurantId", restaurantId);
        startActivity(intent);
    }

    /**
     * Opens the wine list for the restaurant after clearing the saved refine categories, refine
     * data and sort order, so it starts unfiltered.
     */
    @Override
    public void onWineListClicked(String restaurantId, String locationId, String locationName) {
        analyticsIsFrom = "Wine List";
        setTalrinoAnalytics(locationName, locationId);
        // Clear all data for arrays
        CommonUtils.clearAllDataRefineCategory();
        //Null from shared preference New Refine Data and Sort
        PreferenceManager.REFINE_DATA_NEW.setStringValue(getActivity(), null);
        PreferenceManager.SORT_BY_CATEGORY.setStringValue(getActivity(), null);

        // Navigate to wine list activity
        Intent intent = new Intent(getActivity(), WineListActivity.class);
        PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getContext(), restaurantId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The wine list receives the location id as its restaurant number.
        intent.putExtra("restaurantNumber", locationId);
        intent.putExtra("toWineDetail", true);
        intent.putExtra("restaurantName", locationName);
        intent.putExtra("restaurantId", restaurantId);
        startActivity(intent);
    }

    /**
     * Saves the id as the current restaurant and loads its details; the wine locker screen opens
     * once they arrive.
     */
    @Override
    public void onWineLockerHolderClicked(String id, String restaurantName, String locationNumber) {
        // navigate to wine locker landing page.
        PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), id);
        requestRestaurantDetail(id);
    }

    /**
     * Loads details for the tapped restaurant; what follows depends on the mode flags in
     * requestRestaurantDetail.
     */
    @Override
    public void onWineLockerResultClicked(SearchResultRestaurant restaurant) {
        requestRestaurantDetail(restaurant.getId());
    }

    /**
     * Saves the restaurant as current and preferred and opens its menu by number and id.
     */
    @Override
    public void onViewMenuButtonClicked(SearchResultRestaurant searchResultRestaurant) {
        // Send the nearby location Id to the Menu page, when user clicked the view menu button
        PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), searchResultRestaurant.getId());
        PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(getActivity(), searchResultRestaurant.getId());
        Intent intent = new Intent(getActivity(), MenuActivity.class);
        intent.putExtra("extraRestaurantNumber", searchResultRestaurant.getRestaurantNumber());
        intent.putExtra("extraRestaurantID", searchResultRestaurant.getId());
        startActivity(intent);
    }

    /**
     * Events mode loads the details first, and requestRestaurantDetail then opens the events
     * screen.
     */
    @Override
    public void onEventsRestaurantResult(String id) {
        requestRestaurantDetail(id);
    }

    /**
     * Loads one restaurant's details, saves them as the preferred restaurant, then acts on the
     * mode: the wine locker search also loads the wine list, events opens the events screen, and
     * the wine locker holder opens the wine locker screen. The flags are checked in that order, so
     * the wine locker search wins if several are set; with none set, the details are only saved.
     */
    protected void requestRestaurantDetail(final String restaurantID) {
        progressDialog(true);

        try {
            LocationService.getInstance().getRestaurantDetails(getActivity(), restaurantID, false, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object object) {
                    progressDialog(false);
                    try {
                        // These preferences are written before the mode branch, so every mode
                        // leaves the restaurant saved as preferred.
                        PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
                        PreferenceManager.RESTAURANT_PREFERED.setStringValue(getActivity(), object.toString());
                        PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(getActivity(), restaurantID);
                        PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), restaurantID);

                        if (isWineFinder) {
                            // Get restaurant detail from the result
                            PreferenceManager.WINE_LOCKER_LOCATION.setStringValue(getActivity(), object.toString());
                            // The wine list is loaded only if the details convert; otherwise
                            // nothing more happens and the progress dialog is already hidden.
                            RestaurantDetail restaurantDetail = CommonUtils.convertJsonToClass(object.toString(), RestaurantDetail.class);

                            if (restaurantDetail != null) {
                                // get the wine list database
                                getWineListDatabase(restaurantDetail.getRestaurantNumber());
                            }
                        } else if(isEventsFinder) {
                            Intent intent = new Intent(getActivity(), EventsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("toEventsLanding", true);
                            startActivity(intent);
                        } else if (isWineHolder) {
                            Intent intent = new Intent(getActivity(), WineLockerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                    } catch (Exception e) {
                        Log.e("ERROR", "an exception was thrown", e);
                        // A failure while saving or parsing pops this screen off the back stack
                        // before the alert is shown.
                        getFragmentManager().popBackStack();
                        showAlertDialog(getResources().getString(R.string.service_off_message));
                    }
                }

                @Override
                public void onFailure(String errorResponse) {
                    progressDialog(false);
                    // A failure message the server supplies is shown as is; otherwise the generic
                    // service-off text is used.
                    if (com.dorvavio.droid.common.utils.CommonUtils.hasErrorMessage(errorResponse)) {
                        showAlertDialog(errorResponse);
                    } else {
                        showAlertDialog(getResources().getString(R.string.service_off_message));
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("ERROR", "an exception was thrown", ex);
            progressDialog(false);
            showAlertDialog(getResources().getString(R.string.service_off_message));
        }
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    /**
     * Writes the fetched wines to the local database off the main thread, then saves the
     * restaurant id, returns OK to the caller and closes the screen. It reads the mWines and
     * restaurantNumber fields rather than its parameters, so getWineListDatabase must set both
     * before execute.
     */
    class InsertWineToDatabaseTask extends AsyncTask<WineServiceModel, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(WineServiceModel... wineServiceModels) {

            // A missing or empty wine list leaves the database untouched, but the screen still
            // returns OK and finishes.
            if (mWines != null && !mWines.getWines().isEmpty()) {
                WineListDBSource wineListDBSource = WineListDBSource.getInstance(getActivity());
                wineListDBSource.addWinesToDB(mWines.getWines(), restaurantNumber);
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // Stores restaurantNumber, the number the wines were saved under, in the RESTAURANT_ID
            // preference.
            PreferenceManager.RESTAURANT_ID.setStringValue(getActivity(), restaurantNumber);

            progressDialog(false);
            setSingleLine(true);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    protected int getActivityIconRes() {

        return 0;
    }

    /**
     * Fetches the wine list for a restaurant number. A response with an "error" key shows its
     * message; otherwise the wines are kept and written to the database by
     * InsertWineToDatabaseTask. Every failure path hides the progress dialog, logs usage analytics
     * and shows the service-off dialog.
     */
    private void getWineListDatabase(final String restaurantNumber) {
        try {
            // Stays on screen through the database write on success; InsertWineToDatabaseTask
            // hides it.
            progressDialog(true);

            WineLockerService.getInstance().getWineList(getActivity(), restaurantNumber, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object responseMessage) {
                    try {

                        JSONObject jsonObject = new JSONObject(responseMessage.toString());

                        // The service can report errors inside a normal success response, so the
                        // body is checked for an "error" key first.
                        if (jsonObject.has("error")) {
                            ErrorModel errorModel = CommonUtils.convertJsonToClass(responseMessage.toString(), ErrorModel.class);
                            progressDialog(false);
                            if (errorModel != null && CommonUtils.hasErrorMessage(responseMessage.toString())) {
                                showAlertDialog(errorModel.getError().getMessage());
                            } else {
                                showAlertDialog(getResources().getString(R.string.service_off_message));
                            }
                        } else {
                            // Must be set before the task starts, because the task reads this
                            // field to tag the wines.
                            RestaurantFinderFragment.this.restaurantNumber = restaurantNumber;
                            mWines = CommonUtils.convertJsonToClass(responseMessage.toString(), WineServiceModel.class);
                            new InsertWineToDatabaseTask().execute();
                        }
                    } catch (JSONException e) {
                        Log.e("ERROR", "a json exception was thrown", e);
                        progressDialog(false);
                        CommonUtils.setAnalyticsForUsageError("Find Restaurant", "Get Wine List Database service error", "SERVER_ERROR");
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                }

                @Override
                public void onFailure(String errorResponse) {
                    progressDialog(false);
                    CommonUtils.setAnalyticsForUsageError("Find Restaurant", "Get Wine List Database service error", "SERVER_ERROR");
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Find Restaurant", "Get Wine List Database service error", "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Fills the states map with full name to code from the cached list; entries are overwritten
     * rather than cleared, so a name listed twice keeps its last code.
     */
    private void putStateValue() {
        for (int i = 0; i < restaurantState.getAvailableStates().size(); i++) {
            states.put(restaurantState.getAvailableStates().get(i).getState(), restaurantState.getAvailableStates().get(i).getCode());
        }
    }


    /**
     * Resets the title to single line so the next screen does not inherit the multi-line title.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        setSingleLine(true);
    }

    /**
     * Returns the restaurant id to the caller only in the three reservation rescue modes;
     * otherwise the tap does nothing.
     */
    @Override
    public void onReservationRescueClicked(String id, String locationNumber, String locationName) {
        if (isUpdateReservationRescueLocation || isFromReservationRescue || isAddReservationRescueLocation) {
            Intent intent = new Intent(getActivity(), ReservationRescueActivity.class);
            intent.putExtra("EXTRA_TO_MAKE_RESERVATION_RESCUE", true);
            intent.putExtra("EXTRA_RESTAURANT_ID", id);
            setSingleLine(true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Returns the id to the caller in the add or edit dine-and-lunch modes; EXTRA_UPDATE_STATUS
     * tells the caller which of the two it was. Other modes ignore the tap.
     */
    @Override
    public void onDineAndLunchReservationClicked(String id) {
        if (isAddDineAndLunchLocation || isUpdateDineAndLunchLocation) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("EXTRA_RESTAURANT_ID", id);
            intent.putExtra("EXTRA_UPDATE_STATUS", isUpdateDineAndLunchLocation);
            setSingleLine(true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Returns the chosen location string to the caller and closes; the adapter shows this button
     * only in create-vault mode.
     */
    @Override
    public void onAddLocationClicked(String location) {
        Intent intent = new Intent();
        intent.putExtra("location", location);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Records a location-selected analytics action with the source (GPS or user input), the
     * location name and id, and where the user came from.
     */
    private void setTalrinoAnalytics(String locationName, String locationNumber) {

        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("tcg.location.Source", analyticsIsSource);
        contextData.put("tcg.location.LocationName", locationName);
        contextData.put("tcg.location.LocationID", locationNumber);
        contextData.put("tcg.location.From", analyticsIsFrom);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Location Selected", contextData);
    }

    /**
     * Copies a matching special holiday message onto each restaurant; a null lookup leaves any
     * existing message unchanged.
     */
    private void populateSpecialHolidayMessage(List<SearchResultRestaurant> searchResultRestaurants) {
        for (SearchResultRestaurant restaurant : searchResultRestaurants) {
            String specialHolidayMessage = RestaurantHourUtil.getInstance().searchLocalHolidayMessage(restaurant.getMessagesInfo());

            if (specialHolidayMessage != null) {
                restaurant.setHolidayMessage(specialHolidayMessage);
            }
        }
    }

    /**
     * Exposes the state list container to the host, for example to tell whether the list is open.
     */
    public LinearLayout getStateListLayout() {
        return stateListLayout;
    }
}

/*
 * Lets the user pick a state and then a restaurant location in two parallel sections. One section
 * leads to a downloadable menu and the other to a floor plan, and the screen also opens a fixed
 * national accounts PDF. A state pick geocodes the state off the main thread, the coordinates feed
 * a restaurant search, and the results are filtered to the chosen state's code and shown in a
 * location popup. A location pick requests that restaurant's details: its menu documents fill a
 * menu popup, and its floor plan document enables the floor plan button. The isMenu/isFloor and
 * isFromMenu/isFromFloor flags are the shared state that routes each search and detail response to
 * the right section, so they must be set before each request starts.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.ui.activity.PrivateDiningActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.RestaurantFinderResult;
import com.talrino.mobile.thecapitalgrille.ui.model.RestaurantState;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.MultiCityEventUtil;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.talrino.ui.model.FloorPlanDocModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.SearchResultRestaurant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves both sections, so most per-section fields come in Menu and Floor pairs, and
 * each section's data is rebuilt from scratch on every response rather than updated in place.
 */
public class MultiCityEventFragment extends CustomFragment implements View.OnClickListener {

    /**
     * Bundle key for the RestaurantDetail this screen starts from; goToSubmitRequestScreen reuses
     * it to forward the same object.
     */
    public static final String EXTRA_RESTAURANT_DETAILS = "restaurantDetails";

    /**
     * Download kinds that are also passed as permission request codes, so
     * onRequestPermissionsResult can resume the same download after storage access is granted.
     */
    public static final int DOWNLOAD_NATIONAL_SALES_KIT = 1;
    public static final int DOWNLOAD_FLOOR_PLANS = 2;
    public static final int DOWNLOAD_MENUS = 3;

    // half-transparent colors for the disabled state
    private static final String disabledBackgroundColor = "#807d5827";
    /**
     * The background color is also used as the menu label's text color when that section is
     * disabled.
     */
    private static final String disabledTextColor = "#80f2e9d0";

    private LinearLayout mCallBtn, mStateMenu, mDownloadOurNationalBtn, mSubmitBtn;
    private RelativeLayout mDownloadFloorPlanBtn;
    private TextView mDownloadFloorPlanText, mDownloadMenusText;
    private RelativeLayout mLocationFloor, mStateFloor, mDownloadMenusBtn;
    private RelativeLayout mLocationMenu;
    private RelativeLayout mMenu;
    private TextView  mSelectStateMenu, mSelectStateFloor, mSelectLocationMenu, mSelectLocationFloor, mSelectMenu;
    private ImageView mArrowLocationMenu, mArrowLocationFloor, mArrowMenu;
    /**
     * Popups anchored under their buttons; the two state popups are built once in setListArgument,
     * while the location and menu popups are replaced on every response and stay null until the
     * first one arrives.
     */
    private ListPopupWindow stateMenuList, stateFloorList, locationsMenuList, locationsFloorList, menuList;

    /**
     * Toggle flags for the anchor taps: a tap with the flag clear shows the popup, a tap with it
     * set only clears it, and the state and location item picks also clear theirs.
     */
    private boolean isListStateMenuOpen = false;
    private boolean isListStateFloorOpen = false;
    private boolean isListLocationMenuOpen = false;
    private boolean isListLocationFloorOpen = false;
    private boolean isMenuListOpen = false;
    /**
     * Route the next search response: isMenu sends it to the menu section, otherwise isFloor sends
     * it to the floor section, otherwise it is dropped.
     */
    private boolean isMenu = false;
    private boolean isFloor = false;
    /**
     * Route the next detail response in parseRestaurantDetailsResponse, checked in this order.
     */
    private boolean isFromMenu = false;
    private boolean isFromFloor = false;

    private ArrayAdapter<String> stateAdapter, locationsAdapter, locationsFloorAdapter, menuAdapter;
    /**
     * Sorted state names shared by both state popups through stateAdapter.
     */
    private List<String> locationName;
    /**
     * Parallel lists: the location names shown in a popup and the restaurant IDs at the same
     * index, so a popup position picks its ID directly.
     */
    private List<String> locationsMenu;
    private List<String> locationsFloor;
    private List<String> restaurantIDMenu;
    private List<String> restaurantIDFloor;
    /**
     * menuCategories and urlMenus are parallel by index and are filled from the menu restaurant's
     * sample menu documents.
     */
    private List<String> menuCategories;
    private List<String> urlMenus;
    /**
     * URL of the chosen menu; while null or empty, the menu download does nothing.
     */
    private String mUrlMenus;

    /**
     * Coordinates of the last geocoded state, kept as strings for the search call.
     */
    private String latitude, longitude;
    private RestaurantState restaurantState;
    private RestaurantFinderResult restaurantFinderResultMenu, restaurantFinderResultFloor;
    private RestaurantDetail restaurantDetails, restaurantDetailsMenu, restaurantDetailsFloor;
    private List<SearchResultRestaurant> searchResultRestaurantsMenu;
    private List<SearchResultRestaurant> searchResultRestaurantsFloor;

    private List<FloorPlanDocModel> sampleMenuDocs;
    /**
     * Floor plan PDF URL for the floor section's restaurant; cleared on a floor state pick and
     * null when the restaurant has no floor plan document.
     */
    private String urlFloorPlan;
    private PrivateDiningActivity privateDiningActivity;

    /**
     * Maps state name to state code; filled by putStateValue and read by filterRestaurantResult.
     */
    Map<String, String> states = new HashMap<String, String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_multi_city_event, container, false);

        // Only the five buttons wired here route through this fragment's onClick; the state,
        // location and menu anchors get their own listeners in the list setup methods.
        mCallBtn = (LinearLayout) view.findViewById(R.id.call_btn);
        mCallBtn.setOnClickListener(this);
        mDownloadOurNationalBtn = (LinearLayout) view.findViewById(R.id.download_our_national_accounts);
        mDownloadOurNationalBtn.setOnClickListener(this);
        mStateMenu = (LinearLayout) view.findViewById(R.id.stateBtn);
        mSelectStateMenu = (TextView) view.findViewById(R.id.state_list_menu);
        mStateFloor = (RelativeLayout) view.findViewById(R.id.viewFloorStateBtn);
        mSelectStateFloor = (TextView) view.findViewById(R.id.select_state_floor);
        mLocationMenu = (RelativeLayout) view.findViewById(R.id.locationBtn);
        mSelectLocationMenu = (TextView) view.findViewById(R.id.locations_list_menu);
        mArrowLocationMenu = (ImageView) view.findViewById(R.id.arrow_location_menu);
        mLocationFloor = (RelativeLayout) view.findViewById(R.id.viewFloorLocationBtn);
        mSelectLocationFloor = (TextView) view.findViewById(R.id.locations_list_floor);
        mArrowLocationFloor = (ImageView) view.findViewById(R.id.arrow_location_floor);
        mMenu = (RelativeLayout) view.findViewById(R.id.menuBtn);
        mSelectMenu = (TextView) view.findViewById(R.id.menu_list);
        mArrowMenu = (ImageView) view.findViewById(R.id.arrow_menu);
        mSubmitBtn = (LinearLayout) view.findViewById(R.id.submitBtn);
        mSubmitBtn.setOnClickListener(this);
        mDownloadFloorPlanBtn = (RelativeLayout) view.findViewById(R.id.download_floor_plans_button);
        mDownloadFloorPlanBtn.setOnClickListener(this);
        mDownloadFloorPlanText = (TextView) view.findViewById(R.id.download_floor_plans_text);
        mDownloadMenusBtn = (RelativeLayout) view.findViewById(R.id.download_menus_button);
        mDownloadMenusBtn.setOnClickListener(this);
        mDownloadMenusText = (TextView) view.findViewById(R.id.download_menus_text);

        // The cast requires the host activity to be a PrivateDiningActivity, which onClick uses
        // for the call modal and the offline view.
        privateDiningActivity = (PrivateDiningActivity) getActivity();
        // Must run after the views above are bound, since the state popups anchor to mStateMenu
        // and mStateFloor.
        setListArgument();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the starting restaurant here, before onActivityCreated dereferences it.
        getArgumentDetails();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load enters the menu branch of parseRestaurantDetailsResponse, so the
        // arguments must carry a RestaurantDetail, whose ID this call reads.
        isFromMenu = true;
        getRestaurantDetailData(restaurantDetails.getId());
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.multy_city_event_title;
    }

    /**
     * Leaves restaurantDetails null when the fragment has no arguments.
     */
    private void getArgumentDetails() {
        Bundle arguments = getArguments();

        if (arguments == null) {
            return;
        }
        restaurantDetails = (RestaurantDetail) arguments.getSerializable(EXTRA_RESTAURANT_DETAILS);
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    /**
     * Builds the two state popups from the cached state list; they share one adapter, so both
     * always show the same sorted names.
     */
    public void setListArgument() {
        restaurantState = CacheUtils.getStateList(getActivity());

        stateMenuList = new ListPopupWindow(getActivity());
        stateFloorList = new ListPopupWindow(getActivity());
        locationName = new ArrayList<>();

        // ListPopupWindow heights are in pixels, so the visible height varies with screen density.
        stateMenuList.setHeight(550);
        stateFloorList.setHeight(550);

        //get state
        for(int i = 0; i < restaurantState.getAvailableStates().size(); i++) {
            locationName.add(restaurantState.getAvailableStates().get(i).getState());
        }
        // Sorting only orders the display; name-to-code lookups go through the states map, not
        // this index.
        Collections.sort(locationName);

        stateAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_item, locationName);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        stateMenuList.setAdapter(stateAdapter);
        stateMenuList.setAnchorView(mStateMenu);

        stateFloorList.setAdapter(stateAdapter);
        stateFloorList.setAnchorView(mStateFloor);

        // A menu state pick starts a new search for the menu section and resets everything that
        // depended on the old state: the location and menu labels, the menu anchor and the menu
        // download.
        stateMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectStateMenu.setText(stateAdapter.getItem(position).toString());
                stateMenuList.dismiss();
                isListStateMenuOpen = false;
                // isMenu routes the coming search response to the menu section; isFloor is left as
                // it is, but the menu branch is checked first.
                isMenu = true;
                // Washington is geocoded as "WA" rather than by its name; every other state is
                // geocoded by the name on the label.
                if ("Washington".equalsIgnoreCase(mSelectStateMenu.getText().toString())) {
                    geoCoderBackup("WA");
                } else {
                    geoCoderBackup(mSelectStateMenu.getText().toString());
                }
                mSelectLocationMenu.setText(getResources().getString(R.string.multy_city_event_location_btn));
                mSelectMenu.setText(getResources().getString(R.string.multy_city_event_menu_btn));
                mSelectMenu.setTextColor(Color.parseColor(disabledBackgroundColor));
                mArrowMenu.setImageResource(R.drawable.arrow_icon_disable);
                // Turning off clickability blocks the old menu listener until setListMenu turns it
                // back on for a restaurant that has menus.
                mMenu.setClickable(false);
                mDownloadMenusBtn.setBackgroundColor(Color.parseColor(disabledBackgroundColor));
                mDownloadMenusText.setTextColor(Color.parseColor(disabledTextColor));

                // Clearing the URL makes the menu download do nothing until a new menu is picked.
                mUrlMenus = "";
            }
        });

        mStateMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Showing this popup also dismisses the floor state popup, so only one state list
                // is open at a time.
                if(isListStateMenuOpen == false){
                    isListStateMenuOpen = true;
                    stateMenuList.show();
                    stateFloorList.dismiss();
                } else{
                    isListStateMenuOpen = false;
                }
            }

        });

        // Mirrors the menu state pick for the floor section; clearing isMenu is what lets
        // parseLocationFinderResultResponse reach the floor branch.
        stateFloorList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectStateFloor.setText(stateAdapter.getItem(position).toString());
                stateFloorList.dismiss();
                isListStateFloorOpen = false;
                isFloor = true;
                isMenu = false;
                if ("Washington".equalsIgnoreCase(mSelectStateFloor.getText().toString())) {
                    geoCoderBackup("WA");
                } else {
                    geoCoderBackup(mSelectStateFloor.getText().toString());
                }
                mSelectLocationFloor.setText(getResources().getString(R.string.multy_city_event_location_btn));

                mDownloadFloorPlanBtn.setBackgroundColor(Color.parseColor(disabledBackgroundColor));
                mDownloadFloorPlanText.setTextColor(Color.parseColor(disabledTextColor));

                // With the URL cleared, the floor plan download does nothing until a new floor
                // location's details arrive.
                urlFloorPlan = "";
            }
        });

        mStateFloor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isListStateFloorOpen == false){
                    isListStateFloorOpen = true;
                    stateFloorList.show();
                    stateMenuList.dismiss();
                }  else{
                    isListStateFloorOpen = false;
                }
            }
        });
    }

    /**
     * This is called after each search response. isMenu picks the section, since it is set only by
     * the menu state popup and cleared on a menu location pick or a floor state pick. It builds a new popup each time,
     * so older popups are replaced rather than reused.
     */
    public void setListLocationsArgument() {
        if (isMenu) {
            locationsMenuList = new ListPopupWindow(getActivity());
            // The adapter wraps the list built by parseLocationFinderResultResponse, which is a
            // fresh list on every response.
            locationsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item, locationsMenu);
            locationsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            locationsMenuList.setAdapter(locationsAdapter);
            locationsMenuList.setAnchorView(mLocationMenu);

            // With no locations, the label, arrow and anchor listener are left unchanged, so
            // before the first non-empty result the anchor has no listener at all.
            if (locationsMenu != null && !locationsMenu.isEmpty()) {
                mSelectLocationMenu.setTextColor(getResources().getColor(R.color.tcg_brown));
                mArrowLocationMenu.setImageResource(R.drawable.arrow_icon);

                // The listener reads the locationsMenuList field when tapped, so it always shows
                // the newest popup.
                mLocationMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isListLocationMenuOpen == false) {
                            isListLocationMenuOpen = true;
                            locationsMenuList.show();
                        } else {
                            isListLocationMenuOpen = false;
                        }
                    }
                });
            }

            locationsMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mSelectLocationMenu.setText(locationsAdapter.getItem(position).toString());
                    locationsMenuList.dismiss();
                    isListLocationMenuOpen = false;
                    // Clearing isMenu and setting isFromMenu routes the detail response to the
                    // menu branch; position indexes the parallel ID list, so the third name picks
                    // restaurantIDMenu.get(2).
                    isMenu = false;
                    isFromMenu = true;
                    getRestaurantDetailData(restaurantIDMenu.get(position));
                }
            });

        } else {
            // Floor counterpart of the menu branch, driven by locationsFloor and
            // restaurantIDFloor.
            locationsFloorList = new ListPopupWindow(getActivity());
            locationsFloorAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item, locationsFloor);
            locationsFloorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            locationsFloorList.setAdapter(locationsFloorAdapter);
            locationsFloorList.setAnchorView(mLocationFloor);

            if (locationsFloor != null && !locationsFloor.isEmpty()) {
                mSelectLocationFloor.setTextColor(getResources().getColor(R.color.tcg_brown));
                mArrowLocationFloor.setImageResource(R.drawable.arrow_icon);

                mLocationFloor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isListLocationFloorOpen == false) {
                            isListLocationFloorOpen = true;
                            locationsFloorList.show();
                        } else {
                            isListLocationFloorOpen = false;
                        }

                    }
                });
            }

            locationsFloorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mSelectLocationFloor.setText(locationsFloorAdapter.getItem(position).toString());
                    locationsFloorList.dismiss();
                    isListLocationFloorOpen = false;
                    // isFromFloor routes the detail response to the floor branch, which only
                    // updates the floor plan button and URL.
                    isFloor = false;
                    isFromFloor = true;
                    getRestaurantDetailData(restaurantIDFloor.get(position));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Without a network none of the buttons act, and the host activity's offline view is shown
        // instead.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            switch (v.getId()) {
                case R.id.call_btn:
                    MultiCityEventUtil.showCallModal(privateDiningActivity, restaurantDetails);
                    break;
                case R.id.download_our_national_accounts:
                    checkPermissionBeforeDownload(DOWNLOAD_NATIONAL_SALES_KIT);
                    break;
                case R.id.submitBtn:
                    goToSubmitRequestScreen();
                    break;
                case R.id.download_menus_button:
                    checkPermissionBeforeDownload(DOWNLOAD_MENUS);
                    break;
                case R.id.download_floor_plans_button:
                    checkPermissionBeforeDownload(DOWNLOAD_FLOOR_PLANS);
                    break;
                default:
                    break;
            }
        } else {
            privateDiningActivity.onShowOfflineMenu();
        }
    }

    /**
     * When storage permission is missing, the request code carries the download kind through to
     * onRequestPermissionsResult; otherwise the download runs at once.
     */
    private void checkPermissionBeforeDownload(final int requestCode) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        } else {
            downloadPdfByState(requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because a single permission is requested; a denial or
        // an empty result leaves the download undone.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadPdfByState(requestCode);
        }
    }

    /**
     * Maps a DOWNLOAD_* code to its action; any other code does nothing.
     */
    private void downloadPdfByState(int requestCode) {
        switch (requestCode) {
            case DOWNLOAD_NATIONAL_SALES_KIT:
                downloadNationalAccountClicked();
                break;
            case DOWNLOAD_FLOOR_PLANS:
                downloadFloorPlanButtonClicked();
                break;
            case DOWNLOAD_MENUS:
                downloadMenusButtonClicked();
                break;
            default:
                break;
        }
    }

    private void downloadMenusButtonClicked() {
        // mUrlMenus is null before any menu is picked and empty after a menu state pick, so in
        // those cases the button does nothing even though it stays clickable.
        if (!com.talrino.mobile.thecapitalgrille.util.CommonUtils.isEmptyTextOrNull(mUrlMenus)) {
            setAnalyticForDownloadMenuButton(mUrlMenus);
            com.talrino.mobile.thecapitalgrille.util.CommonUtils.displaypdf(getActivity(), mUrlMenus);
        }
    }

    private void downloadNationalAccountClicked() {
        // The national accounts PDF needs no selection, so it is logged without context data and
        // opened from a resource URL.
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Download Sales Kit", null);
        com.talrino.mobile.thecapitalgrille.util.CommonUtils.displaypdf(getActivity(),
                getResources().getString(R.string.url_our_national_accounts));
    }

    private void downloadFloorPlanButtonClicked() {
        // Without a floor plan URL there is neither an analytics event nor a download.
        if (!com.talrino.mobile.thecapitalgrille.util.CommonUtils.isEmptyTextOrNull(urlFloorPlan)) {
            HashMap<String, Object> contextData = new HashMap<>();
            // The analytics report the restaurant from the arguments, not the location picked in
            // the floor popup.
            contextData.put("tcg.downloadFloor.LocationName", restaurantDetails.getName());
            contextData.put("tcg.downloadFloor.LocationID", restaurantDetails.getRestaurantNumber());
            TalrinoAnalyticUtils.setActionAnalyticWithParam("Download Floor Plan", contextData);

            com.talrino.mobile.thecapitalgrille.util.CommonUtils.displaypdf(getActivity(), urlFloorPlan);
        }
    }

    private void setAnalyticForDownloadMenuButton(String urlMenus) {
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("tcg.downloadMenu.LocationName", restaurantDetails.getName());
        contextData.put("tcg.downloadMenu.LocationID", restaurantDetails.getRestaurantNumber());
        // The checks are case-sensitive and lunch wins: a URL containing both "lunch" and "dinner"
        // reports Lunch, and one containing only "Dinner" reports Other.
        String menuValue = urlMenus.contains("lunch") ? "Lunch" :
                urlMenus.contains("dinner") ? "Dinner" : "Other";
        contextData.put("tcg.downloadMenu.Menu", menuValue);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Download Menu", contextData);
    }

    /**
     * Forwards the starting restaurant, not any popup selection, to the submit request screen.
     */
    private void goToSubmitRequestScreen() {
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_RESTAURANT_DETAILS, restaurantDetails);
        sendNavigationData(FragmentNavigation.SUBMIT_REQUEST, arguments);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Popups are dismissed on pause so none stay attached over another screen; the null checks
        // cover popups that are built only after a response arrives.
        if (stateMenuList != null) {
            stateMenuList.dismiss();
        }

        if (stateFloorList != null) {
            stateFloorList.dismiss();
        }

        if (locationsMenuList != null) {
            locationsMenuList.dismiss();
        }

        if (locationsFloorList != null) {
            locationsFloorList.dismiss();
        }

        if (menuList != null) {
            menuList.dismiss();
        }
    }

    /**
     * Shows the progress dialog and searches for restaurants near the coordinates;
     * parseLocationFinderResultResponse routes the result by isMenu and isFloor, so those must be
     * set before this call.
     */
    public void searchRestaurantLocationByLatLong(String latitude, String longitude) {
        progressDialog(true);

        try {

            LocationService.getInstance().searchRestaurantByLatLong(getActivity(), latitude, longitude, 0, 5, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object object) {
                    // The dialog is hidden before parsing, so a parse failure only needs to show
                    // the alert.
                    progressDialog(false);
                    try {
                        parseLocationFinderResultResponse(object.toString());
                    } catch (Exception e) {
                        Log.e("ERROR", "an exception was thrown", e);
                        com.talrino.mobile.thecapitalgrille.util.CommonUtils.setAnalyticsForUsageError("Multi City Events", "Restaurant response null", "SERVER_ERROR");
                        showAlertDialog(getResources().getString(R.string.service_off_message));
                    }
                }

                @Override
                public void onFailure(String errorCode) {
                    progressDialog(false);
                    com.talrino.mobile.thecapitalgrille.util.CommonUtils.setAnalyticsForUsageError("Multi City Events", "Service error", "SERVER_ERROR");
                    showAlertDialog(getResources().getString(R.string.error_not_found_restaurant_location));
                }
            });
        } catch (Exception e) {
            // Covers failures thrown while starting the request, while onFailure covers errors the
            // service reports.
            Log.e("ERROR", "an exception was thrown", e);
            progressDialog(false);
            com.talrino.mobile.thecapitalgrille.util.CommonUtils.setAnalyticsForUsageError("Multi City Events", "Service error", "SERVER_ERROR");
            showAlertDialog("Something went wrong, Please try again later.");
        }
    }

    /**
     * Geocodes a state name or code on a background thread, then in onPostExecute on the main
     * thread searches restaurants near the first match.
     */
    private void geoCoderBackup(final String address) {
        new AsyncTask<String, Void, String[]>() {
            @Override
            protected String[] doInBackground(String... params) {
                try {
                    // Uri.encode escapes spaces and other reserved characters, so a name like "New
                    // York" becomes a valid query value.
                    String encodedAddress = Uri.encode(address);
                    // The key string is appended as is after sensor=false, with no separator added
                    // here.
                    String googleApiKey = com.talrino.mobile.thecapitalgrille.util.CommonUtils.getGoogleApiGeoCoderBackup(getActivity());
                    return new String[]{getLatLongByURL(com.dorvavio.droid.talrino.config.PreferenceManager.CONFIG_GOOGLE_GEOCODE_URL.getStringValue(getActivity()) + "?address="
                            + encodedAddress + "&sensor=false" + googleApiKey)};
                } catch (Exception e) {
                    Log.e("ERROR", "an exception was thrown", e);
                    // The "error" marker is not JSON, so parsing it in onPostExecute throws and
                    // shows the location alert.
                    return new String[]{"error"};
                }
            }

            @Override
            protected void onPostExecute(String... result) {

                JSONObject jsonObject;
                try {
                    // An empty response from getLatLongByURL, after a non-200 status or a failed
                    // request, also throws JSONException here and ends in the same alert.
                    jsonObject = new JSONObject(result[0]);

                    // Only the first geocoding result is used; its geometry.location object holds
                    // lat and lng.
                    if (((JSONArray) jsonObject.get("results")).length() > 0) {
                        double lon = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                                .getJSONObject("geometry").getJSONObject("location")
                                .getDouble("lng");

                        double lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                                .getJSONObject("geometry")
                                .getJSONObject("location").getDouble("lat");

                        latitude = String.valueOf(lat);
                        longitude = String.valueOf(lon);

                        Log.d("latitude", "" + latitude);
                        Log.d("longitude", "" + longitude);

                        // Chains straight into the restaurant search, which shows its own progress
                        // dialog.
                        searchRestaurantLocationByLatLong(latitude, longitude);

                    } else {
                        progressDialog(false);
                        com.talrino.mobile.thecapitalgrille.util.CommonUtils.setAnalyticsForUsageError("Multi City Events", "Geocoder error", "SERVER_ERROR");
                        showAlertDialog("Unable to determine location");
                    }

                } catch (JSONException e) {
                    Log.e("ERROR", "a json exception was thrown", e);
                    progressDialog(false);
                    com.talrino.mobile.thecapitalgrille.util.CommonUtils.setAnalyticsForUsageError("Multi City Events", "Geocoder error", "SERVER_ERROR");
                    showAlertDialog("Unable to determine location");
                }
            }
        }
                .execute();
    }

    /**
     * Runs on the AsyncTask's background thread and returns the whole body as one string, or an
     * empty string when the status is not 200 or the request throws.
     */
    public String getLatLongByURL(String requestURL) {
        URL url;
        String response = "";

        try {

            url = new URL(requestURL);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The 15-second read and connect timeouts bound how long the geocoding thread can
            // block.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            // add header
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setDoOutput(false);

            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    // Lines are concatenated without the line breaks that readLine strips.
                    response += line;
                }
            }

        } catch (Exception e) {
            Log.e("ERROR", "an exception was thrown", e);
            progressDialog(false);
            com.talrino.mobile.thecapitalgrille.util.CommonUtils.setAnalyticsForUsageError("Multi City Events", "URL null error", "SERVER_ERROR");
            showAlertDialog("Unable to determine location");
        }

        return response;
    }

    /**
     * Converts the search response for the section chosen by isMenu (checked first) or isFloor,
     * narrows it to the chosen state and rebuilds that section's name and ID lists; with neither
     * flag set, the response is dropped.
     */
    public void parseLocationFinderResultResponse(String response) {
        if (isMenu) {
            restaurantFinderResultMenu = com.talrino.mobile.thecapitalgrille.util.CommonUtils
                    .convertResponseStringToJsonClass(getActivity(), response, RestaurantFinderResult.class);


            // A null conversion shows the service-off alert and leaves the section's previous
            // lists and popup in place.
            if (restaurantFinderResultMenu == null) {
                com.talrino.mobile.thecapitalgrille.util.CommonUtils.setAnalyticsForUsageError("Multi City Events", "Restaurant null", "SERVER_ERROR");
                showAlertDialog(getResources().getString(R.string.service_off_message));
                return;
            }
            // Filtering must run before getRestaurants() below, because it replaces the result's
            // list with the state-filtered one.
            filterRestaurantResult();
            searchResultRestaurantsMenu = restaurantFinderResultMenu.getRestaurants();

            locationsMenu = new ArrayList<>();
            restaurantIDMenu = new ArrayList<>();
            // Names and IDs are added in the same order, so index i in the popup maps to
            // restaurantIDMenu.get(i).
            for (int i = 0; i < searchResultRestaurantsMenu.size(); i++) {
                String name = searchResultRestaurantsMenu.get(i).getName();
                String id = searchResultRestaurantsMenu.get(i).getId();

                locationsMenu.add(name);
                restaurantIDMenu.add(id);
            }

            setListLocationsArgument();

        } else if (isFloor) {
            restaurantFinderResultFloor = com.talrino.mobile.thecapitalgrille.util.CommonUtils
                    .convertResponseStringToJsonClass(getActivity(), response, RestaurantFinderResult.class);

            if (restaurantFinderResultFloor == null) {
                com.talrino.mobile.thecapitalgrille.util.CommonUtils.setAnalyticsForUsageError("Multi City Events", "Restaurant null", "SERVER_ERROR");
                showAlertDialog(getResources().getString(R.string.service_off_message));
                return;
            }
            filterRestaurantResult();
            searchResultRestaurantsFloor = restaurantFinderResultFloor.getRestaurants();

            locationsFloor = new ArrayList<>();
            restaurantIDFloor = new ArrayList<>();

            for (int i = 0; i < searchResultRestaurantsFloor.size(); i++) {
                String name = searchResultRestaurantsFloor.get(i).getName();
                String id = searchResultRestaurantsFloor.get(i).getId();

                locationsFloor.add(name);
                restaurantIDFloor.add(id);
            }
            setListLocationsArgument();
        }
    }

    /**
     * Keeps only restaurants whose address state matches, ignoring case, the code of the state on
     * the section's label; if the map holds "Texas" to "TX", an address state of "tx" is kept. A
     * label that is not a key gives a null code, equalsIgnoreCase(null) is false, and every
     * restaurant is dropped.
     */
    public void filterRestaurantResult() {
        // The map is refilled before each lookup; put overwrites equal names, so repeated calls do
        // not grow it.
        putStateValue();
        // Branches only on isMenu, which agrees with parseLocationFinderResultResponse because its
        // floor branch runs only when isMenu is clear.
        if (isMenu) {
            String stateMenu = mSelectStateMenu.getText().toString();
            String code = states.get(stateMenu);
            List<SearchResultRestaurant> locationMenuList = new ArrayList<>();
            for (int i = 0; i < restaurantFinderResultMenu.getRestaurants().size(); i++) {
                if (restaurantFinderResultMenu.getRestaurants().get(i).getAddress().getState().equalsIgnoreCase(code)) {
                    locationMenuList.add(restaurantFinderResultMenu.getRestaurants().get(i));
                }
            }
            restaurantFinderResultMenu.setRestaurants(locationMenuList);
        } else {
            String stateFloor = mSelectStateFloor.getText().toString();
            String code = states.get(stateFloor);
            List<SearchResultRestaurant> locationFloorList = new ArrayList<>();
            for (int i = 0; i < restaurantFinderResultFloor.getRestaurants().size(); i++) {
                if (restaurantFinderResultFloor.getRestaurants().get(i).getAddress().getState().equalsIgnoreCase(code)) {
                    locationFloorList.add(restaurantFinderResultFloor.getRestaurants().get(i));
                }
            }
            restaurantFinderResultFloor.setRestaurants(locationFloorList);
        }
    }

    /**
     * Requests one restaurant's details; the caller must set isFromMenu or isFromFloor first so
     * parseRestaurantDetailsResponse knows which section to fill.
     */
    public void getRestaurantDetailData(String restaurantId) {
        progressDialog(true);

        try {
            LocationService.getInstance().getRestaurantDetails(getActivity(), restaurantId, false, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object object) {
                    try {
                        // The progress dialog is hidden after parsing, whether parsing succeeded
                        // or threw.
                        parseRestaurantDetailsResponse(object.toString());
                    } catch (Exception ex) {
                        Log.e("ERROR", "an exception was thrown", ex);
                        // getResources needs the fragment attached, so the alert is skipped if the
                        // fragment was detached before the response arrived.
                        if (isAdded()) {
                            com.talrino.mobile.thecapitalgrille.util.CommonUtils.setAnalyticsForUsageError("Multi City Events", "Server error", "SERVER_ERROR");
                            showAlertDialog(getResources().getString(R.string.service_off_message));
                        }
                    }
                    progressDialog(false);
                }

                @Override
                public void onFailure(String errorCode) {
                    progressDialog(false);
                    com.talrino.mobile.thecapitalgrille.util.CommonUtils.setAnalyticsForUsageError("Multi City Events", "Server error", "SERVER_ERROR");
                    showAlertDialog(getResources().getString(R.string.service_off_message));
                }
            });
        } catch (Exception ex) {
            Log.e("ERROR", "an exception was thrown", ex);
            progressDialog(false);
            com.talrino.mobile.thecapitalgrille.util.CommonUtils.setAnalyticsForUsageError("Multi City Events", "Invalid response error", "SERVER_ERROR");
            showAlertDialog(getResources().getString(R.string.service_off_message));
        }

    }

    /**
     * The menu branch fills the menu popup and the floor branch fills the floor plan button, with
     * isFromMenu checked first.
     */
    public void parseRestaurantDetailsResponse(String response) {
        if (isFromMenu) {
            restaurantDetailsMenu = com.talrino.mobile.thecapitalgrille.util.CommonUtils.convertResponseStringToJsonClass(getActivity(), response, RestaurantDetail.class);

            // On a null conversion the flags keep their values and neither section changes.
            if (restaurantDetailsMenu == null) {
                com.talrino.mobile.thecapitalgrille.util.CommonUtils.setAnalyticsForUsageError("Multi City Events", "Restaurant response null", "INVALID");
                showAlertDialog(getResources().getString(R.string.service_off_message));
                return;
            }
            isFromMenu = false;
            // Set from whether floor details exist yet: null means none were ever parsed, which
            // also holds after a failed floor conversion.
            isFromFloor = restaurantDetailsFloor == null;

            sampleMenuDocs = restaurantDetailsMenu.getSampleMenuDocs();

            menuCategories = new ArrayList<>();
            urlMenus = new ArrayList<>();

            // Titles and URLs are added in step, so a menu popup position maps to the entry at the
            // same index in urlMenus.
            for (int i = 0; i < sampleMenuDocs.size(); i++) {
                String menuTitle = sampleMenuDocs.get(i).getTitle();
                String urlMenu = sampleMenuDocs.get(i).getDocument().getUrl();

                menuCategories.add(menuTitle);
                urlMenus.add(urlMenu);
            }

            setListMenu();
            // Recursing with the same response is deliberate: on the first load the flags were
            // just flipped to the floor branch, so that detail request fills both the menu list and
            // the floor plan button. Later menu picks leave the floor section untouched. Reordering
            // the two flag assignments above would loop forever or skip the floor plan.
            parseRestaurantDetailsResponse(response);

        } else if (isFromFloor) {
            // The response string is converted again, so on the first load the floor section holds
            // its own copy of the starting restaurant.
            restaurantDetailsFloor = com.talrino.mobile.thecapitalgrille.util.CommonUtils.convertResponseStringToJsonClass(getActivity(), response, RestaurantDetail.class);

            if (restaurantDetailsFloor == null) {
                com.talrino.mobile.thecapitalgrille.util.CommonUtils.setAnalyticsForUsageError("Multi City Events", "Restaurant response null", "INVALID");
                showAlertDialog(getResources().getString(R.string.service_off_message));
                return;
            }
            isFromFloor = false;

            // A restaurant with no floor plan document gets a null URL, which disables the button
            // and makes the download do nothing.
            urlFloorPlan = restaurantDetailsFloor.getFloorPlanDoc() != null ?
                    restaurantDetailsFloor.getFloorPlanDoc().getDocument().getUrl() : null;

            // A non-empty URL gives the button the enabled brown colors; otherwise it gets the
            // half-transparent constants.
            if (!com.talrino.mobile.thecapitalgrille.util.CommonUtils.isEmptyTextOrNull(urlFloorPlan)) {
                mDownloadFloorPlanBtn.setBackgroundResource(R.color.tcg_brown);
                mDownloadFloorPlanText.setTextColor(getResources().getColor(R.color.tcg_brown_soft));

            }else {
                mDownloadFloorPlanBtn.setBackgroundColor(Color.parseColor(disabledBackgroundColor));
                mDownloadFloorPlanText.setTextColor(Color.parseColor(disabledTextColor));
            }

        }
    }

    /**
     * Builds a fresh menu popup from menuCategories each time the menu branch runs.
     */
    public void setListMenu() {
        menuList = new ListPopupWindow(getActivity());
        menuAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item, menuCategories);
        menuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        menuList.setAdapter(menuAdapter);
        menuList.setAnchorView(mMenu);

        if (!menuCategories.isEmpty()) {
            // setClickable(true) is needed because a menu state pick turns clickability off while
            // leaving the old listener attached.
            mMenu.setClickable(true);
            mSelectMenu.setTextColor(getResources().getColor(R.color.tcg_brown));
            mArrowMenu.setImageResource(R.drawable.arrow_icon);

            mMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isMenuListOpen == false) {
                        isMenuListOpen = true;
                        menuList.show();
                    } else {
                        isMenuListOpen = false;
                    }

                }
            });

        } else {
            // With no menus only the label is dimmed, and no listener is attached here.
            mSelectMenu.setTextColor(Color.parseColor(disabledBackgroundColor));
        }

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectMenu.setText(menuAdapter.getItem(position).toString());
                menuList.dismiss();
                // position indexes urlMenus in step with menuCategories; an empty URL leaves the
                // download button's look unchanged, and the download then does nothing.
                mUrlMenus = urlMenus.get(position);
                if (!com.talrino.mobile.thecapitalgrille.util.CommonUtils.isEmptyTextOrNull(mUrlMenus)) {
                    mDownloadMenusBtn.setBackgroundResource(R.color.tcg_brown);
                    mDownloadMenusText.setTextColor(getResources().getColor(R.color.tcg_brown_soft));
                }
            }
        });
    }

    /**
     * Maps every cached state name to its code, using the same cache that filled the state popups.
     */
    private void putStateValue() {
        for (int i = 0; i < restaurantState.getAvailableStates().size(); i++) {
            states.put(restaurantState.getAvailableStates().get(i).getState(), restaurantState.getAvailableStates().get(i).getCode());
        }
    }
}

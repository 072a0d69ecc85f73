/*
 * Shows the private dining page for one restaurant: its address, phone number and image, plus
 * guest capacity and amenities, with buttons that lead to rooms, sample menus, request forms, a
 * location picker and a phone call. The restaurant comes either from a restaurantId argument,
 * which is fetched through LocationService and saved as the preferred restaurant, or from the
 * preferred restaurant JSON already held in PreferenceManager. refreshPreferedRestaurant maps that
 * stored restaurant and then calls setMainContent, which uses the mRestaurantNumber set by the
 * mapping to fetch capacity and amenities. onResume refetches when the stored preferred id no
 * longer matches restaurantId, and isRestaurantLoading keeps it from starting a second request
 * while one is still running.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.PrivateDiningService;
import com.talrino.mobile.thecapitalgrille.ui.activity.LocationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.PrivateDiningActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.PrivateDiningMainContentModel;
import com.talrino.mobile.thecapitalgrille.ui.model.PrivateDiningModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.util.PicassoUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

/**
 * This fragment represents the feature Private Dining screen
 */
public class PrivateDiningFragment extends CustomFragment implements View.OnClickListener{

    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 10;
    private LinearLayout mChangeLocation, mCallBtn, mViewRoomsBtn, mFormBtn, mSampleMenuBtn, mSubmitRequestBtn;
    private ImageView mRestaurantImage, mViewRoomsImage;
    private TextView mRestaurantName, mRestaurantStreet, mRestaurantLocation, mRestaurantPhoneNumber,
                     mGuestCapacity, mAmenitiesItemList;
    /**
     * Lets the anonymous service listener pass this fragment to the error dialog; inside the
     * listener, plain this would refer to the listener itself.
     */
    private Fragment mFragment = this;
    /**
     * restaurantId starts empty so onResume has a value to compare before any restaurant loads.
     * mRestaurantNumber is the identifier sent with the amenities request.
     */
    private String mRestaurantNumber, restaurantId = "",restaurantDetails;
    private RestaurantDetail restaurantDetail = null;
    private boolean isChangeRestaurant = false;
    /**
     * True from the start of getRestaurantDetailData until its listener or catch block finishes;
     * onResume checks it so detail requests do not overlap.
     */
    private boolean isRestaurantLoading = false;
    private PrivateDiningActivity privateDiningActivity;
    /**
     * Last parsed amenities response, handed to the view rooms screen.
     */
    private PrivateDiningModel privateDiningResponse;
    private List<PrivateDiningMainContentModel> privateDiningMainContent;
    private View mPhoneNumberLine;
    private View rootView;

    /**
     * {@inheritDoc}
     * @param inflater {@link LayoutInflater}
     * @param container {@link ViewGroup}
     * @param savedInstanceState {@link Bundle}
     * @return {@link View}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The view and its listeners are built once per fragment instance. A later onCreateView
        // returns the same rootView with its current text.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_private_dining, container, false);
            mRestaurantName = (TextView) rootView.findViewById(R.id.restaurantName);
            mRestaurantStreet = (TextView) rootView.findViewById(R.id.restaurantStreet);
            mRestaurantLocation = (TextView) rootView.findViewById(R.id.restaurantLocation);
            mRestaurantPhoneNumber = (TextView) rootView.findViewById(R.id.restaurantPhone);
            mViewRoomsImage = (ImageView) rootView.findViewById(R.id.view_rooms_arrow);
            mRestaurantPhoneNumber.setOnClickListener(this);
            mRestaurantImage = (ImageView) rootView.findViewById(R.id.restaurant_image);
            mGuestCapacity = (TextView) rootView.findViewById(R.id.guestText);
            mAmenitiesItemList = (TextView) rootView.findViewById(R.id.amenitiesList);
            mViewRoomsBtn = (LinearLayout) rootView.findViewById(R.id.viewRoomBtn);
            mViewRoomsBtn.setOnClickListener(this);
            mSampleMenuBtn = (LinearLayout) rootView.findViewById(R.id.sampleMenuBtn);
            mSampleMenuBtn.setOnClickListener(this);
            mCallBtn = (LinearLayout) rootView.findViewById(R.id.privateDiningCallContent);
            mCallBtn.setOnClickListener(this);
            mChangeLocation = (LinearLayout) rootView.findViewById( R.id.change_location_btn );
            mChangeLocation.setOnClickListener(this);
            mFormBtn = (LinearLayout) rootView.findViewById(R.id.privateDiningFormContent);
            mFormBtn.setOnClickListener(this);
            mSubmitRequestBtn = (LinearLayout) rootView.findViewById(R.id.submitRequestBtn);
            mSubmitRequestBtn.setOnClickListener(this);
            mPhoneNumberLine = rootView.findViewById(R.id.phoneNumberLine);
            mViewRoomsBtn.setContentDescription(getActivity().getResources().getString(R.string.talk_select_rooms));
            mSampleMenuBtn.setContentDescription(getActivity().getResources().getString(R.string.talk_select_sample_menus));
            mSubmitRequestBtn.setContentDescription(getActivity().getResources().getString(R.string.talk_submit_request));
            mCallBtn.setContentDescription(getActivity().getResources().getString(R.string.talk_call_button));
            mFormBtn.setContentDescription(getActivity().getResources().getString(R.string.talk_submit_private_dining));

        }
        // Cast on each creation. The rest of the class uses it for preferences, parsing, dialogs
        // and the offline menu, so the host must be a PrivateDiningActivity.
        privateDiningActivity = (PrivateDiningActivity) getActivity();
        // Runs on every view creation, so returning to the fragment reloads either the argument
        // restaurant or the stored one.
        setArgumentDetails();
        return rootView;
    }

    private void setArgumentDetails() {
        Bundle args = getArguments();
        if (args != null) {
            restaurantId = args.getString("restaurantId");
            getRestaurantDetailData(restaurantId);
        } else {
            refreshPreferedRestaurant();
        }
    }

    private void setMainContent(String restaurantNo) {
        try {
            progressDialog(true);
            // The listener toggles the room and amenity views: they are shown with their data on
            // success and hidden on failure.
            PrivateDiningService.getInstance().getAmenitiesDataDetail(getActivity(), restaurantNo, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    try {
                        privateDiningResponse = CommonUtils.convertJsonToClass(response.toString(), PrivateDiningModel.class);
                        if (privateDiningResponse != null) {
                            mappingPrivateDiningResponse();
                            mViewRoomsImage.setVisibility(View.VISIBLE);
                            mGuestCapacity.setVisibility(View.VISIBLE);
                            mAmenitiesItemList.setVisibility(View.VISIBLE);
                            // Reattaches the click listener that onFailure removes, so the rooms
                            // button opens the rooms screen only after a successful load.
                            mViewRoomsBtn.setOnClickListener(PrivateDiningFragment.this);
                        }
                        progressDialog(false);
                    } catch (Exception e) {
                        Log.e("ERROR", "an exception was thrown", e);
                        progressDialog(false);
                        CommonUtils.setAnalyticsForUsageError("Private Dining", "Invalid response", "SERVER_ERROR");
                        // Unlike a reported failure, which only hides the views, a response that
                        // cannot be parsed ends in showServiceOffOnBackDialog with this fragment.
                        CommonUtils.showServiceOffOnBackDialog(getActivity(), mFragment);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    progressDialog(false);
                    mViewRoomsImage.setVisibility(View.GONE);
                    mGuestCapacity.setVisibility(View.GONE);
                    mAmenitiesItemList.setVisibility(View.GONE);
                    mViewRoomsBtn.setOnClickListener(null);
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private void mappingPrivateDiningResponse() {
        privateDiningMainContent = privateDiningResponse.getMainContent();
        String guestCapacity = "";
        String amenitiesItemList = "";
        // Scans for entries named Capacity and Amenities, ignoring case. Other names are skipped,
        // and if a name repeats, the last match wins.
        for (int i = 0; i < privateDiningMainContent.size(); i++) {
            if ("Capacity".equalsIgnoreCase(privateDiningMainContent.get(i).getName())) {
                // Tabs are stripped and the text upper-cased, so the FROM check below sees the
                // upper-case word. For example, a tab followed by 40 guests becomes 40 GUESTS.
                guestCapacity = privateDiningMainContent.get(i).getContent().replace("\t", "").toUpperCase();
            } else if ("Amenities".equalsIgnoreCase(privateDiningMainContent.get(i).getName())) {
                amenitiesItemList = privateDiningMainContent.get(i).getContent();
            }
        }
        if (!TextUtils.isEmpty(guestCapacity) && guestCapacity.contains("FROM")) {
            mGuestCapacity.setText(Html.fromHtml(guestCapacity));
        } else {
            // Without FROM, the prefix is added, giving FROM 40 GUESTS. The concatenation turns
            // the parsed HTML into plain text, and an empty capacity shows just FROM.
            mGuestCapacity.setText("FROM " + Html.fromHtml(guestCapacity));
        }
        // The amenities HTML is reduced to plain text before upper-casing, so its markup styling
        // is dropped.
        mAmenitiesItemList.setText(Html.fromHtml(amenitiesItemList).toString().toUpperCase());
    }

    /**
     * This method is call for getting restaurant detail
     * @param restaurantID Current restaurant id
     */
    public void getRestaurantDetailData(final String restaurantID) {
        progressDialog(true);
        isRestaurantLoading = true;
        try {
            ServiceCallBack.ServiceListener restaurantListener = new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    try {
                        isRestaurantLoading = false;
                        // Stores the raw response JSON and saves the id as both the preferred and
                        // the current restaurant. refreshPreferedRestaurant and onResume then read
                        // these values back.
                        PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
                        PreferenceManager.RESTAURANT_PREFERED.setStringValue(getActivity(),
                                response.toString());
                        PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(getActivity(),
                                restaurantID);
                        PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(),
                                restaurantID);
                        restaurantDetail = CommonUtils.convertResponseStringToJsonClass(privateDiningActivity, response.toString(), RestaurantDetail.class);
                        if (restaurantDetail != null) {
                            // The details are mapped here and then again by
                            // refreshPreferedRestaurant from the stored copy; that refresh also
                            // starts the amenities request.
                            mappingRestaurantDetails(restaurantDetail);
                        }
                        refreshPreferedRestaurant();
                        progressDialog(false);
                    } catch (Exception e) {
                        Log.e("ERROR", "an exception was thrown", e);
                        progressDialog(false);
                        // On a parse or mapping error, the fragment is popped off the back stack
                        // if it still has a fragment manager.
                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                    }
                }
                @Override
                public void onFailure(final String error) {
                    isRestaurantLoading = false;
                    progressDialog(false);
                    CommonUtils.setAnalyticsForUsageError("Private Dining", "Service error", "SERVER_ERROR");
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            };
            LocationService.getInstance().getRestaurantDetails(getActivity(), restaurantID, false, restaurantListener);
        } catch (Exception e) {
            isRestaurantLoading = false;
            Log.e("ERROR", "an exception was thrown", e);
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Private Dining", "Service error", "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }


    /** {@inheritDoc}*/
    @Override
    public void onClick( View view) {
        // Every action needs a network connection; when offline, the activity's offline menu is
        // shown instead.
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(privateDiningActivity)) {
            switch (view.getId()) {
                case R.id.change_location_btn:
                    goToLocationFinder();
                    break;
                // The call row and the phone number text both open the same call confirmation.
                case R.id.privateDiningCallContent:
                    showCallModal();
                    break;
                case R.id.restaurantPhone:
                    showCallModal();
                    break;
                case R.id.sampleMenuBtn:
                    openSampleMenusFragment();
                    break;
                case R.id.privateDiningFormContent:
                    goToFormPartOneScreen();
                    break;
                case R.id.viewRoomBtn:
                    goToViewRoomScreen();
                    break;
                case R.id.submitRequestBtn:
                    goToMultiCityEventScreen();
                    break;
                default:
                    break;

            }
        } else {
            privateDiningActivity.onShowOfflineMenu();
        }


    }

    /**
     * Builds the location line as city, a comma, the state, a space and the zip code. The address
     * and small image must be non-null.
     */
    private void mappingRestaurantDetails(RestaurantDetail restaurantDetail) throws ParseException {
        this.restaurantDetail = restaurantDetail;
        mRestaurantName.setText(restaurantDetail.getName());
        mRestaurantStreet.setText(this.restaurantDetail.getAddress().getLineOne());
        mRestaurantLocation.setText(this.restaurantDetail.getAddress().getCity() + ", " + this.restaurantDetail.getAddress().getState() + " " +
                this.restaurantDetail.getAddress().getZipCode());
        mRestaurantPhoneNumber.setText(CommonUtils.formatPhoneNumber(this.restaurantDetail.getPhoneNumber()));
        if (CommonUtils.isConnected(getActivity())) {
            // The image is requested only while connected; otherwise the view keeps whatever image
            // it already shows.
            PicassoUtil.getInstance().loadImage(getActivity(), mRestaurantImage, this.restaurantDetail.getSmallImage().getUrl(), R.drawable.restaurant_view, 180, 100);
        }
        // The phone divider is made visible when the number is empty or null, and this method
        // never hides it.
        if (CommonUtils.isEmptyTextOrNull(this.restaurantDetail.getPhoneNumber())) {
            mPhoneNumberLine.setVisibility(View.VISIBLE);
        }
        // The number stored here is what refreshPreferedRestaurant passes to setMainContent.
        mRestaurantNumber = this.restaurantDetail.getRestaurantNumber();
    }

    private void refreshPreferedRestaurant() {
        // Reads the stored preferred restaurant JSON and resets restaurantId from it, so onResume
        // compares against the restaurant actually shown.
        restaurantDetails = PreferenceManager.RESTAURANT_PREFERED.getStringValue(privateDiningActivity);
        restaurantDetail = CommonUtils.convertResponseStringToJsonClass(privateDiningActivity, restaurantDetails, RestaurantDetail.class);
        restaurantId = restaurantDetail.getId();
        if (!isChangeRestaurant) {
            try {
                mappingRestaurantDetails(restaurantDetail);
            } catch (ParseException e) {
                Log.e("ERROR", "a parse exception was thrown", e);
            }
        }
        // Called after the mapping so the amenities request uses this restaurant's number.
        setMainContent(mRestaurantNumber);
    }


    private void goToMultiCityEventScreen() {
        Bundle mBundle = new Bundle();
        // Each navigation bundle carries the current restaurant under the key restaurantDetails.
        mBundle.putSerializable("restaurantDetails", restaurantDetail);
        sendNavigationData(FragmentNavigation.MULTI_CITY_EVENT, mBundle);
    }

    private void goToFormPartOneScreen() {
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("restaurantDetails", restaurantDetail);
        sendNavigationData(FragmentNavigation.FORM_ONE, mBundle);
    }




    private void goToViewRoomScreen() {
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("restaurantDetails", restaurantDetail);
        // The rooms screen also gets the amenities response, which is still null if that response
        // has not loaded.
        mBundle.putSerializable("privateDiningResponse", privateDiningResponse);
        sendNavigationData(FragmentNavigation.VIEW_ROOMS, mBundle);
    }


    private void openSampleMenusFragment() {
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("restaurantDetails", restaurantDetail);
        sendNavigationData(FragmentNavigation.SAMPLE_MENU, mBundle);
    }

    private void goToLocationFinder() {
        // Records the analytics origin in preferences before opening the location picker with the
        // private dining flag. If the preferred id has changed when this fragment resumes,
        // onResume loads the new restaurant.
        PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(getActivity(), "Private Dining");
        Intent intent = new Intent(privateDiningActivity, LocationActivity.class);
        intent.putExtra("privateDining", true);
        startActivityForResult(intent, 1);
    }

    private void showCallModal() {
        // The confirmation text combines the restaurant name and the formatted number. Only the
        // positive button logs the call and dials.
        final String content = "Call The Capital Grille - " + restaurantDetail.getName() + "?\n\n" + CommonUtils.formatPhoneNumber(restaurantDetail.getPhoneNumber());
        String confirmBtnStr = getResources().getString(R.string.ok_button);
        String cancelBtnStr = getResources().getString(R.string.private_dining_phone_cancel);
        final CommonPopupDialog popupDialog = new CommonPopupDialog(privateDiningActivity);
        popupDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });
        popupDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> analyticsMap = new HashMap<>();
                analyticsMap.put("tcg.bookDiningCall.LocationName", restaurantDetail.getName());
                analyticsMap.put("tcg.bookDiningCall.LocationID", restaurantDetail.getRestaurantNumber());
                analyticsMap.put("tcg.bookDiningCall.Dining", "Private");
                analyticsMap.put("tcg.bookDiningCall.Number", restaurantDetail.getPhoneNumber() );
                // Analytics are sent before dialing, so a call later blocked by the permission
                // check is still counted.
                TalrinoAnalyticUtils.setActionAnalyticWithParam("Dining Reservation Call-in", analyticsMap);
                startCall();
                popupDialog.dismiss();
            }
        });
        popupDialog.createDialog(null, content, confirmBtnStr, cancelBtnStr, true);
        popupDialog.show();
    }

    private void startCall() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // The raw stored number, not the formatted one, is appended to the tel prefix resource.
        callIntent.setData(Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + restaurantDetail.getPhoneNumber()));
        // ACTION_CALL needs the CALL_PHONE permission. Without it, no call starts and a settings
        // dialog is shown instead of a runtime permission request.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            privateDiningActivity.startActivity(callIntent);
        } else {
            PermissionsUtil.getUtil().showSettingsDialog(getActivity(), android.Manifest.permission.CALL_PHONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TalrinoAnalyticUtils.setStateAnalytic("Private Dining", null);
        // Refetches when the stored preferred id differs from the one shown, for example after
        // another screen changed it, unless a detail request is still running.
        if (!isRestaurantLoading && !restaurantId.equalsIgnoreCase(PreferenceManager.PREFERED_RESTAURANT_ID.getStringValue(getActivity()))) {
            restaurantId = PreferenceManager.PREFERED_RESTAURANT_ID.getStringValue(getActivity());
            getRestaurantDetailData(restaurantId);
        }
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.private_dining_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        // The private dining title is centred, unlike the privacy policy screen.
        return true;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

}

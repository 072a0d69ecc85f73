/*
 * Shows one wine locker to its key holder and lists the wines stored in it. After the view is
 * inflated, onViewCreated binds the widgets and builds a WineLockerWinesUtils helper over the wine
 * list container, with this fragment as its click listener. onActivityCreated then reads the
 * arguments, fills the header from the cached locker whose id matches, and, when a single sign-on
 * token exists, fetches the locker detail and passes its wines to the helper. Taps on a wine open
 * its detail screen, and taps on a flag show a popup. A separate edit-locker request can, when its
 * response says the token has expired, sign on again and repeat the edit with the new token.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.WineLockerService;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.GetWineLockerDetailModel;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerWines;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnPostModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.WineLockerWinesUtils;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WineLockerDetailsKeyHolderFragment extends CustomFragment implements View.OnClickListener,
        WineLockerWinesUtils.WineLockerPublicList {

    /**
     * Used as the return value of isWineLockerAvailable: true on a match, and its negation (false)
     * when no match is found.
     */
    private static final boolean HAS_LOCKER_WINE = true;
    /**
     * Default for setWineListView; it is kept only while the user is logged in.
     */
    private static final boolean IS_LOCKER_OWNER = true;
    /**
     * Argument key for the WineLockerListModel passed in by the caller.
     */
    public static final String MY_LOCKER_WINE = "myLockerWine";
    /**
     * Argument key for the restaurant whose name, address and phone are shown.
     */
    public static final String RESTAURANT_DETAILS = "restaurantDetails";
    /**
     * Passed as the first argument of getLockerDetail; the success handler then reads
     * getLockerWines from the response.
     */
    private static final String POPULATE_WINES = "yes";
    private LinearLayout mWineList;
    private TextView mWineLockerName;
    private TextView mKeyHolderName;
    private TextView mLocationRestaurant;
    private TextView mAddress;
    private TextView mPhoneNumber;
    private TextView mWineStock;
    private TextView mWinePending;
    private ImageView mPadLockImage;
    /**
     * Locker list read from CacheUtils, searched by lockerId in isWineLockerAvailable.
     */
    private WineLockerModel mWineLockerList;
    /**
     * Starts as the argument model and is replaced by the cached entry when one matches lockerId;
     * it is also passed to the wine list helper.
     */
    private WineLockerListModel myWineLocker;
    private WineLockerWinesUtils wineLockerPublicUtils;
    private GetWineLockerDetailModel lockerDetails;
    private List<LockerWines> lockerWinesList;
    /**
     * JSON body sent again by requestSingleSignOn when it repeats the edit-locker request with a
     * fresh token.
     */
    private JSONObject postBody;
    private SingleSignOnPostModel postSingleSignOn;
    private SingleSignOnModel userInformation;
    /**
     * Taken from the "lockerIdSelected" argument; Bundle.getInt gives 0 when the key is absent.
     */
    private int lockerId;
    /**
     * Starts true and is overwritten from the LOGIN preference once arguments are handled; it
     * decides the owner flag passed to the wine list.
     */
    private boolean loginUser = true;
    private RestaurantDetail lockerAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wine_locker_details_keyholder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWineList = (LinearLayout) view.findViewById(R.id.wine_list);
        mWineLockerName = (TextView) view.findViewById(R.id.locker_name);
        mKeyHolderName = (TextView) view.findViewById(R.id.keyholder_name);
        mLocationRestaurant = (TextView) view.findViewById(R.id.location_restaurant);
        mAddress = (TextView) view.findViewById(R.id.address_wine_locker);
        mPhoneNumber = (TextView) view.findViewById(R.id.phone_number_wine_locker);
        mWineStock = (TextView) view.findViewById(R.id.wine_stock);
        mWinePending = (TextView) view.findViewById(R.id.pending_wine);
        mPadLockImage = (ImageView) view.findViewById(R.id.lock_image);
        // The helper draws the wines into mWineList and reports item and flag taps back through
        // the WineLockerPublicList callbacks below.
        wineLockerPublicUtils = new WineLockerWinesUtils(getActivity(), mWineList);
        wineLockerPublicUtils.setListener(this);
        mPhoneNumber.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are handled here rather than in onViewCreated because handleArguments reads
        // preferences and the cache through getActivity().
        getActivity().invalidateOptionsMenu();
        handleArguments();
    }

    private void handleArguments() {
        Bundle bundle = getArguments();
        // Without arguments, nothing is loaded and the header keeps its layout defaults.
        if (bundle == null) {
            return;
        }
        loginUser = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        myWineLocker = (WineLockerListModel) bundle.getSerializable(MY_LOCKER_WINE);
        lockerAddress = (RestaurantDetail) bundle.getSerializable(RESTAURANT_DETAILS);
        lockerId = bundle.getInt("lockerIdSelected");
        mWineLockerList = CacheUtils.getWineLockerModel(getActivity());
        // The header is filled only when the cache holds a locker with this id, and then from the
        // cached entry rather than the argument model.
        if (isWineLockerAvailable()) {
            setView(myWineLocker);
        }
        userInformation = CommonUtils.getUserSingleSignOn(getActivity());
        if (userInformation != null) {
            // The detail request needs a non-empty token; with no sign-on data, the wine list
            // stays empty.
            if (!CommonUtils.isEmptyTextOrNull(userInformation.getToken()) && !CommonUtils.isEmptyTextOrNull(String.valueOf(lockerId))) {
                // The progress dialog opened here is closed by the request's onSuccess or
                // onFailure.
                progressDialog(true);
                requestLockerDetails();
            }
        }
    }


    /**
     * Scans the cached lockers for one whose getLockerID equals lockerId and, as a side effect,
     * stores the first match in myWineLocker. A null cache, a null list or an empty list returns
     * false at once.
     */
    public boolean isWineLockerAvailable() {
        if (mWineLockerList != null && mWineLockerList.getLockers() != null && !mWineLockerList.getLockers().isEmpty()) {
            for (WineLockerListModel myLocker : mWineLockerList.getLockers()) {
                if (myLocker.getLockerID() == lockerId) {
                    myWineLocker = myLocker;
                    return HAS_LOCKER_WINE;
                }
            }
        }
        return !HAS_LOCKER_WINE;
    }

    @Override
    protected int getActivityIconRes() {
        // No icon (0) and no string title; the title is supplied only as the resource id below.
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.wine_locker_details_header_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    /**
     * Set information from the wine locker to the UI elements.
     *
     * @param wineLockerListModel Wine locker data
     */
    protected void setView(WineLockerListModel wineLockerListModel) {

        /* Set locker name */
        mWineLockerName.setText(wineLockerListModel.getName());

        /* Set key holder name */
        mKeyHolderName.setText(this.getResources().getString(R.string.wine_locker_keyholder));

        /* Set wine stock */
        int wineStock = wineLockerListModel.getWineCount() - wineLockerListModel.getPendingWineCount();

        // Stock is the total count minus the pending count, for example 5 - 2 = 3, which uses the
        // plural wine_available text. Any result below 2, including 0 or a negative value, uses
        // the singular wine_available_one text.
        String qtyWine = String.valueOf(wineStock);
        if (wineStock < 2) {
            mWineStock.setText(String.format(this.getResources().getString(R.string.wine_available_one), qtyWine));
        } else {
            mWineStock.setText(String.format(this.getResources().getString(R.string.wine_available), qtyWine));
        }

        /* Set wines pending */
        if (wineLockerListModel.getPendingWineCount() != 0) {
            // qtyWine is reused to hold the pending count, for example 2, which goes into
            // wine_pending; with zero pending, the line is hidden instead.
            qtyWine = String.valueOf(wineLockerListModel.getPendingWineCount());
            mWinePending.setVisibility(View.VISIBLE);
            mWinePending.setText(String.format(this.getResources().getString(R.string.wine_pending), qtyWine));
        } else {
            mWinePending.setVisibility(View.GONE);
        }

        /* Visibility status. locked of unlocked. */
        if ("private".equalsIgnoreCase(wineLockerListModel.getVisibility())) {
            // Only a visibility of "private" (case ignored) shows the locked padlock; any other
            // value, null included, shows the unlocked one.
            mPadLockImage.setImageResource(R.drawable.locker);
        } else {
            mPadLockImage.setImageResource(R.drawable.unlocker);
        }

        /* Location restaurant , address and phone number. */
        if (lockerAddress != null) {
            // With no restaurant details, the location, address and phone views keep whatever text
            // they already had.
            mLocationRestaurant.setText(String.format(this.getResources().getString(R.string.location_name_confirmation), lockerAddress.getName()));

            // Builds "line one, city, state zip" from the restaurant address.
            String wineLockerAddress = lockerAddress.getAddress().getLineOne() + ", " + lockerAddress.getAddress().getCity() + ", " +
                    lockerAddress.getAddress().getState() + " " + lockerAddress.getAddress().getZipCode();
            mAddress.setText(wineLockerAddress);

            // The watcher formats the number as it is set, so the displayed text is the formatted
            // form later passed to the phone call.
            mPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            mPhoneNumber.setText(lockerAddress.getPhoneNumber());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.phone_number_wine_locker) {
            // Without restaurant details no number was set, so the tap does nothing.
            if (lockerAddress != null) {
                // The call uses the number as displayed together with the restaurant name.
                CommonUtils.makePhoneCall(String.valueOf(mPhoneNumber.getText()), lockerAddress.getName(), getActivity());
            }
        }
    }

    private void requestLockerDetails() {
        try {
            WineLockerService.getInstance().getLockerDetail(getActivity(), POPULATE_WINES, String.valueOf(lockerId), userInformation.getToken(), new ServiceCallBack.ServiceListener() {

                @Override
                public void onSuccess(Object value) {
                    try {
                        // Closing the progress dialog first means every outcome, including a parse
                        // error, leaves no dialog open.
                        progressDialog(false);
                        // The body is parsed only to test for an "error" key; a body that is not
                        // JSON falls to the JSONException branch.
                        JSONObject jsonObject = new JSONObject(value.toString());
                        if (jsonObject.has("error")) {
                            mappingErrorData(value);
                        } else {
                            // On success, the full body is mapped to GetWineLockerDetailModel and
                            // its wine list is kept in lockerWinesList before being drawn.
                            lockerDetails = CommonUtils.convertJsonToClass(value.toString(), GetWineLockerDetailModel.class);
                            lockerWinesList = lockerDetails.getLockerWines();
                            setWineListView(lockerWinesList);
                        }

                    } catch (JSONException e) {
                        // A malformed response is logged, reported to analytics as a server error,
                        // and shown as the service-off dialog.
                        Log.e("ERROR", "a json exception was thrown", e);
                        CommonUtils.setAnalyticsForUsageError("My Wine Locker", "Service error", "SERVER_ERROR");
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                }

                @Override
                public void onFailure(String error) {
                    // A transport failure only closes the progress dialog; no message is shown.
                    progressDialog(false);
                }

                // Shows the server's own error message when CommonUtils.hasErrorMessage finds one
                // in the body, otherwise the generic service-off dialog.
                private void mappingErrorData(Object value) {
                    ErrorModel errorModel = CommonUtils.convertJsonToClass(value.toString(), ErrorModel.class);
                    CommonUtils.setAnalyticsForUsageError("My Wine Locker", "Service error", "SERVER_ERROR");
                    if (CommonUtils.hasErrorMessage(value.toString()))
                        showAlertDialog(errorModel.getError().getMessage());
                    else
                        CommonUtils.showServiceOffDialog(getActivity());

                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
        }
    }

    /**
     * Logged-in users get the owner flag set to true and others get false; the helper receives it
     * together with the wines and the current locker.
     */
    private void setWineListView(List<LockerWines> lockerWinesList) {
        boolean hasMyLockerWine = IS_LOCKER_OWNER;
        if (loginUser) {
            hasMyLockerWine = IS_LOCKER_OWNER;
        } else {
            hasMyLockerWine = false;
        }
        wineLockerPublicUtils.setWineListView(lockerWinesList, myWineLocker, hasMyLockerWine);
    }

    /**
     * Builds the arguments for the wine detail screen: the locker id as a string, the restaurant
     * serialized to JSON under "restaurantNumber", the tapped item's localId under "wineCount",
     * and the wine model itself.
     */
    private void goToWineDetailList(WinesModel item, String lockerId, int localId) {
        Bundle bundle = new Bundle();
        bundle.putString("lockerId", lockerId);
        bundle.putString("restaurantNumber", CommonUtils.convertClassToJson(lockerAddress));
        bundle.putInt("wineCount", localId);
        bundle.putSerializable("wineItemDetail", item);
        sendNavigationData(FragmentNavigation.WINE_LIST_DETAILS, bundle);
    }

    /**
     * Sends the given edit body with the given token; errors are handled in the same way as in the
     * detail request, but are logged to analytics as edit-locker errors.
     */
    private void requestEditLocker(String postBody, String token) {
        try {
            WineLockerService.getInstance().editLocker(getActivity(), postBody, token, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object value) {
                    try {
                        progressDialog(false);
                        JSONObject jsonObject = new JSONObject(value.toString());
                        if (jsonObject.has("error")) {
                            mappingErrorData(value);
                        } else {
                            mappingSuccessEditLocker(jsonObject);
                        }

                    } catch (JSONException e) {
                        Log.e("ERROR", "a json exception was thrown", e);
                        CommonUtils.setAnalyticsForUsageError("My Wine Locker", "Edit Locker service error", "SERVER_ERROR");
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                }

                @Override
                public void onFailure(String error) {
                    // Unlike the detail request, a failed edit both reports to analytics and shows
                    // the service-off message before closing the progress dialog.
                    CommonUtils.setAnalyticsForUsageError("My Wine Locker",
                            "Service error",
                            "SERVER_ERROR");
                    showAlertDialog(getResources().getString(R.string.service_off_message));
                    progressDialog(false);
                }

                private void mappingSuccessEditLocker(JSONObject jsonObject) {
                    // A success body containing the key "User Token has expired" starts a new
                    // sign-on, which repeats the edit with a fresh token.
                    if (jsonObject.has("User Token has expired")) {
                        getSingleSignOn();
                    }
                }

                private void mappingErrorData(Object o) {
                    ErrorModel errorModel = CommonUtils.convertJsonToClass(o.toString(), ErrorModel.class);
                    CommonUtils.setAnalyticsForUsageError("My Wine Locker", "Edit Locker service error", "SERVER_ERROR");
                    if (CommonUtils.hasErrorMessage(o.toString()))
                        showAlertDialog(errorModel.getError().getMessage());
                    else
                        CommonUtils.showServiceOffDialog(getActivity());

                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
        }
    }

    private void requestSingleSignOn() {
        // A new progress dialog is opened because the edit request's dialog has already been
        // closed by the time this runs.
        progressDialog(true);
        try {
            WineLockerService.getInstance().wineLockerSingleSignOn(getActivity(), postSingleSignOn, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object value) {
                    progressDialog(false);
                    try {
                        progressDialog(false);
                        JSONObject jsonObject = new JSONObject(value.toString());
                        if (jsonObject.has("error")) {
                            mappingErrorData(value);
                        } else {
                            // The raw sign-on response is saved under USER_SINGLE_SIGN_ON before
                            // its token is used.
                            PreferenceManager.USER_SINGLE_SIGN_ON.setStringValue(getActivity(), value.toString());
                            SingleSignOnModel singleSignON = CommonUtils.convertJsonToClass(value.toString(), SingleSignOnModel.class);
                            // Repeats the edit with the body kept in postBody and the token just
                            // received.
                            requestEditLocker(postBody.toString(), singleSignON.getToken());
                        }
                    } catch (JSONException e) {
                        Log.e("ERROR", "a json exception was thrown", e);
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                }

                @Override
                public void onFailure(String error) {
                    showAlertDialog(getResources().getString(R.string.service_off_message));
                    progressDialog(false);
                }

                private void mappingErrorData(Object o) {
                    ErrorModel errorModel = CommonUtils.convertJsonToClass(o.toString(), ErrorModel.class);
                    if (CommonUtils.hasErrorMessage(o.toString()))
                        showAlertDialog(errorModel.getError().getMessage());
                    else
                        CommonUtils.showServiceOffDialog(getActivity());
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            // Unlike the other requests, a BaseException here also closes the progress dialog.
            progressDialog(false);
        }
    }

    private void getSingleSignOn() {
        // The stored profile supplies the account id and email for the sign-on request. If it maps
        // to null, the post model is sent without them; a user id that is not numeric makes
        // Long.parseLong throw NumberFormatException.
        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        postSingleSignOn = new SingleSignOnPostModel();
        if (userProfileModel != null) {
            postSingleSignOn.setExternalAccountID(Long.parseLong(userProfileModel.getUserId()));
            postSingleSignOn.setEmail(userProfileModel.getEmail());
        }
        requestSingleSignOn();
    }

    @Override
    public void onWinePublicItemClick(List<LockerWines> lockerWines, int localId) {
        try {
            WinesModel itemDetail = new WinesModel();
            CommonUtils.setFinalDataLockerWine(lockerWines, itemDetail);
            goToWineDetailList(itemDetail, String.valueOf(lockerId), localId);
        } catch (JsonSyntaxException e) {
            Log.e("ERROR", "a json syntax exception was thrown", e);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    @Override
    public void onWineFlagClick() {
        showFlagModal();
    }

    private void showFlagModal() {
        // An information-only popup: its single OK button just dismisses it.
        String dialogMessage = getString(R.string.wine_locker_public_change_status_message);
        String buttonOkText = getString(R.string.button_text_ok);

        final CommonPopupDialog dialog = new CommonPopupDialog(getActivity());
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Creates the dialog with no title and no second button; the final argument is true.
        dialog.createDialog(null, dialogMessage, buttonOkText, null, true);
        dialog.show();
    }

}

/*
 * Shows a review screen for gifting wines from a wine locker, then sends the gift either to an
 * email address or to another locker member. Fragment arguments and stored user and single-sign-on
 * data are read once the activity exists. They fill the review views and fields that the send step
 * later reads. Pressing send validates the recipient names, builds one JSON request held in a
 * field, and posts it with the stored token. If the token has expired, a single-sign-on call
 * fetches a new token and the same request is posted again. Success records analytics and
 * navigates to a confirmation screen with a summary model.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.WineLockerService;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.GetWineLockerDetailModel;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerWines;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnPostModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerSendGiftConfirmationModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.WineLockerGiftInfoUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WineLockerReviewGiftFragment extends CustomFragment implements View.OnClickListener {

    /**
     * Anchored pattern allowing only ASCII letters, whitespace, periods and apostrophes, so
     * "O'Neil" or "J. R." match while "Anne-Marie" fails on the hyphen; the star would accept an
     * empty string, but the validators reject blank input before matching.
     */
    public static final Pattern NAME_PATTERN = Pattern.compile("^[a-zA-Z\\s\\.\\']*$");
    /**
     * Argument key for the recipient mode; a value equal to EMAIL_FLAG, ignoring case, selects the
     * email path, and any other value selects the locker-member path.
     */
    public static final String IS_FLAG_GIFTEE = "flag";
    public static final String GIFTEE_ID = "gifteeId";
    public static final String LOCKER_ID_GIFTEE = "lockerIdGiftee";
    public static final String GIFTEE_NAME = "gifteeName";
    public static final String LOCKER_DETAILS = "lockerDetails";
    public static final String WINE_GIFT_LIST = "giftList";
    public static final String RESTAURANT_DETAILS = "restaurantDetail";
    private static final String EMAIL_FLAG = "byEmail";
    private WineLockerGiftInfoUtils wineLockerGiftInfoUtils;
    private TextView mGiftSelection;
    private String userId;
    private String userToken;

    private List<LockerWines> lockerWines;
    private LinearLayout mGiftFormFNLN;
    private TextView mWineLockerName;
    private TextView mStoreAddress;
    private TextView mWineStatus;
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mGiftMsg;
    private String gifteeFlag;
    private String gifteeId;
    private String lockerIdGiftee;
    private String lockerNameGiftee;
    private TextView mGiftCount;
    private TextView mErrorFirstName;
    private TextView mErrorLastName;
    /**
     * Created once per fragment instance and filled on each send, so the single-sign-on retry can
     * post exactly the body built for the first attempt.
     */
    private JSONObject sendGiftRequest;
    private GetWineLockerDetailModel lockerDetails;
    private RestaurantDetail restaurantDetails;
    private WineLockerSendGiftConfirmationModel sendGiftData;
    /**
     * Body for the token-refresh call, built in handleArgument from the stored user profile.
     */
    private SingleSignOnPostModel postSingleSignOn;
    private UserInfoModel userInfo;

    /**
     * Because JSONObject.put replaces existing keys, a second press of send rewrites the same keys
     * in this object rather than adding duplicates.
     */
    public WineLockerReviewGiftFragment() {
        sendGiftRequest = new JSONObject();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wine_locker_review_gift, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWineLockerName = (TextView) view.findViewById(R.id.wine_locker_user_name);
        mStoreAddress = (TextView) view.findViewById(R.id.wine_locker_store_name);
        mWineStatus = (TextView) view.findViewById(R.id.wine_locker_gift_name);
        mGiftSelection = (TextView) view.findViewById(R.id.review_gift_selection);
        mFirstName = (EditText) view.findViewById(R.id.wine_locker_receipt_fn);
        mLastName = (EditText) view.findViewById(R.id.wine_locker_receipt_ln);
        mGiftMsg = (EditText) view.findViewById(R.id.review_gift_msg_field);
        mGiftFormFNLN = (LinearLayout) view.findViewById(R.id.review_gift_form);
        mGiftCount = (TextView) view.findViewById(R.id.gifting_ammount);

        LinearLayout wineListHolder = (LinearLayout) view.findViewById(R.id.wine_list_detail);
        Button mSendWineGiftBtn = (Button) view.findViewById(R.id.send_gift_btn);

        mErrorFirstName = (TextView) view.findViewById(R.id.error_field_first_name);
        mErrorLastName = (TextView) view.findViewById(R.id.error_field_last_name);

        // The helper draws the selected wines into the wine_list_detail container once
        // setViewAdapter gives it the list.
        wineLockerGiftInfoUtils = new WineLockerGiftInfoUtils(getActivity(), wineListHolder);
        mSendWineGiftBtn.setOnClickListener(this);

    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.review_gift_title;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleArgument();
    }

    /**
     * With no arguments it returns at once, leaving the gift fields null. Otherwise it loads
     * profile and single-sign-on data, reads the recipient details, and draws the review.
     */
    private void handleArgument() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        // The profile supplies the account ID and email for a later token refresh, and the user
        // info whose first name becomes the gifter name.
        UserProfileModel userprofile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        SingleSignOnModel ssoModel = CommonUtils.getUserSingleSignOn(getActivity());

        postSingleSignOn = new SingleSignOnPostModel();
        if (userprofile != null) {
            // The stored user ID is trimmed before parsing, so " 42 " becomes 42L.
            postSingleSignOn.setExternalAccountID(Long.parseLong(userprofile.getUserId().trim()));
            postSingleSignOn.setEmail(userprofile.getEmail());
            userInfo = userprofile.getUserInfo();
        }

        if (ssoModel != null) {
            // userId is kept as a string here and turned back into an integer when the request is
            // built.
            userId = String.valueOf(ssoModel.getUserID());
            userToken = ssoModel.getToken();
        }

        gifteeFlag = bundle.getString(IS_FLAG_GIFTEE);
        gifteeId = bundle.getString(GIFTEE_ID);
        lockerIdGiftee = bundle.getString(LOCKER_ID_GIFTEE);
        lockerNameGiftee = bundle.getString(GIFTEE_NAME);

        // The locker detail model travels under the WINE_GIFT_LIST key; its wine list drives the
        // count, the ID array and the displayed wines.
        lockerDetails = (GetWineLockerDetailModel) bundle.getSerializable(WINE_GIFT_LIST);
        restaurantDetails = (RestaurantDetail) bundle.getSerializable(RESTAURANT_DETAILS);

        if (lockerDetails != null) {
            lockerWines = lockerDetails.getLockerWines();
            setViewAdapter(lockerWines);
        }
        setReviewGiftView();
    }

    @Override
    public void onClick(View view) {
        // Only the send button is registered with this listener, so it is the single case handled.
        switch (view.getId()) {
            case R.id.send_gift_btn:
                onSendWineGiftClicked();
                // Runs after the send call has been started, so the keyboard is closed whether or
                // not validation passed.
                onKeyBoardHide();
                break;
        }
    }

    /**
     * Asks the input method manager to hide the keyboard for the window of each of the three text
     * fields.
     */
    protected void onKeyBoardHide() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mFirstName.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mLastName.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mGiftMsg.getWindowToken(), 0);
        }
    }

    /**
     * Validates the recipient details the user entered, builds the send-gift request
     * and sends it to the server
     */
    private void onSendWineGiftClicked() {

        // Holds the locker wine IDs in list order; wines with IDs 7 and 9 produce [7,9].
        JSONArray results = new JSONArray();
        // A new summary model is made on every press; it is what the confirmation screen receives
        // and what the analytics call reads.
        sendGiftData = new WineLockerSendGiftConfirmationModel();

        String firstName = mFirstName.getText().toString();
        String lastName = mLastName.getText().toString();
        String giftMessage = mGiftMsg.getText().toString();

        // Every wine in the passed list is sent, so the bottle count equals the list size.
        int bottleCount = lockerWines.size();
        int lockerID = lockerDetails.getLockerID();

        // Both validators run before the mode check so both error labels are updated in one pass,
        // though their results only gate the email path.
        boolean isFirstNameValid = validateFirstName(firstName);
        boolean isLastNameValid = validateLastName(lastName);

        if (!(lockerDetails.getLockerWines().isEmpty())) {
            for (int i = 0; lockerDetails.getLockerWines().size() > i; i++) {
                results.put(lockerDetails.getLockerWines().get(i).getLockerWineID());
            }
        }

        // Email path: the request names the recipient by email and full name, and is sent only
        // when both names are valid.
        if (gifteeFlag.equalsIgnoreCase(EMAIL_FLAG)) {

            if (isFirstNameValid && isLastNameValid) {

                //building the json sent to the server for sending a gift
                try {
                    sendGiftRequest.put("bottleCount", bottleCount);
                    sendGiftRequest.put("gifteeEmail", gifteeId);
                    // Integer.valueOf turns the stored user ID string back into the number the
                    // request carries.
                    sendGiftRequest.put("gifterUserID", Integer.valueOf(userId));
                    sendGiftRequest.put("lockerID", lockerID);
                    sendGiftRequest.put("lockerWineIDs", results);
                    sendGiftRequest.put("recipientFirstName", firstName);
                    sendGiftRequest.put("recipientLastName", lastName);
                    sendGiftRequest.put("giftMessage", giftMessage);

                } catch (JSONException e) {
                    Log.e("ERROR", "a json exception was thrown", e);
                }

                sendGiftData.setGifteeId(gifteeId);
                sendGiftData.setGifterName(userInfo.getName().getFirstname());
                sendGiftData.setFirstNameGiftee(firstName);
                sendGiftData.setLastNameGiftee(lastName);
                sendGiftData.setMessage(giftMessage);
                sendGiftData.setLockerWines(lockerDetails.getLockerWines());
                sendGiftData.setGifteeWineCount(String.valueOf(bottleCount));

                progressDialog(true);
                // The boolean tells requestSendGift which recipient type to report to analytics.
                requestSendGift(sendGiftRequest.toString(), userToken, true);
            }

        } else {
            //building the json sent to the server for sending a gift
            try {
                sendGiftRequest.put("bottleCount", bottleCount);
                sendGiftRequest.put("gifterUserID", Integer.valueOf(userId));
                sendGiftRequest.put("lockerID", lockerID);
                sendGiftRequest.put("lockerWineIDs", results);
                // The recipient locker ID arrives as a string argument and is parsed to an integer
                // for the request body.
                sendGiftRequest.put("recipientLockerID", Integer.valueOf(lockerIdGiftee));
                sendGiftRequest.put("giftMessage", giftMessage);

            } catch (JSONException e) {
                Log.e("ERROR", "a json exception was thrown", e);
            }

            sendGiftData.setGifterName(userInfo.getName().getFirstname());
            sendGiftData.setMessage(giftMessage);
            sendGiftData.setLockerWines(lockerDetails.getLockerWines());
            sendGiftData.setGifteeWineCount(String.valueOf(bottleCount));
            sendGiftData.setLockerGiftName(lockerDetails.getName());
            // Only this path stores locker and restaurant names, which the confirmation model
            // needs for a locker recipient.
            sendGiftData.setLockerAddressLocation(restaurantDetails.getName());
            sendGiftData.setGifteeName(lockerNameGiftee);

            progressDialog(true);
            requestSendGift(sendGiftRequest.toString(), userToken, false);
        }
    }

    //check first name
    private boolean validateFirstName(String firstName) {
        // Trimming is used only for the emptiness check; the untrimmed text is matched, which
        // passes because the pattern allows whitespace. Input "  " shows the empty-name error, and
        // "Bob1" shows the invalid-name error.
        String userFirstName = firstName.trim();
        if (!TextUtils.isEmpty(userFirstName)) {
            Matcher firstNamePattern = NAME_PATTERN.matcher(firstName);
            if (firstNamePattern.matches()) {
                mErrorFirstName.setVisibility(View.GONE);
                return true;
            } else {
                mErrorFirstName.setText(R.string.alert_error_first_name_invalid);
                mErrorFirstName.setVisibility(View.VISIBLE);
                return false;
            }

        } else {
            mErrorFirstName.setText(R.string.alert_error_first_name_empty);
            mErrorFirstName.setVisibility(View.VISIBLE);
            return false;
        }
    }

    //check last name
    private boolean validateLastName(String lastName) {
        // Same rules as the first-name check, reporting through the last-name error label.
        String userLastName = lastName.trim();
        if (!TextUtils.isEmpty(userLastName)) {
            Matcher lastNamePattern = NAME_PATTERN.matcher(lastName);
            if (lastNamePattern.matches()) {
                mErrorLastName.setVisibility(View.GONE);
                return true;
            } else {
                mErrorLastName.setText(R.string.alert_error_last_name_invalid);
                mErrorLastName.setVisibility(View.VISIBLE);
                return false;
            }

        } else {
            mErrorLastName.setText(R.string.alert_error_last_name_empty);
            mErrorLastName.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Shows the list of wines to gift
     *
     * @param list wines selected for the gift
     */
    private void setViewAdapter(List<LockerWines> list) {
        // A one-bottle gift hides the selection label; the wines are still passed to the helper,
        // which builds the rows.
        if (list.size() == 1) {
            setHasOneBottle();
        }
        wineLockerGiftInfoUtils.appendData(list);
        wineLockerGiftInfoUtils.createUI();
    }

    private void setHasOneBottle() {
        mGiftSelection.setVisibility(View.GONE);
    }

    //Filling the review view depending on the gifteeFlag:
    // show the locker or email recipient
    private void setReviewGiftView() {
        // Email mode shows the address as the recipient and reveals the name form. Locker mode
        // hides the form and shows the locker name, the restaurant location line and a status
        // line.
        if (gifteeFlag.equalsIgnoreCase(EMAIL_FLAG)) {
            mWineLockerName.setText(gifteeId);
            mGiftFormFNLN.setVisibility(View.VISIBLE);
            mStoreAddress.setVisibility(View.GONE);
            mWineStatus.setVisibility(View.GONE);
        } else {
            mGiftFormFNLN.setVisibility(View.GONE);
            mStoreAddress.setVisibility(View.VISIBLE);
            mWineStatus.setVisibility(View.VISIBLE);
            mWineLockerName.setText(lockerNameGiftee);
            mStoreAddress.setText(getResources().getString(R.string.location_name_confirmation, restaurantDetails.getName()));
            mWineStatus.setText(getResources().getString(R.string.status_wine_gift));
        }

        // The count is passed as a format argument to one of two strings, so 1 uses the singular
        // text and 3 uses the plural text.
        if (lockerWines.size() == 1) {
            mGiftCount.setText(getResources().getString(R.string.bottle_string_just_one, lockerWines.size()));
        } else {
            mGiftCount.setText(getResources().getString(R.string.bottle_string_more_then_one, lockerWines.size()));
        }
    }

    /**
     * This method will send request to send a gift to an email or to a locker member
     *
     * @param giftRequest   gift request message
     * @param isSendToEmail is sending gift to email?
     * @param mUserToken    user sso token
     */
    private void requestSendGift(final String giftRequest, final String mUserToken, final boolean isSendToEmail) {

        try {

            // The service calls back asynchronously; both branches of the listener close the
            // progress dialog except during a token refresh.
            WineLockerService.getInstance().sendAGift(getActivity(), giftRequest, mUserToken, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    try {
                        progressDialog(false);
                        JSONObject result = new JSONObject(responseObj.toString());
                        // Label reported as the analytics send type.
                        String recipientType = isSendToEmail ? "email" : "locker member";

                        // A response that arrives through onSuccess can still carry an "error"
                        // key. When it holds a message, that message is tracked as the failure
                        // cause and shown; otherwise the generic service-off dialog appears.
                        if (result.has("error")) {
                            ErrorModel errorModel = CommonUtils.convertJsonToClass(responseObj.toString(), ErrorModel.class);
                            if (CommonUtils.hasErrorMessage(responseObj.toString())) {
                                setTalrinoAnalyticsForWineGift(recipientType, null, errorModel.getError().getMessage());
                                showAlertDialog(errorModel.getError().getMessage());
                            } else {
                                CommonUtils.showServiceOffDialog(getActivity());
                            }

                        } else {
                            // The confirmation screen gets the recipient mode and the summary
                            // model prepared when send was pressed.
                            Bundle bundle = new Bundle();
                            bundle.putString(IS_FLAG_GIFTEE, gifteeFlag);
                            bundle.putSerializable("sendGifData", sendGiftData);

                            setTalrinoAnalyticsForWineGift(recipientType, "Success", null);
                            sendNavigationData(FragmentNavigation.WINE_LOCKER_CONFIRMATION, bundle);
                        }

                    } catch (JSONException e) {
                        Log.e("ERROR", "a json exception was thrown", e);
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                }

                @Override
                public void onFailure(String error) {
                    // Only these two exact messages, ignoring case, start a token refresh; the
                    // progress dialog stays open because the gift is posted again afterward.
                    if ("User Token has expired".equalsIgnoreCase(error) || "Invalid access token".equalsIgnoreCase(error)) {
                        progressDialog(true);
                        requestSingleSignOn();
                    } else {
                        progressDialog(false);
                        // Every other failure is logged as a usage error before the server
                        // message, or a generic dialog, is shown.
                        CommonUtils.setAnalyticsForUsageError("Review Wine Gift", "Review Wine Gift service error", "SERVER_ERROR");
                        if (com.dorvavio.droid.common.utils.CommonUtils.hasErrorMessage(error)) {
                            showAlertDialog(error);
                        } else {
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    }
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
        }
    }

    /**
     * Refreshes the single-sign-on token with the profile-based body, then resends the stored
     * request. A further expired-token failure on that resend starts this cycle again.
     */
    private void requestSingleSignOn() {
        try {
            WineLockerService.getInstance().wineLockerSingleSignOn(getActivity(), postSingleSignOn, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    progressDialog(false);
                    try {
                        progressDialog(false);
                        JSONObject responseResult = new JSONObject(responseObj.toString());

                        if (responseResult.has("error")) {
                            mappingErrorResponse(responseObj);

                        } else {
                            // The raw response is stored under the single-sign-on preference
                            // before the retry; the local userToken shadows the field, so the
                            // field keeps the old token.
                            PreferenceManager.USER_SINGLE_SIGN_ON.setStringValue(getActivity(), responseObj.toString());
                            SingleSignOnModel response = CommonUtils.convertJsonToClass(responseObj.toString(), SingleSignOnModel.class);
                            String userToken = response.getToken();
                            // The email flag is computed again from gifteeFlag so the retry
                            // reports the same recipient type as the first attempt.
                            requestSendGift(sendGiftRequest.toString(), userToken, gifteeFlag.equalsIgnoreCase(EMAIL_FLAG));
                        }
                    } catch (JSONException e) {
                        Log.e("ERROR", "a json exception was thrown", e);
                        CommonUtils.setAnalyticsForUsageError("Review Wine Gift", "Single Sign On service error", "SERVER_ERROR");
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                }

                @Override
                public void onFailure(String error) {
                    // Any transport failure of the refresh ends the flow with the generic
                    // service-off message as an alert.
                    CommonUtils.setAnalyticsForUsageError("Review Wine Gift", "Single Sign On service error", "SERVER_ERROR");
                    showAlertDialog(getResources().getString(R.string.service_off_message));
                    progressDialog(false);
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
        }
    }

    /**
     * Handles an "error" body from the refresh call: a message-bearing error is shown directly,
     * otherwise the service-off dialog appears, and each case is logged as a usage error.
     */
    private void mappingErrorResponse(Object response) {
        //If error for service down, show popup
        ErrorModel errorModel = CommonUtils.convertJsonToClass(response.toString(), ErrorModel.class);
        if (CommonUtils.hasErrorMessage(response.toString())) {
            showAlertDialog(errorModel.getError().getMessage());
        } else {
            CommonUtils.showServiceOffDialog(getActivity());
        }
        CommonUtils.setAnalyticsForUsageError("Review Wine Gift", "Single Sign On service error", "SERVER_ERROR");
    }

    /**
     * Tracking Send a gift for Dardens Analytics and Appsflyer
     * @param sendType recipient type
     * @param result success or failure
     * @param failCause fail cause
     */

    private void setTalrinoAnalyticsForWineGift(String sendType, String result, String failCause){

        // Nothing is tracked unless a summary model exists, and one is created on every send
        // press.
        if(sendGiftData != null) {

            HashMap<String, Object> param = new HashMap<>();
            String wineLockerName = null;

            param.put("tcg.giftWine.SendType", sendType);

            // Wine names are joined in list order with ", ", so wines "Merlot" and "Rioja" give
            // "Merlot, Rioja"; an empty list leaves the Item key out.
            if(!(sendGiftData.getLockerWines().isEmpty())) {
                for (int i = 0; sendGiftData.getLockerWines().size() > i; i++) {
                    String name = sendGiftData.getLockerWines().get(i).getName();
                    if(wineLockerName == null){
                        wineLockerName = name;
                    } else {
                        wineLockerName = wineLockerName + ", " + name;
                    }
                }
                param.put("tcg.giftWine.Item", wineLockerName);
            }

            // Exactly one of Result or FailCause is added: success calls pass "Success" and a null
            // cause, error calls pass null and the message.
            if(result != null){
                param.put("tcg.giftWine.Result", result);
            } else {
                param.put("tcg.giftWine.FailCause", failCause);
            }

            // The same parameter map and event name go to the app's analytics helper and to
            // AppsFlyer.
            TalrinoAnalyticUtils.setActionAnalyticWithParam("Wine Gifted", param);
            AppsFlyerLib.getInstance().trackEvent(getActivity(), "Wine Gifted", param);
        }

    }
}

/*
 * Runs the sign-up form for the reservation rescue sweepstakes: it shows the user's chosen
 * restaurant, a phone field and enter/decline buttons. On resume, a logged-in user gets their
 * first stored phone number prefilled, and the restaurant comes from cached preferences or a
 * location service call. A picked restaurant arrives from the location screen through request code
 * 300, and the result is written back to preferences. Tapping enter checks network and the entry
 * window, then validates the phone and restaurant before any request. A profile service call sends
 * the entry, and a successful response replaces the stored user profile and navigates to the
 * confirmation screen.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.LocationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.ReservationRescueActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.SubmissionModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserInfoSweepStakeModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomButton;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontEditText;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.DateUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.PhoneModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.SweepStakesModel;
import com.dorvavio.droid.talrino.util.PicassoUtil;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that validates the form inline and talks to the services only through callbacks. It
 * holds the selected restaurant and user profile in fields that later clicks and callbacks read.
 */
public class RRSubmissionFormFragment extends CustomFragment implements View.OnClickListener {
    /**
     * Sent as the sweepstakes name in the submission body built by getSubmissionRequestBody.
     */
    private static final String RESERVATION_RESCUE = "Reservation Rescue";
    public static final String RRENROLLED = "RREnrolled";
    /**
     * Status value placed in every submission request built by this fragment.
     */
    private static final String ENROLLED = "enrolled";
    private EditText mInputPhoneNumber;
    private CustomButton mEnterNowButton;
    private TextView mNoThanksButton;
    private TextView phoneNo;
    private boolean isPreferredRestaurantInFooter = false;

    private RestaurantDetail restaurantDetail;
    private UserProfileModel userProfile;
    private TextView restaurantName;
    private TextView addressLineOne;
    private TextView addressLineTwo;
    private ImageView restaurantImage;
    private LinearLayout mChangeLocation;
    private LinearLayout mNoRestaurantSelected;
    private TextView mPeriodEventDate;

    private LinearLayout mContainerNoRestaurantSelected;
    private LinearLayout mRestaurantItemCommonView;
    private boolean isLogin;

    private TextView mInlineErrorNoLocation;
    private TextView mInlineErrorPhoneNumber;
    private static final String ENTRY_PERIOD = "ENTRY_PERIOD";
    private static final String CLOSE_ENTRY = "CLOSE_ENTRY";
    /**
     * Stored in RESTAURANT_FINDER_TYPE before the location screen is launched, so that screen can
     * tell which flow opened it.
     */
    private static final String RESERVATION_RESCUE1 = "RESERVATION_RESCUE";
    /**
     * Error codes returned by the two validators and mapped to inline messages; the phone codes
     * share one message text.
     */
    private  static  final String PHONE_NUMBER_EMPTY = "phoneNumber_empty";
    private static final String PHONE_NUMBER_WRONG_PATTERN = "phoneNumber_wrong_pattern";
    private static final String NO_RESTAURANT_SELECTED = "no_restaurant_selected";



    /**
     * Whole-string phone format: an optional "+" with one or two digits and a space, a three-digit
     * area code with optional parentheses, then three and four digits split by an optional space,
     * dot or dash. For example "(555) 123-4567" and "+1 555.123.4567" match, but "15551234567"
     * does not, because the eleventh digit is left over.
     */
    private static final Pattern phonePattern = Pattern.compile("^(\\+\\d{1,2}\\s)?\\(?\\d{3}\\)?[\\s.-]?\\d{3}[\\s.-]?\\d{4}$");

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        // The title comes from this string resource, while the icon and plain-title hooks return 0
        // and null.
        return R.string.rr_header_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login state and profile are read once per fragment instance; onResume needs both, and
        // later requests use the parsed profile unless a submission response replaces it.
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        userProfile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_rr_submission_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInlineErrorPhoneNumber = view.findViewById(R.id.inline_error_phone_number);
        mInputPhoneNumber = (CustomSelectableFontEditText) view.findViewById(R.id.input_phone_number_field);
        // The watcher is attached before onResume prefills the field, so a prefilled number also
        // passes through the formatting logic.
        setPhoneNumberChangeListener();
        restaurantName = view.findViewById(R.id.restaurant_name);
        addressLineOne = view.findViewById(R.id.address_line_one);
        addressLineTwo = view.findViewById(R.id.address_line_two);
        phoneNo = view.findViewById(R.id.phone_no);
        restaurantImage = view.findViewById(R.id.restaurant_image);
        mPeriodEventDate = view.findViewById(R.id.period_rr_date);

        mInlineErrorNoLocation = view.findViewById(R.id.inline_error_no_restaurant_selected);
        mChangeLocation = view.findViewById(R.id.change_location_button_layout);

        mNoRestaurantSelected = view.findViewById(R.id.no_restaurant_selected);
        mContainerNoRestaurantSelected =  view.findViewById(R.id.container_no_location_selected);
        mRestaurantItemCommonView =  view.findViewById(R.id.restaurant_item_common_view);
        mEnterNowButton = view.findViewById(R.id.first_button);
        mNoThanksButton = view.findViewById(R.id.second_button);

        // Adds the underline flag to the existing paint flags rather than replacing them.
        mNoThanksButton.setPaintFlags(mNoThanksButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        setOnClickListenerView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a login or a parsed profile, the form keeps its inflated defaults and no
        // restaurant is loaded.
        if (isLogin && null != userProfile) {
            setSubmissionFormView();
            setRestaurantLocationView();

        }
    }

    /**
     * Set phone number field and period
     */
    private void setSubmissionFormView() {
        resetPhoneInlineError();
        // The change-location control is shown and the period date hidden each time the form is
        // set up.
        mChangeLocation.setVisibility(View.VISIBLE);
        mPeriodEventDate.setVisibility(View.GONE);
        mEnterNowButton.setText(getActivity().getResources().getString(R.string.rr_enter_now));
        mNoThanksButton.setText(getActivity().getResources().getString(R.string.rr_no_thanks));
        if (userProfile != null && userProfile.getUserInfo() != null) {
            List<PhoneModel> phoneList = userProfile.getUserInfo().getPhones();
            // Only the first stored phone is used, and only when the field is empty, so text the
            // user typed survives leaving and returning. A null phone list is not checked here.
            if (!phoneList.isEmpty() && TextUtils.isEmpty(mInputPhoneNumber.getText().toString())) {
                mInputPhoneNumber.setText(phoneList.get(0).getPhonenumber());
            }

        }
    }

    /**
     * set listener to views
     */
    private void setOnClickListenerView() {
        mEnterNowButton.setOnClickListener(this);
        mNoThanksButton.setOnClickListener(this);
        mNoRestaurantSelected.setOnClickListener(this);
        mChangeLocation.setOnClickListener(this);
        phoneNo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case is matched by view id; analytics is sent before the action for enter, decline
        // and select-location.
        switch (v.getId()) {
            case R.id.first_button:
                TalrinoAnalyticUtils.trackActionOnClickButton("Reservation Rescue Submission",
                        "Reservation Rescue Enter Now", getString(R.string.rr_header_title));
                // restaurantDetail may still be null here; the entry window is checked first, and
                // validation then reports a missing restaurant.
                checkIdleTimeReservationRescue(restaurantDetail );
                break;
            case R.id.second_button:
                TalrinoAnalyticUtils.trackActionOnClickButton("Reservation Rescue Submission",
                        "Reservation Rescue No Thanks", getString(R.string.rr_header_title));
                noThanksNavigation();
                break;
            case R.id.change_location_button_layout:
                changeLocationClicked();
            break;
            case R.id.no_restaurant_selected:
                TalrinoAnalyticUtils.trackActionOnClickButton("Reservation Rescue Submission",
                        "Reservation Rescue Select Location", getString(R.string.rr_header_title));
                noRestaurantSelectedClicked();
                break;
            case R.id.phone_no:
                // The call dialog reads restaurantDetail, which mappingData also uses to fill this
                // view's text.
                showCallModal();
            default:
            break;
        }
    }

    private void noRestaurantSelectedClicked() {
        // Both location actions open the restaurant finder only when a network is available;
        // otherwise the offline dialog is shown.
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            setNavigationToRestaurantFinder(true);
        } else {
            showOfflineModeDialog();
        }
    }
    private void changeLocationClicked() {
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            setNavigationToRestaurantFinder(false);
        } else {
            showOfflineModeDialog();
        }
    }
    private void checkIdleTimeReservationRescue(RestaurantDetail restaurantDetailParam) {
        if(com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            SiteConfigModel reservationRescueConfigs = CommonUtils.getSiteConfigReservation(getActivity(), false );
            // Device time is turned from milliseconds into whole seconds, e.g. 5,999 ms becomes 5
            // s, to match the unit of checkTime.
            long currentTime = Calendar.getInstance().getTime().getTime()/1000;
            long checkTime = DateUtils.getCurrentInternetTime(getActivity(), restaurantDetailParam ).getTime().getTime()/1000;
            // A zero from the internet-time lookup means no usable time, so the device clock is
            // used instead.
            if (checkTime == 0) {
                checkTime = currentTime;
            }
            // When the site config marks entries closed at that time, the idle popup is shown and
            // the form is not validated or sent.
            if (CommonUtils.closeEntryStatus(reservationRescueConfigs, checkTime)) {
                CommonUtils.showPopUpIdle( getActivity( ));
            } else {
                enterSubmissionData();
            }
        } else {
            showOfflineModeDialog();
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent nd) {
        super.onActivityResult(requestCode, resultCode, nd);
        // Code 300 matches both launches in setNavigationToRestaurantFinder; cancelled or other
        // results are ignored. On success the result intent and its extras are read without null
        // checks.
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            Bundle extras = nd.getExtras();
            isPreferredRestaurantInFooter =  true;
            // The picked id is fetched with the footer-refresh flag on, so the service call and
            // the success path update the preferred restaurant everywhere.
            getRestaurantDetailData(extras.getString("EXTRA_RESTAURANT_ID"), true);
        }
    }

    /**
     * set restaurant location view
     */
    private void setRestaurantLocationView() {
        // A stored preferred-restaurant id decides whether anything is shown; the cached detail
        // JSON is tried first to avoid a network call.
        String restaurantId = PreferenceManager.PREFERED_RESTAURANT_ID.getStringValue(getActivity());
        if (!(CommonUtils.isEmptyTextOrNull(restaurantId))){
            String restaurantStr = PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity());
            restaurantDetail = CommonUtils.convertResponseStringToJsonClass(getActivity(), restaurantStr, RestaurantDetail.class);
            if (restaurantDetail == null) {
                // The footer-refresh flag is false here because the id already was the preferred
                // one; only the cached detail was missing or unreadable.
                this.getRestaurantDetailData(restaurantId, false);
            } else{
                mappingData();
            }
        } else {
            // With no preferred restaurant, the "no restaurant selected" container is shown and
            // restaurantDetail keeps its earlier value.
            mContainerNoRestaurantSelected.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Navigation to RR restaurant lookup
     * @param isAddLocation true to add a location, false to edit the current one
     */
    private void setNavigationToRestaurantFinder(boolean isAddLocation) {
        PreferenceManager.RESTAURANT_FINDER_TYPE.setStringValue(getActivity(),RESERVATION_RESCUE1);
        // The add branch marks the launch as adding a location; the other branch marks it as
        // editing with isEdit false. Both use request code 300.
        if (isAddLocation) {
            Intent intentAddLocation = new Intent( getActivity(),LocationActivity.class );
            intentAddLocation.putExtra("reservationRescue", true);
            intentAddLocation.putExtra("addLocationReservationRescue", true);
            startActivityForResult( intentAddLocation, 300);
        } else {
            Intent intent = new Intent( getActivity(),LocationActivity.class );
            intent.putExtra("editLocationReservationRescue", true );
            intent.putExtra("reservationRescue", true );
            intent.putExtra("isEdit", false );
            startActivityForResult( intent, 300);
        }

    }

    private void mappingData() {
        mContainerNoRestaurantSelected.setVisibility(View.GONE);
        mRestaurantItemCommonView.setVisibility(View.VISIBLE);
        // Keeps the first five characters of the zip, e.g. "12345-6789" becomes "12345"; the zip
        // is expected to have at least five characters.
        String zipCode = restaurantDetail.getAddress().getZipCode().substring(0, 5);
        restaurantName.setText(restaurantDetail.getName());
        addressLineOne.setText(restaurantDetail.getAddress().getLineOne());
        addressLineTwo.setText(restaurantDetail.getAddress().getCity() + ", "
                + restaurantDetail.getAddress().getState() + " " + zipCode);
        // The image is loaded only when connected, so offline the image view keeps whatever it
        // showed before.
        if (CommonUtils.isConnected(getActivity())){
            PicassoUtil.getInstance()
                    .loadImage(getActivity(),  restaurantImage, restaurantDetail.getSmallImage().getUrl());
        }

        // When the restaurant has no phone number, the phone view is left as it was.
        if (!CommonUtils.isEmptyTextOrNull(restaurantDetail.getPhoneNumber())) {
            SpannableString content = new SpannableString(CommonUtils.formatPhoneNumber(restaurantDetail.getPhoneNumber()));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            phoneNo.setText(content);
        }
    }
    /**
     * Get the detail restaurant data set the view the user location
     * @param restaurantId restaurant ID
     * @param isRefreshFooter is the  users preferred is set or not
     */
    public void getRestaurantDetailData(String restaurantId, final boolean isRefreshFooter) {
        // Each path below turns the progress dialog back off: success, a failed parse, service
        // failure, or an exception thrown while starting the call.
        progressDialog(true);
        try {
            LocationService.getInstance().getRestaurantDetails(getActivity(),
                    restaurantId,
                    isRefreshFooter,
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object o) {
                            try {
                                // The raw response is both parsed and stored as
                                // RESTAURANT_PREFERED, so setRestaurantLocationView can rebuild it
                                // later without a network call.
                                restaurantDetail = getRestaurantDetail(o.toString());
                                PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
                                PreferenceManager.RESTAURANT_PREFERED.setStringValue(getActivity(), o.toString());
                                PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(getActivity(), restaurantDetail.getId());
                                mappingData();
                                ((ReservationRescueActivity) getActivity()).getFooterView().refreshFooterData();
                                progressDialog(false);

                            } catch (Exception ex) {
                                Log.i("ERROR", "An exception has thrown", ex);
                                progressDialog(false);
                                if (getFragmentManager() != null) {
                                    getFragmentManager().popBackStack();
                                }
                            }
                        }

                        @Override
                        public void onFailure(String string) {
                            progressDialog(false);
                            // The error dialog's OK button opens the main activity.
                            showErrorDialog();
                        }
                    });
        } catch (Exception ex) {
            Log.i("ERROR", "An exception has thrown", ex);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }
    public RestaurantDetail getRestaurantDetail(String json) {
        // Parses restaurant JSON through the shared converter; the success callback relies on a
        // non-null result to read its id.
        return CommonUtils.convertResponseStringToJsonClass(getActivity(), json, RestaurantDetail.class);
    }

    private void showErrorDialog() {
        CommonPopupDialog dialog = new CommonPopupDialog(getActivity());
        dialog.createDialog(null,
                getActivity().getResources().getString(R.string.service_off_message),
                getActivity().getResources().getString(R.string.button_text_ok),
                null,
                true);
        // OK opens MainActivity without dismissing the dialog in this listener.
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                RRSubmissionFormFragment.this.startActivity(intent);
            }
        });
        dialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Returning true consumes both key-down and key-up of the back key; other keys are
            // left to the dialog.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //Prevent dismiss dialog by the back button
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });
        dialog.show();
    }

    /**
     * Submission data for Reservation Rescue with validation
     */
    private void enterSubmissionData() {
        // Both validators run on the current values before the old errors are cleared, so a second
        // tap replaces earlier messages instead of adding to them.
        List<String> phoneNumberValidateStatus = getPhoneNumberValidateStatus(mInputPhoneNumber.getText().toString(), phonePattern);
        boolean isPhoneNumberValid = phoneNumberValidateStatus.isEmpty();
        List<String> restaurantValidateStatus = getRestaurantDetailStatus(restaurantDetail);
        boolean isRestaurantValid = restaurantValidateStatus.isEmpty();
        resetErrorMessage();
        // The request is sent only when both error lists are empty; otherwise only inline errors
        // change.
        if (isPhoneNumberValid && isRestaurantValid) {
            requestEnterSubmission();
        } else {
            showInlineErrorInputNotValid(phoneNumberValidateStatus, restaurantValidateStatus);
        }
    }

    /**
     * get the phone number validate status
     * @param phoneNumber phone Number
     * @param pattern phone validation pattern
     * @return empty list if valid, otherwise the error code
     */
    public List<String> getPhoneNumberValidateStatus(String phoneNumber, Pattern pattern) {
        // The list holds at most one code: PHONE_NUMBER_EMPTY for null or empty text, else
        // PHONE_NUMBER_WRONG_PATTERN when the pattern fails.
        List<String> phoneNumberErrorResult = new ArrayList<>();
        if (CommonUtils.isEmptyTextOrNull(phoneNumber)) {
            phoneNumberErrorResult.add(PHONE_NUMBER_EMPTY);
        } else {
            if (!isValid(phoneNumber, pattern)) {
                phoneNumberErrorResult.add(PHONE_NUMBER_WRONG_PATTERN);
            }
        }
        return phoneNumberErrorResult;
    }

    /**
     * Get the restaurant detail validate status
     * @param restaurantDetail selected restaurant to validate
     * @return blank (if valid) or an error code
     */
    public List<String> getRestaurantDetailStatus(RestaurantDetail restaurantDetail) {
        List<String> restaurantErrorResult = new ArrayList<>();
        // A null restaurant is the only restaurant error this check can report.
        if (restaurantDetail == null) {
            restaurantErrorResult.add(NO_RESTAURANT_SELECTED);
        }
        return restaurantErrorResult;
    }

    /**
     * set the inline error data when data not valid
     */
    private void showInlineErrorInputNotValid(List<String> phoneNumberValidateStatus, List<String> restaurantValidateStatus) {
        if (!phoneNumberValidateStatus.isEmpty()) {
            for (int i = 0; i < phoneNumberValidateStatus.size(); i++) {
                setInlineErrorByStatus (phoneNumberValidateStatus.get(i));
                mInlineErrorPhoneNumber.setVisibility(View.VISIBLE);
                // A failing phone field gets a red border; the 15dp left padding is set again
                // after the background change, as in resetErrorMessage.
                mInputPhoneNumber.setBackground(getActivity().getResources().getDrawable(R.drawable.button_red_border));
                mInputPhoneNumber.setPadding(getPixel(15), 0, 0, 0);
            }
        }
        if (!restaurantValidateStatus.isEmpty()) {
            for (int i = 0; i < restaurantValidateStatus.size(); i++) {
                // The message is shown only for the NO_RESTAURANT_SELECTED code, compared without
                // case.
                if (restaurantValidateStatus.get(i).equalsIgnoreCase(NO_RESTAURANT_SELECTED)) {
                    mInlineErrorNoLocation.setText(getResources().getString(R.string.rr_submission_inline_error_no_location));
                    mInlineErrorNoLocation.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * setInlineError by validating status
     * @param phoneNumberValidationStatus one of the status PHONE_NUMBER_EMPTY or PHONE_NUMBER_WRONG_PATTERN or empty
     */
    private void setInlineErrorByStatus(String phoneNumberValidationStatus) {
        switch (phoneNumberValidationStatus){
            // Empty and wrongly formatted numbers both show the same inline message text.
            case PHONE_NUMBER_EMPTY  :  mInlineErrorPhoneNumber.setText(getResources().getString(R.string.rr_submission_inline_error_phone_number)); break;
            case PHONE_NUMBER_WRONG_PATTERN: mInlineErrorPhoneNumber.setText(getResources().getString(R.string.rr_submission_inline_error_phone_number));break;
            default : break;
        }
    }

    /**
     * Get validate status
     * @param number phone number
     * @param pattern phone pattern
     * @return true if the number matches the pattern
     */
    public  boolean isValid(String number, Pattern pattern) {
        // matches() needs the whole string to fit the pattern, not just part of it, so trailing
        // spaces make a number invalid.
        return pattern.matcher(number).matches();
    }

    /**
     * Request submission data and set the new page and hide this page
     */
    private void requestEnterSubmission() {
        // Falls back to the cached preferred restaurant when the field is null, for example after
        // setRestaurantLocationView did not set it.
        checkRestaurantDetailAvailable();
        // When either value is still null, nothing is sent and no message is shown.
        if (restaurantDetail != null && userProfile != null) {
            progressDialog(true);
            try {
                String phoneNumber = String.valueOf(mInputPhoneNumber.getText());
                // Only the digits are sent, e.g. "(555) 123-4567" becomes "5551234567", even
                // though validation ran on the formatted text.
                SubmissionModel submissionModelRequest = getSubmissionRequestBody(userProfile, restaurantDetail, getPhoneNumberFormatted(phoneNumber));
                ProfileService.getInstance().getUserInfoSweepStake(getActivity(),
                        submissionModelRequest,
                        userInfoSweepStakeCallback);
            } catch (BaseException ex) {
                Log.i("ERROR", "A base exception has thrown", ex);
                progressDialog(false);
                showErrorDialog();
            }
        }
    }

    /**
     *  SUCCESS CALL BACK  request submission
     *  go to new page RR reservation registration page if success
     */
    ServiceCallBack.ServiceListener userInfoSweepStakeCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object o) {
            progressDialog(false);
            try {
                // The response is treated as a JSON object; a top-level "error" key marks a failed
                // entry even on a successful call.
                boolean errorNode = new JSONObject(o.toString()).has("error");
                if(errorNode) {
                    ErrorModel errorModelStatus = CommonUtils.convertJsonToClass(o.toString(), ErrorModel.class);
                    // The server message is shown only when the error model parsed and carries a
                    // message; otherwise the generic service-off dialog is used.
                    if (errorModelStatus != null && CommonUtils.hasErrorMessage(o.toString())) {
                        showAlertDialog(errorModelStatus.getError().getMessage());
                    } else {
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                } else {
                    // The response replaces the in-memory profile, then the same object is saved
                    // so later screens read the updated sweepstakes data.
                    userProfile = CommonUtils.convertJsonToClass(o.toString(), UserProfileModel.class);
                    String userProfileJson = CommonUtils.convertClassToJson(userProfile);
                    // isAdded guards the preference write and navigation, since the callback can
                    // arrive after the fragment was detached.
                    if (userProfile != null && userProfile.getUserInfo() != null && isAdded()) {
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), userProfileJson);
                        sendNavigationData(FragmentNavigation.RESERVATION_CONFIRMATION_ENTRY, null);
                    } else {
                        showErrorDialog();
                    }
                }
            } catch (JSONException ex){
                progressDialog(false);
                Log.i("ERROR", "A json exception has thrown", ex);
                CommonUtils.showServiceOffDialog(getActivity());
            }

        }
        @Override
        public void onFailure(String s) {
            progressDialog(false);
            // The failure text from the service is shown as it is.
            showAlertDialog(s);
        }
    };

    private void  checkRestaurantDetailAvailable() {
        if (restaurantDetail == null) {
            // Reads the cached detail JSON; a null result leaves restaurantDetail null, and
            // requestEnterSubmission then does nothing.
            String restaurantDetailStr = PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity());
            restaurantDetail = CommonUtils.convertResponseStringToJsonClass(getActivity(), restaurantDetailStr, RestaurantDetail.class);
        }
    }

    /**
     * Build the sweepstakes submission request body
     * @param profileModel profile model user data
     * @param locationDetail restaurant
     * @param phone phone number to get user
     * @return phone number submission model
     */
    public SubmissionModel getSubmissionRequestBody(UserProfileModel profileModel, RestaurantDetail locationDetail, String phone){
        SubmissionModel userRequest = new SubmissionModel();
        SweepStakesModel sweepStakesModelRequest = new SweepStakesModel();
        UserInfoSweepStakeModel userRequestModel = new UserInfoSweepStakeModel();
        // The enrolled date is device epoch milliseconds, unlike the entry-window check, which
        // uses seconds and may use internet time.
        sweepStakesModelRequest.setEnrolledDate(Calendar.getInstance().getTime().getTime());
        // Requires profileModel.getUserInfo() to be non-null; the restaurant is sent by its
        // restaurant number, not its id.
        sweepStakesModelRequest.setEnrolledEmail(profileModel.getUserInfo().getEmail());
        sweepStakesModelRequest.setEnrolledPhone(phone);
        sweepStakesModelRequest.setEnrolledRestaurant(locationDetail.getRestaurantNumber());
        sweepStakesModelRequest.setSweepStakesName(RESERVATION_RESCUE);
        sweepStakesModelRequest.setEnrolledStatus(ENROLLED);
        userRequestModel.setUserId(profileModel.getUserId());
        userRequestModel.setSweepStakes(sweepStakesModelRequest);
        userRequest.setUserInfo(userRequestModel);
        return userRequest;
    }

    /**
     * navigation for Nothanks button
     */
    private void noThanksNavigation() {
        if (isAdded()) {
            // When the screen was opened from an event landing page, the activity is closed to
            // return there; otherwise the host activity navigates home.
            if (((ReservationRescueActivity)getActivity()).isFromEventLanding() ) {
                getActivity().finish();
            } else {
                ((ReservationRescueActivity)getActivity()).gotoHomePageNavigation();
            }
        }
    }

    private int getPixel(int dp) {
        // Converts dp to pixels rounded to nearest: 15dp at density 2.0 gives 30.5, cut to 30; at
        // 1.5 it gives 23.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Reset the error code
     */
    private void resetErrorMessage() {
        // Hides both inline errors and restores the normal border, keeping the same 15dp left
        // padding as the error state.
        mInlineErrorPhoneNumber.setVisibility(View.GONE);
        mInlineErrorNoLocation.setVisibility(View.GONE);
        mInputPhoneNumber.setBackground(getActivity().getResources().getDrawable(R.drawable.cg_border));
        mInputPhoneNumber.setPadding(getPixel(15), 0, 0, 0);
    }

    /**
     * Create dialog when the user clicked the phone to change default text ok
     */
    private void showCallModal() {
        // Builds the prompt from the restaurant name and formatted number; restaurantDetail must
        // be set by then.
        String callTextModal = "Call The Capital Grille - " + restaurantDetail.getName() + "?" + "\n\n" +
                CommonUtils.formatPhoneNumber(restaurantDetail.getPhoneNumber());
        String okText = getResources().getString(R.string.ok_button);
        String cancelText = getResources().getString(R.string.private_dining_phone_cancel);
        final CommonPopupDialog dialogs = new CommonPopupDialog(getActivity());
        dialogs.setOnNegativeButtonClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs.dismiss();
            }
        } );
        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed after the call attempt, whether or not the permission
                // was granted.
                startCall();
                dialogs.dismiss();

            }
        });
        dialogs.createDialog(null, callTextModal, okText, cancelText, true);
        dialogs.show();
    }
    /**
     * call the number when the user wants to call
     */
    private void startCall() {
        Intent intent = new Intent( Intent.ACTION_CALL);
        // The tel prefix comes from a string resource and is joined with the raw, unformatted
        // restaurant number.
        intent.setData(Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + restaurantDetail.getPhoneNumber()));
        // ACTION_CALL dials directly, so CALL_PHONE must already be granted; if not, the settings
        // dialog is shown instead of a permission request.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        } else {
            PermissionsUtil.getUtil().showSettingsDialog(getActivity(), Manifest.permission.CALL_PHONE);
        }
    }
    private void setPhoneNumberChangeListener() {
        mInputPhoneNumber.addTextChangedListener( new PhoneNumberFormattingTextWatcher() {
            // mAfter keeps the inserted-character count from the last edit; mFormatting is set
            // while this watcher rewrites the text.
            private int mAfter;
            private boolean mFormatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // after is 0 for pure deletions, which lets afterTextChanged skip reformatting on
                // backspace.
                mAfter = after;
            }

            @Override
            public synchronized void afterTextChanged( Editable s) {
                String userPhoneNumber = mInputPhoneNumber.getText().toString();
                // Numbers starting with "1" get custom formatting; all others use the platform
                // watcher's behavior.
                if (userPhoneNumber.startsWith("1")) {
                    // setText below fires this watcher again, and the flag makes that nested call
                    // return without reformatting.
                    if (mFormatting) {
                        return;
                    }
                    mFormatting = true;
                    if (mAfter != 0) {
                        String phoneNumberNumeric = String.valueOf( s );
                        mInputPhoneNumber.setText(CommonUtils.formatPhoneNumber( phoneNumberNumeric));
                        // After replacing the text, the cursor moves to the end, since setText
                        // would otherwise reset its position.
                        int pos = mInputPhoneNumber.getText().length();
                        mInputPhoneNumber.setSelection(pos, pos);
                    }
                    mFormatting = false;
                } else {
                    super.afterTextChanged(s);
                }
            }
        } );
    }
    private void resetPhoneInlineError() {
    }
    /**
     * get the users phone number
     * @param phoneRawNumber  raw phone number, possibly with separators
     * @return the number with all non-digit characters removed
     */
    public String getPhoneNumberFormatted(String phoneRawNumber) {
        // Removes every non-digit run, e.g. "+1 555.123.4567" becomes "15551234567"; a null input
        // would throw.
        return  phoneRawNumber.replaceAll( "\\D+","" );
    }

    /**
     * Check the  user is VIP user
     * @return if the users is VIP
     */
    public boolean isVipUserAccount() {
        // A null or empty designation list counts as not VIP without calling the shared check;
        // userProfile and its user info must be non-null.
        if (userProfile.getUserInfo().getGuestDesignations() == null
                || userProfile.getUserInfo().getGuestDesignations().size() == 0) {
            return false;
        } else {
            return CommonUtils.isVipUser(userProfile);
        }
    }
    private String getYearsStr () {
        // Reads the stored enrollment time, which getSubmissionRequestBody sets in epoch
        // milliseconds.
        long enrolledDate = userProfile.getUserInfo().getSweepStakes().getEnrolledDate();
        Calendar calendar = Calendar.getInstance();
        // The year is taken in US Eastern time, so an enrollment just after midnight UTC on
        // January 1 still counts in the previous year.
        calendar.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
        calendar.setTimeInMillis(enrolledDate);
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        if (CommonUtils.isEmptyTextOrNull(year)) {
            return "";
        } else {
            return year;
        }
    }
}

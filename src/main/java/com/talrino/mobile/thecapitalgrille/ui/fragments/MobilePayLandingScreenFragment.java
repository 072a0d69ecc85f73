/*
 * Runs the entry screen where a guest types or receives a payment code and, once it passes checks,
 * moves on to reviewing the check. A code from the text field, the Done key or an incoming link
 * goes through processPaymentCode, which checks its format and the local block list and then calls
 * submitPaymentCode. From there the fragment may refresh the user profile and then requests the
 * check details. It then loads the check's restaurant to compare the balance against the allowed
 * maximum before storing the order and navigating. Login state, the charge-back setting and
 * allowMobilePay are loaded in onActivityCreated and read by these later steps, and the progress
 * dialog stays up across the chained calls until a branch ends the flow.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.PaymentService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.MobilePayActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.MobilePayOrder;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.AutoAddTextWatcher;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.MobilePayUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;

import java.util.regex.Pattern;

/**
 * A mobile pay fragment containing a entry screen.
 */
public class MobilePayLandingScreenFragment extends CustomFragment implements View.OnClickListener,
        View.OnFocusChangeListener {

    /**
     * Bundle key sent to the help screen: true when the payment-code help link was tapped, false
     * for the QR-code help link.
     */
    public static final String ENQUIRE_HELP = "ENQUIRE_HELP";
    private LinearLayout buttonScanLayout;
    private Context mContext;
    private EditText mEditPaymentCode;
    private TextView mTextQRCodeHelp;
    private TextView mTextPaymentCodeHelp;
    private TextView mEnterPaymentCodeButton;
    private View mFragmentView;

    private MobilePayOrder mobilePayOrder;
    /**
     * Starts true and is set false by any click or by a successful code lookup; onResume clears
     * the entry field while it is false.
     */
    private boolean isFragmentPaused = true;
    private TextInputLayout tilPaymentCode;
    /**
     * True only when site settings have a mobile pay section that turns the option on; logged-in
     * users then get a profile refresh before the lookup.
     */
    private boolean isDisableMobilePayforChargeBackGuest;
    private boolean isLogin;
    /**
     * Defaults to true and stays true when the stored profile has no value for it; only the
     * profile can turn it off.
     */
    private boolean allowMobilePay = true;
    private int mPayMaxTreshold;
    private TextView mTextErrorPaymentCode;
    /**
     * Holds the code last taken from the link bundle, the text field or a successful lookup;
     * processPaymentCode validates this value.
     */
    private String paymentCode;
    private boolean fromLink;

    @Nullable
    @Override
    protected String getActivityTitle() {
        return getString(R.string.settle_check_title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a MobilePayActivity, or this cast throws; its bundle may be null, in
        // which case no link code is handled.
        MobilePayActivity activity = (MobilePayActivity) getActivity();
        Bundle bundle = activity.getMobilePayBundle();

        if (bundle != null) {
            paymentCode = bundle.getString("paymentCode");
            fromLink = bundle.getBoolean("fromLink");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Views are looked up once here and kept in fields, because the listeners, the watchers
        // and the async callbacks all reach them through those fields.
        mFragmentView = inflater.inflate(R.layout.fragment_mobile_pay_landing_screen, container,
                false);

        tilPaymentCode = mFragmentView.findViewById(R.id.txtinput_payment_code);
        mEditPaymentCode = mFragmentView.findViewById(R.id.edit_payment_code);
        mTextErrorPaymentCode = mFragmentView.findViewById(R.id.payment_code_error);
        mTextQRCodeHelp = mFragmentView.findViewById(R.id.txt_enquire_qr_code);
        mTextPaymentCodeHelp = mFragmentView.findViewById(R.id.txt_enquire_payment_code);

        buttonScanLayout = mFragmentView.findViewById(R.id.scan_qr_code_button);
        mEnterPaymentCodeButton = mFragmentView.findViewById(R.id.button_enter_payment_code);

        // ORing in the underline flag keeps whatever paint flags the layout already set on the two
        // help links.
        mTextQRCodeHelp.setPaintFlags(mTextQRCodeHelp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTextPaymentCodeHelp.setPaintFlags(mTextPaymentCodeHelp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mTextQRCodeHelp.setOnClickListener(this);
        mTextPaymentCodeHelp.setOnClickListener(this);

        buttonScanLayout.setOnClickListener(this);
        mEnterPaymentCodeButton.setOnClickListener(this);

        mEditPaymentCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditPaymentCode.setOnFocusChangeListener(this);

        return mFragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mContext is set here, before onActivityCreated loads preferences and before any watcher
        // or callback uses it for colors, dialogs and storage.
        mContext= getActivity();
        setAutoDash();
        setImeActionDone();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Settings and user data must load before handleMobilePayLink, because an auto-submitted
        // link code reads isLogin and the charge-back flag inside submitPaymentCode.
        getSiteSettingsData();
        getUserData();
        handleMobilePayLink();
    }

    private void handleMobilePayLink() {
        // A link code is submitted only once: clearing fromLink stops a later onActivityCreated on
        // this instance from resubmitting it.
        if (!CommonUtils.isEmptyTextOrNull(paymentCode) && fromLink) {
            fromLink = false;
            // The code is put into the field before processing because startGettingPaymentDetails
            // reads the field text, not the paymentCode field.
            mEditPaymentCode.setText(paymentCode);
            processPaymentCode();
        }
    }

    private void getUserData() {
        isLogin = PreferenceManager.LOGIN.getBooleanValue(mContext);
        if (isLogin) {
            String strUserData = PreferenceManager.USER_PROFILE.getStringValue(mContext);
            UserProfileModel userData = CommonUtils.convertJsonToClass(strUserData, UserProfileModel.class);
            if (userData != null) {
                // A missing allowMobilePay value in the profile counts as allowed; if the profile
                // JSON fails to convert, the default true is kept.
                allowMobilePay = userData.allowMobilePay() == null ? true : userData.allowMobilePay();
            }
        }
    }

    private void getSiteSettingsData() {
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(mContext);
        // Short-circuiting keeps the setting false when the site config has no mobile pay section.
        isDisableMobilePayforChargeBackGuest = siteConfigModel.getMobilePay() != null
                && siteConfigModel.getMobilePay().isDisableMobilePayforChargeBackGuest();
        mPayMaxTreshold = siteConfigModel.getmPayMaxThreshold();
    }

    private void setImeActionDone() {
        mEditPaymentCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done action is checked first, so the key event is read only when the action
                // is something else; Enter counts only on key down, so one press submits once.
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                        || ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                    paymentCode = mEditPaymentCode.getText().toString();
                    processPaymentCode();
                    // Returning true consumes the action, which keeps the editor from also running
                    // its default Done handling.
                    return true;
                }
                return false;
            }
        });
    }

    private void processPaymentCode() {
        // Null or empty input shows the invalid-code message without running the pattern check or
        // calling the block list.
        if (!CommonUtils.isEmptyTextOrNull(paymentCode)) {
            boolean isValidCode = validatePaymentCode(paymentCode, tilPaymentCode, mEditPaymentCode, mTextErrorPaymentCode,
                    getString(R.string.settle_check_invalid), formValidationCallBack);
            if (isValidCode) {
                // The block list is checked locally before any network call; a blocked code gets
                // the lock dialog and is never sent.
                boolean isPaymentBlocked = MobilePayUtil.isPaymentCodeBlocked(getActivity(), paymentCode);
                if (isPaymentBlocked) {
                    CommonUtils.showLockCheckDialog(getActivity(), null);
                } else {
                    submitPaymentCode();
                }
            }
        } else {
            showInlineErrorAlert(tilPaymentCode, mEditPaymentCode, mTextErrorPaymentCode, getString(R.string.settle_check_invalid));
        }
    }

    private void submitPaymentCode() {
        CommonUtils.hideSoftKeyboard(mContext);
        // Guests and logged-in users with the charge-back option off go straight to the lookup;
        // only logged-in users with it on need a fresh profile for allowMobilePay.
        if (!isLogin) {
            startGettingPaymentDetails();
        } else {
            if (!isDisableMobilePayforChargeBackGuest) {
                startGettingPaymentDetails();
            } else {
                refreshProfileData();
            }
        }
    }

    private void setAutoDash() {
        // The wrapper watcher gets the dash separator, positions at every third character from 3
        // to 27, and paymentCodeTextWatcher as the listener it is built with.
        mEditPaymentCode.addTextChangedListener(new AutoAddTextWatcher(mEditPaymentCode, "-", paymentCodeTextWatcher, new int[]{
                3,
                6,
                9,
                12,
                15,
                18,
                21,
                24,
                27,
        }));
    }

    /**
     * Any edit clears the inline error and restores the hint and the normal text color, matching
     * what a successful validation shows.
     */
    TextWatcher paymentCodeTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tilPaymentCode.setErrorEnabled(false);
            tilPaymentCode.setHintEnabled(true);
            mTextErrorPaymentCode.setVisibility(View.GONE);
            mTextErrorPaymentCode.setText("");
            mEditPaymentCode.setTextColor(ContextCompat.getColor(mContext, R.color.tcg_brown));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        if (isFragmentPaused) {
            isFragmentPaused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once a click or a successful lookup has cleared the flag, coming back to this screen
        // starts with an empty code field.
        if (!isFragmentPaused) {
            mEditPaymentCode.setText("");
        }
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // The bundle is built for every click but is only filled and sent by the two help cases;
        // the scan case passes null.
        Bundle baseBudle = new Bundle();
        // Cleared for every click, including help links, so whichever screen the user comes back
        // from, the field is emptied on resume.
        isFragmentPaused = false;
        switch (v.getId()) {
            case R.id.txt_enquire_payment_code:
                baseBudle.putBoolean(ENQUIRE_HELP, true);
                TalrinoAnalyticUtils.setTrackAction("settle check", "settle check help");
                sendNavigationData(FragmentNavigation.SETTLE_CHECK_HELP, baseBudle);
                break;
            case R.id.scan_qr_code_button:
                CommonUtils.hideSoftKeyboard(mContext);
                TalrinoAnalyticUtils.setTrackAction("settle check", "scan qr code");
                sendNavigationData(FragmentNavigation.SETTLE_CHECK_SCAN_QR_CODE, null);
                break;
            case R.id.txt_enquire_qr_code:
                baseBudle.putBoolean(ENQUIRE_HELP, false);
                TalrinoAnalyticUtils.setTrackAction("settle check", "settle check help");
                sendNavigationData(FragmentNavigation.SETTLE_CHECK_HELP, baseBudle);
                break;
            case R.id.button_enter_payment_code:
                CommonUtils.hideSoftKeyboard(mContext);
                // The current field text replaces any earlier link code before validation.
                paymentCode = mEditPaymentCode.getText().toString();
                processPaymentCode();
                break;
        }
    }

    public interface ValidationCallBack {
        void onSuccess(TextInputLayout textInputLayout, EditText editText, TextView errorTextView);

        void onFailure(TextInputLayout textInputLayout, EditText editText, TextView errorTextView, String errorMessage);
    }

    /**
     * paymentCode must be non-null because trim is called on it; processPaymentCode makes sure of
     * this. Whitespace-only input fails, and the callback updates the error views before the
     * boolean is returned.
     */
    public boolean validatePaymentCode(String paymentCode, TextInputLayout textInputLayout,
                                       EditText editText, TextView errorTextView, String error,
                                       MobilePayLandingScreenFragment.ValidationCallBack validationCallBack) {
        if (TextUtils.isEmpty(paymentCode.trim()) || !validate(paymentCode)) {
            validationCallBack.onFailure(textInputLayout, editText, errorTextView, error);
            return false;
        }
        validationCallBack.onSuccess(textInputLayout, editText, errorTextView);
        return true;
    }

    public boolean validate(String email) {
        if (CommonUtils.isEmptyTextOrNull(email)) {
            return false;
        }
        // Needs three groups of three digits joined by dashes, then a dash and one final digit;
        // for example 123-456-789-0 matches, while 123-456-789 or 123456789-0 does not.
        Pattern pattern = Pattern.compile("^[\\d]{3}+[\\-][\\d]{3}+[\\-][\\d]{3}+[\\-][\\d]$");
        return isPatternValid(email, pattern);
    }

    public boolean isPatternValid(String message, Pattern pattern) {
        // matches() tests the whole string, so extra characters before or after the code make it
        // fail.
        return pattern.matcher(message).matches();
    }

    /**
     * The layout's own error and hint are turned off so that only the separate error text view
     * shows the message.
     */
    private void showInlineErrorAlert(TextInputLayout textInputLayout, EditText editText, TextView errorTextView, String error) {
        textInputLayout.setErrorEnabled(false);
        textInputLayout.setHintEnabled(false);
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(error);
        errorTextView.setTextColor(ContextCompat.getColor(mContext, R.color.primary_color_light));
    }

    private MobilePayLandingScreenFragment.ValidationCallBack
            formValidationCallBack = new MobilePayLandingScreenFragment.ValidationCallBack() {
        @Override
        public void onSuccess(TextInputLayout textInputLayout, EditText editText, TextView errorTextView) {
            textInputLayout.setErrorEnabled(false);
            textInputLayout.setHintEnabled(true);
            errorTextView.setVisibility(View.GONE);
            errorTextView.setText("");
            editText.setTextColor(ContextCompat.getColor(mContext, R.color.tcg_brown));

        }

        @Override
        public void onFailure(TextInputLayout textInputLayout, EditText editText, TextView errorTextView, String errorMessage) {
            showInlineErrorAlert(textInputLayout, editText, errorTextView, errorMessage);
        }
    };

    private void startGettingPaymentDetails() {
        // The code is read from the field at request time and carried into the callbacks, so the
        // code stored after success is the one that was looked up.
        final String paymentCode = mEditPaymentCode.getText().toString();
        if (!paymentCode.isEmpty()) {
            try {
                progressDialog(true);
                PaymentService.getInstance().getPaymentMobilePayDetails(mContext, paymentCode, new ServiceCallBack.ServiceListener() {

                    @Override
                    public void onSuccess(final Object response) {
                        // A response can report an error in its body even when the service reports
                        // success, so the body is checked first.
                        if (CommonUtils.isResponseError(response.toString())) {
                            // error
                            ErrorModel error = CommonUtils.convertJsonToClass(response.toString(),
																			  ErrorModel.class);
                            if (error != null && error.getError() != null && !CommonUtils.isEmptyTextOrNull(error.getError().getCode())) {
                                // A connectivityError code gets the payment-checked alert, any
                                // other code means the code was not accepted, and a body with no
                                // error code gets the service-off dialog.
                                if ("connectivityError".equalsIgnoreCase(error.getError().getCode())) {
                                    CommonUtils.showPaymentCheckedAlert(mContext, false);
                                } else {
                                    showInlineErrorAlert(tilPaymentCode, mEditPaymentCode, mTextErrorPaymentCode, getString(R.string.settle_check_invalid));
                                }

                            } else {

                                CommonUtils.showServiceOffDialog(mContext);
                            }
                            // Only the error branch hides the progress dialog here; on success it
                            // stays up through the restaurant lookup.
                            progressDialog(false);
                        } else {
                            // success
                            onSuccessGetPaymentdetails(response.toString(), paymentCode);
                        }
                    }
					
                    @Override
                    public void onFailure(final String message) {
                        ErrorModel error = CommonUtils.convertJsonToClass(message.toString(), ErrorModel.class);
                        if (error != null && error.getError() != null && !CommonUtils.isEmptyTextOrNull(error.getError().getCode())) {
                            String errorCode = error.getError().getCode();
                            // Both connectivityError and closedCheck codes show the
                            // payment-checked alert. For other codes, a message that mentions
                            // connectivityError anywhere gets the service-off dialog, and the rest
                            // get the inline invalid-code error.
                            if ("connectivityError".equalsIgnoreCase(errorCode) || "closedCheck".equalsIgnoreCase(errorCode)) {
                                CommonUtils.showPaymentCheckedAlert(mContext, false);
                            } else if (message.contains("connectivityError")) {
                                CommonUtils.showServiceOffDialog(mContext);
                            } else {
                                showInlineErrorAlert(tilPaymentCode, mEditPaymentCode, mTextErrorPaymentCode, getString(R.string.settle_check_invalid));
                            }
                        } else {
                            CommonUtils.showServiceOffDialog(mContext);
                        }
                        progressDialog(false);
                    }
                });
            } catch (Exception e) {
                LOG.e("ERROR", "an exception was thrown", e);
                progressDialog(false);
                CommonUtils.showServiceOffDialog(mContext);
            }
        }
    }

    private void onSuccessGetPaymentdetails(String result, String paymentCode) {
        // A body that fails to convert just hides the progress dialog, with no message shown.
        mobilePayOrder = CommonUtils.convertJsonToClass(result, MobilePayOrder.class);
        if (mobilePayOrder != null) {
            // A check locked by the server gets the same lock dialog as a locally blocked code,
            // and the flow stops.
            if (mobilePayOrder.isCheckLockedForFraudSuspicion()) {
                progressDialog(false);
                CommonUtils.showLockCheckDialog(getActivity(), null);
            } else {
                this.paymentCode = paymentCode;
                // A successful lookup also marks the screen for clearing on resume, even when no
                // click started it, as with a link code.
                isFragmentPaused = false;
                // get restaurant details
                getCheckRestaurantDetails(mobilePayOrder.getRestaurantId());
            }
        } else {
            progressDialog(false);
        }
    }

    ServiceCallBack.ServiceListener refreshProfileCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object response) {
            // Only a non-error profile body is saved; the stored copy is then read back and parsed
            // to refresh allowMobilePay.
            if (!CommonUtils.isResponseError(response.toString())) {
                PreferenceManager.USER_PROFILE.setStringValue(mContext, response.toString());
                String json =  PreferenceManager.USER_PROFILE.getStringValue(mContext);
                UserProfileModel userData = CommonUtils.convertJsonToClass(json,UserProfileModel.class);
                if (userData != null) {
                    allowMobilePay = userData.allowMobilePay() == null ? true : userData.allowMobilePay();
                }
            }
            // The flow goes on whether or not the refresh worked; on failure the value from
            // getUserData or the default true decides.
            validateChargeBackGuest();
        }

        @Override
        public void onFailure(String message) {
            validateChargeBackGuest();
        }
    };

    private void refreshProfileData() {
        // The progress dialog is shown here and again by startGettingPaymentDetails; each ending
        // branch hides it.
        progressDialog(true);
        try {
            ProfileService.getInstance().getUserInfo(mContext, refreshProfileCallback);
        } catch (BaseException e) {
            e.printStackTrace();
            // If the request cannot be started, the check falls back to the allowMobilePay value
            // already held.
            validateChargeBackGuest();
        }
    }

    private void validateChargeBackGuest() {
        if (allowMobilePay) {
            startGettingPaymentDetails();
        } else {
            // A profile that disallows mobile pay gets the disallowed alert, and no check lookup
            // is made.
            MobilePayUtil.showDisallowedMobilePayAlert(mContext);
            progressDialog(false);
        }
    }

    @Override
    public void hideKeyboard(View input) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Losing focus on the code field hides the soft keyboard; gaining focus does nothing here.
        if (view.getId() == R.id.edit_payment_code && !b) {
            hideKeyboard(view);
        }
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    private void getCheckRestaurantDetails(String restaurantId) {
        try {
            progressDialog(true);
            LocationService.getInstance().getRestaurantDetails(getActivity(), restaurantId, false, new ServiceCallBack.ServiceListener() {

                @Override
                public void onSuccess(final Object response) {
                    // The response is passed on without an error-body check;
                    // isCheckLocationPayEligible treats a body that cannot be converted as a
                    // service failure.
                    isCheckLocationPayEligible(response.toString());
                }

                @Override
                public void onFailure(final String message) {
                    CommonUtils.showServiceOffDialog(getActivity());
                    progressDialog(false);
                }
            });

        } catch (Exception e) {
            CommonUtils.showServiceOffDialog(getActivity());
            progressDialog(false);
        }
    }

    private void isCheckLocationPayEligible(String jsonResponse) {
        RestaurantDetail restaurantDetail =
                CommonUtils.convertResponseStringToJsonClass(getActivity(), jsonResponse,
                        RestaurantDetail.class);
        if (restaurantDetail != null) {
            if (restaurantDetail.isAppPayEnabled()) {
                // A restaurant threshold of 0 means it has none, so the app-wide maximum from
                // MobilePayUtil is used; a nonzero value such as 150 is used as is.
                int mPayMaxThreshold = restaurantDetail.getmPayMaxThreshold();

                if (mPayMaxThreshold != 0) {
                    mPayMaxThreshold = restaurantDetail.getmPayMaxThreshold();
                } else {
                    mPayMaxThreshold = MobilePayUtil.getMaxThreshold(getActivity());
                }

                // The threshold chosen is saved so later screens read the same limit.
                PreferenceManager.MAX_THRESHOLD.setIntegerValue(mContext, mPayMaxThreshold);

                // The comparison is strict, so a balance equal to the threshold passes: with
                // threshold 100, a balance of 100 goes on to review and 100.01 gets the
                // over-threshold popup.
                if (mobilePayOrder.getBalance() > mPayMaxThreshold) {
                    MobilePayUtil.showAmountOverThresholdPopUp(mContext);
                    progressDialog(false);
                } else {
                    // The raw restaurant JSON is saved only when the check is allowed through, so
                    // a rejected check does not replace a stored restaurant.
                    PreferenceManager.MOBILE_PAY_SELECTED_RESTAURANT.setStringValue(mContext, jsonResponse);
                    gotoReviewCheckScreen();
                }
            } else {
                // A restaurant without app pay stops the flow before the threshold is checked.
                MobilePayUtil.showDisallowedMobilePayAlert(getActivity());
                progressDialog(false);
            }
        } else {
            CommonUtils.showServiceOffDialog(getActivity());
            progressDialog(false);
        }
    }

    private void gotoReviewCheckScreen() {
        PreferenceManager.IS_PAYMENT_SUBMIT.setBooleanValue(mContext, true);
        boolean hasPayment = PreferenceManager.HAS_PAYMENT.getBooleanValue(mContext);
        // The order and code are stored before either navigation, so both the previous screen and
        // the review screen can read them.
        CommonUtils.storeDataPaymentMobilePayToPreference(mobilePayOrder, paymentCode, 0.0F, getActivity());
        // When a payment is already marked as present, the user is sent back instead of to a new
        // review screen; otherwise the activity is told to go home next before review opens.
        if (hasPayment) {
            getActivity().onBackPressed();
        } else {
            ((MobilePayActivity) getActivity()).setShouldNavigateToHomePage(true);
            sendNavigationData(FragmentNavigation.SETTLE_CHECK_REVIEW_CHECK, null);
        }
    }

    private void showDialogErrorChargeBack() {
        // Stored mobile pay data is cleared before the message is shown; the dialog has no title,
        // and its only button just closes it.
        CommonUtils.resetPaymentDataMobilePay(getActivity());
        String errorMessage = getResources().getString(R.string.charged_back_user_message);
        final CommonPopupDialog dialogs = new CommonPopupDialog(getActivity());
        dialogs.createDialog("", errorMessage, getString(R.string.ok_button)
                , null, false, getActivity());
        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
        dialogs.show();
    }
}

/*
 * Fragment for the insider create-account form: onCreateView inflates the layout, setViewCreated
 * binds its views into fields inherited from CreateAccountFragment, and setActivityCreated
 * prefills and locks the email and date of birth from a stored preference. setActivityCreated
 * reads fields that setViewCreated assigns, so it has to run after it. Clicks go through onClick;
 * the create button starts validation, and isFormValid and validatePassword set the inline error
 * labels. A profile service reply arrives in onSuccessProfileService or errorHandler; a usable
 * success stores the profile, marks the user logged in and navigates to the manage-account screen.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.AbstractBaseActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.StaticContentActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.CommonListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontEditText;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontTextView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.SpannableTextUtils;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Fragment is for insider create new account.
 */

public class InsiderCreateAccountFragment extends CreateAccountFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener {

    /**
     * Link that closes the host activity through the onClick switch.
     */
    private CustomSelectableFontTextView linkHome;

    /**
     * Second password entry, compared with mPasswordField in validatePassword.
     */
    protected CustomSelectableFontEditText mConfirmPasswordField;

    /**
     * Label under the confirmation field, shown when the confirmation is empty and the password is
     * either empty or valid.
     */
    protected TextView mConfPasswordError;


    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Passes false for attachToRoot, so the container only supplies layout parameters and the
        // fragment framework adds the view.
        return inflater.inflate(R.layout.fragment_insider_create_account, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setViewCreated(final View view) {

        mZipCodeField = view.findViewById(R.id.create_account_zip_code);
        mZipCodeField.addTextChangedListener(zipCodeWatcher);

        mZipCodeError = view.findViewById(R.id.create_account_zip_code_error);
        mLocationAddressLayout = view.findViewById(R.id.create_account_location_layout);
        mDateText = view.findViewById(R.id.create_account_date);

        mDateTextLayout = view.findViewById(R.id.create_account_date_layout);
        // Opens the date picker through onClick, but setActivityCreated later disables this
        // layout, so taps stop reaching the listener.
        mDateTextLayout.setOnClickListener(this);

        mDateTextError = view.findViewById(R.id.create_account_dob_error);

        mEmailField = view.findViewById(R.id.create_account_email);
        mEmailError = view.findViewById(R.id.create_account_email_error);
        mPhoneError = view.findViewById(R.id.create_account_phone_error);
        mPhoneField = view.findViewById(R.id.create_account_phone);
        mFirstNameField = view.findViewById(R.id.create_account_first_name);
        mFirstNameError = view.findViewById(R.id.create_account_first_name_error);
        mLastNameField = view.findViewById(R.id.create_account_last_name);
        mLastNameError = view.findViewById(R.id.create_account_last_name_error);
        mPasswordError = view.findViewById(R.id.create_account_password_error);
        mConfPasswordError = view.findViewById(R.id.create_account_conf_password_error);
        mPasswordField = view.findViewById(R.id.create_account_password);
        mConfirmPasswordField = view.findViewById(R.id.create_account_confirm_password);
        mFooterNotice = view.findViewById(R.id.insider_footer_notice);
        mChangeLocationButton = view.findViewById(R.id.create_account_change_location);
        // The location buttons and the create button all share this fragment's onClick switch,
        // keyed by view id.
        mChangeLocationButton.setOnClickListener(this);

        mRestaurantStateButton = view.findViewById(R.id.create_account_restaurant_state);
        mRestaurantStateButton.setOnClickListener(this);

        mRestaurantLocationButton = view.findViewById(R.id.create_account_restaurant_location);
        mRestaurantLocationButton.setOnClickListener(this);

        mPreferredLocationName = view.findViewById(R.id.create_account_location_name);
        mPreferredLocationAddress1 = view.findViewById(R.id.create_account_address_line_one);
        mPreferredLocationAddress2 = view.findViewById(R.id.create_account_address_line_two);
        mPreferredLocationDetails = view.findViewById(R.id.create_account_details);
        mCreateAccountButton = view.findViewById(R.id.create_account_insider);
        mCreateAccountButton.setOnClickListener(this);

        linkHome = view.findViewById(R.id.insider_confirm_go_to_home);
        linkHome.setOnClickListener(this);

        mScrollView = view.findViewById(R.id.scrollView_create_acc);

        // The popup is built per view binding and anchored to the phone type row below, so it
        // opens under that row.
        phoneTypeList = new ListPopupWindow(getActivity());

        phoneTypeTextView = view.findViewById(R.id.phone_type_list_item);
        final LinearLayout phoneTypeLayout = view.findViewById(R.id.phone_type_layout);

        // Create a list of Phone Type
        final List<String> phoneTypes = new ArrayList<>(Arrays.asList(new String[]{"Home", "Mobile", "Business", "Other"}));

        // The first entry, "Home", is shown as the phone type until the user picks another.
        final String defaultPhoneType = phoneTypes.get(0);

        final CommonListAdapter phoneTypeAdapter = new CommonListAdapter(getActivity());
        phoneTypeAdapter.appendData(phoneTypes, true);

        phoneTypeTextView.setText(defaultPhoneType);

        phoneTypeList.setAdapter(phoneTypeAdapter);
        phoneTypeList.setAnchorView(phoneTypeLayout);

        // A pick copies the adapter item's text into the label, closes the popup and clears the
        // open flag.
        phoneTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                phoneTypeTextView.setText(phoneTypeAdapter.getItem(i).toString());
                phoneTypeList.dismiss();
                isListPhoneOpen = false;
            }
        });

        // isListPhoneOpen decides the tap's effect: when clear, the tap sets it and shows the
        // list; when set, the tap only clears it, so the next tap shows the list again.
        phoneTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isListPhoneOpen) {
                    isListPhoneOpen = true;
                    phoneTypeList.show();
                } else {
                    isListPhoneOpen = false;
                }
            }
        });
    }

    /**
     * to create activity.
     */
    @Override
    protected void setActivityCreated() {
        // Turns off the home-as-up arrow; the same action bar setting is set again further down.
        final FragmentActivity activity = getActivity();
        if (activity instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) activity)
                    .getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        
        // LinkMovementMethod is needed for the clickable spans in the footer to receive taps;
        // those spans call back into OnSpannableTextClick on this fragment.
        mFooterNotice.setMovementMethod(LinkMovementMethod.getInstance());
        // Loads the font from assets by the file name held in a string resource, then applies it
        // to the clickable parts of the footer text.
        final Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                getResources().getString(R.string.font_lato_std));
        mFooterNotice.setText(SpannableTextUtils.addClickablePart(getActivity(),
                mFooterNotice.getText().toString(), this, R.color.black,
                false, typeface, true, false), TextView.BufferType.SPANNABLE);

        // Parses the stored preference JSON into a map; the "emailId" and "date_of_birth" entries
        // fill the fields, which are then disabled so the user cannot change them here.
        final LinkedHashMap<String, String> emailDob = CommonUtils.convertJsonToClass(
                PreferenceManager.EMAIL_INSIDER.getStringValue(getActivity()), LinkedHashMap.class);
        mEmailField.setText(emailDob.get("emailId"));
        mDateText.setText(emailDob.get("date_of_birth"));
        mEmailField.setEnabled(false);
        mDateTextLayout.setEnabled(false);

        final FragmentActivity activityFragment = getActivity();
        if (activityFragment instanceof AbstractBaseActivity) {
            // shows the back arrow icon in action bar
            ((AbstractBaseActivity) activityFragment)
                    .getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Above KitKat the platform formatter groups phone digits as typed; on older versions a
        // CommonUtils watcher is used instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mPhoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        } else {
            mPhoneField.addTextChangedListener(CommonUtils.textWatcherUnderKitKat(mPhoneField));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.create_account_date_layout:
                showDatePicker();
                break;
            case R.id.create_account_insider:
                validateField();
                // Moves focus to the pressed create button once validation has run.
                view.requestFocus();
                break;
            case R.id.insider_confirm_go_to_home:
                getActivity().finish();
                break;
            case R.id.create_account_change_location:
                // The expand flag is flipped before changeLocation, which reads it to show or hide
                // the location section.
                isChangeLocationExpand = !isChangeLocationExpand;
                changeLocation();
                break;
            case R.id.create_account_restaurant_state:
                openRestaurantStatePicker();
                break;
            case R.id.create_account_restaurant_location:
                openRestaurantLocationPicker();
                break;
            default:
                break;

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSuccessProfileService(final Object responseContent) {
        // Closes the progress dialog before any parsing, so every path below leaves it hidden.
        progressDialog(false);
        try {
            final JSONObject jsonObject = new JSONObject(responseContent.toString());
            // A response body carrying an "error" key counts as a service failure even though it
            // came through the success callback; the progress dialog is dismissed before the
            // body is examined.
            if (!jsonObject.has("error")) {
                checkResponseFromProfileResponse(responseContent);
            } else {
                CommonUtils.setAnalyticsForUsageError("Insider", "Service error", "API_ERROR");
                CommonUtils.showServiceOffDialog(getActivity());
            }
        } catch (final JSONException e) {
            // A body that is not valid JSON is reported as an API error and shown with the same
            // service-off dialog.
            Log.e("ERROR", "a json exception was thrown", e);
            CommonUtils.setAnalyticsForUsageError("Insider", "API error", "API_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * to check response from service.
     */
    private void checkResponseFromProfileResponse(final Object responseObj) {
        try {
            // The response is parsed into a model and serialized again, and the profile is stored
            // only when CommonUtils accepts it; the login flag is set in either case.
            final UserProfileModel prfModel =
                    CommonUtils.convertJsonToClass(responseObj.toString(), UserProfileModel.class);
            final String profileModelJson = CommonUtils.convertClassToJson(prfModel);

            if (CommonUtils.isProfileResponseValid(prfModel)) {
                PreferenceManager.USER_PROFILE.setStringValue(getActivity(), profileModelJson);
            }
            PreferenceManager.LOGIN.setBooleanValue(getActivity(), true);

            // Returns RESULT_OK to whichever activity launched this one, then asks for navigation
            // to the insider manage-account screen with no extra data.
            getActivity().setResult(Activity.RESULT_OK);
            sendNavigationData(FragmentNavigation.INSIDER_MANAGE_ACCOUNT, null);

        } catch (final JsonSyntaxException e) {
            Log.e("ERROR", "a json syntax exception was thrown", e);
            CommonUtils.setAnalyticsForUsageError("Insider", "API error", "API_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void OnSpannableTextClick(final String spannableText) {
        // Only text equal to "Legal Notices", ignoring case, sends content type 2 and logs
        // legal-notice analytics; any other clicked span sends type 0.
        final Intent linkStaticInfo = new Intent(getActivity(), StaticContentActivity.class);
        if ("Legal Notices".equalsIgnoreCase(spannableText)) {
            CommonUtils.setAnalyticsForLegalNotices("Insider");
            linkStaticInfo.putExtra("staticContentType", 2);
        } else {
            linkStaticInfo.putExtra("staticContentType", 0);
        }
        startActivity(linkStaticInfo);
    }

    /**
     * to handle error response from service.
     */
    @Override
    protected void errorHandler(final String errorResponseFromService) {
        // Closes the progress dialog first; if the body yields no ErrorModel or no error object,
        // nothing else happens.
        progressDialog(false);
        try {
            final ErrorModel errorModel = CommonUtils.convertJsonToClass(errorResponseFromService, ErrorModel.class);
            if (errorModel != null && errorModel.getError() != null) {
                // A null or empty code becomes "", which matches no known code and ends in the
                // service dialog.
                final String errorCode = !CommonUtils.isEmptyTextOrNull(errorModel.getError().getCode()) ?
                        errorModel.getError().getCode() : "";
                // The match ignores case, so "USERALREADYEXISTS" also shows the inline
                // email-already-registered message instead of the dialog.
                if ("userAlreadyExists".equalsIgnoreCase(errorCode)) {
                    mEmailError.setVisibility(View.VISIBLE);
                    mEmailError.setText(R.string.reg_error_email_registered);
                } else {
                    CommonUtils.setAnalyticsForUsageError("Insider", "Service error", "SERVER_ERROR");
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            }
        } catch (final JsonSyntaxException e) {
            Log.e("ERROR", "a json syntax exception was thrown", e);
            CommonUtils.setAnalyticsForUsageError("Insider", "Service error", "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * to check validation for all mandatory fields.
     *
     * @return boolean boolean
     */
    @Override
    protected boolean isFormValid() {
        // Name, email, zip and password inputs are trimmed; the date and phone texts are passed to
        // their validators as typed.
        final String inputTxtFirstName = mFirstNameField.getText().toString().trim();
        final String inputTxtLastName = mLastNameField.getText().toString().trim();
        final String inputTxtEmail = mEmailField.getText().toString().trim();
        final String inputTxtZipCode = mZipCodeField.getText().toString().trim();
        final String inputTxtPassword = mPasswordField.getText().toString().trim();
        final String inputTxtConfPassword = mConfirmPasswordField.getText().toString().trim();

        // Every validator runs and stores its flag before any are combined, so one tap refreshes
        // all error labels instead of stopping at the first failure.
        isDoBValid = validateDoB(mDateText.getText().toString());
        isFNValid = validateName(inputTxtFirstName, mFirstNameError);
        isLNValid = validateName(inputTxtLastName, mLastNameError);
        isEmailValid = validateEmail(inputTxtEmail);
        isZipcodeValid = validateZipCode(inputTxtZipCode);
        isPasswordValid = validatePassword(inputTxtPassword, inputTxtConfPassword);
        isPhoneNumberValid = validatePhoneNumber(mPhoneField.getText().toString());

        // The two groups only split the seven flags; the result is true only when all seven are
        // true.
        final boolean isPersonalInfoValid = isFNValid && isEmailValid && isZipcodeValid;
        final boolean isLoginInfoValid = isPasswordValid && isLNValid && isDoBValid;
        return isPersonalInfoValid && isLoginInfoValid && isPhoneNumberValid;
    }

    /**
     * to check password either valid or invalid.
     *
     * @param inputTxtPassword     password entered by insider
     * @param inputTxtConfPassword confirm password entered by insider
     * @return true if both matches otherwise false.
     */
    private boolean validatePassword(final String inputTxtPassword, final String inputTxtConfPassword) {
        // The format check runs before the empty check, so it also receives an empty password.
        final Boolean isPasswordFormatValid = isValidPassword(inputTxtPassword, mPasswordPattern);

        // Order of checks: empty password, bad format, match, empty confirmation, mismatch. For an
        // empty password the confirmation label is shown only if the confirmation is empty too.
        if (inputTxtPassword == null || "".equalsIgnoreCase(inputTxtPassword)) {
            //Password text field is empty
            if ("".equalsIgnoreCase(inputTxtConfPassword)) {
                mConfPasswordError.setText(R.string.reg_error_conf_pass_empty);
                msgAccessibilityConfirmPass = getResources().getString(R.string.reg_error_conf_pass_empty);
                mConfPasswordError.setVisibility(View.VISIBLE);
            } else {
                mConfPasswordError.setVisibility(View.GONE);
            }
            mPasswordError.setText(R.string.login_error_pwdd_empty);
            msgAccessibilityPass = getResources().getString(R.string.login_error_pwdd_empty);
            mPasswordError.setVisibility(View.VISIBLE);
            setErrorAnalyticsMsg("appValidation empty password");
            return false;
        } else if (!isPasswordFormatValid) {
            //Password text field isn't contained the correct pattern format
            mPasswordError.setVisibility(View.VISIBLE);
            mPasswordError.setText(R.string.reg_error_password_invalid);
            msgAccessibilityPass = getResources().getString(R.string.reg_error_password_invalid);
            setErrorAnalyticsMsg("appValidation invalid password");
            return false;
        } else if (inputTxtConfPassword != null && inputTxtConfPassword.equals(inputTxtPassword)) {
            // Normal match
            mPasswordError.setVisibility(View.GONE);
            mConfPasswordError.setVisibility(View.GONE);
            return true;
        } else if (inputTxtConfPassword == null || "".equalsIgnoreCase(inputTxtConfPassword)) {
            //Password text field contained correct pattern formater, but the inputTxt confirm password text field is empty
            mConfPasswordError.setText(R.string.reg_error_conf_pass_empty);
            msgAccessibilityConfirmPass = getResources().getString(R.string.reg_error_conf_pass_empty);
            mConfPasswordError.setVisibility(View.VISIBLE);
            setErrorAnalyticsMsg("appValidation empty password");
            return false;
        } else {
            ///Password text field contained correct pattern formater, but the inputTxt confirm password text field doesn't match
            mConfPasswordError.setVisibility(View.GONE);
            mPasswordError.setVisibility(View.VISIBLE);
            mPasswordError.setText(R.string.reg_error_password_not_match);
            msgAccessibilityConfirmPass = getResources().getString(R.string.edit_text_password_not_match);
            setErrorAnalyticsMsg("appValidation password not match");
            return false;
        }
    }

    /**
     * to get resource for activity Icon.
     *
     * @return int resource
     */
    @Override
    protected int getActivityIconRes() {
        // Returns 0 here rather than an icon resource id.
        return 0;
    }

    /**
     * to get title for activity.
     *
     * @return string title
     */
    @Override
    protected String getActivityTitle() {
        // No string title is given; the title comes from getActivityTitleRes.
        return null;
    }

    /**
     * to get resource for activity title.
     *
     * @return int resource
     */
    @Override
    protected int getActivityTitleRes() {
        // String resource used for the insider create-account header.
        return R.string.insider_create_account_header_title;
    }

    /**
     * to decide activity title id to be used or not.
     *
     * @return boolean true or false
     */
    @Override
    protected boolean shouldActivityHandleTitle() {
        // Returns false for whether the activity handles the title itself.
        return false;
    }

    /**
     * to decide activity title needs to be center or not.
     *
     * @return boolean boolean
     */
    @Override
    protected boolean shouldTitleCenter() {
        // Returns true so the title is centered.
        return true;
    }
}

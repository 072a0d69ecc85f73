/*
 * Drives the sign-up form from field entry to a logged-in user. Typing a five-digit zip geocodes
 * it, searches for restaurants near the returned coordinates and shows the first one as the
 * preferred location; the state and location pickers then choose among the same search results.
 * Pressing the create button runs every field check and builds the request from the fields, the
 * geocoded city and state, and the preferred restaurant. It then chains signUp, onSignUpResponse,
 * getUserProfile and onSuccessProfileService. One progress dialog spans each asynchronous chain,
 * and errorHandler is the shared failure path for both the sign-up and profile calls.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.AccountService;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.model.Restaurants;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontEditText;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.AddressUserRegister;
import com.dorvavio.droid.talrino.ui.model.CreateAccount;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.NameUserModel;
import com.dorvavio.droid.talrino.ui.model.PhoneNumberModel;
import com.dorvavio.droid.talrino.ui.model.Restaurant;
import com.dorvavio.droid.talrino.ui.model.UserInfoRegister;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create-account page of the authentication pager. The zip code picks the nearest restaurant as
 * the preferred one (it can be changed by state and location), the form signs up through
 * AccountService.signUp, then loads the new profile and opens the confirmation screen.
 * InsiderCreateAccountFragment reuses the form with its own layout and result handling.
 */
public class CreateAccountFragment extends CustomFragment implements View.OnClickListener,
        AuthenticationFragment.PrepopulatedFBListener {

    /**
     * Page name reported with usage-error analytics from the failure paths.
     */
    private static final String ANALYTICS_PAGE = "Create Account";
    /**
     * Error code that, compared ignoring case, shows the already-registered message under the
     * e-mail field instead of a dialog.
     */
    private static final String USER_ALREADY_EXISTS = "userAlreadyExists";
    /**
     * Text the date field holds before a date is picked; validateDoB rejects it, ignoring case.
     */
    private static final String DATE_PLACEHOLDER = "MM/DD/YYYY";
    /**
     * Allows letters of any script plus space, period, apostrophe and hyphen, with at least one
     * character; for example, "Mary-Jo O'Neil" passes and "J0hn" fails on the digit.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[\\p{L} .'-]+$");
    /**
     * Exactly five ASCII digits; used both to start the restaurant lookup while typing and to
     * validate on submit.
     */
    private static final Pattern ZIP_CODE_PATTERN = Pattern.compile("^\\d{5}$");
    /**
     * Number of digits a non-empty phone must have once every non-digit is stripped.
     */
    private static final int PHONE_DIGITS = 10;
    /**
     * Years subtracted from today to get the latest birth date the picker allows.
     */
    private static final int MINIMUM_AGE = 13;
    /**
     * Only the first page of this many restaurants is requested, so the pickers can offer at most
     * this many locations.
     */
    private static final int RESTAURANT_PAGE_SIZE = 20;

    /**
     * 8 to 30 characters with a digit, a lower-case and an upper-case letter and no whitespace.
     */
    protected static final Pattern mPasswordPattern = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?!.*\\s).{8,30}$");

    protected CustomSelectableFontEditText mFirstNameField;
    protected CustomSelectableFontEditText mLastNameField;
    protected CustomSelectableFontEditText mEmailField;
    protected CustomSelectableFontEditText mPhoneField;
    protected CustomSelectableFontEditText mZipCodeField;
    protected CustomSelectableFontEditText mPasswordField;
    protected TextView mFirstNameError;
    protected TextView mLastNameError;
    protected TextView mEmailError;
    protected TextView mPhoneError;
    protected TextView mZipCodeError;
    protected TextView mPasswordError;
    protected TextView mDateText;
    protected TextView mDateTextError;
    protected LinearLayout mDateTextLayout;
    protected LinearLayout mLocationAddressLayout;
    protected TextView mChangeLocationButton;
    protected TextView mRestaurantStateButton;
    protected TextView mRestaurantLocationButton;
    protected TextView mPreferredLocationName;
    protected TextView mPreferredLocationAddress1;
    protected TextView mPreferredLocationAddress2;
    protected TextView mPreferredLocationDetails;
    protected TextView mFooterNotice;
    protected Button mCreateAccountButton;
    protected ScrollView mScrollView;
    protected ListPopupWindow phoneTypeList;
    protected TextView phoneTypeTextView;

    /**
     * Whether the state and location picker buttons are visible; the change-location button
     * toggles it and changeLocation applies it.
     */
    protected boolean isListPhoneOpen = false;
    protected boolean isChangeLocationExpand = false;
    /**
     * Overwritten on every isFormValid run; the zip watcher also sets isZipcodeValid to false when
     * the text stops being five digits.
     */
    protected boolean isDoBValid;
    protected boolean isFNValid;
    protected boolean isLNValid;
    protected boolean isEmailValid;
    protected boolean isZipcodeValid;
    protected boolean isPasswordValid;
    protected boolean isPhoneNumberValid;
    /**
     * Spoken error for the password field; validateField clears both messages before validating,
     * so an earlier attempt's message is not announced again.
     */
    protected String msgAccessibilityPass;
    protected String msgAccessibilityConfirmPass;

    /**
     * Holds the last picked birth date, so reopening the picker starts from it; it starts at the
     * current date.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    /**
     * Comma-separated validation failures of the current submit, reset at the start of
     * validateField.
     */
    private String errorAnalyticsMsg = "";
    /**
     * Replaced by each restaurant search; the state and location pickers read only this list.
     */
    private List<Restaurant> mNearbyRestaurants = new ArrayList<>();
    /**
     * Restaurant shown in the location card and sent as the preferred restaurant id; null before
     * any lookup, after an empty search, or once the zip text stops being five digits.
     */
    private Restaurant mPreferredRestaurant;
    /**
     * State chosen in the state picker; null means the location picker lists every nearby
     * restaurant, and each new search sets it back to null.
     */
    private String mSelectedState;
    /**
     * City and state from the last geocoding result, sent in the sign-up address; both are set to
     * null before each parse.
     */
    private String mCity;
    private String mState;
    /**
     * Bundle from setPrepopulatedFBData, used by prepopulate when it is given no other bundle.
     */
    private Bundle mPrepopulatedData;

    /**
     * Starts a nearest-restaurant lookup once five digits are typed.
     */
    protected final TextWatcher zipCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Every edit that leaves five digits starts a new lookup, so retyping the same zip
            // searches again.
            if (ZIP_CODE_PATTERN.matcher(s).matches()) {
                // The progress dialog is shown at once, and the geocoding call is posted 200 ms
                // later on this thread's Handler. The dialog stays up until the restaurant search
                // finishes or a failure path hides it.
                progressDialog(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        geoCoder(s.toString());
                    }
                }, 200);
            } else {
                // Any other text drops the previous lookup: the preferred restaurant is cleared
                // and its card hidden.
                isZipcodeValid = false;
                mPreferredRestaurant = null;
                mLocationAddressLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound before anything else, because the next lines and changeLocation use
        // them. The location card and the pickers start hidden because no restaurant is known yet.
        super.onViewCreated(view, savedInstanceState);
        setViewCreated(view);
        mLocationAddressLayout.setVisibility(View.GONE);
        changeLocation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the views exist, so prepopulate can fill them and the phone formatter can be
        // attached.
        setActivityCreated();
    }

    /**
     * Registers this page for the Facebook data the authentication screen receives.
     */
    public void setParentFragment(AuthenticationFragment parentFragment) {
        // A null parent is ignored, so this page then gets no prepopulated data from it.
        if (parentFragment != null) {
            parentFragment.setmFBListener(this);
        }
    }

    /**
     * Looks up the form's views.
     */
    protected void setViewCreated(final View view) {
        mFirstNameField = view.findViewById(R.id.create_account_first_name);
        mFirstNameError = view.findViewById(R.id.create_account_first_name_error);
        mLastNameField = view.findViewById(R.id.create_account_last_name);
        mLastNameError = view.findViewById(R.id.create_account_last_name_error);
        mEmailField = view.findViewById(R.id.create_account_email);
        mEmailError = view.findViewById(R.id.create_account_email_error);
        mPhoneField = view.findViewById(R.id.create_account_phone);
        mPhoneError = view.findViewById(R.id.create_account_phone_error);
        mPasswordField = view.findViewById(R.id.create_account_password);
        mPasswordError = view.findViewById(R.id.create_account_password_error);
        mDateText = view.findViewById(R.id.create_account_date);
        mDateTextError = view.findViewById(R.id.create_account_dob_error);
        mDateTextLayout = view.findViewById(R.id.create_account_date_layout);
        mDateTextLayout.setOnClickListener(this);
        mZipCodeField = view.findViewById(R.id.create_account_zip_code);
        mZipCodeField.addTextChangedListener(zipCodeWatcher);
        mZipCodeError = view.findViewById(R.id.create_account_zip_code_error);
        mLocationAddressLayout = view.findViewById(R.id.create_account_location_layout);
        mPreferredLocationName = view.findViewById(R.id.create_account_location_name);
        mPreferredLocationAddress1 = view.findViewById(R.id.create_account_address_line_one);
        mPreferredLocationAddress2 = view.findViewById(R.id.create_account_address_line_two);
        mPreferredLocationDetails = view.findViewById(R.id.create_account_details);
        mChangeLocationButton = view.findViewById(R.id.create_account_change_location);
        mChangeLocationButton.setOnClickListener(this);
        mRestaurantStateButton = view.findViewById(R.id.create_account_restaurant_state);
        mRestaurantStateButton.setOnClickListener(this);
        mRestaurantLocationButton = view.findViewById(R.id.create_account_restaurant_location);
        mRestaurantLocationButton.setOnClickListener(this);
        mCreateAccountButton = view.findViewById(R.id.create_account_button);
        mCreateAccountButton.setOnClickListener(this);
        mScrollView = view.findViewById(R.id.scrollView_create_acc);
    }

    /**
     * Fills the form from the arguments (e-mail, names, birthday) and formats the phone field.
     */
    protected void setActivityCreated() {
        prepopulate(getArguments());
        // Above KitKat the platform formatter is used. Validation and the request strip every
        // non-digit, so the formatting characters it inserts do not count toward the ten digits.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mPhoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        } else {
            mPhoneField.addTextChangedListener(CommonUtils.textWatcherUnderKitKat(mPhoneField));
        }
    }

    @Override
    public void setPrepopulatedFBData(final Bundle fbData) {
        // The bundle is stored first, so data that arrives before the views exist can still be
        // applied later by prepopulate; once the e-mail field is bound, it is applied right away.
        mPrepopulatedData = fbData;
        if (mEmailField != null) {
            prepopulate(fbData);
        }
    }

    private void prepopulate(Bundle data) {
        // Falls back to the stored bundle only when the given one is null, for example when the
        // fragment has no arguments; non-null arguments take precedence over stored data.
        Bundle values = data != null ? data : mPrepopulatedData;
        if (values == null) {
            return;
        }
        // Each key is read from the bundle; an absent or empty value leaves its field unchanged.
        setIfPresent(mEmailField, values.getString("email"));
        setIfPresent(mFirstNameField, values.getString("first_name"));
        setIfPresent(mLastNameField, values.getString("last_name"));
        setIfPresent(mDateText, values.getString("birthday"));
    }

    private void setIfPresent(TextView view, String value) {
        // Empty values are skipped, so text the user already typed is not blanked.
        if (view != null && !CommonUtils.isEmptyTextOrNull(value)) {
            view.setText(value);
        }
    }

    @Override
    public void onClick(final View view) {
        // Dispatches clicks from the views registered in setViewCreated.
        switch (view.getId()) {
            case R.id.create_account_date_layout:
                showDatePicker();
                break;
            case R.id.create_account_button:
                validateField();
                view.requestFocus();
                break;
            case R.id.create_account_change_location:
                // The flag is toggled before it is applied, so each press switches the pickers
                // between shown and hidden.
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
     * Validates the form and, when it passes, signs up.
     */
    protected void validateField() {
        // Reset before isFormValid so the analytics text and the spoken message describe only this
        // submit.
        errorAnalyticsMsg = "";
        msgAccessibilityPass = null;
        msgAccessibilityConfirmPass = null;
        // On success, the keyboard is hidden and the request is sent only when a network is
        // available. The progress dialog shown here stays up through signUp and the profile load.
        if (isFormValid()) {
            CommonUtils.hideSoftKeyboard(getActivity());
            if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
                progressDialog(true);
                signUp();
            } else {
                showOfflineModeDialog();
            }
        } else {
            // On failure, the joined analytics text is reported as a failed result and the form
            // scrolls to the top. The password message, or else the confirm-password message, is
            // then announced for accessibility.
            setAnalyticsForResult(false, errorAnalyticsMsg);
            if (mScrollView != null) {
                mScrollView.smoothScrollTo(0, 0);
            }
            String accessibilityMsg = msgAccessibilityPass != null ? msgAccessibilityPass : msgAccessibilityConfirmPass;
            if (accessibilityMsg != null && getView() != null) {
                CommonUtils.sendAccessibilityEvent(getView(), accessibilityMsg);
            }
        }
    }

    /**
     * Runs every field check so all errors show at once.
     */
    protected boolean isFormValid() {
        // Each field is checked even after an earlier one fails, and analytics messages are added
        // in this order: date of birth, first and last name, e-mail, zip code, phone, password.
        // For example, an empty birth date and a bad e-mail give "appValidation empty date of
        // birth,appValidation invalid email".
        isDoBValid = validateDoB(mDateText.getText().toString());
        isFNValid = validateName(mFirstNameField.getText().toString().trim(), mFirstNameError);
        isLNValid = validateName(mLastNameField.getText().toString().trim(), mLastNameError);
        isEmailValid = validateEmail(mEmailField.getText().toString().trim());
        isZipcodeValid = validateZipCode(mZipCodeField.getText().toString().trim());
        isPhoneNumberValid = validatePhoneNumber(mPhoneField.getText().toString());
        // The password is trimmed here and in getCreateAccountModel, so surrounding spaces are
        // neither validated nor sent.
        final String password = mPasswordField.getText().toString().trim();
        // The password checks are written inline because they also record the spoken message. For
        // example, "Passw0rd" passes, while "password1" fails for lacking an upper-case letter.
        if (CommonUtils.isEmptyTextOrNull(password)) {
            showError(mPasswordError, R.string.login_error_pwdd_empty);
            msgAccessibilityPass = getString(R.string.login_error_pwdd_empty);
            setErrorAnalyticsMsg("appValidation empty password");
            isPasswordValid = false;
        } else if (!isValidPassword(password, mPasswordPattern)) {
            showError(mPasswordError, R.string.reg_error_password_invalid);
            msgAccessibilityPass = getString(R.string.reg_error_password_invalid);
            setErrorAnalyticsMsg("appValidation invalid password");
            isPasswordValid = false;
        } else {
            mPasswordError.setVisibility(View.GONE);
            isPasswordValid = true;
        }
        // The form passes only when all seven stored results are true.
        return isDoBValid && isFNValid && isLNValid && isEmailValid && isZipcodeValid && isPasswordValid
                && isPhoneNumberValid;
    }

    protected boolean validateName(final String name, final TextView errorView) {
        // Both name fields use the field name "name", so two name failures add the same analytics
        // text twice.
        return validateField(name, NAME_PATTERN, errorView, R.string.reg_error_name_empty, R.string.reg_error_name_invalid, "name");
    }

    protected boolean validateEmail(final String email) {
        // Uses the platform's e-mail address pattern on the value the caller trimmed.
        return validateField(email, Patterns.EMAIL_ADDRESS, mEmailError, R.string.reg_error_email_empty, R.string.reg_error_email_invalid, "email");
    }

    /**
     * The zip code must have five digits; the restaurant found for it, if any, becomes the preferred one.
     */
    protected boolean validateZipCode(final String zipCode) {
        // Only the five-digit format is checked here; the restaurant lookup happens in
        // zipCodeWatcher.
        return validateField(zipCode, ZIP_CODE_PATTERN, mZipCodeError, R.string.reg_error_zipcode_empty, R.string.zip_code_error_message, "zipcode");
    }

    /**
     * A required field that must match the pattern: shows the empty or invalid message under it
     * (noted for analytics as "appValidation empty|invalid " + fieldName), else hides the error.
     */
    private boolean validateField(final String value, final Pattern pattern, final TextView errorView,
                                  final int emptyMessage, final int invalidMessage, final String fieldName) {
        // Emptiness is tested before the pattern, so a blank field gets the empty message and
        // analytics text rather than the invalid one.
        if (CommonUtils.isEmptyTextOrNull(value)) {
            showError(errorView, emptyMessage);
            setErrorAnalyticsMsg("appValidation empty " + fieldName);
            return false;
        }
        if (!pattern.matcher(value).matches()) {
            showError(errorView, invalidMessage);
            setErrorAnalyticsMsg("appValidation invalid " + fieldName);
            return false;
        }
        // A passing field hides any error left from an earlier submit.
        errorView.setVisibility(View.GONE);
        return true;
    }

    /**
     * The phone is optional; when given it must have ten digits.
     */
    protected boolean validatePhoneNumber(final String phone) {
        // Every non-digit is removed, so "(555) 123-4567" counts as 10 digits and passes, and
        // "555-1234" has 7 and fails. An empty or all-punctuation entry passes as no phone.
        final String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        if (!digits.isEmpty() && digits.length() != PHONE_DIGITS) {
            showError(mPhoneError, R.string.reg_error_phone_invalid);
            setErrorAnalyticsMsg("appValidation invalid phone");
            return false;
        }
        mPhoneError.setVisibility(View.GONE);
        return true;
    }

    /**
     * Any picked date passes; the placeholder or an empty text does not.
     */
    protected boolean validateDoB(final String dob) {
        // Only emptiness and the placeholder are checked here; the age limit is applied only by
        // the picker's maximum date.
        if (CommonUtils.isEmptyTextOrNull(dob) || DATE_PLACEHOLDER.equalsIgnoreCase(dob)) {
            mDateTextError.setVisibility(View.VISIBLE);
            setErrorAnalyticsMsg("appValidation empty date of birth");
            return false;
        }
        mDateTextError.setVisibility(View.GONE);
        return true;
    }

    protected boolean isValidPassword(final String password, final Pattern pattern) {
        // A null password fails instead of throwing.
        return password != null && pattern.matcher(password).matches();
    }

    private void showError(TextView errorView, int messageRes) {
        errorView.setText(messageRes);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Collects the validation failures for the result analytics, comma separated.
     */
    protected void setErrorAnalyticsMsg(final String msg) {
        // The first message is stored alone and later ones are joined with a comma; for example,
        // "a" then "b" gives "a,b".
        if ("".equalsIgnoreCase(errorAnalyticsMsg)) {
            errorAnalyticsMsg = msg;
        } else {
            errorAnalyticsMsg = errorAnalyticsMsg + "," + msg;
        }
    }

    private void setAnalyticsForResult(boolean isSuccess, String failCause) {
        // Every result event carries tcg.createAcct.Result; the fail cause is added only for
        // failures.
        HashMap<String, Object> map = new HashMap<>();
        map.put("tcg.createAcct.Result", isSuccess ? "Success" : "Fail");
        if (!isSuccess) {
            map.put("tcg.createAcct.FailCause", failCause);
        }
        TalrinoAnalyticUtils.setActionAnalyticWithParam("User Create Account Result", map);
    }

    /**
     * Date of birth picker; the latest date allowed is 13 years ago. Writes MM/dd/yyyy.
     */
    protected void showDatePicker() {
        // Calendar and DatePicker both count months from 0, so the picked values go straight into
        // mCalendar and are then formatted as MM/dd/yyyy.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mCalendar.set(year, month, dayOfMonth);
                mDateText.setText(new SimpleDateFormatterUS("MM/dd/yyyy").format(mCalendar.getTime()));
                mDateTextError.setVisibility(View.GONE);
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        // The latest day that can be picked is today's date 13 years back, so no later birth date
        // can be chosen.
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.YEAR, -MINIMUM_AGE);
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Shows the state and location pickers while the change-location section is expanded.
     */
    protected void changeLocation() {
        // onViewCreated calls this while the flag is still false, so the pickers start hidden.
        int visibility = isChangeLocationExpand ? View.VISIBLE : View.GONE;
        mRestaurantStateButton.setVisibility(visibility);
        mRestaurantLocationButton.setVisibility(visibility);
    }

    /**
     * Picks a state among the restaurants found near the zip code.
     */
    protected void openRestaurantStatePicker() {
        // States are collected in the order the restaurants were returned, without repeats
        // (compared case-sensitively), skipping restaurants with no address or state.
        final List<String> states = new ArrayList<>();
        for (Restaurant restaurant : mNearbyRestaurants) {
            String state = restaurant.getAddress() != null ? restaurant.getAddress().getState() : null;
            if (!CommonUtils.isEmptyTextOrNull(state) && !states.contains(state)) {
                states.add(state);
            }
        }
        // With no nearby restaurants there are no states to offer, for example before any zip
        // lookup has succeeded.
        if (states.isEmpty()) {
            showAlertDialog(getString(R.string.create_account_no_location));
            return;
        }
        showPicker(mRestaurantStateButton, states, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a state resets the location button's text, but the current preferred
                // restaurant stays until a location is picked.
                mSelectedState = states.get(position);
                mRestaurantStateButton.setText(mSelectedState);
                mRestaurantLocationButton.setText(R.string.create_account_select_location);
            }
        });
    }

    /**
     * Picks the preferred restaurant among those of the chosen state (all nearby ones when no
     * state is chosen).
     */
    protected void openRestaurantLocationPicker() {
        // restaurants and names are filled together, so a position picked in the name list maps to
        // the restaurant at the same index.
        final List<Restaurant> restaurants = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        for (Restaurant restaurant : mNearbyRestaurants) {
            String state = restaurant.getAddress() != null ? restaurant.getAddress().getState() : null;
            // States are compared ignoring case. Once a state is chosen, restaurants with no
            // address are left out, because equalsIgnoreCase(null) is false.
            if (mSelectedState == null || mSelectedState.equalsIgnoreCase(state)) {
                restaurants.add(restaurant);
                names.add(restaurant.getName());
            }
        }
        if (restaurants.isEmpty()) {
            showAlertDialog(getString(R.string.create_account_no_location));
            return;
        }
        showPicker(mRestaurantLocationButton, names, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mRestaurantLocationButton.setText(names.get(position));
                setPreferredRestaurant(restaurants.get(position));
            }
        });
    }

    /**
     * Builds a modal list popup under the anchor; the wrapper runs the caller's listener and then
     * dismisses the popup, so one pick closes it.
     */
    private void showPicker(View anchor, List<String> items, final AdapterView.OnItemClickListener listener) {
        final ListPopupWindow popup = new ListPopupWindow(getActivity());
        popup.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items));
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position, id);
                popup.dismiss();
            }
        });
        popup.show();
    }

    private void setPreferredRestaurant(Restaurant restaurant) {
        mPreferredRestaurant = restaurant;
        // Null clears the preferred restaurant and hides its card.
        if (restaurant == null) {
            mLocationAddressLayout.setVisibility(View.GONE);
            return;
        }
        mPreferredLocationName.setText(restaurant.getName());
        // The address lines are written only when the restaurant has an address.
        if (restaurant.getAddress() != null) {
            mPreferredLocationAddress1.setText(restaurant.getAddress().getLineOne());
            mPreferredLocationAddress2.setText(restaurant.getAddress().getCity() + ", "
                    + restaurant.getAddress().getState() + " " + restaurant.getAddress().getZipCode());
        }
        mPreferredLocationDetails.setText(CommonUtils.formatPhoneNumber(restaurant.getPhoneNumber()));
        mLocationAddressLayout.setVisibility(View.VISIBLE);
        // A found restaurant hides any zip error shown by an earlier failed lookup.
        mZipCodeError.setVisibility(View.GONE);
    }

    /**
     * Geocodes the zip code. On success, it reads city and state from the first result and passes
     * that result's coordinates to searchRestaurant; every service or parse failure ends in
     * onLocationFailure.
     */
    private void geoCoder(String zipCode) {
        try {
            LocationService.getInstance().getLocationFromGoogle(getActivity(), zipCode, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        JSONObject response = new JSONObject(result.toString());
                        JSONArray results = response.getJSONArray("results");
                        // No geocoding results means an unknown zip: the dialog is hidden and the
                        // zip error is shown, with no service-error dialog.
                        if (results.length() == 0) {
                            progressDialog(false);
                            showError(mZipCodeError, R.string.zip_code_error_message);
                            return;
                        }
                        // Only the first result is used; its geometry.location lat and lng become
                        // the coordinate strings for the search.
                        JSONObject first = results.getJSONObject(0);
                        readCityAndState(first);
                        JSONObject location = first.getJSONObject("geometry").getJSONObject("location");
                        searchRestaurant(String.valueOf(location.getDouble("lat")),
                                String.valueOf(location.getDouble("lng")));
                    } catch (JSONException e) {
                        Log.e("ERROR", "a json exception was thrown", e);
                        onLocationFailure();
                    }
                }

                @Override
                public void onFailure(String error) {
                    onLocationFailure();
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            onLocationFailure();
        }
    }

    private void readCityAndState(JSONObject geocodeResult) throws JSONException {
        // Cleared first, so a city or state from a previous zip is not sent with the new one.
        mCity = null;
        mState = null;
        if (!geocodeResult.has("address_components")) {
            return;
        }
        JSONArray components = geocodeResult.getJSONArray("address_components");
        for (int i = 0; i < components.length(); i++) {
            JSONObject component = components.getJSONObject(i);
            // The types array is matched through its JSON text. A locality type sets the city from
            // long_name, administrative_area_level_1 sets the state from short_name, and later
            // matches replace earlier ones.
            String types = component.optJSONArray("types") != null ? component.getJSONArray("types").toString() : "";
            if (types.contains("locality")) {
                mCity = component.optString("long_name");
            } else if (types.contains("administrative_area_level_1")) {
                mState = component.optString("short_name");
            }
        }
    }

    private void searchRestaurant(String latitude, String longitude) {
        try {
            // Requests the first page (offset 0) of up to 20 restaurants around the coordinates.
            LocationService.getInstance().searchRestaurantByLatLong(getActivity(), latitude, longitude, 0,
                    RESTAURANT_PAGE_SIZE, new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object result) {
                            // The progress dialog started by the zip watcher ends here.
                            progressDialog(false);
                            Restaurants restaurants = CommonUtils.convertJsonToClass(result.toString(), Restaurants.class);
                            // A null result or a null list becomes an empty list, so the pickers
                            // always read a list.
                            mNearbyRestaurants = restaurants != null && restaurants.getRestaurants() != null
                                    ? restaurants.getRestaurants() : new ArrayList<Restaurant>();
                            // A new search clears the chosen state, so the location picker starts
                            // unfiltered.
                            mSelectedState = null;
                            if (mNearbyRestaurants.isEmpty()) {
                                setPreferredRestaurant(null);
                                showError(mZipCodeError, R.string.zip_code_error_message);
                            } else {
                                // The first restaurant in the response becomes the preferred one
                                // until the user picks another.
                                setPreferredRestaurant(mNearbyRestaurants.get(0));
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            onLocationFailure();
                        }
                    });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            onLocationFailure();
        }
    }

    /**
     * Shared end of every failed location step: it hides the dialog, records a server usage error
     * and shows the service-off dialog.
     */
    private void onLocationFailure() {
        progressDialog(false);
        CommonUtils.setAnalyticsForUsageError(ANALYTICS_PAGE, "Search restaurant service error", "SERVER_ERROR");
        CommonUtils.showServiceOffDialog(getActivity());
    }

    /**
     * Sends the sign-up request built from the form.
     */
    private void signUp() {
        // Called while the progress dialog from validateField is still showing; service failures
        // go to errorHandler, and a thrown BaseException shows the service-off dialog.
        try {
            AccountService.getInstance().signUp(getActivity(), getCreateAccountModel(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object result) {
                    onSignUpResponse(result);
                }

                @Override
                public void onFailure(String error) {
                    errorHandler(error);
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Builds the request from the trimmed fields. The address carries only the names, the zip, the
     * country and the geocoded city and state, which stay null when no geocoding result gave them;
     * the preferred restaurant id is null when none was found.
     */
    private CreateAccount getCreateAccountModel() {
        NameUserModel name = new NameUserModel();
        name.setPrefix("");
        name.setFirstname(mFirstNameField.getText().toString().trim());
        name.setLastname(mLastNameField.getText().toString().trim());
        name.setSuffix("");

        String zipCode = mZipCodeField.getText().toString().trim();
        AddressUserRegister address = new AddressUserRegister();
        address.setFirstName(name.getFirstName());
        address.setLastName(name.getLastName());
        address.setAddress1("");
        address.setAddress2("");
        address.setCity(mCity);
        address.setState(mState);
        address.setZipcode(zipCode);
        address.setCountry("US");

        PhoneNumberModel phone = new PhoneNumberModel();
        // The phone is sent as digits only, matching what validatePhoneNumber counted; an empty
        // field sends an empty string.
        phone.setPhonenumber(mPhoneField.getText().toString().replaceAll("\\D", ""));
        // Without a phone type view, the type defaults to "Home".
        phone.setType(phoneTypeTextView != null ? phoneTypeTextView.getText().toString() : "Home");
        phone.setExtension("");

        UserInfoRegister userInfo = new UserInfoRegister();
        userInfo.setName(name);
        userInfo.setAddress(address);
        userInfo.setEmail(mEmailField.getText().toString().trim());
        userInfo.setDateofbirth(mDateText.getText().toString().trim());
        userInfo.setZipcode(zipCode);
        userInfo.setPreferredRestaurantId(mPreferredRestaurant != null ? mPreferredRestaurant.getId() : null);
        userInfo.setChannel("DARDENMOBILEAPP");
        userInfo.setSignupSource("cg_mapp_signup");
        userInfo.setPhone(phone);
        userInfo.setPassword(mPasswordField.getText().toString().trim());

        CreateAccount createAccount = new CreateAccount();
        createAccount.setUserinfo(userInfo);
        createAccount.setNotificationId("");
        createAccount.setSiteId("The%20Capital%20Grille%20Mobile%20Site");
        return createAccount;
    }

    private void onSignUpResponse(Object result) {
        try {
            JSONObject response = new JSONObject(result.toString());
            // The error key is checked before userId, so a body with both is treated as an error;
            // a body with neither shows the service-off dialog.
            if (response.has("error")) {
                errorHandler(result.toString());
            } else if (response.has("userId")) {
                // the new account is signed in: same login preferences (and session start) as a sign-in
                CommonUtils.setLoginPreferences(getActivity(), response.get("userId").toString(),
                        mEmailField.getText().toString().trim(), "", mPasswordField.getText().toString().trim(), false);
                // Stores the after-login flag and, when one was found, the preferred restaurant id
                // before the profile is loaded.
                PreferenceManager.IS_AFTER_LOGIN.setBooleanValue(getActivity(), true);
                if (mPreferredRestaurant != null) {
                    PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(getActivity(), mPreferredRestaurant.getId());
                }
                // The progress dialog stays up while the profile loads.
                getUserProfile();
            } else {
                progressDialog(false);
                CommonUtils.showServiceOffDialog(getActivity());
            }
        } catch (JSONException e) {
            Log.e("ERROR", "a json exception was thrown", e);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private void getUserProfile() {
        try {
            // A failure here goes through errorHandler, so the result is reported as failed even
            // though the account was created and the login preferences were already stored.
            ProfileService.getInstance().getUserInfo(getActivity(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object result) {
                    onSuccessProfileService(result);
                }

                @Override
                public void onFailure(String error) {
                    errorHandler(error);
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Stores the new user's profile, marks the user logged in and opens the confirmation screen.
     */
    protected void onSuccessProfileService(final Object responseContent) {
        // The dialog is hidden first, so every path below leaves it closed.
        progressDialog(false);
        try {
            UserProfileModel profile = CommonUtils.convertJsonToClass(responseContent.toString(), UserProfileModel.class);
            // The profile is cached only when isProfileResponseValid accepts it, but LOGIN is set
            // either way.
            if (CommonUtils.isProfileResponseValid(profile)) {
                PreferenceManager.USER_PROFILE.setStringValue(getActivity(), CommonUtils.convertClassToJson(profile));
            }
            PreferenceManager.LOGIN.setBooleanValue(getActivity(), true);
            setAnalyticsForResult(true, null);
            // The confirmation screen opens only inside AuthenticationActivity; in any other
            // activity, the user is marked logged in with no navigation.
            if (getActivity() instanceof AuthenticationActivity) {
                ((AuthenticationActivity) getActivity()).openCreateAccountConfirmationFragment();
            }
        } catch (JsonSyntaxException e) {
            // When parsing throws, LOGIN and the success analytics are skipped.
            Log.e("ERROR", "a json syntax exception was thrown", e);
            CommonUtils.setAnalyticsForUsageError(ANALYTICS_PAGE, "API error", "API_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * An already registered e-mail is shown on the form; other errors show their message or the
     * service-off dialog.
     */
    protected void errorHandler(final String errorResponseFromService) {
        progressDialog(false);
        String code = "";
        String message = null;
        // An error body that cannot be parsed leaves code empty and message null, which leads to
        // the service-off branch below.
        try {
            ErrorModel errorModel = CommonUtils.convertJsonToClass(errorResponseFromService, ErrorModel.class);
            if (errorModel != null && errorModel.getError() != null) {
                code = errorModel.getError().getCode() != null ? errorModel.getError().getCode() : "";
                message = errorModel.getError().getMessage();
            }
        } catch (JsonSyntaxException e) {
            Log.e("ERROR", "a json syntax exception was thrown", e);
        }
        // The fail cause is the code and the message joined by a space; for example,
        // "userAlreadyExists " when there is no message.
        setAnalyticsForResult(false, code + " " + (message != null ? message : ""));
        // The duplicate-account code wins over any message. Otherwise a message is shown as an
        // alert, and only when neither applies is a server error recorded.
        if (USER_ALREADY_EXISTS.equalsIgnoreCase(code)) {
            showError(mEmailError, R.string.reg_error_email_registered);
        } else if (!CommonUtils.isEmptyTextOrNull(message)) {
            showAlertDialog(message);
        } else {
            CommonUtils.setAnalyticsForUsageError(ANALYTICS_PAGE, "Service error", "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * The title comes from this string resource, since getActivityTitle returns null; the title is
     * not centered, and icon resource 0 gives no icon.
     */
    @Override
    protected int getActivityTitleRes() {
        return R.string.auth_screen_title;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }
}

/*
 * Builds and submits a request form for a multi-location event from inside the private dining
 * activity. onCreateView wires the fields and, for a logged-in user, prefills name, phone and
 * email from the stored profile. It also installs watchers that keep the location counter at 1 or
 * more and format the phone number as it is typed. A submit tap first normalizes the count, then
 * validateFormData copies the field text into the string fields and fills mapValidate with the
 * keys of failing fields. submitMultiCityEvent sends only when that list is empty, so validation
 * must run first. The service callback shows a confirmation dialog or an error dialog, and cancel,
 * success and failure are each recorded as an analytics event.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.ConfirmationDialog;
import com.talrino.mobile.thecapitalgrille.network.service.PrivateDiningService;
import com.talrino.mobile.thecapitalgrille.ui.activity.LocationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.PrivateDiningActivity;
import com.talrino.mobile.thecapitalgrille.ui.model.FormModel;
import com.talrino.mobile.thecapitalgrille.ui.model.MultiCityEventSubmitModel;
import com.talrino.mobile.thecapitalgrille.ui.model.NotificationInfoModel;
import com.talrino.mobile.thecapitalgrille.ui.model.PrivateDiningInfoModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomMenuItem;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.MultiCityEventUtil;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 *  <p>
 *  MultiCityEventFormFragment.class is a Fragment class which submit multi-City event request to call/email request.
 </p>
 *
 *
 */

public class MultiCityEventFormFragment extends CustomFragment implements View.OnClickListener {
    /**
     * Argument key for the serializable RestaurantDetail read in getArgumentDetails; its name
     * fills the header and its zip code goes into the request body.
     */
    public static final String EXTRA_RESTAURANT_DETAILS = "restaurantDetails";
    /**
     * Screen name passed with every usage-error analytics call in this fragment.
     */
    public static final String SUBMIT_A_REQUEST = "Submit A Request";
    /**
     * Action name for every analytics event sent here, whether cancel, success or fail.
     */
    public static final String SUBMIT_MULTI_CITY_REQUEST = "Submit Multi-City Request";
    /**
     * Key whose value is "Cancel", "Success" or "Fail" in those analytics maps.
     */
    public static final String TCG_MULTI_CITY_BOOK_RESULT ="tcg.multiCityBook.Result";


    /**
     * Keys that validateText puts into mapValidate; validateFormData matches them to decide which
     * error label to show.
     */
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String CONFIRM_EMAIL = "confirmEmail";
    public static final String PHONE = "phone";
    public static final String EMAIL_STRING = "email";
    /**
     * Error code and message sent to analytics whenever the service call or the success handling
     * fails.
     */
    public static final String SERVER_ERROR = "SERVER_ERROR";
    public static final String SERVER_ERROR1 = "Server error";

    /**
     * A name is one run of ASCII letters, optionally followed by words that each start after a
     * single whitespace and may hold letters, periods and apostrophes. "Ann Marie" and "John Q."
     * match; "Jean-Luc" does not, because hyphens are not allowed.
     */
    private static final Pattern namePattern = Pattern.compile("^[a-zA-Z]+(\\s[a-zA-Z\\.\\']+)*$");
    /**
     * Accepts any run of digits, parentheses, whitespace and hyphens, including none, so "(555)
     * 123-4567" matches while a "+" or a letter fails.
     */
    private static final Pattern sPattern = Pattern.compile("^[\\d\\(\\)\\s\\-]*$");

    private TextView mRestaurantName;
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mEmailAddress;
    private EditText mEmailConfirmation;
    private EditText mPhoneNumber;
    private EditText mSpecialRequest;
    private EditText mLocationCount;
    private ImageView mDecreaseBtn;
    private ImageView mIncreaseBtn;
    private TextView mLastNameErrorMessage;
    private TextView mContanctErrorMessage;
    private TextView mEmailErrorMessage;
    private TextView mEmailConfirmationErrorMessage;
    private TextView mFirstNameErrorMessage;
    private LinearLayout viewUI;

    private LinearLayout mChangeLocationBtn;
    private LinearLayout mCallBtn;
    private LinearLayout mSubmitBtn;
    /**
     * Built only after a successful submit, to carry name, email, phone and count into the
     * confirmation dialog.
     */
    private FormModel formData = null;
    private RestaurantDetail restaurantDetails = null;
    /**
     * Keys of the fields that failed the last validateFormData pass. It stays null until the first
     * submit, so submitMultiCityEvent relies on validation having run just before it.
     */
    private List<String> mapValidate;

    /**
     * Snapshots taken from the fields by validateFormData; setPostData and the success dialog read
     * these, not the live fields.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String confirmEmail;
    private String phoneNumber;
    private String specialRequest;
    /**
     * Host activity, cast in onCreateView; used for dialogs, the offline menu and finishing on
     * cancel.
     */
    private PrivateDiningActivity privateDiningActivity;
    /**
     * Created lazily on the first submit that passes validation.
     */
    private PrivateDiningService privateDiningService = null;
    private UserProfileModel profileModel = null;
    private UserInfoModel userInfo = null;
    /**
     * Read once from preferences in onCreateView and decides whether the form is prefilled.
     */
    private boolean isLogin = false;
    /**
     * Comma-joined list of validation causes for one pass; cleared at the start of
     * validateFormData.
     */
    private String errorAnalyticsMsg = "";


    @Override
    protected int getActivityTitleRes() {
        return R.string.form_title;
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called and the cancel item is added.
        setHasOptionsMenu(true);
        setSingleLine(false);
        View view = inflater.inflate(R.layout.fragment_submit_request_form, container, false);
        viewUI = (LinearLayout) view.findViewById(R.id.submit_request_form_parent);
        //Hide keyboard touching parent view.
        CommonUtils.setupUIClearFocus(getActivity(), viewUI);
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());

        mChangeLocationBtn = (LinearLayout) view.findViewById(R.id.change_location_btn);
        mChangeLocationBtn.setOnClickListener(this);

        mCallBtn = (LinearLayout) view.findViewById(R.id.call_btn);
        mCallBtn.setOnClickListener(this);

        mIncreaseBtn = (ImageView) view.findViewById(R.id.increaseBtn);
        mIncreaseBtn.setOnClickListener(this);

        mDecreaseBtn = (ImageView) view.findViewById(R.id.decreaseBtn);
        mDecreaseBtn.setOnClickListener(this);

        mSubmitBtn = (LinearLayout) view.findViewById(R.id.submitContent);
        mSubmitBtn.setOnClickListener(this);

        mRestaurantName = (TextView) view.findViewById(R.id.restaurant_name);

        mFirstName = (EditText) view.findViewById(R.id.firstName);
        mLastName = (EditText) view.findViewById(R.id.lastName);
        mEmailAddress = (EditText) view.findViewById(R.id.emailAddress);
        mEmailConfirmation = (EditText) view.findViewById(R.id.confirmEmailAddress);

        mSpecialRequest = (EditText) view.findViewById(R.id.specialRequest);

        mLocationCount = (EditText) view.findViewById(R.id.location_count);
        // Keeps the decrease icon in step with the count typed into the field and turns a typed
        // zero into one.
        mLocationCount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Reads the field rather than s. Typing "0" replaces it with "1"; that setText
                // fires this watcher again with "1", which takes the last branch.
                if ("0".equalsIgnoreCase(mLocationCount.getText().toString())) {
                    mLocationCount.setText(Integer.toString(1));
                    mDecreaseBtn.setImageResource(R.drawable.decrease_disable);
                } else if (!("0".equalsIgnoreCase(s.toString()) || "1".equalsIgnoreCase(s.toString())
                        || "00".equalsIgnoreCase(s.toString()) || "01".equalsIgnoreCase(s.toString()))) {
                    // Any text other than "0", "1", "00" or "01", such as "2" or "12" and also
                    // empty text, shows the enabled decrease icon.
                    mDecreaseBtn.setImageResource(R.drawable.quantity_decrease);
                } else {
                    // Those four values sit at the minimum, so decreasing is shown as unavailable.
                    mDecreaseBtn.setImageResource(R.drawable.decrease_disable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mLocationCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    if ("".equalsIgnoreCase(mLocationCount.getText().toString())) {
                        // An empty counter that loses focus falls back to a count of 5.
                        mLocationCount.setText(Integer.toString(5));
                    }
                }
            }
        });

        mPhoneNumber = (EditText) view.findViewById(R.id.contactNumber);

        //************formatted phone number **************

        mPhoneNumber.addTextChangedListener(new TextWatcher() {
            // Number of characters about to be inserted, saved from beforeTextChanged; it is 0 for
            // a pure deletion.
            private int mAfter;

            // Re-entry guard: the formatting below edits the Editable, which fires
            // afterTextChanged again.
            private boolean mFormatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mAfter = after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Make sure we don't go in to an infinite loop when we programatically apply formatting
                if (!mFormatting) {
                    mFormatting = true;
                    // Only format if we're adding characters.
                    if (mAfter != 0) {
                        // Rewrites the Editable in place in the North American layout; the helper
                        // then writes its converted form back into the field. Formatting is
                        // skipped on deletions, so a removed separator is not put straight back.
                        PhoneNumberUtils.formatNanpNumber(s);
                        CommonUtils.appendFormatConvertedPhoneString(mPhoneNumber, s);
                    }
                    // Cleared so the next user edit is formatted again.
                    mFormatting = false;
                }
            }
        });

        if (isLogin) {
            // Prefill the form from the stored user profile.
            String userProfileData = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
            profileModel = CommonUtils.convertJsonToClass(userProfileData, UserProfileModel.class);
            userInfo = profileModel.getUserInfo();
            mFirstName.setText(userInfo.getName().getFirstname());
            mLastName.setText(userInfo.getName().getLastname());

            // Runs after the phone watcher is installed, so the prefilled number also passes
            // through that formatting.
            setPhoneNumberTextByUserProfileData();
            String userData = userInfo.getEmail().toString().trim();
            mEmailAddress.setText(userData);
        }

        // Each label is hidden or shown by validateFormData, and validateText sets its text to
        // match the failing rule.
        mFirstNameErrorMessage = (TextView) view.findViewById(R.id.empty_first_name_alert);
        mLastNameErrorMessage = (TextView) view.findViewById(R.id.empty_last_name_alert);
        mContanctErrorMessage = (TextView) view.findViewById(R.id.empty_contact_alert);
        mEmailErrorMessage = (TextView) view.findViewById(R.id.empty_email_alert);
        mEmailConfirmationErrorMessage = (TextView) view.findViewById(R.id.empty_confirm_email_alert);


        privateDiningActivity = (PrivateDiningActivity) getActivity();
        return view;
    }

    /**
     * Uses the profile phone whose id equals the default phone id as text, compared ignoring case.
     * If several entries match, the last one wins; with no phones the field stays empty.
     */
    private void setPhoneNumberTextByUserProfileData() {
        if(userInfo.getPhones().size() != 0){
        for (int i = 0; i < userInfo.getPhones().size(); i++){
            if (userInfo.getPhones().get(i).getPhoneId().equalsIgnoreCase(String.valueOf(userInfo.getDefaultPhoneId()))){
                mPhoneNumber.setText(CommonUtils.formatPhoneNumber(userInfo.getPhones().get(i).getPhonenumber()));
            }
        }}
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read here, after the view exists, so the name label can be filled. With a
        // missing or empty name the layout's own text stays.
        getArgumentDetails();
        if (restaurantDetails != null && restaurantDetails.getName() != null && !restaurantDetails.getName().isEmpty()) {
            mRestaurantName.setText(restaurantDetails.getName());
        }
    }

    private void getArgumentDetails() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            // Without arguments restaurantDetails stays null, yet setPostData later reads its
            // address, so this fragment expects the argument to be supplied.
            return;
        }
        restaurantDetails = (RestaurantDetail) arguments.getSerializable(EXTRA_RESTAURANT_DETAILS);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_cancel, menu);

        MenuItem cancelItem = menu.findItem(R.id.menu_cancel);
        // The menu resource must give this item a CustomMenuItem action view; any other view makes
        // the cast fail.
        CustomMenuItem cancelCustomMenuItem = (CustomMenuItem) MenuItemCompat.getActionView(cancelItem);
        cancelCustomMenuItem.setTitle(cancelItem.getTitle());
        cancelCustomMenuItem.setMenuItemOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, Object> talrino = new HashMap<>();
                talrino.put(TCG_MULTI_CITY_BOOK_RESULT, "Cancel");
                TalrinoAnalyticUtils.setActionAnalyticWithParam(SUBMIT_MULTI_CITY_REQUEST, talrino);

                // Logs "Cancel", finishes the host, then starts a fresh PrivateDiningActivity.
                // getActivity() still returns the finishing activity at this point, so it can
                // launch the intent.
                privateDiningActivity.finish();
                Intent intent = new Intent(getActivity(), PrivateDiningActivity.class);
                getActivity().startActivity(intent);
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View view) {
        // All five buttons route here. When offline, every tap, including the counter buttons,
        // shows the offline menu instead.
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            switch (view.getId()) {
                case R.id.change_location_btn:
                    goToLocationFinder();
                    break;
                case R.id.call_btn:
                    MultiCityEventUtil.showCallModal(privateDiningActivity, restaurantDetails);
                    break;
                case R.id.increaseBtn:
                    increaseButtonClicked();
                    break;
                case R.id.decreaseBtn:
                    decreaseButtonClicked();
                    break;
                case R.id.submitContent:
                    submitContentClicked();
                    break;
                default:
                    break;
            }
        } else
            privateDiningActivity.onShowOfflineMenu();
    }


    /**
     * <p>
     * Call the submit button handler of this MultiCityEventFormFragment.class.
     * </p>
     */
    private void submitContentClicked(){
        // An empty or "00" count is reset to 1 before validation, so the request never carries a
        // blank count. submitMultiCityEvent itself does nothing when validation found errors.
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            if ("".equalsIgnoreCase(mLocationCount.getText().toString()) || "00".equalsIgnoreCase(mLocationCount.getText().toString())){
                mLocationCount.setText(Integer.toString(1));
                mDecreaseBtn.setImageResource(R.drawable.decrease_disable);
            }
            validateFormData();
            submitMultiCityEvent();
        }
    }

    /**
     * <p>
     * Submit Multi-City Event form data.
     * </p>
     */
    private void submitMultiCityEvent() {
        // With errors present, the labels were already shown by validateFormData, so nothing is
        // sent.
        if (mapValidate.isEmpty()) {
            if(privateDiningService == null)
            {
                privateDiningService = PrivateDiningService.getInstance();
            }
            try {
                // The progress dialog is hidden on every later path: the success handler, its
                // catch block, and editProfileErrorHandler after a failure or a BaseException.
                progressDialog(true);
                privateDiningService.SubmitMultiCityEventForm(getActivity(), setPostData(), new ServiceCallBack.ServiceListener() {


                    @Override
                    public void onSuccess(Object result) {
                        // The result object is not read; the dialog is built from the values
                        // captured at validation, plus the live count.
                        mappingSuccessResponseData();
                    }

                    private void mappingSuccessResponseData() {
                        try {
                        progressDialog(false);
                        formData = new FormModel();

                        // Joined with a single space, so "Ann" and "Lee" give "Ann Lee".
                        formData.setName(firstName + " " + lastName);
                        formData.setEmail(email);
                        formData.setPhoneNumber(phoneNumber);
                        // Read from the field when the response arrives, not from a snapshot.
                        formData.setLocationCount(mLocationCount.getText().toString());
                        ConfirmationDialog confirmationDialog = new ConfirmationDialog(privateDiningActivity, restaurantDetails, formData , false);
                        confirmationDialog.show();
                        setTalrinoAnalyticsData();
                        }
                        catch (Exception e) {
                            // Any exception while building or showing the dialog is reported like
                            // a server error: progress hidden, a fail event and a usage error
                            // recorded, then the service-off alert shown.
                            Log.e("ERROR", "an exception was thrown", e);
                            progressDialog(false);
                            setTalrinoAnalyticsForError(true, "Error Exception", SERVER_ERROR);
                            CommonUtils.setAnalyticsForUsageError(SUBMIT_A_REQUEST, SERVER_ERROR1, SERVER_ERROR);
                            showAlertDialog(getActivity().getResources().getString(R.string.service_off_message));
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {

                        // The server's message is not forwarded. The handler gets null, and which
                        // dialog it shows depends on how hasErrorMessage treats null.
                        CommonUtils.setAnalyticsForUsageError(SUBMIT_A_REQUEST, SERVER_ERROR1, SERVER_ERROR);
                        setTalrinoAnalyticsForError(true, "Error Server", SERVER_ERROR);
                        editProfileErrorHandler(null);
                    }
                });

            } catch (BaseException e) {
                // Thrown while starting the call; it is logged and sent as a usage error, but no
                // fail event with the multi-location key is recorded on this path.
                Log.e("ERROR", "a base exception was thrown", e);
                CommonUtils.setAnalyticsForUsageError(SUBMIT_A_REQUEST, SERVER_ERROR1, SERVER_ERROR);
                editProfileErrorHandler(null);
            }
        }
    }

    /**
     * <p>
     * Call the increase button handler of this MultiCityEventFormFragment.class.
     * </p>
     */
    private void increaseButtonClicked() {

        // An empty field becomes 0 first so the parse succeeds; the increment then yields 1.
        if ("".equalsIgnoreCase(mLocationCount.getText().toString())) {
            mLocationCount.setText(Integer.toString(0));
        }
        setNumberOfLocationCount(true);
    }

    /**
     * <p>
     * Call the decrease button handler of this MultiCityEventFormFragment.class.
     * </p>
     */
    private void decreaseButtonClicked() {

        if ("".equalsIgnoreCase(mLocationCount.getText().toString())) {
            // An empty field becomes 1; the decrement is then refused at the minimum, leaving 1
            // with the disabled icon.
            mLocationCount.setText(Integer.toString(1));
        }
        setNumberOfLocationCount(false);

    }

    /**
     * <p>
     * Create MultiCityEventSubmitModel object and set all postData.
     * </p>
     */

    private MultiCityEventSubmitModel setPostData() {

        // Nests the dining info inside the notification info, which sits inside the submit model;
        // the count is sent both there and as the number of detailed events.
        MultiCityEventSubmitModel submitModel = new MultiCityEventSubmitModel();
        NotificationInfoModel notInfo = new NotificationInfoModel();
        PrivateDiningInfoModel diningInfo = new PrivateDiningInfoModel();

        // These flags are sent as the strings "true" and "false", not as booleans.
        diningInfo.setDateOfBirthMandatory("false");
        diningInfo.setMandateDateOfVisit("false");
        diningInfo.setNationalAccounts("true");
        diningInfo.setFirstName(firstName);
        diningInfo.setLastName(lastName);
        diningInfo.setEmail(email);
        diningInfo.setPhoneNumber(phoneNumber);
        // Requires restaurantDetails and its address to be non-null.
        diningInfo.setZipCode(restaurantDetails.getAddress().getZipCode());
        diningInfo.setComments(specialRequest);
        diningInfo.setNumberOfLocations(mLocationCount.getText().toString());
        // The shared copy goes to the same address the user entered.
        diningInfo.setShareViaEmailIds(email);

        notInfo.setPrivateDiningInfo(diningInfo);

        submitModel.setNotificationType("email");
        submitModel.setNumOfDetailedEvents(mLocationCount.getText().toString());
        submitModel.setNumOfPreferences("2");
        submitModel.setNotificationInfo(notInfo);

        return submitModel;
    }

    /**
     * <p>
     * MultiCityEventFormFragment.class handles and show popup if error occurred.
     * </p>
     */
    private void editProfileErrorHandler(String errorMessage) {
        // Hides progress first. When the fragment is attached and a message is judged present, a
        // null or empty one becomes the service-off text before the alert is shown; otherwise the
        // generic service-off dialog appears. isAdded guards getResources, which fails on a
        // detached fragment.
        String validatedErrorMessage = errorMessage;
        progressDialog(false);
        if (isAdded() && CommonUtils.hasErrorMessage(validatedErrorMessage)) {
            if (null == validatedErrorMessage || "".equalsIgnoreCase(validatedErrorMessage)) {
                validatedErrorMessage = getResources().getString(R.string.service_off_message);
            }
            showAlertDialog(validatedErrorMessage);
        } else {
            CommonUtils.showServiceOffDialog(getActivity());
        }

    }

    /**
     * <p>
     * Increment or decrement the location count, keeping it between 1 and 99.
     * </p>
     *
     * @param increment true to increment, false to decrement
     */
    private void setNumberOfLocationCount(boolean increment) {

        // Callers replace an empty field before this parse. The count stays between 1 and 99: at
        // 99 an increment does nothing and at 1 a decrement does nothing. The icon is updated from
        // the resulting count either way, so 2 minus one gives 1 and the disabled icon.
        int count = Integer.parseInt(mLocationCount.getText().toString());

        if (increment && count < 99) {
            count++;
            mLocationCount.setText(Integer.toString(count));
        } else if (!increment && count > 1) {
            count--;
            mLocationCount.setText(Integer.toString(count));
        }
        if (count == 1) {
            mDecreaseBtn.setImageResource(R.drawable.decrease_disable);
        } else {
            mDecreaseBtn.setImageResource(R.drawable.quantity_decrease);
        }

    }

    /**
     * <p>
     * Go to find location screen.
     * </p>
     */
    private void goToLocationFinder() {
        //gets the location
        Intent intent = new Intent(privateDiningActivity, LocationActivity.class);
        // Tells LocationActivity that it was opened from private dining; the request code is 1.
        intent.putExtra("privateDining", true);
        startActivityForResult(intent, 1);
    }


    /**
     * <p>
     * Validate Form data.
     * </p>
     */
    private void validateFormData() {
        // Names are trimmed only in the snapshot, emails are trimmed and written back so the user
        // sees the trimmed text, and the phone is taken as typed. In the special request, double
        // quotes become single quotes, so He said "hi" is sent as He said 'hi'.
        errorAnalyticsMsg = "";
        firstName = mFirstName.getText().toString().trim();
        lastName = mLastName.getText().toString().trim();

        phoneNumber = mPhoneNumber.getText().toString();

        mEmailAddress.setText(mEmailAddress.getText().toString().trim());
        email = mEmailAddress.getText().toString();

        mEmailConfirmation.setText(mEmailConfirmation.getText().toString().trim());
        confirmEmail = mEmailConfirmation.getText().toString();

        specialRequest = mSpecialRequest.getText().toString().replace("\"", "'");
        // validateText sets the label texts, resetErrorMessage then hides every label, and the
        // loop below shows only the failing ones.
        mapValidate = validateText(firstName, lastName, phoneNumber, email, confirmEmail);

        //first  Restore default alert msg
        resetErrorMessage();

        if (!mapValidate.isEmpty()) {
            for (int i = 0; i < mapValidate.size(); i++) {

                // A key can appear twice: an invalid email with a valid but different confirmation
                // adds EMAIL_STRING twice, and the label shows the mismatch text because it was
                // set last.
                if (FIRST_NAME.equalsIgnoreCase(mapValidate.get(i)))
                    mFirstNameErrorMessage.setVisibility(View.VISIBLE);

                if (LAST_NAME.equalsIgnoreCase(mapValidate.get(i)))
                    mLastNameErrorMessage.setVisibility(View.VISIBLE);

                if (PHONE.equalsIgnoreCase(mapValidate.get(i)))
                    mContanctErrorMessage.setVisibility(View.VISIBLE);

                if (EMAIL_STRING.equalsIgnoreCase(mapValidate.get(i)))
                    mEmailErrorMessage.setVisibility(View.VISIBLE);

                if (CONFIRM_EMAIL.equalsIgnoreCase(mapValidate.get(i)))
                    mEmailConfirmationErrorMessage.setVisibility(View.VISIBLE);

            }

            // One fail event carries every cause joined together, with no error-code prefix
            // because isAppend is false.
            setTalrinoAnalyticsForError(false, errorAnalyticsMsg, "");
            progressDialog(false);
        }


    }

    /**
     * <p>
     * Reset error message.
     * </p>
     */
    private void resetErrorMessage() {
        mFirstNameErrorMessage.setVisibility(View.GONE);
        mLastNameErrorMessage.setVisibility(View.GONE);
        mContanctErrorMessage.setVisibility(View.GONE);
        mEmailErrorMessage.setVisibility(View.GONE);
        mEmailConfirmationErrorMessage.setVisibility(View.GONE);
    }


    /**
     * <p>
     * Validate Text data.
     * </p>
     *
     * @return list contains invalid data.
     */
    private List<String> validateText(String firstName, String lastName, String phoneNumber,
                                      String email, String confirmEmail) {
        // Checks first name, last name, phone, email and confirmation in that order. Each failing
        // check adds one key, sets its label text and appends its cause to the analytics message.
        List<String> mapResponse = new ArrayList<>();

        if (firstName == null || firstName.isEmpty()) {
            mapResponse.add(FIRST_NAME);
            mFirstNameErrorMessage.setText(R.string.first_name_error_message);
            setErrorAnalyticsMsg("appValidation empty first name");
        } else {
            if (!isValid(firstName, namePattern)) {
                mapResponse.add(FIRST_NAME);
                mFirstNameErrorMessage.setText(R.string.invalid_first_name_alert);
                setErrorAnalyticsMsg("appValidation invalid first name");
            }
        }

        if (lastName == null || lastName.isEmpty()) {
            mapResponse.add(LAST_NAME);
            mLastNameErrorMessage.setText(R.string.last_name_error_message);
            setErrorAnalyticsMsg("appValidation empty last name");
        } else {
            if (!isValid(lastName, namePattern)) {
                mapResponse.add(LAST_NAME);
                mLastNameErrorMessage.setText(R.string.invalid_last_name_alert);
                setErrorAnalyticsMsg("appValidation invalid last name");
            }
        }

        if (phoneNumber == null || phoneNumber.isEmpty()) {
            mapResponse.add(PHONE);
            mContanctErrorMessage.setText(R.string.phone_error_message);
            setErrorAnalyticsMsg("appValidation empty phone number");
        } else {
            // Counts characters, not digits: a formatted ten-digit number such as "(555) 123-4567"
            // is 14 characters long, so anything shorter is rejected.
            if (phoneNumber.length() < 14) {
                mapResponse.add(PHONE);
                mContanctErrorMessage.setText(R.string.phone_error_message);
                setErrorAnalyticsMsg("appValidation not 10-digit phone number");
            } else if (!isValidPhone(phoneNumber)) {
                mapResponse.add(PHONE);
                mContanctErrorMessage.setText(R.string.phone_number_regex_alert);
                setErrorAnalyticsMsg("appValidation invalid phone number");
            }
        }

        if (email == null || "".equalsIgnoreCase(email)) {
            mapResponse.add(EMAIL_STRING);
            mEmailErrorMessage.setText(R.string.email_error_message);
            setErrorAnalyticsMsg("appValidation empty email");
        } else {
            if (!isValidEmail(email)) {
                mapResponse.add(EMAIL_STRING);
                mEmailErrorMessage.setText(R.string.reg_error_email_invalid);
                setErrorAnalyticsMsg("appValidation invalid email");
            }
        }

        if (confirmEmail == null || "".equalsIgnoreCase(confirmEmail)) {
            mapResponse.add(CONFIRM_EMAIL);
            mEmailConfirmationErrorMessage.setText(R.string.confirm_email_error_message);
            setErrorAnalyticsMsg("appValidation empty confirm email");
        } else {
            if (!isValidEmail(confirmEmail)) {
                mapResponse.add(CONFIRM_EMAIL);
                mEmailConfirmationErrorMessage.setText(R.string.reg_error_email_invalid);
                setErrorAnalyticsMsg("appValidation invalid confirm email");
            } else {
                // The comparison ignores case and runs only when the confirmation is well-formed;
                // a mismatch is reported on the email field, not on the confirmation.
                if (!confirmEmail.equalsIgnoreCase(email)) {
                    mapResponse.add(EMAIL_STRING);
                    mEmailErrorMessage.setText(R.string.reg_error_confirm_email_not_match);
                    setErrorAnalyticsMsg("appValidation email addresses not match");
                }
            }
        }


        return mapResponse;
    }


    private boolean isValid(String name, Pattern pattern) {
        // matches() needs the whole string to fit the pattern, not just a part of it.
        return pattern.matcher(name).matches();
    }

    private boolean isValidPhone(String phoneNumber) {
        return sPattern.matcher(phoneNumber).matches();
    }

    /**
     * <p>
     * Default method to validate email format.
     * </p>
     *
     * @param target email address.
     */
    private boolean isValidEmail(String target) {

        // Uses Android's built-in email pattern, again as a whole-string match.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Success event carrying the submitted location count.
     */
    private void setTalrinoAnalyticsData() {
        HashMap<String, Object> talrino = new HashMap<>();
        talrino.put(TCG_MULTI_CITY_BOOK_RESULT, "Success");
        talrino.put("tcg.multiCityBook.Locations", mLocationCount.getText().toString());
        TalrinoAnalyticUtils.setActionAnalyticWithParam(SUBMIT_MULTI_CITY_REQUEST, talrino);
    }

    private void setTalrinoAnalyticsForError(boolean isAppend, String analyticsMsg, String errCode) {
        HashMap<String, Object> talrino = new HashMap<>();
        talrino.put(TCG_MULTI_CITY_BOOK_RESULT, "Fail");
        // With isAppend the error code is prefixed, for example "SERVER_ERROR Error Server";
        // validation failures pass the joined causes unchanged.
        talrino.put("tcg.multiCityBook.FailCause", isAppend ? errCode + " " + analyticsMsg : analyticsMsg);
        talrino.put("tcg.multiCityBook.Locations", mLocationCount.getText().toString());
        TalrinoAnalyticUtils.setActionAnalyticWithParam(SUBMIT_MULTI_CITY_REQUEST, talrino);
    }

    private void setErrorAnalyticsMsg(String analyticsMsg) {
        // The first cause is stored as is and later ones follow ", ", giving for example
        // "appValidation empty first name, appValidation empty email".
        if ("".equalsIgnoreCase(errorAnalyticsMsg)) {
            errorAnalyticsMsg = analyticsMsg;
        } else {
            errorAnalyticsMsg = errorAnalyticsMsg + ", " + analyticsMsg;
        }
    }

}
